/*
 * Shows one news article in a popup-style screen and, for articles that are not KBO news, a paged
 * comment section where users can post, edit and delete comments. onCreate reads the article JSON
 * from the intent, then asks the server for the full article and passes the result to updateData,
 * which fills the title, date, image, HTML body and video preview. Comment pages are loaded by
 * NewsCommentArray, keyed by the article's uidx. Its updated-data listener rebuilds or extends
 * comment_list_ll with one NewsCommentHolder-bound row per comment, and updateCommentUI keeps the
 * counters and the "more" button in step with the loaded pages.
 */
package kr.co.telrira.redss.app.scene;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.core.JKListAdapter;
import kr.co.telrira.redss.app.adapter.core.JKNetworkPageArray;
import kr.co.telrira.redss.app.adapter.core.JKViewHolder;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.core.KBOWebView;
import kr.co.telrira.redss.app.data.NewsData;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.helper.IntentHelper;
import kr.co.telrira.redss.app.helper.JKViewLayoutFixChecker;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.network.core.JKNetwork;
import kr.co.telrira.redss.app.util.JKIndicator;
import kr.co.telrira.redss.app.util.JKJsonUtil;
import kr.co.telrira.redss.app.util.Utils;

public class NewsDetailActivity extends KBOActivity implements View.OnClickListener {
    /**
     * Upper bound on comment length; it feeds the input filter, the "n/140" counter and the check
     * made before posting.
     */
    private final int MAX_COMMENT_LENGTH = 140;
    /**
     * Number of comments requested per page; it is also the most that the "more" label ever offers
     * to load at once.
     */
    private final int COMMENT_PAGE_COUNT = 20;


    private String mTitle;
    TextView title_tv;
    TextView date_tv;
    ImageView image_iv;
    TextView body_tv;
    KBOWebView body_wv;
    ImageView video_iv;
    ImageView play_iv;
    RelativeLayout video_rl;
    TextView news_comment_count;


    LinearLayout comment_ll;
    TextView comment_cnt;
    EditText comment_et;
    RelativeLayout comment_regi_rl;
    LinearLayout comment_list_ll;
    LinearLayout comment_more_ll;
    TextView comment_more_tv;
    TextView comment_limit_tv;



    /**
     * Starts as the copy parsed from the intent, then is replaced by the server's fuller copy when
     * the detail request succeeds and parses.
     */
    private NewsData mNewsData;
    private JKListAdapter<NewsComment> mListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        // Default header text, used unless the intent carries a "top_title" extra.
        mTitle = "뉴스";

        loadIntent();

        // loadIntent leaves mNewsData null both when the JSON extra is missing and when parsing it
        // throws, so the screen closes before any view that needs the article is touched.
        if (mNewsData == null) {
            Toast.makeText(this, "뉴스 정보가 없습니다.", Toast.LENGTH_SHORT).show();
            super.finish();
            return;
        }

        TextView title = (TextView) findViewById(R.id.popup_title_tv);
        title.setText(mTitle);

        title_tv = (TextView) findViewById(R.id.title_tv);
        date_tv = (TextView) findViewById(R.id.date_tv);
        image_iv = (ImageView) findViewById(R.id.image_iv);
        body_tv = (TextView) findViewById(R.id.body_tv);
        body_wv = (KBOWebView) findViewById(R.id.body_wv);
        // The web view is given the loading progress bar before updateSetting is applied, and both
        // happen before any content is loaded in updateData.
        body_wv.setProgressBar((ProgressBar) findViewById(R.id.webloading_pb));
        body_wv.updateSetting();

        video_rl = (RelativeLayout) findViewById(R.id.video_rl);
        video_iv = (ImageView) findViewById(R.id.video_iv);
        play_iv = (ImageView) findViewById(R.id.play_iv);
        play_iv.setOnClickListener(this);

        news_comment_count = (TextView) findViewById(R.id.news_comment_count);


        //comment
        comment_ll = (LinearLayout)findViewById(R.id.comment_ll);
        comment_cnt = (TextView)findViewById(R.id.comment_cnt);
        comment_et = (EditText)findViewById(R.id.comment_et);
        comment_regi_rl = (RelativeLayout)findViewById(R.id.comment_regi_rl);
        comment_list_ll = (LinearLayout)findViewById(R.id.comment_list_ll);
        comment_limit_tv = (TextView)findViewById(R.id.comment_limit_tv);
        comment_more_ll = (LinearLayout)findViewById(R.id.comment_more_ll);
        comment_more_tv = (TextView)findViewById(R.id.comment_more_tv);


