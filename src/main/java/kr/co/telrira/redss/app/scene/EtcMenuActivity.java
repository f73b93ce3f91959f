/*
 * Activity for a secondary menu screen. Each menu row opens another screen or an in-app web page,
 * and the settings row first fetches the push settings. The screen has two kinds of banners. The
 * first kind is two in-app banner pagers fed by the AdvertiseManager lists for "etc-top" and
 * "etc-bot". The second kind is two containers that an external ad SDK fills again on every
 * resume. The SDK's shared callback hides a container's wrapping layout when no ad or an error
 * comes back. Ad clicks are loaded in a hidden WebView that turns each navigated URL into an
 * activity launch. onResume must call initSDK before setupBanner, because the posted banner
 * requests read adSDK and adCallback.
 */
package kr.co.telrira.redss.app.scene;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrerex.adserver.AdCallback;
import com.lanrerex.adserver.AdSDK;

import java.net.URISyntaxException;
import java.util.ArrayList;

import kr.co.telrira.redss.app.KBOApplication;
import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.BannerAdapter;
import kr.co.telrira.redss.app.core.KBOFragmentActivity;
import kr.co.telrira.redss.app.custom.JKActionMenu;
import kr.co.telrira.redss.app.custom.JKBannerLayout;
import kr.co.telrira.redss.app.data.AdvertiseData;
import kr.co.telrira.redss.app.data.AdvertiseManager;
import kr.co.telrira.redss.app.data.MemberData;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.helper.JKAnimationHelper;
import kr.co.telrira.redss.app.helper.SharedPrefHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;
import kr.co.telrira.redss.app.util.JKJSONExtension;
import kr.co.telrira.redss.app.util.Utils;

import org.json.JSONObject;

