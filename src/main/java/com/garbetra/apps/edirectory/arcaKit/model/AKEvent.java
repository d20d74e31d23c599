package com.garbetra.apps.edirectory.arcaKit.model;

import com.garbetra.apps.edirectory.arcaKit.annotation.AKElement;
import com.garbetra.apps.edirectory.arcaKit.annotation.AKEntity;
import com.garbetra.apps.edirectory.arcaKit.constants.AKResource;
import com.garbetra.apps.edirectory.arcaKit.interfaces.AKContact;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * An event. Field names are the JSON keys unless an AKElement names another one. Dates come as
 * "yyyy-MM-dd" (midnight, device time zone), so events of one day share the same start date.
 */
@AKEntity(resource = AKResource.Event)
public class AKEvent extends AKObject implements AKContact {

    /**
     * Events travel in intents and fragment arguments as AKContact. Change this only when older
     * serialized copies must stop loading.
     */
    private static final long serialVersionUID = 3571802419402945632L;

    private long id;
    private String title;
    private int level;
    @AKElement(name = "friendly_url")
    private String friendlyUrl;
    @AKElement(name = "image_url")
    private String icon;
    private String description;
    private String address;
    private double latitude;
    private double longitude;
    private String url;
    private String email;
    private String phone;
    @AKElement(name = "start_date", format = "yyyy-MM-dd")
    private Date startDate;
    @AKElement(name = "end_date", format = "yyyy-MM-dd")
    private Date endDate;
    /** Time of day as text, for example "18:30". */
    @AKElement(name = "start_time")
    private String startTime;
    /**
     * Kept as text in the same form as start_time, so parse it before comparing times.
     */
    @AKElement(name = "end_time")
    private String endTime;
    /** "y" or "true" for an event that repeats. */
    private boolean recurring;
    /** The repetition in words, for example "Every Monday". */
    @AKElement(name = "recurring_string")
    private String recurringString;
    /** The time of a recurring event in words, for example "18:30 - 20:00". */
    @AKElement(name = "string_time")
    private String stringTime;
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
     * The contact name is the event title.
     */
    @Override
    public String getName() {
        return title;
    }

    @Override
    public LatLng getPoint() {
        // 0,0 when the JSON gives no coordinates. Callers placing events on a map should not read
        // that as a real place.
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

    public String getDescription() {
        return description;
    }

    @Override
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Keep the value at midnight so it still equals the start date of other events that day.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public String getRecurringString() {
        return recurringString;
    }

    public String getStringTime() {
        return stringTime;
    }

    public AKPhoto[] getGallery() {
        return gallery;
    }

    public float getDistance() {
        return distance;
    }

    /**
     * -1 marks the distance as unknown.
     */
    public void setDistance(float distance) {
        this.distance = distance;
    }
}
