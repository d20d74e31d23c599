package com.garbetra.apps.edirectory;

import com.garbetra.apps.edirectory.util.LocationUtil;
import com.google.android.gms.maps.model.LatLng;

/**
 * App configuration
 *
 */
public class Config {

    // package level for provider
    public static final String CONTENT_AUTHORITY = "com.zaltenix.android.apps.edirectory.provider";

    // http://directoryURL; the system property edirectory.base_url overrides it
    public static final String BASE_URL = System.getProperty("edirectory.base_url", "http://www.directory-site.example");

    // IAPP url
    public static final String IAPP_PATH = BASE_URL + "/iapp/m6400";

    public static final String API_PATH= BASE_URL+"/API/api2.php";
    public static final String API_KEY = "YOUR_API_KEY";

    // flag to indicate if splash must be showed
    public static final boolean SPLASH_ON = true;

    // if SPLASH_ON = ture then this var must indicate the delay for splash page comparing to start up.
    public static final long SPLASH_DELAY = 2500;

    /* MAIN MENU */
    public static final double INIT_MAP_LATITUDE=0.000000;
    public static final double INIT_MAP_LONGITUDE=0.000000;
    public static final int INIT_MAP_LOCATION_MODE=0;

    /**
     * Built once when Config is first loaded; with both coordinates at 0 it is the point (0, 0).
     */
    public static final LatLng INIT_MAP_POINT = LocationUtil.buildLatLng(INIT_MAP_LATITUDE, INIT_MAP_LONGITUDE);

    public static final float MAP_ZOOM_FACTOR = 0.03f;


}
