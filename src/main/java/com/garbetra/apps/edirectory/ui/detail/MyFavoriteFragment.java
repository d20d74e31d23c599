/*
 * Shows the favorited items of one content type as a list. onAttach reads a content URI from the
 * fragment arguments, registers mObserver on it and calls reloadFromArguments, which maps the URI
 * to a query token kept in mToken and restarts a CursorLoader under that token. onCreateLoader
 * builds the query for the token, and onLoadFinished turns each cursor row into the matching model
 * object in mObjects, the list the ResultAdapter from onCreate displays. mToken is the state
 * everything shares: it picks the loader id, the projection, the row mapping and the empty-view
 * picture and text, and mObserver forces that same loader to reload when data under the URI
 * changes.
 */
package com.garbetra.apps.edirectory.ui.detail;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.garbetra.apps.edirectory.arcaKit.model.AKArticle;
import com.garbetra.apps.edirectory.arcaKit.model.AKClassified;
import com.garbetra.apps.edirectory.arcaKit.model.AKDeal;
import com.garbetra.apps.edirectory.arcaKit.model.AKEvent;
import com.garbetra.apps.edirectory.arcaKit.model.AKListing;
import com.garbetra.apps.edirectory.arcaKit.model.AKObject;
import com.garbetra.apps.edirectory.provider.EdirectoryContract.Articles;
import com.garbetra.apps.edirectory.provider.EdirectoryContract.Classifieds;
import com.garbetra.apps.edirectory.provider.EdirectoryContract.Deals;
import com.garbetra.apps.edirectory.provider.EdirectoryContract.Events;
import com.garbetra.apps.edirectory.provider.EdirectoryContract.Listings;
import com.garbetra.apps.edirectory.ui.BaseActivity;
import com.garbetra.apps.edirectory.ui.detail.adapters.ResultAdapter;
import com.zaltenix.R;

import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Favorites fragment
 * <p/>
 * A fragment that represents a list of favorited items of one type.
 */
