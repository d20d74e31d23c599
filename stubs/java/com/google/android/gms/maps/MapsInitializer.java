// Stand-in for Google Play services Maps (com.google.android.gms.maps.MapsInitializer); not the real library.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * Does nothing: the stand-in needs no set-up. It never throws.
     */
    public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
    }
}
