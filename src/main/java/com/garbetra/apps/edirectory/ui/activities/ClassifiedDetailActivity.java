/*
 * Shows one classified: title, price, image, a gallery count, and contact and information
 * fragments. When the intent carries the full object it is drawn at once and then refreshed from
 * the server. When only an id is given, the screen waits for the request. updateUI draws
 * everything from mClassified and runs again after each successful load. The favorite menu item
 * toggles the classified through FavoriteHelper. If a favorited classified comes back empty from
 * the server, the user is alerted and the classified is removed from favorites.
 */
package com.garbetra.apps.edirectory.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.garbetra.apps.edirectory.Session;
import com.garbetra.apps.edirectory.arcaKit.AKLevelConf;
import com.garbetra.apps.edirectory.arcaKit.AKRequester;
import com.garbetra.apps.edirectory.arcaKit.AKResult;
import com.garbetra.apps.edirectory.arcaKit.model.AKClassified;
import com.garbetra.apps.edirectory.arcaKit.model.AKPhoto;
import com.garbetra.apps.edirectory.ui.BaseActivity;
import com.garbetra.apps.edirectory.ui.detail.ContactFragment;
import com.garbetra.apps.edirectory.ui.detail.DetailDisplayUtils;
import com.garbetra.apps.edirectory.ui.detail.DetailInformationFragment;
import com.garbetra.apps.edirectory.util.Dialogs;
import com.garbetra.apps.edirectory.util.FavoriteHelper;
import com.garbetra.apps.edirectory.util.FormatterUtil;
import com.garbetra.apps.edirectory.util.ImageViewUtil;
import com.zaltenix.R;

import java.util.List;

public class ClassifiedDetailActivity extends BaseActivity implements AKRequester.Callback<AKClassified> {

    public static final String EXTRA_CLASSIFIED_ID = "classified_id";
    public static final String EXTRA_CLASSIFIED = "classified";

