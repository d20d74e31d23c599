/*
 * Holds one deal with its two prices, validity days, remaining amount, rating and the member's
 * redeem code, plus the listing it belongs to through listingId and listingTitle. As an AKContact
 * it carries its own address, coordinates and contact fields, and the device fills distance.
 */
package com.garbetra.apps.edirectory.arcaKit.model;

import com.garbetra.apps.edirectory.arcaKit.annotation.AKElement;
import com.garbetra.apps.edirectory.arcaKit.annotation.AKEntity;
import com.garbetra.apps.edirectory.arcaKit.constants.AKResource;
import com.garbetra.apps.edirectory.arcaKit.interfaces.AKContact;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * A deal (promotion) offered by a listing. Its contact data and place are the listing's. Field
 * names are the JSON keys unless an AKElement names another one.
 */
@AKEntity(resource = AKResource.Deal)
public class AKDeal extends AKObject implements AKContact {

    /**
     * Instances are serialized when passed as AKContact; keeping this value fixed keeps stored
     * forms readable after compatible class changes.
     */
    private static final long serialVersionUID = 1693440118215764387L;

    private long id;
    private String title;
    @AKElement(name = "friendly_url")
    private String friendlyUrl;
    /**
     * image_url fills icon, as in AKClassified.
     */
    @AKElement(name = "image_url")
    private String icon;
    private String description;
    private String terms;
    /** The price with the deal. */
    @AKElement(name = "deal_value")
    private double dealValue;
    /** The price without the deal. */
    @AKElement(name = "real_value")
    private double realValue;
    /**
     * Both dates hold a day only, for example "2014-03-01" to "2014-03-31"; each stays null until
     * set.
     */
    @AKElement(name = "start_date", format = "yyyy-MM-dd")
    private Date startDate;
    @AKElement(name = "expires_date", format = "yyyy-MM-dd")
    private Date expiresDate;
    /** How many deals are left. */
    private int amount;
    /** Average review rating, 0 to 5. */
    @AKElement(name = "avg_review")
    private float avgReview;
    /** The code the current user got when redeeming, or empty. */
    @AKElement(name = "redeem_code")
    private String redeemCode;
    /**
     * The counterpart of AKListing's dealId, which links a listing to its deal.
     */
    @AKElement(name = "listing_id")
    private long listingId;
    @AKElement(name = "listing_title")
    private String listingTitle;
    /**
     * These are this object's own values; no code here looks them up from the listing.
     */
    private String address;
    private double latitude;
    private double longitude;
    private String url;
    private String email;
    private String phone;

    /** Meters from the current location, computed on the device; -1 when unknown. */
    private float distance = -1;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The contact name is the deal title.
     */
    @Override
    public String getName() {
        return title;
    }

    @Override
    public LatLng getPoint() {
        // Built anew on each call from latitude and longitude; unset values give (0, 0) rather
        // than null.
        return new LatLng(latitude, longitude);
    }

    public String getFriendlyUrl() {
        return friendlyUrl;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public String getTerms() {
        return terms;
    }

    /**
     * Neither value is computed here; a saving, such as real 50.0 and deal 35.0 giving 15.0 or 30
     * percent, is worked out by the caller from both getters.
     */
    public double getDealValue() {
        return dealValue;
    }

    public double getRealValue() {
        return realValue;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getExpiresDate() {
        return expiresDate;
    }

    public int getAmount() {
        return amount;
    }

    public float getAvgReview() {
        return avgReview;
    }

    public void setAvgReview(float avgReview) {
        this.avgReview = avgReview;
    }

    public String getRedeemCode() {
        return redeemCode;
    }

    public void setRedeemCode(String redeemCode) {
        this.redeemCode = redeemCode;
    }

    public long getListingId() {
        return listingId;
    }

    public String getListingTitle() {
        return listingTitle;
    }

    public void setListingTitle(String listingTitle) {
        this.listingTitle = listingTitle;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
