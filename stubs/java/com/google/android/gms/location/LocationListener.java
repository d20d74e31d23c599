// Stand-in for Google Play services Location (com.google.android.gms.location.LocationListener); not the real library.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    public void onLocationChanged(Location location);
}
