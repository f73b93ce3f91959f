// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (old Play services API; no registry serves it).
// Keeps what it was made from: a drawable resource id (0 if none) or a bitmap (null if none).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    public final int mResourceId;
    public final Bitmap mBitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        mResourceId = resourceId;
        mBitmap = bitmap;
    }
}
