/*
 * Shows search results for the visible map area. After checking that the device is online, it
 * loads the session settings, offering a retry or cancel dialog on failure, and only then installs
 * the map fragment, which shares the mData list. Each time the map reports its visible region,
 * searchItems cancels any pending request and asks for the chosen module's objects inside that
 * rectangle, filtered by the keyword; the results fill mData and the map is notified. The options
 * dialog sets the keyword and module and searches again. The list view swaps in a fragment of the
 * map's current results on the back stack.
 */
package com.garbetra.apps.edirectory.ui.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.garbetra.apps.edirectory.DefaultDetailOpenner;
import com.garbetra.apps.edirectory.Session;
import com.garbetra.apps.edirectory.arcaKit.AKRequester;
import com.garbetra.apps.edirectory.arcaKit.AKResult;
import com.garbetra.apps.edirectory.arcaKit.constants.AKModule;
import com.garbetra.apps.edirectory.arcaKit.constants.AKSearchBy;
import com.garbetra.apps.edirectory.arcaKit.model.AKClassified;
import com.garbetra.apps.edirectory.arcaKit.model.AKDeal;
import com.garbetra.apps.edirectory.arcaKit.model.AKEvent;
import com.garbetra.apps.edirectory.arcaKit.model.AKListing;
import com.garbetra.apps.edirectory.arcaKit.model.AKObject;
import com.garbetra.apps.edirectory.ui.BaseActivity;
import com.garbetra.apps.edirectory.ui.detail.OnAKObjectListener;
import com.garbetra.apps.edirectory.ui.detail.ResultListFragment;
import com.garbetra.apps.edirectory.ui.detail.SupportMapFragment;
import com.garbetra.apps.edirectory.util.AppUtils;
import com.garbetra.apps.edirectory.util.Dialogs;
import com.garbetra.apps.edirectory.util.MapHelper;
import com.garbetra.apps.edirectory.util.NotificationHelper;
import com.garbetra.apps.edirectory.util.UIUtils;
import com.zaltenix.R;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedList;
import java.util.List;

