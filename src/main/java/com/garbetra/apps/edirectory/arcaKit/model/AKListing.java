/*
 * Holds one business listing and serves it as an AKContact. It carries contact fields and
 * coordinates, texts, a rating, review and check-in counts, a gallery and a short summary of its
 * deal. applyKeyFilter derives hasDeal from dealId, and distance is filled on the device.
 */
package com.garbetra.apps.edirectory.arcaKit.model;

import com.garbetra.apps.edirectory.arcaKit.annotation.AKElement;
import com.garbetra.apps.edirectory.arcaKit.annotation.AKEntity;
import com.garbetra.apps.edirectory.arcaKit.constants.AKResource;
import com.garbetra.apps.edirectory.arcaKit.interfaces.AKContact;
import com.google.android.gms.maps.model.LatLng;

/**
 * A business listing. Field names are the JSON keys unless an AKElement names another one.
 */
@AKEntity(resource = AKResource.Listing)
public class AKListing extends AKObject implements AKContact {

    /**
     * Instances are serialized when passed as AKContact; keeping this value fixed keeps stored
     * forms readable after compatible class changes.
     */
    private static final long serialVersionUID = 6180742466511587613L;

    private long id;
    private String title;
    private int level;
    @AKElement(name = "friendly_url")
    private String friendlyUrl;
    /**
     * AKClassified, AKDeal and AKArticle store image_url as icon; the listing keeps it as
     * imageUrl.
     */
    @AKElement(name = "image_url")
    private String imageUrl;
    private String address;
    /**
     * The second address line; getAddress() returns only the first.
     */
    private String address2;
    private double latitude;
    private double longitude;
    private String url;
    private String email;
    private String phone;
    private String overview;
    private String description;
    /** Average review rating, 0 to 5. */
    private float rate;
    /** A negative count means reviews are off for this listing. */
    @AKElement(name = "reviews_count")
    private int reviewsCount;
    @AKElement(name = "checkin_count")
    private int checkinCount;
    /** 0 when the listing has no deal. */
    @AKElement(name = "deal_id")
    private long dealId;
    /**
     * These echo the listing's deal; AKDeal keeps the full record, with listing_id as the link
     * back.
     */
    @AKElement(name = "deal_name")
    private String dealName;
    @AKElement(name = "deal_price")
    private double dealPrice;
    @AKElement(name = "deal_remaining")
    private int dealRemaining;
    private AKPhoto[] gallery;

    /** 1 when the listing has a deal, else 0; set from the deal id after parsing. */
    @AKElement(name = "has_deal")
    private int hasDeal;
    /** Meters from the current location, computed on the device; -1 when unknown. */
    private float distance = -1;

    @Override
    public void applyKeyFilter() {
        // Only raises the flag: deal_id 57 sets hasDeal to 1. deal_id 0 leaves whatever has_deal,
        // setHasDeal or the default 0 put there, so a 1 already set is kept.
        if (dealId > 0) {
            hasDeal = 1;
        }
    }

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
     * The contact name is the listing title.
     */
    @Override
    public String getName() {
        return title;
    }

    @Override
    public LatLng getPoint() {
        // A new LatLng on each call; unset coordinates give (0, 0), not null.
        return new LatLng(latitude, longitude);
    }

    public int getLevel() {
        return level;
    }

    public String getFriendlyUrl() {
        return friendlyUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress2() {
        return address2;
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

    public String getOverview() {
        return overview;
    }

    public String getDescription() {
        return description;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    /**
     * Returned as stored, negative values included.
     */
    public int getReviewsCount() {
        return reviewsCount;
    }

    public int getCheckinCount() {
        return checkinCount;
    }

    /**
     * Lets the count change on this object without reading the listing again.
     */
    public void setCheckinCount(int checkinCount) {
        this.checkinCount = checkinCount;
    }

    public long getDealId() {
        return dealId;
    }

    public String getDealName() {
        return dealName;
    }

    public double getDealPrice() {
        return dealPrice;
    }

    public int getDealRemaining() {
        return dealRemaining;
    }

    /**
     * Null until filled; the same array is returned, not a copy.
     */
    public AKPhoto[] getGallery() {
        return gallery;
    }

    public int getHasDeal() {
        return hasDeal;
    }

    public void setHasDeal(int hasDeal) {
        this.hasDeal = hasDeal;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