    private AKClassified mClassified;
    private FavoriteHelper mFavoriteHelper;
    private DetailInformationFragment mDetailInformationFragment;
    private ContactFragment mContactFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBarNavigationStandardMode(R.drawable.ic_action_classifieds_light, R.string.classifieds);
        setProgressBarVisibility(false);
        mFavoriteHelper = new FavoriteHelper(this);
        setContentView(R.layout.activity_classified_detail);
        Intent intent = getIntent();
        // A serialized object takes precedence over an id, and with neither extra the screen
        // closes.
        if (intent.hasExtra(EXTRA_CLASSIFIED)) {
            mClassified = (AKClassified) intent.getSerializableExtra(EXTRA_CLASSIFIED);
            updateUI();
            // The cached copy is shown immediately, and then the server copy replaces it through
            // onRequestCompleted.
            loadClassifiedDetail(mClassified.getId());
        } else if (intent.hasExtra(EXTRA_CLASSIFIED_ID)) {
            // Falls back to 0 if the extra holds no long value.
            long classifiedId = intent.getLongExtra(EXTRA_CLASSIFIED_ID, 0);
            loadClassifiedDetail(classifiedId);
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_share_favourite, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem favoriteMenuItem = menu.findItem(R.id.menu_bookmark);
        // The listener is attached again each time the menu is prepared. After toggling, it reads
        // the favorite state back so the item's look matches what FavoriteHelper now holds.
        favoriteMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                mFavoriteHelper.favoriteClassified(mClassified);
                boolean isFavorited = mFavoriteHelper.isClassifiedFavorited(mClassified);
                DetailDisplayUtils.configureFavoritedMenuItem(favoriteMenuItem, isFavorited);
                return true;
            }
        });
        boolean isFavorited = mFavoriteHelper.isClassifiedFavorited(mClassified);
        if (isFavorited) {
            // For a classified that is already a favorite, this stores the current mClassified
            // again. After a completed request, that is the server copy.
            mFavoriteHelper.saveClassified(mClassified);
        }
        DetailDisplayUtils.configureFavoritedMenuItem(favoriteMenuItem, isFavorited);
        return super.onPrepareOptionsMenu(menu);
    }

    private void setupDetailsFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        mContactFragment = ContactFragment.newInstance(mClassified);
        ft.replace(R.id.contact_detail, mContactFragment);
        Bundle detailArgs = new Bundle();
        // The summary is passed under the "overview" key and the full description under
        // "description".
        detailArgs.putString("overview", mClassified.getSummary());
        detailArgs.putString("description", mClassified.getDescription());
        mDetailInformationFragment = DetailInformationFragment.newInstance(detailArgs);
        ft.replace(R.id.information_detail, mDetailInformationFragment);
        // updateUI can run from the request callback after the activity state has been saved.
        // Committing with allowed state loss avoids the IllegalStateException that a plain commit
        // would raise then.
        ft.commitAllowingStateLoss();
    }

    private void updateUI() {
        if (mClassified != null) {
            // Level settings are looked up under "classified" by the classified's level. Sharing
            // is offered only when that level has a detail page.
            AKLevelConf cfg = Session.getInstace().getModuleLevelConfMap().get("classified")
                    .get(mClassified.getLevel());
            if (cfg != null && cfg.hasDetail()) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, mClassified.getTitle());
                // The shared text is the title, a space, then the friendly URL.
                shareIntent.putExtra(Intent.EXTRA_TEXT, mClassified.getTitle() + " " + mClassified.getFriendlyUrl());
                setShareIntent(shareIntent);
                showShareMenuItem();
            }
            TextView titleText = (TextView) findViewById(R.id.title);
            titleText.setText(mClassified.getTitle());
            TextView priceView = (TextView) findViewById(R.id.price);
            priceView.setText(FormatterUtil.formatCurrency(mClassified.getPrice(), true));
            ImageView imageView = (ImageView) findViewById(R.id.image);
            ImageViewUtil.bind(imageView, mClassified.getIcon());
            int galleryCount = 0;
            AKPhoto[] gallery = mClassified.getGallery();
            // The image opens the gallery only when there is at least one photo. The whole
            // classified is passed under "pictures".
            if (gallery != null && gallery.length > 0) {
                galleryCount = gallery.length;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ClassifiedDetailActivity.this, GalleryActivity.class);
                        intent.putExtra("pictures", mClassified);
                        startActivity(intent);
                    }
                });
            }
            TextView galleryInfo = (TextView) findViewById(R.id.galleryInfo);
            // Formatted with 1 and the photo count, so five photos pass 1 and 5. The text is
            // hidden when there are no photos.
            galleryInfo.setText(getString(R.string.xxx_of_xxx, 1, galleryCount));
            galleryInfo.setVisibility(galleryCount > 0 ? View.VISIBLE : View.GONE);

            // The fragments are rebuilt on every updateUI, so the refresh after a cached display
            // replaces the fragments made the first time.
            setupDetailsFragment();
        }
    }

    private void loadClassifiedDetail(long classifiedId) {
        AKRequester.Builder<AKClassified> builder = new AKRequester.Builder<AKClassified>(this, AKClassified.class);
        builder.setId(classifiedId);
        builder.create().run(this);
    }

    @Override
    public void onRequestStarted() {
        showProgressBar();
    }

    @Override
    public void onRequestCompleted(AKResult<AKClassified> result) {
        hideProgressBar();
        List<AKClassified> classifieds = result.getObjects();
        // Only the first returned object is used.
        if (classifieds != null && !classifieds.isEmpty()) {
            mClassified = classifieds.get(0);
            updateUI();
        } else if (mFavoriteHelper.isClassifiedFavorited(mClassified)){
            Dialogs.showAlert(this, getString(R.string.app_name), getString(R.string.favorite_not_found), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            // the classified no longer exists, so drop it from the favorites
            mFavoriteHelper.favoriteClassified(mClassified);
        }
    }

    @Override
    public void onRequestCancelled() {
    }

    @Override
    public void onRequestError(Throwable t) {
        // On failure the screen keeps showing whatever is already drawn, either the cached copy or
        // nothing.
        hideProgressBar();
        Dialogs.showToast(this, getString(R.string.loading_results_error));
    }
}
