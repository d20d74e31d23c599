package com.garbetra.apps.edirectory.arcaKit.constants;

/**
 * This class defines common resources available to this SDK.<br>
 * Before you use any of resource provided with this SDK, make sure that
 * corresponding module is enabled and well configured. See documentation for
 * more information about `AKModule`.
 *
 * @see com.garbetra.apps.edirectory.arcaKit.constants.AKModule
 */
public class AKResource {
	/**
	 * This is to generate SDK code and it should not be changed.
	 */
	public static final String Advert = "advert";
	/**
	 * This is to generate SDK code and it should not be changed.
	 */
	public static final String Article = "article";
	/**
	 * This is to generate SDK code and it should not be changed.
	 */
	public static final String ArticleCategory = "article_category";
	/**
	 * This is to generate SDK code and it should not be changed.
	 */
	public static final String Checkin = "checkin";
	/**
	 * This is to generate SDK code and it should not be changed.
	 */
	public static final String Classified = "classified";
	/**
	 * This is to generate SDK code and it should not be changed.
	 */
	public static final String ClassifiedCategory = "classified_category";
	/**
	 * This is to generate SDK code and it should not be changed.
	 */
	public static final String ContactMail = "ContactMail";
	/**
	 * This is to generate SDK code and it should not be changed.
	 */
	public static final String Deal = "deal";
	/**
	 * This is to generate SDK code and it should not be changed.
	 */
	public static final String DealCategory = "deal_category";
	/**
	 * This is to generate SDK code and it should not be changed.
	 */
	public static final String Event = "event";
	/**
	 * This is to generate SDK code and it should not be changed.
	 */
	public static final String EventCategory = "event_category";
	/**
	 * This is to generate SDK code and it should not be changed.
	 */
	public static final String GetConf = "getConf";
	/**
	 * This is to generate SDK code and it should not be changed.
	 */
	public static final String Listing = "listing";
	/**
	 * This is to generate SDK code and it should not be changed.
	 */
	public static final String ListingCategory = "listing_category";

	/**
	 * Resource name sent to the service for reviews; like the others it must match the server's
	 * spelling exactly.
	 */
	public static final String Review = "review";
	/**
	 * This is to generate SDK code and it should not be changed.
	 */
	public static final String ModulesConf = "modulesConf";
	/**
	 * This is to generate SDK code and it should not be changed.
	 */
	public static final String Notification = "notification";
	/**
	 * This is to generate SDK code and it should not be changed.
	 */
	public static final String Photo = "photo";
}
