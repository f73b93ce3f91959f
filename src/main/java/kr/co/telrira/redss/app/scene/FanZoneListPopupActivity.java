/*
 * Shows one fan-zone board as a paged list of posts in a popup screen, with a banner ad on top.
 * onCreate reads the board code from the launching intent, uses it to set the title, header image
 * and write button, starts the first-page load and builds the ad callback. Tapping a row opens
 * that post's detail screen. A change notification only sets a flag, and onResume then rebuilds
 * the list; onResume also sets the banner up again each time. An ad click loads in a hidden
 * WebView that turns each navigation into an external intent instead of showing it.
 */
package kr.co.telrira.redss.app.scene;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrerex.adserver.AdCallback;
import com.lanrerex.adserver.AdSDK;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URISyntaxException;
import java.util.HashMap;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.core.JKListAdapter;
import kr.co.telrira.redss.app.adapter.core.JKSimpleHolderInterface;
import kr.co.telrira.redss.app.adapter.core.JKViewHolder;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.data.PostData;
import kr.co.telrira.redss.app.data.PostDataArray;
import kr.co.telrira.redss.app.data.TeamDataManager;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.helper.KBOHelper;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.util.JKIndicator;
import kr.co.telrira.redss.app.util.JKNotificationCenter;
import kr.co.telrira.redss.app.util.Utils;

/**
 * Registers as a notification observer in onCreate and unregisters in onDestroy, so callbacks
 * arrive only while the screen exists.
 */
public class FanZoneListPopupActivity extends KBOActivity implements View.OnClickListener, JKNotificationCenter.JKNotificationObserver{
    /**
     * fan zone - 공지사항
     * fan zone - 게시글
     * fan zone - 댓글
     */
    Intent intent;
    /**
     * Read once from the "board_code" extra. It picks the title branch in setTitle, the board
     * requested in reloadList and the code handed to the write screen.
     */
    String mBoardCode;
    /**
     * Header logos, indexed by a team's mLogoIndex in setTitle's team branch.
     */
    private TypedArray mClubLogos;

    ImageView detailTop_iv;

    /**
     * Paged post source. reloadList replaces it with a new instance each time, so paging restarts
     * from the first page.
     */
    private PostDataArray mLatestPost;
    private JKListAdapter<PostData> mListAdapter;
    ListView list_lv;

    /**
     * Set by onNotification, then read and cleared in onResume, so any number of notifications
     * received while away causes a single reload.
     */
    private boolean mReloadData = false; //댓글 카운트 업데이트 된

