package com.garbetra.apps.edirectory.arcaKit.model;

import com.garbetra.apps.edirectory.arcaKit.annotation.AKElement;
import com.garbetra.apps.edirectory.arcaKit.annotation.AKEntity;
import com.garbetra.apps.edirectory.arcaKit.constants.AKResource;

import java.io.Serializable;

/**
 * One picture of a gallery, with its optional caption. AKResult reads it from each element of a
 * "gallery" array and drops photos whose URL is not valid.
 */
@AKEntity(resource = AKResource.Photo)
public class AKPhoto implements Serializable {

    /**
     * This is not an AKObject. It has no id, and equals is identity.
     */
    private static final long serialVersionUID = -3017468398731577320L;

    /**
     * The JSON key is image_url, so the field name alone would not match it.
     */
    @AKElement(name = "image_url")
    private String imageurl;

    private String title;

    public String getImageurl() {
        return imageurl;
    }

    public String getTitle() {
        return title;
    }
}
