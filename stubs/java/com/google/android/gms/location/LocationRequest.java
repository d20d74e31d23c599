// Stand-in for Google Play services Location (com.google.android.gms.location.LocationRequest); not the real library.
package com.google.android.gms.location;

/**
 * How often location updates are wanted. {@link LocationClient} passes the fastest interval on to
 * Android's LocationManager as its minimum time between updates; the priority is only kept.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int mPriority = PRIORITY_HIGH_ACCURACY;
    private long mInterval = 60000;
    private long mFastestInterval = 60000;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        // Negative values are kept here; the real setters throw IllegalArgumentException.
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    long getFastestInterval() {
        return Math.min(mFastestInterval, mInterval);
    }
}
