/*
 * Ticket tab fragment: shows a post-season image in a web view, opens ticket sites from three
 * buttons, handles the shop quick menu handed over by the main activity, and hosts a top ad
 * banner. onCreateView hides the pennant-race layout, shows the post-season one and loads the
 * image page; onActivityCreated creates the ad SDK and its callback, and each onResume requests a
 * banner into ticketTopBanner using that callback. Banner clicks go through clicked, which loads
 * the ad URL in a web view never added to the screen and turns each navigation into an external
 * intent. initSDK must run before setupBanner's posted task, because that task reads adSDK and
 * adCallback.
 */
package kr.co.telrira.redss.app.scene;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lanrerex.adserver.AdCallback;
import com.lanrerex.adserver.AdSDK;

import java.net.URISyntaxException;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.custom.JKActionMenu;
import kr.co.telrira.redss.app.helper.KBOIntentHelper;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.util.Utils;

public class TicketWebFragment extends Fragment implements MainActivity.OnTopMenuListener, View.OnClickListener {
    /**
     * Web view that displays the generated post-season image page.
     */
    private WebView mWebView_pr;

    // Banner
    private FrameLayout ticketTopBanner;
    private LinearLayout ticketTopBannerLayout;
    AdSDK adSDK;
    AdCallback adCallback;

    private JKActionMenu mActionMenu;

    // 포스트시즌
    private LinearLayout postSeasonLayout;
    private ScrollView pennantRaceLayout;

