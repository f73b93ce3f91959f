// Stand-in for Google Play services' com.google.android.gms.location.LocationListener (old API; no registry serves it).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
