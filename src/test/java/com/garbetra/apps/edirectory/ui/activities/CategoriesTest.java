package com.garbetra.apps.edirectory.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Sections screen to the module's categories, their sub-categories and a leaf's results. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** The app's settings, loaded as the map screen loads them at start. */
    public static void settings() throws Exception {
        StubServer.start();
        if (Session.getInstace().getModuleLevelConfMap() == null) {
            ActivityController<MapSearchActivity> map = Robolectric.buildActivity(MapSearchActivity.class).setup();
            StubServer.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return Session.getInstace().getModuleLevelConfMap() != null;
                }
            });
            map.pause().stop().destroy();
        }
    }

    @Test
    public void drillsFromSectionsToLeafResults() throws Exception {
        settings();
        Activity sections = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        ListView list = (ListView) sections.findViewById(android.R.id.list);
        assertEquals("[Businesses, Deals, Classifieds, Articles]", texts(list, android.R.id.text1, 4).toString());

        Activity cats = open(sections, list, 0);
        ListView catList = (ListView) cats.findViewById(android.R.id.list);
        assertEquals("[Restaurants, Services, Shopping]", texts(catList, R.id.categoryName, 3).toString());
        assertEquals("[2 subcategories, 2 subcategories, 2 subcategories]",
                texts(catList, R.id.subcategoriesCount, 3).toString());

        Activity subs = open(cats, catList, 0);
        assertEquals("Restaurants", ((CategoryListActivity) subs).getSupportActionBar().getTitle());
        ListView subList = (ListView) subs.findViewById(android.R.id.list);
        assertEquals("[Cafes and Bakeries, Pizza]", texts(subList, R.id.categoryName, 2).toString());
        assertEquals("[2, 1]", texts(subList, R.id.itemsCount, 2).toString());

        Activity results = open(subs, subList, 1);
        assertEquals(ResultListActivity.class, results.getClass());
        ListView resultList = (ListView) results.findViewById(android.R.id.list);
        assertEquals("[Luigi's Stone Oven Pizza]", texts(resultList, R.id.text1, 1).toString());
    }

    @Test
    public void eachSectionOpensItsModuleAndDealsHideCounts() throws Exception {
        settings();
        Activity sections = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        ListView list = (ListView) sections.findViewById(android.R.id.list);
        texts(list, android.R.id.text1, 4);
        int[] modules = {5, 3, 2, 1};
        for (int i = 0; i < 4; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
            assertEquals(modules[i], shadowOf(sections).getNextStartedActivity().getIntExtra("module", 0));
        }
        Activity deals = open(sections, list, 1);
        assertEquals("Deals", ((CategoryListActivity) deals).getSupportActionBar().getSubtitle());
        ListView dealList = (ListView) deals.findViewById(android.R.id.list);
        assertEquals("[Dining, Retail, Services]", texts(dealList, R.id.categoryName, 3).toString());
        assertEquals("[-, -, -]", texts(dealList, R.id.itemsCount, 3).toString());
    }

    /** Taps a row and launches the activity the tap started. */
    public static Activity open(Activity from, ListView list, int position) throws Exception {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
    }

    /** Waits for the list to show count rows, then reads one text view of each visible row. */
    public static List<String> texts(final ListView list, int id, final int count) throws Exception {
        StubServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == count;
            }
        });
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = (TextView) (row.findViewById(id) != null ? row.findViewById(id) : row);
            texts.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : "-");
        }
        return texts;
    }
}
