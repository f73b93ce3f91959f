/*
 * Shows a game-score popup built from a push: visiting and home logos, names and scores, the game
 * status, and an ad banner WebView that AdSDK creates inside the ad_iv container. The constructor
 * inflates the layout, creates the SDK and its callback, finds the views and queues the banner.
 * createLayout then sets pushHelper and the close callback, and onAttachedToWindow copies the push
 * parameter into the views. The close button, a press on the layout and the back key all end in
 * onClosedGcmPopup, so the callback must be set before the user can interact.
 */
package kr.co.telrira.redss.app.scene;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrerex.adserver.AdCallback;
import com.lanrerex.adserver.AdSDK;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.gcm.GcmPopupService;
import kr.co.telrira.redss.app.helper.KBOHelper;
import kr.co.telrira.redss.app.helper.PushActionHelper;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.util.Utils;

public class AdScorePopupLayout extends FrameLayout {

    RelativeLayout mainLayout;
    PushActionHelper pushHelper;
    /**
     * action holds the URI opened by a tap on the image, and pageCode is the code reported as a
     * page hit after that tap.
     */
    String action;
    String pageCode;
    Bitmap backImage;
    GcmPopupService.OnClosedGcmPopup gcmPopup;
    TextView vTeam_tv;
    TextView hTeam_tv;
    TextView vScore_tv;
    TextView hScore_tv;
    ImageView vLogo_iv;
    ImageView hLogo_iv;
    TextView game_status_tv;
    LinearLayout back_rl;

    public static AdScorePopupLayout createLayout(Context context, PushActionHelper pushHelper, Bitmap backImage, GcmPopupService.OnClosedGcmPopup onClosedGcmPopup) {

        AdScorePopupLayout ll = new AdScorePopupLayout(context);
        ll.pushHelper = pushHelper;
        ll.gcmPopup = onClosedGcmPopup;

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(lp);

        return ll;
    }

    Context context;
    FrameLayout ad_iv; //광고 이미지를 담을 레이아웃

    AdSDK adSDK; //광고 SDK
    AdCallback adCallback; //광고 SDK 콜백