        comment_regi_rl.setOnClickListener(this);
        comment_more_ll.setOnClickListener(this);

        findViewById(R.id.popup_close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // KBO news is fetched by idx and never shows comments; any other article is fetched by
        // uidx and gets the comment section, and each branch sends its own page-view tag.
        if (mNewsData.isKBONews()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later the KBO article body starts at a 300 percent initial
                // scale.
                body_wv.setInitialScale(300);
            }

            KBONetwork.blockRequest(this).kbonews_idx(mNewsData.getIdx(), new KBOHttpResponseHandler() {
                @Override
                public void onResult(int stautsCode, Throwable error, boolean bFail) {
                    // A failed KBO detail request only shows a dialog and leaves the screen open,
                    // with the header but no article fields filled in.
                    if (bFail) {
                        Utils.noticeDialog(NewsDetailActivity.this, error.getMessage());
                    } else {

                        JsonObject result = getResult();

                        JsonObject newsData = JKJsonUtil.getJsonObject(result, "data");

                        try {
                            // If Gson throws here, mNewsData keeps the intent's copy and
                            // updateData still renders that.
                            mNewsData = new Gson().fromJson(newsData, NewsData.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        updateData();
                    }
                }
            });

            // KBO NEWS
            comment_ll.setVisibility(View.GONE);
            news_comment_count.setVisibility(View.GONE);
            // Fire-and-forget page-view statistic keyed by the device id; its result is not
            // checked.
            KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), "kbo_apppage_00021");
        } else {
            // Other News
            KBONetwork.blockRequest(this).news_uidx(mNewsData.getUidx(), new KBOHttpResponseHandler() {
                @Override
                public void onResult(int statusCode, Throwable error, boolean bFail) {
                    if (bFail) {
                        // Unlike the KBO branch, a failed detail request for other news closes the
                        // screen after the toast.
                        Toast.makeText(NewsDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        JsonObject result = getResult();

                        JsonObject newsData = JKJsonUtil.getJsonObject(result, "data");

                        try {
                            mNewsData = new Gson().fromJson(newsData, NewsData.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        updateData();
                    }
                }
            });

            comment_ll.setVisibility(View.VISIBLE);
            news_comment_count.setVisibility(View.VISIBLE);

            // Comments are requested in parallel with the article detail, so either response may
            // arrive first.
            requestFirstComment();
            initCommentEdit();

            KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), "kbo_apppage_00020");

        }


    }

    /**
     * Caps typing at MAX_COMMENT_LENGTH characters through a LengthFilter and keeps
     * comment_limit_tv showing "typed/max", starting at "0/140".
     */
    private void initCommentEdit() {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(MAX_COMMENT_LENGTH);
        comment_et.setFilters(FilterArray);
        comment_limit_tv.setText(String.format("0/%d", MAX_COMMENT_LENGTH));
        comment_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Counts the raw text, spaces included, so it can differ from the trimmed length
                // checked when posting.
                comment_limit_tv.setText(String.format("%d/%d", s.toString().length(), MAX_COMMENT_LENGTH));
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_iv:
                // Opens the article's video by its video id through the IntentHelper YouTube
                // launcher.
                IntentHelper.showYouTubeNoAd(this, mNewsData.getVideoid());
                break;
            case R.id.comment_regi_rl:
                // Posting needs a logged-in user; otherwise the login screen is opened with
                // FLAG_ACTIVITY_CLEAR_TOP, so an existing login activity in the task is brought
                // forward and the activities above it are cleared.
                if(UserInformation.getInstance().isLogin()) {

                    String commnet = comment_et.getText().toString();

                    // Trimming first means input made only of spaces counts as empty and is
                    // refused with a toast.
                    commnet = commnet.trim();
                    if(commnet.length() == 0){
                        Toast.makeText(this, "댓글을 입력해주세요", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if(commnet.length() > MAX_COMMENT_LENGTH){

                        Utils.noticeDialog(this, "댓글은 최대 " + MAX_COMMENT_LENGTH + "자만 입력할 수 있습니다.");
                        return;
                    }

                    UserInformation info = UserInformation.getInstance();


                    // The comment is sent with the logged-in user's id and nickname; the article
                    // is identified by uidx.
                    KBONetwork.blockRequest(this).news_comment_regi(mNewsData.getUidx(),
                            info.getUserID(), info.getNickName(), commnet,
                            new KBOHttpResponseHandler(){
                                @Override
                                public void onResult(int statusCode, Throwable error, boolean bFail) {
                                    if (bFail) {
                                        Utils.noticeDialog(NewsDetailActivity.this, error.getMessage());
                                    } else {
                                        comment_et.setText("");
                                        hideKeypad();
                                        // Reloading from the first page makes the new comment and
                                        // the updated totals appear; the old pages are discarded.
                                        requestFirstComment();
                                     }
                                }
                            });

                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
            case R.id.comment_more_ll :
                // Only acts when a page list exists and the server reports more items, so repeated
                // taps after the last page do nothing.
                if(mNewsComments != null && mNewsComments.hasNextPage()){
                    JKIndicator.showDialog(this);
                    mNewsComments.updateNextPage(this, new KBOHttpResponseHandler() {
                        @Override
                        public void onResult(int statusCode, Throwable error, boolean bFail) {
                            // The progress dialog is hidden and the counters refreshed on both
                            // success and failure; new rows are appended through the updated-data
                            // listener set in requestFirstComment.
                            JKIndicator.hideDialog();
                            if (bFail) {
                                Utils.noticeDialog(NewsDetailActivity.this, error.getMessage());
                            }
                            updateCommentUI();
                        }
                    });
                }

                break;

        }
    }

    /**
     * Reads the optional header title and the article JSON; a missing extra yields a null string,
     * which Gson turns into null, and a parse exception also leaves mNewsData null.
     */
    private void loadIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("top_title")) {
            mTitle = intent.getStringExtra("top_title");
        }
        try {
            String strJson = intent.getStringExtra("json_newsdata");
            mNewsData = new Gson().fromJson(strJson, NewsData.class);
        } catch (Exception e) {
            e.printStackTrace();
            mNewsData = null;
        }

    }

