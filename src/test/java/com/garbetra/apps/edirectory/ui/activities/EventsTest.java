package com.garbetra.apps.edirectory.ui.activities;

import static com.garbetra.apps.edirectory.ui.activities.CategoriesTest.settings;
import static com.garbetra.apps.edirectory.ui.activities.CategoriesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

/** The events screen: calendar, day list and categories tabs (today is 12 December 2026). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class EventsTest {

    @Test
    public void calendarMarksEventDaysAndATappedDayOpensTheListThere() throws Exception {
        settings();
        EventActivity activity = Robolectric.buildActivity(EventActivity.class).setup().get();
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        assertEquals("December 2026", ((TextView) activity.findViewById(R.id.month)).getText().toString());
        assertEquals("[18, 19, 20, 22, 31]", marked(grid));

        tap(grid, "22");
        assertEquals("list", tabs.getCurrentTabTag());
        assertEquals("[Tue, 22 December 2026, Holiday Choir Concert, Thu, 31 December 2026, New Year's Eve Fireworks]",
                rows(activity, 1, 4));

        tabs.setCurrentTab(2);
        ListView categories = (ListView) page(activity, 2).findViewById(android.R.id.list);
        assertEquals("[Community, Music, Sports]", texts(categories, R.id.categoryName, 3).toString());
        tabs.setCurrentTab(0);
        assertEquals(0, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void nextMonthInANewYearLoadsThatYearsDaysAndTheListStartsThere() throws Exception {
        settings();
        EventActivity activity = Robolectric.buildActivity(EventActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        marked(grid);
        activity.findViewById(R.id.buttonNext).performClick();
        assertEquals("January 2027", ((TextView) activity.findViewById(R.id.month)).getText().toString());
        assertEquals("[16, 17]", marked(grid));
        // a swipe to the list page picks the list tab too
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("list", ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        assertEquals("[Sat, 16 January 2027, Ice Skating Gala]", rows(activity, 1, 2));
        // leaving the list stops its month-by-month loading
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(0);
    }

    @Test
    public void anEventCategoryOpensItsSubcategoriesOrItsResults() throws Exception {
        settings();
        EventActivity activity = Robolectric.buildActivity(EventActivity.class).setup().get();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("category");
        ListView categories = (ListView) page(activity, 2).findViewById(android.R.id.list);
        texts(categories, R.id.categoryName, 3);
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        Intent music = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryListActivity.class.getName(), music.getComponent().getClassName());
        assertEquals(1L, music.getLongExtra(CategoryListActivity.EXTRA_CATEGORY_ID, 0));
        categories.performItemClick(categories.getChildAt(2), 2, 2);
        Intent sports = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultListActivity.class.getName(), sports.getComponent().getClassName());
        assertEquals(4, sports.getIntExtra(ResultListActivity.EXTRA_EDIRECTORY_MODULE, 0));
        assertEquals("Sports", sports.getStringExtra(ResultListActivity.EXTRA_TITLE));
    }

    private static android.view.View page(EventActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position)
                .getView();
    }

    /** Waits for the day cells marked as having events, and lists them. */
    private static String marked(final GridView grid) throws Exception {
        final List<String> days = new ArrayList<String>();
        StubServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                days.clear();
                for (int i = 0; i < grid.getChildCount(); i++) {
                    TextView cell = (TextView) grid.getChildAt(i);
                    if (cell.getBackground() instanceof ColorDrawable
                            && ((ColorDrawable) cell.getBackground()).getColor() != Color.TRANSPARENT) {
                        days.add(cell.getText().toString());
                    }
                }
                return !days.isEmpty();
            }
        });
        return days.toString();
    }

    private static void tap(GridView grid, String day) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i)).getText().toString().equals(day)) {
                grid.performItemClick(grid.getChildAt(i), grid.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        throw new AssertionError("no day " + day);
    }

    /** Waits for the first rows of a page's list and reads them: day headers and event titles. */
    private static String rows(EventActivity activity, int position, final int count) throws Exception {
        final ListView list = (ListView) page(activity, position).findViewById(android.R.id.list);
        final List<String> rows = new ArrayList<String>();
        StubServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                rows.clear();
                for (int i = 0; i < list.getChildCount() && rows.size() < count; i++) {
                    TextView title = (TextView) list.getChildAt(i).findViewById(R.id.text1);
                    rows.add((title != null ? title : (TextView) list.getChildAt(i)).getText().toString());
                }
                return rows.size() == count;
            }
        });
        return rows.toString();
    }
}
