// Stand-in for Google Play services Maps (com.google.android.gms.maps.GoogleMapOptions); not the real library.
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Options for a new map: the first camera and a few gesture switches. It is Parcelable so that it
 * can go into a Bundle.
 */
public final class GoogleMapOptions implements Parcelable {

    private CameraPosition mCamera;
    /**
     * These switches are kept and written to the parcel, but MapView reads only the camera from
     * its options, whereas in Google Play services they set the new map's rotate and tilt gestures
     * and its compass.
     */
    private boolean mRotateGesturesEnabled = true;
    private boolean mCompassEnabled = true;
    private boolean mTiltGesturesEnabled = true;

    public GoogleMapOptions() {
    }

    public GoogleMapOptions camera(CameraPosition camera) {
        mCamera = camera;
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        mTiltGesturesEnabled = enabled;
        return this;
    }

    /**
     * The first camera, or null when none was given.
     */
    public CameraPosition getCamera() {
        return mCamera;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCamera != null ? 1 : 0);
        if (mCamera != null) {
            dest.writeDouble(mCamera.target.latitude);
            dest.writeDouble(mCamera.target.longitude);
            dest.writeFloat(mCamera.zoom);
        }
        dest.writeInt(mRotateGesturesEnabled ? 1 : 0);
        dest.writeInt(mCompassEnabled ? 1 : 0);
        dest.writeInt(mTiltGesturesEnabled ? 1 : 0);
    }

    public static final Parcelable.Creator<GoogleMapOptions> CREATOR = new Parcelable.Creator<GoogleMapOptions>() {

        @Override
        public GoogleMapOptions createFromParcel(Parcel source) {
            GoogleMapOptions options = new GoogleMapOptions();
            if (source.readInt() != 0) {
                double latitude = source.readDouble();
                double longitude = source.readDouble();
                float zoom = source.readFloat();
                options.mCamera = new CameraPosition(new LatLng(latitude, longitude), zoom);
            }
            options.mRotateGesturesEnabled = source.readInt() != 0;
            options.mCompassEnabled = source.readInt() != 0;
            options.mTiltGesturesEnabled = source.readInt() != 0;
            return options;
        }

        @Override
        public GoogleMapOptions[] newArray(int size) {
            return new GoogleMapOptions[size];
        }
    };
}
