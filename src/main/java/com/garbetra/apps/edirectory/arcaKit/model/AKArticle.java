/*
 * Holds one article: its HTML body, author, publication day, rating and photo gallery. Unlike
 * listings, classifieds and deals it is not an AKContact and has no distance field.
 */
package com.garbetra.apps.edirectory.arcaKit.model;

import com.garbetra.apps.edirectory.arcaKit.annotation.AKElement;
import com.garbetra.apps.edirectory.arcaKit.annotation.AKEntity;
import com.garbetra.apps.edirectory.arcaKit.constants.AKResource;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * An article. Field names are the JSON keys unless an AKElement names another one.
 */
@AKEntity(resource = AKResource.Article)
public class AKArticle extends AKObject {

    private static final long serialVersionUID = -8346213390514763024L;

    private long id;
    private String title;
    private int level;
    @AKElement(name = "friendly_url")
    private String friendlyUrl;
    /**
     * The image_url key fills the icon field, read and written through getIcon and setIcon.
     */
    @AKElement(name = "image_url")
    private String icon;
    private String author;
    /**
     * A day without a time of day, for example "2014-03-05"; the field stays null until set.
     */
    @AKElement(name = "publication_date", format = "yyyy-MM-dd")
    private Date publicationDate;
    /** The article body, in HTML. */
    private String content;
    /** Average review rating, 0 to 5. */
    private float rating;
    /**
     * Null until filled; getGallery hands out this same array, so changes to its elements show
     * here.
     */
    private AKPhoto[] gallery;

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
     * Articles have no place.
     */
    @Override
    public LatLng getPoint() {
        return null;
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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Date getPublicationDate() {
        return publicationDate;
    }

    public void setPublicationDate(Date publicationDate) {
        this.publicationDate = publicationDate;
    }

    public String getContent() {
        return content;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public AKPhoto[] getGallery() {
        return gallery;
    }
}