public class MyFavoriteFragment extends SherlockListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Built over mObjects itself, so it must be told through notifyDataSetChanged whenever
     * onLoadFinished refills that list.
     */
    private ResultAdapter mAdapter;

    /**
     * Loader id and query selector, set only by reloadFromArguments; it stays 0 until a URI
     * matches, and 0 equals none of the query tokens (1 to 5), so buildEmptyView then keeps its
     * default text and image id 0.
     */
    private int mToken;

    /**
     * Never null: it holds the dummy listener before onAttach and after onDetach, so
     * onListItemClick can call it without a check.
     */
    private OnFavoriteSelectionListener mCallbacks = sDummyCallbacks;

    /**
     * The one list handed to the adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter sees new rows without being rebuilt.
     */
    private final LinkedList<AKObject> mObjects = new LinkedList<AKObject>();

    /**
     * Listener for handling events occurring in this Fragment.
     */
    public interface OnFavoriteSelectionListener {

        /**
         * Callback for when an item has been selected.
         */
        boolean onFavoriteSelected(final AKObject object);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new ResultAdapter(getActivity(), mObjects);
        setListAdapter(mAdapter);
    }

    @Override
    public void onDestroy() {
        // Destroys only the loader under the current token, the one reloadFromArguments started.
        getLoaderManager().destroyLoader(mToken);

        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Checked before the observer is registered, so a failing activity leaves no observer
        // behind.
        if (!(activity instanceof OnFavoriteSelectionListener)) {
            throw new ClassCastException(
                    "Activity must implement fragment's callbacks.");
        }

        // The content URI travels as the data of an intent rebuilt from the arguments; it picks
        // which favorites this fragment shows.
        final Intent intent = BaseActivity.fragmentArgumentsToIntent(getArguments());
        final Uri uri = intent.getData();

        mCallbacks = (OnFavoriteSelectionListener) activity;
        // The true flag makes changes to URIs below this one also reach mObserver.
        activity.getContentResolver().registerContentObserver(uri, true, mObserver);

        // onAttach runs before onCreateView, so mToken is already set when buildEmptyView chooses
        // its picture and text.
        reloadFromArguments(uri);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Swapping back to the dummy keeps later clicks from reaching the detached activity;
        // unregistering pairs with the registration in onAttach.
        mCallbacks = sDummyCallbacks;
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle data) {
        // The root made by the superclass holds the list; the empty view is added next to it, and
        // the list shows it whenever the adapter has no rows.
        final ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, data);
        final ListView list = (ListView) root.findViewById(android.R.id.list);

        final View empty = buildEmptyView();
        root.addView(empty);
        list.setEmptyView(empty);

        return root;
    }

    /**
     * @return Build a view when list is empty
     */
    private View buildEmptyView() {
        // Defaults used when mToken matches no query, for instance when the URI was null.
        int imageResourceId = 0;
        String text = "No item favorited.";

        // Each branch fills the shared no_xxx_favorited string with the name of the item type for
        // the current token.
        if (mToken == ArticleQuery._TOKEN) {
            imageResourceId = R.drawable.favourite_empty_article;
            text = getString(R.string.no_xxx_favorited, getString(R.string.article));
        } else if (mToken == ClassifiedQuery._TOKEN) {
            imageResourceId = R.drawable.favourite_empty_classified;
            text = getString(R.string.no_xxx_favorited, getString(R.string.classified));
        } else if (mToken == DealQuery._TOKEN) {
            imageResourceId = R.drawable.favourite_empty_deal;
            text = getString(R.string.no_xxx_favorited, getString(R.string.deal));
        } else if (mToken == ListingQuery._TOKEN) {
            imageResourceId = R.drawable.favourite_empty_listing;
            text = getString(R.string.no_xxx_favorited, getString(R.string.business));
        } else if (mToken == EventQuery._TOKEN) {
            imageResourceId = R.drawable.favourite_empty_event;
            text = getString(R.string.no_xxx_favorited, getString(R.string.event));
        }

        ImageView icon = new ImageView(getActivity());
        icon.setImageResource(imageResourceId);

        TextView message = new TextView(getActivity());
        message.setGravity(Gravity.CENTER);
        // The whole message is lowercased with the device locale, including the inserted type
        // name.
        message.setText(text.toLowerCase(Locale.getDefault()));
        message.setPadding(0, 10, 0, 10);

        // Filling the parent in both directions, with centered gravity below, puts icon and text
        // in the middle of the screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);

        LinearLayout layout = new LinearLayout(getActivity());
        // Gives the layout the standard empty-view id that list fragments look up.
        layout.setId(android.R.id.empty);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(icon);
        layout.addView(message);

        return layout;
    }

    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) {
        // The listener decides whether the list needs a refresh; the dummy always answers true, so
        // a click while detached only redraws the rows.
        if (mCallbacks.onFavoriteSelected(mAdapter.getItem(position))) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Restart the current loader with arguments
     */
    protected void reloadFromArguments(final Uri uri) {
        // A null URI loads nothing and leaves mToken unchanged.
        if (uri != null) {
            // URIs are compared by value, so an equal Uri read back from saved state matches too.
            if (uri.equals(Articles.CONTENT_URI)) {
                mToken = ArticleQuery._TOKEN;
            } else if (uri.equals(Classifieds.CONTENT_URI)) {
                mToken = ClassifiedQuery._TOKEN;
            } else if (uri.equals(Deals.CONTENT_URI)) {
                mToken = DealQuery._TOKEN;
            } else if (uri.equals(Listings.CONTENT_URI)) {
                mToken = ListingQuery._TOKEN;
            } else if (uri.equals(Events.CONTENT_URI)) {
                mToken = EventQuery._TOKEN;
            } else if (uri.equals(Deals.CONTENT_URI)) {
                mToken = DealQuery._TOKEN;
            } else {
                // Any URI other than the five favorite tables stops the fragment with an exception
                // instead of loading an unknown query.
                throw new UnsupportedOperationException("Unknown uri: " + uri.toString());
            }

            // restartLoader drops any loader already under this id and starts a fresh one, so
            // repeated calls never reuse a stale cursor; onCreateLoader ignores the arguments
            // passed here.
            getLoaderManager().restartLoader(mToken, getArguments(), this);
        }
    }

    /**
     * Observer that reloads the list when the favorites change
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Skipped once the fragment has no activity; when no loader exists under mToken, the
            // change is ignored.
            if (getActivity() != null) {
                Loader<Cursor> loader = getLoaderManager().getLoader(mToken);
                if (loader != null) {
                    loader.forceLoad();
                }
            }
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int token, Bundle args) {
        CursorLoader cursorLoader = null;

        // Each token pairs a table URI with its projection; a token outside 1 to 5 returns null.
        switch (token) {
            case ArticleQuery._TOKEN:
                cursorLoader = new CursorLoader(getActivity(), Articles.CONTENT_URI,
                        ArticleQuery.PROJECTION, null, null, null);
                break;
            case ClassifiedQuery._TOKEN:
                cursorLoader = new CursorLoader(getActivity(), Classifieds.CONTENT_URI,
                        ClassifiedQuery.PROJECTION, null, null, null);
                break;
            case DealQuery._TOKEN:
                cursorLoader = new CursorLoader(getActivity(), Deals.CONTENT_URI,
                        DealQuery.PROJECTION, null, null, null);
                break;
            case ListingQuery._TOKEN:
                cursorLoader = new CursorLoader(getActivity(), Listings.CONTENT_URI,
                        ListingQuery.PROJECTION, null, null, null);
                break;
            case EventQuery._TOKEN:
                cursorLoader = new CursorLoader(getActivity(), Events.CONTENT_URI,
                        EventQuery.PROJECTION, null, null, null);
                break;
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor or detached fragment leaves the current rows untouched.
        if (getActivity() == null || cursor == null) return;

        // The list is rebuilt from scratch on every load, so an empty cursor leaves it empty and
        // the empty view appears.
        mObjects.clear();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                // The loader id is the token given to restartLoader, so it selects the same query
                // whose projection shaped the cursor.
                switch (loader.getId()) {
                    case ArticleQuery._TOKEN:

                        AKArticle a = new AKArticle();
                        // Column indexes are positions in ArticleQuery.PROJECTION; index 0, the
                        // _ID column, is never read.
                        a.setId(cursor.getLong(ArticleQuery.ARTICLE_ID));
                        a.setIcon(cursor.getString(ArticleQuery.ARTICLE_ICON));
                        a.setTitle(cursor.getString(ArticleQuery.ARTICLE_TITLE));
                        a.setAuthor(cursor.getString(ArticleQuery.ARTICLE_PUBLISHER));
                        // The stored value is read as milliseconds since the epoch; for example 0
                        // becomes the epoch start.
                        a.setPublicationDate(new Date(cursor.getLong(ArticleQuery.ARTICLE_PUBLISHED)));
                        a.setRating(cursor.getFloat(ArticleQuery.ARTICLE_RATE));

                        mObjects.add(a);

                        break;
                    case ClassifiedQuery._TOKEN:

                        AKClassified c = new AKClassified();
                        c.setId(cursor.getLong(ClassifiedQuery.CLASSIFIED_ID));
                        c.setIcon(cursor.getString(ClassifiedQuery.CLASSIFIED_ICON));
                        c.setTitle(cursor.getString(ClassifiedQuery.CLASSIFIED_TITLE));
                        c.setAddress(cursor.getString(ClassifiedQuery.CLASSIFIED_ADDRESS1));
                        c.setAddress2(cursor.getString(ClassifiedQuery.CLASSIFIED_ADDRESS2));
                        c.setPrice(cursor.getDouble(ClassifiedQuery.CLASSIFIED_PRICE));
                        c.setLatitude(cursor.getDouble(ClassifiedQuery.CLASSIFIED_LATITUDE));
                        c.setLongitude(cursor.getDouble(ClassifiedQuery.CLASSIFIED_LONGITUDE));

                        mObjects.add(c);

                        break;
                    case DealQuery._TOKEN:

                        AKDeal d = new AKDeal();
                        d.setId(cursor.getLong(DealQuery.DEAL_ID));
                        d.setIcon(cursor.getString(DealQuery.DEAL_ICON));
                        d.setTitle(cursor.getString(DealQuery.DEAL_TITLE));
                        d.setListingTitle(cursor.getString(DealQuery.DEAL_LISTING_TITLE));
                        d.setLatitude(cursor.getDouble(DealQuery.DEAL_LATITUDE));
                        d.setLongitude(cursor.getDouble(DealQuery.DEAL_LONGITUDE));
                        d.setAvgReview(cursor.getFloat(DealQuery.DEAL_RATE));

                        mObjects.add(d);

                        break;
                    case ListingQuery._TOKEN:

                        AKListing l = new AKListing();
                        l.setId(cursor.getLong(ListingQuery.LISTING_ID));
                        // The listing's icon column is stored as its image URL.
                        l.setImageUrl(cursor.getString(ListingQuery.LISTING_ICON));
                        l.setTitle(cursor.getString(ListingQuery.LISTING_TITLE));
                        l.setAddress(cursor.getString(ListingQuery.LISTING_ADDRESS));
                        // has_deal is passed on as the stored integer, not converted to a boolean.
                        l.setHasDeal(cursor.getInt(ListingQuery.LISTING_HAS_DEAL));
                        l.setRate(cursor.getFloat(ListingQuery.LISTING_RATE));
                        l.setLatitude(cursor.getDouble(ListingQuery.LISTING_LATITUDE));
                        l.setLongitude(cursor.getDouble(ListingQuery.LISTING_LONGITUDE));

                        mObjects.add(l);

                        break;
                    case EventQuery._TOKEN:

                        final AKEvent e = new AKEvent();
                        e.setId(cursor.getLong(EventQuery.EVENT_ID));
                        e.setIcon(cursor.getString(EventQuery.EVENT_ICON));
                        e.setTitle(cursor.getString(EventQuery.EVENT_TITLE));
                        e.setAddress(cursor.getString(EventQuery.EVENT_ADDRESS));
                        // Like the article date, the start date is stored as epoch milliseconds.
                        e.setStartDate(new Date(cursor.getLong(EventQuery.EVENT_START_DATE)));
                        e.setLatitude(cursor.getDouble(EventQuery.EVENT_LATITUDE));
                        e.setLongitude(cursor.getDouble(EventQuery.EVENT_LONGITUDE));

                        mObjects.add(e);

                        break;
                }
            } while (cursor.moveToNext());
        }

        // Called even when the cursor is empty, so rows from the previous load disappear.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * A dummy implementation of the {@link OnFavoriteSelectionListener} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static OnFavoriteSelectionListener sDummyCallbacks = new OnFavoriteSelectionListener() {
        @Override
        public boolean onFavoriteSelected(AKObject object) {
            // Returning true makes onListItemClick refresh the list without any other effect.
            return true;
        }
    };

    /**
     * Articles query
     */
    private interface ArticleQuery {
        /**
         * Tokens must stay distinct: they are the loader ids and the switch keys in
         * onCreateLoader, onLoadFinished and buildEmptyView.
         */
        int _TOKEN = 1;

        /**
         * The order of these columns must match the index constants below; moving a column without
         * updating its constant reads the wrong value.
         */
        String[] PROJECTION = new String[]{
                BaseColumns._ID,
                "article_id",
                "article_icon",
                "article_title",
                "article_publisher",
                "article_published",
                "article_rate",
        };

        /**
         * Indexes start at 1 because position 0 of the projection holds _ID.
         */
        int ARTICLE_ID = 1;
        int ARTICLE_ICON = 2;
        int ARTICLE_TITLE = 3;
        int ARTICLE_PUBLISHER = 4;
        int ARTICLE_PUBLISHED = 5;
        int ARTICLE_RATE = 6;
    }

    /**
     * Classifieds query
     */
    private interface ClassifiedQuery {
        int _TOKEN = 2;

        /**
         * Same layout rule as the article query: _ID first, then columns matching the index
         * constants below.
         */
        String[] PROJECTION = new String[]{
                BaseColumns._ID,
                "classified_id",
                "classified_icon",
                "classified_title",
                "classified_address1",
                "classified_address2",
                "classified_price",
                "classified_latitude",
                "classified_longitude",
        };

        int CLASSIFIED_ID = 1;
        int CLASSIFIED_ICON = 2;
        int CLASSIFIED_TITLE = 3;
        int CLASSIFIED_ADDRESS1 = 4;
        int CLASSIFIED_ADDRESS2 = 5;
        int CLASSIFIED_PRICE = 6;
        int CLASSIFIED_LATITUDE = 7;
        int CLASSIFIED_LONGITUDE = 8;
    }

    /**
     * Deals query
     */
    private interface DealQuery {
        int _TOKEN = 3;

        /**
         * Here the rate comes last, at index 7, after the coordinates.
         */
        String[] PROJECTION = new String[]{
                BaseColumns._ID,
                "deal_id",
                "deal_icon",
                "deal_title",
                "deal_listing_title",
                "deal_latitude",
                "deal_longitude",
                "deal_rate",
        };

        int DEAL_ID = 1;
        int DEAL_ICON = 2;
        int DEAL_TITLE = 3;
        int DEAL_LISTING_TITLE = 4;
        int DEAL_LATITUDE = 5;
        int DEAL_LONGITUDE = 6;
        int DEAL_RATE = 7;
    }

    /**
     * Listings query
     */
    private interface ListingQuery {
        int _TOKEN = 4;

        /**
         * Nine columns, _ID plus the eight read through the index constants below.
         */
        String[] PROJECTION = new String[]{
                BaseColumns._ID,
                "listing_id",
                "listing_icon",
                "listing_title",
                "listing_address",
                "listing_has_deal",
                "listing_rate",
                "listing_latitude",
                "listing_longitude",
        };

        int LISTING_ID = 1;
        int LISTING_ICON = 2;
        int LISTING_TITLE = 3;
        int LISTING_ADDRESS = 4;
        int LISTING_HAS_DEAL = 5;
        int LISTING_RATE = 6;
        int LISTING_LATITUDE = 7;
        int LISTING_LONGITUDE = 8;
    }

    /**
     * Events query
     */
    private interface EventQuery {
        int _TOKEN = 5;

        /**
         * The start date at index 5 is read as a long and turned into a Date.
         */
        String[] PROJECTION = {
                BaseColumns._ID,
                "event_id",
                "event_icon",
                "event_title",
                "event_address",
                "event_start_date",
                "event_latitude",
                "event_longitude",
        };

        int EVENT_ID = 1;
        int EVENT_ICON = 2;
        int EVENT_TITLE = 3;
        int EVENT_ADDRESS = 4;
        int EVENT_START_DATE = 5;
        int EVENT_LATITUDE = 6;
        int EVENT_LONGITUDE = 7;
    }
}