public class EtcMenuActivity extends KBOFragmentActivity implements View.OnClickListener, MainActivity.OnTopMenuListener {
    /**
     * Wraps the top SDK ad container; the ad callback hides this whole layout when the top slot
     * returns no ad or an error.
     */
    private LinearLayout etcTopBannerLayout;
    /**
     * Container the top SDK ad WebView is added to; the callback compares its identity with this
     * field to tell which slot answered.
     */
    private FrameLayout etcTopBanner;
    /**
     * Bottom counterpart of etcTopBannerLayout, hidden on an empty or failed bottom slot.
     */
    private LinearLayout etcBottomBannerLayout;
    private FrameLayout etcBottomBanner;
    /**
     * In-app banner pagers, separate from the SDK containers; their content comes from the
     * interfaces set in initBanner.
     */
    JKBannerLayout etc_topbanner;
    JKBannerLayout etc_botbanner;
    /**
     * Shows the member's photo when logged in, otherwise a static icon; written by setInfo.
     */
    ImageView myprofile_iv;
    /**
     * Marker on the event row, visible only while the stored event count is positive.
     */
    private ImageView eventNewIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_etc_menu);

        ((TextView) findViewById(R.id.popup_title_tv)).setText(getString(R.string.etcmenu_top_title));
        findViewById(R.id.popup_close_ib).setOnClickListener(this);

        findViewById(R.id.notice_rl).setOnClickListener(this);
        findViewById(R.id.event_rl).setOnClickListener(this);
        findViewById(R.id.club_rl).setOnClickListener(this);
        findViewById(R.id.apps_rl).setOnClickListener(this);
        findViewById(R.id.setting_rl).setOnClickListener(this);
        findViewById(R.id.cooperate_rl).setOnClickListener(this);
        findViewById(R.id.mykbo_rl).setOnClickListener(this);
        findViewById(R.id.customer_rl).setOnClickListener(this);
        // Must be found before setInfo runs at the end of onCreate, since setInfo writes to it
        // without a null check.
        myprofile_iv = (ImageView) findViewById(R.id.temp_for_rl25);

        etcTopBannerLayout = (LinearLayout) findViewById(R.id.ect_top_banner_layout);
        etcTopBanner = (FrameLayout) findViewById(R.id.ect_top_banner);
        etcBottomBannerLayout = (LinearLayout) findViewById(R.id.ect_bottom_banner_layout);
        etcBottomBanner = (FrameLayout) findViewById(R.id.ect_bottom_banner);
        etc_topbanner = (JKBannerLayout) findViewById(R.id.etc_topbanner);
        etc_botbanner = (JKBannerLayout) findViewById(R.id.etc_botbanner);
        // Installs the banner interfaces on both pager layouts before updateBanner is called on
        // each, and records view stats for their first banners.
        initBanner();
        etc_topbanner.updateBanner();
        etc_botbanner.updateBanner();
        SharedPrefHandler prefHandler = SharedPrefHandler.getInstance(this);

        eventNewIv = (ImageView) findViewById(R.id.event_new_iv);

        // A count of zero or less hides the marker, so GONE frees its space rather than leaving a
        // blank gap.
        if (prefHandler.getAndroidEventCount() > 0) {
            eventNewIv.setVisibility(View.VISIBLE);
        } else {
            eventNewIv.setVisibility(View.GONE);
        }

        setInfo();
        // Reports a page view for this screen keyed by device id through the non-blocking network
        // client, so onCreate does not wait on it.
        KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), "kbo_apppage_00005");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (myprofile_iv != null) {
            // Re-run on each resume so a login or logout made in another screen changes the
            // profile image on return.
            setInfo();
        }
        // A fresh AdSDK and callback are made on every resume, and then both containers request
        // new ads.
        initSDK();
        setupBanner();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Destroys the hidden click WebView left by the last ad click and drops the reference so
        // the activity is not retained.
        if (mClickWebView != null) {
            mClickWebView.destroy();
            mClickWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each row opens one destination; rows without a registered listener never reach this
        // switch.
        switch (v.getId()) {
            case R.id.mykbo_rl: {
                Intent intent = null;
                // Logged-out users are sent to the login screen instead of the personal page.
                if (!UserInformation.getInstance().isLogin()) {
                    intent = new Intent(this, LoginActivity.class);
                } else {
                    intent = new Intent(this, MykboPopupActivity.class);
                }
                startActivity(intent);
            }
            break;
            case R.id.notice_rl: {
                Intent intent = new Intent(this, WebActivity.class);
                // The web screen receives the notice list address and the localized title as
                // extras, and a separate page-view stat is sent for the notice list.
                intent.putExtra("web_url", "https://kboapi.redss.co.kr/notice/notice_list.php?idx=&popup=no");
                intent.putExtra("top_title", getResources().getText(R.string.etcmenu_notice));
                startActivity(intent);
                KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), "kbo_apppage_00010");
            }
            break;
            case R.id.event_rl: {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("web_url", "https://kboapi.redss.co.kr/notice/event_list.php?flag=1&popup=no");
                intent.putExtra("top_title", getResources().getText(R.string.etcmenu_event));
                startActivity(intent);
                KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), "kbo_apppage_00011");
            }
            break;
            case R.id.club_rl: {
                Intent intent = new Intent(this, ClubPopupActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.apps_rl: {
                Intent intent = new Intent(this, KboAppsPopupActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.setting_rl: {
                // Fetches push settings with the blocking client. The handler opens
                // SettingActivity whether or not the request failed, so settings always open, but
                // the application's push flags are refreshed only on success.
                KBONetwork_old.blockNetwork(this).getPushSetting(Utils.Unique.getDeviceId(this), new KBOHttpResponseHandler_old(true) {
                    @Override
                    public void onResult(int statusCode, java.lang.Throwable e, boolean fail) {
                        KBOApplication app = (KBOApplication) getApplication();
                        if (!fail) {
                            JSONObject obj = getResult().optJSONObject("data");
                            // Each flag is true only when the field equals "y" ignoring case, so
                            // "Y" gives true and "n" gives false.
                            app.setmApp_push_recv(JKJSONExtension.optString(obj, "app_push_recv_yn").equalsIgnoreCase("y"));
                            app.setmTeam_push_recv(JKJSONExtension.optString(obj, "team_push_recv_yn").equalsIgnoreCase("y"));
                            app.setmFanzone_push_recv(JKJSONExtension.optString(obj, "community_push_recv_yn").equalsIgnoreCase("y"));
                            app.setmMessage_push_recv(JKJSONExtension.optString(obj, "message_push_recv_yn").equalsIgnoreCase("y"));
                        }
                        Intent intent = new Intent(EtcMenuActivity.this, SettingActivity.class);
                        // SINGLE_TOP reuses a SettingActivity already at the top of the stack
                        // instead of stacking a second copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                });

            }
            break;
            case R.id.cooperate_rl: {
                Intent intent = new Intent(this, CooperatePopupActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.customer_rl: {
                Intent intent = new Intent(this, CustomerPopupActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.popup_close_ib:
                // The close button simply finishes this screen, returning to whatever launched it.
                finish();
                break;
            case R.id.webzine_rl: {
                Intent intent = new Intent(this, WebzinePopupActivity.class);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * Logged in: loads the member image with member_noimg as the fallback drawable and the ".200"
     * suffix as passed. Logged out: shows the menu icon directly.
     */
    public void setInfo() {
        UserInformation user = UserInformation.getInstance();
        if (user.isLogin()) {
            MemberData memberData = UserInformation.getInstance().convertMemberData();
            AUILHelper.displayMemberImage(memberData, myprofile_iv, R.drawable.member_noimg, ".200");
        } else {
            myprofile_iv.setImageResource(R.drawable.moremenu_mykbo);
        }
    }

    /**
     * Each interface method re-reads the list from AdvertiseManager on every call rather than
     * caching it, so the count and the adapter reflect the current list.
     */
    public void initBanner() {
        etc_topbanner.setBannerInterface(new JKBannerLayout.OnBannerInterface() {
            @Override
            public FragmentPagerAdapter getPagerAdapter() {
                final ArrayList<AdvertiseData> banner = AdvertiseManager.getInstance().getBanners("etc-top");
                BannerAdapter mAdapter = new BannerAdapter(getSupportFragmentManager(), banner);
                return mAdapter;
            }

            @Override
            public int getBannerCount() {
                final ArrayList<AdvertiseData> banner = AdvertiseManager.getInstance().getBanners("etc-top");
                // An empty list gives a count of zero, which the pager layout receives as-is.
                return banner.size();
            }
        });
        etc_botbanner.setBannerInterface(new JKBannerLayout.OnBannerInterface() {
            @Override
            public FragmentPagerAdapter getPagerAdapter() {
                final ArrayList<AdvertiseData> banner = AdvertiseManager.getInstance().getBanners("etc-bot");
                BannerAdapter mAdapter = new BannerAdapter(getSupportFragmentManager(), banner);
                return mAdapter;
            }

            @Override
            public int getBannerCount() {
                final ArrayList<AdvertiseData> banner = AdvertiseManager.getInstance().getBanners("etc-bot");
                return banner.size();
            }
        });

        // Only the first banner of each slot gets a view stat here, recorded once per onCreate; a
        // slot with an empty list records nothing.
        ArrayList<AdvertiseData> banner = AdvertiseManager.getInstance().getBanners("etc-top");
        if (banner.size() > 0) {
            AdvertiseData bannerData = banner.get(0);
            bannerData.updateViewStats(this);
        }
        banner = AdvertiseManager.getInstance().getBanners("etc-bot");
        if (banner.size() > 0) {
            AdvertiseData bannerData = banner.get(0);
            bannerData.updateViewStats(this);
        }
    }

    /**
     * Called to let this screen adjust the shared top bar; it hides the search and top-menu
     * buttons with an animation.
     */
    @Override
    public void onUpdateTopMenu(final ViewGroup layout, JKActionMenu actionMenu) {
        JKAnimationHelper.goneAnimation(layout.findViewById(R.id.top_search_ib));
        JKAnimationHelper.goneAnimation(layout.findViewById(R.id.topmenu_ib));
    }

    AdSDK adSDK;
    AdCallback adCallback;

    /**
     * Builds the SDK and the one callback shared by both slots. The callback tells the slots apart
     * by the container view it receives.
     */
    private void initSDK() {
        Log.d("광고고", "initSDK: SDK 초기화");
        adSDK = new AdSDK();
        adCallback = new AdCallback() {
            @Override
            public void adsCallback(String data, String data2, View container) {
                // data : dastateok 성공시 , clickda 클릭시
                if ("dastateok".equals(data)) {
                    // A successful load only logs; the ad WebView was already added to the
                    // container by the banner setup.
                    Log.e("TAG", "etcBanner: 성공" + container);

                } else if ("clickda".equals(data)) {
                    // On a click the second string is treated as the URL to open and handed to
                    // clicked.
                    clicked(data2);
                } else {
                    // "empty" means no ad, and any other unrecognised value is handled as an
                    // error. Both hide the matching wrapping layout, and a container matching
                    // neither field only logs.
                    if ("empty".equals(data)) {
                        if(container == etcTopBanner){
                            etcTopBannerLayout.setVisibility(View.GONE);
                            Log.e("TAG", "etcTopBannerLayout: 광고없음" + container);
                        }else if(container == etcBottomBanner){
                            etcBottomBannerLayout.setVisibility(View.GONE);
                            Log.e("TAG", "etcBottomBannerLayout: 광고없음" + container);
                        }
                    } else {
                        if(container == etcTopBanner){
                            etcTopBannerLayout.setVisibility(View.GONE);
                            Log.e("TAG", "etcTopBannerLayout: 오류" + container);
                        }else if(container == etcBottomBanner){
                            etcBottomBannerLayout.setVisibility(View.GONE);
                            Log.e("TAG", "etcBottomBannerLayout: 오류" + container);
                        }
                        // Logged for every error result, in addition to the per-slot message
                        // above.
                        Log.e("TAG", "ticketBanner: 오류" + container);
                    }
                }
            }
        };
    }

    private WebView mClickWebView;

    /**
     * Loads the click URL in a WebView that is never attached to the screen. Every navigation it
     * makes is intercepted and turned into an activity launch. Only one click WebView is kept, and
     * the previous one is destroyed first.
     */
    private void clicked(String data) {

        if (mClickWebView != null) {
            mClickWebView.destroy();
        }
        // Built on the application context so the off-screen view does not hold this activity.
        WebView webView = new WebView(getApplicationContext());
        mClickWebView = webView;

        webView.setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url != null && url.startsWith("intent:")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // ad links may only reach browsable activities, never an explicit component
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);

                        Intent existPackage = getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                        if (existPackage != null) {
                            startActivity(intent);
                        } else {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                            startActivity(marketIntent);
                        }
                    } catch (URISyntaxException e) {
                        // A malformed intent URI is logged and dropped; no fallback page is
                        // opened.
                        Log.e("INTENT", e.getMessage());
                    } catch (ActivityNotFoundException e) {
                        Log.e("INTENT", "no activity for ad link", e);
                    }
                }
                else if (url != null && url.startsWith("market://")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                        }
                    } catch (URISyntaxException e) {
                        Log.e("market", e.getMessage());
                    } catch (ActivityNotFoundException e) {
                        Log.e("market", "no activity for ad link", e);
                    }
                }
                else {
                    try {
                        // Any other URL, such as an http link, is handed to whichever app handles
                        // ACTION_VIEW for it.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.e("VIEW", "no activity for ad link", e);
                    }
                }
                // Returning true stops the hidden WebView from loading the URL itself, so every
                // hop ends as an external launch.
                return true;
            }
        });
        // Starts the chain; each redirect the click URL makes passes through
        // shouldOverrideUrlLoading above.
        webView.loadUrl(data);
    }

    /**
     * Posting to the container defers the request until after layout, so the container's measured
     * size is passed to the SDK rather than zero.
     */
    private void setupBanner() {
        Log.d("광고", "fenzoneBanner: 배너 세팅 시작");
        etcTopBanner.post(new Runnable() {
            @Override
            public void run() {
                // Slot id for the top container. The container and the shared callback are passed
                // so results for this slot come back with etcTopBanner as the container.
                String slotId = "sta_xanthuskbo_12";
                int ctWidth = etcTopBanner.getWidth();
                int ctHeight = etcTopBanner.getHeight();

                /**
                 * @ Sdk : Context, width, height, slotId, AdCallback, View Container, boolean isPrivate
                 * @ return value : WebView ( Ad )
                 * - 반드시 webview를 컨테이너에 add 합니다.
                 */
                WebView daWebView = adSDK.setUpBannerAd(getApplicationContext(), ctWidth, ctHeight, slotId, adCallback, etcTopBanner, false);
                // The SDK returns the ad as a WebView and requires the caller to add it to the
                // container. The previous resume's view is removed first.
                etcTopBanner.removeAllViews();
                etcTopBanner.addView(daWebView);
            }
        });
        // The bottom slot is requested independently with its own posted runnable, so either slot
        // can fail or be empty alone.
        setEtcBottomBanner();
    }

    /**
     * Same sequence as the top slot, using the bottom container's size and a separate slot id.
     */
    private void setEtcBottomBanner() {
        etcBottomBanner.post(new Runnable() {
            @Override
            public void run() {
                String slotId = "sta_xanthuskbo_13";
                int ctWidth = etcBottomBanner.getWidth();
                int ctHeight = etcBottomBanner.getHeight();

                /**
                 * @ Sdk : Context, width, height, slotId, AdCallback, View Container, boolean isPrivate
                 * @ return value : WebView ( Ad )
                 * - 반드시 webview를 컨테이너에 add 합니다.
                 */
                WebView daWebView = adSDK.setUpBannerAd(getApplicationContext(), ctWidth, ctHeight, slotId, adCallback, etcBottomBanner, false);
                // Clears the ad WebView added on the previous resume before adding the new one, so
                // ads do not pile up in the container.
                etcBottomBanner.removeAllViews();
                etcBottomBanner.addView(daWebView);
            }
        });
    }
}
