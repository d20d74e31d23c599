/*
 * Reports whether the device's API level is at least Honeycomb or Jelly Bean, so callers can guard
 * newer platform calls.
 */
package com.garbetra.apps.edirectory.util;

import android.os.Build;

public class UIUtils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
