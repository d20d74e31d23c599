// Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesNotAvailableException); not the real library.
package com.google.android.gms.common;

/**
 * Thrown when Google Play services is missing; the stand-ins never throw it.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {

    private static final long serialVersionUID = 1L;
}