    /**
     * Renders mNewsData into the article views; it can run after the views are bound in onCreate
     * and after a detail response replaces mNewsData.
     */
    private void updateData() {
        title_tv.setText(mNewsData.getTitle());
        // KBO news shows its write date, other news its update date.
        if (mNewsData.isKBONews()) {
            date_tv.setText(mNewsData.getWriteDateString());
        } else {
            date_tv.setText(mNewsData.getUpdateDateString());
        }

        if (mNewsData.hasImage()) {

            image_iv.setVisibility(View.VISIBLE);
            // Waits until image_iv has a settled layout so the image can be scaled to the view's
            // real width; if that wait times out, the image is shown with the loader's plain
            // display instead.
            JKViewLayoutFixChecker viewChecker = new JKViewLayoutFixChecker();
            viewChecker.checkView(image_iv, new JKViewLayoutFixChecker.OnLayoutFixed() {
                @Override
                public void onLayoutFixed(View view, boolean bOverTimeException) {
                    if (!bOverTimeException) {

                        AUILHelper.displayFitWidth(mNewsData.getImageUrl(), image_iv, AUILHelper.getDisplayOption(0, true, false));
                    } else {
                        ImageLoader.getInstance().displayImage(mNewsData.getImageUrl(), image_iv, AUILHelper.getDisplayOption(0, true, false));
                    }
                }
            });

        } else {
            image_iv.setVisibility(View.GONE);
        }

        String contents;
        if( mNewsData.isKBONews()) {
            // Only the upper-case "<IMG " tag is rewritten to take the full body width; lower-case
            // tags are left as they are.
            contents = mNewsData.getKBOContent().replace("<IMG ", "<IMG width='100%'");
        } else {
            contents = mNewsData.getContent().replace("<IMG ", "<IMG width='100%'");
        }


        // The body is loaded as an HTML string, not a URL, declared as UTF-8.
        body_wv.loadData(contents, "text/html; charset=utf-8", "UTF-8");
        body_wv.setUrlLoadingInterface(new KBOWebView.UrlLoadingInterface() {
            @Override
            public boolean onShouldLoading(String url) {
                try {
                    Intent intent = Intent.parseUri(url, 0);
                    // BROWSABLE is added and the component and selector are cleared, so the link
                    // cannot name a specific app component and resolves only through normal intent
                    // matching.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }

                    startActivity(intent);

                } catch (Exception e) {
                    // A malformed URI or a link no installed app can handle only prints the stack
                    // trace; the tap then does nothing.
                    e.printStackTrace();
                }

                return true;
            }

            @Override
            public void onStartLoading(String url) {

            }

            @Override
            public void onEndLoading(String url) {

            }
        });


        if (mNewsData.hasVideo()) {
            video_rl.setVisibility(View.VISIBLE);
            // The video thumbnail is shown using the same layout-wait and fallback as the article
            // image; playback starts from play_iv in onClick.
            JKViewLayoutFixChecker videoImageChecker = new JKViewLayoutFixChecker();
            videoImageChecker.checkView(video_iv, new JKViewLayoutFixChecker.OnLayoutFixed() {
                @Override
                public void onLayoutFixed(View view, boolean bOverTimeException) {
                    if (!bOverTimeException) {

                        AUILHelper.displayFitWidth(mNewsData.getVideoImageUrl(), video_iv, AUILHelper.getDisplayOption(0, true, false));
                    } else {
                        ImageLoader.getInstance().displayImage(mNewsData.getVideoImageUrl(), video_iv, AUILHelper.getDisplayOption(0, true, false));
                    }
                }
            });
        } else {
            video_rl.setVisibility(View.GONE);
        }

    }




