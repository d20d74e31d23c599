/*
 * Saves and restores an initial map center. storePoint writes the point as two floats in a private
 * preferences file. restorePoint picks its source from Config.INIT_MAP_LOCATION_MODE: a configured
 * point that falls back to LocationUtil's last device fix, or the stored point. Either branch can
 * return null when its source has no value.
 */
package com.garbetra.apps.edirectory.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.garbetra.apps.edirectory.Config;
import com.google.android.gms.maps.model.LatLng;

public class MapHelper {

    private Context mContext;
    private SharedPreferences mPrefs;

    public MapHelper(Context context) {
        this.mContext = context;
        mPrefs = mContext.getSharedPreferences("map-prefs", Context.MODE_PRIVATE);
    }

    public void storePoint(LatLng point) {
        // Coordinates are narrowed from double to float, so a restored point can differ slightly
        // from the one stored.
        mPrefs.edit()
                .putFloat("lat", (float) point.latitude)
                .putFloat("lng", (float) point.longitude)
                .commit();
    }

    /**
     * Config.INIT_MAP_LOCATION_MODE is 0, so the point stored by storePoint is never read back here.
     */
    public LatLng restorePoint() {
        LatLng point = null;

        // Any mode other than 0 or 1 leaves point null.
        switch (Config.INIT_MAP_LOCATION_MODE) {
            case 0:
                point = Config.INIT_MAP_POINT;

                //point is (0,0) then try to populate with last device location best position known
                if (point.latitude == 0 && point.longitude == 0) {
                    Location l = LocationUtil.getCurrentBestLocation();
                    // With no fix yet received, a configured (0,0) gives null, not a map centered
                    // at 0,0.
                    if (l != null) {
                        double lat = l.getLatitude();
                        double lng = l.getLongitude();

                        point = LocationUtil.buildLatLng(lat, lng);
                    } else {
                        point = null;
                    }
                }

                break;

            case 1:
                // Both keys are required; if only one is present the result is null rather than a
                // point with one coordinate set to zero.
                if (mPrefs.contains("lat") && mPrefs.contains("lng")) {
                    double lat = mPrefs.getFloat("lat", 0);
                    double lng = mPrefs.getFloat("lng", 0);

                    point = LocationUtil.buildLatLng(lat, lng);
                }
                break;
        }

        return point;
    }
}
