/*
 * Shows listings found by keyword or by category, loading one page at a time as BaseListFragment
 * detects scrolling near the end. loadListings reads the search from the arguments and asks for
 * the page after the ones already shown. mCallback appends the results, copies the paging totals
 * that drive the next scroll check, and clears loading so another page can be requested. Tapping a
 * row passes its listing to the host activity, which must implement OnListingSelectedListener.
 */
package com.garbetra.apps.edirectory.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garbetra.apps.edirectory.arcaKit.AKRequester;
import com.garbetra.apps.edirectory.arcaKit.AKResult;
import com.garbetra.apps.edirectory.arcaKit.constants.AKSearchBy;
import com.garbetra.apps.edirectory.arcaKit.model.AKListing;
import com.garbetra.apps.edirectory.util.ImageViewUtil;
import com.zaltenix.R;

import java.util.LinkedList;
import java.util.List;

public class ListingsFragment extends BaseListFragment {

	public static final String TAG = "listingsFragment";
	private static final String CATEGORY_ID = "catId";
	private static final String KEYWORD = "keyword";

	// Main objects
	private final LinkedList<AKListing> mListings = new LinkedList<AKListing>();
	private ListingsAdapter mAdapter;
	private OnListingSelectedListener mListener;

	private final AKRequester.Callback<AKListing> mCallback = new AKRequester.Callback<AKListing>() {

		@Override
		public void onRequestStarted() {
			// A callback can come after detach, when there is no activity.
			if (getSherlockActivity() != null)
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
					true);
		}

		@Override
		public void onRequestCancelled() {
		}

		@Override
		public void onRequestError(Throwable t) {
			if (getSherlockActivity() != null)
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
					false);
			// Clearing loading after a failure lets the next scroll near the end try the same page
			// again.
			loading = false;
		}

		@Override
		public void onRequestCompleted(AKResult<AKListing> result) {
			if (getSherlockActivity() != null)
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
					false);
			addListings(result.getObjects());
			// Until a first response arrives totalResults is zero, so onScroll never triggers; the
			// first page has to come from a direct loadListings call.
			resultPerPage = result.getResultPerPage();
			totalPages = result.getTotalPages();
			totalResults = result.getTotalResults();
			loading = false;
		}
	};

	private class ListingsAdapter extends ArrayAdapter<AKListing> {
		public ListingsAdapter(Context context, LinkedList<AKListing> listings) {
			super(context, R.layout.simple_listing_list_item, R.id.title,
					listings);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AKListing listData = getItem(position);

			// The address and second address line are joined by one space, and the deal bag shows
			// only when getHasDeal is exactly 1.
			View view = super.getView(position, convertView, parent);
			((TextView) view.findViewById(R.id.title)).setText(listData
					.getTitle());
			((TextView) view.findViewById(R.id.address)).setText(listData
					.getAddress() + " " + listData.getAddress2());
			((RatingBar) view.findViewById(R.id.ratingBar)).setRating(listData
					.getRate());
			((ImageView) view.findViewById(R.id.deal_bag))
					.setVisibility(listData.getHasDeal() == 1 ? View.VISIBLE
							: View.GONE);
			ImageViewUtil.bind((ImageView) view.findViewById(R.id.image),
					listData.getImageUrl());
			return view;
		}
	}

	public static ListingsFragment newInstance(long categoryId) {
		return newInstance(categoryId, null);
	}

	public static ListingsFragment newInstance(String keyword) {
		// Category id 0 means no category, so only the keyword is stored.
		return newInstance(0, keyword);
	}

	public static ListingsFragment newInstance(long categoryId, String keyword) {
		ListingsFragment fragment = new ListingsFragment();
		Bundle args = new Bundle();

		// A zero id or an empty or null keyword is left out, so the arguments may be empty but are
		// never null.
		if(categoryId != 0)
			args.putLong(CATEGORY_ID, categoryId);
		
		if(!TextUtils.isEmpty(keyword))
			args.putString(KEYWORD, keyword);
		
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnListingSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnListingSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setHasOptionsMenu(true);
		mAdapter = new ListingsAdapter(getActivity(), mListings);
		setListAdapter(mAdapter);
	}

	public void clearListings() {
		mListings.clear();
		mAdapter.notifyDataSetChanged();
	}

	public void addListings(List<AKListing> listings) {
		mListings.addAll(listings);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflates the platform list layout under a Holo list theme; the list inside it has the id
		// that ListFragment looks up.
		Context context = new ContextThemeWrapper(getActivity(),
				android.R.style.Widget_Holo_ListView);
		View v = inflater.cloneInContext(context).inflate(
				android.R.layout.list_content, container, false);
		((ListView) v.findViewById(android.R.id.list)).setDivider(getResources()
				.getDrawable(R.drawable.list_divider));
		((ListView) v.findViewById(android.R.id.list)).setDividerHeight(1);
		return v;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		if (mListener != null) {
			mListener.onListingSelected(mAdapter.getItem(position));
		}
	}

	public void loadListings() {
		AKRequester.Builder<AKListing> builder = new AKRequester.Builder<AKListing>(
				getActivity(), AKListing.class);

		Bundle args = getArguments();
		if (args != null) {
			// A keyword wins: with one, the search is by keyword even if a category id is also
			// stored, and otherwise it is by category.
			if (args.containsKey(KEYWORD)) {
				builder.setKeyword(args.getString(KEYWORD));
				builder.setSearchBy(AKSearchBy.KEYWORD);
			} else {
				builder.setSearchBy(AKSearchBy.CATEGORY);
			}

			// The category id is sent with either kind of search when present.
			if (args.containsKey(CATEGORY_ID)) {
				builder.setCategoryId(args.getLong(CATEGORY_ID));
			}
			
		}

		// With 20 per page and 20 rows shown, currentPage is 1, so page 2 is asked for; before any
		// response resultPerPage is 0, so page 1 is asked for.
		builder.setPage(currentPage() + 1);

		AKRequester<AKListing> requester = builder.create();
		requester.run(mCallback);
	}

	@Override
	public void loadNextPage() {
		loadListings();
	}

	public interface OnListingSelectedListener {
		public void onListingSelected(AKListing listing);
	}
}
