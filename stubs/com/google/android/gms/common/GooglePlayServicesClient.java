// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesClient (old API; no registry serves it).
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
