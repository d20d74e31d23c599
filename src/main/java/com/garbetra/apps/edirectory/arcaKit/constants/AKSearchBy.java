package com.garbetra.apps.edirectory.arcaKit.constants;

import java.util.Locale;

/**
 * Search modes sent to the service as the "searchBy" parameter.
 */
public enum AKSearchBy {
    /** Items inside the drawn or visible map area (drawLat/drawLong points). */
    MAP,
    /** Items of one category (category_id). */
    CATEGORY,
    /** Items matching a keyword. */
    KEYWORD,
    /** The days of one year that have events (year). */
    CALENDAR,
    /** The events of one month, from a given day on (year, month, day). */
    CALENDAR_LIST;

    /**
     * The server spelling: the lowercase name, for example "calendar_list". Locale.US keeps the
     * text the same on every device.
     */
    @Override
    public String toString() {
        // The server matches these exact words, so renaming a constant changes the request and
        // needs the server to accept the new name.
        return name().toLowerCase(Locale.US);
    }
}