    private boolean mLoadedFirstPage = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_ad_ticket, container, false);

        view.findViewById(R.id.ticketlink_btn).setOnClickListener(this);
        view.findViewById(R.id.interpark_btn).setOnClickListener(this);
        view.findViewById(R.id.lotttictike_btn).setOnClickListener(this);
        // Hides the tmp view, leaving the three ticket buttons as the visible entries.
        view.findViewById(R.id.tmp).setVisibility(View.GONE);

        // page
        mWebView_pr = (WebView)view.findViewById(R.id.webview_wv);

        postSeasonLayout = (LinearLayout) view.findViewById(R.id.post_season_layout);
        pennantRaceLayout = (ScrollView) view.findViewById(R.id.pennant_race_layout);

        // Post-season mode: the pennant-race scroll view is hidden, and the banner fields below
        // are bound to the post-season variants of the banner views.
        pennantRaceLayout.setVisibility(View.GONE);
        postSeasonLayout.setVisibility(View.VISIBLE);
        ticketTopBannerLayout = (LinearLayout) view.findViewById(R.id.ticket_top_banner_layout_post);
        ticketTopBanner = (FrameLayout) view.findViewById(R.id.ticket_top_banner_post);

        loadFirstPage();

        if (getUserVisibleHint()) {
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initSDK();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The page view statistic is sent only while the fragment is the visible page; the banner
        // is set up again on every resume regardless.
        if (getUserVisibleHint()) {
            //페이지
            KBONetwork.nonBlockNetwork().stats_pageview(
                    Utils.Unique.getDeviceId(getActivity()),
                    "kbo_apppage_00006");
        }

        setupBanner();
    }

    /**
     * Releases the web view created by the last banner click.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mClickWebView != null) {
            mClickWebView.destroy();
            mClickWebView = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Clears the web view cache, then loads a small inline HTML page that stretches a single image
     * to the full width with no margins.
     */
    public void loadFirstPage() {
        mWebView_pr.clearCache(true);

        String pageUrl = "https://m.shop.example/app/ticket_main.do";
        String version = Utils.AppInfo.getAppVersion( getActivity(), true );
        pageUrl += "?appv="+version;

        String imagUrl = "https://s3.ap-northeast-2.amazonaws.com/cbc-bucket/postseason/postseason.png";

        // html
        StringBuffer sb = new StringBuffer();
        sb.append("<HTML>");
        sb.append("<HEAD>");
        sb.append("</HEAD>");
        sb.append("<BODY style='margin:0; padding:0; text-align:center;'>");
        sb.append("<img width='100%' src=\"" + imagUrl + "\">");
        sb.append("</BODY>");
        sb.append("</HTML>");
        // Loads the markup as UTF-8 text/html; the image source is an absolute address, so it
        // resolves without relying on the base URL.
        mWebView_pr.loadDataWithBaseURL("a", sb.toString(), "text/html", "UTF-8", null);


    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tmp:
            {
                String url = "http://ticket.interpark.com";
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("web_url", url);
                getActivity().startActivity(intent);
                break;
            }

            case R.id.ticketlink_btn:
            {
                // Parses an intent-scheme URI and starts it only when the package it names has a
                // launch intent on the device; any exception is printed and the tap is ignored.
                try {
                    Intent intent = Intent.parseUri("http://ticketlink.dn.toastoven.net/mobile/sports/bridge.nhn?scheme=ticketlink://sportsCategory?categoryId=137", Intent.URI_INTENT_SCHEME);

                    PackageManager packageManager = getActivity().getPackageManager();
                    Intent info = packageManager.getLaunchIntentForPackage(intent.getPackage());
                    if(info != null) {
                        getActivity().startActivity(intent);
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }

                break;
            }

            // Opens the site inside the app's WebActivity, which reads the address from the
            // web_url extra.
            case R.id.interpark_btn:
            {
                String url = "http://ticket.interpark.com";
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("web_url", url);
                getActivity().startActivity(intent);
                break;
            }

            case R.id.lotttictike_btn:
            {
                String url = "http://ticket.giantsclub.com";
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("web_url", url);
                getActivity().startActivity(intent);
                break;
            }
            // Quick menu entries open shop pages through KBOIntentHelper; the three entries wired
            // in onUpdateTopMenu hide mActionMenu first, so they rely on that callback having run.
            case R.id.top_search_ib:
                KBOIntentHelper.showKBOWebActivity(this, "https://m.shop.example/app/shopProductSearch.do", "상품검색");
                break;
            case R.id.quick_mypage_ib:
                mActionMenu.hideMenu();
                KBOIntentHelper.showKBOWebActivity(this, "https://m.shop.example/app/mypageMain.do?app=y", "마이페이지");
                break;
            case R.id.quick_basket_ib:
                mActionMenu.hideMenu();
                KBOIntentHelper.showKBOWebActivity(this, "https://m.shop.example/app/shopBasket.do?app=y", "장바구니");
                break;
            case R.id.quick_delivery_ib:
                mActionMenu.hideMenu();
                KBOIntentHelper.showKBOWebActivity(this, "https://m.shop.example/app/mypageOrderDelivery.do?app=y", "주문/배송조회");
                break;

        }
    }

    /**
     * Called by the main activity: installs the quick-menu layout, keeps the menu so later clicks
     * can hide it, and routes its three buttons back to onClick.
     */
    @Override
    public void onUpdateTopMenu(ViewGroup layout, JKActionMenu actionMenu) {
        actionMenu.setMenuLayout(R.layout.inflate_actionmenu);
        mActionMenu = actionMenu;

        mActionMenu.findViewById(R.id.quick_mypage_ib).setOnClickListener(this);
        mActionMenu.findViewById(R.id.quick_basket_ib).setOnClickListener(this);
        mActionMenu.findViewById(R.id.quick_delivery_ib).setOnClickListener(this);
    }

    private void initSDK() {
        // SDK 초기화
        Log.d("광고고", "initSDK: SDK 초기화");
        adSDK = new AdSDK();

        // The state string decides the outcome: success shows the banner row, a click passes the
        // ad URL to clicked, and empty or any other state hides the row.
        adCallback = new AdCallback() {
            @Override
            public void adsCallback(String str, String url, View adView) {
                // setUpBannerAd의 콜백 함수 구현 구간
                if("dastateok".equals(str)) {
                    ticketTopBannerLayout.setVisibility(View.VISIBLE);
                    Log.e("TAG", "ticketBanner: 성공" + adView);
                } else if("clickda".equals(str)) {
                    // 배너 클릭 시 실행되는 구문 ex) 클릭 시 특정 페이지 열기
                    clicked(url);
                } else if("empty".equals(str)) {
                    ticketTopBannerLayout.setVisibility(View.GONE);
                    Log.e("TAG", "ticketBanner: 광고없음" + adView);
                } else {
                    ticketTopBannerLayout.setVisibility(View.GONE);
                    Log.e("TAG", "ticketBanner: 오류" + adView);
                }
            }
        };
    }

    /**
     * Hidden web view used for the most recent banner click, kept so it can be destroyed on the
     * next click or in onDestroy.
     */
    private WebView mClickWebView;

    /**
     * Replaces any earlier click web view, then loads the ad URL; the client intercepts each
     * navigation and returns true, so the web view itself renders nothing.
     */
    private void clicked(String url) {
        if (mClickWebView != null) {
            mClickWebView.destroy();
        }
        WebView webview = new WebView(getActivity());
        mClickWebView = webview;
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // intent: URIs start the named app when it has a launch intent, otherwise open its
                // market details page; parse and launch failures are only logged.
                if (url != null && url.startsWith("intent:")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        restrictToBrowsable(intent);
                        PackageManager packageManager = getActivity().getPackageManager();
                        Intent existPackage = packageManager.getLaunchIntentForPackage(intent.getPackage());
                        if (existPackage != null) {
                            startActivity(intent);
                        } else {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                            startActivity(marketIntent);
                        }
                    } catch (URISyntaxException e) {
                        Log.e("INTENT", e.getMessage());
                    } catch (ActivityNotFoundException e) {
                        Log.e("INTENT", "No activity found: " + e.getMessage());
                    }
                } else if (url != null && url.startsWith("market://")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            restrictToBrowsable(intent);
                            view.getContext().startActivity(intent);
                        }
                    } catch (URISyntaxException e) {
                        Log.e("market", e.getMessage());
                    } catch (ActivityNotFoundException e) {
                        Log.e("market", "No activity found: " + e.getMessage());
                    }
                } else {
                    // 그 외의 URL은 외부 앱으로 연다
                    try {
                        // Any other address is handed to whatever app handles ACTION_VIEW for it;
                        // with no handler the failure is only logged.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.e("VIEW", "No activity found: " + e.getMessage());
                    }
                }
                return true;
            }
        });
        webview.loadUrl(url);
    }

    /**
     * Limits a parsed intent to activities that accept browsable links by adding the BROWSABLE
     * category and clearing any explicit component and selector, so the URI cannot pick a specific
     * component to start.
     */
    private static void restrictToBrowsable(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
    }

    private void setupBanner() {
        Log.d("광고", "ticketBanner: 배너 세팅 시작");

        // Posting to the container's message queue delays the request until after the pending UI
        // work, so getWidth and getHeight are read later than onResume itself.
        ticketTopBanner.post(new Runnable() {
            @Override
            public void run() {
                String slotId = "YOUR_AD_SLOT_ID";
                int ctWidth = ticketTopBanner.getWidth();
                int ctHeight = ticketTopBanner.getHeight();

                WebView daWebView = adSDK.setUpBannerAd(
                        getActivity(),
                        ctWidth,
                        ctHeight,
                        slotId,
                        adCallback,
                        ticketTopBanner,
                        false
                );
                // The previous banner web view is removed before the new one is added, so repeated
                // resumes keep one banner in the container.
                ticketTopBanner.removeAllViews();
                ticketTopBanner.addView(daWebView);
            }
        });
    }
}
