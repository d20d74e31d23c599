/*
 * Shows the details of one directory listing. The activity starts either from a serialized listing
 * in the intent, which is drawn at once and then refreshed, or from a bare id; with neither extra
 * it finishes. Both paths go through loadListingDetail, whose request answers through the
 * AKRequester callbacks; onRequestCompleted replaces mListing with the first returned object and
 * redraws through updateUI. updateUI fills the header, gallery, check-in and deal views and
 * rebuilds the detail fragments. A check-in needs a saved profile; without one the settings screen
 * is opened for login, and a successful return retries the check-in through onActivityResult.
 */
package com.garbetra.apps.edirectory.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.garbetra.apps.edirectory.Session;
import com.garbetra.apps.edirectory.arcaKit.AKConfig;
import com.garbetra.apps.edirectory.arcaKit.AKLevelConf;
import com.garbetra.apps.edirectory.arcaKit.AKRequester;
import com.garbetra.apps.edirectory.arcaKit.AKResult;
import com.garbetra.apps.edirectory.arcaKit.iapp.CheckInManager;
import com.garbetra.apps.edirectory.arcaKit.iapp.Profile;
import com.garbetra.apps.edirectory.arcaKit.model.AKListing;
import com.garbetra.apps.edirectory.arcaKit.model.AKPhoto;
import com.garbetra.apps.edirectory.ui.BaseActivity;
import com.garbetra.apps.edirectory.ui.detail.ContactFragment;
import com.garbetra.apps.edirectory.ui.detail.DetailDisplayUtils;
import com.garbetra.apps.edirectory.ui.detail.DetailInformationFragment;
import com.garbetra.apps.edirectory.ui.detail.ReviewFragment;
import com.garbetra.apps.edirectory.util.Dialogs;
import com.garbetra.apps.edirectory.util.FavoriteHelper;
import com.garbetra.apps.edirectory.util.FormatterUtil;
import com.garbetra.apps.edirectory.util.ImageViewUtil;
import com.garbetra.apps.edirectory.util.ProfileHelper;
import com.zaltenix.R;

import java.util.List;
import java.util.Map;

/**
 * Serves as the callback for its own listing request and as the click listener for the image,
 * thumbnails, deal, check-in and check-in list views, all routed through one onClick switch.
 */
public class ListingDetailActivity extends BaseActivity implements AKRequester.Callback<AKListing>, View.OnClickListener {

	public static final String EXTRA_LISTING_ID = "listing_id";
	public static final String EXTRA_LISTING = "listing";

	/**
	 * Shared by the login launch in doCheckin and the check in onActivityResult, so a successful
	 * login can resume the check-in.
	 */
	private static final int CHECKIN_REQUEST_CODE = 274;
	/**
	 * Created only once by setupDetailFragments and kept across redraws; onActivityResult also
	 * forwards results to it.
	 */
	private ReviewFragment mReviewFragment;
    private AKListing mListing;
    private FavoriteHelper mFavoriteHelper;
    private ProfileHelper mProfileHelper;
    /**
     * Read when the field is initialised, so it holds whatever the session had at creation; it may
     * be null, which updateUI checks before comparing API builds.
     */
    private AKConfig mConfig = Session.getInstace().getGeneralConf();
    private ContactFragment mContactFragment;
    private DetailInformationFragment mDetailInformationFragment;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setupActionBarNavigationStandardMode(R.drawable.ic_action_businesses_light, R.string.business);
		setContentView(R.layout.activity_listing_detail);

		mFavoriteHelper = new FavoriteHelper(this);
        mProfileHelper = new ProfileHelper(this);

