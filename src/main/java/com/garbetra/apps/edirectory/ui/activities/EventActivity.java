/*
 * Hosts three swipeable tabs for events: a month calendar, an event list and the event category
 * list, each a fragment registered with TabsAdapter against the same TabHost and ViewPager. Both
 * date Bundles start at the current year and month, and only the list tab is handed one of them.
 * Picks on the calendar come back through onMonthChanged and onDateClicked, which rewrite those
 * Bundles, and a date click also switches to the list tab. Category picks go to a sub-category
 * screen or to a results screen.
 */
package com.garbetra.apps.edirectory.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.garbetra.apps.edirectory.arcaKit.constants.AKModule;
import com.garbetra.apps.edirectory.arcaKit.model.AKCategory;
import com.garbetra.apps.edirectory.ui.BaseActivity;
import com.garbetra.apps.edirectory.ui.detail.CategoryListFragment;
import com.garbetra.apps.edirectory.ui.detail.EventListFragment;
import com.garbetra.apps.edirectory.ui.detail.adapters.TabsAdapter;
import com.garbetra.apps.edirectory.ui.widget.CalendarFragment;
import com.zaltenix.R;

import java.util.Calendar;

public class EventActivity extends BaseActivity implements
        CategoryListFragment.OnCategorySelectionListener,
        CalendarFragment.OnDateChangedListener, TabsAdapter.OnTabChangeListener {

    /**
     * Tab tags; TAB_LIST is also used by onDateClicked to switch tabs by tag.
     */
    private static final String CATEGORY = "category";
    private static final String TAB_LIST = "list";
    private static final String TAB_CALENDAR = "calendar";

    private TabHost mTabHost;
    private ViewPager mViewPager;
    private TabsAdapter mTabsAdapter;

    /**
     * Kept as fields so the calendar callbacks can rewrite the same Bundle instances after
     * onCreate has built the tabs.
     */
    private final Bundle listArguments = new Bundle();
    private final Bundle calendarArguments = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tabs);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();

        mViewPager = (ViewPager) findViewById(R.id.pager);

        // The adapter drives both the TabHost and the ViewPager, so the host must be set up first.
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
        mTabsAdapter.setOnTabChangedListener(this);
        // Set up tab calendar
        final Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so in March month is 2 and that value is stored as is.
        final int year = cal.get(Calendar.YEAR);
        final int month = cal.get(Calendar.MONTH);

        calendarArguments.putInt("year", year);
        calendarArguments.putInt("month", month);

        // The calendar tab is registered first and with null arguments, so it receives no year or
        // month from this activity.
        mTabsAdapter.addTab(
                mTabHost.newTabSpec(TAB_CALENDAR).setIndicator(
                        getString(R.string.calendar)), CalendarFragment.class,
                null);
        // Set up tab list
        listArguments.putInt("year", year);
        listArguments.putInt("month", month);
        // The listArguments field itself is handed over here, the same instance that
        // onMonthChanged and onDateClicked later update.
        mTabsAdapter.addTab(
                mTabHost.newTabSpec(TAB_LIST).setIndicator(
                        getString(R.string.list)), EventListFragment.class,
                listArguments);
        // Set up tab category
        final Bundle args = new Bundle();
        // The categories tab is started with catId 0 and the event module.
        args.putLong("catId", 0);
        args.putInt("module", AKModule.EVENT);
        mTabsAdapter.addTab(
                mTabHost.newTabSpec(CATEGORY).setIndicator(
                        getString(R.string.categories)),
                CategoryListFragment.class, args);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, not only at creation.
        setupActionBarNavigationListMode();
    }

    @Override
    public void onCategorySelected(AKCategory category) {
        // A category with sub-categories opens another category level; a leaf opens its results
        // only if it has active items, and a leaf with none does nothing.
        if (category.getTotalSub() > 0) {
            // If the category has sub categories, we go to new
            // CategoryListActivity
            final Intent intent = new Intent(this, CategoryListActivity.class);
            intent.putExtra("", category.getId());
            intent.putExtra("module", AKModule.EVENT);
            intent.putExtra("title", category.getTitle());
            startActivity(intent);
        } else {
            // If the category does not have sub categories, we have been
            // showing the results for this category.
            if (category.getActiveItemsCount() > 0) {
                Intent intent = new Intent(EventActivity.this,
                        ResultListActivity.class);
                intent.putExtra("module", AKModule.EVENT);
                intent.putExtra("title", category.getTitle());
                intent.putExtra("", category.getId());
                startActivity(intent);
            }
        }
    }

    /**
     * Tab changes need no handling here; the method is empty.
     */
    @Override
    public void onTabChanged(String tag) {
    }

    /**
     * Parameters arrive as (month, year). Any "day" stored by an earlier date click stays in
     * listArguments, because only month and year are rewritten.
     */
    @Override
    public void onMonthChanged(int month, int year) {
        // update argument of the list fragment
        listArguments.putInt("month", month);
        listArguments.putInt("year", year);
        // update argument of calendar fragment
        calendarArguments.putInt("month", month);
        calendarArguments.putInt("year", year);
    }

    /**
     * Unlike onMonthChanged, the day is stored for the list only; the calendar gets just month and
     * year.
     */
    @Override
    public void onDateClicked(int day, int month, int year) {
        // update argument of the list fragment
        listArguments.putInt("day", day);
        listArguments.putInt("month", month);
        listArguments.putInt("year", year);
        // update argument of calendar fragment
        calendarArguments.putInt("month", month);
        calendarArguments.putInt("year", year);
        // switch tab to the list
        mTabHost.setCurrentTabByTag(TAB_LIST);
    }
}
