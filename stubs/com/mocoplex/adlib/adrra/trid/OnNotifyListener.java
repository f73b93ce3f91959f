// Stand-in for the closed mocoplex Adlib SDK (no registry serves it): no ad network, no 3D engine.
package com.mocoplex.adlib.adrra.trid;

public interface OnNotifyListener {
    int onNotify(String parms, String value);
}
