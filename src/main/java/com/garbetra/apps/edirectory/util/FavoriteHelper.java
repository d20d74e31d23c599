/*
 * Keeps favorite articles, classifieds, events, deals and listings as rows in the provider tables
 * named by EdirectoryContract, through the context's ContentResolver. Each favorite method toggles
 * an item. It asks the matching is…Favorited method, which calls isFavorite, whether a row with
 * the item's id exists. If one does, the row is deleted; otherwise the item's fields are inserted.
 * The save methods insert without checking for an existing row. Column names are string literals
 * that must match the provider's tables.
 */
package com.garbetra.apps.edirectory.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.garbetra.apps.edirectory.arcaKit.model.AKArticle;
import com.garbetra.apps.edirectory.arcaKit.model.AKClassified;
import com.garbetra.apps.edirectory.arcaKit.model.AKDeal;
import com.garbetra.apps.edirectory.arcaKit.model.AKEvent;
import com.garbetra.apps.edirectory.arcaKit.model.AKListing;
import com.garbetra.apps.edirectory.provider.EdirectoryContract;
import com.garbetra.apps.edirectory.provider.EdirectoryContract.Articles;
import com.garbetra.apps.edirectory.provider.EdirectoryContract.Classifieds;
import com.garbetra.apps.edirectory.provider.EdirectoryContract.Deals;
import com.garbetra.apps.edirectory.provider.EdirectoryContract.Events;

public class FavoriteHelper {
	
	/**
	 * Used only to get the ContentResolver for each call.
	 */
	private Context mContext;
	
	public FavoriteHelper(Context context) {
		mContext = context;
	}
	
	/**
	 * For example, for an article with id 7, the first call finds no row and inserts one. A second
	 * call finds it and deletes the rows where article_id = 7. A null article is ignored.
	 */
	public void favoriteArticle(AKArticle article) {
		if (article != null) {
			final Uri uri = Articles.CONTENT_URI;
			final ContentResolver cr = mContext.getContentResolver();
			
			if ( isArticleFavorited(article) ) {
				String where = "article_id=?";
				// The id is bound to the ? placeholder as a string.
				String[] selectionArgs = {Long.toString(article.getId())};
				
				cr.delete(uri, where, selectionArgs);
			} else { 
				saveArticle(article);
			}
		}

	}
	
	/**
	 * Inserts unconditionally; favoriteArticle checks for an existing row before calling it. The
	 * publication date must be non-null, because its getTime() is read.
	 */
	public void saveArticle(AKArticle article) {
		final ContentResolver cr = mContext.getContentResolver();
		final ContentValues values = new ContentValues();
		values.put("article_id", article.getId());
		values.put("article_icon", article.getIcon());
		values.put("article_title", article.getTitle());
		values.put("article_rate", article.getRating());
		values.put("article_publisher", article.getAuthor());
		// Stored as milliseconds since the epoch.
		values.put("article_published", article.getPublicationDate().getTime());
		cr.insert(Articles.CONTENT_URI, values);
	}
	
	/**
	 * Same toggle as favoriteArticle. The insert branch writes the same columns as saveClassified.
	 */
	public void favoriteClassified(AKClassified classified) {
		if (classified != null) {
			final Uri uri = Classifieds.CONTENT_URI;
			final ContentResolver cr = mContext.getContentResolver();
			
			if ( isClassifiedFavorited(classified) ) {
				String where = "classified_id=?";
				String[] selectionArgs = {Long.toString(classified.getId())};
				
				cr.delete(uri, where, selectionArgs);
			} else { 
				final ContentValues values = new ContentValues();
				values.put("classified_id", classified.getId());
				values.put("classified_icon", classified.getIcon());
				values.put("classified_title", classified.getTitle());
				values.put("classified_address1", classified.getAddress());
				values.put("classified_address2", classified.getAddress2());
				values.put("classified_price", classified.getPrice());
				values.put("classified_latitude", classified.getLatitude());
				values.put("classified_longitude", classified.getLongitude());
				cr.insert(uri, values);
			}
		}		
	}

