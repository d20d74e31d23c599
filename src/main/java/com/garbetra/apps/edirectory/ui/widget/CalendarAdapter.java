package com.garbetra.apps.edirectory.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbetra.apps.edirectory.arcaKit.model.AKEventCalendar;
import com.zaltenix.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * The grid of one month for a seven-column GridView: a row of weekday names, blank cells up to
 * the first day's weekday, then one cell for each day. Days that have events are marked.
 */
public class CalendarAdapter extends BaseAdapter {

	private static final int DAYS_IN_WEEK = 7;

	private static final int VIEW_TYPE_WEEKDAY = 0;
	private static final int VIEW_TYPE_DAY = 1;

	/**
	 * ARGB colour with alpha 0x40, so about a quarter opaque over the cell.
	 */
	private static final int EVENT_DAY_COLOR = 0x4033B5E5;

	private final LayoutInflater mInflater;
	private final OnYearChangedListener mListener;
	/**
	 * Index 0 holds the locale's first day of the week and follows grid column order, not
	 * Calendar's SUNDAY=1 numbering.
	 */
	private final String[] mWeekdayNames = new String[DAYS_IN_WEEK];

	/**
	 * The month shown. It is the caller's Calendar, read each time the grid is built, so changes
	 * the caller makes to it show up on the next notifyDataSetChanged.
	 */
	private Calendar mMonth;

	/**
	 * The year of the month last given, to tell when a month change crosses into another year.
	 */
	private int mYear;

	private AKEventCalendar mEventCalendar = new AKEventCalendar();

	/**
	 * Interface definition for a callback to be invoked when the month shown moves into another
	 * year.
	 */
	public interface OnYearChangedListener {
		public void onYearChanded(int year);
	}

	public CalendarAdapter(Context context, Calendar month, OnYearChangedListener listener) {
		mInflater = LayoutInflater.from(context);
		mMonth = month;
		// The first month's year is the starting point, so the listener is not called for it.
		mYear = month.get(Calendar.YEAR);
		mListener = listener;

		// Weekday names begin with the locale's first day of the week, as the grid does.
		final String[] names = new DateFormatSymbols().getShortWeekdays();
		final int firstDay = month.getFirstDayOfWeek();
		for (int i = 0; i < DAYS_IN_WEEK; i++) {
			// getShortWeekdays is indexed by Calendar day (SUNDAY=1 to SATURDAY=7, index 0
			// unused). With Monday (2) first, i=0 gives (1+0)%7+1 = 2 (Monday) and i=6 gives
			// (1+6)%7+1 = 1 (Sunday).
			mWeekdayNames[i] = names[(firstDay - 1 + i) % DAYS_IN_WEEK + 1];
		}
	}

	/**
	 * Shows another month; the listener is told when its year differs from the last one's.
	 */
	public void changeMonth(Calendar month) {
		// The grid is not redrawn here; the caller calls notifyDataSetChanged after this.
		mMonth = month;
		final int year = month.get(Calendar.YEAR);
		if (year != mYear) {
			mYear = year;
			if (mListener != null) {
				mListener.onYearChanded(year);
			}
		}
	}

	/**
	 * Marks the days that have events. Only days of the calendar's own year are marked.
	 */
	public void setEventCalendar(AKEventCalendar eventCalendar) {
		mEventCalendar = eventCalendar != null ? eventCalendar : new AKEventCalendar();
		notifyDataSetChanged();
	}

	/**
	 * Blank cells before the first day: 0 when the month starts on the first day of the week.
	 */
	private int getBlankCount() {
		final Calendar first = (Calendar) mMonth.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Adding 7 before % keeps the result from going negative. A month starting on Wednesday
		// (4) with Sunday (1) first gives (4-1+7)%7 = 3 blanks. One starting on Sunday with Monday
		// (2) first gives (1-2+7)%7 = 6.
		return (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + DAYS_IN_WEEK) % DAYS_IN_WEEK;
	}

	/**
	 * Day of the month in the cell at this position, or 0 for a weekday name or blank cell.
	 */
	private int getDay(int position) {
		// The first 7 positions are weekday names. With 3 blanks, position 10 is day 10-7-3+1 = 1,
		// and positions 7 to 9 give 0 or less, which means blank.
		final int day = position - DAYS_IN_WEEK - getBlankCount() + 1;
		return day > 0 ? day : 0;
	}

	private boolean hasEvents(int day) {
		if (mEventCalendar.getYear() != mMonth.get(Calendar.YEAR)) {
			return false;
		}
		// The 0-based Calendar.MONTH is passed, so January is 0.
		for (int d : mEventCalendar.getDays(mMonth.get(Calendar.MONTH))) {
			if (d == day) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		// Example: 3 blanks and a 31-day month give 7+3+31 = 41 cells, and the last grid row is
		// left short.
		return DAYS_IN_WEEK + getBlankCount() + mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * @return the day's Calendar (the shown month's time fields, at that day), or null for a
	 *         weekday name or a blank cell
	 */
	@Override
	public Object getItem(int position) {
		final int day = getDay(position);
		if (day == 0) {
			return null;
		}
		// The clone is set to the day, so the caller's Calendar held in mMonth does not move.
		final Calendar date = (Calendar) mMonth.clone();
		date.set(Calendar.DAY_OF_MONTH, day);
		return date;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Together with isEnabled this makes the GridView ask about each cell, so weekday names
		// and blanks cannot be tapped.
		return false;
	}

	/**
	 * Only day cells can be chosen.
	 */
	@Override
	public boolean isEnabled(int position) {
		return getDay(position) > 0;
	}

	@Override
	public int getViewTypeCount() {
		// Weekday and day cells use different layouts. A view is recycled only into a cell of the
		// same type, which makes the casts below hold.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < DAYS_IN_WEEK ? VIEW_TYPE_WEEKDAY : VIEW_TYPE_DAY;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == VIEW_TYPE_WEEKDAY) {
			final TextView v = (TextView) (convertView != null ? convertView
					: mInflater.inflate(R.layout.calendar_weekday_item, parent, false));
			v.setText(mWeekdayNames[position]);
			return v;
		}

		final TextView v = (TextView) (convertView != null ? convertView
				: mInflater.inflate(R.layout.calendar_day_item, parent, false));
		final int day = getDay(position);
		final boolean marked = day > 0 && hasEvents(day);

		// Blank cells use the day layout with empty text, and they are never marked.
		v.setText(day > 0 ? String.valueOf(day) : "");
		// Recycled cells are set back to plain before the mark is applied.
		v.setTypeface(null, marked ? Typeface.BOLD : Typeface.NORMAL);
		v.setBackgroundColor(marked ? EVENT_DAY_COLOR : Color.TRANSPARENT);
		return v;
	}
}
