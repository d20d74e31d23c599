package com.garbetra.apps.edirectory.util;

import android.os.Build;

public class UIUtils {

    public static boolean hasHoneycomb() {
        // API 11 is Honeycomb.
        return Build.VERSION.SDK_INT >= 11;
    }

    public static boolean hasJellyBean() {
        // API 16 is Jelly Bean.
        return Build.VERSION.SDK_INT >= 16;
    }
}
