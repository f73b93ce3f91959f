/*
 * Shows a paged news list in one of two modes, chosen by the "newstype" intent extra: our-team
 * news with sort buttons and a "my comments" filter, or other-team news with the menu area hidden.
 * Every refresh goes through updateFirstData. It replaces the data array, requests the first page,
 * and in the callback builds a new JKListAdapter on the ListView, whose rows NewsViewHolder fills.
 * The selected sort lives in mSelectedMenu, which indexes both mMenus and mMenuCodes, so the
 * buttons must be added in the same order as the codes. Tapping a row opens the item's detail
 * screen through IntentHelper.
 */
package kr.co.telrira.redss.app.scene;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.core.JKListAdapter;
import kr.co.telrira.redss.app.adapter.core.JKSimpleHolderInterface;
import kr.co.telrira.redss.app.adapter.core.JKViewHolder;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.data.KBONewsDataArray;
import kr.co.telrira.redss.app.data.NewsData;
import kr.co.telrira.redss.app.data.NewsDataArray;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.helper.IntentHelper;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.util.JKIndicator;
import kr.co.telrira.redss.app.util.Utils;

/**
 * 뉴스 리스트 화면
 */
public class NewsListActivity extends KBOActivity implements View.OnClickListener {

    ImageView top_back_iv;
    RelativeLayout menu_rl;
    LinearLayout sortmenu_ll;
    /**
     * 나의 댓글 버튼
     */
    Button comment_me_bt;

    /**
     * 전체뉴스정렬 정렬버튼
     */
    ArrayList<Button> mMenus = new ArrayList<Button>();
    /**
     * Server sort codes, lined up by index with mMenus as filled in onCreate: 0 latest_bt "date",
     * 1 view_bt "view", 2 comment_bt "comment".
     */
    String[] mMenuCodes = new String[]{"date","view","comment"};

    /**
     * 선택된 정렬 버튼
     */
    private int mSelectedMenu = 0;

    /**
     * 우리뉴스 리스트 데이터
     */
    NewsDataArray mNewsDatas;

    /**
     * 타팀뉴스 리스트 데이터
     */
    KBONewsDataArray mKBONewsDatas;

    /**
     * 어댑터 Holder데이터 형식은 같아서 처리부만 새로 만듬.
     */
    JKListAdapter<NewsData> mListAdapter;

    /**
     * 뉴스 타입 true: 우리뉴스 / false: 타팀뉴스
     */
    boolean mNewsType = true;