    private JKViewHolder.JKViewHolderClickInterface commentClick = new JKViewHolder.JKViewHolderClickInterface() {
        @Override
        public void onViewHolderClicked(final int position, int viewID, boolean bLongClick) {
            Log.d("test p", "" + position);
            switch (viewID) {
                case R.id.comment_report :
                    NewsComment data = mNewsComments.getItem(position);
                    Log.d("test", "000");

                    break;
            }
        }
    };

    /**
     * Starts a fresh comment list: the counters are refreshed against the previous state, then a
     * new NewsCommentArray replaces it and asks for page one.
     */
    private void requestFirstComment() {
        updateCommentUI();
        mNewsComments = new NewsCommentArray();
        // Must be set before updateFirstPage so the first request already uses the 20-item page
        // size.
        mNewsComments.setItemCountPerPage(COMMENT_PAGE_COUNT);
        mNewsComments.updateFirstPage(this, new KBOHttpResponseHandler() {
            @Override
            public void onResult(int statusCode, Throwable error, boolean bFail) {
                if (bFail) {
                    // On failure the list is dropped, so updateCommentUI falls back to the
                    // article's own comment count and hides the "more" button.
                    mNewsComments = null;
                }
                updateCommentUI();
            }
        });

        mNewsComments.setUpdatedListener(new JKNetworkPageArray.OnUpdatedData<NewsComment>() {
            @Override
            public void onUpdatedData(ArrayList<NewsComment> addedData, boolean bFirstData) {
                // A first page rebuilds the whole list; later pages are appended below the
                // existing rows.
                if (bFirstData) {

                    createCommentList(addedData);

                } else {
                    addCommentList(addedData);
                }
            }
        });
    }


