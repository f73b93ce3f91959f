// Stand-in for Google Maps' com.google.android.gms.maps.model.CircleOptions (old Play services API; no registry serves it).
package com.google.android.gms.maps.model;

/**
 * Chained setters store circle settings; unlike Google Maps, it has no getters, z-index or
 * visibility.
 */
public final class CircleOptions {

    LatLng mCenter;
    double mRadius;
    int mFillColor;
    int mStrokeColor = 0xff000000;
    float mStrokeWidth = 10;

    public CircleOptions() {
    }

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        mRadius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }
}
