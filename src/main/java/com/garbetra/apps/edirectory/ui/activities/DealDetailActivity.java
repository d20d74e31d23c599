/*
 * Shows one deal's details and lets the user favorite it, share it, open its listing and redeem
 * it. onCreate takes either a full deal or only an id from the intent. With a full deal the screen
 * is drawn at once and then refreshed from the server; with an id it stays empty until
 * onRequestCompleted stores the first returned deal in mDeal and calls updateUI. mDeal is the
 * shared state that the menu, the click handlers and the redeem flow all read. Redeeming goes
 * through redeem(), may detour through login via onActivityResult, and ends in onCompleted, which
 * stores the code, redraws and opens the code screen.
 */
package com.garbetra.apps.edirectory.ui.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.garbetra.apps.edirectory.arcaKit.AKRequester;
import com.garbetra.apps.edirectory.arcaKit.AKResult;
import com.garbetra.apps.edirectory.arcaKit.iapp.Profile;
import com.garbetra.apps.edirectory.arcaKit.iapp.RedeemManager;
import com.garbetra.apps.edirectory.arcaKit.model.AKDeal;
import com.garbetra.apps.edirectory.ui.BaseActivity;
import com.garbetra.apps.edirectory.ui.detail.DetailDisplayUtils;
import com.garbetra.apps.edirectory.ui.detail.ReviewFragment;
import com.garbetra.apps.edirectory.util.Dialogs;
import com.garbetra.apps.edirectory.util.FavoriteHelper;
import com.garbetra.apps.edirectory.util.FormatterUtil;
import com.garbetra.apps.edirectory.util.ImageViewUtil;
import com.garbetra.apps.edirectory.util.ProfileHelper;
import com.zaltenix.R;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;

import java.util.List;