    //광고
    AdCallback adCallback; //광고SDK용
    AdSDK adSDK; //광고SDK용
    private FrameLayout fenzoneTopBanner; //배너광고 영역 틀
    private LinearLayout fenzoneTopBannerLayout; //배너광고 광고 없는경우 사라질 레이아웃
    /**
     * Keeps the latest click WebView referenced while it loads, so clicked or onDestroy can
     * destroy it later.
     */
    private WebView mClickWebView; //광고 클릭용 WebView

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fanzone_popup);

        findViewById(R.id.popup_close_ib).setOnClickListener(this); //닫기
        findViewById(R.id.fanzon_write).setOnClickListener(this); //글쓰기
        findViewById(R.id.fanzon_top).setOnClickListener(this); //상단 탑이동
        detailTop_iv = (ImageView) findViewById(R.id.fanzon_detail_top);
        list_lv = (ListView) findViewById(R.id.list_lv);
        mClubLogos = KBOHelper.getFanTopLogos(this);

        intent = getIntent();
        mBoardCode = intent.getStringExtra("board_code"); //fanzone boardcode


        //광고
        fenzoneTopBannerLayout = findViewById(R.id.fenzone_top_banner_layout);//광고 없는경우 사라질 레이아웃
        fenzoneTopBanner = findViewById(R.id.fenzone_top_banner);

        // Views are looked up first because setTitle writes to detailTop_iv and the list code uses
        // list_lv.
        setTitle(mBoardCode);
        reloadList();
        // Must run here because onResume, which follows onCreate, posts setupBanner, and that uses
        // adSDK and adCallback.
        initSDK(); //광고
        
        list_lv.setOnItemClickListener (new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                // The detail screen gets the post's own getBdloc value, which can differ from the
                // code this list was opened with.
                PostData mItem = (PostData) mListAdapter.getItem(position);

                intent = new Intent(FanZoneListPopupActivity.this, FanZoneDetailPopupActivity.class);
                intent.putExtra("post_no", mItem.getIdx());
                intent.putExtra("board_code", mItem.getBdloc());

                startActivity(intent);
            }
        });

        JKNotificationCenter.getInstance().addObserver(C.Notification.Changed_fanzone, this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.popup_close_ib: //팝업창 닫기
                finish();
                break;
            case R.id.fanzon_write: //글쓰기
                Intent intent;
                // Users who are not logged in get the login screen instead, and no board code is
                // passed to it.
                if(!UserInformation.getInstance().isLogin()) { //로그인 안되어있으면
                    intent = new Intent(this, LoginActivity.class);
                }else {
                    intent = new Intent(this, FanZoneWritePopupActivity.class);
                    intent.putExtra("board_code", mBoardCode);
                }
                startActivity(intent);
                break;
            case R.id.fanzon_top:
                // Jumps straight to the first row.
                list_lv.setSelection(0);
                break;
        }
    }
    /**
     * Picks the title, header image and write button visibility from the board code. "hot" and
     * "KB" hide the write button with INVISIBLE, which keeps its space; "FRE" and "STD" show it;
     * any other code is treated as a team code. "hot", "FRE" and "STD" leave the header image as
     * the layout sets it.
     */
    public void setTitle(String boardCode){
        if("hot".equals(boardCode)){ //인기
            ((TextView) findViewById(R.id.popup_title_tv)).setText(R.string.fanzone_popular);
            ((LinearLayout) findViewById(R.id.fanzon_write)).setVisibility(View.INVISIBLE);
        }else if("KB".equals(boardCode)){//KBO
            ((TextView) findViewById(R.id.popup_title_tv)).setText(getResources().getText(R.string.fanzone_kbo));
            detailTop_iv.setImageDrawable(getResources().getDrawable(R.drawable.fan_detail_top_kbo));
            ((LinearLayout) findViewById(R.id.fanzon_write)).setVisibility(View.INVISIBLE);
        }else if("FRE".equals(boardCode)) { //자유게시판
            ((TextView) findViewById(R.id.popup_title_tv)).setText(R.string.fanzone_free);
            ((LinearLayout) findViewById(R.id.fanzon_write)).setVisibility(View.VISIBLE);
        }else if("STD".equals(boardCode)) { //경기장정보
            ((TextView) findViewById(R.id.popup_title_tv)).setText(R.string.fanzone_stadium);
            ((LinearLayout) findViewById(R.id.fanzon_write)).setVisibility(View.VISIBLE);
        }else{ //구단
            TeamDataManager dataManager = TeamDataManager.getInstance();

            // The index is looked up by the team's "origin_code" and also drives the logo. For
            // example, a code found at index 3 gives mAllTeams.get(3), and that team's mLogoIndex
            // picks the drawable from mClubLogos.
            int teamIndex = dataManager.getIndexFromCode(boardCode, "origin_code");
            TeamDataManager.TeamData teamData = dataManager.mAllTeams.get(teamIndex);
            ((TextView) findViewById(R.id.popup_title_tv)).setText(teamData.mName); //팀명

            detailTop_iv.setImageDrawable(mClubLogos.getDrawable(teamData.mLogoIndex));
            ((LinearLayout) findViewById(R.id.fanzon_write)).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Asks for 20 posts per page and shows a progress dialog until the response arrives.
     */
    public void reloadList() {
        mLatestPost = new PostDataArray();
        mLatestPost.setItemCountPerPage(20);
        mLatestPost.setBoardCode(mBoardCode);

        JKIndicator.showDialog(FanZoneListPopupActivity.this);
        mLatestPost.updateFirstPage(FanZoneListPopupActivity.this, new KBOHttpResponseHandler() {
            @Override
            public void onResult(int statusCode, Throwable error, boolean fail) {
                JKIndicator.hideDialog();
                if (fail) {
                    Utils.noticeDialog(FanZoneListPopupActivity.this, error.getMessage());
                }

                // Runs on failure too, after the notice, so the list is rebuilt from whatever
                // mLatestPost holds either way.
                updatedListData();
            }
        });
    }
    /**
     * Builds a fresh adapter over mLatestPost and sets it on the list. Every row uses the
     * listitem_kbonoti layout and a PostViewHolder.
     */
    private void updatedListData() {
        mListAdapter = new JKListAdapter<>(FanZoneListPopupActivity.this, mLatestPost, new JKSimpleHolderInterface<PostData>() {
            @Override
            public View getLayoutView(PostData item, LayoutInflater inflater, ViewGroup parent) {
                return inflater.inflate(R.layout.listitem_kbonoti, parent, false);
            }
            @Override
            public JKViewHolder<PostData> createViewHolder(PostData item) {
                return new PostViewHolder();
            }
        });

        // Supplies the footer row the adapter shows while it fetches the next page. The start and
        // end hooks do nothing here.
        mListAdapter.setNetworkPageInterface(new JKListAdapter.JKNetworkPageInterface() {
            @Override
            public View getNextPageLoadingView(LayoutInflater inflater, ViewGroup parent) {
                return inflater.inflate(R.layout.listitem_pageloading, parent, false);
            }

            @Override
            public void onStartPageLoading(View loadingV) {

            }

            @Override
            public void onEndPageLoading(View loadingView) {
            }
        });

        list_lv.setAdapter(mListAdapter);
    }

    /**
     * Binds one row. initView caches the child views once, and updateData runs on each bind.
     */
    public class PostViewHolder extends JKViewHolder<PostData> {
        ImageView icon_iv; //아이콘
        ImageView img_iv; //이미지
        TextView title_tv; //타이틀
        TextView desc_tv; //설명(닉네임)
        TextView date_tv; //날짜
        ImageView comment_iv; //덧글이미지
        TextView comment_tv; //덧글개수

        @Override
        public void initView(View targetV, int position) {
            icon_iv = (ImageView) targetV.findViewById(R.id.kbonoti_icon);
            img_iv = (ImageView) targetV.findViewById(R.id.kbonoti_img);
            title_tv = (TextView) targetV.findViewById(R.id.kbonoti_title);
            desc_tv = (TextView) targetV.findViewById(R.id.kbonoti_desc);
            date_tv = (TextView) targetV.findViewById(R.id.kbonoti_date);
            comment_iv = (ImageView) targetV.findViewById(R.id.kbonoti_comment_iv);
            comment_tv = (TextView) targetV.findViewById(R.id.kbonoti_comment);
        }

        @Override
        public void updateData(PostData data, int index) {
            // Both images are hidden first, so a state set by an earlier updateData on the same
            // views never carries over.
            icon_iv.setVisibility(View.GONE);
            img_iv.setVisibility(View.GONE);

            // Notices show only the icon, never a thumbnail, even if they have an image URL.
            if(data.isNotice()){
                icon_iv.setVisibility(View.VISIBLE);
            }else{
                if(data.hasImgurl()){
                    img_iv.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(data.getImgurl(), img_iv, AUILHelper.getDisplayOption(0, true, true));
                }
            }

            title_tv.setText(data.getTitle());
            desc_tv.setText(data.getNickname()); //닉네임
            date_tv.setText(data.getRegdt()); //날짜

            // The count arrives as a string. Exactly "0" hides the icon and clears the text; any
            // other string, such as "12", is shown next to the icon.
            if(data.getComment().equals("0")){
                comment_iv.setVisibility(View.GONE);
                comment_tv.setText("");
            }else{
                comment_iv.setVisibility(View.VISIBLE);
                comment_tv.setText(data.getComment());
            }
        }
    }

    @Override
    public void onNotification(int notificationCode, Object sender, HashMap<String, Object> data) {
        // Only Changed_fanzone is handled, and the reload is left to the next onResume.
        switch (notificationCode){
            case C.Notification.Changed_fanzone: //덧글
                mReloadData = true;
                Log.d("dddd","dddd");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared as soon as reloadList starts. That call is asynchronous, so this
        // happens before the response arrives.
        if(mReloadData){ //상세화면에서 덧글 변화가 있으면
            reloadList();
            mReloadData = false;
        }

        // Runs on every resume, so a banner is requested again each time the screen comes back to
        // the front.
        setupBanner(); //광고
    }

    @Override
    protected void onDestroy() {
        // Stops further notifications and destroys the off-screen click WebView before the
        // activity goes away.
        JKNotificationCenter.getInstance().removeObserver(this);
        if (mClickWebView != null) {
            mClickWebView.destroy();
            mClickWebView = null;
        }
        super.onDestroy();
    }


    /**
     * 여기서 부터 광고SDK 작업
     */
    private void initSDK(){
        // Creates the SDK object and one callback that every setupBanner call reuses. "dastateok"
        // shows the banner area and "clickda" passes the URL to clicked; "empty" and any other
        // action hide the whole banner layout.
        Log.d("광고고", "initSDK: SDK 초기화");
        adSDK = new AdSDK();
        adCallback = new AdCallback() {
            @Override
            public void adsCallback(String action, String url, View v) {
                if ("dastateok".equals(action)) {
                    fenzoneTopBannerLayout.setVisibility(View.VISIBLE);
                    Log.e("TAG", "fenzoneBanner: 성공" + v);
                } else if ("clickda".equals(action)) {
                    clicked(url);
                } else if ("empty".equals(action)) {
                    fenzoneTopBannerLayout.setVisibility(View.GONE);
                    Log.e("TAG", "fenzoneBanner: 광고없음" + v);
                } else {
                    fenzoneTopBannerLayout.setVisibility(View.GONE);
                    Log.e("TAG", "ticketBanner: 오류" + v);
                }
            }
        };
    }

    /**
     * Destroys the previous click WebView first, so only one exists at a time. The new one is
     * built on the application context, never attached to a layout, and used only to follow the ad
     * URL.
     */
    private void clicked(String url){
        if (mClickWebView != null) {
            mClickWebView.destroy();
        }
        WebView webView = new WebView(getApplicationContext());
        mClickWebView = webView;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("intent:")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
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
                        Log.e("INTENT", e.getMessage());
                    } catch (ActivityNotFoundException e) {
                        Log.e("INTENT", "no activity for ad link", e);
                    }
                } else if (url != null && url.startsWith("market://")) {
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
                } else { //이 외에는 광고 url로 인텐트를 날려줍니다.
                    // Any other URL is opened with ACTION_VIEW; a missing handler is only logged.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Log.e("VIEW", "no activity for ad link", e);
                    }
                }
                // Returning true for every navigation keeps the WebView from loading any followed
                // URL itself; only the first loadUrl runs inside it.
                return true;
            }

        });
        webView.loadUrl(url);
    }

    private void setupBanner(){
        Log.d("광고", "fenzoneBanner: 배너 세팅 시작");
        // Posting delays the work until after layout, when getWidth and getHeight return measured
        // sizes instead of 0. The SDK then builds its banner WebView at exactly that size.
        fenzoneTopBanner.post(new Runnable() { //레이아웃 크기가 정해진 뒤 실행
            @Override
            public void run() {
                String slotId = "sta_xanthuskbo_23";
                int width = fenzoneTopBanner.getWidth(); //ctWidth만큼 WebView영역잡기
                int height = fenzoneTopBanner.getHeight(); //ctHeight만큼 WebView영역잡기
                // Clears the banner from the previous resume, so the frame never holds more than
                // one banner.
                fenzoneTopBanner.removeAllViews();
                // slotId를 받아 광고 데이터를 WebView에 저장하여 리턴
                WebView fenzoneBannerWebView = adSDK.setUpBannerAd(getApplicationContext(), width, height, slotId, adCallback, fenzoneTopBanner, false);
                fenzoneTopBanner.addView(fenzoneBannerWebView);
            }
        });

    }

    /** 끝 광고SDK 작업 */
}
