/*
 * Walks the category screens against the stub server: the sections list, a module's categories, a
 * category's sub-categories and a leaf's results, plus the module each section opens. settings()
 * loads the module configuration by running the map screen, open() follows a tapped row into the
 * screen it started, and texts() waits for a list to fill before reading one text view per row.
 */
package com.garbetra.apps.edirectory.ui.activities;

import static com.garbetra.apps.edirectory.StubServer.list;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.apps.edirectory.Session;
import com.garbetra.apps.edirectory.StubServer;
import com.zaltenix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Sections screen to a module's categories, their sub-categories and a leaf's results. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @Test
    public void drillsFromSectionsToLeafResults() throws Exception {
        settings();
        Activity sections = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        assertEquals("[Businesses, Deals, Classifieds, Articles]", texts(list(sections), android.R.id.text1, 4));
        Activity cats = open(sections, 0);
        assertEquals("[Restaurants, Services, Shopping]", texts(list(cats), R.id.categoryName, 3));
        assertEquals("[2 subcategories, 2 subcategories, 2 subcategories]",
                texts(list(cats), R.id.subcategoriesCount, 3));
        Activity subs = open(cats, 0);
        // A sub-category screen takes the tapped category's name as its title.
        assertEquals("Restaurants", ((CategoryListActivity) subs).getSupportActionBar().getTitle());
        assertEquals("[Cafes and Bakeries, Pizza]", texts(list(subs), R.id.categoryName, 2));
        assertEquals("[2, 1]", texts(list(subs), R.id.itemsCount, 2));
        // Tapping a sub-category opens a result list, not another category screen.
        Activity results = open(subs, 1);
        assertEquals(ResultListActivity.class, results.getClass());
        assertEquals("[Luigi's Stone Oven Pizza]", texts(list(results), R.id.text1, 1));
    }

    @Test
    public void eachSectionOpensItsModuleAndDealsHideCounts() throws Exception {
        settings();
        Activity sections = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        ListView list = list(sections);
        texts(list, android.R.id.text1, 4);
        // The module numbers expected for the four sections, in list order; getIntExtra's default
        // of 0 would show a missing extra.
        int[] modules = {5, 3, 2, 1};
        for (int i = 0; i < 4; i++) {
            // Each tap starts one activity, and getNextStartedActivity takes it off the queue, so
            // each read matches its own tap.
            list.performItemClick(list.getChildAt(i), i, i);
            assertEquals(modules[i], shadowOf(sections).getNextStartedActivity().getIntExtra("module", 0));
        }
        Activity deals = open(sections, 1);
        assertEquals("[Dining, Retail, Services]", texts(list(deals), R.id.categoryName, 3));
        // Deals hide their item counts, which texts reports as "-".
        assertEquals("[-, -, -]", texts(list(deals), R.id.itemsCount, 3));
    }

    /** The app's settings, loaded as the map screen loads them at start. */
    public static void settings() throws Exception {
        StubServer.start();
        // The configuration is kept in the Session, so the map screen runs only while it is not
        // yet loaded.
        if (Session.getInstace().getModuleLevelConfMap() == null) {
            ActivityController<MapSearchActivity> map = Robolectric.buildActivity(MapSearchActivity.class).setup();
            StubServer.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return Session.getInstace().getModuleLevelConfMap() != null;
                }
            });
            // The map screen is needed only for loading, so it is taken down at once.
            map.pause().stop().destroy();
        }
    }

    /** Taps a row of the screen's list and launches the activity the tap started. */
    public static Activity open(Activity from, int position) throws Exception {
        // getChildAt counts from the first visible row, so position only matches rows on screen;
        // the item id passed is 0.
        list(from).performItemClick(list(from).getChildAt(position), position, 0);
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class comes from the started intent and that intent is passed on, so the new screen
        // gets the extras the tap set.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
    }

    /** Waits for the list to show count rows and reads a text of each ("-" when hidden). */
    public static String texts(final ListView list, int id, final int count) throws Exception {
        StubServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for exactly count attached rows, so reading rows 0 to count-1 below never
                // meets a missing child.
                return list.getChildCount() == count;
            }
        });
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(id);
            texts.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : "-");
        }
        // List.toString gives the form "[a, b]"; three hidden texts give "[-, -, -]".
        return texts.toString();
    }
}
