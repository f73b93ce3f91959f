/*
 * Builds a WebView that shows an HTML ad snippet fetched for a slot and reports the outcome
 * through AdCallback. All three constructors fill the same resultMap. One fetches asynchronously
 * and runs initView again once the reply lands, one renders a map that was already fetched, and
 * one only fetches synchronously so that getResponse can hand the map out. initView reads the
 * "state", "script" and "error" entries to choose between error, empty and render. It reuses the
 * WebView once created, so a second call updates the view already returned.
 */
package com.lanrerex.adserver.display;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lanrerex.adserver.AdCallback;
import com.lanrerex.adserver.HttpRequest;
import com.lanrerex.adserver.utils.AdConstants;
import com.lanrerex.adserver.utils.AdLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Extends View so that getContext() supplies the Context the WebView is built with.
 */
public class DisplayAd extends View{

    private AdCallback mAdCallback;
    private String script;
    private WebView mWebView;
    private int mWidth;
    private int mHeight;
    /**
     * Reply map from HttpRequest; the async path replaces it whole when the reply arrives.
     */
    private Map resultMap;
    /**
     * Passed to every callback. The constructor that takes a ready map never sets it, so callbacks
     * from that path carry a null URL.
     */
    private String mUrl;
    private View slot;
    private Boolean isSwiper;
    private static final AdLog.Tag TAG = new AdLog.Tag(DisplayAd.class);

    public DisplayAd(Context context) {
        super(context);
    }

    public DisplayAd(Context context, int width, int height, String slotId, AdCallback adCallback, View view, Boolean isSwiper) {
        super(context);
        // The slot id is appended to the fixed endpoint, so slot "A1" ends in "...evnt?slotid=A1".
        mUrl = AdConstants.Url.DA_TAG_URL + AdConstants.Url.API_CONTEXT_EVNT + "slotid=" + slotId;
        mWidth = width;
        mHeight = height;
        mAdCallback = adCallback;
        this.slot = view;
        this.isSwiper = isSwiper;
        // The ad is fetched off the UI thread: the view is sized and handed back at once (an empty
        // reply meets no branch in initView), and filled once the reply is in.
        resultMap = new HashMap<>();
        this.mWebView = initView();
        Map inputMap = new HashMap<>();
        inputMap.put("url", mUrl);
        // onPostExecute runs on the UI thread. By then mWebView is non-null, so initView only
        // loads content into the view the caller already holds.
        new HttpRequest() {
            @Override
            protected void onPostExecute(Map result) {
                resultMap = result;
                initView();
            }
        }.execute(inputMap);
    }

    /**
     * Renders a map obtained from getAdData at once, so the callbacks fire during construction.
     */
    public DisplayAd(Context context, int width, int height, Map result, AdCallback adCallback, View view, Boolean isSwiper) {
        super(context);
        mWidth = width;
        mHeight = height;
        resultMap = result;
        mAdCallback = adCallback;
        this.slot = view;
        this.isSwiper = isSwiper;
        this.mWebView = initView();
    }

    /**
     * Only fetches; no WebView is built here, so getmWebView returns null for this instance.
     */
    public DisplayAd(Context context, String slotId) {
        super(context);
        mUrl = AdConstants.Url.DA_TAG_URL + AdConstants.Url.API_CONTEXT_EVNT + "slotid=" + slotId;

        // initRequest waits for the background task. A reply without a script entry makes
        // String.valueOf store the text "null".
        Map result = initRequest();
        script = String.valueOf(result.get("script"));
    }

    public WebView getmWebView() {
        return mWebView;
    }

    public Map getResponse() {
        return resultMap;
    }

    private WebView initView() {
        // initialize & setting WebView Layout
        if (mWebView == null) {
            mWebView = new WebView(getContext());
            // Width and height go straight into RelativeLayout params as pixels, and the view is
            // centred in a RelativeLayout parent.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth, mHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mWebView.setLayoutParams(layoutParams);
        }

        // The Integer code becomes text, so 404 becomes "404"; a missing state becomes "null",
        // which matches neither 204 nor 200.
        String responseState = String.valueOf(resultMap.get("state"));
        AdLog.i(TAG, "initView: HTTP STATE CODE = " + responseState);
        // 4xx / 5xx status codes and requests that failed without a status are reported as errors
        if (responseState.startsWith("4") || responseState.startsWith("5") || resultMap.containsKey("error")) {
            mAdCallback.adsCallback(AdConstants.Event.ERROR, mUrl, slot);
        } else if (responseState.equals("204")) {
            mAdCallback.adsCallback(AdConstants.Event.EMPTY, mUrl, slot);
        } else if (responseState.equals("200")) {
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setAllowFileAccess(false);
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            mWebView.getSettings().setSaveFormData(true);
            mWebView.setFocusable(false);
            mWebView.setFocusableInTouchMode(false);
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setVerticalScrollBarEnabled(false);

            script = String.valueOf(resultMap.get("script"));
            StringBuilder sb = new StringBuilder("");

            // Prepends asset scripts and a stylesheet; their relative paths resolve against
            // ASSET_BASEURL given below.
            if (isSwiper) {
                sb.append("<script src=\"js/jquery-1.7.0.min.js\"></script>\n");
                sb.append("<link rel=\"stylesheet\" href=\"css/swiper.css\">\n");
                sb.append("<script src=\"js/swiper.js\"></script>");
            }

            // HttpRequest stores a script with every 200, so an empty body reaches the else branch
            // and is reported as EMPTY.
            if (script != null && script.length() != 0) {
                // DASTATEOK fires before the page is loaded, not after it finishes.
                mAdCallback.adsCallback(AdConstants.Event.DASTATEOK, mUrl, slot);
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        Log.i("Tag", "Runnable running!");
                    }
                };

                sb.append("<body style=\"margin:0px\">");
                sb.append(script);
                sb.append("</body>");

                AdLog.i(TAG, "initView: script stringbuilder result = " + sb.toString());
                // The base URL lets the relative js/ and css/ paths load from app assets; the zero
                // body margin keeps the ad flush with the view.
                mWebView.loadDataWithBaseURL(AdConstants.Url.ASSET_BASEURL, sb.toString(), "text/html", "utf-8", null);
                mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

                // Every navigation inside the ad is blocked by returning true and is reported as
                // CLICKDA with the target URL, leaving the host to open it.
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // after clicked
                        mAdCallback.adsCallback(AdConstants.Event.CLICKDA, url, slot);
                        return true;
                    }
                    @Override
                    public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
                        // Load errors are reported with the request URL, not failingUrl.
                        mAdCallback.adsCallback(AdConstants.Event.ERROR, mUrl, slot);
                    }
                });
            } else {
                mAdCallback.adsCallback(AdConstants.Event.EMPTY, mUrl, slot);
            }
        }
        return mWebView;
    }

    /**
     * execute followed by get blocks the caller until doInBackground finishes. On interruption the
     * field keeps its earlier value, which is returned.
     */
    private Map initRequest(){
        HttpRequest request = new HttpRequest();
        try {
            Map inputMap = new HashMap<>();
            inputMap.put("url", mUrl);
            AsyncTask task = request.execute(inputMap);
            resultMap = (Map) task.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return resultMap;
    }
}
