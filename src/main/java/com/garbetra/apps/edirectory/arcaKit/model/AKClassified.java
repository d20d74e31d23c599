/*
 * Holds one classified ad and serves it as an AKContact. It can therefore travel in intents and
 * fragment arguments and offers a name, url, email, phone, address and coordinates for contacting
 * or mapping it. The title doubles as the contact name, and the distance field is the only one
 * filled on the device.
 */
package com.garbetra.apps.edirectory.arcaKit.model;

import com.garbetra.apps.edirectory.arcaKit.annotation.AKElement;
import com.garbetra.apps.edirectory.arcaKit.annotation.AKEntity;
import com.garbetra.apps.edirectory.arcaKit.constants.AKResource;
import com.garbetra.apps.edirectory.arcaKit.interfaces.AKContact;
import com.google.android.gms.maps.model.LatLng;

/**
 * A classified ad. Field names are the JSON keys unless an AKElement names another one.
 */
@AKEntity(resource = AKResource.Classified)
public class AKClassified extends AKObject implements AKContact {

    /**
     * Instances are serialized when they travel as AKContact; keeping this value fixed lets a
     * stored form stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = -5517066815916035127L;

    private long id;
    private String title;
    private int level;
    @AKElement(name = "friendly_url")
    private String friendlyUrl;
    /**
     * image_url fills icon here, while AKListing keeps the same key in imageUrl.
     */
    @AKElement(name = "image_url")
    private String icon;
    private String summary;
    private String description;
    /**
     * A plain double with no currency field beside it.
     */
    private double price;
    private String address;
    /**
     * The second address line; getAddress(), used through AKContact, returns only the first line.
     */
    private String address2;
    private double latitude;
    private double longitude;
    private String url;
    private String email;
    private String phone;
    /**
     * Null until filled; getGallery returns this same array, not a copy.
     */
    private AKPhoto[] gallery;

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
     * The contact name is the classified title.
     */
    @Override
    public String getName() {
        return title;
    }

    @Override
    public LatLng getPoint() {
        // A new LatLng on each call; unset coordinates give (0, 0), a real point, not null as for
        // articles.
        return new LatLng(latitude, longitude);
    }

    public int getLevel() {
        return level;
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

    public String getSummary() {
        return summary;
    }

    public String getDescription() {
        return description;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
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

    public void setAddress2(String address2) {
        this.address2 = address2;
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

    public AKPhoto[] getGallery() {
        return gallery;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
