/*
 * Tests of result-list paging through ResultListFragment, and of ListingsFragment and
 * ListingCategoriesFragment placed on Host, a bare screen. show() adds a fragment to Host's
 * fragment_container and runs the transaction at once, so the list view exists when it returns.
 * scrollTo() scrolls, lets 100 ms of main-looper time pass, and reads the fragment's loading flag
 * and totalResults straight from its fields. The paging test gives the fragment a hand-made reply
 * to fake a second page. The last test holds the main looper's queue while loading and removing
 * fragments, so that replies can only be queued after the fragments are gone.
 */
package com.garbetra.apps.edirectory.ui.widget;

import static com.garbetra.apps.edirectory.StubServer.list;
import static com.garbetra.apps.edirectory.ui.activities.CategoriesTest.settings;
import static com.garbetra.apps.edirectory.ui.activities.CategoriesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The paging of the result lists, and the listing fragments no screen holds, put on a screen. */
@RunWith(RobolectricTestRunner.class)
public class ListFragmentsTest {

    /** A screen for the fragments. */
    public static class Host extends BaseActivity implements ListingsFragment.OnListingSelectedListener {
        /**
         * The last listing passed to onListingSelected; it stays null until a row is clicked.
         */
        AKListing mSelected;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The main layout supplies fragment_container, which show() fills.
            setContentView(R.layout.main);
        }

        @Override
        public void onListingSelected(AKListing listing) {
            mSelected = listing;
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h200dp")
    public void asksForTheNextPageOnlyAtTheEndWhileTheServerHasMore() throws Exception {
        settings();
        // a negative category asks for all listings: one full page, 10 of 10
        Activity activity = ResultListTest.results(5, -1);
        final ListView list = list(activity);
        final ResultListFragment fragment = (ResultListFragment) ((ResultListActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        StubServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == 10 && list.getChildCount() > 0;
            }
        });
        // At the end of the list, nothing is loading and 10 of 10 results are known, so no second
        // page is asked for.
        assertEquals("false 10", scrollTo(list, 9, fragment));
        // Going back to the top means the later scroll to the end is a new event.
        scrollTo(list, 0, fragment);
        // Claims 12 results over 2 pages while adding no rows.
        fragment.onRequestCompleted(new AKResult<AKObject>(AKObject.class,
                "{\"total_results\":12,\"total_pages\":2,\"results_per_page\":10,\"results\":[]}"));
        // Sitting at the top, the fragment does not load anything, even though it now expects 12
        // results.
        assertEquals("false 12", scrollTo(list, 0, fragment));
        scrollTo(list, 9, fragment);
        // the server's page 2 is empty and counts 10 again; had page 1 been asked, the list would double
        StubServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait needs both the load to be finished and the total to be updated by the
                // page-2 reply.
                return !fragment.loading && fragment.totalResults == 10;
            }
        });
        // Ten rows remain. The empty page 2 added none, and page 1 was not asked for again.
        assertEquals(10, list.getCount());
    }

    @Test
    public void listingsFragmentShowsTheServersListingsByCategoryAndKeyword() throws Exception {
        settings();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Lists category 1.
        ListingsFragment fragment = ListingsFragment.newInstance(1);
        ListView list = show(host, fragment);
        // Asks for the listings directly rather than waiting for the fragment's own start-up.
        fragment.loadListings();
        assertEquals("[Luigi's Stone Oven Pizza, Riverside Bistro, Copper Kettle Cafe, Sunrise Bakery]",
                texts(list, R.id.title, 4));
        // The first listing's deal marker is visible.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.deal_bag).getVisibility());
        // Clicks the third row.
        list.performItemClick(list.getChildAt(2), 2, 2);
        // The listener receives the same object the adapter holds at that position.
        assertSame(list.getItemAtPosition(2), host.mSelected);

        // A keyword instance; "bakery" matches only one listing.
        fragment = ListingsFragment.newInstance("bakery");
        list = show(Robolectric.buildActivity(Host.class).setup().get(), fragment);
        fragment.loadListings();
        assertEquals("[Sunrise Bakery]", texts(list, R.id.title, 1));
    }

    @Test
    public void listingCategoriesFragmentShowsALevelOfTheServersCategories() throws Exception {
        settings();
        // Category 0 gives the top level of categories. Its three entries each have two
        // subcategories, and "-" stands in the count column.
        ListingCategoriesFragment fragment = ListingCategoriesFragment.newInstance(0);
        ListView list = show(Robolectric.buildActivity(Host.class).setup().get(), fragment);
        fragment.loadCategories();
        assertEquals("[Restaurants, Services, Shopping]", texts(list, R.id.name, 3));
        assertEquals("[2 subcategories, 2 subcategories, 2 subcategories]", texts(list, R.id.subcategories, 3));
        assertEquals("[-, -, -]", texts(list, R.id.count, 3));

        // Category 7 gives two subcategories, with counts 1 and 2.
        fragment = ListingCategoriesFragment.newInstance(7);
        list = show(Robolectric.buildActivity(Host.class).setup().get(), fragment);
        fragment.loadCategories();
        assertEquals("[Auto Repair, Health and Fitness]", texts(list, R.id.name, 2));
        assertEquals("[1, 2]", texts(list, R.id.count, 2));
    }

    @Test
    public void repliesThatComeAfterTheFragmentLeftItsScreenAreDropped() throws Exception {
        settings();
        final ListingsFragment listings = ListingsFragment.newInstance(1);
        final ListingCategoriesFragment categories = ListingCategoriesFragment.newInstance(0);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        show(host, listings);
        // The main looper's MessageQueue enqueues under a lock on itself. Holding that lock means
        // a reply from another thread cannot be queued until the fragment has been removed.
        synchronized (Looper.getMainLooper().getQueue()) {
            listings.loadListings();
            host.getSupportFragmentManager().beginTransaction().remove(listings).commit();
            // Runs the removal now, while the lock is still held.
            host.getSupportFragmentManager().executePendingTransactions();
        }
        host = Robolectric.buildActivity(Host.class).setup().get();
        show(host, categories);
        synchronized (Looper.getMainLooper().getQueue()) {
            categories.loadCategories();
            host.getSupportFragmentManager().beginTransaction().remove(categories).commit();
            host.getSupportFragmentManager().executePendingTransactions();
        }
        // The wait ends once the adapters hold the server's counts for these requests: 4 listings
        // in category 1 and 3 top-level categories.
        StubServer.waitFor(() -> listings.getListAdapter().getCount() == 4 && categories.getListAdapter().getCount() == 3);
    }

    private static ListView show(Host host, Fragment fragment) {
        // commit() only schedules the transaction; executePendingTransactions() runs it at once,
        // so the fragment's list view exists before list(host) looks for it.
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        return list(host);
    }

    /** Scrolls the list; tells whether the fragment is loading a page, and the results it knows of. */
    private static String scrollTo(ListView list, int position, BaseListFragment fragment) {
        list.setSelection(position);
        // Advances the main looper's clock 100 ms and runs whatever falls due, so work posted
        // after the scroll has run before the fields are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Gives, for example, "false 10": not loading, with 10 results known.
        return fragment.loading + " " + fragment.totalResults;
    }
}
