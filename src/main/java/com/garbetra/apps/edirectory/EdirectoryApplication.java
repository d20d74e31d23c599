/*
 * Sets up process-wide services at start-up: it initialises the native library, creates the
 * Session singleton, starts location monitoring and opens a FlurryAgent session. onTerminate stops
 * the monitoring and ends that session.
 */
package com.garbetra.apps.edirectory;

import android.app.Application;
import android.text.TextUtils;

import com.garbetra.apps.edirectory.util.LocationUtil;
import com.zaltenix.R;
import com.flurry.android.FlurryAgent;

/**
 * Application
 *
 */
public class EdirectoryApplication extends Application {
    private boolean mHasFlurryApiKey;
    private String mFlurryApiKey;

    @Override
    public void onCreate() {
        super.onCreate();

        EdirectoryJNI.loadStaticLib(this);

        initSessionSingleton();

        LocationUtil.startLocationMonitor(getApplicationContext());

        mFlurryApiKey = getString(R.string.flurryAppKey);
        // An empty or missing key string disables analytics, and the same flag decides whether
        // onTerminate ends the session.
        mHasFlurryApiKey = !TextUtils.isEmpty(mFlurryApiKey);

        if(mHasFlurryApiKey){
            FlurryAgent.onStartSession(this,mFlurryApiKey);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        LocationUtil.stopLocationMonitor();

        if(mHasFlurryApiKey) FlurryAgent.onEndSession(this);
    }

    private void initSessionSingleton(){
        Session.initInstance();
    }

}