    public AdScorePopupLayout(Context context) {
        super(context);

        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root the inflated layout loses its XML root params and takes FrameLayout's
        // default match-parent params in addView.
        mainLayout = (RelativeLayout) inflater.inflate(R.layout.activity_ad_score_popup, null);

        addView(mainLayout);

        // Runs before setPopup because the queued banner runnable reads adSDK and adCallback when
        // it executes.
        initSDK();//SDK 세팅

        ad_iv = (FrameLayout) mainLayout.findViewById(R.id.ad_iv);
        vTeam_tv = (TextView) mainLayout.findViewById(R.id.vteam_tv);
        hTeam_tv = (TextView) mainLayout.findViewById(R.id.hteam_tv);
        vScore_tv = (TextView) mainLayout.findViewById(R.id.vscore_tv);
        hScore_tv = (TextView) mainLayout.findViewById(R.id.hscore_tv);
        vLogo_iv = (ImageView) mainLayout.findViewById(R.id.vlogo_iv);
        hLogo_iv = (ImageView) mainLayout.findViewById(R.id.hlogo_iv);
        game_status_tv = (TextView) mainLayout.findViewById(R.id.game_status_tv);
        back_rl = (LinearLayout) mainLayout.findViewById(R.id.back_rl);

        setPopup();//광고배너 세팅

        // gcmPopup is still null inside the constructor; it is read only when the click happens,
        // after createLayout has set it.
        mainLayout.findViewById(R.id.close_ib).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gcmPopup.onClosedGcmPopup();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        setFocusableInTouchMode(true);
        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A press that reaches the layout itself, or a touch reported outside it, closes
                // the popup.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE
                        || event.getAction() == MotionEvent.ACTION_DOWN) {
                    gcmPopup.onClosedGcmPopup();
                    return true;
                }
                return false;
            }
        });

        // Fills the views on each attach from whatever parameter pushHelper holds at that moment.
        setData(pushHelper.getPushParam());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }


    private void resizeTextView(TextView textView) {

        Paint paint = textView.getPaint();
        String text = textView.getText().toString();
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        // The width becomes the rounded measured text width in pixels, so 88.4 gives 88; the view
        // must have layout params.
        params.width = (int) Math.round(paint.measureText(text));
        textView.setLayoutParams(params);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Because the action is not checked, the back key's down and up events each reach the
        // close callback.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            gcmPopup.onClosedGcmPopup();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    public void setData(PushActionHelper.PushParam param) {

        if (param != null) {
            // The logo string is parsed as an integer index into the club logo set, so "3" picks
            // drawable 3; a non-numeric string throws NumberFormatException out of setData. The
            // team name is set only when a logo is given.
            if (param.alogo != null && param.alogo.length() != 0) {
                vLogo_iv.setImageDrawable(KBOHelper.getClubLogos(getContext()).getDrawable(Integer.parseInt(param.alogo)));
                vTeam_tv.setText(param.aname);
            }

            // Scores and status are set even when null, which a TextView shows as empty text.
            vScore_tv.setText(param.ascore);

            if (param.hlogo != null && param.hlogo.length() != 0) {
                hLogo_iv.setImageDrawable(KBOHelper.getClubLogos(getContext()).getDrawable(Integer.parseInt(param.hlogo)));
                hTeam_tv.setText(param.hname);
            }

            hScore_tv.setText(param.hscore);

            game_status_tv.setText(param.game_status);
            action = param.action;
            pageCode = param.pgcode;
        }
    }

    //SDK 초기화
    private void initSDK() {
        Log.d("광고고", "initSDK: SDK 초기화");

        adSDK = new AdSDK(); // 광고SDK 생성

        /* 배너 SDK 콜백 */
        adCallback = new AdCallback() {
            @Override
            public void adsCallback(String msg, String url, View container) {


                // The callback only logs: "clickda" is accepted silently, and any unrecognised
                // message is logged as an SDK error.
                if ("dastateok".equals(msg)) { // 서버 정상 콜백

                    Log.e("TAG", "스코어: " + "성공");

                } else if ("clickda".equals(msg)) {


                } else if ("empty".equals(msg)) { // 광고 없음

                    Log.e("TAG", "스코어: " + "SDK 광고 없습니다");

                } else { // 서버 오류 콜백

                    Log.e("TAG", "스코어: " + "SDK 호출오류");
                }
            }
        };

    }

    //광고배너 세팅
    private void setPopup() {
        Log.d("광고", "setupBanner: 배너 세팅 시작");

        // Posting defers reading ad_iv's size until the view has been attached and laid out;
        // during construction both dimensions would still be 0.
        ad_iv.post(new Runnable() {

            public void run() {

                String sg = "sta_xanthuskbo_16"; //광고 slotGroup
                // The measured width and height, the slot group and the callback go to the SDK,
                // and the WebView it returns is added into this same container.
                int ctWidth = ad_iv.getWidth(); //광고를 삽입할 레이아웃의 가로 길이
                int ctHeight = ad_iv.getHeight(); // 광고를 삽입할 레이아웃의 세로 길이

                //레이아웃 크기에 맞춘 배너 광고 웹뷰를 생성해 추가
                WebView daWebView = adSDK.setUpBannerAd(context.getApplicationContext(), ctWidth, ctHeight, sg, adCallback, ad_iv, false);
                ad_iv.addView(daWebView);
            }
        });
    }


    private final View.OnTouchListener changeColorListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                try {
                    // The colour is read from the view's drawing cache at the touch point; a
                    // missing cache or a point outside it throws, and the catch closes the popup.
                    Bitmap bm = Bitmap.createBitmap(v.getDrawingCache());
                    int touchedRGB = bm.getPixel((int) event.getX(), (int) event.getY());
                    // A non-transparent pixel opens action as an ACTION_VIEW URI; a null action
                    // makes Uri.parse throw, which lands in the catch and only closes.
                    if (touchedRGB != 0) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
                        // Starting an activity from a context that is not an Activity requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                        // The page hit is sent with the device id only when the code is non-empty.
                        if (null!=pageCode && pageCode.length()>0) {
                            KBONetwork.nonBlockNetwork().stats_pagehit(Utils.Unique.getDeviceId(getContext()), pageCode);
                        }
                        gcmPopup.onClosedGcmPopup();
                        return true;
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                    gcmPopup.onClosedGcmPopup();
                }
            }
            // Transparent pixels and every action other than a press fall through here without
            // consuming the event.
            return false;
        }
    };
}
