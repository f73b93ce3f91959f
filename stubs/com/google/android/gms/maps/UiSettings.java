// Stand-in for Google Maps' com.google.android.gms.maps.UiSettings (old Play services API; no registry serves it).
package com.google.android.gms.maps;

public final class UiSettings {

    public boolean mZoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }
}
