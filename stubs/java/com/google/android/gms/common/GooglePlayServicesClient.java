// Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesClient); not the real library.
package com.google.android.gms.common;

/**
 * A client of a device service, with its connection callbacks.
 */
public interface GooglePlayServicesClient {

    public interface ConnectionCallbacks {
        public void onConnected(android.os.Bundle connectionHint);

        public void onDisconnected();
    }

    public interface OnConnectionFailedListener {
        public void onConnectionFailed(ConnectionResult result);
    }

    public void connect();

    public void disconnect();

    public boolean isConnected();

    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks);
}
