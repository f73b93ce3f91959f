package com.lanrerex.adserver;

import android.view.View;

public interface AdCallback {
    /**
     * event: an AdConstants.Event value; url: the click or request URL, or ""; container: the slot view of the ad.
     */
    void adsCallback(String event, String url, View container);
}
