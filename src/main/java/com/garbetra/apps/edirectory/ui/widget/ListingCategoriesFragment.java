/*
 * Lists categories, optionally the children of one parent id given to newInstance, and hands a
 * tapped category to a listener set through setListener. loadCategories builds a request from the
 * arguments and runs it with mCallback, which appends the returned categories to mCategories. The
 * adapter reads that same list, so notifying it redraws the rows. A row shows a subcategory count
 * with an arrow when a category has children, and otherwise its number of active items. onCreate
 * must run before a load completes, since the callback notifies mAdapter.
 */
package com.garbetra.apps.edirectory.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.garbetra.apps.edirectory.arcaKit.AKRequester;
import com.garbetra.apps.edirectory.arcaKit.AKResult;
import com.garbetra.apps.edirectory.arcaKit.model.AKCategory;
import com.zaltenix.R;

import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;

public class ListingCategoriesFragment extends SherlockListFragment {

	public static final String TAG = "ListingCategoriesFragment";
	private static final String FATHER_ID = "fatherId";

	/**
	 * Backing list for mAdapter; it only grows, as each completed request appends its results.
	 */
	private final LinkedList<AKCategory> mCategories = new LinkedList<AKCategory>();
	private CategoriesAdapter mAdapter;
	private OnListingCategorySelectedListener mListener;

	/**
	 * Drives the progress indicator and the list; an error only hides the indicator.
	 */
	private final AKRequester.Callback<AKCategory> mCallback = new AKRequester.Callback<AKCategory>() {
		@Override
		public void onRequestStarted() {
			// As in CalendarFragment, the activity is checked, since a callback can come after
			// detach.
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
		}

		@Override
		public void onRequestCompleted(AKResult<AKCategory> result) {
			if (getSherlockActivity() != null)
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
					false);
			// Results are appended, not replaced, so a second load adds its categories after the
			// first.
			mCategories.addAll(result.getObjects());
			mAdapter.notifyDataSetChanged();
		}
	};

	private class CategoriesAdapter extends ArrayAdapter<AKCategory> {
		private Resources res;

		public CategoriesAdapter(Context context, List<AKCategory> objects) {
			super(context, R.layout.simple_listingcat_list_item, R.id.name,
					objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AKCategory cat = getItem(position);

			res = getResources();
			View view = super.getView(position, convertView, parent);
			((TextView) view.findViewById(R.id.name)).setText(cat.getTitle());

			ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
			TextView count = (TextView) view.findViewById(R.id.count);
			TextView subcategories = (TextView) view
					.findViewById(R.id.subcategories);
			// Both branches set the visibility of every view because rows are recycled through
			// convertView and may still show the other layout.
			if (cat.getTotalSub() > 0) {
				// The count is given twice: once to pick the plural form and once to fill the
				// number into the text.
				subcategories.setText(res.getQuantityString(R.plurals.xxx_subcategories, cat.getTotalSub(), cat.getTotalSub()));
				subcategories.setVisibility(View.VISIBLE);
				arrow.setVisibility(View.VISIBLE);
				count.setVisibility(View.GONE);
			} else {
				// Formats with the default locale's grouping, so 1234 shows as 1,234 in an English
				// locale.
				count.setText(NumberFormat.getInstance().format(
						cat.getActiveItemsCount()));
				subcategories.setVisibility(View.GONE);
				count.setVisibility(View.VISIBLE);
				arrow.setVisibility(View.GONE);
			}

			return view;
		}
	}

	public static ListingCategoriesFragment newInstance(long fatherId) {
		ListingCategoriesFragment c = new ListingCategoriesFragment();
		Bundle args = new Bundle();
		args.putLong(FATHER_ID, fatherId);
		c.setArguments(args);
		return c;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new CategoriesAdapter(getActivity(), mCategories);
		setListAdapter(mAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		ListView listView = (ListView) v.findViewById(android.R.id.list);
		listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
		// A one-pixel divider line between rows.
		listView.setDividerHeight(1);
		return v;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Taps before a listener is set are ignored.
		if (mListener != null)
			mListener.onListingCategorySelected(mAdapter.getItem(position));
	}

	public void setListener(OnListingCategorySelectedListener listener) {
		mListener = listener;
	}

	public void loadCategories() {
		AKRequester.Builder<AKCategory> builder = new AKRequester.Builder<AKCategory>(
				getActivity(), AKCategory.class);

		Bundle args = getArguments();
		// newInstance always stores a parent id, so a request goes without one only for a fragment
		// that was built without newInstance.
		if (args != null && args.containsKey(FATHER_ID)) {
			builder.setFatherId(getArguments().getLong(FATHER_ID));
		}

		AKRequester<AKCategory> requester = builder.create();
		requester.run(mCallback);
	}

	public interface OnListingCategorySelectedListener {
		public void onListingCategorySelected(AKCategory category);
	}
}
