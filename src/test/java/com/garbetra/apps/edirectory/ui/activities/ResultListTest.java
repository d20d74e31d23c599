/*
 * Robolectric tests that drive ResultListActivity against the local StubServer. They check a
 * category's row titles and distances, the proximity sort item of the options menu, a failed page
 * request being asked again, and distance labels appearing once a location fix exists. Each test
 * starts with CategoriesTest.settings(). Most then fix the location and idle the main looper
 * before results() builds the screen, so that work already queued runs first. Some tests stop and
 * restart the shared stub server or clear LocationUtil's static lastLocation, so that state
 * carries across steps within a test.
 */
package com.garbetra.apps.edirectory.ui.activities;

import static com.garbetra.apps.edirectory.StubServer.list;
import static com.garbetra.apps.edirectory.ui.activities.CategoriesTest.settings;
import static com.garbetra.apps.edirectory.ui.activities.CategoriesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.apps.edirectory.StubServer;
import com.garbetra.apps.edirectory.arcaKit.AKResult;
import com.garbetra.apps.edirectory.arcaKit.model.AKObject;
import com.garbetra.apps.edirectory.ui.detail.ResultListFragment;
import com.garbetra.apps.edirectory.util.LocationUtil;
import com.zaltenix.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

/** A category's results from the server, and the proximity sort of the results menu. */
@RunWith(RobolectricTestRunner.class)
public class ResultListTest {

    @Test
    public void listsCategoryResultsAndSortsThemByProximity() throws Exception {
        settings();
        StubServer.fixLocation();
        // Runs the tasks already queued on the main looper, so the work posted by the setup calls
        // is done before the screen is built.
        shadowOf(Looper.getMainLooper()).idle();
        // Module 5, category 7. The server returns three listings in its own order, and each row
        // shows a distance in text3.
        Activity activity = results(5, 7);
        assertEquals("[Maple Street Auto Care, Brookhaven Family Clinic, Harbor Fitness Studio]",
                texts(list(activity), R.id.text1, 3));
        // Distances are in server order here: 0.6, 1.2, 0.8.
        assertEquals("[0.6 miles, 1.2 miles, 0.8 miles]", texts(list(activity), R.id.text3, 3));
        MenuItem sort = sortItem(activity);
        // Before anything is chosen, the sort item must be shown and checkable but left unchecked.
        assertTrue(sort.isVisible() && sort.isCheckable() && !sort.isChecked());
        // Selecting through onMenuItemSelected with the options-panel feature takes the same path
        // a tap on the item would.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, sort);
        assertTrue(sort.isChecked());
        // Sorted by ascending distance, 0.6, 1.2, 0.8 becomes 0.6, 0.8, 1.2, so Harbor Fitness
        // Studio (0.8) moves ahead of Brookhaven Family Clinic (1.2).
        assertEquals("[Maple Street Auto Care, Harbor Fitness Studio, Brookhaven Family Clinic]",
                texts(list(activity), R.id.text1, 3));
    }

    @Test
    public void articlesKeepTheirOrderWhenSortedByProximity() throws Exception {
        settings();
        StubServer.fixLocation();
        shadowOf(Looper.getMainLooper()).idle();
        // Module 1, category 1 lists articles rather than listings.
        Activity activity = results(1, 1);
        final ListView articles = list(activity);
        String shown = "[New footbridge opens on the river walk, Library extends evening hours]";
        assertEquals(shown, texts(articles, R.id.text1, 2));
        // articles have no position: asked by distance, the server would leave them all out
        final Object before = articles.getItemAtPosition(0);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, sortItem(activity));
        StubServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return articles.getCount() == 2 && articles.getItemAtPosition(0) != before;
            }
        });
        // After the reload, both articles are still there in the same order.
        assertEquals(shown, texts(articles, R.id.text1, 2));
    }

    /**
     * The short screen cannot show all ten rows at once, so setSelection(9) is a real scroll to
     * the end of the list.
     */
    @Test
    @Config(qualifiers = "w360dp-h200dp")
    public void aPageThatFailedIsAskedAgainAtTheNextScrollToTheEnd() throws Exception {
        settings();
        // all listings fill one page; the server is taken to have a second
        ResultListActivity activity = (ResultListActivity) results(5, -1);
        final ListView list = list(activity);
        final ResultListFragment fragment = (ResultListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // Waits until the first page has arrived and rows are laid out, so that scrolling has
        // something to act on.
        StubServer.waitFor(() -> list.getCount() == 10 && list.getChildCount() > 0);
        // A hand-made reply that claims 12 results over 2 pages makes the fragment believe a
        // second page exists, without changing the ten rows.
        fragment.onRequestCompleted(new AKResult<AKObject>(AKObject.class,
                "{\"total_results\":12,\"total_pages\":2,\"results_per_page\":10,\"results\":[]}"));
        // With the server down, the page request set off by the next scroll to the end must fail.
        StubServer.stop();
        try {
            list.setSelection(9);
            final String error = activity.getString(R.string.loading_results_error);
            // The failure shows up as the loading error text in the list's empty view.
            StubServer.waitFor(() -> error.equals(((TextView) list.getEmptyView()).getText().toString()));
        } finally {
            // Restarted in finally, so the later steps have a server even when the wait above
            // fails.
            StubServer.start();
        }
        // Scrolling back to the top and then to the end again gives a new scroll-to-end event;
        // staying at the end would not set off a retry.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(9);
        // the server's page 2 is empty and counts its 10 listings
        StubServer.waitFor(() -> ReflectionHelpers.<Integer>getField(fragment, "totalResults") == 10);
    }

    @Test
    @Config(qualifiers = "w360dp-h200dp")
    public void rowsScrolledIntoViewShowTheDistanceOnceTheDeviceHasAFix() throws Exception {
        // The short screen keeps most of the ten rows off screen, so scrolling forces rows to be
        // rebuilt.
        settings();
        // no fix yet: the rows first shown have no distance
        ReflectionHelpers.setStaticField(LocationUtil.class, "lastLocation", null);
        final ListView list = list(results(5, -1));
        StubServer.waitFor(() -> list.getCount() == 10 && list.getChildCount() > 0);
        // Without a fix, the distance label of a row is hidden but still takes its space.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.text3).getVisibility());
        // The fix arrives only after the first rows were drawn; idling lets any work it queued
        // run.
        StubServer.fixLocation();
        shadowOf(Looper.getMainLooper()).idle();
        // scrolled to the end and back, the rows are made again from the first ones
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The top row, rebuilt after the fix, now shows its distance.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.text3).getVisibility());
    }

    /** The sort item of the options menu, as the window builds and prepares the menu. */
    private static MenuItem sortItem(Activity activity) {
        // A fresh RoboMenu stands in for the window's menu, so each call returns a newly built
        // item.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // The menu is prepared after it is created, the same order the window uses, so whatever
        // state the prepare step sets is already on the item.
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu.findItem(R.id.menu_sort_proximity);
    }

    /** The result list of a module's category, as CategoryListActivity opens it. */
    public static Activity results(int module, long category) {
        // The category is put as a long and the module as an int. A category of -1 is passed
        // through unchanged.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultListActivity.class)
                .putExtra(ResultListActivity.EXTRA_EDIRECTORY_MODULE, module)
                .putExtra(ResultListActivity.EXTRA_CATEGORY_ID, category);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views and fragment are ready on return.
        return Robolectric.buildActivity(ResultListActivity.class, intent).setup().get();
    }
}