    /**
     * With no page list, comment_cnt is cleared and the article's stored comment count is shown;
     * otherwise both counters show the server total.
     */
    private void updateCommentUI() {

        if (mNewsComments == null) {
            comment_cnt.setText("");
            news_comment_count.setText(mNewsData.getCommentCount());
            comment_more_ll.setVisibility(View.GONE);
        } else {
            comment_cnt.setText("" + mNewsComments.getTotalCount());
            news_comment_count.setText("" + mNewsComments.getTotalCount());
            if (mNewsComments.hasNextPage()) {
                int remain = mNewsComments.getRemainItem();
                comment_more_ll.setVisibility(View.VISIBLE);
                // The label offers the smaller of a page and what is left, plus loaded/total; for
                // example, 20 of 45 loaded with 25 remaining reads "20... (20/45)", and with 5
                // remaining it offers 5.
                comment_more_tv.setText(String.format("%d개의 글 더보기 (%d/%d)", Math.min(COMMENT_PAGE_COUNT, remain), mNewsComments.size(), mNewsComments.getTotalCount()));

            } else {

                comment_more_ll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears every row first, so addCommentList starts at position 0.
     */
    private void createCommentList(ArrayList<NewsComment> list) {
        comment_list_ll.removeAllViews();
        addCommentList(list);
    }

    private void addCommentList(ArrayList<NewsComment> list){
        // Existing rows shift the new positions; with 20 rows already shown, the first comment of
        // the next page gets position 20.
        int offset = comment_list_ll.getChildCount();

        for (int i = 0; i < list.size(); i++) {
            NewsComment data = list.get(i);
            Log.d("test", i +" : " + data.uid);
            if(data.uid.equals(UserInformation.getInstance().getUserID())){
                Log.d("test", "okkk");

            } else {
                Log.d("test", "nooo");

            }
            // Each row is inflated fresh with its own holder kept as the view's tag; rows are not
            // recycled.
            View view = LayoutInflater.from(this).inflate(R.layout.listitem_news_comment, comment_list_ll, false);
            NewsCommentHolder holder = new NewsCommentHolder();
            holder.setClickInterface(commentClick);
            holder.initView(view, offset + i);
            holder.updateData(data, offset + i);
            view.setTag(holder);

            // Rows are appended directly to a LinearLayout with full width and content height, so
            // every loaded comment stays in the view tree.
            comment_list_ll.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        }
    }

    /**
     * Hides the soft keyboard using the comment input's window token, used after a post succeeds.
     */
    private void hideKeypad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(comment_et.getWindowToken(), 0);
    }

    /**
     * Current comment page list; null before the first request and after a first-page failure.
     */
    private NewsCommentArray mNewsComments;

    /**
     * Supplies the page list with its request, built from the article uidx, page size and current
     * offset, and with how to read the total count and the items out of a response.
     */
    public class NewsCommentArray extends JKNetworkPageArray<NewsComment> {

        @Override
        public JKNetwork requestData(Context context, boolean bFirstPage, KBOHttpResponseHandler handler) {
            // Uses the non-blocking network, and returns it to the caller after starting the
            // request.
            KBONetwork network = KBONetwork.nonBlockNetwork();
            network.news_comment_list(mNewsData.getUidx(), getItemCountPerPage(), getOffset(), handler);
            return network;
        }

        @Override
        public int parseTotalCount(JsonObject result) {
            // The total number of comments comes from the response's "count" field, which drives
            // hasNextPage and the counters.
            return JKJsonUtil.getInt(result, "count");
        }

        @Override
        public ArrayList<NewsComment> parseFromNetworkResult(JsonObject result) {
            JsonArray arrayJson = JKJsonUtil.getJsonArray(result, "data");

            // If Gson throws, this empty list is returned so the page adds nothing.
            ArrayList<NewsComment> list = new ArrayList<>();
            try {
                list = new Gson().fromJson(arrayJson, new TypeToken<ArrayList<NewsComment>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }
    }


    /**
     * Comment record filled by Gson from the "data" array; field names match the JSON keys.
     */
    public class NewsComment {
        public String idx;
        public String uid;
        public String nickname;
        public String comment;
        public String date_inserted;
        public String date_modified;
        public String blind_yn;
        public String blind_reason;

        public String getModifiedDate() {
            if (date_modified == null || date_modified.length() == 0)
                return "";

            // Reformats the modified time to drop the seconds; a missing or empty value gives an
            // empty string.
            return Utils.formattedDate(date_modified, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
        }

        public boolean isBlind() {
            if (blind_yn == null || blind_yn.length() == 0)
                return false;

            // Only an exact lower-case "y" marks a comment as blinded; null, empty, "Y" or
            // anything else counts as visible.
            return blind_yn.equals("y");
        }

    }

    /**
     * Binds one comment row and wires its report, delete, edit and update actions; comment_ll and
     * comment_et here are the row's own views and hide the activity fields with the same names.
     */
    public class NewsCommentHolder extends JKViewHolder<NewsComment> {

        LinearLayout comment_ll;
        TextView nickname_tv;
        TextView date_tv;
        TextView comment_tv;

        RelativeLayout comment_top;
        Button comment_report;
        TextView comment_delete;
        TextView comment_edit;

        EditText comment_et;
        TextView commemt_update;

        @Override
        public void initView(View v, final int position) {
            comment_ll = (LinearLayout)v.findViewById(R.id.comment_ll);
            nickname_tv = (TextView)v.findViewById(R.id.nickname_tv);
            date_tv = (TextView)v.findViewById(R.id.date_tv);
            comment_tv = (TextView)v.findViewById(R.id.comment_tv);
            comment_et = (EditText)v.findViewById(R.id.comment_et);

            comment_top = (RelativeLayout) v.findViewById(R.id.comment_top);
            comment_report = (Button)v.findViewById(R.id.comment_report);
            comment_delete = (TextView)v.findViewById(R.id.delete_tv);
            comment_edit = (TextView)v.findViewById(R.id.edit_tv);
            commemt_update = (TextView)v.findViewById(R.id.update_tv);
        }

        @Override
        public void updateData(NewsComment data, int position) {
            nickname_tv.setText(data.nickname);
            date_tv.setText(data.getModifiedDate());

            // The row position is stored as the tag and the holder itself handles the report
            // click.
            comment_report.setTag(position);
            comment_report.setOnClickListener(this);

            comment_delete.setTag(position);
            // Deletion asks for confirmation first; "아니오" just closes the dialog.
            comment_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder ad = new AlertDialog.Builder(NewsDetailActivity.this);
                    ad.setTitle("알림") // 제목 설정
                            .setMessage("댓글을 삭제하시겠습니까?") // 메세지 설정
                            .setCancelable(true) // 뒤로 버튼 클릭시 취소 가능 설정
                            .setPositiveButton("삭제", new DialogInterface.OnClickListener(){ // 확인 버튼 클릭시 설정
                                public void onClick(DialogInterface dialog, int whichButton){
                                    KBONetwork.blockRequest(NewsDetailActivity.this).news_comment_delete(mNewsData.getUidx(), data.idx, new KBOHttpResponseHandler(){
                                        @Override
                                        public void onResult(int statusCode, Throwable error, boolean bFail) {
                                            super.onResult(statusCode, error, bFail);

                                            if(bFail) {
                                                Utils.toast(NewsDetailActivity.this, error.getMessage());
                                            } else {
                                                Utils.toast(NewsDetailActivity.this, "댓글이 삭제되었습니다.");
                                                // Only this row is hidden after a delete; the list
                                                // is not reloaded, so the counters keep their old
                                                // values until the next first-page load.
                                                comment_ll.setVisibility(View.GONE);
                                            }
                                        }
                                    });

                                }
                            }).setNegativeButton("아니오",  new DialogInterface.OnClickListener(){ // 취소 버튼 클릭시 설정
                        public void onClick(DialogInterface dialog, int whichButton){
                        }}); // AlertDialog.Builder 객체를 리턴

                    AlertDialog alert = ad.create();

                    alert.show();
                }
            });

            comment_edit.setTag(position);
            // Switches the row into edit mode: the text view and the owner buttons give way to the
            // input field and the update button.
            comment_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("test", "edit tt");
                    comment_delete.setVisibility(View.GONE);
                    comment_edit.setVisibility(View.GONE);
                    commemt_update.setVisibility(View.VISIBLE);
                    comment_tv.setVisibility(View.GONE);
                    comment_et.setVisibility(View.VISIBLE);
                    comment_et.requestFocus();

                }
            });

            commemt_update.setTag(position);
            commemt_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends whatever is in the row's input field, identified by the article uidx
                    // and the comment idx.
                    KBONetwork.blockRequest(NewsDetailActivity.this).news_comment_update(mNewsData.getUidx(), data.idx, comment_et.getText().toString(),
                            new KBOHttpResponseHandler(){
                                @Override
                                public void onResult(int statusCode, Throwable error, boolean bFail) {
                                    super.onResult(statusCode, error, bFail);

                                    if(bFail) {
                                        Utils.toast(NewsDetailActivity.this, error.getMessage());
                                    } else {
                                        // On success the new text is copied into the row and the
                                        // view returns to its normal state; on failure the row
                                        // stays in edit mode.
                                        comment_tv.setText(comment_et.getText().toString());
                                        comment_tv.setVisibility(View.VISIBLE);
                                        comment_et.setVisibility(View.GONE);
                                        comment_delete.setVisibility(View.VISIBLE);
                                        comment_edit.setVisibility(View.VISIBLE);
                                        commemt_update.setVisibility(View.GONE);
                                    }
                                }
                            });
                }
            });


            // Delete and edit appear only on comments whose uid matches the logged-in user's id.
            if(data.uid.equals(UserInformation.getInstance().getUserID())){
                comment_delete.setVisibility(View.VISIBLE);
                comment_edit.setVisibility(View.VISIBLE);
            } else {
                comment_delete.setVisibility(View.GONE);
                comment_edit.setVisibility(View.GONE);
            }

            // A blinded comment hides the row's top bar and shows its blind reason in the blind
            // color; the edit field is filled only for visible comments.
            if (data.isBlind()) {
                comment_top.setVisibility(View.GONE);
                comment_tv.setText(data.blind_reason);
                comment_tv.setTextColor(NewsDetailActivity.this.getResources().getColor(R.color.news_comment_blind));
            } else {
                comment_top.setVisibility(View.VISIBLE);
                comment_tv.setText(data.comment);
                comment_tv.setTextColor(NewsDetailActivity.this.getResources().getColor(R.color.news_comment_normal));

                comment_et.setText(data.comment);
                comment_et.setTextColor(NewsDetailActivity.this.getResources().getColor(R.color.news_comment_normal));
            }

        }
    }
}
