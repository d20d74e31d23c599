package com.garbetra.apps.edirectory.arcaKit.interfaces;

import java.io.Serializable;

/**
 * Something that can be reached: a listing, classified, event or deal, or the app's own about
 * contact. Contacts travel in fragment arguments and intents, so they must be Serializable.
 */
public interface AKContact extends Serializable {

    long getId();

    String getName();

    String getUrl();

    String getEmail();

    String getPhone();

    String getAddress();

    /**
     * Degrees. Implementers build their map point from this pair, so both must come from the same
     * place.
     */
    double getLatitude();

    double getLongitude();
}
