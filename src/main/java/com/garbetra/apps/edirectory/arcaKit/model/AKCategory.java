package com.garbetra.apps.edirectory.arcaKit.model;

import com.garbetra.apps.edirectory.arcaKit.annotation.AKElement;
import com.garbetra.apps.edirectory.arcaKit.annotation.AKEntity;
import com.garbetra.apps.edirectory.arcaKit.constants.AKResource;
import com.google.android.gms.maps.model.LatLng;

/**
 * A category of one module. The resource below (listing categories) is the default; callers
 * set listing_category, classified_category, event_category, article_category or deal_category
 * themselves.
 */
@AKEntity(resource = AKResource.ListingCategory)
public class AKCategory extends AKObject {

    private static final long serialVersionUID = 7742201589104731556L;

    private long id;
    private String title;
    /** How many child categories it has. */
    @AKElement(name = "total_sub")
    private int totalSub;
    /** How many active items it holds. */
    @AKElement(name = "active_items")
    private int activeItemsCount;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Categories have no place.
     */
    @Override
    public LatLng getPoint() {
        return null;
    }

    /**
     * 0 for a category with no children.
     */
    public int getTotalSub() {
        return totalSub;
    }

    /**
     * Only active items are counted.
     */
    public int getActiveItemsCount() {
        return activeItemsCount;
    }
}
