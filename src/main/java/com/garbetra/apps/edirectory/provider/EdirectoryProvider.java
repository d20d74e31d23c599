/*
 * Serves the app's directory tables (articles, classifieds, deals, listings, events,
 * notifications) to other components through content URIs. A static UriMatcher turns each incoming
 * URI into an integer code, and every entry point switches on that code. Query, update and delete
 * share buildSimpleSelection, which maps a code to a table and, for item URIs, an id filter;
 * insert handles only whole-table URIs. Every write notifies observers of the URI it was called
 * with.
 */
package com.garbetra.apps.edirectory.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.garbetra.apps.edirectory.provider.EdirectoryContract.Articles;
import com.garbetra.apps.edirectory.provider.EdirectoryContract.Classifieds;
import com.garbetra.apps.edirectory.provider.EdirectoryContract.Deals;
import com.garbetra.apps.edirectory.provider.EdirectoryContract.Events;
import com.garbetra.apps.edirectory.provider.EdirectoryContract.Listings;
import com.garbetra.apps.edirectory.provider.EdirectoryContract.Notifications;
import com.garbetra.apps.edirectory.util.SelectionBuilder;

/**
 * Match codes are grouped by hundreds per content type, with the item form one above the
 * whole-table form, for example DEALS 300 and DEALS_ID 301.
 */
public class EdirectoryProvider extends ContentProvider {

    /** Para o matcher de uris. Retornado para uris de todos os artigos. */
    private static final int ARTICLES = 100;
    /** Para o matcher de uris. Retornado para uris de um artigo específico. */
    private static final int ARTICLES_ID = 101;

    /** Para o matcher de uris. Retornado para uris de todos os classifieds. */
    private static final int CLASSIFIEDS = 200;
    /** Para o matcher de uris. Retornado para uris de um classified específico. */
    private static final int CLASSIFIEDS_ID = 201;

    /** Para o matcher de uris. Retornado para uris de todos os deals. */
    private static final int DEALS = 300;
    /** Para o matcher de uris. Retornado para uris de um deal específico. */
    private static final int DEALS_ID = 301;

    /** Para o matcher de uris. Retornado para uris de todos os listings. */
    private static final int LISTINGS = 400;
    /** Para o matcher de uris. Retornado para uris de um listing específico. */
    private static final int LISTINGS_ID = 401;

    /** Para o matcher de uris. Retornado para uris de todos os events. */
    private static final int EVENTS = 500;
    /** Para o matcher de uris. Retornado para uris de um event específico. */
    private static final int EVENTS_ID = 501;
    
    
    /** Para o matcher de uris. Retornado para uris de todos os notification. */
    private static final int NOTIFICATIONS = 600;
    /** Para o matcher de uris. Retornado para uris de um notification específico. */
    private static final int NOTIFICATIONS_ID = 601;
    
    /**
     * Built once when the class loads and shared by all calls; it is only read after construction.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();


    /** Constroi um matcher de uri que entenda todo o conteudo provido por meio de uris. */ 
    private static UriMatcher buildUriMatcher() {
        // NO_MATCH is what match returns for any URI not registered below, which every switch in
        // this class sends to its default branch.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Must stay equal to the authority of EdirectoryContract.BASE_CONTENT_URI, or the URIs
        // built by the contract classes will not match and every call will throw.
        final String authority = "com.zaltenix.android.apps.edirectory.provider";

        
        matcher.addURI(authority, "articles", ARTICLES);
        // The wildcard matches exactly one path segment of any text, so "articles/42" gives
        // ARTICLES_ID but "articles/42/x" matches nothing.
        matcher.addURI(authority, "articles/*", ARTICLES_ID);
        
        matcher.addURI(authority, "classifieds", CLASSIFIEDS);
        matcher.addURI(authority, "classifieds/*", CLASSIFIEDS_ID);
                
        matcher.addURI(authority, "deals", DEALS);
        matcher.addURI(authority, "deals/*", DEALS_ID);
        
        matcher.addURI(authority, "listings", LISTINGS);
        matcher.addURI(authority, "listings/*", LISTINGS_ID);
                
        matcher.addURI(authority, "events", EVENTS);
        matcher.addURI(authority, "events/*", EVENTS_ID);
        
        matcher.addURI(authority, "notifications", NOTIFICATIONS);
        matcher.addURI(authority, "notifications/*", NOTIFICATIONS_ID);
        
        return matcher;
    }

    
    private EdirectoryDatabase mOpenHelper;

