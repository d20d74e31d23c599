package com.garbetra.apps.edirectory.arcaKit.model;

import com.garbetra.apps.edirectory.arcaKit.annotation.AKElement;
import com.garbetra.apps.edirectory.arcaKit.annotation.AKEntity;
import com.garbetra.apps.edirectory.arcaKit.constants.AKResource;
import com.google.android.gms.maps.model.LatLng;

/**
 * A banner ad: the image to show and the page it opens.
 */
@AKEntity(resource = AKResource.Advert)
public class AKAd extends AKObject {

    private static final long serialVersionUID = -6877413960393216457L;

    private long id;
    @AKElement(name = "image_url")
    private String imageUrl;
    /** The page opened when the banner is tapped. */
    private String url;

    @Override
    public long getId() {
        return id;
    }

    /**
     * A banner is only an image; it has no title.
     */
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public LatLng getPoint() {
        // Banners have no place, so callers must check for null before putting one on a map.
        return null;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