    /**
     * 리스트뷰
     */
    ListView list_lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_list);

        //action bar
        findViewById(R.id.topbar).setBackgroundColor(Color.TRANSPARENT);

        ImageButton top_popup_close_ib = (ImageButton) findViewById(R.id.popup_close_ib);
        top_popup_close_ib.setImageResource(R.drawable.top_close_btn);
        top_popup_close_ib.setOnClickListener(this);

        top_back_iv = (ImageView) findViewById(R.id.top_back_iv);
        menu_rl = (RelativeLayout) findViewById(R.id.menu_rl);
        sortmenu_ll = (LinearLayout) findViewById(R.id.sortmenu_ll);
        comment_me_bt = (Button) findViewById(R.id.comment_me_bt);
        comment_me_bt.setOnClickListener(this);

        list_lv = (ListView) findViewById(R.id.list_lv);

        // 최신버튼
        Button btn = (Button) findViewById(R.id.latest_bt);
        btn.setOnClickListener(this);
        mMenus.add(btn);

        //조회수
        btn = (Button) findViewById(R.id.view_bt);
        btn.setOnClickListener(this);
        mMenus.add(btn);

        //댓글순
        btn = (Button) findViewById(R.id.comment_bt);
        btn.setOnClickListener(this);
        mMenus.add(btn);


        /**
         * Intent로 부터 정보를 받아와서 UI정보를 업데이트 하고, 서버로부터 데이터를 받아온다.
         */
        mNewsType = getIntent().getBooleanExtra("newstype", true);

        // Other-team mode swaps the top image, hides menu_rl and logs a different page-view code
        // from our-team mode.
        if (!mNewsType) {// 타팀뉴스 일경우
            top_back_iv.setImageResource(R.drawable.press_top);
            menu_rl.setVisibility(View.GONE);
            KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), "kbo_apppage_00023");
        } else {
            KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), "kbo_apppage_00022");
        }

        // 최초 진입시 우리뉴스중에 나의댓글 False로
        comment_me_bt.setSelected(false);

        // The first load uses mSelectedMenu 0, so sort "date"; updateUI then marks latest_bt as
        // the only selected button.
        updateFirstData();
        updateUI();

        /**
         * 뉴스 디테일 리스너 등록
         */
        list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is resolved through the current adapter, which is the one
                // most recently built by a load callback.
                NewsData item = mListAdapter.getItem(position);
                IntentHelper.showNewsDetail(NewsListActivity.this, item);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.latest_bt:
                // indexOf returns the clicked button's position in mMenus (0 to 2), which also
                // picks the sort code in updateFirstData; updateUI and updateFirstData read
                // mSelectedMenu independently, so their order does not matter.
                mSelectedMenu = mMenus.indexOf(v);
                // 서버로부터 데이터 가져오기
                updateUI();
                updateFirstData();
                break;
            // Same flow as latest, but sort index 1 ("view"), plus a toast and its own page-view
            // log.
            case R.id.view_bt:// 조회수
                mSelectedMenu = mMenus.indexOf(v);

                // 서버로부터 데이터 가져오기
                updateUI();
                updateFirstData();

                Toast.makeText(this, "일주일동안 조회수가 많은 뉴스입니다.", Toast.LENGTH_LONG).show();
                KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), "kbo_apppage_00023-1");

                break;
            // Sort index 2 ("comment"), with its own toast and page-view log.
            case R.id.comment_bt:// 덧글순
                mSelectedMenu = mMenus.indexOf(v);

                // 서버로부터 데이터 가져오기
                updateUI();
                updateFirstData();

                Toast.makeText(this, "일주일동안 댓글수가 많은 뉴스입니다.", Toast.LENGTH_LONG).show();
                KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), "kbo_apppage_00023-2");
                break;
            case R.id.comment_me_bt: // 나의댓글
                // 하고잇는 정렬 기준으로 새로고침.
                if (!comment_me_bt.isSelected())
                {
                    // 로그인 되었는지 CHECK
                    if (!UserInformation.getInstance().isLogin())
                    {
                        Intent intent = new Intent(NewsListActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else
                    {
                        // The button is selected before the reload because updateFirstData reads
                        // isSelected() to decide whether to send the user ID as the comment
                        // filter.
                        comment_me_bt.setSelected(true);

                        sortmenu_ll.setVisibility(View.GONE);
                        updateFirstData();

                        KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), "kbo_apppage_00023-3");
                    }
                } else
                {
                    comment_me_bt.setSelected(false);

                    // Turning the filter off brings the sort menu back and reloads with the sort
                    // that was already chosen.
                    sortmenu_ll.setVisibility(View.VISIBLE);
                    updateFirstData();
                }

                break;
            case R.id.popup_close_ib:
                finish();
                break;
        }
    }

    /**
     * 선택된 정렬 버튼 표시 갱신
     */
    private void updateUI() {
        // Exactly one button ends up selected, the one at mSelectedMenu.
        for (int i = 0; i < mMenus.size(); i++) {
            Button btn = mMenus.get(i);
            if (i == mSelectedMenu) {
                btn.setSelected(true);
            } else {
                btn.setSelected(false);
            }
        }
    }


    // 서버로부터 첫 페이지를 받아와 어댑터를 새로 만든다.
    private void updateFirstData() {

        // Each call builds a fresh data array, so paging restarts at the first page. The old
        // adapter stays on the list until the callback replaces it.
        if (mNewsType) {
            mNewsDatas = new NewsDataArray();

            // The filter is set only when the button is selected and the user is still logged in;
            // otherwise null is passed, for example after a logout while the filter was on.
            if (comment_me_bt.isSelected() && UserInformation.getInstance().isLogin()) {
                mNewsDatas.setCommentByMe(UserInformation.getInstance().getUserID());
            } else
                mNewsDatas.setCommentByMe(null);

            mNewsDatas.setSort(mMenuCodes[mSelectedMenu]);

            mNewsDatas.updateFirstPage(this, new KBOHttpResponseHandler() {
                @Override
                public void onResult(int code, Throwable e, boolean fail) {
                    // On failure the error message is shown, but the adapter is still rebuilt, so
                    // the list shows whatever the new array holds.
                    if (fail)
                        Utils.noticeDialog(NewsListActivity.this, e.getMessage());
                    createNewsListAdapter();
                }
            });
        } else {

            // Other-team news takes no sort or comment filter and loads 15 items per page.
            mKBONewsDatas = new KBONewsDataArray();
            mKBONewsDatas.setItemCountPerPage(15);

            // The indicator is shown before the request and hidden first in the callback, on
            // success and on failure alike.
            JKIndicator.showDialog(this);

            mKBONewsDatas.updateFirstPage(this, new KBOHttpResponseHandler() {
                @Override
                public void onResult(int code, Throwable e, boolean fail) {
                    JKIndicator.hideDialog();

                    if (fail)
                        Utils.noticeDialog(NewsListActivity.this, e.getMessage());
                    createKBONewsAdapter();
                }
            });
        }
    }

    /**
     *  우리뉴스 어댑터 생성
     */
    private void createNewsListAdapter() {
        // updateFirstData assigns mNewsDatas before starting the request, so the callback normally
        // finds it set.
        if (mNewsDatas != null)
        {
            // The adapter is given the data array itself, and every row uses listitem_news with a
            // new NewsViewHolder.
            mListAdapter = new JKListAdapter<NewsData>(this, mNewsDatas, new JKSimpleHolderInterface<NewsData>() {
                @Override
                public View getLayoutView(NewsData item, LayoutInflater inflater, ViewGroup parent) {
                    return inflater.inflate(R.layout.listitem_news, parent, false);
                }

                @Override
                public JKViewHolder createViewHolder(NewsData item) {
                    return new NewsViewHolder();
                }
            });

            // Supplies the row shown at the bottom while the next page is loading. The start and
            // end hooks do nothing extra.
            mListAdapter.setNetworkPageInterface(new JKListAdapter.JKNetworkPageInterface() {

                @Override
                public View getNextPageLoadingView(LayoutInflater inflater, ViewGroup parent) {
                    return inflater.inflate(R.layout.listitem_pageloading, parent, false);
                }

                @Override
                public void onStartPageLoading(View loadingView) {
                }

                @Override
                public void onEndPageLoading(View loadingView) {
                }
            });

            list_lv.setAdapter(mListAdapter);

        }
    }

    /**
     * 타팀뉴스 어댑터 생성
     */
    private void createKBONewsAdapter() {
        if (mKBONewsDatas != null)
        {
            // This has the same row layout, holder and paging row as the our-team adapter, but it
            // is backed by the other-team array.
            mListAdapter = new JKListAdapter<NewsData>(this, mKBONewsDatas, new JKSimpleHolderInterface<NewsData>() {
                @Override
                public View getLayoutView(NewsData item, LayoutInflater inflater, ViewGroup parent) {
                    return inflater.inflate(R.layout.listitem_news, parent, false);
                }

                @Override
                public JKViewHolder createViewHolder(NewsData item) {
                    return new NewsViewHolder();
                }
            });

            mListAdapter.setNetworkPageInterface(new JKListAdapter.JKNetworkPageInterface() {

                @Override
                public View getNextPageLoadingView(LayoutInflater inflater, ViewGroup parent) {
                    return inflater.inflate(R.layout.listitem_pageloading, parent, false);
                }

                @Override
                public void onStartPageLoading(View loadingView) {
                }

                @Override
                public void onEndPageLoading(View loadingView) {
                }
            });

            list_lv.setAdapter(mListAdapter);
        }
    }




    /**
     * initView looks up the row's child views once, and updateData then fills them for each item,
     * branching on isKBONews.
     */
    public class NewsViewHolder extends JKViewHolder<NewsData> {

        ImageView preview_iv;
        TextView title_tv, date_tv;

        TextView comment_tv, view_tv;

        LinearLayout comment_ll, view_ll;

        @Override
        public void initView(View parent, int position) {
            preview_iv = (ImageView) parent.findViewById(R.id.preview_iv);
            title_tv = (TextView) parent.findViewById(R.id.title_tv);
            date_tv = (TextView) parent.findViewById(R.id.date_tv);


            comment_tv = (TextView) parent.findViewById(R.id.comment_tv);
            view_tv = (TextView) parent.findViewById(R.id.view_tv);

            comment_ll = (LinearLayout) parent.findViewById(R.id.comment_ll);
            view_ll = (LinearLayout) parent.findViewById(R.id.view_ll);

        }

        @Override
        public void updateData(NewsData data, int position) {
            title_tv.setText(data.getTitle());

            // KBO 뉴스.
            if (data.isKBONews()) {
                // Other-team items show only the title and write date, with the thumbnail and both
                // counters hidden. Each branch sets the visibility of all three views.
                preview_iv.setVisibility(View.GONE);
                date_tv.setText(data.getWriteDateString());

                comment_ll.setVisibility(View.GONE);
                view_ll.setVisibility(View.GONE);
            } else {
                preview_iv.setVisibility(View.VISIBLE);
                // The thumbnail loads asynchronously through the shared ImageLoader, with display
                // options built around the webzin_noimg drawable. Our-team items show their update
                // date rather than their write date.
                ImageLoader.getInstance().displayImage(data.getThumb_url(), preview_iv, AUILHelper.getDisplayOption(R.drawable.webzin_noimg, true, true));
                date_tv.setText(data.getUpdateDateString());

                comment_ll.setVisibility(View.VISIBLE);
                view_ll.setVisibility(View.VISIBLE);
                comment_tv.setText(data.getCommentCount());
                view_tv.setText(data.getViewCount());
            }
        }

    }

}
