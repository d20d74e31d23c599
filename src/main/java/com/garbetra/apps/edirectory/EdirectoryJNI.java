package com.garbetra.apps.edirectory;

import android.content.Context;

/**
 * 	JNI class
 */
public final class EdirectoryJNI {

    // Static block load library (libEdirectoryJNI.so)
	static{
		// Runs on the first use of this class. If the library cannot be found for the device,
		// System.loadLibrary throws UnsatisfiedLinkError at that point.
		System.loadLibrary("EdirectoryJNI");
	}

    /**
     * Build a string api url
     *
     * @param context Context
     * @param parameters the request parameters
     * @return a builded string url with parameters
     */
	public static native String buildApiUrl(Context context, String parameters);

	/**
	 * Initializes the native library
	 *
	 * @param context Context
	 */
	public static native void loadStaticLib(Context context);

    /**
     *
     * @param context Context
     * @param xpoints list of poligon x coordenates
     * @param ypoints list of poligon y coordenates
     * @param x x coordenate for target
     * @param y y coordenate for target
     * @return if is coordinate is inside a poligon
     */
    public static native boolean isPointInsidePoly(Context context, float[] xpoints, float[] ypoints, float x, float y);
}
