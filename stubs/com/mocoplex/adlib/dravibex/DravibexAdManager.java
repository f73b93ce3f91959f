// Stand-in for the closed mocoplex Adlib SDK (no registry serves it): no ad network, no 3D engine.
// query() always answers onError(200), no ad.
package com.mocoplex.adlib.dravibex;

import android.content.Context;

public class DravibexAdManager {

    public int adMode;
    public String adlibKey;
    public boolean requestFlag;
    public OnDravibexAdLoadListener listener;

    public DravibexAdManager(Context context) {
    }

    public void query(int type) {
        if (listener != null) {
            listener.onError(200);
        }
    }
}
