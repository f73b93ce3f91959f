/*
 * Shows a paged list loaded over the network in one of two modes, chosen by the "newstype" intent
 * extra. In news mode, three sort buttons and a "comments by me" toggle shape each request.
 * Otherwise the menu row is hidden and pages of 15 items load behind a blocking indicator. Every
 * sort change or toggle calls updateFirstData, which builds a fresh data array; its network
 * callback then builds a new JKListAdapter and attaches it to the list. mSelectedMenu indexes both
 * mMenus and mMenuCodes, so the button order in onCreate must match the code order.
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

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.core.JKListAdapter;
import kr.co.telrira.redss.app.adapter.core.JKSimpleHolderInterface;
import kr.co.telrira.redss.app.adapter.core.JKViewHolder;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.data.ColumnData;
import kr.co.telrira.redss.app.data.ColumnDataArray;
import kr.co.telrira.redss.app.data.KBONewsDataArray;
import kr.co.telrira.redss.app.data.NewsDataArray;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.helper.IntentHelper;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.util.JKIndicator;
import kr.co.telrira.redss.app.util.Utils;

public class ColumnListActivity extends KBOActivity implements View.OnClickListener
{
    //region member variables
    ListView list_lv;

    ImageView top_back_iv;
    RelativeLayout menu_rl;

    /**
     * Hidden while comment_me_bt is selected and shown again when that toggle is cleared.
     */
    LinearLayout sortmenu_ll;
    Button comment_me_bt;

    /**
     * Filled in onCreate in latest, view, comment order; a button's position here is also its
     * index into mMenuCodes.
     */
    ArrayList<Button> mMenus = new ArrayList<Button>();
    /**
     * Sort codes passed to setSort; index 0, "date", is the default because mSelectedMenu starts
     * at 0.
     */
    String[] mMenuCodes = {"date", "view", "comment"};
    /**
     * Index of the highlighted sort button. For example, tapping view_bt gives indexOf 1, so
     * updateUI selects only that button and the next request sorts by "view".
     */
    private int mSelectedMenu = 0;

    /**
     * Replaced rather than updated each time a first page finishes loading.
     */
    JKListAdapter<ColumnData> mListAdapter;

    NewsDataArray mNewsDatas;
    ColumnDataArray mColumnDatas;
    KBONewsDataArray mKBONewsDatas;
    /**
     * Set once in onCreate and never changed, so the activity stays on one data path,
     * NewsDataArray or ColumnDataArray, for its whole life.
     */
    boolean mNewsType = true;

    //endregion

    //region Override super methods

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_news_list);

        findViewById(R.id.topbar).setBackgroundColor(Color.TRANSPARENT);
        // The close button uses the popup_close_ib id, so the matching case in onClick finishes
        // the activity.
        ImageButton topcloseButton = (ImageButton) findViewById(R.id.popup_close_ib);
        topcloseButton.setImageResource(R.drawable.column_close);
        topcloseButton.setOnClickListener(this);

        top_back_iv = (ImageView) findViewById(R.id.top_back_iv);
        menu_rl = (RelativeLayout) findViewById(R.id.menu_rl);

        sortmenu_ll = (LinearLayout) findViewById(R.id.sortmenu_ll);
        comment_me_bt = (Button) findViewById(R.id.comment_me_bt);
        comment_me_bt.setOnClickListener(this);

        list_lv = (ListView) findViewById(R.id.list_lv);

        Button menu_bt = (Button)findViewById(R.id.latest_bt);
        menu_bt.setOnClickListener(this);
        mMenus.add(menu_bt);

        menu_bt = (Button)findViewById(R.id.view_bt);
        menu_bt.setOnClickListener(this);
        mMenus.add(menu_bt);

        menu_bt = (Button)findViewById(R.id.comment_bt);
        menu_bt.setOnClickListener(this);
        mMenus.add(menu_bt);
        // Read before the mode branch and updateFirstData because both depend on it; a missing
        // extra means news mode.
        mNewsType = getIntent().getBooleanExtra("newstype", true);

        // Column mode hides the whole menu row, so neither the sort buttons nor the comment toggle
        // can be reached there.
        if(!mNewsType) {
            top_back_iv.setImageResource(R.drawable.column_top);
            menu_rl.setVisibility(View.GONE);
            KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), "kbo_apppage_00023");
        } else {
            KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), "kbo_apppage_00022");
        }

        // Starts cleared so the first news request goes out without the comment filter.
        comment_me_bt.setSelected(false);

        updateFirstData();

        // Highlights button 0, matching the "date" sort the first request used.
        updateUI();

        list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ColumnData data = mListAdapter.getItem(position);

                IntentHelper.showColumnDetail(ColumnListActivity.this, data);
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.latest_bt: {
                // mSelectedMenu must be set before updateFirstData, which reads it to pick the
                // sort code.
                mSelectedMenu = mMenus.indexOf(v);
                updateUI();
                updateFirstData();

                break;
            }
            case R.id.view_bt: {
                mSelectedMenu = mMenus.indexOf(v);
                updateUI();
                updateFirstData();

                // Only the view and comment sorts show a notice toast and log their own page view;
                // latest does neither.
                Toast.makeText(this, "일주일동안 조회수가 많은 뉴스입니다.", Toast.LENGTH_LONG).show();
                KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), "kbo_apppage_00023-1");

                break;
            }

            case R.id.comment_bt: {
                mSelectedMenu = mMenus.indexOf(v);
                updateUI();
                updateFirstData();

                Toast.makeText(this, "일주일동안 댓글수가 많은 뉴스입니다.", Toast.LENGTH_LONG).show();
                KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), "kbo_apppage_00023-2");

                break;
            }

            case R.id.comment_me_bt: {
                // The toggle's selected state is the filter flag that updateFirstData reads.
                if (!comment_me_bt.isSelected()) {

                    // When the user is not logged in, this opens LoginActivity and leaves the
                    // toggle unselected, so the user must tap again after logging in.
                    if(!UserInformation.getInstance().isLogin())
                    {
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                    }
                    else {
                        // The toggle is selected before the reload because updateFirstData checks
                        // isSelected to decide whether to filter.
                        comment_me_bt.setSelected(true);
                        sortmenu_ll.setVisibility(View.GONE);
                        updateFirstData();

                        KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), "kbo_apppage_00023-3");
                    }
                } else {

                    // Clearing the toggle restores the sort bar and reloads without the filter,
                    // keeping the earlier sort choice.
                    comment_me_bt.setSelected(false);
                    sortmenu_ll.setVisibility(View.VISIBLE);
                    updateFirstData();
                }

                break;
            }

            case R.id.popup_close_ib: {
                finish();
                break;
            }

        }
    }
    //endregion

    //region Member functions
    private void updateUI() {

        // Leaves exactly one button selected, the one at mSelectedMenu.
        for (int i = 0; i < mMenus.size(); i++) {
            Button btn = mMenus.get(i);

            if (i == mSelectedMenu) {
                btn.setSelected(true);
            } else {
                btn.setSelected(false);
            }
        }

    }

    /**
     * Builds a new data array on every call, so paging restarts at the first page. In both
     * branches the adapter is built only inside the callback.
     */
    private void updateFirstData() {
        if (mNewsType) {
            mNewsDatas = new NewsDataArray();
            // Filtering needs both the toggle and a login; if either is missing, null is passed
            // and the list is unfiltered.
            if (comment_me_bt.isSelected() && UserInformation.getInstance().isLogin())
                mNewsDatas.setCommentByMe(UserInformation.getInstance().getUserID());
            else
                mNewsDatas.setCommentByMe(null);

            mNewsDatas.setSort(mMenuCodes[mSelectedMenu]);

            // No indicator is shown here, unlike the column branch.
            mNewsDatas.updateFirstPage(this, new KBOHttpResponseHandler() {
                @Override
                public void onResult(int statusCode, Throwable error, boolean fail) {
                    if (fail) {
                        Utils.noticeDialog(ColumnListActivity.this, error.getMessage());
                    }
                    createNewsListAdapter();
                }
            });
        } else {
            // 데이터 요청 및 화면 표시

            mColumnDatas = new ColumnDataArray();
            mColumnDatas.setItemCountPerPage(15);
            // The indicator is shown before the request and hidden first in the callback, on
            // success and failure alike.
            JKIndicator.showDialog(this);
            mColumnDatas.updateFirstPage(this, new KBOHttpResponseHandler() {
                @Override
                public void onResult(int statusCode, Throwable error, boolean fail) {
                    JKIndicator.hideDialog();
                    if (fail) {
                        Utils.noticeDialog(ColumnListActivity.this, error.getMessage());
                    }
                    // The adapter is rebuilt even after a failure, so the list shows whatever the
                    // array holds.
                    createKBONewsAdapter();
                }
            });
        }
    }

    /**
     * News-mode adapter using listitem_news rows; it leaves the list untouched when mNewsDatas is
     * null.
     */
    private void createNewsListAdapter() {
        if (mNewsDatas != null) {
            mListAdapter = new JKListAdapter<>(this, mColumnDatas, new JKSimpleHolderInterface<ColumnData>() {
                @Override
                public View getLayoutView(ColumnData item, LayoutInflater inflater, ViewGroup parent) {
                    return inflater.inflate(R.layout.listitem_news, parent, false);
                }

                @Override
                public JKViewHolder createViewHolder(ColumnData item) {
                    return new NewsViewHolder();
                }
            });

            // Supplies the footer row shown while the adapter fetches the next page; the start and
            // end hooks do nothing, so the footer stays static.
            mListAdapter.setNetworkPageInterface(new JKListAdapter.JKNetworkPageInterface() {
                @Override
                public View getNextPageLoadingView(LayoutInflater inflater, ViewGroup parent) {
                    return inflater.inflate(R.layout.listitem_pageloading, parent, false);
                }

                @Override
                public void onStartPageLoading(View view) {

                }

                @Override
                public void onEndPageLoading(View view) {
                    // Do nothing.
                }
            });

            list_lv.setAdapter(mListAdapter);
        }
    }

    /**
     * Column-mode adapter using listitem_column rows, filled by the same NewsViewHolder.
     */
    private void createKBONewsAdapter() {
        if (mColumnDatas != null) {
            mListAdapter = new JKListAdapter<>(this, mColumnDatas, new JKSimpleHolderInterface<ColumnData>() {
                @Override
                public View getLayoutView(ColumnData item, LayoutInflater inflater, ViewGroup parent) {
                    return inflater.inflate(R.layout.listitem_column, parent, false);
                }

                @Override
                public JKViewHolder createViewHolder(ColumnData item) {
                    return new NewsViewHolder();
                }
            });

            mListAdapter.setNetworkPageInterface(new JKListAdapter.JKNetworkPageInterface() {
                @Override
                public View getNextPageLoadingView(LayoutInflater inflater, ViewGroup parent) {
                    return inflater.inflate(R.layout.listitem_pageloading, parent, false);
                }

                @Override
                public void onStartPageLoading(View view) {

                }

                @Override
                public void onEndPageLoading(View view) {
                    // Do nothing.
                }
            });

            list_lv.setAdapter(mListAdapter);
        }
    }

    //endregion

    //region Member class

    public class NewsViewHolder extends JKViewHolder<ColumnData> {
        ImageView preview_iv;
        TextView title_tv;
        TextView author_tv;
        TextView date_tv;

        LinearLayout comment_ll;
        TextView comment_tv;
        LinearLayout view_ll;
        TextView view_tv;

        /**
         * Looks up the row's child views once so that updateData can fill them directly.
         */
        @Override
        public void initView(View v, int index) {
            preview_iv = (ImageView) v.findViewById(R.id.preview_iv);
            title_tv = (TextView) v.findViewById(R.id.title_tv);
            author_tv = (TextView) v.findViewById(R.id.author_tv);
            date_tv = (TextView) v.findViewById(R.id.date_tv);
            comment_tv = (TextView) v.findViewById(R.id.comment_tv);
            view_tv = (TextView) v.findViewById(R.id.view_tv);
            comment_ll = (LinearLayout) v.findViewById(R.id.comment_ll);
            view_ll = (LinearLayout) v.findViewById(R.id.view_ll);
        }

        /**
         * Loads a circular thumbnail with column_default as the fallback. The date is always
         * shown, and the comment and view-count blocks are always hidden; every visibility is set
         * on each call, so a row never keeps earlier state.
         */
        @Override
        public void updateData(ColumnData item, int index) {

            title_tv.setText(item.getTitle());

            preview_iv.setVisibility(View.VISIBLE);
            AUILHelper.displayCircleImage(item.getImageUrl(), preview_iv, R.drawable.column_default);

            author_tv.setText(item.getAuthor());
            date_tv.setText(item.getWriteDateString());

            date_tv.setVisibility(View.VISIBLE);
            comment_ll.setVisibility(View.GONE);
            view_ll.setVisibility(View.GONE);
        }
    }

    //endregion
}
