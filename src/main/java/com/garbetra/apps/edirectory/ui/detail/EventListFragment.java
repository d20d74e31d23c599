package com.garbetra.apps.edirectory.ui.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.garbetra.apps.edirectory.arcaKit.AKRequester;
import com.garbetra.apps.edirectory.arcaKit.AKResult;
import com.garbetra.apps.edirectory.arcaKit.constants.AKSearchBy;
import com.garbetra.apps.edirectory.arcaKit.model.AKEvent;
import com.garbetra.apps.edirectory.ui.activities.EventDetailActivity;
import com.garbetra.apps.edirectory.ui.detail.adapters.EventAdapter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Events fragment
 * <p/>
 * A fragment that represents a list of events.
 */
public class EventListFragment extends SherlockListFragment implements AKRequester.Callback<AKEvent> {

    /**
     * Argument keys read when the fragment becomes visible; month is zero-based as in Calendar,
     * and the day is rewritten to 1 once the first month has loaded.
     */
    public static final String ARG_DAY = "day";
    public static final String ARG_MONTH = "month";
    public static final String ARG_YEAR = "year";

    /**
     * Loading stops after this many months past the first day of the starting month, e.g. a start
     * of 15 March gives a limit of 1 March the next year.
     */
    private static final int NUMBER_MAX_MONTHS = 12;

    /**
     * Object used to keep all data for the list
     */
    private static final Map<Date, ArrayList<AKEvent>> mDataset = Maps.newTreeMap();

    /**
     * Base date used to load new events on the list
     */
    private static final Calendar baseDate = Calendar.getInstance();

    /**
     * Limit date to load events
     */
    private static final Calendar limitDate = Calendar.getInstance();

    /**
     * Object to manage the list
     */
    private EventAdapter mAdapter;

    /**
     * Flag to verify if can load more events
     */
    private boolean isLoadable = false;

    /**
     * The month request running, which hiding the fragment cancels
     */
    private AKRequester<AKEvent> mRequester;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter shares the static dataset, so every instance of this fragment sees and
        // clears the same map of events keyed by start date.
        mAdapter = new EventAdapter(getActivity(), mDataset);
        setListAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setListShown(true);
        // A page made visible before it was created starts loading now that it has an activity.
        if (isMenuVisible()) {
            setMenuVisibility(true);
        }
    }

    /**
     * When the fragment becomes visible, clears the list and starts loading events
     * from the date given in the arguments.
     *
     * @param visible Set a preference to show menu at this fragment
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // A month request still running belongs to the last chain: hiding ends it, and showing
        // starts a new one.
        if (mRequester != null) {
            mRequester.cancel();
        }

        if (visible && mAdapter != null) {
            // Becoming visible always starts over: the shared map is emptied before the first
            // month is requested again.
            mDataset.clear();
            mAdapter.notifyDataSetChanged();

            Bundle args = getArguments();
            if (args != null) {
                int day = args.getInt(ARG_DAY, 1);
                int month = args.getInt(ARG_MONTH, baseDate.get(Calendar.MONTH));
                int year = args.getInt(ARG_YEAR, baseDate.get(Calendar.YEAR));

                // baseDate is static too, so without arguments the next load continues from
                // wherever the last run left it.
                baseDate.set(year, month, day);
                limitDate.set(year, month, 1);
                limitDate.add(Calendar.MONTH, NUMBER_MAX_MONTHS);
            }

            // Set loadable
            isLoadable = true;

            loadEvents();
        } else {
            // Clearing the flag stops the chain of monthly requests; the request running was
            // cancelled above. Before onCreate there is no adapter and nothing loads yet.
            isLoadable = false;
        }
    }

    /**
     * Request the calendar events for the base date, while it is within the limit date
     */
    private void loadEvents() {
        // Each completed request calls back here, so this check is what ends the month-by-month
        // chain: at the limit date or once the fragment is hidden.
        if (baseDate.compareTo(limitDate) <= 0 && isLoadable) {
            AKRequester.Builder<AKEvent> builder = new AKRequester.Builder<AKEvent>(getActivity(), AKEvent.class);
            builder.setSearchBy(AKSearchBy.CALENDAR_LIST);
            builder.setDay(baseDate.get(Calendar.DAY_OF_MONTH));
            builder.setYear(baseDate.get(Calendar.YEAR));
            // The API takes months as 1 to 12, while Calendar counts them from 0.
            builder.setMonth(baseDate.get(Calendar.MONTH) + 1);
            mRequester = builder.create();
            mRequester.run(this);
        }
    }

    /**
     * When the user selects an event from the list, opens its detail activity
     *
     * @param listView Object where is the list itself
     * @param view     View of the clicked item
     * @param position Position selected
     * @param id       Id to recover the item selected
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        if (getActivity() != null) {
            // Only AKEvent items open the detail screen; any other item the adapter returns is
            // ignored.
            Object object = mAdapter.getItem(position);
            if (object instanceof AKEvent) {
                Intent intent = new Intent(getActivity(), EventDetailActivity.class);
                intent.putExtra("event", (AKEvent) object);
                startActivity(intent);
            }
        }
    }

    /**
     * Callback to manage request for the API (Arca kit)
     */
    @Override
    public void onRequestStarted() {
        if (getSherlockActivity() != null) {
            getSherlockActivity().setSupportProgressBarVisibility(true);
        }
    }

    /**
     * Callback to manage the result for request
     *
     * @param result Objects recover from request
     */
    @Override
    public void onRequestCompleted(AKResult<AKEvent> result) {
        if (getSherlockActivity() != null) {
            getSherlockActivity().setSupportProgressBarVisibility(false);
        }

        List<AKEvent> events = result.getObjects();
        if (events != null && !events.isEmpty()) {
            // Sort events by 'start date'
            Collections.sort(events, new Comparator<AKEvent>() {
                @Override
                public int compare(AKEvent lhs, AKEvent rhs) {
                    // Sorting first means events sharing a start date enter their list in arrival
                    // order and the map is filled in ascending order.
                    return lhs.getStartDate().compareTo(rhs.getStartDate());
                }
            });

            // Save all events in datasource object
            for (AKEvent e : events) {
                Date key = e.getStartDate();
                // Events with the same start date share one list, so duplicates by date are
                // grouped rather than replaced.
                ArrayList<AKEvent> es = mDataset.get(key);

                if (es == null) {
                    es = Lists.newArrayList();
                }

                es.add(e);
                mDataset.put(key, es);
            }
        } else {
            // A month with no events still gets an empty entry keyed by the base date, so the
            // adapter can show that month.
            mDataset.put(baseDate.getTime(), new ArrayList<AKEvent>());
        }

        mAdapter.notifyDataSetChanged();

        // Check if day is the first day of month
        if (baseDate.get(Calendar.DAY_OF_MONTH) != 1) {
            // Only the first month starts mid-month; every later month is read from day 1, and the
            // argument is updated so a later reload does the same.
            baseDate.set(Calendar.DAY_OF_MONTH, 1);

            if (getArguments() != null) {
                getArguments().putInt(ARG_DAY, 1);
            }
        }

        // Change to read to next month
        baseDate.add(Calendar.MONTH, 1);

        loadEvents();
    }

    /**
     * Callback to manage errors after request
     *
     * @param t Error from request
     */
    @Override
    public void onRequestError(Throwable t) {
        // An error only hides the progress bar; no next month is requested, so loading stops at
        // the failed month.
        if (getSherlockActivity() != null) {
            getSherlockActivity().setSupportProgressBarVisibility(false);
        }
    }

    @Override
    public void onRequestCancelled() {
    }
}
