// Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesUtil); not the real library.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * The stand-in's own notice; it holds no third-party code to credit.
     */
    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        return "This build uses plain stand-ins in place of Google Play services (maps and location). "
                + "They are part of this project and contain no third-party open source software.";
    }
}
