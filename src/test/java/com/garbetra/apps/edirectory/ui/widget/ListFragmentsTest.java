package com.garbetra.apps.edirectory.ui.widget;

import static com.garbetra.apps.edirectory.ui.activities.CategoriesTest.settings;
import static com.garbetra.apps.edirectory.ui.activities.CategoriesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.garbetra.apps.edirectory.StubServer;
import com.garbetra.apps.edirectory.arcaKit.AKResult;
import com.garbetra.apps.edirectory.arcaKit.model.AKListing;
import com.garbetra.apps.edirectory.arcaKit.model.AKObject;
import com.garbetra.apps.edirectory.ui.BaseActivity;
import com.garbetra.apps.edirectory.ui.activities.ResultListActivity;
import com.garbetra.apps.edirectory.ui.activities.ResultListTest;
import com.garbetra.apps.edirectory.ui.detail.ResultListFragment;
import com.zaltenix.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The paging of the lists, and the listing fragments that no screen holds, put on a screen. */
@RunWith(RobolectricTestRunner.class)
public class ListFragmentsTest {

    /** A screen holding one fragment, as the app's screens do. */
    public static class Host extends BaseActivity implements ListingsFragment.OnListingSelectedListener {
        AKListing mSelected;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.main);
        }

        @Override
        public void onListingSelected(AKListing listing) {
            mSelected = listing;
        }

        ListView show(Fragment fragment) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
            getSupportFragmentManager().executePendingTransactions();
            return (ListView) findViewById(android.R.id.list);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h200dp")
    public void asksForTheNextPageOnlyAtTheEndWhileTheServerHasMore() throws Exception {
        settings();
        // a negative category asks for all listings: one full page, 10 of 10
        ResultListActivity activity = (ResultListActivity) ResultListTest.results(5, -1);
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        final ResultListFragment fragment = (ResultListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        StubServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == 10 && list.getChildCount() > 0;
            }
        });
        scrollTo(list, 9);
        assertFalse(fragment.loading);

        scrollTo(list, 0);
        fragment.onRequestCompleted(new AKResult<AKObject>(AKObject.class,
                "{\"total_results\":12,\"total_pages\":2,\"results_per_page\":10,\"results\":[]}"));
        scrollTo(list, 0);
        assertFalse(fragment.loading);
        scrollTo(list, 9);
        assertTrue(fragment.loading);
        // page 2 holds nothing more; had page 1 been asked again the list would double
        StubServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !fragment.loading;
            }
        });
        assertEquals(10, fragment.totalResults);
        assertEquals(10, list.getCount());
    }

    @Test
    public void listingsFragmentShowsTheServersListingsByCategoryAndKeyword() throws Exception {
        settings();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ListingsFragment fragment = ListingsFragment.newInstance(1);
        ListView list = host.show(fragment);
        fragment.loadListings();
        assertEquals("[Luigi's Stone Oven Pizza, Riverside Bistro, Copper Kettle Cafe, Sunrise Bakery]",
                texts(list, R.id.title, 4).toString());
        assertEquals("[45 River Road, Brookhaven Falls Brookhaven Falls, PA 19999]",
                texts(list, R.id.address, 4).subList(1, 2).toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.deal_bag).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.deal_bag).getVisibility());
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertSame(list.getItemAtPosition(2), host.mSelected);

        host = Robolectric.buildActivity(Host.class).setup().get();
        fragment = ListingsFragment.newInstance("bakery");
        list = host.show(fragment);
        fragment.loadListings();
        assertEquals("[Sunrise Bakery]", texts(list, R.id.title, 1).toString());
    }

    @Test
    public void listingCategoriesFragmentShowsALevelOfTheServersCategories() throws Exception {
        settings();
        ListingCategoriesFragment fragment = ListingCategoriesFragment.newInstance(0);
        ListView list = Robolectric.buildActivity(Host.class).setup().get().show(fragment);
        fragment.loadCategories();
        assertEquals("[Restaurants, Services, Shopping]", texts(list, R.id.name, 3).toString());
        assertEquals("[2 subcategories, 2 subcategories, 2 subcategories]",
                texts(list, R.id.subcategories, 3).toString());
        assertEquals("[-, -, -]", texts(list, R.id.count, 3).toString());

        fragment = ListingCategoriesFragment.newInstance(7);
        list = Robolectric.buildActivity(Host.class).setup().get().show(fragment);
        fragment.loadCategories();
        assertEquals("[Auto Repair, Health and Fitness]", texts(list, R.id.name, 2).toString());
        assertEquals("[1, 2]", texts(list, R.id.count, 2).toString());
        assertEquals("[-, -]", texts(list, R.id.subcategories, 2).toString());
    }

    private static void scrollTo(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