public class DealDetailActivity extends BaseActivity implements
        AKRequester.Callback<AKDeal>, View.OnClickListener,
        RedeemManager.OnRedeemCallback {
    public static final String EXTRA_DEAL = "deal";
    public static final String EXTRA_DEAL_ID = "deal_id";

    /**
     * Marks the login screen launched from redeem(), so onActivityResult retries the redeem only
     * for that result.
     */
    private static final int REDEEM_REQUEST_CODE = 13107;
    /**
     * Deal being shown. It is null until the intent's deal or the first server reply arrives, and
     * each reply replaces it wholesale.
     */
    private AKDeal mDeal;
    private ProfileHelper mProfileHelper;
    /**
     * Created in redeem() just before the redeem request and dismissed in onCompleted, which
     * expects it to exist.
     */
    private ProgressDialog mDialog;
    private RedeemManager mRedeemManager;
    private FavoriteHelper mFavoriteHelper;
    private ReviewFragment mReviewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProfileHelper = new ProfileHelper(this);
        mRedeemManager = new RedeemManager();
        setupActionBarNavigationStandardMode(R.drawable.ic_action_deal_light,
                R.string.deals);
        setProgressBarVisibility(false);

        // Restore or create the Facebook session
        com.facebook.Session session = com.facebook.Session
                .openActiveSession(this, false, null);
        // Passing false shows no login UI, so openActiveSession can return null. A session saved
        // in the bundle is tried next, then a fresh one, so an active session exists for
        // onCompleted to check.
        if (session == null) {
            if (savedInstanceState != null) {
                session = com.facebook.Session.restoreSession(this, null, null,
                        savedInstanceState);
            }
            if (session == null) {
                session = new com.facebook.Session(this);
            }
            com.facebook.Session.setActiveSession(session);
        }
        mFavoriteHelper = new FavoriteHelper(this);

        setContentView(R.layout.activity_deal_detail);
        Intent i = getIntent();
        // A full deal extra is drawn at once and then reloaded by id to pick up current counts and
        // any redeem code. With only an id the screen waits for the reply. With neither there is
        // nothing to show, so the activity closes.
        if (i.hasExtra(EXTRA_DEAL)) {
            mDeal = (AKDeal) i.getSerializableExtra(EXTRA_DEAL);
            updateUI();
            loadDealDetail(mDeal.getId());
        } else if (i.hasExtra(EXTRA_DEAL_ID)) {
            long id = i.getLongExtra(EXTRA_DEAL_ID, 0);
            loadDealDetail(id);
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.menu_share_favourite, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The listener is attached on every menu preparation rather than once at inflation, so it
        // captures the current mDeal.
        final MenuItem favoriteMenuItem = menu.findItem(R.id.menu_bookmark);
        favoriteMenuItem
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // The state is read back from the helper after favoriteDeal, so the icon
                        // shows what the helper now reports.
                        mFavoriteHelper.favoriteDeal(mDeal);
                        boolean isFavorited = mFavoriteHelper.isDealFavorited(mDeal);
                        DetailDisplayUtils.configureFavoritedMenuItem(favoriteMenuItem, isFavorited);
                        return true;
                    }
                });
        boolean isFavorited = mFavoriteHelper.isDealFavorited(mDeal);
        // When the deal is already a favorite, its stored copy is saved again so it follows the
        // latest mDeal from the server.
        if (isFavorited)
            mFavoriteHelper.saveDeal(mDeal);
        DetailDisplayUtils.configureFavoritedMenuItem(favoriteMenuItem, isFavorited);
        return super.onPrepareOptionsMenu(menu);
    }

    private void loadDealDetail(long id) {
        // Asks for one deal by id, adding the account id only for a signed-in user. The reply
        // arrives in onRequestCompleted or onRequestError.
        AKRequester.Builder<AKDeal> build = new AKRequester.Builder<AKDeal>(
                this, AKDeal.class).setId(id);
        if (mProfileHelper.isAuthenticated()) {
            Profile profile = mProfileHelper.loadProfile();
            build.setAccountId(profile.getId());
        }
        build.create().run(this);
    }

    private void updateUI() {
        // Does nothing while no deal is loaded, which covers the id-only path before its first
        // reply.
        if (mDeal != null) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, mDeal.getTitle());
            share.putExtra(Intent.EXTRA_TEXT,
                    mDeal.getTitle() + " " + mDeal.getFriendlyUrl());
            this.setShareIntent(share);
            showShareMenuItem();

            RatingBar ratingbar = (RatingBar) findViewById(R.id.ratingBar);
            ratingbar.setRating(mDeal.getAvgReview());

            ImageView imageView = (ImageView) findViewById(R.id.image);
            ImageViewUtil.bind(imageView, mDeal.getIcon());

            TextView txtTitle = (TextView) findViewById(R.id.title);
            txtTitle.setText(mDeal.getTitle());

            TextView txtPrice = (TextView) findViewById(R.id.price);
            txtPrice.setText(FormatterUtil.formatCurrency(mDeal.getDealValue(),
                    false));

            TextView txtText1 = (TextView) findViewById(R.id.text1);
            txtText1.setText(getString(R.string.deal_valid_from_xxx,
                    mDeal.getStartDate()));

            TextView txtText2 = (TextView) findViewById(R.id.text2);
            txtText2.setText(getString(R.string.deal_expiry_xxx,
                    mDeal.getExpiresDate()));

            TextView txtDeals = (TextView) findViewById(R.id.deals_remaing);
            txtDeals.setText(Integer.toString(mDeal.getAmount()));

            TextView txtDiscount = (TextView) findViewById(R.id.discount);
            // Percent off, truncated to an int: a value of 30 against a real value of 40 gives (1
            // - 0.75) * 100 = 25. A real value of 0 gives no percentage to take, so 0.
            txtDiscount.setText(getString(
                    R.string.xxx_OFF,
                    mDeal.getRealValue() == 0 ? 0 : (int) ((1.0f - (mDeal.getDealValue() / mDeal
                            .getRealValue())) * 100)));

            TextView txtDescription = (TextView) findViewById(R.id.description_text);
            txtDescription.setText(mDeal.getDescription());

            TextView txtTerms = (TextView) findViewById(R.id.terms);
            txtTerms.setText(mDeal.getTerms());

            TextView txtListing = (TextView) findViewById(R.id.listing);
            txtListing.setText(getString(R.string.provided_by_xxx,
                    mDeal.getListingTitle()));

            Button redeemButton = (Button) findViewById(R.id.redeemButton);
            redeemButton.setOnClickListener(this);
            // Once a redeem code is stored the button is relabelled to view it. redeem() makes the
            // same check and opens the code screen instead of redeeming again.
            if (!TextUtils.isEmpty(mDeal.getRedeemCode()))
                redeemButton.setText(R.string.view_my_redeem_code);

            findViewById(R.id.listingButton).setOnClickListener(this);

            // The review fragment is replaced, not added, because updateUI runs again after each
            // reload and after a redeem. Either reply may come after the user has left the app.
            mReviewFragment = ReviewFragment.newInstance(mDeal, false);
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            ft.replace(R.id.review_detail, mReviewFragment);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onRequestStarted() {
        showProgressBar();
    }

    @Override
    public void onRequestCompleted(AKResult<AKDeal> result) {
        hideProgressBar();
        // Only the first returned deal is used. A null or empty list means the deal was not found;
        // if it is a favorite, an alert says so and closes the screen when dismissed, and
        // favoriteDeal is called on it.
        List<AKDeal> deals = result.getObjects();
        if (deals != null && !deals.isEmpty()) {
            mDeal = deals.get(0);
            updateUI();
        } else if (mFavoriteHelper.isDealFavorited(mDeal)) {
            Dialogs.showAlert(this, getString(R.string.app_name),
                    getString(R.string.favorite_not_found),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });

            mFavoriteHelper.favoriteDeal(mDeal);
        }
    }

    @Override
    public void onRequestCancelled() {

    }

    @Override
    public void onRequestError(Throwable error) {
        // A deal already on screen stays in place; only a toast reports the failure.
        hideProgressBar();
        Dialogs.showToast(this, getString(R.string.loading_results_error));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.redeemButton: {
            redeem();
            break;
        }
        case R.id.listingButton: {
            Intent i = new Intent(this, ListingDetailActivity.class);
            // The listing screen reads the id under the "listing_id" key.
            i.putExtra("listing_id", mDeal.getListingId());
            startActivity(i);
            break;
        }
        }
    }

    private void redeem() {
        // Three cases, in order. A stored code is simply shown. A signed-out user is sent to log
        // in, and onActivityResult calls back here on success. Otherwise the server is asked to
        // redeem for the loaded profile, and the reply arrives in onCompleted.
        if (!TextUtils.isEmpty(mDeal.getRedeemCode())) {
            showRedeemCode();
        } else if (!mProfileHelper.isAuthenticated()) {
            Intent i = new Intent(this, SettingsActivity.class);
            i.putExtra("login", true);
            startActivityForResult(i, REDEEM_REQUEST_CODE);
        } else {
            mDialog = ProgressDialog.show(this, null,
                    getString(R.string.redeeming));
            Profile profile = mProfileHelper.loadProfile();
            mRedeemManager.redeem(profile, mDeal.getId(), this);
        }
    }

    private void showRedeemCode() {
        Intent i = new Intent(this, DealRedeemActivity.class);
        i.putExtra(DealRedeemActivity.EXTRA_AKDEAL, mDeal);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login started from redeem() retries; a cancelled login leaves the deal
        // unredeemed.
        if (requestCode == REDEEM_REQUEST_CODE && resultCode == RESULT_OK) {
            redeem();
        }
    }

    @Override
    public void onCompleted(int statusCode, String redeemCode) {
        // Closes the dialog that redeem() showed before calling the manager.
        mDialog.dismiss();

        // A non-empty code counts as success, whatever statusCode holds.
        if (!TextUtils.isEmpty(redeemCode)) {
            // POST FACEBOOK
            Bundle postParams = new Bundle();
            postParams.putString("message", getString(
                    R.string.redeem_share_text, mDeal.getListingTitle(),
                    mDeal.getFriendlyUrl()));
            postParams.putString("link", mDeal.getFriendlyUrl());
            postParams.putString("picture", mDeal.getIcon());

            com.facebook.Session session = com.facebook.Session
                    .getActiveSession();
            // The post goes out only if the session made active in onCreate is already open. No
            // login is asked for here, and the request runs in the background without its result
            // being read.
            if (session != null && session.isOpened()) {
                new Request(session, "me/feed", postParams,
                        HttpMethod.POST).executeAsync();
            }

            // The code is stored before updateUI so the button is relabelled, and the code screen
            // then receives a deal that carries it.
            mDeal.setRedeemCode(redeemCode);
            updateUI();

            showRedeemCode();
        } else {
            Dialogs.showAlert(this, getString(R.string.app_name),
                    getString(R.string.redeem_cannot_be_done));
        }
    }

}
