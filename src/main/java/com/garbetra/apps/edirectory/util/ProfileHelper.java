/*
 * Keeps the signed-in user's profile in a private preferences file and announces changes to it.
 * storeProfile writes every field and clearProfile wipes the file. Both commit synchronously and
 * then send the AUTHENTICATION_STATE_CHANGED local broadcast so listeners can refresh. loadProfile
 * rebuilds a Profile from the stored keys, and isAuthenticated is true exactly when that works,
 * which depends only on the username key being present.
 */
package com.garbetra.apps.edirectory.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.garbetra.apps.edirectory.arcaKit.iapp.Profile;

public class ProfileHelper {
    /**
     * Action string of the local broadcast; receivers register with LocalBroadcastManager for it.
     */
    public static final String AUTHENTICATION_STATE_CHANGED = "com.garbetra.apps.edirectory.PROFILE_STATE_CHANGED";

    private static final String PROFILE_ID = "PROFILE_ID";
    private static final String PROFILE_NAME = "PROFILE_NAME";
    private static final String PROFILE_FIRSTNAME = "PROFILE_FIRSTNAME";
    private static final String PROFILE_LASTNAME = "PROFILE_LASTNAME";
    private static final String PROFILE_USERNAME = "PROFILE_USERNAME";
    private static final String PROFILE_EMAIL = "PROFILE_EMAIL";
    private static final String PROFILE_LOGGED = "PROFILE_LOGGED";
    private static final String PROFILE_FACEBOOK_ACCOUNT = "PROFILE_FACEBOOK_ACCOUNT";

    private SharedPreferences mPrefs;
    private Context mContext;

    public ProfileHelper(Context context) {
        mPrefs = context.getSharedPreferences("prefs-profile", Context.MODE_PRIVATE);
        mContext = context;
    }

    /**
     * Checks only that a username was stored; the stored logged flag is not consulted.
     */
    public boolean isAuthenticated() {
        if(loadProfile() != null) {
            return true;
        } else {
            return false;
        }
    }

    public void storeProfile(Profile profile) {
        SharedPreferences.Editor edt = mPrefs.edit();
        edt.putString(PROFILE_ID, profile.getId());
        edt.putString(PROFILE_NAME, profile.getName());
        edt.putString(PROFILE_FIRSTNAME, profile.getFirst_name());
        edt.putString(PROFILE_LASTNAME, profile.getLast_name());
        edt.putString(PROFILE_USERNAME, profile.getUsername());
        edt.putString(PROFILE_EMAIL, profile.getEmail());
        edt.putBoolean(PROFILE_LOGGED, profile.isLogged());
        edt.putBoolean(PROFILE_FACEBOOK_ACCOUNT, profile.isFacebookAccoount());
        // commit() writes synchronously, so the broadcast below goes out only after the new values
        // can be read.
        edt.commit();

        broadcastStateChanged();
    }

    public Profile loadProfile() {
        Profile p = null;

        // The username key marks a stored profile. A profile saved with a null username has that
        // key removed by putString(null), so it loads as null.
        if(!mPrefs.contains(PROFILE_USERNAME)) {
            return null;
        }

        p = new Profile();
        // Keys that are missing come back as null or false instead of throwing.
        p.setId(mPrefs.getString(PROFILE_ID, null));
        p.setName(mPrefs.getString(PROFILE_NAME, null));
        p.setFirst_name(mPrefs.getString(PROFILE_FIRSTNAME, null));
        p.setLast_name(mPrefs.getString(PROFILE_LASTNAME, null));
        p.setUsername(mPrefs.getString(PROFILE_USERNAME, null));
        p.setEmail(mPrefs.getString(PROFILE_EMAIL, null));
        p.setLogged(mPrefs.getBoolean(PROFILE_LOGGED, false));
        p.setFacebookAccoount(mPrefs.getBoolean(PROFILE_FACEBOOK_ACCOUNT, false));

        return p;
    }

    public void clearProfile() {
        SharedPreferences.Editor edt = mPrefs.edit();
        // Every key is removed, username included, so isAuthenticated is false afterwards.
        edt.clear();
        edt.commit();

        broadcastStateChanged();
    }

    private void broadcastStateChanged() {
        if(mContext != null) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(AUTHENTICATION_STATE_CHANGED));
        }
    }
}
