/*
 * Base for list fragments that page in results as the user scrolls: it registers itself as the
 * list's scroll listener, and subclasses fill the paging fields from each response and reset
 * loading when a request ends.
 */
package com.garbetra.apps.edirectory.ui.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.actionbarsherlock.app.SherlockListFragment;

public abstract class BaseListFragment extends SherlockListFragment implements AbsListView.OnScrollListener {
	protected int totalResults = 0;
	protected int totalPages = 0;
	protected int resultPerPage = 0;
	protected boolean loading = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setOnScrollListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle data) {
		View v = super.onCreateView(inflater, container, data);
		return v;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// A new page loads only when no load is running, not all results are shown, and the last
		// visible row is within half a page of the end. For example, with 20 per page, 20 of 45
		// rows shown and rows 5 to 10 visible, 5 + 6 = 11, which is at least 20 - 10, so it loads.
		if (!loading && totalItemCount < totalResults && ( firstVisibleItem + visibleItemCount ) >= totalItemCount - (resultPerPage / 2 ) ) {
			loadNextPage();
			loading = true;	
		}
	}
	
	/**
	 * A partly filled last page is counted: 45 items at 20 per page gives 3.
	 */
	protected int currentPage() {
		return resultPerPage == 0
				? 0
				: (int) Math.ceil((double) getListView().getCount() / resultPerPage);
	}
	
	public abstract void loadNextPage();

}
