/*
 * Holds the custom maps permission name as a constant that code can reference.
 */
package com.zaltenix;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.garbetra.permission.MAPS_RECEIVE";
    }
}
