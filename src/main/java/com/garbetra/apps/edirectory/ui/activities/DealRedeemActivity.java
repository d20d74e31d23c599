/*
 * Shows the redeem code of a deal passed in the intent, along with its title and dates, a share
 * action and a button that forwards the code by email. The favorite menu item works as on the
 * detail screen. The deal comes only from the intent; nothing is loaded from the server.
 */
package com.garbetra.apps.edirectory.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.garbetra.apps.edirectory.arcaKit.model.AKDeal;
import com.garbetra.apps.edirectory.ui.BaseActivity;
import com.garbetra.apps.edirectory.ui.detail.DetailDisplayUtils;
import com.garbetra.apps.edirectory.util.FavoriteHelper;
import com.zaltenix.R;

import java.util.Locale;

public class DealRedeemActivity extends BaseActivity {
	public static final String EXTRA_AKDEAL = "deal";

	private AKDeal mDeal;
	private FavoriteHelper mFavoriteHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal_redeem);
		hideProgressBar();
		mFavoriteHelper= new FavoriteHelper(this);
		setupActionBarNavigationStandardMode(R.drawable.ic_action_deal_light, R.string.deals);
		setProgressBarVisibility(false);

		// finish() does not end onCreate, so updateUI still runs here. Its null check keeps it
		// from reading a missing deal.
		mDeal = (AKDeal) getIntent().getSerializableExtra(EXTRA_AKDEAL);
		if (mDeal == null) {
			finish();
		}
		updateUI();
	}

	private void updateUI() {
		if (mDeal != null) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, mDeal.getTitle());
            share.putExtra(Intent.EXTRA_TEXT, mDeal.getTitle() + " " + mDeal.getFriendlyUrl());
            this.setShareIntent(share);
			TextView txtTitle = (TextView) findViewById(R.id.title);
			txtTitle.setText(mDeal.getTitle());

			TextView txtText1 = (TextView) findViewById(R.id.text1);
			txtText1.setText(getString(R.string.Started_xxx,
			        mDeal.getStartDate()));

			TextView txtText2 = (TextView) findViewById(R.id.text2);
			txtText2.setText(getString(R.string.Expires_xxx,
			        mDeal.getExpiresDate()));

			TextView txtRedeemCode = (TextView) findViewById(R.id.redeemCode);
			txtRedeemCode.setText(mDeal.getRedeemCode());

			Button button = (Button) findViewById(R.id.forwardEmailButton);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The body comes from an HTML string resource and goes through Html.fromHtml,
					// so the text extra holds styled text. Title, listing and code are upper-cased
					// in the device locale.
					String content = getString(R.string.redeem_email_content,
					        mDeal.getTitle().toUpperCase(Locale.getDefault()),
					        mDeal.getListingTitle().toUpperCase(Locale.getDefault()),
					        mDeal.getRedeemCode().toUpperCase(Locale.getDefault()),
					        mDeal.getFriendlyUrl());
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/html");
					emailIntent.putExtra(
					        Intent.EXTRA_SUBJECT,
					        getString(
					                R.string.redeem_email_subject,
					                mDeal.getTitle().toUpperCase(
					                        Locale.getDefault())));
					emailIntent.putExtra(Intent.EXTRA_TEXT,
					        Html.fromHtml(content));
					startActivity(emailIntent);
				}
			});

        }
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.menu_share_favourite, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Same favorite handling as the detail screen, except the stored copy is not saved again
        // here.
        final MenuItem favoriteMenuItem = menu.findItem(R.id.menu_bookmark);
        favoriteMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                mFavoriteHelper.favoriteDeal(mDeal);
                boolean isFavorited = mFavoriteHelper.isDealFavorited(mDeal);
                DetailDisplayUtils.configureFavoritedMenuItem(favoriteMenuItem, isFavorited);
                return true;
            }
        });
        boolean isFavorited = mFavoriteHelper.isDealFavorited(mDeal);
        DetailDisplayUtils.configureFavoritedMenuItem(favoriteMenuItem, isFavorited);
        return super.onPrepareOptionsMenu(menu);
    }
}