public class MapSearchActivity extends BaseActivity implements AKRequester.Callback<AKObject>,
        SupportMapFragment.OnVisibleRegionListener, OnAKObjectListener {

	private SupportMapFragment mSupportMapFragment;
	private ResultListFragment mListFragment;
	private AKRequester<AKObject> mRequester;
	/**
	 * Until the dialog's OK sets it, searchItems sends any value other than classified, event or
	 * deal to the listing branch.
	 */
	private int mModule;
	/**
	 * Both corners stay null until the map first reports a region, and searchItems does nothing
	 * while either is null.
	 */
	private LatLng mNearLeft;
	private LatLng mFarRight;
	private MapHelper mMapHelper;
	private String mKeyword;
	private AlertDialog mSearchOptionsDialog;

	/**
	 * The same list instance is given to the map fragment, cleared when each request starts and
	 * filled on completion, so it is final and changed only in place.
	 */
	private final LinkedList<AKObject> mData = new LinkedList<AKObject>();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		mMapHelper = new MapHelper(this);

		if (!AppUtils.isOnline(this)) {
			Dialogs.showAlert(this, null, getString(R.string.no_connection),
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					finish();
				}
			});
		} else {
			final Session session = Session.getInstace();
			// Notifications are checked once a run, when the settings are loaded the first time.
			final boolean firstLoad = session.getGeneralConf() == null;

			session.loadConf(MapSearchActivity.this,
					new Session.OnLoadConfListener() {

				@Override
				public void onCompleted(final boolean success, final String message) {
					if (!success) {
						@SuppressWarnings("rawtypes")
                        final Session.OnLoadConfListener listener = this;
						new AlertDialog.Builder(MapSearchActivity.this)
						.setTitle(R.string.app_name)
						.setMessage(R.string.error_loading_settings)
						.setNeutralButton(getString(R.string.try_again),
								new DialogInterface.OnClickListener() {

							@SuppressWarnings("unchecked")
							@Override
							public void onClick(
									final DialogInterface dialog,
									final int which) {
								session.loadConf(
										MapSearchActivity.this, listener);
								dialog.dismiss();
							}
						})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									final DialogInterface dialog,
									final int which) {
								finalizeApp();
							}
						}).create().show();
					} else {
						// The map is set up only after the settings have loaded successfully.
						setupFragments();
						if (firstLoad) {
							new NotificationHelper(MapSearchActivity.this).checkNewNotifications();
						}
					}

				}
			});

		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The action bar's list navigation is set up again on every resume.
		setupActionBarNavigationListMode();
	}

	@Override
	public boolean onOptionsItemSelected(
			final MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.menu_search:
			showSearchOptionsDialog();
			break;
		case R.id.menu_view_as_list:
			showAsList();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	private void setupFragments() {
		// An existing map fragment tagged "map" is reused; otherwise a new one opens at the
		// restored point with zoom 14, or with the default camera and a toast when no point is
		// stored.
		mSupportMapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentByTag("map");

		if (mSupportMapFragment == null) {
			final LatLng target = mMapHelper.restorePoint();
            final GoogleMapOptions options = new GoogleMapOptions();
			if (target != null) {
				options.camera(
						CameraPosition.fromLatLngZoom(target, 14));
			} else {
				Dialogs.showToast(this,
						getString(R.string.location_undetermined));
			}

			mSupportMapFragment = SupportMapFragment.newInstance(options);

			getSupportFragmentManager().beginTransaction()
			.replace(R.id.content, mSupportMapFragment, "map").commitAllowingStateLoss();
		}
		// Called on both paths, so a reused fragment also draws this activity's list.
		mSupportMapFragment.setData(mData);
	}

	@SuppressLint("InlinedApi")
    private void showAsList() {
		// Before the settings have loaded there is no map of this screen yet, so no results.
		final List<AKObject> mapResult = mSupportMapFragment == null ? null : mSupportMapFragment.getResult();

		if (mapResult != null && mapResult.size() > 0) {

			// The list is built from the map's current result, not from mData.
			mListFragment = ResultListFragment.newInstance(mModule,
					mapResult, true);

			final FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction().replace(R.id.content, mListFragment)
					.addToBackStack(null);
            // The framework fade animators are used only from Honeycomb on.
            if (UIUtils.hasHoneycomb()) {
                ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            }
			ft.commit();

			final ActionBar bar = getSupportActionBar();
			bar.setDisplayHomeAsUpEnabled(true);
		} else {
			Dialogs.showToast(this, getString(R.string.no_results_found));
		}

	}

	private void searchItems() {
		// Without a visible region there is nothing to search yet; onVisibleRegionChanged searches
		// with the chosen module and keyword once the map reports one.
		if (mNearLeft == null || mFarRight == null) {
			return;
		}
		// Any pending request is cancelled so that only the newest region's results reach mData.
		if (mRequester != null) {
			mRequester.cancel();
		}

		Class<? extends AKObject> klass;
		String res;
		switch (mModule) {
			case AKModule.CLASSIFIED:
				klass = AKClassified.class;
				res = "classified";
				break;

			case AKModule.EVENT:
				klass = AKEvent.class;
				res = "event";
				break;

			case AKModule.DEAL:
				klass = AKDeal.class;
				res = "deal";
				break;

			default:
				klass = AKListing.class;
				res = "listing";
				break;
		}

		final AKRequester.Builder<AKObject> builder = new AKRequester.Builder<AKObject>(this, klass);

		// The rectangle is sent as the latitude and longitude of the near-left corner followed by
		// those of the far-right corner.
		builder.setRect(mNearLeft.latitude, mNearLeft.longitude, mFarRight.latitude, mFarRight.longitude);
		builder.setResource(res);
		builder.setSearchBy(AKSearchBy.MAP);
        // A null or empty keyword is sent as an empty string.
        builder.setKeyword(TextUtils.isEmpty(mKeyword) ? "" : mKeyword);

		mRequester = builder.create();
		mRequester.run(this);
	}

	@Override
	public void onRequestStarted() {
		showProgressBar();

		// Cleared when a request starts, so results from an earlier region are never mixed with
		// new ones.
		mData.clear();
	}

	@Override
	public void onRequestCompleted(final AKResult<AKObject> result) {
		hideProgressBar();

		final List<AKObject> data = result.getObjects();

        // A null or empty result shows a toast, but the map is still notified so it redraws the
        // now empty list.
        boolean success = data != null && data.size() > 0;
        if (success) {
            mData.addAll(data);
        } else {
            Dialogs.showToast(this, getString(R.string.no_results_found));
        }


		if (mSupportMapFragment != null) {
			mSupportMapFragment.notifyDataChanged();
		}
	}

	@Override
	public void onRequestError(final Throwable t) {
		hideProgressBar();

		// mData was already cleared when the request started, so this redraw shows no markers.
		if (mSupportMapFragment != null) {
			mSupportMapFragment.notifyDataChanged();
		}
		Dialogs.showToast(this, "Erro: " + t.getMessage(), Gravity.TOP);

	}

	@Override
	public void onRequestCancelled() {
		hideProgressBar();

		Log.e("MapSearchActivity", "Request cancelado!");

	}

	@Override
	public void onVisibleRegionChanged(final LatLng nearLeft, final LatLng farRight) {
		mNearLeft = nearLeft;
		mFarRight = farRight;
		searchItems();
	}

	@Override
	public void onAKObjectSelected(final AKObject object) {
		DefaultDetailOpenner.get(this).onAKObjectSelected(object);
	}

	public void showSearchOptionsDialog() {
		// The dialog is built once and reused, so the typed keyword and the chosen module persist
		// between openings.
		if (mSearchOptionsDialog == null) {
			final View view = LayoutInflater.from(this).inflate(R.layout.view_map_search_form, null);

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.map_search_title);
			builder.setView(view);

			builder.setNegativeButton("Reset", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// Reset clears only the keyword; the chosen module and radio selection are
					// kept.
					mKeyword = "";
					final EditText keywordView = (EditText) mSearchOptionsDialog.findViewById(R.id.keyword);
					keywordView.setText(mKeyword);

					searchItems();
				}
			});

			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					final EditText keywordView = (EditText) mSearchOptionsDialog.findViewById(R.id.keyword);
					mKeyword = keywordView.getText().toString();

					final RadioGroup radioGroup = (RadioGroup) mSearchOptionsDialog.findViewById(R.id.radioGroup);
					final int checkedId = radioGroup.getCheckedRadioButtonId();

					// No selection (-1) or any other id falls back to listings.
					switch (checkedId) {
						case R.id.classifieds:
							mModule = AKModule.CLASSIFIED;
							break;

						case R.id.events:
							mModule = AKModule.EVENT;
							break;

						case R.id.deals:
							mModule = AKModule.DEAL;
							break;

						default:
							mModule = AKModule.LISTING;
							break;
					}

					searchItems();
				}
			});

			mSearchOptionsDialog = builder.create();
		}

		mSearchOptionsDialog.show();
	}

}
