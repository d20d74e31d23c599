/*
 * Shows a month grid of dates with the events of that month's year. The prev and next buttons move
 * one shared Calendar, which the adapter and the month label both follow, and the host activity is
 * told of each month change and each date tapped. Events are fetched a whole year at a time: on
 * every resume and whenever the adapter reports a new year. The adapter's event calendar is
 * emptied when a fetch starts and filled when it completes. The views from onCreateView must exist
 * before onActivityCreated and onResume use them.
 */
package com.garbetra.apps.edirectory.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.garbetra.apps.edirectory.arcaKit.AKRequester;
import com.garbetra.apps.edirectory.arcaKit.AKResult;
import com.garbetra.apps.edirectory.arcaKit.constants.AKSearchBy;
import com.garbetra.apps.edirectory.arcaKit.model.AKEventCalendar;
import com.garbetra.apps.edirectory.util.Dialogs;
import com.zaltenix.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarFragment extends SherlockFragment implements
		View.OnClickListener, CalendarAdapter.OnYearChangedListener,
		AKRequester.Callback<AKEventCalendar>, AdapterView.OnItemClickListener {

	public static final String ARG_MONTH = "month";
	public static final String ARG_YEAR = "year";

	private ImageButton prevButton;
	private ImageButton nextButton;
	private TextView monthText;
	private GridView mGridView;

	private CalendarAdapter mCalendarAdapter;
	private OnDateChangedListener mListener;

	/**
	 * The one month in view; it is handed to the adapter and changed in place by addMonth and
	 * onResume.
	 */
	private Calendar mMonth = Calendar.getInstance();
	/**
	 * Formats the label as the full month name and four-digit year in the device locale.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy",
			Locale.getDefault());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCalendarAdapter = new CalendarAdapter(getActivity(), mMonth, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Bundle args = getArguments();
		if (args != null) {
			// Calendar.MONTH counts from zero, so ARG_MONTH must too: January is 0 and December is
			// 11.
			mMonth.set(Calendar.YEAR, args.getInt(ARG_YEAR));
			mMonth.set(Calendar.MONTH, args.getInt(ARG_MONTH));
			// The adapter and the label follow the month the arguments give.
			mCalendarAdapter.changeMonth(mMonth);
			monthText.setText(sdf.format(mMonth.getTime()));
		}
		// Runs on every resume, so events are fetched again each time the fragment comes back.
		loadEvents(mMonth.get(Calendar.YEAR));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnDateChangedListener; any other activity fails at
			// attach with a message naming the interface.
			mListener = (OnDateChangedListener) activity;
		} catch (ClassCastException ex) {
			throw new ClassCastException(activity.toString() + " must implement " + OnDateChangedListener.class.getName());
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mGridView.setAdapter(mCalendarAdapter);
		mGridView.setOnItemClickListener(this);
		monthText.setText(sdf.format(mMonth.getTime()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle data) {
		View v = inflater.inflate(R.layout.fragment_calendar, parent, false);
		prevButton = (ImageButton) v.findViewById(R.id.buttonPrev);
		prevButton.setOnClickListener(this);

		nextButton = (ImageButton) v.findViewById(R.id.buttonNext);
		nextButton.setOnClickListener(this);

		monthText = (TextView) v.findViewById(R.id.month);
		mGridView = (GridView) v.findViewById(R.id.gridView);

		return v;
	}

	private void addMonth(int count) {
		// Calendar.add carries into the year, so December plus one month gives January of the next
		// year.
		mMonth.add(Calendar.MONTH, count);
		mCalendarAdapter.changeMonth(mMonth);
		mCalendarAdapter.notifyDataSetChanged();
		monthText.setText(sdf.format(mMonth.getTime()));
		if (mListener != null) {
			// The month passed on is zero-based, as Calendar keeps it.
			mListener.onMonthChanged(mMonth.get(Calendar.MONTH), mMonth.get(Calendar.YEAR));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonNext) {
			addMonth(1);
		} else if (v.getId() == R.id.buttonPrev) {
			addMonth(-1);
		}
	}

	@Override
	public void onYearChanded(int year) {
		loadEvents(year);
	}

	private void loadEvents(int year) {
		AKRequester.Builder<AKEventCalendar> builder = new AKRequester.Builder<AKEventCalendar>(
				getActivity(), AKEventCalendar.class);
		builder.setSearchBy(AKSearchBy.CALENDAR);
		builder.setYear(year);

		AKRequester<AKEventCalendar> requester = builder.create();
		requester.run(this);
	}

	@Override
	public void onRequestStarted() {
		if(getSherlockActivity() != null)
			getSherlockActivity().setSupportProgressBarVisibility(true);
		// Clears the shown events while the new year loads, so marks from the previous year are
		// not left on the grid.
		mCalendarAdapter.setEventCalendar(new AKEventCalendar());
	}

	@Override
	public void onRequestCompleted(AKResult<AKEventCalendar> result) {
		if(getSherlockActivity() != null)
			getSherlockActivity().setSupportProgressBarVisibility(false);

		AKEventCalendar eventCalendar = result.getObject();
		mCalendarAdapter.setEventCalendar(eventCalendar);
	}

	@Override
	public void onRequestError(Throwable t) {
		if(getSherlockActivity() != null)
			getSherlockActivity().setSupportProgressBarVisibility(false);
		// The grid keeps the empty calendar set when the request started, and a toast is the only
		// report of the failure.
		Dialogs.showToast(getActivity(), getString(R.string.loading_results_error));
	}

	@Override
	public void onRequestCancelled() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Calendar date = (Calendar) mCalendarAdapter.getItem(position);
		// Only a cell whose item is a Calendar reaches the listener; a null item is ignored.
		if (date != null) {
			mListener.onDateClicked(date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MONTH), date.get(Calendar.YEAR));
		}
	}
	
	public interface OnDateChangedListener {
		public void onDateClicked(int day, int month, int year);
		public void onMonthChanged(int month, int year);
	}
}
