package com.garbetra.apps.edirectory.arcaKit.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * Base of every object the service returns. Objects are passed whole in intents and bundles, so
 * they are Serializable; subclasses keep only Serializable fields.
 * <p>
 * AKResult fills subclasses by reflection over their own declared fields, matching each field
 * name (or its AKElement name) to a key of the JSON object.
 */
public abstract class AKObject implements Serializable {

    private static final long serialVersionUID = 2212545412378160393L;

    public abstract long getId();

    public abstract String getTitle();

    /**
     * The map position, or null for objects that have no place.
     */
    public abstract LatLng getPoint();

    /**
     * Called by AKResult once all fields are parsed. Subclasses override it to fill the values
     * that derive from other keys; by default nothing changes.
     */
    public void applyKeyFilter() {
    }

    /**
     * Two objects are equal when they are of the same class and have the same id, so a freshly
     * loaded copy matches the one already shown (map markers, lists).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass is used, not instanceof, so two different subclasses that share an id are never
        // equal.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        return ((AKObject) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        long id = getId();
        // The class name is mixed in so that subclasses with the same id hash apart. The id's two
        // 32-bit halves are folded together as Long.hashCode does.
        return 31 * getClass().getName().hashCode() + (int) (id ^ (id >>> 32));
    }
}
