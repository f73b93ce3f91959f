// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (old Play services API; no registry serves it).
// Draws nothing: it keeps the markers, circles, camera and listeners it is given in public fields, so a test
// can read them back or call a listener as a tap would. Camera moves end at once.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public final List<Marker> mMarkers = new ArrayList<>();
    public final List<Circle> mCircles = new ArrayList<>();
    public CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2.0f);
    public OnMapClickListener mOnMapClickListener;
    public OnMarkerClickListener mOnMarkerClickListener;

    private final UiSettings mUiSettings = new UiSettings();
    private int mNextMarkerId;

    GoogleMap() {
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + mNextMarkerId++, options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        mCircles.add(circle);
        return circle;
    }

    public void clear() {
        for (Marker marker : new ArrayList<>(mMarkers)) {
            marker.remove();
        }
        mCircles.clear();
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.mCameraPosition;
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        mCameraPosition = update.mCameraPosition;
        if (callback != null) {
            callback.onFinish();
        }
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }
}
