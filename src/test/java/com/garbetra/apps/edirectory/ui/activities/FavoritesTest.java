/*
 * Tests that favorites saved through FavoriteHelper appear in MyFavoritesActivity's pager tabs.
 * Items come from the stub server's result lists through first(). They are favorited, and some
 * then pass through their detail screen via detail(), as a user would open them. tab() switches
 * the pager after checking the tab's title and returns that tab's list. One test also rebuilds the
 * screen from a state bundle round-tripped through a Parcel, then removes the favorite and waits
 * for the empty view.
 */
package com.garbetra.apps.edirectory.ui.activities;

import static com.garbetra.apps.edirectory.ui.activities.CategoriesTest.settings;
import static com.garbetra.apps.edirectory.ui.activities.CategoriesTest.texts;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.apps.edirectory.StubServer;
import com.garbetra.apps.edirectory.arcaKit.model.AKArticle;
import com.garbetra.apps.edirectory.arcaKit.model.AKClassified;
import com.garbetra.apps.edirectory.arcaKit.model.AKDeal;
import com.garbetra.apps.edirectory.arcaKit.model.AKEvent;
import com.garbetra.apps.edirectory.arcaKit.model.AKListing;
import com.garbetra.apps.edirectory.arcaKit.model.AKObject;
import com.garbetra.apps.edirectory.util.FavoriteHelper;
import com.zaltenix.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Items made favorite as the detail screens do, shown in the favorites screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Test
    public void aFavoriteShowsInItsTabAndRemovingItEmptiesTheTab() throws Exception {
        settings();
        FavoriteHelper favorites = new FavoriteHelper(RuntimeEnvironment.getApplication());
        // Module 5, category 2: waits for one result row and takes item 0.
        AKListing listing = (AKListing) first(5, 2, 1);
        favorites.favoriteListing(listing);
        detail(ListingDetailActivity.class, ListingDetailActivity.EXTRA_LISTING, listing);

        ActivityController<MyFavoritesActivity> screen = Robolectric.buildActivity(MyFavoritesActivity.class).setup();
        // Position 4 is the BUSINESSES tab. tab() asserts the title before switching, so a wrong
        // index fails there.
        final ListView list = tab(screen.get(), 4, "BUSINESSES");
        assertEquals("[Luigi's Stone Oven Pizza]", texts(list, R.id.text1, 1));

        // the screen made again from its saved state, as after the process was gone
        Bundle saved = new Bundle();
        // Saves the live screen's state into a Bundle.
        screen.saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        // Writing the bundle to a Parcel and reading it back forces everything in it to survive
        // parceling, as a real process restart would need.
        saved.writeToParcel(parcel, 0);
        // Rewinds to the start; otherwise readBundle would read past the written data.
        parcel.setDataPosition(0);
        MyFavoritesActivity again = Robolectric.buildActivity(MyFavoritesActivity.class)
                .setup(parcel.readBundle(MyFavoritesActivity.class.getClassLoader())).get();
        assertEquals("[Luigi's Stone Oven Pizza]", texts(tab(again, 4, "BUSINESSES"), R.id.text1, 1));

        // Favoriting the same listing a second time removes it, as the empty-list wait below
        // expects.
        favorites.favoriteListing(listing);
        StubServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits on the first screen's list, which has to react to the change itself. Both
                // an empty adapter and a visible empty view are required.
                return list.getCount() == 0 && list.getEmptyView().getVisibility() == View.VISIBLE;
            }
        });
        // Child 1 of the empty view holds the message text.
        assertEquals("no business favorited yet.",
                ((TextView) ((ViewGroup) list.getEmptyView()).getChildAt(1)).getText().toString());
    }

    @Test
    public void eachTabShowsWhatItsKindKeeps() throws Exception {
        settings();
        FavoriteHelper favorites = new FavoriteHelper(RuntimeEnvironment.getApplication());
        // The article is not reopened through a detail screen, unlike the other three kinds.
        favorites.favoriteArticle((AKArticle) first(1, 1, 2));
        AKClassified classified = (AKClassified) first(2, 1, 2);
        favorites.favoriteClassified(classified);
        AKDeal deal = (AKDeal) first(3, 1, 2);
        favorites.favoriteDeal(deal);
        AKEvent event = (AKEvent) first(4, 2, 2);
        favorites.favoriteEvent(event);
        // each opened again: its screen saves its copy over the stored one, so the tabs show one each
        detail(ClassifiedDetailActivity.class, ClassifiedDetailActivity.EXTRA_CLASSIFIED, classified);
        detail(DealDetailActivity.class, DealDetailActivity.EXTRA_DEAL, deal);
        detail(EventDetailActivity.class, EventDetailActivity.EXTRA_EVENT, event);

        MyFavoritesActivity activity = Robolectric.buildActivity(MyFavoritesActivity.class).setup().get();
        // The article row's text2 joins the publish date and the author on two lines.
        assertEquals("[Published on December 8, 2026\nby Dana Whitfield]",
                texts(tab(activity, 0, "ARTICLES"), R.id.text2, 1));
        assertEquals("[$ 350.00]", texts(tab(activity, 1, "CLASSIFIEDS"), R.id.text4, 1));
        assertEquals("[by Copper Kettle Cafe]", texts(tab(activity, 2, "DEALS"), R.id.text2, 1));
        assertEquals("[December 22, 2026 - St. Mark's Hall, 5 Church Street, Brookhaven Falls]",
                texts(tab(activity, 3, "EVENTS"), R.id.text2, 1));
    }

    /** Goes to a tab (checking its title) and gives its list. */
    private static ListView tab(MyFavoritesActivity activity, int position, String title) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(title, pager.getAdapter().getPageTitle(position));
        pager.setCurrentItem(position);
        // Same pager fragment tag pattern as in the other screen tests. The tab's page must exist
        // once setCurrentItem has run.
        return (ListView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView()
                .findViewById(android.R.id.list);
    }

    /** Opens an item's detail screen with the item, as its result list does. */
    private static void detail(Class<? extends Activity> screen, String extra, AKObject item) {
        // setup() runs the full lifecycle, and the controller is dropped. Only the screen's effect
        // on the stored favorite is kept.
        Robolectric.buildActivity(screen, new Intent().putExtra(extra, item)).setup();
    }

    /** The first of the count items a category's result list shows. */
    private static Object first(int module, long category, int count) throws Exception {
        // ResultListTest.results picks the module and category, and StubServer.list gives back the
        // list view it shows.
        ListView list = StubServer.list(ResultListTest.results(module, category));
        // The texts result is unused; the call ensures count rows are shown before item 0 is read.
        texts(list, R.id.text1, count);
        return list.getItemAtPosition(0);
    }
}
