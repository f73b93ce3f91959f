/*
 * Builds a DisplayAd per call and returns its WebView or its reply map. setUpBannerAd fetches and
 * renders in one step, while getAdData followed by setUpBannerScript splits the fetch from the
 * rendering.
 */
package com.lanrerex.adserver;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.lanrerex.adserver.display.DisplayAd;

import java.util.Map;

public class AdSDK {
    public WebView setUpBannerAd(Context context, int adWidth, int adHeight, String slotId, AdCallback adCallback, View adView, Boolean isSwiper) {
        DisplayAd displayAd = new DisplayAd(context, adWidth, adHeight, slotId, adCallback, adView, isSwiper);
        return displayAd.getmWebView();
    }

    /**
     * Blocks the calling thread until the reply arrives, because this DisplayAd constructor waits
     * on the request; the map holds "state" and "script", or "error".
     */
    public Map getAdData(Context context, String slotId) {
        DisplayAd displayAd = new DisplayAd(context, slotId);
        return displayAd.getResponse();
    }

    public WebView setUpBannerScript(Context context, int adWidth, int adHeight, Map result, AdCallback adCallback, View adView, Boolean isSwiper){
        DisplayAd displayAd = new DisplayAd(context, adWidth, adHeight, result, adCallback, adView, isSwiper);
        return displayAd.getmWebView();
    }
}
