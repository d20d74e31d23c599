/*
 * Shows a paged list of directory objects, either handed in at creation or fetched by category
 * through AKRequester, and passes taps on to the hosting activity. onCreate wraps the shared
 * mObjects list in a ResultAdapter and then calls loadFromArguments, which builds and runs a
 * request for the next page with this fragment as the callback. onRequestCompleted appends each
 * returned page to that same list, re-sorts it by distance when the request asked for distance
 * ordering, and refreshes the adapter. The proximity menu item sets mIsProximity, which the next
 * request reads. Paging totals and the loading flag are inherited fields updated on every
 * completed or failed request.
 */
package com.garbetra.apps.edirectory.ui.detail;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.garbetra.apps.edirectory.arcaKit.AKRequester;
import com.garbetra.apps.edirectory.arcaKit.AKResult;
import com.garbetra.apps.edirectory.arcaKit.constants.AKModule;
import com.garbetra.apps.edirectory.arcaKit.constants.AKSearchBy;
import com.garbetra.apps.edirectory.arcaKit.model.AKArticle;
import com.garbetra.apps.edirectory.arcaKit.model.AKClassified;
import com.garbetra.apps.edirectory.arcaKit.model.AKDeal;
import com.garbetra.apps.edirectory.arcaKit.model.AKEvent;
import com.garbetra.apps.edirectory.arcaKit.model.AKListing;
import com.garbetra.apps.edirectory.arcaKit.model.AKObject;
import com.garbetra.apps.edirectory.ui.BaseActivity;
import com.garbetra.apps.edirectory.ui.detail.adapters.ResultAdapter;
import com.garbetra.apps.edirectory.ui.widget.BaseListFragment;
import com.garbetra.apps.edirectory.util.LocationUtil;
import com.zaltenix.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ResultListFragment extends BaseListFragment implements AKRequester.Callback<AKObject> {
	// ==========================================================================
	// Constants
	// ==========================================================================
	public static final String ARG_CATEGORY_ID = "catId";
	/**
	 * Holds one of the AKModule constants; loadFromArguments maps it to a model class and a
	 * resource name.
	 */
	public static final String ARG_MODULE = "type";
	/**
	 * When true, the proximity sort item stays hidden even if a location is known.
	 */
	public static final String ARG_FORCE_HIDE_PROXIMITY = "force_hide_proximity";

	// ==========================================================================
	// Fields
	// ==========================================================================
	private final LinkedList<AKObject> mObjects = new LinkedList<AKObject>();
	/**
	 * Set in onAttach, which throws unless the activity implements the listener, so it is non-null
	 * once attached.
	 */
	private OnAKObjectListener mListener;
	/**
	 * Backed directly by mObjects, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	private ResultAdapter mAdapter;
	/**
	 * Mirrors the checked state of the proximity menu item; read when the next request is built.
	 */
	private boolean mIsProximity;
	/**
	 * True only when the last request really asked for distance ordering: proximity was on, the
	 * module supports it and a location was found. It decides whether completed pages get
	 * re-sorted.
	 */
	private boolean orderByDistance;

	// ==========================================================================
	// Public Methods - Static
	// ==========================================================================
	public static ResultListFragment newInstance(final int module, final long categoryId) {
		// A category id of 0 makes loadFromArguments skip the request entirely.
		final Bundle args = new Bundle();
		args.putLong(ResultListFragment.ARG_CATEGORY_ID, categoryId);
		args.putInt(ResultListFragment.ARG_MODULE, module);

		final ResultListFragment fragment = new ResultListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public static ResultListFragment newInstance(final int module) {
		// Category 0 means no request is made, so the list starts empty.
		return ResultListFragment.newInstance(module, 0);
	}

	public static ResultListFragment newInstance(final int module, final List<AKObject> objects) {
		return newInstance(module, objects, false);
	}

	public static ResultListFragment newInstance(final int module, final List<AKObject> objects, boolean forceHideProximity) {
		final Bundle args = new Bundle();
		args.putInt(ARG_MODULE, module);
		args.putBoolean(ARG_FORCE_HIDE_PROXIMITY, forceHideProximity);

		final ResultListFragment fragment = new ResultListFragment();
		fragment.setArguments(args);

		// Objects go straight into the field before onCreate, and the adapter wraps this list, so
		// they show without any request. No category id is stored, so getLong returns 0 and
		// loadFromArguments fetches nothing.
		fragment.mObjects.addAll(objects);
		return fragment;
	}

	// ==========================================================================
	// Public Methods - Non-static
	// ==========================================================================

	public boolean isForceHideProximity() {
		final Bundle args = getArguments();
		// Missing arguments and a missing key both give false.
		return  args == null ? false : args.getBoolean(ARG_FORCE_HIDE_PROXIMITY);
	}

	@Override
	public void onCreate(final Bundle savedInstaceState) {
		super.onCreate(savedInstaceState);

		this.mAdapter = new ResultAdapter(getActivity(), this.mObjects);

		this.setListAdapter(this.mAdapter);
		setHasOptionsMenu(true);

		// Must run after the adapter exists, because the request callbacks refresh it.
		this.loadFromArguments();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_results, menu);

		final Location l = LocationUtil.getCurrentBestLocation();
		// E.g. with no location fix, or when forced hidden, the item is not offered.
		menu.findItem(R.id.menu_sort_proximity).setVisible(l != null && !isForceHideProximity());

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_sort_proximity:
			// The checked state is flipped by hand and then copied into mIsProximity for the next
			// request.
			item.setChecked(!item.isChecked());
			mIsProximity = item.isChecked();
			// Empties the shared list and refreshes the adapter so no results in the old order
			// stay on screen.
			this.mObjects.clear();
			this.mAdapter.notifyDataSetChanged();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof OnAKObjectListener)) {
			throw new ClassCastException(activity.toString()
					+ " should implements OnCategorySelectionListener");
		}
		this.mListener = (OnAKObjectListener) activity;
	}

	@Override
	public void onListItemClick(final ListView l, final View v, final int position, final long id) {
		// The position indexes the adapter, which reads from mObjects.
		this.mListener.onAKObjectSelected(this.mAdapter.getItem(position));
	}

	@Override
	public void onRequestCancelled() {
	}

	public void notifyDataSetChanged() {
		// Guards calls made before onCreate has created the adapter.
		if (mAdapter != null) { this.mAdapter.notifyDataSetChanged(); }
	}
	// ==========================================================================
	// Private Methods - Non-static
	// ==========================================================================
	private void loadFromArguments() {

		// Reset on each call so a request without distance ordering never triggers the distance
		// sort.
		orderByDistance = false;
		// Request's config
		final long catId = this.getArguments().getLong(ResultListFragment.ARG_CATEGORY_ID);
		final int type = this.getArguments().getInt(ResultListFragment.ARG_MODULE);

		// We have some category so let's get some results from it
		if (catId != 0) {
			// An unrecognised module keeps the base AKObject class.
			Class<? extends AKObject> cls = AKObject.class;

			if (type == AKModule.LISTING) {
				cls = AKListing.class;
			} else if(type == AKModule.CLASSIFIED) {
				cls = AKClassified.class;
			} else if(type == AKModule.EVENT) {
				cls = AKEvent.class;
			} else if(type == AKModule.ARTICLE) {
				cls = AKArticle.class;
			} else if(type == AKModule.DEAL) {
				cls = AKDeal.class;
			}

			final AKRequester.Builder<AKObject> builder = new AKRequester.Builder<AKObject>(this.getActivity(), cls);
			builder.setCategoryId(catId);
			// Only positive ids search by category; a negative id is still set on the builder but
			// without a search-by mode.
			if (catId > 0) {
				builder.setSearchBy(AKSearchBy.CATEGORY);
			}

			// Articles and unrecognised modules never get distance ordering.
			boolean hasProximitySort = false;

			if (type == AKModule.LISTING) {
				builder.setResource("listing");
				hasProximitySort = true;
			} else if(type == AKModule.CLASSIFIED) {
				builder.setResource("classified");
				hasProximitySort = true;
			} else if(type == AKModule.EVENT) {
				builder.setResource("event");
				hasProximitySort = true;
			} else if(type == AKModule.ARTICLE) {
				builder.setResource("article");
			} else if(type == AKModule.DEAL) {
				builder.setResource("deal");
				hasProximitySort = true;
			}

			if (mIsProximity && hasProximitySort) {
				final Location l = LocationUtil.getCurrentBestLocation();

				if (l != null) {
					// The builder takes floats, so the double coordinates are narrowed.
					builder.setMyPosition((float) l.getLatitude(), (float) l.getLongitude());

					builder.setOrderBy("distance_score");
					builder.setOrderSequence("asc");

					orderByDistance = true;
				}
			}
			// Each call asks for the page after the one the base class reports as current.
			builder.setPage(this.currentPage() + 1);

			final AKRequester<AKObject> requester = builder.create();
			// Results come back through the callback methods of this fragment.
			requester.run(this);
		}
	}

	// ==========================================================================
	// Inherited Methods
	// ==========================================================================

	@Override
	public void onRequestStarted() {

		// The request may start after the fragment was detached.
		if (this.getActivity() != null) {
			((BaseActivity) this.getActivity()).showProgressBar();
		}
	}

	@Override
	public void onRequestCompleted(final AKResult<AKObject> result) {

		if (this.getActivity() != null) {
			((BaseActivity) this.getActivity()).hideProgressBar();
		}
		// The empty text is set only once a response has arrived.
		this.setEmptyText(this.getString(R.string.no_results_found));

		if (TextUtils.isEmpty(result.getError())) {
			// Server paging totals are stored in inherited fields.
			resultPerPage = result.getResultPerPage();
			totalPages = result.getTotalPages();
			totalResults = result.getTotalResults();

			// The loading flag is cleared on success here and on failure in onRequestError.
			loading = false;
			final List<AKObject> objects = result.getObjects();

			if(objects != null && !objects.isEmpty()) {
				// Pages accumulate: each new page is appended after the earlier ones.
				this.mObjects.addAll(objects);

				if (orderByDistance) {
					// The whole list is sorted, so items from earlier pages are merged into
					// distance order.
					Collections.sort(this.mObjects, new Comparator<AKObject>() {
						@Override
						public int compare(AKObject lhs, AKObject rhs) {
							// Ascending by distance from the current location

							float distanceLhs = 0f;
							float distanceRhs = 0f;

							// Other types, such as events, keep both distances at 0 and compare
							// equal; Collections.sort is stable, so they keep their order.
							if (lhs instanceof AKListing) {
								final AKListing listingLhs = (AKListing) lhs;
								final AKListing listingRhs = (AKListing) rhs;
								distanceLhs = LocationUtil.distanceFromMe(listingLhs.getLatitude(), listingLhs.getLongitude());
								distanceRhs = LocationUtil.distanceFromMe(listingRhs.getLatitude(), listingRhs.getLongitude());
							} else if (lhs instanceof AKClassified) {
								final AKClassified classifiedLhs = (AKClassified) lhs;
								final AKClassified classifiedRhs = (AKClassified) rhs;
								distanceLhs = LocationUtil.distanceFromMe(classifiedLhs.getLatitude(), classifiedLhs.getLongitude());
								distanceRhs = LocationUtil.distanceFromMe(classifiedRhs.getLatitude(), classifiedRhs.getLongitude());
							} else if (lhs instanceof AKDeal) {
								final AKDeal dealLhs = (AKDeal) lhs;
								final AKDeal dealRhs = (AKDeal) rhs;
								distanceLhs = LocationUtil.distanceFromMe(dealLhs.getLatitude(), dealLhs.getLongitude());
								distanceRhs = LocationUtil.distanceFromMe(dealRhs.getLatitude(), dealRhs.getLongitude());
							}

							// E.g. 1.2 against 3.5 gives -1, so the nearer object comes first.
							return (distanceLhs < distanceRhs ? -1 : (distanceLhs > distanceRhs ? 1 : 0 ));
						}
					});
				}
			}

			// Refreshes even when the page brought no objects.
			this.mAdapter.notifyDataSetChanged();
		} else {
			// A refusal from the server ends this page's request as a failed one does.
			this.onRequestError(new Exception(result.getError()));
		}
	}

	@Override
	public void onRequestError(final Throwable t) {
		loading = false;
		// The fragment may already be detached
		if (this.getActivity() != null) {
			((BaseActivity) this.getActivity()).hideProgressBar();
			// getString needs an attached fragment, so it stays inside the guard.
			this.setEmptyText(this.getString(R.string.loading_results_error));
		}
	}

	@Override
	public void loadNextPage() {
		// Each further page reuses the same arguments; only the page number moves on.
		this.loadFromArguments();
	}

}
