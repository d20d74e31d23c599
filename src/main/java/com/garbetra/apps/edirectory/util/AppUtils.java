package com.garbetra.apps.edirectory.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Small queries about the device and the installed app.
 */
public class AppUtils {

    /**
     * True when the active network is connected (or connecting).
     */
    public static boolean isOnline(Context context) {
        // With no default network, getActiveNetworkInfo returns null, which counts as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * The versionName of this app's package, or null when the package manager does not know it.
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 ask for only the basic package info, which holds versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
