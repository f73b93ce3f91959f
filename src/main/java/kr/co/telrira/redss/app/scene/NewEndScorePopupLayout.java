/*
 * Shows game results from a push as a dialog-like window over the lock screen, with an ad in the
 * frame below. onCreate reads the push bundle, builds the score rows through setData, sends a page
 * view, then starts the ad. A missing bundle, a null param or a parse error closes the popup
 * before the statistics and ad steps. A tap on the score list either logs a page hit, opens a web
 * link, or relaunches the app through IntroActivity with the push extras, and then closes the
 * popup. The ad is fetched on a background thread and added on the main thread through mHandler.
 */
package kr.co.telrira.redss.app.scene;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrerex.adserver.AdCallback;
import com.lanrerex.adserver.AdSDK;

import java.util.Map;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.helper.KBOHelper;
import kr.co.telrira.redss.app.helper.PushActionHelper;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.util.Utils;

/**
 * 경기결과 팝업 (push type RESULT). The push "action" JSON comes in the "bundle" extra; one score
 * row is shown per game of its gamedata, or one row from the param itself.
 */
public class NewEndScorePopupLayout extends Activity {

    LinearLayout scorelist_ll;
    FrameLayout ad_iv;

    String pageCode;

    /**
     * Written by the ad thread and read in the runnable it posts to the main thread.
     */
    Map resultMap;
    Handler mHandler = null;

    AdSDK adSDK;
    AdCallback adCallback;

    private Bundle mBundle;
    private PushActionHelper mPushHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags wake the screen, keep it on, show the popup over the keyguard and dim
        // what is behind it to 0.7.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.7f;
        getWindow().setAttributes(lpWindow);

        // requestWindowFeature must run before setContentView, so it comes before the layout is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_score_popup);

        scorelist_ll = (LinearLayout) findViewById(R.id.scorelist_ll);
        ad_iv = (FrameLayout) findViewById(R.id.ad_iv);
        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Push Action
        mBundle = getIntent().getBundleExtra("bundle");
        // Without the bundle there is no push data to show.
        if (mBundle == null) {
            finish();
            return;
        }
        mPushHelper = new PushActionHelper(mBundle);

