// Stand-in for Google Play services' com.google.android.gms.location.LocationClient (old API; no registry serves it).
// Works over Android's own LocationManager: connect() reports onConnected on the caller's Looper, the last
// location is the newest fix of the enabled providers, and updates come from every enabled provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

    private final LocationManager mLocationManager;
    private final GooglePlayServicesClient.ConnectionCallbacks mConnectionCallbacks;
    private final GooglePlayServicesClient.OnConnectionFailedListener mFailedListener;
    private final Handler mHandler;
    private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();

    private final Runnable mConnectTask = new Runnable() {
        @Override
        public void run() {
            if (mLocationManager == null) {
                mFailedListener.onConnectionFailed(new ConnectionResult(1, null));
            } else {
                mConnectionCallbacks.onConnected(null);
            }
        }
    };

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
            GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mConnectionCallbacks = connectionCallbacks;
        mFailedListener = connectionFailedListener;
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void connect() {
        mHandler.removeCallbacks(mConnectTask);
        mHandler.post(mConnectTask);
    }

    public void disconnect() {
        mHandler.removeCallbacks(mConnectTask);
        synchronized (mListeners) {
            for (android.location.LocationListener listener : mListeners.values()) {
                mLocationManager.removeUpdates(listener);
            }
            mListeners.clear();
        }
    }

    /**
     * No connection check is made here, while Play services' LocationClient throws
     * IllegalStateException when called before onConnected.
     */
    public Location getLastLocation() {
        Location best = null;
        try {
            for (String provider : mLocationManager.getProviders(true)) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(listener);
        final android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // A fix already queued when the listener was removed is not delivered.
                synchronized (mListeners) {
                    if (mListeners.get(listener) != this) return;
                }
                listener.onLocationChanged(location);
            }
        };
        synchronized (mListeners) {
            mListeners.put(listener, forward);
        }
        for (String provider : mLocationManager.getProviders(true)) {
            // Only the interval reaches each provider that is enabled at request time; the
            // priority and fastest interval of the request are ignored, whereas Play services
            // fuses providers according to priority.
            mLocationManager.requestLocationUpdates(provider, request.mInterval, 0, forward, mHandler.getLooper());
        }
        if (request.mExpirationDuration != Long.MAX_VALUE) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (mListeners) {
                        if (mListeners.get(listener) != forward) return;
                    }
                    removeLocationUpdates(listener);
                }
            }, request.mExpirationDuration);
        }
    }

    private void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener forward;
        synchronized (mListeners) {
            forward = mListeners.remove(listener);
        }
        if (forward != null) {
            mLocationManager.removeUpdates(forward);
        }
    }
}