    @Override
    public boolean onCreate() {
        // Only the helper is created here; each operation asks it for a readable or writable
        // database when it runs.
        mOpenHelper = new EdirectoryDatabase(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Maps a directory URI to its vnd.android.cursor.dir type and an item URI to its
        // vnd.android.cursor.item type.
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case ARTICLES:
                return Articles.CONTENT_TYPE;
            case ARTICLES_ID:
                return Articles.CONTENT_ITEM_TYPE;
            case CLASSIFIEDS:
                return Classifieds.CONTENT_TYPE;
            case CLASSIFIEDS_ID:
                return Classifieds.CONTENT_ITEM_TYPE;
            case DEALS:
                return Deals.CONTENT_TYPE;
            case DEALS_ID:
                return Deals.CONTENT_ITEM_TYPE;
            case LISTINGS:
                return Listings.CONTENT_TYPE;
            case LISTINGS_ID:
                return Listings.CONTENT_ITEM_TYPE;
            case EVENTS:
                return Events.CONTENT_TYPE;
            case EVENTS_ID:
                return Events.CONTENT_ITEM_TYPE;
            case NOTIFICATIONS:
                return Notifications.CONTENT_TYPE;
            case NOTIFICATIONS_ID:
                return Notifications.CONTENT_ITEM_TYPE;
            // Any URI outside the registered patterns fails here instead of returning null.
            default:
                throw new UnsupportedOperationException("Unknow uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // buildSimpleSelection matches the URI and throws for unknown URIs, and it adds the id
        // filter for item URIs.
        final SelectionBuilder builder = buildSimpleSelection(uri);
        // The caller's selection and arguments are applied to the same builder, after any id
        // filter from the URI.
        return builder.where(selection, selectionArgs).query(db, projection, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Only whole-table URIs are accepted; an item URI such as "events/7" falls to the default
        // branch and throws.
        final int match = sUriMatcher.match(uri);
        Uri result;
        switch (match) {
            case ARTICLES: {
                
                // insertOrThrow raises an SQLException on failure instead of returning -1, so the
                // row id used below is always the one SQLite assigned.
                long articleId = db.insertOrThrow("articles", null, values);
                // Observers are notified using the directory URI that was passed in, not the new
                // item URI.
                getContext().getContentResolver().notifyChange(uri, null);
                // The returned URI is the articles URI with the new row id appended, for example
                // row 12 gives ".../articles/12".
                result = Articles.buildArticleUri(articleId);
                break;
            }
            case DEALS: {
                
                long dealId = db.insertOrThrow("deals", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = Deals.buildDealUri(dealId);
                break;
            }
            case CLASSIFIEDS: {
                
                long classifiedId = db.insertOrThrow("classifieds", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = Classifieds.buildClassifiedUri(classifiedId);
                break;
            }
            case LISTINGS: {
                
                long listingId = db.insertOrThrow("listings", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = Listings.buildListingUri(listingId);
                break;
            }
            case EVENTS: {
                
                long eventId = db.insertOrThrow("events", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = Events.buildEventUri(eventId);
                break;
            }
            case NOTIFICATIONS: {
                
                long notificationId = db.insertOrThrow("notifications", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = Notifications.buildNotificationUri(notificationId);
                break;
            }            
            // Item URIs and unregistered URIs both end here.
            default:
                throw new UnsupportedOperationException("Unknow uri: " + uri);
        }
        
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        // The count is the number of rows the builder's update reports; an item URI limits it to
        // rows whose id column equals the last path segment.
        int retVal = builder.where(selection, selectionArgs).update(db, values);
        // Observers are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return retVal;
    }

    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        // A whole-table URI with a null selection passes no filter to the builder, so the delete
        // can reach every row of that table.
        int retVal = builder.where(selection, selectionArgs).delete(db);
        getContext().getContentResolver().notifyChange(uri, null);
        return retVal;
    }
    
    
    
    
    /** Constroi um SelectionBuilder para as URIs dos conteudos. */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        // A new builder is made per call, so filters from one request never carry over to another.
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case ARTICLES:
                return builder.table("articles");
            case ARTICLES_ID: {
                // The id is the second path segment; for ".../articles/42" the filter becomes
                // article_id=? with the argument "42".
                final String articleId = Articles.getArticleId(uri);
                return builder.table("articles")
                        .where(Articles.ARTICLE_ID + "=?", articleId);
            }
            case CLASSIFIEDS:
                return builder.table("classifieds");
            case CLASSIFIEDS_ID: {
                // Every type's get…Id helper returns path segment 1, so this yields the classified
                // id from the URI just as getClassifiedId would.
                final String classifiedId = Articles.getArticleId(uri);
                return builder.table("classifieds")
                        .where(Classifieds.CLASSIFIED_ID + "=?", classifiedId);
            }
            case DEALS:
                return builder.table("deals");
            case DEALS_ID: {
                // For example "deals/42" matches DEALS_ID (301) and gives the deals table filtered
                // by deal_id=? with "42".
                final String dealId = Articles.getArticleId(uri);
                return builder.table("deals")
                        .where(Deals.DEAL_ID + "=?", dealId);
            }
            case LISTINGS:
                return builder.table("listings");
            case LISTINGS_ID: {
                final String listingId = Listings.getListingId(uri);
                return builder.table("listings")
                        .where(Listings.LISTING_ID + "=?", listingId);
            }
            case EVENTS:
                return builder.table("events");
            case EVENTS_ID: {
                final String eventId = Events.getEventId(uri);
                return builder.table("events")
                        .where(Events.EVENT_ID + "=?", eventId);
            }
            case NOTIFICATIONS:
                return builder.table("notifications");
            case NOTIFICATIONS_ID: {
                final String notificationId = Notifications.getNotificationId(uri);
                return builder.table("notifications")
                        .where(Notifications.NOTIFICATION_ID + "=?", notificationId);
            }            
            // Because query, update and delete all go through this method, unknown URIs throw here
            // before any database work.
            default:
                throw new UnsupportedOperationException("Unknow uri: " + uri);
        }
    }
    
}
