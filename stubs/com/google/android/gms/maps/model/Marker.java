// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (old Play services API; no registry serves it).
// A marker on the stand-in GoogleMap: its fields hold the options it was added with, remove() takes it off the
// map's list, and at most one marker of a map shows its info window.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final String mId;
    private final List<Marker> mOwner;

    public final LatLng mPosition;
    public final String mTitle;
    public final String mSnippet;
    public final float mAnchorU;
    public final float mAnchorV;
    public BitmapDescriptor mIcon;
    public boolean mInfoWindowShown;

    public Marker(String id, MarkerOptions options, List<Marker> owner) {
        mId = id;
        mOwner = owner;
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
        mIcon = options.mIcon;
        mAnchorU = options.mAnchorU;
        mAnchorV = options.mAnchorV;
    }

    public String getId() {
        return mId;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void showInfoWindow() {
        for (Marker marker : mOwner) {
            marker.mInfoWindowShown = false;
        }
        mInfoWindowShown = mOwner.contains(this);
    }

    public void remove() {
        mOwner.remove(this);
        mInfoWindowShown = false;
    }
}
