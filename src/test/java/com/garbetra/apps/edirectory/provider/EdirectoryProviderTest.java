/*
 * Drives EdirectoryProvider through the content resolver for each table listed in TABLES. setUp
 * registers the provider again before each test. The first test walks every table, checking MIME
 * types, inserts, lookups by item id, selections joined to item filters, updates and deletes. The
 * second checks that each resolver operation rejects URIs the provider does not match.
 */
package com.garbetra.apps.edirectory.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.garbetra.apps.edirectory.Config;
import com.garbetra.apps.edirectory.provider.EdirectoryContract.Articles;
import com.garbetra.apps.edirectory.provider.EdirectoryContract.Classifieds;
import com.garbetra.apps.edirectory.provider.EdirectoryContract.Deals;
import com.garbetra.apps.edirectory.provider.EdirectoryContract.Events;
import com.garbetra.apps.edirectory.provider.EdirectoryContract.Listings;
import com.garbetra.apps.edirectory.provider.EdirectoryContract.Notifications;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The favorites and notifications store, used as the app uses it: through the content resolver
 * with the contract's URIs and columns.
 */
@RunWith(RobolectricTestRunner.class)
public class EdirectoryProviderTest {

    /** Per table: list URI, item id column, title column, dir type, item type. */
    private static final Object[][] TABLES = {
        {Articles.CONTENT_URI, Articles.ARTICLE_ID, Articles.ARTICLE_TITLE, Articles.CONTENT_TYPE, Articles.CONTENT_ITEM_TYPE},
        {Classifieds.CONTENT_URI, Classifieds.CLASSIFIED_ID, Classifieds.CLASSIFIED_TITLE, Classifieds.CONTENT_TYPE, Classifieds.CONTENT_ITEM_TYPE},
        {Deals.CONTENT_URI, Deals.DEAL_ID, Deals.DEAL_TITLE, Deals.CONTENT_TYPE, Deals.CONTENT_ITEM_TYPE},
        {Listings.CONTENT_URI, Listings.LISTING_ID, Listings.LISTING_TITLE, Listings.CONTENT_TYPE, Listings.CONTENT_ITEM_TYPE},
        {Events.CONTENT_URI, Events.EVENT_ID, Events.EVENT_TITLE, Events.CONTENT_TYPE, Events.CONTENT_ITEM_TYPE},
        {Notifications.CONTENT_URI, Notifications.NOTIFICATION_ID, Notifications.NOTIFICATION_TITLE, Notifications.CONTENT_TYPE, Notifications.CONTENT_ITEM_TYPE},
    };

    /**
     * The application's resolver, through which every call reaches the registered provider.
     */
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        // Registers the provider under the contract's authority, so the resolver routes those URIs
        // to it.
        Robolectric.setupContentProvider(EdirectoryProvider.class, Config.CONTENT_AUTHORITY);
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void eachTableKeepsRowsFoundByItsItemId() {
        // Each table is checked in turn. The first insert into each returns row id 1, so row ids
        // are counted per table.
        for (Object[] table : TABLES) {
            Uri list = (Uri) table[0];
            // 31 and 57 are item ids stored in the id column, not row ids.
            Uri item31 = Uri.withAppendedPath(list, "31");
            Uri item57 = Uri.withAppendedPath(list, "57");
            // A title selection with one placeholder, which the provider joins to any item filter.
            String title = table[2] + "=?";
            String name = list.getLastPathSegment();

            assertEquals(name, table[3], mResolver.getType(list));
            assertEquals(name, table[4], mResolver.getType(item31));

            // the returned URI names the new row
            assertEquals(name, Uri.withAppendedPath(list, "1"), mResolver.insert(list, row(table, 31, "First")));
            mResolver.insert(list, row(table, 57, "Second"));
            mResolver.insert(list, row(table, 58, "Second"));
            List<ShadowContentResolver.NotifiedUri> notified = shadowOf(mResolver).getNotifiedUris();
            // After the inserts, the last notification is for the list URI.
            assertEquals(name, list, notified.get(notified.size() - 1).uri);

            // an item URI holds the item's own id, not the row id; the caller's selection is
            // joined to that filter
            assertEquals(name, 1, count(item31, null));
            // Row id 1 exists, but no item has id 1, so nothing matches.
            assertEquals(name, 0, count(Uri.withAppendedPath(list, "1"), null));
            assertEquals(name, 1, count(item31, title, "First"));
            assertEquals(name, 0, count(item31, title, "Second"));
            // Items 57 and 58 share the title Second.
            assertEquals(name, 2, count(list, title, "Second"));
            assertEquals(name, 3, count(list, null));

            ContentValues renamed = new ContentValues();
            renamed.put((String) table[2], "Renamed");
            // Only the row with item id 57 changes; item 58 keeps Second.
            assertEquals(name, 1, mResolver.update(item57, renamed, null, null));
            assertEquals(name, 1, count(list, title, "Second"));
            assertEquals(name, 1, count(item57, title, "Renamed"));

            // The selection is joined to the item filter, so item 57, now titled Renamed, does not
            // match First.
            assertEquals(name, 0, mResolver.delete(item57, title, new String[] {"First"}));
            assertEquals(name, 1, mResolver.delete(item57, title, new String[] {"Renamed"}));
            // The rows for items 31 and 58 remain, and a null selection on the list URI deletes
            // both.
            assertEquals(name, 2, mResolver.delete(list, null, null));
            assertEquals(name, 0, count(list, null));
        }
    }

    @Test
    public void unknownUrisAreRefused() {
        // reviews is a path under the contract's base that the provider does not match.
        final Uri unknown = Uri.withAppendedPath(EdirectoryContract.BASE_CONTENT_URI, "reviews");
        final ContentValues values = row(TABLES[3], 3, "x");
        // One call per resolver operation plus two misplaced URIs; each must throw.
        for (int call = 0; call < 6; call++) {
            try {
                switch (call) {
                    case 0: mResolver.getType(unknown); break;
                    // A path below an item URI is not matched either.
                    case 1: mResolver.query(Uri.withAppendedPath(Listings.CONTENT_URI, "3/photos"), null, null, null, null); break;
                    case 2: mResolver.insert(unknown, values); break;
                    // inserts go to the list URI only
                    case 3: mResolver.insert(Listings.buildListingUri(3), values); break;
                    case 4: mResolver.update(unknown, values, null, null); break;
                    default: mResolver.delete(unknown, null, null); break;
                }
                fail("call " + call + " took an unknown uri");
            } catch (UnsupportedOperationException expected) {
                // Each refusal's message starts with the same prefix.
                assertTrue(expected.getMessage().startsWith("Unknow uri: "));
            }
        }
        // None of the refused inserts reached the listings table.
        assertEquals(0, count(Listings.CONTENT_URI, null));
    }

    private static ContentValues row(Object[] table, long id, String title) {
        ContentValues values = new ContentValues();
        // Only the item id and title columns are set.
        values.put((String) table[1], id);
        values.put((String) table[2], title);
        return values;
    }

    private int count(Uri uri, String selection, String... args) {
        // Selection args are passed only with a selection; with a null selection they are dropped.
        Cursor c = mResolver.query(uri, null, selection, selection == null ? null : args, null);
        try {
            return c.getCount();
        } finally {
            // Closed even when getCount throws.
            c.close();
        }
    }
}
