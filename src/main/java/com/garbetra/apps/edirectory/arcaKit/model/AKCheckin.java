package com.garbetra.apps.edirectory.arcaKit.model;

import com.garbetra.apps.edirectory.arcaKit.annotation.AKElement;
import com.garbetra.apps.edirectory.arcaKit.annotation.AKEntity;
import com.garbetra.apps.edirectory.arcaKit.constants.AKResource;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * One check-in at a listing, with the member's quick tip. Field names are the JSON keys unless an
 * AKElement names another one.
 */
@AKEntity(resource = AKResource.Checkin)
public class AKCheckin extends AKObject {

    private static final long serialVersionUID = 4436990186640275419L;

    private long id;
    @AKElement(name = "checkin_name")
    private String checkinName;
    /**
     * HH reads the hour on the 24-hour clock, so 18:30:00 is the evening.
     */
    @AKElement(name = "added", format = "yyyy-MM-dd HH:mm:ss")
    private Date added;
    @AKElement(name = "quick_tip")
    private String quickTip;
    /**
     * Picture of the member who checked in, not of the listing.
     */
    @AKElement(name = "member_image_url")
    private String memberImageUrl;

    @Override
    public long getId() {
        return id;
    }

    /**
     * A check-in is titled by the name of who checked in.
     */
    @Override
    public String getTitle() {
        return checkinName;
    }

    /**
     * Check-ins are shown in lists only, never on the map.
     */
    @Override
    public LatLng getPoint() {
        return null;
    }

    public String getCheckinName() {
        return checkinName;
    }

    public Date getAdded() {
        return added;
    }

    public String getQuickTip() {
        return quickTip;
    }

    public String getMemberImageUrl() {
        return memberImageUrl;
    }
}
