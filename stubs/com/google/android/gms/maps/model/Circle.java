// Stand-in for Google Maps' com.google.android.gms.maps.model.Circle (old Play services API; no registry serves it).
// A circle on the stand-in GoogleMap; its fields hold the options it was added with.
package com.google.android.gms.maps.model;

public final class Circle {

    public final LatLng mCenter;
    public final double mRadius;
    public final int mFillColor;
    public final int mStrokeColor;
    public final float mStrokeWidth;

    public Circle(CircleOptions options) {
        mCenter = options.mCenter;
        mRadius = options.mRadius;
        mFillColor = options.mFillColor;
        mStrokeColor = options.mStrokeColor;
        mStrokeWidth = options.mStrokeWidth;
    }
}
