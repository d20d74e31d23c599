// Stand-in for Google Play services Location (com.google.android.gms.location.LocationClient); not the real library.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Location client that connects at once and hands location requests on to Android's
 * LocationManager (GPS and network providers), forwarding each fix to the listener on the main
 * thread.
 */
public class LocationClient implements GooglePlayServicesClient {

    private static final String TAG = "LocationClient";
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER
    };

    private final LocationManager mLocationManager;
    private ConnectionCallbacks mConnectionCallbacks;
    private boolean mConnected;

    private final Map<LocationListener, android.location.LocationListener> mListeners =
            new HashMap<LocationListener, android.location.LocationListener>();

    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
            OnConnectionFailedListener connectionFailedListener) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mConnectionCallbacks = connectionCallbacks;
    }

    /**
     * Connects at once and calls onConnected before returning.
     */
    @Override
    public void connect() {
        mConnected = true;
        if (mConnectionCallbacks != null) {
            mConnectionCallbacks.onConnected(null);
        }
    }

    /**
     * Removes every location request made through this client.
     */
    @Override
    public void disconnect() {
        for (android.location.LocationListener l : mListeners.values()) {
            mLocationManager.removeUpdates(l);
        }
        mListeners.clear();
        mConnected = false;
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        if (mConnectionCallbacks == callbacks) {
            mConnectionCallbacks = null;
        }
    }

    /**
     * The newest last known fix of the GPS and network providers, or null.
     */
    public Location getLastLocation() {
        // Works whether or not connect was called; the real client throws IllegalStateException
        // when not connected.
        Location best = null;
        for (String provider : PROVIDERS) {
            try {
                Location l = mLocationManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
                Log.w(TAG, "no permission for " + provider, e);
            } catch (IllegalArgumentException e) {
                // The device has no such provider.
            }
        }
        return best;
    }

    /**
     * Registers with LocationManager for each of the GPS and network providers the device has,
     * on the main looper. A provider that is off now delivers once it is turned on.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        // Like getLastLocation, this needs no connect here, unlike the real client.
        removeLocationUpdates(listener);

        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        mListeners.put(listener, platformListener);

        // Both providers feed the one listener, so fixes from each arrive in turn rather than
        // merged into one fused fix.
        for (String provider : PROVIDERS) {
            if (mLocationManager.getAllProviders().contains(provider)) {
                try {
                    mLocationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0,
                            platformListener, Looper.getMainLooper());
                } catch (SecurityException e) {
                    Log.w(TAG, "no permission for " + provider, e);
                }
            }
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener platformListener = mListeners.remove(listener);
        if (platformListener != null) {
            mLocationManager.removeUpdates(platformListener);
        }
    }
}
