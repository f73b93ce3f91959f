// Stand-in for the closed mocoplex Adlib SDK (no registry serves it): no ad network, no 3D engine.
package com.mocoplex.adlib.dravibex;

import org.json.JSONObject;

public interface OnDravibexAdLoadListener {
    void onAdsLoaded(JSONObject jsonData);

    void onError(int errorCode);
}