	/**
	 * Inserts without checking whether the classified is already stored.
	 */
	public void saveClassified(AKClassified classified) {
		final ContentResolver cr = mContext.getContentResolver();
		final ContentValues values = new ContentValues();
		values.put("classified_id", classified.getId());
		values.put("classified_icon", classified.getIcon());
		values.put("classified_title", classified.getTitle());
		values.put("classified_address1", classified.getAddress());
		values.put("classified_address2", classified.getAddress2());
		values.put("classified_price", classified.getPrice());
		values.put("classified_latitude", classified.getLatitude());
		values.put("classified_longitude", classified.getLongitude());
		cr.insert(Classifieds.CONTENT_URI, values);
	}

	/**
	 * Toggle for events. The insert branch needs a non-null start date, stored as milliseconds
	 * since the epoch.
	 */
	public void favoriteEvent(AKEvent event) {
		if (event != null) {
			final Uri uri = Events.CONTENT_URI;
			final ContentResolver cr = mContext.getContentResolver();
			
			if ( isEventFavorited(event) ) {
				String where = "event_id=?";
				String[] selectionArgs = {Long.toString(event.getId())};
				
				cr.delete(uri, where, selectionArgs);
			} else { 
				final ContentValues values = new ContentValues();
				values.put("event_id", event.getId());
				values.put("event_icon", event.getIcon());
				values.put("event_title", event.getTitle());
				values.put("event_address", event.getAddress());
				values.put("event_start_date", event.getStartDate().getTime());
				values.put("event_latitude", event.getLatitude());
				values.put("event_longitude", event.getLongitude());
				cr.insert(uri, values);
			}
		}
	}

	/**
	 * Inserts without a prior check and writes the same columns as the insert branch of
	 * favoriteEvent.
	 */
	public void saveEvent(AKEvent event) {
		final ContentResolver cr = mContext.getContentResolver();
		final ContentValues values = new ContentValues();
		values.put("event_id", event.getId());
		values.put("event_icon", event.getIcon());
		values.put("event_title", event.getTitle());
		values.put("event_address", event.getAddress());
		values.put("event_start_date", event.getStartDate().getTime());
		values.put("event_latitude", event.getLatitude());
		values.put("event_longitude", event.getLongitude());
		cr.insert(Events.CONTENT_URI, values);
	}
	
	/**
	 * Toggle for deals. For example, deal 42 is inserted by the first call and deleted by the
	 * next.
	 */
	public void favoriteDeal(AKDeal deal) {
		if (deal != null) {
			final Uri uri = Deals.CONTENT_URI;
			final ContentResolver cr = mContext.getContentResolver();
			
			if ( isDealFavorited(deal) ) {
				String where = "deal_id=?";
				String[] selectionArgs = {Long.toString(deal.getId())};
				
				cr.delete(uri, where, selectionArgs);
			} else { 
				saveDeal(deal);
			}
		}
		
	}
		
	/**
	 * The average review is stored in the deal_rate column.
	 */
	public void saveDeal(AKDeal deal) {
		final ContentResolver cr = mContext.getContentResolver();
		final ContentValues values = new ContentValues();
		values.put("deal_id", deal.getId());
		values.put("deal_icon", deal.getIcon());
		values.put("deal_title", deal.getTitle());
		values.put("deal_listing_title", deal.getListingTitle());
		values.put("deal_latitude", deal.getLatitude());
		values.put("deal_longitude", deal.getLongitude());
		values.put("deal_rate", deal.getAvgReview());
		cr.insert(Deals.CONTENT_URI, values);
	}
	
	/**
	 * Toggle for listings, using isLinstingFavorited to test for an existing row.
	 */
	public void favoriteListing(AKListing listing) {
		if (listing != null) {
			final Uri uri = EdirectoryContract.Listings.CONTENT_URI;
			final ContentResolver cr = mContext.getContentResolver();
			
			if ( isLinstingFavorited(listing) ) {
				String where = "listing_id=?";
				String[] selectionArgs = {Long.toString(listing.getId())};
				
				cr.delete(uri, where, selectionArgs);
			} else {
				saveListing(listing);
			}
		}
	}

