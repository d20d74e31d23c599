package com.garbetra.apps.edirectory.ui.activities;

import static com.garbetra.apps.edirectory.ui.activities.CategoriesTest.settings;
import static com.garbetra.apps.edirectory.ui.activities.CategoriesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import com.garbetra.apps.edirectory.StubServer;
import com.garbetra.apps.edirectory.util.LocationUtil;
import com.zaltenix.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** A category's results from the server, and the proximity sort of the results menu. */
@RunWith(RobolectricTestRunner.class)
public class ResultListTest {

    @Test
    public void listsCategoryResultsAndSortsThemByProximity() throws Exception {
        settings();
        fix();
        Activity activity = results(5, 7);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals("[Maple Street Auto Care, Brookhaven Family Clinic, Harbor Fitness Studio]",
                texts(list, R.id.text1, 3).toString());
        assertEquals("[0.6 miles, 1.2 miles, 0.8 miles]", texts(list, R.id.text3, 3).toString());

        MenuItem sort = menu(activity).findItem(R.id.menu_sort_proximity);
        assertTrue(sort.isVisible() && sort.isCheckable() && !sort.isChecked());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, sort);
        assertTrue(sort.isChecked());
        assertEquals("[Maple Street Auto Care, Harbor Fitness Studio, Brookhaven Family Clinic]",
                texts(list, R.id.text1, 3).toString());
    }

    @Test
    public void rowsShowEachModulesFieldsAndArticlesIgnoreProximity() throws Exception {
        settings();
        fix();
        ListView classifieds = (ListView) results(2, 1).findViewById(android.R.id.list);
        assertEquals("[Solid oak dining table, Road bike, 56 cm frame]", texts(classifieds, R.id.text1, 2).toString());
        assertEquals("[$ 350.00, $ 420.00]", texts(classifieds, R.id.text4, 2).toString());
        assertEquals("[1.1 miles, 0.7 miles]", texts(classifieds, R.id.text3, 2).toString());

        ListView deals = (ListView) results(3, 1).findViewById(android.R.id.list);
        assertEquals("[by Copper Kettle Cafe, by Luigi's Stone Oven Pizza]", texts(deals, R.id.text2, 2).toString());

        Activity activity = results(1, 1);
        final ListView articles = (ListView) activity.findViewById(android.R.id.list);
        String shown = "[New footbridge opens on the river walk, Library extends evening hours]";
        assertEquals(shown, texts(articles, R.id.text1, 2).toString());
        assertEquals("Published on December 8, 2026\nby Dana Whitfield", texts(articles, R.id.text2, 2).get(0));
        // sorted by distance an article would be dropped by the server, as articles have no position
        final Object before = articles.getItemAtPosition(0);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(activity).findItem(R.id.menu_sort_proximity));
        StubServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return articles.getCount() == 2 && articles.getItemAtPosition(0) != before;
            }
        });
        assertEquals(shown, texts(articles, R.id.text1, 2).toString());
    }

    /** The options menu as the window builds and prepares it for the action bar. */
    public static Menu menu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** Gives the device a position in the directory's town, as AppHost does. */
    public static void fix() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.0);
        fix.setLongitude(-75.0);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        StubServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LocationUtil.getCurrentBestLocation() != null;
            }
        });
    }

    /** The result list of a module's category, as CategoryListActivity opens it. */
    public static Activity results(int module, long category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultListActivity.class)
                .putExtra(ResultListActivity.EXTRA_EDIRECTORY_MODULE, module)
                .putExtra(ResultListActivity.EXTRA_CATEGORY_ID, category);
        return Robolectric.buildActivity(ResultListActivity.class, intent).setup().get();
    }
}
