/*
 * Builds and runs the app's main home screen: it inflates the layout, routes clicks from many
 * views to other screens, and creates one helper object per content section (schedule, news,
 * reports, highlights, videos, columns, webzine) that fetches and draws its own data. Alongside
 * these it loads a scrolling ticker of short news lines, a team ranking list for the current year,
 * the all-star vote state, and three ad banners that are created one after another. The section
 * helpers and ticker list can be handed out through onCacheData and put back through
 * setCacheDataFromPager, so a recreated view reuses them instead of requesting again. Lifecycle
 * order matters: onCreateView binds views and builds the helpers, onActivityCreated loads the
 * ticker and the first banners, onResume rebuilds banners on later resumes, and onPause destroys
 * the banner WebViews.
 */
package kr.co.telrira.redss.app.scene;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanrerex.adserver.AdCallback;
import com.lanrerex.adserver.AdSDK;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import kr.co.telrira.redss.app.KBOApplication;
import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.MainViewPagerAdapter;
import kr.co.telrira.redss.app.adapter.core.JKListAdapter;
import kr.co.telrira.redss.app.adapter.core.JKSimpleHolderInterface;
import kr.co.telrira.redss.app.adapter.core.JKViewHolder;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.core.KBOFragment;
import kr.co.telrira.redss.app.custom.JKActionMenu;
import kr.co.telrira.redss.app.custom.JKNoticeBoardLayout;
import kr.co.telrira.redss.app.custom.Sports2iPopupView;
import kr.co.telrira.redss.app.data.ColumnData;
import kr.co.telrira.redss.app.data.KBOYoutubeData;
import kr.co.telrira.redss.app.data.LineNewsData;
import kr.co.telrira.redss.app.data.MainMenuData;
import kr.co.telrira.redss.app.data.NewsData;
import kr.co.telrira.redss.app.data.RankingData;
import kr.co.telrira.redss.app.data.ScheduleKboData;
import kr.co.telrira.redss.app.data.TeamDataManager;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.data.WebzineData;
import kr.co.telrira.redss.app.helper.IntentHelper;
import kr.co.telrira.redss.app.helper.KBOHelper;
import kr.co.telrira.redss.app.helper.KBOIntentHelper;
import kr.co.telrira.redss.app.helper.KBOMainColumnHelper;
import kr.co.telrira.redss.app.helper.KBOMainHighLightHelper;
import kr.co.telrira.redss.app.helper.KBOMainNewsHelper;
import kr.co.telrira.redss.app.helper.KBOMainReportHelper;
import kr.co.telrira.redss.app.helper.KBOMainScheduleHelper;
import kr.co.telrira.redss.app.helper.KBOMainVideoHelper;
import kr.co.telrira.redss.app.helper.KBOMainWebzineHelper;
import kr.co.telrira.redss.app.helper.SharedPrefHandler;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.network.SPORTS2INetwork;
import kr.co.telrira.redss.app.network.newkbo.HttpHandler;
import kr.co.telrira.redss.app.util.JKJSONExtension;
import kr.co.telrira.redss.app.util.JKNotificationCenter;
import kr.co.telrira.redss.app.util.Utils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class KBOMainFragment extends KBOFragment implements MainActivity.OnTopMenuListener, View.OnClickListener, MainViewPagerAdapter.OnCacheData, MainActivity.OnBackListener {
    /**
     * Static, so it is shared by every instance of this fragment; showSport2i's click handler sets
     * it to true and closeEndPopup clears it when the popup is removed.
     */
    static boolean Sport2i_on = false;
    ScrollView main_scrollView;

    JKNoticeBoardLayout notice_ll;
    KBOMainReportHelper mKBOReportHelper;
    Button schedule_bt, futures_bt, ranking_bt, team_bt, event_bt, kbo_record_bt, club_bt, lesson_bt;
    /**
     * Keys shared by onCacheData and setCacheDataFromPager; a value stored under one key is cast
     * back to one fixed type, so a key and its type must stay paired in both methods.
     */
    final String CacheKey_LineNews = "linenews";
    final String CacheKey_Schedule = "schedule";
    final String CacheKey_KboNews = "kbonews";
    final String CacheKey_KboReport = "kboreport";
    final String CacheKey_KboHighlight = "kbohighlight";
    final String CacheKey_KboVideo = "kbovideo";
    final String CacheKey_KboColumn = "kbocolumn";
    final String CacheKey_KboWebzine = "kbowebzine";

    /**
     * Hold the three banner WebViews built by the setTopBanner, setMidBanner, setBotBanner chain;
     * onPause destroys them and the next setTopBanner replaces them.
     */
    WebView topWebView, midWebView, botWebView;
    Map topMap, midMap, botMap;
    KBOMainScheduleHelper mScheduleHelper;
    KBOMainNewsHelper mNewsHelper;
    KBOMainHighLightHelper mKBOHighlightHelper;
    KBOMainVideoHelper mKBOVideoHelper;
    KBOMainColumnHelper mKBOColumnHelper;
    KBOMainWebzineHelper mKBOWebzineHelper;
    /**
     * The banner_*_ll wrappers are shown or hidden by the ad callback: the top frame controls
     * banner_topmost_ll, the mid frame banner_top_ll and the bottom frame banner_mid_ll.
     */
    LinearLayout menu_ll, banner_topmost_ll, banner_schedule_ll, banner_top_ll, banner_mid_ll, banner_bot_ll;
    /**
     * The top, mid and bottom frames are the containers passed to the ad SDK; each receives one
     * banner WebView.
     */
    FrameLayout kbo_main_topmost_banner, kbo_main_top_banner, kbo_main_mid_banner, kbo_main_schedule_banner, kbo_main_bot_banner;
    ArrayList<MainMenuData> mMainMenu;
    ArrayList<LineNewsData> mLineNews;
    Sports2iPopupView mSport2iPopupView;
    /**
     * Cleared with menu_ll whenever the menu request in setMenuUI returns.
     */
    ArrayList<LinearLayout> menu_items = new ArrayList<LinearLayout>();
    /**
     * mReloadBanner is raised by the banner-change notification and consumed the next time the
     * fragment becomes visible; firstStart is true from onCreateView until the first onResume, so
     * that resume skips the ad setup onActivityCreated has just done.
     */
    boolean mReloadBanner = false, firstStart;

    ImageView kbo_column_iv;
    TextView mainScheduleTv;
    TextView mainRankingTv;
    TextView mainPlayerRecordTv;
    TextView mainTeamRecordTv;
    TextView mainTeamInfoTv;
    TextView mainTeamPlayerTv;
    TextView mainEventTv;
    TextView mainSafetyGuideTv;
    LinearLayout mainMenuMore;
    LinearLayout mainMenuSecondLayout;
    ImageView menuMoreImg;
    ImageView mainEventNewIv;

    LinearLayout allstarLayout;
    LinearLayout postSeasonLayout;

    Button firstAllStarBtn;
    Button secondAllStarBtn;
    Button resultAllStarBtn;
    Button resultAllstarLastBtn;
    ImageView postSeasonImageView;

    /**
     * Both are replaced by initSDK, which must run before setTopBanner because the banner
     * runnables read them.
     */
    AdSDK adSDK;
    AdCallback adCallback;

    ListView list_lv;
    TextView ranking_type_tv, ranking_sponsor_tv, ranking_year_tv;
    /**
     * mType is sent unchanged as the ranking type; mYear is overwritten in reload with the
     * device's current calendar year before each request.
     */
    String mType = "0";
    String mYear = "2015";
    String[] yearList, typeList;
    /**
     * The adapter is rebuilt from a copy of mRankingDatas each time the ranking request succeeds.
     */
    private JKListAdapter<RankingData> mListAdapter;
    private ArrayList<RankingData> mRankingDatas, mRankingYearDatas;
    /**
     * Logo drawables, indexed by each team's mLogoIndex when a ranking row is drawn.
     */
    private TypedArray mClubLogos;
    boolean listFirst = true;
    /**
     * True while the second menu row is visible, matching the VISIBLE state set in onCreateView;
     * the more button flips it.
     */
    boolean mainMoreYn = true;
    boolean advertisingYn = true;

    /**
     * Puts the ticker list in the map only when it has items, and each helper only when it exists
     * and is not waiting on a request, so the cache holds finished content only. Helpers for
     * sections turned off by the application flags stay null and are left out. If nothing
     * qualifies, for example every helper is still requesting and the ticker is empty, null is
     * returned instead of an empty map, so the caller can tell there is nothing to keep.
     */
    @Override
    public HashMap<String, Object> onCacheData() {
        HashMap<String, Object> cacheUnit = new HashMap<String, Object>();
        if (mLineNews != null && mLineNews.size() > 0) {
            cacheUnit.put(CacheKey_LineNews, mLineNews);
        }
        if (mScheduleHelper != null && !mScheduleHelper.isRequesting()) {
            cacheUnit.put(CacheKey_Schedule, mScheduleHelper);
        }
        if (mNewsHelper != null && !mNewsHelper.isRequesting()) {
            cacheUnit.put(CacheKey_KboNews, mNewsHelper);
        }
        if (mKBOReportHelper != null && !mKBOReportHelper.isRequesting()) {
            cacheUnit.put(CacheKey_KboReport, mKBOReportHelper);
        }
        if (mKBOHighlightHelper != null && !mKBOHighlightHelper.isRequesting()) {
            cacheUnit.put(CacheKey_KboHighlight, mKBOHighlightHelper);
        }
        if (mKBOVideoHelper != null && !mKBOVideoHelper.isRequesting()) {
            cacheUnit.put(CacheKey_KboVideo, mKBOVideoHelper);
        }
        if (mKBOColumnHelper != null && !mKBOColumnHelper.isRequesting()) {
            cacheUnit.put(CacheKey_KboColumn, mKBOColumnHelper);
        }
        if (mKBOWebzineHelper != null && !mKBOWebzineHelper.isRequesting()) {
            cacheUnit.put(CacheKey_KboWebzine, mKBOWebzineHelper);
        }
        if (cacheUnit.size() <= 0) {
            cacheUnit = null;
        }
        return cacheUnit;
    }

    /**
     * Restores the fields saved by onCacheData; it needs to run before onCreateView, because init
     * then rebinds the restored helpers to the new layout instead of creating and requesting new
     * ones. A key with no value leaves its field as it is. The map itself must not be null, and
     * each value must be of the type onCacheData stored under that key or the cast fails.
     */
    @Override
    public void setCacheDataFromPager(HashMap<String, Object> map) {
        Object lineNewsObj = map.get(CacheKey_LineNews);
        if (lineNewsObj != null) {
            mLineNews = (ArrayList<LineNewsData>) lineNewsObj;
        }

        Object scheduleObj = map.get(CacheKey_Schedule);
        if (scheduleObj != null) {
            mScheduleHelper = (KBOMainScheduleHelper) scheduleObj;
        }

        Object newsObj = map.get(CacheKey_KboNews);
        if (newsObj != null) {
            mNewsHelper = (KBOMainNewsHelper) newsObj;
        }

        Object reportObj = map.get(CacheKey_KboReport);
        if (reportObj != null) {
            mKBOReportHelper = (KBOMainReportHelper) reportObj;
        }

        Object highlightObj = map.get(CacheKey_KboHighlight);
        if (highlightObj != null) {
            mKBOHighlightHelper = (KBOMainHighLightHelper) highlightObj;
        }

        Object videoObj = map.get(CacheKey_KboVideo);
        if (videoObj != null) {
            mKBOVideoHelper = (KBOMainVideoHelper) videoObj;
        }

        Object columnObj = map.get(CacheKey_KboColumn);
        if (columnObj != null) {
            mKBOColumnHelper = (KBOMainColumnHelper) columnObj;
        }

        Object webzineObj = map.get(CacheKey_KboWebzine);
        if (webzineObj != null) {
            mKBOWebzineHelper = (KBOMainWebzineHelper) webzineObj;
        }
    }

    /**
     * Inflates the layout, looks up the views and registers this fragment as click listener for
     * every clickable view, so all clicks meet in onClick. The logo array is loaded before init,
     * since the ranking rows drawn after reload read it. The banner-change observer is registered
     * on every view creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kbo_main, container, false);
        firstStart = true;
        main_scrollView = (ScrollView) view.findViewById(R.id.main_scrollView);
        notice_ll = (JKNoticeBoardLayout) view.findViewById(R.id.notice_ll);
        menu_ll = (LinearLayout) view.findViewById(R.id.menu_ll);
        banner_topmost_ll = (LinearLayout) view.findViewById(R.id.banner_topmost_ll);
        banner_schedule_ll = (LinearLayout) view.findViewById(R.id.banner_schedule_ll);
        banner_top_ll = (LinearLayout) view.findViewById(R.id.banner_top_ll);
        banner_mid_ll = (LinearLayout) view.findViewById(R.id.banner_mid_ll);
        banner_bot_ll = (LinearLayout) view.findViewById(R.id.banner_bot_ll);
        kbo_main_top_banner = (FrameLayout) view.findViewById(R.id.kbo_main_top_banner);
        kbo_main_mid_banner = (FrameLayout) view.findViewById(R.id.kbo_main_mid_banner);
        kbo_main_bot_banner = (FrameLayout) view.findViewById(R.id.kbo_main_bot_banner);

        schedule_bt = (Button) view.findViewById(R.id.schedule_bt);
        futures_bt = (Button) view.findViewById(R.id.futures_bt);
        ranking_bt = (Button) view.findViewById(R.id.ranking_bt);
        team_bt = (Button) view.findViewById(R.id.team_bt);
        event_bt = (Button) view.findViewById(R.id.event_bt);
        kbo_record_bt = (Button) view.findViewById(R.id.kbo_record_bt);
        club_bt = (Button) view.findViewById(R.id.club_bt);
        lesson_bt = (Button) view.findViewById(R.id.lesson_bt);
        kbo_column_iv = (ImageView) view.findViewById(R.id.kbocolumn_more_iv);

        view.findViewById(R.id.kbo_highlight_rl).setOnClickListener(this);
        view.findViewById(R.id.kbo_video_rl).setOnClickListener(this);
        view.findViewById(R.id.kbo_video_rl2).setOnClickListener(this);
        schedule_bt.setOnClickListener(this);
        futures_bt.setOnClickListener(this);
        ranking_bt.setOnClickListener(this);
        team_bt.setOnClickListener(this);
        event_bt.setOnClickListener(this);
        kbo_record_bt.setOnClickListener(this);
        club_bt.setOnClickListener(this);
        lesson_bt.setOnClickListener(this);
        kbo_column_iv.setOnClickListener(this);

        firstAllStarBtn = (Button) view.findViewById(R.id.first_allstar);
        firstAllStarBtn.setOnClickListener(this);

        secondAllStarBtn = (Button) view.findViewById(R.id.second_allstar);
        secondAllStarBtn.setOnClickListener(this);

        resultAllStarBtn = (Button) view.findViewById(R.id.result_allstar);
        resultAllStarBtn.setOnClickListener(this);

        resultAllstarLastBtn = (Button) view.findViewById(R.id.result_allstar_last);
        resultAllstarLastBtn.setOnClickListener(this);

        allstarLayout = (LinearLayout) view.findViewById(R.id.allstarLayout);
        postSeasonLayout = (LinearLayout) view.findViewById(R.id.post_season_layout);
        postSeasonImageView = (ImageView) view.findViewById(R.id.post_season_image_view);
        postSeasonImageView.setOnClickListener(this);

        mainScheduleTv = (TextView) view.findViewById(R.id.main_schedule_tv);
        mainScheduleTv.setOnClickListener(this);
        mainRankingTv = (TextView) view.findViewById(R.id.main_ranking_tv);
        mainRankingTv.setOnClickListener(this);
        mainPlayerRecordTv = (TextView) view.findViewById(R.id.main_player_record_tv);
        mainPlayerRecordTv.setOnClickListener(this);
        mainTeamRecordTv = (TextView) view.findViewById(R.id.main_team_record_tv);
        mainTeamRecordTv.setOnClickListener(this);
        mainTeamInfoTv = (TextView) view.findViewById(R.id.main_team_info_tv);
        mainTeamInfoTv.setOnClickListener(this);
        mainTeamPlayerTv = (TextView) view.findViewById(R.id.main_team_player_tv);
        mainTeamPlayerTv.setOnClickListener(this);
        mainEventTv = (TextView) view.findViewById(R.id.main_event_tv);
        mainEventTv.setOnClickListener(this);
        mainSafetyGuideTv = (TextView) view.findViewById(R.id.main_safety_guide_tv);
        mainSafetyGuideTv.setOnClickListener(this);
        mainMenuMore = (LinearLayout) view.findViewById(R.id.main_menu_more);
        mainMenuMore.setOnClickListener(this);
        mainMenuSecondLayout = (LinearLayout) view.findViewById(R.id.main_menu_second_layout);
        // Starts expanded, which is the state mainMoreYn = true stands for.
        mainMenuSecondLayout.setVisibility(View.VISIBLE);
        menuMoreImg = (ImageView) view.findViewById(R.id.menu_more_img);
        mainEventNewIv = (ImageView) view.findViewById(R.id.main_event_new_iv);

        list_lv = (ListView) view.findViewById(R.id.ranking_list_lv);
        view.findViewById(R.id.ranking_more).setOnClickListener(this);

        mClubLogos = KBOHelper.getClubLogos(getActivity().getApplicationContext());

        // init builds or rebinds the section helpers and starts the ranking request; allStarBanner
        // first sets the all-star area from stored preferences, then reAllStarBanner may change it
        // again when the server answers.
        init(view);
        allStarBanner();
        reAllStarBanner();

        JKNotificationCenter.getInstance().addObserver(C.Notification.Changed_banner, mChangeBanner);
        return view;
    }

    /**
     * When the ticker list came from the cache its lines are put back on the board without a
     * network call; otherwise it is fetched. initSDK has to come before setTopBanner because the
     * delayed banner code uses the SDK and callback it creates.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mLineNews == null) {
            updateLineNews();
        } else {
            for (LineNewsData lineData : mLineNews) {
                notice_ll.addContent(lineData.content, null);
            }
        }

        initSDK();
        setTopBanner();
    }

    private void updateLineNews() {
        // The board is emptied on every result, failures included, so a failed request leaves the
        // ticker empty. On success the parsed lines replace mLineNews and the animation is started
        // after each line is added.
        KBONetwork.nonBlockNetwork().linenews(new KBOHttpResponseHandler() {
            @Override
            public void onResult(int statusCode, Throwable throwable, boolean hasError) {
                notice_ll.removeAll();
                if (!hasError) {
                    mLineNews = LineNewsData.parseArray(getResult());

                    for (LineNewsData lineData : mLineNews) {
                        notice_ll.addContent(lineData.content, null);
                        notice_ll.startAnimation();
                    }

                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The page view is logged only when the pager reports this page as visible. The schedule is
     * requested again on every resume, and the ticker animation restarts after onPause stopped it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint())
            KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(getActivity()), "kbo_apppage_00001");
        mScheduleHelper.requestSchedule(this);
        notice_ll.startAnimation();

        // On the first resume the banners were just set up in onActivityCreated; on later resumes
        // they must be rebuilt, because onPause destroyed them.
        if (!firstStart) {
            initSDK();
            setTopBanner();
        }
        firstStart = false;
    }

    /**
     * Stops the ticker, detaches and destroys the three banner WebViews and hides the banner
     * wrappers; the fields keep pointing at the destroyed WebViews until setTopBanner replaces
     * them.
     */
    @Override
    public void onPause() {
        super.onPause();
        notice_ll.stopAnimation();
        kbo_main_top_banner.removeView(topWebView);
        kbo_main_mid_banner.removeView(midWebView);
        kbo_main_bot_banner.removeView(botWebView);
        if (topWebView != null) {
            topWebView.removeAllViews();
            topWebView.destroy();
        }
        if(midWebView != null) {
            midWebView.removeAllViews();
            midWebView.destroy();
        }
        if(botWebView != null) {
            botWebView.removeAllViews();
            botWebView.destroy();
        }
        banner_topmost_ll.setVisibility(View.GONE);
        banner_top_ll.setVisibility(View.GONE);
        banner_mid_ll.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The WebView used for ad clicks lives outside the banner lifecycle, so it is destroyed only
     * here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mClickWebView != null) {
            mClickWebView.destroy();
            mClickWebView = null;
        }
    }

    /**
     * The pager can call this before onCreateView, so the notice_ll check skips all work until the
     * views exist. Becoming visible logs a page view, handles a pending banner change, restarts
     * the ticker and requests the schedule; becoming hidden only stops the ticker.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (notice_ll != null) {
            if (isVisibleToUser) {
                KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(getActivity()), "kbo_apppage_00001");
                if (mReloadBanner) {
                    updateBanner();
                    mReloadBanner = false;
                }
                notice_ll.startAnimation();
                mScheduleHelper.requestSchedule(this);
            } else {
                notice_ll.stopAnimation();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_ib:
            case R.id.detail_ll:
                closeEndPopup();
                break;
            case R.id.game_status_tv:
            case R.id.schedule_rl:
            case R.id.schedule_bt:
            case R.id.kbo_schedule_title: {
                Intent intent = new Intent(getActivity(), SchedulePopupActivity.class);
                startActivity(intent);
                break;
            }
            // Switches the second menu row; when it is hidden the image shows the minus drawable,
            // when it is shown again the plus drawable.
            case R.id.main_menu_more: {
                if (mainMoreYn) {
                    menuMoreImg.setBackgroundResource(R.drawable.minus);
                    mainMoreYn = false;
                    mainMenuSecondLayout.setVisibility(View.GONE);
                } else {
                    menuMoreImg.setBackgroundResource(R.drawable.plus);
                    mainMoreYn = true;
                    mainMenuSecondLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Both vote buttons go through the same server check; which one appears is decided in
            // reAllStarBanner.
            case R.id.first_allstar: {
                allStarCheckVote();
                break;
            }
            case R.id.second_allstar: {
                allStarCheckVote();
                break;
            }
            case R.id.result_allstar: {
                KBOIntentHelper.showKBOWebActivity(this, "http://vote-api.example/allstar/result.do", "2018 KBO 올스타 집계 현황");
                break;
            }
            case R.id.result_allstar_last: {
                KBOIntentHelper.showKBOWebActivity(this, "http://vote-api.example/allstar/result.do", "2018 KBO 올스타 종합 집계 결과");
                break;
            }
            case R.id.futures_bt: {
                Utils.toast(getActivity(), "준비중입니다.");
                break;
            }
            case R.id.team_bt: {
                Intent intent = new Intent(getActivity(), PlayerPopupActivity.class);
                startActivity(intent);
                break;
            }
            // Opens the popup and marks it open in the static flag that closeEndPopup resets.
            case R.id.kbo_record_bt: {
                showSport2i();
                Sport2i_on = true;
                break;
            }
            // The activity is named by a string, so this string must match the class's full name
            // or startActivity fails.
            case R.id.lesson_bt: {
                String test = "kr.co.telrira.redss.app.scene.LessonPopupActivity";
                Intent intent = new Intent();
                Log.d("test", "start : " + test);
                intent.setClassName(getActivity(), test);
                startActivity(intent);
                break;
            }
            case R.id.ranking_bt: {
                Intent intent = new Intent(getActivity(), RankingPopupActivity.class);
                startActivity(intent);
                break;
            }
            // Besides opening the event web page, this also sends its own page view code.
            case R.id.event_bt: {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("web_url", "https://records-api.example/notice/event_list.php?flag=1&popup=no");
                intent.putExtra("top_title", getResources().getText(R.string.etcmenu_event));
                startActivity(intent);

                KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(getActivity()), "kbo_apppage_00011");
                break;
            }
            case R.id.club_bt: {
                Intent intent = new Intent(getActivity(), ClubPopupActivity.class);
                startActivity(intent);
                break;
            }
            // Requires the hosting activity to be MainActivity, since the context is cast to it;
            // the tab moves to position 2.
            case R.id.post_season_image_view: {
                ((MainActivity)getContext()).mTab.setCurrentItem(2);
                break;
            }

            case R.id.main_schedule_tv: {
                Intent intent = new Intent(getActivity(), SchedulePopupActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.main_ranking_tv: {
                Intent intent = new Intent(getActivity(), RankingPopupActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.main_player_record_tv: {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("web_url", "https://records-api.example/record/player.php");
                intent.putExtra("top_title", "KBO 기록실");
                startActivity(intent);
                break;
            }
            case R.id.main_team_record_tv: {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("web_url", "https://records-api.example/record/team.php");
                intent.putExtra("top_title", "KBO 기록실");
                startActivity(intent);
                break;
            }
            case R.id.main_team_info_tv: {
                Intent intent = new Intent(getActivity(), ClubPopupActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.main_team_player_tv: {
                Intent intent = new Intent(getActivity(), PlayerPopupActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.main_event_tv: {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("web_url", "https://records-api.example/notice/event_list.php?flag=1&popup=no");
                intent.putExtra("top_title", "이벤트");
                startActivity(intent);
                break;
            }
            case R.id.main_safety_guide_tv: {
                Intent intent = new Intent(getActivity(), LessonPopupActivity.class);
                startActivity(intent);
                break;
            }
            // The boolean extra chooses which list NewsListActivity shows: true for the news rows,
            // false for the report rows.
            case R.id.kbo_news_rl: {
                Intent intent = new Intent(getActivity(), NewsListActivity.class);
                intent.putExtra("newstype", true);
                startActivity(intent);
                break;
            }
            case R.id.kbo_report_rl: {
                Intent intent = new Intent(getActivity(), NewsListActivity.class);
                intent.putExtra("newstype", false);
                startActivity(intent);
                break;
            }
            // The videotype extra tells KBOVideoListActivity which list to show: 1 for highlights,
            // 2 for the two video rows.
            case R.id.kbo_highlight_rl: {
                Intent intent = new Intent(getActivity(), KBOVideoListActivity.class);
                intent.putExtra("videotype", 1);
                startActivity(intent);
                break;
            }
            case R.id.kbo_video_rl:
            case R.id.kbo_video_rl2: {
                Intent intent = new Intent(getActivity(), KBOVideoListActivity.class);
                intent.putExtra("videotype", 2);
                startActivity(intent);
                break;
            }
            case R.id.kbocolumn_more_iv: {
                Intent intent = new Intent(getActivity(), ColumnListActivity.class);
                intent.putExtra("newstype", false);
                startActivity(intent);
                break;
            }
            case R.id.ranking_more: {
                Intent intent = new Intent(getActivity(), RankingPopupActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onUpdateTopMenu(ViewGroup layout, JKActionMenu actionMenu) {
    }

    /**
     * private method
     */
    private void init(View layout) {
        if (mScheduleHelper == null) {
            mScheduleHelper = new KBOMainScheduleHelper(layout, this, new KBOMainScheduleHelper.OnClickSchedule() {
                @Override
                public void onClickSchedule(ScheduleKboData scheduleData) {
                    IntentHelper.showSchedule(KBOMainFragment.this);
                }
            });
            mScheduleHelper.requestSchedule(this);
        } else {
            mScheduleHelper.init(layout, this, new KBOMainScheduleHelper.OnClickSchedule() {
                @Override
                public void onClickSchedule(ScheduleKboData scheduleData) {
                    IntentHelper.showSchedule(KBOMainFragment.this);
                }
            });
            // A cached schedule helper shows a loading message here; fresh schedule data comes
            // from the requestSchedule call in onResume.
            mScheduleHelper.updateData("로딩중...");
        }

        if (mNewsHelper == null) {
            mNewsHelper = new KBOMainNewsHelper(layout, this, new KBOMainNewsHelper.OnClickNews() {
                @Override
                public void onClickNews(NewsData newsData) {
                    IntentHelper.showNewsDetail(KBOMainFragment.this, newsData);
                }
            });
            mNewsHelper.requestKBONews();
        } else {
            mNewsHelper.init(layout, this, new KBOMainNewsHelper.OnClickNews() {
                @Override
                public void onClickNews(NewsData newsData) {
                    IntentHelper.showNewsDetail(KBOMainFragment.this, newsData);
                }
            });
            // Called with null instead of new data, so the restored helper redraws from what it
            // already holds; no request is made in this branch.
            mNewsHelper.updateData(null);
        }

        if (mKBOReportHelper == null) {
            mKBOReportHelper = new KBOMainReportHelper(layout, this, new KBOMainReportHelper.OnClickNews() {
                @Override
                public void onClickNews(NewsData newsData) {
                    IntentHelper.showNewsDetail(KBOMainFragment.this, newsData);
                }
            });
            mKBOReportHelper.requestKBOReport();
        } else {
            mKBOReportHelper.init(layout, this, new KBOMainReportHelper.OnClickNews() {
                @Override
                public void onClickNews(NewsData newsData) {
                    IntentHelper.showNewsDetail(KBOMainFragment.this, newsData);
                }
            });
            mKBOReportHelper.updateData(null);
        }

        if (mKBOHighlightHelper == null) {
            mKBOHighlightHelper = new KBOMainHighLightHelper(layout, this, new KBOMainHighLightHelper.OnClickHighlight() {
                @Override
                public void onClickHighlight(KBOYoutubeData youtubeData) {
                    IntentHelper.showYouTube(getActivity(), youtubeData.getVideoid(), youtubeData.getIdx());
                }
            });
            mKBOHighlightHelper.requestHighlight();
        } else {
            mKBOHighlightHelper.init(layout, this, new KBOMainHighLightHelper.OnClickHighlight() {
                @Override
                public void onClickHighlight(KBOYoutubeData youtubeData) {
                    IntentHelper.showYouTube(getActivity(), youtubeData.getVideoid(), youtubeData.getIdx());
                }
            });
            mKBOHighlightHelper.updateData(null);
        }

        // When this flag is off the video helper is never created, which onCacheData handles
        // through its null check.
        if (KBOApplication.isShow_videonews()) {
            if (mKBOVideoHelper == null) {
                mKBOVideoHelper = new KBOMainVideoHelper(layout, this, new KBOMainVideoHelper.OnClickVideo() {
                    @Override
                    public void onClickVideo(KBOYoutubeData youtubeData) {
                        IntentHelper.showYouTube(getActivity(), youtubeData.getVideoid(), youtubeData.getIdx());
                    }
                });
                mKBOVideoHelper.requestHighlight();
            } else {
                mKBOVideoHelper.init(layout, this, new KBOMainVideoHelper.OnClickVideo() {
                    @Override
                    public void onClickVideo(KBOYoutubeData youtubeData) {
                        IntentHelper.showYouTube(getActivity(), youtubeData.getVideoid(), youtubeData.getIdx());
                    }
                });
                mKBOVideoHelper.updateData(null);
            }
        }

        if (KBOApplication.isShow_column()) {
            if (mKBOColumnHelper == null) {
                mKBOColumnHelper = new KBOMainColumnHelper(layout, this, new KBOMainColumnHelper.OnClickColumn() {
                    @Override
                    public void onClickColumn(ColumnData columnData) {
                        IntentHelper.showColumnDetail(KBOMainFragment.this, columnData);
                    }
                });
                mKBOColumnHelper.requestKBOColumn();
            } else {
                mKBOColumnHelper.init(layout, this, new KBOMainColumnHelper.OnClickColumn() {
                    @Override
                    public void onClickColumn(ColumnData columnData) {
                        IntentHelper.showColumnDetail(KBOMainFragment.this, columnData);
                    }
                });
                mKBOColumnHelper.updateData(null);
            }
        }

        if (KBOApplication.isShow_webzine()) {
            if (mKBOWebzineHelper == null) {
                mKBOWebzineHelper = new KBOMainWebzineHelper(layout, this, new KBOMainWebzineHelper.OnClickWebzine() {
                    @Override
                    public void onClickWebzine(WebzineData webzine) {
                        IntentHelper.showWebzineList(KBOMainFragment.this);
                    }
                });
                mKBOWebzineHelper.requestKBOWebzine();
            } else {
                mKBOWebzineHelper.init(layout, this, new KBOMainWebzineHelper.OnClickWebzine() {
                    @Override
                    public void onClickWebzine(WebzineData webzine) {
                        IntentHelper.showWebzineList(KBOMainFragment.this);
                    }
                });
                mKBOWebzineHelper.updateData(null);
            }
        }

        reload();

    }

    /**
     * Requests the menu list; on every result the menu container and item list are cleared, and on
     * success the parsed menu replaces mMainMenu.
     */
    private void setMenuUI() {
        KBONetwork.nonBlockNetwork().menus(new KBOHttpResponseHandler() {
            @Override
            public void onResult(int statusCode, Throwable throwable, boolean hasError) {
                menu_ll.removeAllViews();
                menu_items.clear();

                if (!hasError) {
                    mMainMenu = MainMenuData.parseArray(getResult());

                    LayoutInflater.from(getActivity());
                }
            }
        });
    }

    private void updateBanner() {
    }

    /**
     * Adds the popup into the activity's main_rl and registers this fragment for its close and
     * detail views, so those clicks reach onClick and then closeEndPopup. Any exception while
     * building it is printed and swallowed.
     */
    private void showSport2i() {
        try {
            RelativeLayout main_rl = (RelativeLayout) getActivity().findViewById(R.id.main_rl);
            mSport2iPopupView = Sports2iPopupView.showPopupView(getActivity(), main_rl);
            mSport2iPopupView.findViewById(R.id.close_ib).setOnClickListener(this);
            mSport2iPopupView.findViewById(R.id.detail_ll).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no popup is showing; otherwise removes it from main_rl, drops the
     * reference and clears the static flag.
     */
    private void closeEndPopup() {
        if (mSport2iPopupView != null) {
            RelativeLayout main_rl = (RelativeLayout) getActivity().findViewById(R.id.main_rl);
            main_rl.removeView(mSport2iPopupView);
            mSport2iPopupView = null;
            Sport2i_on = false;
        }
    }

    /**
     * Back presses from MainActivity only close the popup here.
     */
    @Override
    public void onBack() {
        closeEndPopup();
    }


    /**
     * Only the Changed_banner code raises the reload flag; every other code is ignored.
     */
    JKNotificationCenter.JKNotificationObserver mChangeBanner = new JKNotificationCenter.JKNotificationObserver() {
        @Override
        public void onNotification(int nCode, Object objSender, HashMap<String, Object> mapData) {
            switch (nCode) {
                case C.Notification.Changed_banner:
                    mReloadBanner = true;
                    break;
            }
        }
    };

    /**
     * A new SDK object and callback are made on each call, so the banners built next always use
     * the current ones. The callback handles four message kinds: "dastateok" shows the container
     * and its wrapper, "clickda" opens the given URL through clicked, and "empty" or any other
     * message hides both.
     */
    private void initSDK() {
        Log.d("광고고", "initSDK: SDK 초기화");

        adSDK = new AdSDK();

        adCallback = new AdCallback() {
            @Override
            public void adsCallback(String msg, String url, View container) {
                if ("dastateok".equals(msg)) {
                    if (container == kbo_main_top_banner) {
                        banner_topmost_ll.setVisibility(View.VISIBLE);
                    } else if (container == kbo_main_mid_banner) {
                        banner_top_ll.setVisibility(View.VISIBLE);
                    } else if (container == kbo_main_bot_banner) {
                        banner_mid_ll.setVisibility(View.VISIBLE);
                    }
                    // The container's own visibility is set in every branch, on top of the wrapper
                    // chosen by which frame reported.
                    container.setVisibility(View.VISIBLE);
                    Log.e("TAG", "setupBanner: 성공" + container);
                } else if ("clickda".equals(msg)) {
                    clicked(url);
                } else if ("empty".equals(msg)) {
                    if (container == kbo_main_top_banner) {
                        banner_topmost_ll.setVisibility(View.GONE);
                    } else if (container == kbo_main_mid_banner) {
                        banner_top_ll.setVisibility(View.GONE);
                    } else if (container == kbo_main_bot_banner) {
                        banner_mid_ll.setVisibility(View.GONE);
                    }
                    container.setVisibility(View.GONE);
                    Log.e("TAG", "setupBanner: 광고없음" + container);
                } else {
                    if (container == kbo_main_top_banner) {
                        banner_topmost_ll.setVisibility(View.GONE);
                    } else if (container == kbo_main_mid_banner) {
                        banner_top_ll.setVisibility(View.GONE);
                    } else if (container == kbo_main_bot_banner) {
                        banner_mid_ll.setVisibility(View.GONE);
                    }
                    container.setVisibility(View.GONE);
                    Log.e("TAG", "setupBanner: 오류" + container);
                }
            }
        };
    }

    /**
     * At most one click WebView at a time: each ad click replaces it, and onDestroy releases the
     * last one.
     */
    private WebView mClickWebView;

    /**
     * Loads the ad click URL in a WebView that is never attached to the screen. The client hands
     * every later navigation from that page to other apps and returns true, so the WebView itself
     * never follows links. The previous click WebView is destroyed before a new one is made.
     */
    private void clicked(String url) {
        if (mClickWebView != null) {
            mClickWebView.destroy();
        }
        WebView web = new WebView(getActivity());
        mClickWebView = web;
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // An intent: link is parsed into an Intent and limited to browsable targets. If
                // its package has a launch intent, the Intent is started; if not, the store
                // details page for that package is opened. Parse errors and missing activities are
                // only logged.
                if (url != null && url.startsWith("intent:")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        restrictToBrowsable(intent);
                        Intent existPackage = getActivity().getPackageManager().getLaunchIntentForPackage(intent.getPackage());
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
                        Log.e("INTENT", "no activity for ad link", e);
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
                        Log.e("market", "no activity for ad link", e);
                    }
                }else{
                    // Any other link is offered to whatever app handles ACTION_VIEW for it; if
                    // none exists the error is only logged.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.e("VIEW", "no activity for ad link", e);
                    }
                }
                return true;
            }
        });

        web.loadUrl(url);
    }

    /**
     * Adds the BROWSABLE category and clears any explicit component and selector, so the parsed
     * Intent resolves only through filters that accept browsable links and cannot name a target
     * component itself.
     */
    private static void restrictToBrowsable(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
    }

    /**
     * Waits 500 ms on the calling thread's looper before reading the top frame's size, since a
     * view that has not been laid out yet reports 0 for width and height. The SDK's WebView is
     * added to the frame and reloaded, then the mid banner is started, so the three banners are
     * always built in the order top, mid, bottom.
     */
    public void setTopBanner() {

        new Handler().postDelayed(new Runnable() {
            public void run() {
                String slotId = "TOP_BANNER_SLOT_ID";
                int ctWidth = kbo_main_top_banner.getWidth();
                int ctHeight = kbo_main_top_banner.getHeight();
                topWebView = adSDK.setUpBannerAd(getContext(), ctWidth, ctHeight, slotId, adCallback, kbo_main_top_banner, false);
                kbo_main_top_banner.addView(topWebView);
                topWebView.reload();
                setMidBanner();
            }
        }, 500);
    }

    /**
     * Posted to the mid frame's queue, so it runs after the top banner code has finished; it reads
     * the frame size, adds the SDK's WebView, then starts the bottom banner.
     */
    public void setMidBanner() {
        kbo_main_mid_banner.post(new Runnable() {
            @Override
            public void run() {
                String slotId = "MID_BANNER_SLOT_ID";
                int ctWidth = kbo_main_mid_banner.getWidth();
                int ctHeight = kbo_main_mid_banner.getHeight();

                midWebView = adSDK.setUpBannerAd(getContext(), ctWidth, ctHeight, slotId, adCallback, kbo_main_mid_banner, false);
                kbo_main_mid_banner.addView(midWebView);
                midWebView.reload();
                setBotBanner();
            }
        });
    }

    /**
     * Last step of the banner chain, built the same way on the bottom frame.
     */
    public void setBotBanner() {
        kbo_main_bot_banner.post(new Runnable() {
            @Override
            public void run() {
                String slotId = "BOT_BANNER_SLOT_ID";
                int ctWidth = kbo_main_bot_banner.getWidth();
                int ctHeight = kbo_main_bot_banner.getHeight();

                botWebView = adSDK.setUpBannerAd(getContext(), ctWidth, ctHeight, slotId, adCallback, kbo_main_bot_banner, false);
                kbo_main_bot_banner.addView(botWebView);
                botWebView.reload();
            }
        });
    }

    /**
     * Empties the ranking list, sets mYear to the current calendar year as text and requests the
     * team ranking for mType and that year. Only a successful result replaces the list and
     * rebuilds the adapter; on error the list view keeps whatever adapter it had.
     */
    public void reload() {
        mRankingDatas = new ArrayList<RankingData>();

        Calendar calendar = Calendar.getInstance();
        mYear = String.valueOf(calendar.get(Calendar.YEAR));
        SPORTS2INetwork.blockRequest(getActivity()).teamrank(mType, mYear, new KBOHttpResponseHandler() {
            @Override
            public void onResult(int statusCode, Throwable throwable, boolean hasError) {
                if (!hasError) {
                    mRankingDatas = RankingData.parseArray(getResult());
                    createNewAdapter();
                }
            }
        });
    }

    /**
     * Uses only stored preferences, so it can run before any network answer: the vote flag shows
     * or hides the post-season area, and an event count above 0 shows the new-event mark, for
     * example 3 shows it and 0 hides it.
     */
    private void allStarBanner() {
        SharedPrefHandler prefHandler = SharedPrefHandler.getInstance(getActivity());

        if (prefHandler.getAllStarVoteYn()) {
            postSeasonLayout.setVisibility(View.VISIBLE);
        } else {
            postSeasonLayout.setVisibility(View.GONE);
        }

        if (prefHandler.getAndroidEventCount() > 0) {
            mainEventNewIv.setVisibility(View.VISIBLE);
        } else {
            mainEventNewIv.setVisibility(View.GONE);
        }
    }

    /**
     * Posts with empty parameters and, on status 200, reads the "data" object. Only three exact
     * flag pairs show the all-star area, each with one set of buttons. If "data" is missing, or
     * the request fails, the area stays as it was.
     */
    private void reAllStarBanner() {
        RequestParams params = new RequestParams();
        String apiUrl = "http://vote-api.example/Foundation/GetAppInfo.json";

        HttpHandler.post(apiUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 200) {
                    Log.e("allstar", "success");
                    JSONObject json = response.optJSONObject("data");

                    if (json != null) {
                        String allstarVoteYn = JKJSONExtension.optString(json, "allstar_vote_yn");
                        String allstarResultYn = JKJSONExtension.optString(json, "allstar_result_yn");

                        if ((allstarVoteYn.equals("1")) && (allstarResultYn.equals("0"))) { // 투표.집계 없음 투표시작
                            allstarLayout.setVisibility(View.VISIBLE);
                            firstAllStarBtn.setVisibility(View.VISIBLE);
                            secondAllStarBtn.setVisibility(View.GONE);
                            resultAllStarBtn.setVisibility(View.GONE);
                            resultAllstarLastBtn.setVisibility(View.GONE);
                        } else if ((allstarVoteYn.equals("1")) && (allstarResultYn.equals("1"))) { // 투표 있음, 집계 있음  // 투표중
                            allstarLayout.setVisibility(View.VISIBLE);
                            firstAllStarBtn.setVisibility(View.GONE);
                            secondAllStarBtn.setVisibility(View.VISIBLE);
                            resultAllStarBtn.setVisibility(View.VISIBLE); // 집계
                            resultAllstarLastBtn.setVisibility(View.GONE);
                        } else if ((allstarVoteYn.equals("0")) && (allstarResultYn.equals("2"))) { // 투표 X, 집계 최종
                            allstarLayout.setVisibility(View.VISIBLE);
                            firstAllStarBtn.setVisibility(View.GONE);
                            secondAllStarBtn.setVisibility(View.GONE);
                            resultAllStarBtn.setVisibility(View.GONE);
                            resultAllstarLastBtn.setVisibility(View.VISIBLE);
                        } else {
                            allstarLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * The adapter gets a copy of mRankingDatas, so later reassignments of that field do not change
     * the rows on screen. Each row inflates listitem_ranking and gets a new RankingViewHolder;
     * after the adapter is set, the outer scroll view returns to the top.
     */
    private void createNewAdapter() {
        if (mRankingDatas != null) {
            ArrayList<RankingData> mList = new ArrayList<>(mRankingDatas);
            mListAdapter = new JKListAdapter<RankingData>(getActivity(), mList, new JKSimpleHolderInterface<RankingData>() {
                @Override
                public View getLayoutView(RankingData RankingData, LayoutInflater inflater, ViewGroup parent) {
                    return inflater.inflate(R.layout.listitem_ranking, parent, false);
                }

                @Override
                public JKViewHolder createViewHolder(RankingData interview) {
                    return new RankingViewHolder();
                }
            });

            list_lv.setAdapter(mListAdapter);
            main_scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Non-static, so each holder can read the fragment's logo array and checkFloatPoint.
     */
    public class RankingViewHolder extends JKViewHolder<RankingData> {
        ImageView team_iv;
        TextView rank_tv, game_tv, win_tv, same_tv, gb_tv,
                lose_tv, wra_tv, last_tv;

        @Override
        public void initView(View view, int position) {
            rank_tv = (TextView) view.findViewById(R.id.rank_rank);
            team_iv = (ImageView) view.findViewById(R.id.rank_team);
            game_tv = (TextView) view.findViewById(R.id.rank_game);
            win_tv = (TextView) view.findViewById(R.id.rank_win);
            same_tv = (TextView) view.findViewById(R.id.rank_same);
            lose_tv = (TextView) view.findViewById(R.id.rank_lose);
            gb_tv = (TextView) view.findViewById(R.id.rank_gb);
            wra_tv = (TextView) view.findViewById(R.id.rank_wra);
            last_tv = (TextView) view.findViewById(R.id.rank_last);
        }

        /**
         * The team code is turned into an index in TeamDataManager's team list using "spname" as
         * the code kind; that team's mLogoIndex then picks the drawable from the logo array. All
         * other cells show the row's strings directly.
         */
        @Override
        public void updateData(RankingData item, int position) {
            rank_tv.setText(item.getRANK());

            TeamDataManager tm = TeamDataManager.getInstance();
            TeamDataManager.TeamData teamNow = tm.mAllTeams.get(tm.getIndexFromCode(item.getTEAM(), "spname"));

            team_iv.setImageDrawable(mClubLogos.getDrawable(teamNow.mLogoIndex));
            game_tv.setText(item.getGAME());
            win_tv.setText(item.getWIN());
            same_tv.setText(item.getSAME());
            lose_tv.setText(item.getLOSE());
            gb_tv.setText(item.getGB());
            wra_tv.setText(checkFloatPoint(item.getWRA()));
            last_tv.setText(item.getLAST());
        }
    }

    /**
     * Returns the win-rate string unchanged, so rows show it exactly as received.
     */
    public String checkFloatPoint(String s) {
        return s;
    }

    /**
     * Asks the server whether voting is open. When "success" is false its "message" is shown in a
     * dialog; when true the vote page or the login screen opens. Responses other than 200 are
     * ignored, and a missing field raises JSONException, which is printed.
     */
    public void allStarCheckVote() {
        String url = "https://vote-api.example/allstar/checkVote.json";

        HttpHandler.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 200) {
                    try {
                        boolean success = response.getBoolean("success");
                        if (success == false) {
                            String strMsg = "";
                            strMsg = response.getString("message");
                            showAllStarState(strMsg);
                        } else {
                            allStarVotePage();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * A signed-in user gets the vote page with the user ID added to the query string. Otherwise
     * the login screen is started with plain startActivity, so voting takes another tap after
     * signing in.
     */
    public void allStarVotePage() {
        if (UserInformation.getInstance().isLogin()) {
            String allStarUrl = "https://vote-api.example/allstar/main.do?memberId=" + UserInformation.getInstance().getUserID();
            KBOIntentHelper.showKBOWebActivity(getActivity(), allStarUrl, "2018 KBO 올스타전 투표");
        } else {
            Intent login = new Intent(getActivity(), LoginActivity.class);
            startActivity(login);
        }
    }

    /**
     * Shows the server's message in a dialog whose single button only closes it.
     */
    public void showAllStarState(String allStarMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(allStarMessage).setTitle("알림");
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
