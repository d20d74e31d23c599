// Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult); not the real library.
package com.google.android.gms.common;

/**
 * Why a connection failed. The stand-in's clients always connect, so none is ever made.
 */
public final class ConnectionResult {

    private ConnectionResult() {
    }
}