		Intent intent = getIntent();
		// A passed-in listing is drawn immediately and then fetched again by id, so the screen
		// shows data before the request returns.
		if (intent.hasExtra(EXTRA_LISTING)) {
			mListing = (AKListing) intent.getSerializableExtra(EXTRA_LISTING);
			updateUI();

			loadListingDetail(mListing.getId());
		} else if (intent.hasExtra(EXTRA_LISTING_ID)) {
			// hasExtra has already been checked, so the default 0 applies only if the extra is not
			// a long.
			long listingId = intent.getLongExtra(EXTRA_LISTING_ID, 0);

			loadListingDetail(listingId);
		} else {
			finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded before the request code is checked, so the review fragment sees every result,
		// including the check-in login result.
		if (mReviewFragment != null) {
			mReviewFragment.onActivityResult(requestCode, resultCode, data);
		}

		// Only a successful return from the login screen started in doCheckin retries, and
		// doCheckin then reloads the profile.
		if (requestCode == CHECKIN_REQUEST_CODE && resultCode == RESULT_OK) {
			doCheckin();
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
	    // The listener is set again each time the menu is prepared; after favoriteListing runs,
	    // the state is read back so the icon matches what the helper now stores.
	    favoriteMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	    	
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				mFavoriteHelper.favoriteListing(mListing);
				
				boolean isFavorited = mFavoriteHelper.isLinstingFavorited(mListing);
				DetailDisplayUtils.configureFavoritedMenuItem(favoriteMenuItem, isFavorited);
				
				return true;
			}
		});
	    boolean isFavorited = mFavoriteHelper.isLinstingFavorited(mListing);

	    // For a listing that is already a favorite, the current mListing is saved, so the stored
	    // copy takes the latest loaded data each time the menu is prepared.
	    if (isFavorited) {
	    	mFavoriteHelper.saveListing(mListing);
	    }
	    
	    DetailDisplayUtils.configureFavoritedMenuItem(favoriteMenuItem, isFavorited);

	    return super.onPrepareOptionsMenu(menu);
    }

	private void updateUI() {
		if (mListing != null) {
            // The level configuration for listings is keyed by the listing's level; sharing is
            // offered only when that level has a detail page.
            Map<Integer, AKLevelConf> confMap = Session.getInstace().getModuleLevelConfMap().get("listing");
            AKLevelConf levelConf = confMap.get(mListing.getLevel());

            if (levelConf != null && levelConf.hasDetail()) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, mListing.getTitle());
                // The shared text is the title, then a space, then the listing's friendly URL.
                shareIntent.putExtra(Intent.EXTRA_TEXT, mListing.getTitle() + " " + mListing.getFriendlyUrl());
                shareIntent.putExtra("message", mListing.getTitle());

                setShareIntent(shareIntent);
                showShareMenuItem();
            }

            setupGallery();

            TextView title = (TextView) findViewById(R.id.title);
            title.setText(mListing.getTitle());
            title.setSelected(true);

            // A negative review count hides the whole rating block; zero still shows the bar with
            // a count of 0.
            if (mListing.getReviewsCount() < 0) {
                findViewById(R.id.ratingView).setVisibility(View.GONE);
            } else {
                RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
                ratingBar.setRating(mListing.getRate());

                TextView reviewsCount = (TextView) findViewById(R.id.reviews_count);
                reviewsCount.setText(getString(R.string._xxx_, mListing.getReviewsCount()));
            }

            TextView address = (TextView) findViewById(R.id.address);
            address.setText(mListing.getAddress());

            TextView checkinCountView = (TextView) findViewById(R.id.checkin_count);
            // Concatenating with an empty string passes text; setText with a bare int would be
            // read as a resource id.
            checkinCountView.setText("" + mListing.getCheckinCount());

            TextView checkinLabel = (TextView) findViewById(R.id.check_in_label);
            // Only counts above 1 use the plural label, so 0 and 1 both read as singular.
            checkinLabel.setText(mListing.getCheckinCount() > 1 ? R.string.check_ins : R.string.check_in);

            findViewById(R.id.check_in).setOnClickListener(this);

            // The check-in list is wired only on API builds newer than V1 and only when there is
            // at least one check-in; otherwise it is made unclickable.
            if (mConfig != null && mConfig.getApiVersionBuild() > AKConfig.ApiVersionBuilds.V1) {
                boolean hasCheckins = mListing.getCheckinCount() > 0;
                findViewById(R.id.check_in_list).setClickable(hasCheckins);
                if (hasCheckins) {
                    findViewById(R.id.check_in_list).setOnClickListener(this);
                }
            }

            findViewById(R.id.seeDeal).setOnClickListener(this);
            // Runs on every redraw, replacing the contact and information fragments with ones
            // built from the current listing.
            setupDetailFragments();

            View dealDetail = findViewById(R.id.deal_detail);
            // The deal block is shown only for a positive deal id and is hidden otherwise, so a
            // redraw without a deal also clears it.
            if (mListing.getDealId() > 0) {
                TextView dealPrice = (TextView) dealDetail.findViewById(R.id.deal_price);
                dealPrice.setText(FormatterUtil.formatCurrency(mListing.getDealPrice(), false));

                TextView dealTitle = (TextView) dealDetail.findViewById(R.id.deal_title);
                dealTitle.setText(mListing.getDealName());

                TextView dealRemaining = (TextView) dealDetail.findViewById(R.id.deal_remaining);
                dealRemaining.setText(getString(R.string.xxx_deals_remaings, mListing.getDealRemaining()));

                dealDetail.setVisibility(View.VISIBLE);
            } else {
                dealDetail.setVisibility(View.GONE);
            }

        }
	}

	private void setupGallery() {
		ImageView image = (ImageView) findViewById(R.id.image);
		final AKPhoto[] photos = mListing.getGallery();
		
		final View galleryWrapper = findViewById(R.id.galleryWrapper);
		final ViewGroup container = (ViewGroup) findViewById(R.id.gallery);
		// Cleared first so that a redraw after a reload or a check-in doesn't add a second set of
		// thumbnails.
		container.removeAllViews();
		
		if (photos != null && photos.length > 0) {
			galleryWrapper.setVisibility(View.VISIBLE);

			final ViewTreeObserver vto = container.getViewTreeObserver();
			// The container's width is known only after layout, so the thumbnails are built in a
			// global layout listener; each is a third of the width, for example 900 px gives 300
			// px thumbnails.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int w = container.getWidth();
					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.abs(w / 3), LinearLayout.LayoutParams.WRAP_CONTENT);
					int counter = 0;
					int index = -1;
					// Show at most three thumbnails, skipping the main image
					for (final AKPhoto photo : photos) {
						// The index counts every photo, the skipped main image included, so each
						// tag is a position in the full gallery array that GalleryActivity
						// receives.
						index++;
						
						// The photo showing the same URL as the main image is left out of the
						// strip.
						if (photo.getImageurl().equals(mListing.getImageUrl())) {
							continue;
						}
						
						ImageView imageView = new ImageView(ListingDetailActivity.this);
						// Thumbnails reuse the main image's id so onClick treats them alike; the
						// Integer tag is what tells them apart.
						imageView.setId(R.id.image);
						imageView.setTag(index);
						imageView.setOnClickListener(ListingDetailActivity.this);
						
						ImageViewUtil.bind(imageView, photo.getImageurl());
						container.addView(imageView, params);

						counter++;
						if (counter == 3) {
							break;
						}
					}
					// Removed after the first layout pass, so the thumbnails are added once for
					// each setupGallery call.
					container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					
					// If every photo matched the main image, no thumbnail was added and the empty
					// strip is hidden.
					if (counter < 1) {
						galleryWrapper.setVisibility(View.GONE);
					}
				}
			});

			// No Integer tag is set on the main image here, so a click on it opens the gallery
			// without a position.
			image.setOnClickListener(this);
		} else {
			galleryWrapper.setVisibility(View.GONE);
		}

		// The main image and its frame are shown only for a valid URL; otherwise their visibility
		// is left as the layout sets it.
		if (URLUtil.isValidUrl(mListing.getImageUrl())) {
			ImageViewUtil.bind(image, mListing.getImageUrl());
            findViewById(R.id.imageRect).setVisibility(View.VISIBLE);
		}
	}

	private void doCheckin() {
		Profile profile = mProfileHelper.loadProfile();
		if (profile == null) {
			Intent intent = new Intent(this, SettingsActivity.class);
			// The login flag sends the user to sign in, and the result comes back under
			// CHECKIN_REQUEST_CODE.
			intent.putExtra("login", true);
			
			startActivityForResult(intent, CHECKIN_REQUEST_CODE);
		} else {
			CheckInManager checkInDialog = new CheckInManager(this);
			checkInDialog.post(mListing.getId(), profile, new CheckInManager.OnCheckinCallback() {
				
				@Override
				public void onComplete() {
					// The count is raised locally instead of being fetched again, and then the
					// whole screen is redrawn with it.
					mListing.setCheckinCount(mListing.getCheckinCount() + 1);
					updateUI();
				}
			});
			
		}
	}
	
	private void loadListingDetail(long listingId) {
		// A single-object request by id whose start, result, error and cancel callbacks all come
		// back to this activity.
		AKRequester.Builder<AKListing> builder = new AKRequester.Builder<AKListing>(this, AKListing.class);
		builder.setId(listingId);
		AKRequester<AKListing> requester = builder.create();
		requester.run(this);
	}

    private void setupDetailFragments() {
        if (mListing != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            mContactFragment = ContactFragment.newInstance(mListing);
            ft.replace(R.id.contact_detail, mContactFragment);

            Bundle detailArgs = new Bundle();

            detailArgs.putString("overview", mListing.getOverview());
            detailArgs.putString("description", mListing.getDescription());
            mDetailInformationFragment = DetailInformationFragment.newInstance(detailArgs);
            ft.replace(R.id.information_detail, mDetailInformationFragment);

            // The review fragment is kept once created, so later redraws don't rebuild it with the
            // new listing.
            if (mReviewFragment == null) {
                mReviewFragment = ReviewFragment.newInstance(mListing, true);
                ft.replace(R.id.review_detail, mReviewFragment);
            }
             // commitAllowingStateLoss lets a redraw from an asynchronous callback go through even
             // after the activity's state has been saved, where a plain commit would throw.
             ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onRequestStarted() {
        setSupportProgressBarIndeterminateVisibility(true);
    }

    @Override
    public void onRequestCompleted(AKResult<AKListing> result) {
        setSupportProgressBarIndeterminateVisibility(false);

        List<AKListing> listings = result.getObjects();
        // Only the first returned object is used. An empty result for a favorited listing alerts
        // and then makes the same favoriteListing call as the bookmark item; an empty result
        // otherwise leaves the current screen as it is.
        if (listings != null && !listings.isEmpty()) {
            mListing = listings.get(0);
            updateUI();
        } else if (mFavoriteHelper.isLinstingFavorited(mListing)) {

            Dialogs.showAlert(this, getString(R.string.app_name), getString(R.string.favorite_not_found), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            mFavoriteHelper.favoriteListing(mListing);
        }
    }

    @Override
    public void onRequestError(Throwable t) {
        setSupportProgressBarIndeterminateVisibility(false);
        // Errors only show a toast, so a listing drawn from the intent stays on screen.
        Dialogs.showToast(this, getString(R.string.loading_results_error));
    }

    @Override
    public void onRequestCancelled() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
                Object tag = v.getTag();

                Intent intentGallery = new Intent(this, GalleryActivity.class);
                // The whole listing is passed; the gallery opens at the tapped thumbnail's
                // position when the view carries one.
                intentGallery.putExtra("pictures", mListing);

                if (tag instanceof Integer) {
                    intentGallery.putExtra("position", (Integer) tag);
                }

                startActivity(intentGallery);
                break;
            case R.id.seeDeal:
                Intent intent = new Intent(this, DealDetailActivity.class);
                intent.putExtra("deal_id", mListing.getDealId());
                startActivity(intent);
                break;
            case R.id.check_in:
                doCheckin();
                break;
            case R.id.check_in_list:
                Intent icheckinList = new Intent(this, CheckinListActivity.class);
                icheckinList.putExtra("akobject", mListing);
                startActivity(icheckinList);
                break;
        }
    }

}
