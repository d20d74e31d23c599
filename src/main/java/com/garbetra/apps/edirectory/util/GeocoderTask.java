/*
 * Looks up the first address matching a place name on a background thread with Geocoder. On the UI
 * thread it then either animates the map camera to that point or shows an alert. hasError carries
 * an IO failure from doInBackground over to onPostExecute.
 */
package com.garbetra.apps.edirectory.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.zaltenix.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

/**
 * Asynchronous task that geocodes an address and moves the map camera to it
 */
public class GeocoderTask extends AsyncTask<String, Void, Address> {

	private Context mContext;
	private GoogleMap mMap;
	private boolean hasError;
	
	public GeocoderTask(Context context, GoogleMap map) {
		mContext = context;
		mMap = map;
	}
	
	@Override
	protected Address doInBackground(String... params) {
		hasError = false;
		try {
			Geocoder geocoder = new Geocoder(mContext);
			// params[0] is the place name; at most one result is asked for.
			List<Address> addresses = geocoder.getFromLocationName(params[0], 1);
			if (addresses != null && !addresses.isEmpty()) {
				return addresses.get(0);
			}
		} catch (IOException e) {
			// An IOException from the geocoder service is reported separately from an address that
			// was not found.
			hasError = true;
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Address addr) {
		// Checked before the null address, so a service failure shows its own message instead of
		// "not found".
		if (hasError) {
			Dialogs.showAlert(mContext, null, mContext.getString(R.string.geocoder_service_not_available));
		} else if (addr == null) {
			Dialogs.showAlert(mContext, null, mContext.getString(R.string.location_not_found));
		} else {
			LatLng point = LocationUtil.buildLatLng(addr.getLatitude(), addr.getLongitude());
			mMap.animateCamera(CameraUpdateFactory.newLatLng(point));
		}
	};
}
