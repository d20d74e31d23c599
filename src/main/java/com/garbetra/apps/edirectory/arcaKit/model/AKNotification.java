/*
 * Holds a notification's id, title and description. getPoint returns null, so a notification has
 * no map position, and equality and hashing come from AKObject by class and id.
 */
package com.garbetra.apps.edirectory.arcaKit.model;

import com.garbetra.apps.edirectory.arcaKit.annotation.AKEntity;
import com.garbetra.apps.edirectory.arcaKit.constants.AKResource;
import com.google.android.gms.maps.model.LatLng;

/**
 * A message from the directory to the app's users.
 */
@AKEntity(resource = AKResource.Notification)
public class AKNotification extends AKObject {

    private static final long serialVersionUID = 8125380317226650874L;

    private long id;
    private String title;
    private String description;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public LatLng getPoint() {
        // Callers of getPoint must handle null for notifications.
        return null;
    }

    public String getDescription() {
        return description;
    }
}