	public void saveListing(AKListing listing) {
		final ContentResolver cr = mContext.getContentResolver();
		final ContentValues values = new ContentValues();
		values.put("listing_id", listing.getId());
		// The listing's image URL goes into the icon column.
		values.put("listing_icon", listing.getImageUrl());
		values.put("listing_title", listing.getTitle());
		values.put("listing_address", listing.getAddress());
		values.put("listing_rate", listing.getRate());
		// Stores true when the listing has a deal id; a deal id of 0 means no deal, so it stores
		// false.
		values.put("listing_has_deal", listing.getDealId() != 0);
		values.put("listing_latitude", listing.getLatitude());
		values.put("listing_longitude", listing.getLongitude());
		cr.insert(EdirectoryContract.Listings.CONTENT_URI, values);
	}
	
	/**
	 * Returns false for a null article, without querying.
	 */
	public boolean isArticleFavorited(AKArticle article) {
		boolean favorited = false;
		if (article != null) {
			String[] projection = { "article_id" };
			String selection = "article_id=?";
			String[] selectionArgs = { Long.toString(article.getId()) };
			favorited = isFavorite(EdirectoryContract.Articles.CONTENT_URI, projection, selection,	selectionArgs);
		}
		return favorited;
	}
	
	public boolean isClassifiedFavorited(AKClassified classified) {
		boolean favorited = false;
		if (classified != null) {
			String[] projection = { "classified_id" };
			String selection = "classified_id=?";
			String[] selectionArgs = { Long.toString(classified.getId()) };
			favorited = isFavorite(EdirectoryContract.Classifieds.CONTENT_URI, projection, selection,	selectionArgs);
		}
		return favorited;
	}

	
	
	/**
	 * Returns false for a null listing; otherwise it checks for a row whose listing_id matches.
	 */
	public boolean isLinstingFavorited(AKListing listing) {
		boolean favorited = false;
		if (listing != null) {
			String[] projection = { "listing_id" };
			String selection = "listing_id=?";
			String[] selectionArgs = { Long.toString(listing.getId()) };
			favorited = isFavorite(EdirectoryContract.Listings.CONTENT_URI, projection,	selection, selectionArgs);
		}
		return favorited;
	}
	
	public boolean isEventFavorited(AKEvent event) {
		boolean favorited = false;
		if (event != null) {
			String[] projection = { "event_id" };
			String selection = "event_id=?";
			String[] selectionArgs = { Long.toString(event.getId()) };
			favorited = isFavorite(EdirectoryContract.Events.CONTENT_URI, projection, selection,	selectionArgs);
		}
		return favorited;
	}

	/**
	 * Returns false for a null deal; otherwise it checks for a row whose deal_id matches.
	 */
	public boolean isDealFavorited(AKDeal deal) {
		boolean favorited = false;
		if (deal != null) {
			String[] projection = { "deal_id" };
			String selection = "deal_id=?";
			String[] selectionArgs = { Long.toString(deal.getId()) };
			favorited = isFavorite(EdirectoryContract.Deals.CONTENT_URI, projection, selection, selectionArgs);
		}
		return favorited;

	}

	/**
	 * Shared lookup: true when the query returns at least one row. A null cursor counts as not
	 * favorited.
	 */
	private boolean isFavorite(Uri uri, String[] projection, String selection,
			String[] selectionArgs) {
		final Cursor c = mContext.getContentResolver().query(uri, projection, selection, selectionArgs, null);
		boolean isFavorited = false;
		if (c != null) {
			isFavorited = c.getCount() > 0 ? true : false;
			// Closed right after counting, because only the row count is needed.
			c.close();
		}
		
		// Debug log of the ids that were looked up and the result.
		Log.d("FavoriteHelpter", "isFavorite (" + TextUtils.join(",", selectionArgs) +") : " + isFavorited);
		
		return isFavorited;
	}
}
