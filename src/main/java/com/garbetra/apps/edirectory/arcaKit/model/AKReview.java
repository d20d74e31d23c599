/*
 * Holds one review's id, title, comment, reviewer name, date and rating as fields read through
 * getters. Equality and hashing are inherited from AKObject, so two reviews match when their ids
 * match.
 */
package com.garbetra.apps.edirectory.arcaKit.model;

import com.garbetra.apps.edirectory.arcaKit.annotation.AKElement;
import com.garbetra.apps.edirectory.arcaKit.annotation.AKEntity;
import com.garbetra.apps.edirectory.arcaKit.constants.AKResource;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * One review of a listing, article or deal. Field names are the JSON keys unless an AKElement
 * names another one.
 */
@AKEntity(resource = AKResource.Review)
public class AKReview extends AKObject {

    /**
     * Kept fixed so a serialized review reads back while its fields stay compatible.
     */
    private static final long serialVersionUID = -2609405836121978812L;

    private long id;
    private String title;
    private String comment;
    @AKElement(name = "reviewer_name")
    private String reviewerName;
    /**
     * The added key's text is read with this pattern: year, month and day, then 24-hour time to
     * the second.
     */
    @AKElement(name = "added", format = "yyyy-MM-dd HH:mm:ss")
    private Date date;
    /** 0 to 5. */
    private float rating;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Reviews have no place.
     */
    @Override
    public LatLng getPoint() {
        return null;
    }

    public String getComment() {
        return comment;
    }

    public String getReviewerName() {
        return reviewerName;
    }

    public Date getDate() {
        return date;
    }

    public float getRating() {
        return rating;
    }
}
