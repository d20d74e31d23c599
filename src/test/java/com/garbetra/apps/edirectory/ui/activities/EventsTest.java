/*
 * Robolectric tests for EventActivity's three tabs: the calendar (0), the day list (1) and the
 * categories (2), which stay in step with the view pager under them. Each test calls launch()
 * first. It loads the shared settings, builds the activity and stores its tab host in mTabs, which
 * the helpers then use. The cells and rows helpers poll through StubServer.waitFor until the grid
 * or list shows content. They return what they saw as a bracketed list string, so each check is a
 * single assertEquals.
 */
package com.garbetra.apps.edirectory.ui.activities;

import static com.garbetra.apps.edirectory.ui.activities.CategoriesTest.settings;
import static com.garbetra.apps.edirectory.ui.activities.CategoriesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garbetra.apps.edirectory.StubServer;
import com.zaltenix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The events screen's calendar, day list and categories tabs (today is 12 December 2026). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class EventsTest {

    /**
     * Set by launch(); every test calls launch() before touching these fields.
     */
    private EventActivity mActivity;
    private TabHost mTabs;

    private void launch() throws Exception {
        settings();
        // setup() runs the lifecycle through resume and visible, so the views exist before
        // findViewById is called.
        mActivity = Robolectric.buildActivity(EventActivity.class).setup().get();
        mTabs = (TabHost) mActivity.findViewById(android.R.id.tabhost);
    }

    @Test
    public void calendarMarksEventDaysAndATappedDayOpensTheListThere() throws Exception {
        launch();
        assertEquals("December 2026", ((TextView) mActivity.findViewById(R.id.month)).getText().toString());
        // A null day makes cells() only collect the marked days and tap nothing.
        assertEquals("[18, 19, 20, 22, 31]", cells(true, null));
        // Taps the cell whose text is "22". The returned marks are ignored here; the call only
        // waits for them before tapping.
        cells(false, "22");
        assertEquals("list", mTabs.getCurrentTabTag());
        // rows(4) reads two day headers and two event titles. Header rows have no text1 child, so
        // rows() takes the header's own text.
        assertEquals("[Tue, 22 December 2026, Holiday Choir Concert, Thu, 31 December 2026, New Year's Eve Fireworks]",
                rows(4));
        // Index 2 is the categories page; list(2) finds that page's fragment by the same position.
        mTabs.setCurrentTab(2);
        assertEquals("[Community, Music, Sports]", texts(list(2), R.id.categoryName, 3));
        mTabs.setCurrentTab(0);
        // Choosing tab 0 must also move the pager back to page 0.
        assertEquals(0, ((ViewPager) mActivity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void nextMonthInANewYearLoadsThatYearsDaysAndTheListStartsThere() throws Exception {
        launch();
        // Waits for December's marks before pressing next, so the check below sees January's grid.
        cells(true, null);
        mActivity.findViewById(R.id.buttonNext).performClick();
        assertEquals("January 2027", ((TextView) mActivity.findViewById(R.id.month)).getText().toString());
        assertEquals("[16, 17]", cells(true, null));
        // a swipe to the list page chooses the list tab too
        ((ViewPager) mActivity.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("list", mTabs.getCurrentTabTag());
        assertEquals("[Sat, 16 January 2027, Ice Skating Gala]", rows(2));
        mTabs.setCurrentTab(0); // leaving the list stops its month-by-month loading

        // left and shown again while its first month is on the way, the list loads that month once
        synchronized (Looper.getMainLooper().getQueue()) {
            mTabs.setCurrentTab(1);
            mTabs.setCurrentTab(0);
            mTabs.setCurrentTab(1);
        }
        // Three rows means January's header, its single event, then February's header. With
        // January loaded twice, the third row would not be February's header.
        assertEquals("[Sat, 16 January 2027, Ice Skating Gala, Sun, 7 February 2027]", rows(3));
    }

    @Test
    public void anEventCategoryOpensItsSubcategoriesOrItsResults() throws Exception {
        launch();
        mTabs.setCurrentTabByTag("category");
        ListView categories = list(2);
        texts(categories, R.id.categoryName, 3);
        // Position and id 1 pick the second category, which has subcategories; the third (position
        // 2) goes straight to results.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        assertEquals(CategoryListActivity.class.getName() + " 4 1", started());
        categories.performItemClick(categories.getChildAt(2), 2, 2);
        assertEquals(ResultListActivity.class.getName() + " 4 4", started());
    }

    private String started() {
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        // Missing extras read back as 0, so the string becomes "class 0 0" instead of failing.
        return next.getComponent().getClassName() + " " + next.getIntExtra("module", 0) + " " + next.getLongExtra("", 0);
    }

    private ListView list(int page) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages. The page must already be created, or getView() cannot be called on it.
        return (ListView) mActivity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView().findViewById(android.R.id.list);
    }

    /** Waits for the calendar to mark days and lists them; or taps the cell of a day. */
    private String cells(boolean marked, String day) throws Exception {
        final GridView grid = (GridView) mActivity.findViewById(R.id.gridView);
        final List<String> days = new ArrayList<String>();
        StubServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                days.clear();
                // Starts at child 7, skipping the first row of the seven-column grid.
                for (int i = 7; i < grid.getChildCount(); i++) {
                    // A colour of 0 counts as unmarked. Every cell's background must be a
                    // ColorDrawable, or the cast fails.
                    if (((ColorDrawable) grid.getChildAt(i).getBackground()).getColor() != 0) {
                        days.add(((TextView) grid.getChildAt(i)).getText().toString());
                    }
                }
                // The wait succeeds only once at least one day is marked, so this helper cannot
                // read a month with no events.
                return !days.isEmpty();
            }
        });
        // A null day skips the loop entirely. Any cell whose text equals the day is clicked.
        for (int i = 0; day != null && i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i)).getText().toString().equals(day)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        return days.toString();
    }

    /** Waits for the first rows of the list tab: day headers and event titles. */
    private String rows(final int count) throws Exception {
        final ListView list = list(1);
        final List<String> rows = new ArrayList<String>();
        StubServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                rows.clear();
                // Stops collecting at count rows, so later rows are ignored. The wait ends once
                // the list shows at least count children.
                for (int i = 0; i < list.getChildCount() && rows.size() < count; i++) {
                    // Day header rows lack a text1 child, so the row view itself is read as the
                    // TextView.
                    TextView title = (TextView) list.getChildAt(i).findViewById(R.id.text1);
                    rows.add((title != null ? title : (TextView) list.getChildAt(i)).getText().toString());
                }
                return rows.size() == count;
            }
        });
        return rows.toString();
    }
}
