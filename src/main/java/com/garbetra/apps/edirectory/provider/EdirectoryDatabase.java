/*
 * Creates and upgrades a SQLite database of six tables through SQLiteOpenHelper. The framework
 * calls onCreate once when the file is new, and onUpgrade when DATABASE_VERSION is above the
 * stored version. Column names come from the contract interfaces and table names from Tables, so
 * both sides must change together. The articles table is the only one without a unique item id, so
 * saving the same article twice gives two rows.
 */
package com.garbetra.apps.edirectory.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.garbetra.apps.edirectory.provider.EdirectoryContract.ArticlesColumns;
import com.garbetra.apps.edirectory.provider.EdirectoryContract.ClassifiedsColumns;
import com.garbetra.apps.edirectory.provider.EdirectoryContract.DealsColumns;
import com.garbetra.apps.edirectory.provider.EdirectoryContract.EventsColumns;
import com.garbetra.apps.edirectory.provider.EdirectoryContract.ListingsColumns;
import com.garbetra.apps.edirectory.provider.EdirectoryContract.NotificationsColumns;

/**
 * Local database behind EdirectoryProvider: the favorites of each content type and the
 * notifications received. Each table has _id plus the columns of its contract interface.
 * Classifieds, deals, listings, events and notifications keep one row per item id: inserting
 * the same id again replaces its row.
 */
public class EdirectoryDatabase extends SQLiteOpenHelper {

    /**
     * File name in the app's private database directory; changing it starts a new, empty database
     * and leaves the old file behind.
     */
    private static final String DATABASE_NAME = "edirectory.db";

    /**
     * Raising this makes the helper call onUpgrade on the next open, which drops every table, so
     * the stored favorites and notifications are lost.
     */
    private static final int DATABASE_VERSION = 1;

    /** Table names, as EdirectoryProvider uses them. */
    interface Tables {
        String ARTICLES = "articles";
        String CLASSIFIEDS = "classifieds";
        String DEALS = "deals";
        String LISTINGS = "listings";
        String EVENTS = "events";
        String NOTIFICATIONS = "notifications";
    }

    public EdirectoryDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Articles have no UNIQUE constraint on the item id, so each insert adds a row;
        // ARTICLE_PUBLISHED is stored as an INTEGER.
        db.execSQL("CREATE TABLE " + Tables.ARTICLES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ArticlesColumns.ARTICLE_ID + " INTEGER,"
                + ArticlesColumns.ARTICLE_TITLE + " TEXT,"
                + ArticlesColumns.ARTICLE_PUBLISHER + " TEXT,"
                + ArticlesColumns.ARTICLE_PUBLISHED + " INTEGER,"
                + ArticlesColumns.ARTICLE_RATE + " REAL,"
                + ArticlesColumns.ARTICLE_ICON + " TEXT)");

        // UNIQUE ON CONFLICT REPLACE deletes the earlier row with the same classified id and
        // inserts the new one. When _id is not given, that row gets a new AUTOINCREMENT value:
        // saving id 7 again when _id 3 holds it, and 3 is the highest, leaves one row with _id 4.
        db.execSQL("CREATE TABLE " + Tables.CLASSIFIEDS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ClassifiedsColumns.CLASSIFIED_ID + " INTEGER UNIQUE ON CONFLICT REPLACE,"
                + ClassifiedsColumns.CLASSIFIED_TITLE + " TEXT,"
                + ClassifiedsColumns.CLASSIFIED_ADDRESS1 + " TEXT,"
                + ClassifiedsColumns.CLASSIFIED_ADDRESS2 + " TEXT,"
                + ClassifiedsColumns.CLASSIFIED_PRICE + " REAL,"
                + ClassifiedsColumns.CLASSIFIED_LATITUDE + " REAL,"
                + ClassifiedsColumns.CLASSIFIED_LONGITUDE + " REAL,"
                + ClassifiedsColumns.CLASSIFIED_ICON + " TEXT)");

        db.execSQL("CREATE TABLE " + Tables.DEALS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DealsColumns.DEAL_ID + " INTEGER UNIQUE ON CONFLICT REPLACE,"
                + DealsColumns.DEAL_TITLE + " TEXT,"
                + DealsColumns.DEAL_LISTING_TITLE + " TEXT,"
                + DealsColumns.DEAL_RATE + " REAL,"
                + DealsColumns.DEAL_LATITUDE + " REAL,"
                + DealsColumns.DEAL_LONGITUDE + " REAL,"
                + DealsColumns.DEAL_ICON + " TEXT)");

        // SQLite has no boolean type, so LISTING_HAS_DEAL is kept as an INTEGER.
        db.execSQL("CREATE TABLE " + Tables.LISTINGS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ListingsColumns.LISTING_ID + " INTEGER UNIQUE ON CONFLICT REPLACE,"
                + ListingsColumns.LISTING_TITLE + " TEXT,"
                + ListingsColumns.LISTING_RATE + " REAL,"
                + ListingsColumns.LISTING_LATITUDE + " REAL,"
                + ListingsColumns.LISTING_LONGITUDE + " REAL,"
                + ListingsColumns.LISTING_ICON + " TEXT,"
                + ListingsColumns.LISTING_HAS_DEAL + " INTEGER,"
                + ListingsColumns.LISTING_ADDRESS + " TEXT)");

        // EVENT_START_DATE is an INTEGER column, so a start date is stored as a number rather than
        // as text.
        db.execSQL("CREATE TABLE " + Tables.EVENTS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + EventsColumns.EVENT_ID + " INTEGER UNIQUE ON CONFLICT REPLACE,"
                + EventsColumns.EVENT_TITLE + " TEXT,"
                + EventsColumns.EVENT_ADDRESS + " TEXT,"
                + EventsColumns.EVENT_START_DATE + " INTEGER,"
                + EventsColumns.EVENT_LATITUDE + " REAL,"
                + EventsColumns.EVENT_LONGITUDE + " REAL,"
                + EventsColumns.EVENT_ICON + " TEXT)");

        // Notifications follow the same replace-on-duplicate-id rule, so storing a notification id
        // again overwrites its title and description.
        db.execSQL("CREATE TABLE " + Tables.NOTIFICATIONS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + NotificationsColumns.NOTIFICATION_ID + " INTEGER UNIQUE ON CONFLICT REPLACE,"
                + NotificationsColumns.NOTIFICATION_TITLE + " TEXT,"
                + NotificationsColumns.NOTIFICATION_DESCRIPTION + " TEXT)");
    }

    /**
     * The tables hold only local copies, so an upgrade starts them over.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each drop uses IF EXISTS, so an upgrade over a database that lacks a table does not
        // fail; onCreate then builds all six tables afresh.
        db.execSQL("DROP TABLE IF EXISTS " + Tables.ARTICLES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.CLASSIFIEDS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.DEALS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.LISTINGS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.EVENTS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.NOTIFICATIONS);
        // This must run after the drops, because CREATE TABLE without IF NOT EXISTS fails on a
        // table that still exists.
        onCreate(db);
    }
}