        try {
            // getPushParam may return null, and setData closes the popup in that case.
            setData(mPushHelper.getPushParam());
        } catch (Exception e) {
            // A bad logo index or other malformed push data closes the popup.
            e.printStackTrace();
            finish();
            return;
        }
        // setData may already have called finish. Stopping here keeps the page view and the ad
        // request from running for a closing popup.
        if (isFinishing()) {
            return;
        }
        // pageCode was set by setData from the push's pgcode.
        KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), pageCode);

        initSDK();
        initSDKForFragment("YOUR_AD_SLOT_ID");
    }

    public void setData(final PushActionHelper.PushParam param) {
        // A push without param has nothing to show, so the popup closes.
        if (param == null) {
            finish();
            return;
        }

        // Old rows are cleared first, so calling this again does not append to them.
        scorelist_ll.removeAllViews();
        // All rows must show, not only what fits the layout's fixed height.
        scorelist_ll.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // A push with a gamedata list gets one row per game; otherwise the param itself is shown
        // as a single game. For example, gamedata with 5 games gives 5 rows.
        if (param.gamedata != null && !param.gamedata.isEmpty()) {
            for (PushActionHelper.PushParam game : param.gamedata) {
                addScoreRow(game);
            }
        } else {
            addScoreRow(param);
        }

        scorelist_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // action2 "no" only logs a page hit. A value starting with http opens in a browser
                // as a new task and is also logged. The relaunch through the app sends no hit from
                // here.
                if ("no".equals(param.action2)) {
                    sendPageHit();
                } else if (param.action2 != null && param.action2.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param.action2));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    sendPageHit();
                } else {
                    // Anything else opens the app as from the push; its RESULT handling shows the
                    // schedule.
                    Intent intent = new Intent(NewEndScorePopupLayout.this, IntroActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // run_from_gcm together with the original bundle makes IntroActivity pass the
                    // extras on to MainActivity, which then runs the push action.
                    intent.putExtra("run_from_gcm", true);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                }
                // The popup closes on any tap, whichever branch ran.
                finish();
            }
        });
        // The click handler reads pageCode only when tapped, so setting it after the listener
        // still gives the handler the push's value.
        pageCode = param.pgcode;
    }

    private void addScoreRow(PushActionHelper.PushParam param) {
        View v = LayoutInflater.from(this).inflate(R.layout.listitem_end_score, scorelist_ll, false);
        TextView vTeam_tv = (TextView) v.findViewById(R.id.vteam_tv);
        TextView hTeam_tv = (TextView) v.findViewById(R.id.hteam_tv);
        TextView vScore_tv = (TextView) v.findViewById(R.id.vscore_tv);
        TextView hScore_tv = (TextView) v.findViewById(R.id.hscore_tv);
        ImageView vLogo_iv = (ImageView) v.findViewById(R.id.vlogo_iv);
        ImageView hLogo_iv = (ImageView) v.findViewById(R.id.hlogo_iv);
        LinearLayout status_c = (LinearLayout) v.findViewById(R.id.status_c_ll);
        LinearLayout status_e = (LinearLayout) v.findViewById(R.id.status_e_ll);

        // A side without a logo index leaves its logo, name and score empty. The index is parsed
        // as an int into the club logo array; a non-number throws, and onCreate catches that and
        // closes the popup.
        if (param.alogo != null && param.alogo.length() != 0) {
            vLogo_iv.setImageDrawable(KBOHelper.getClubLogos(getApplicationContext()).getDrawable(Integer.parseInt(param.alogo)));
            vTeam_tv.setText(param.aname);
            vScore_tv.setText(param.ascore);
        }
        if (param.hlogo != null && param.hlogo.length() != 0) {
            hLogo_iv.setImageDrawable(KBOHelper.getClubLogos(getApplicationContext()).getDrawable(Integer.parseInt(param.hlogo)));
            hTeam_tv.setText(param.hname);
            hScore_tv.setText(param.hscore);
        }
        // cancel "1" shows the cancelled marker; any other value, including null, shows the ended
        // marker.
        if ("1".equals(param.cancel)) {
            status_c.setVisibility(View.VISIBLE);
        } else {
            status_e.setVisibility(View.VISIBLE);
        }
        scorelist_ll.addView(v);
    }

    private void sendPageHit() {
        // No hit is sent without a page code.
        if (pageCode != null && pageCode.length() > 0) {
            KBONetwork.nonBlockNetwork().stats_pagehit(Utils.Unique.getDeviceId(this), pageCode);
        }
    }

    /**
     * 광고 SDK 초기화
     */
    private void initSDK() {
        adSDK = new AdSDK();
        adCallback = new AdCallback() {
            // Unlike the score popup, a missing ad keeps the popup: the scores are its content.
            @Override
            public void adsCallback(String state, String url, View container) {
                // A loaded ad is only logged.
                if ("dastateok".equals(state)) {
                    Log.e("TAG", "경기결과: 성공");
                } else if ("clickda".equals(state)) {
                    // A click opens the ad link only when it starts with http.
                    if (url != null && url.startsWith("http")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                } else if ("empty".equals(state)) {
                    Log.e("TAG", "경기결과: SDK 광고 없습니다");
                } else {
                    Log.e("TAG", "경기결과: SDK 호출오류");
                }
            }
        };
    }

    private void initSDKForFragment(final String slotid) {
        // Created on the main thread, so the runnables posted to it run there.
        mHandler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Ad data is fetched off the UI thread; the ad view is built once it is back.
                resultMap = adSDK.getAdData(NewEndScorePopupLayout.this.getApplicationContext(), slotid);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The popup may have closed while the request ran, and a null map means
                        // there is no ad to show.
                        if (isFinishing() || resultMap == null) {
                            return;
                        }
                        int ctWidth = ad_iv.getWidth();
                        int ctHeight = ad_iv.getHeight();
                        // Before layout the frame measures 0 by 0, so 750 by 750 is used instead.
                        if (ctWidth == 0 && ctHeight == 0) {
                            ctWidth = 750;
                            ctHeight = 750;
                        }
                        WebView daWebView = adSDK.setUpBannerScript(NewEndScorePopupLayout.this.getApplicationContext(), ctWidth, ctHeight, resultMap, adCallback, ad_iv, false);
                        // The banner web view built by the SDK is added into the ad frame.
                        ad_iv.addView(daWebView);
                    }
                });
            }
        }).start();
    }
}
