/*
 * Shows a full-size popup that holds an ad banner web view. showPopupView inflates the popup,
 * stores the activity and ad data, and adds it to a container. Attaching it builds the ad SDK and
 * its callback and fetches ad data on a worker thread. Back on the UI thread, it schedules the
 * banner's creation a moment later. The SDK reports through the callback, which either reveals the
 * banner or follows a clicked link through a hidden web view, and detaching cancels the pending
 * setup and destroys both web views.
 */
package kr.co.telrira.redss.app.custom;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrerex.adserver.AdCallback;
import com.lanrerex.adserver.AdSDK;

import java.net.URISyntaxException;
import java.util.Map;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.core.KBOWebView;
import kr.co.telrira.redss.app.data.AdvertiseData;

public class EndPopupView extends RelativeLayout {


    ImageView default_iv;
    AdvertiseData mAdvertise;
    KBOWebView webview_wv;
    Activity mMainActivity;
    RelativeLayout detail_rl;
    AdSDK adSDK;
    AdCallback adCallback;
    FrameLayout wvcontainer;
    WebView daWebView;
    /**
     * Ad data written by the worker thread in onAttachedToWindow and handed to the SDK in
     * setPopup; null until that fetch returns.
     */
    Map map;
    WebView clickWebView;
    /**
     * Holds the delayed banner setup posted by setPopup so onDetachedFromWindow can cancel it.
     */
    Handler adshandler;

    public static  EndPopupView showPopupView(Activity act, ViewGroup containerView, AdvertiseData data){
        // Inflating against containerView with attachToRoot false only supplies layout params,
        // which the next line replaces so the popup fills the container.
        EndPopupView popupView	= (EndPopupView)(LayoutInflater.from(act).inflate(R.layout.inflate_endpopup, containerView, false));
        popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Both fields must be set before addView below, because adding to an attached container
        // runs onAttachedToWindow, which reads mAdvertise.
        popupView.mMainActivity	= act;
        popupView.mAdvertise	= data;
        containerView.addView(popupView);
        popupView.wvcontainer   = (FrameLayout) popupView.findViewById(R.id.wvcontainer);
        popupView.default_iv	= (ImageView)popupView.findViewById(R.id.default_iv);
        return popupView;
    }


    public EndPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        wvcontainer   = (FrameLayout) findViewById(R.id.wvcontainer);
        default_iv	= (ImageView)findViewById(R.id.default_iv);

        if(mAdvertise != null) {
            default_iv.setVisibility(GONE);
            if(mAdvertise.mLink != null && mAdvertise.mLink.length() > 0) {

            }
        } else {
            default_iv.setVisibility(VISIBLE);
        }

        // The SDK and callback have to exist before the worker thread below calls adSDK.getAdData.
        initSDK();

        // The ad data is fetched off the UI thread; the popup's ad is set up once it is back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                map = adSDK.getAdData(getContext(), "sta_xanthuskbo_8");
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A null window token means the popup was detached while the fetch ran, so
                        // no banner is set up for it.
                        if (getWindowToken() != null) {
                            setPopup();
                        }
                    }
                });
            }
        }).start();

    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the pending runnable stops it from adding a web view after the popup has left
        // the window.
        if (adshandler != null) {
            adshandler.removeCallbacksAndMessages(null);
        }
        if (daWebView != null) {
            wvcontainer.removeView(daWebView);
            daWebView.destroy();
            daWebView = null;
        }
        if (clickWebView != null) {
            clickWebView.destroy();
            clickWebView = null;
        }
        super.onDetachedFromWindow();
    }

    public AdvertiseData getAdvertise(){
        return mAdvertise;
    }

    public void reloadContent(){
        if(mAdvertise != null) {
            mAdvertise.showContent(webview_wv);
        }
    }


    private void initSDK(){

        Log.d("광고고", "initSDK: SDK 초기화");

        adSDK = new AdSDK();
        adCallback = new AdCallback() {
            @Override
            public void adsCallback(String findOut, String url, View wvcontainer) {
                if("dastateok".equals(findOut)){
                    Log.e("TAG", "END: 성공");

                    wvcontainer.setVisibility(VISIBLE);
                }
                else if("clickda".equals(findOut)){
                    clicked(url);
                } else if ("empty".equals(findOut)){
                    Log.e("TAG","END: SDK 광고 없습니다");
                }
                else{
                    Log.e("TAG","END: SDK 호출오류");
                }
            }
        };
    }

    /**
     * The clicked URL loads in a web view that is never put on screen. Every navigation the page
     * then triggers is intercepted, because shouldOverrideUrlLoading always returns true, and is
     * handed to another app as an intent.
     */
    private void clicked(String url){

        WebView wv= new WebView(mMainActivity.getApplicationContext());
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Clearing component and selector and adding BROWSABLE limits the intent to
                // browsable filters. If the target package has no launch intent, its market
                // details page opens instead.
                if (url != null && url.startsWith("intent:")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        Intent existPackage = mMainActivity.getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                        if (existPackage != null) {
                            mMainActivity.startActivity(intent);
                        }
                        else {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("market://details?id="+intent.getPackage()));
                            mMainActivity.startActivity(marketIntent);
                        }
                    } catch (URISyntaxException e) {
                        Log.e("INTENT",e.getMessage());
                    } catch (ActivityNotFoundException e) {
                        Log.e("INTENT", "no activity for ad link", e);
                    }
                }
                else if(url != null && url.startsWith("market://")){
                    try {

                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            mMainActivity.startActivity(intent);
                        }

                    } catch (URISyntaxException e) {
                        Log.e("market",e.getMessage());
                    } catch (ActivityNotFoundException e) {
                        Log.e("market", "no activity for ad link", e);
                    }
                }
                else {

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try {
                        mMainActivity.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Log.e("VIEW", "no activity for ad link", e);
                    }


                }

                return true;
            }
        });
        // Only one click web view is kept; the previous one is destroyed before it is replaced.
        if (clickWebView != null) {
            clickWebView.destroy();
        }
        clickWebView = wv;
        wv.loadUrl(url);



    }




    /**
     * This runs on the UI thread because it is posted from the fetch thread, so the new Handler
     * uses the main looper. The 300 ms delay gives wvcontainer time to be laid out, since its size
     * is read only when the runnable runs. Each call replaces adshandler, so detaching cancels
     * only the latest setup.
     */
    private void setPopup() {

        Log.d("광고","setupBanner: 배너 세팅 시작");

        adshandler = new Handler();

        adshandler.postDelayed(new Runnable() {
            public void run() {

                int ctWidth = wvcontainer.getWidth();
                int ctHeight = wvcontainer.getHeight();

                WebView wv = adSDK.setUpBannerScript(mMainActivity.getApplicationContext(), ctWidth, ctHeight, map, adCallback, wvcontainer, false);
                daWebView = wv;
                wvcontainer.addView(wv);

            }
        }, 300);

    }

}
