// Stand-in for Google Play services Maps (com.google.android.gms.maps.UiSettings); not the real library.
package com.google.android.gms.maps;

/**
 * The map's UI switches; the stand-in only keeps them.
 */
public final class UiSettings {

    private boolean mMyLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
