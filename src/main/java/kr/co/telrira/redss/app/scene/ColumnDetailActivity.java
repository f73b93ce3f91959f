/*
 * Shows one column article passed in as JSON through the launching intent, then reloads it from
 * the server and renders its HTML body in a web view. onCreate parses the intent, finishes if
 * parsing failed, binds views and makes a blocking request whose success handler replaces
 * mNewsData and calls updateData. Comment state lives in mNewsComments, a paging array that
 * requestFirstComment rebuilds. Its update listener rebuilds or appends rows in comment_list_ll,
 * and updateCommentUI refreshes the count labels and the "more" row from the same array.
 */
package kr.co.telrira.redss.app.scene;

import android.content.Context;
import android.content.Intent;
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
import kr.co.telrira.redss.app.data.ColumnData;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.helper.JKViewLayoutFixChecker;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.network.core.JKNetwork;
import kr.co.telrira.redss.app.util.JKIndicator;
import kr.co.telrira.redss.app.util.JKJsonUtil;
import kr.co.telrira.redss.app.util.Utils;

public class ColumnDetailActivity extends KBOActivity implements View.OnClickListener {

    /**
     * Caps comment length in two places: the input filter and the check after trimming in onClick.
     * The notice dialog text spells out 140 separately, so it must be changed together with this
     * value.
     */
    private final int MAX_COMMENT_LENGTH = 140;
    /**
     * Page size given to the comment paging array, and the upper bound of the count shown in the
     * "more" label.
     */
    private final int COMMENT_PAGE_COUNT = 20;

    TextView title_tv;
    TextView date_tv;
    ImageView image_iv;
    TextView body_tv;
    KBOWebView body_wv;
    TextView news_comment_count;

    LinearLayout comment_ll;
    TextView comment_cnt;
    EditText comment_et;
    RelativeLayout comment_regi_rl;
    LinearLayout comment_list_ll;
    LinearLayout comment_more_ll;
    TextView comment_limit_tv;
    TextView comment_more_tv;

    /**
     * Popup title used unless the intent carries a "top_title" extra.
     */
    private String mTitle = "뉴스";
    /**
     * First parsed from the intent, then replaced by the server copy when the detail request
     * succeeds. If that Gson parse throws, the intent copy is kept and rendered.
     */
    private ColumnData mNewsData;

    /**
     * Null until requestFirstComment creates it, and set back to null when its first page fails.
     * updateCommentUI and the "more" click test for null before using it.
     */
    private NewsCommentArray mNewsComments;
    private JKListAdapter<NewsComment> mListAdapter;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_news_detail);
        // loadIntent must run before any view setup. A null result finishes the screen and
        // returns, so no request is ever made without article data.
        loadIntent();
        if (mNewsData == null) {
            Toast.makeText(this, "뉴스 정보가 없습니다.", Toast.LENGTH_SHORT).show();
            super.finish();
            return;
        }

        //popup init.
        ((TextView)this.findViewById(R.id.popup_title_tv)).setText(mTitle);

        title_tv = (TextView)this.findViewById(R.id.title_tv);
        date_tv = (TextView)this.findViewById(R.id.date_tv);
        image_iv = (ImageView)this.findViewById(R.id.image_iv);
        body_tv = (TextView)this.findViewById(R.id.body_tv);
        body_wv = (KBOWebView)this.findViewById(R.id.body_wv);
        // The web view is given the loading bar to drive while the body renders.
        body_wv.setProgressBar((ProgressBar) this.findViewById(R.id.webloading_pb));
        body_wv.updateSetting();

        news_comment_count = (TextView)this.findViewById(R.id.news_comment_count);
        comment_ll = (LinearLayout)this.findViewById(R.id.comment_ll);
        comment_cnt = (TextView)this.findViewById(R.id.comment_cnt);
        comment_et = (EditText)this.findViewById(R.id.comment_et);
        comment_regi_rl = (RelativeLayout)this.findViewById(R.id.comment_regi_rl);
        comment_list_ll = (LinearLayout)this.findViewById(R.id.comment_list_ll);
        comment_limit_tv = (TextView)this.findViewById(R.id.comment_limit_tv);
        comment_more_ll = (LinearLayout)this.findViewById(R.id.comment_more_ll);
        comment_more_tv = (TextView)this.findViewById(R.id.comment_more_tv);

        // Both comment controls go to this activity's onClick, which dispatches on view id.
        comment_regi_rl.setOnClickListener(this);
        comment_more_ll.setOnClickListener(this);

        this.findViewById(R.id.popup_close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColumnDetailActivity.this.finish();
            }
        });

        // The article is fetched by getIdx. On error the message is shown and the screen closes.
        // On success the "data" object is parsed, and updateData runs even when parsing throws.
        KBONetwork.blockRequest(ColumnDetailActivity.this).kbocolumn_uidx(mNewsData.getIdx(), new KBOHttpResponseHandler() {
            @Override
            public void onResult(int statusCode, Throwable error, boolean bError) {
                if (bError) {
                    Toast.makeText(ColumnDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    finish();
                }
                else {

                    Log.d("test", getResult().toString());
                    JsonObject data = JKJsonUtil.getJsonObject(getResult(), "data");
                    try {
                        mNewsData = new Gson().fromJson(data, ColumnData.class);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    updateData();
            }}
        });

        // These lines run right after the request is issued, before its result arrives, so the
        // comment section starts hidden.
        comment_ll.setVisibility(View.GONE);
        news_comment_count.setVisibility(View.GONE);
        // Fire-and-forget page view statistic keyed by the device id.
        KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), "kbo_apppage_00020");
	}

    /**
     * The length filter stops input past MAX_COMMENT_LENGTH, and the watcher rewrites the counter
     * after every edit. Typing "hello" shows "5/140". The count is UTF-16 units from
     * String.length.
     */
    private void initCommentEdit() {
        InputFilter[] filters = {new InputFilter.LengthFilter(MAX_COMMENT_LENGTH)};
        comment_et.setFilters(filters);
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
                comment_limit_tv.setText(String.format("%d/%d", s.toString().length(), MAX_COMMENT_LENGTH));
            }
        });
    }

    /**
     * Registering a comment first needs a logged-in user. The text is trimmed, rejected if empty,
     * and rejected if still over the cap. On success the field is cleared, the keypad hidden and
     * the first comment page reloaded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_regi_rl:
                if (!UserInformation.getInstance().isLogin()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    // With CLEAR_TOP, an existing LoginActivity in the task is brought forward and
                    // the activities above it are closed. The comment is not sent, and the typed
                    // text stays in the field.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return;
                }
                String comment = comment_et.getText().toString();
                comment = comment.trim();
                if (comment.length() == 0) {
                    Toast.makeText(this, "댓글을 입력해주세요", Toast.LENGTH_LONG).show();
                    return;
                }
                if (comment.length() > MAX_COMMENT_LENGTH) {
                    Utils.noticeDialog(this, "댓글은 최대 140자만 입력할 수 있습니다.");
                    return;
                }

                UserInformation userInfo = UserInformation.getInstance();
                // Comments are keyed by getUidx, unlike the article fetch, which uses getIdx.
                KBONetwork.blockRequest(this).news_comment_regi(mNewsData.getUidx(), userInfo.getUserID(), userInfo.getNickName(), comment, new KBOHttpResponseHandler() {
                    @Override
                    public void onResult(int statusCode, Throwable error, boolean bError) {
                        if (bError) {
                            Utils.noticeDialog(ColumnDetailActivity.this, error.getMessage());
                        }
                        else {
                            comment_et.setText("");
                            hideKeypad();
                            requestFirstComment();
                        }
                    }
                });

                break;
            case R.id.comment_more_ll:
                // Loading is skipped when no array exists or the last page is already loaded. The
                // indicator is hidden and the UI refreshed on both success and error.
                if (mNewsComments != null && mNewsComments.hasNextPage()) {
                    JKIndicator.showDialog(this);
                    mNewsComments.updateNextPage(this, new KBOHttpResponseHandler() {
                        @Override
                        public void onResult(int statusCode, Throwable error, boolean bError) {
                            JKIndicator.hideDialog();
                            if (bError) {
                                Utils.noticeDialog(ColumnDetailActivity.this, error.getMessage());
                            }
                            updateCommentUI();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Any exception while parsing "json_newsdata" leaves mNewsData null, which onCreate treats as
     * fatal.
     */
    private void loadIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("top_title")) {
			mTitle = intent.getStringExtra("top_title");
		}
		
        try {
            String jsonData = intent.getStringExtra("json_newsdata");
            mNewsData = new Gson().fromJson(jsonData, ColumnData.class);
        } catch (Exception e) {
            e.printStackTrace();
            mNewsData = null;
        }
	}

    private void updateData() {
        title_tv.setText(mNewsData.getTitle());
        date_tv.setText(mNewsData.getWriteDateString());
        if (mNewsData.hasImage()) {
            image_iv.setVisibility(View.VISIBLE);

            // The image waits until the view's layout is fixed, so it can be scaled to the
            // measured width. If the wait times out, it falls back to a plain ImageLoader display
            // with the same options.
            new JKViewLayoutFixChecker().checkView(image_iv, new JKViewLayoutFixChecker.OnLayoutFixed() {
                @Override
                public void onLayoutFixed(View v, boolean timeout) {
                    if (!timeout) {
                        AUILHelper.displayFitWidth(mNewsData.getImageUrl(), image_iv,
                                AUILHelper.getDisplayOption(0, true, false));
                    }
                    else {
                        ImageLoader.getInstance().displayImage(mNewsData.getImageUrl(), image_iv,
                                AUILHelper.getDisplayOption(0, true, false));
                    }
                }
            });
        } else {
            image_iv.setVisibility(View.GONE);
        }
        // Uses the KBO-specific content or the generic content, then inserts width='100%' after
        // every "<IMG " so images fit the view. String.replace is case-sensitive, so only that
        // exact uppercase tag is matched.
        String contentHtml = (mNewsData.isKBONews()) ? mNewsData.getKBOContent().replace("<IMG ", "<IMG width='100%'") : mNewsData.getContent().replace("<IMG ", "<IMG width='100%'");
        body_wv.loadData(contentHtml, "text/html; charset=utf-8", "UTF-8");
        // Every link the page tries to open is handed to the system instead.
        body_wv.setUrlLoadingInterface(new KBOWebView.UrlLoadingInterface() {
            @Override
            public boolean onShouldLoading(String url) {
                try {
                    // parseUri accepts intent: URIs as well as plain ones. Adding BROWSABLE and
                    // clearing the component and selector means resolution uses only action, data
                    // and categories. Parse or launch failures are only printed, and true is
                    // returned for every URL.
                    Intent intent = Intent.parseUri(url, 0);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                }
                catch (Exception e) {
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
	}

    /**
     * Supplies the three hooks the paging base needs: the request for one page, the total count,
     * and the items of a page.
     */
    public class NewsCommentArray extends JKNetworkPageArray<NewsComment> {

        @Override
        public JKNetwork requestData(Context context, boolean isFirstData, KBOHttpResponseHandler handler) {
            KBONetwork network = KBONetwork.nonBlockNetwork();
            // The base class provides the page size and the offset of the next page.
            network.news_comment_list(mNewsData.getUidx(), getItemCountPerPage(), getOffset(), handler);
            return network;
        }

        @Override
        public int parseTotalCount(JsonObject data) {
            return JKJsonUtil.getInt(data, "count");
        }

        @Override
        public ArrayList<NewsComment> parseFromNetworkResult(JsonObject data) {
            // If Gson throws, an empty list is returned instead of failing the page.
            JsonArray datas = JKJsonUtil.getJsonArray(data, "data");
            ArrayList<NewsComment> result = new ArrayList<NewsComment>();
            try {
                // A TypeToken is needed because Gson cannot recover the element type of a generic
                // ArrayList at runtime.
                result = new Gson().fromJson(datas, new TypeToken<ArrayList<NewsComment>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    private void requestFirstComment() {
        // This runs before the new array exists, so it shows the old array's counts, or the
        // article's own count when there was none.
        updateCommentUI();
        mNewsComments = new NewsCommentArray();
        mNewsComments.setItemCountPerPage(COMMENT_PAGE_COUNT);
        mNewsComments.updateFirstPage(this, new KBOHttpResponseHandler() {
            @Override
            public void onResult(int statusCode, Throwable error, boolean bError) {
                // A failed first page drops the array, so the labels fall back to the article's
                // comment count and the "more" row is hidden.
                if (bError) { mNewsComments = null; }
                updateCommentUI();
            }
        });

        mNewsComments.setUpdatedListener(new JKNetworkPageArray.OnUpdatedData<NewsComment>() {
            @Override
            public void onUpdatedData(ArrayList<NewsComment> dataList,
                                      boolean isFirstData) {
                // A first page replaces all rows. Later pages are appended below the existing
                // ones.
                if (isFirstData) {
                    createCommentList(dataList);
                }
                else {
                    addCommentList(dataList);
                }
            }
        });
    }

    /**
     * With 45 comments, 20 loaded and getRemainItem returning 25, the label reads "20개의 글 더보기
     * (20/45)". After the next page (40 loaded, 5 left), min(20, 5) gives "5개의 글 더보기 (40/45)".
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
                int remainCnt = mNewsComments.getRemainItem();
                comment_more_ll.setVisibility(View.VISIBLE);
                comment_more_tv.setText(String.format("%d개의 글 더보기 (%d/%d)", Math.min(COMMENT_PAGE_COUNT, remainCnt), mNewsComments.size(), mNewsComments.getTotalCount()));
            } else {
                comment_more_ll.setVisibility(View.GONE);
            }
        }
    }

    private void createCommentList(ArrayList<NewsComment> dataList) {
        comment_list_ll.removeAllViews();
        addCommentList(dataList);
    }

    private void addCommentList(ArrayList<NewsComment> dataList) {
        // Row numbers continue from the current child count, so they match positions in
        // mNewsComments. With 20 rows shown, the first item of the next page gets row 20.
        int total = comment_list_ll.getChildCount();
        for (int i = 0; i < dataList.size(); i++) {
            NewsComment data = dataList.get(i);

            // The row is inflated against the list without attaching it, then added with full
            // width and content height.
            View listItem = LayoutInflater.from(this).inflate(R.layout.listitem_news_comment, comment_list_ll, false);
            NewsCommentHolder holder = new NewsCommentHolder();
            holder.setClickInterface(commentClick);
            holder.initView(listItem, total + i);
            holder.updateData(data, total + i);
            // The holder is kept on the row view so it stays reachable from the view.
            listItem.setTag(holder);

            comment_list_ll.addView(listItem, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void hideKeypad() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(comment_et.getWindowToken(), 0);
    }

    /**
     * Gson fills these fields directly, so their names must match the JSON keys of each comment.
     */
    public class NewsComment {
        public String uid;
        public String nickname;
        public String comment;
        public String date_inserted;
        public String date_modified;
        public String blind_yn;
        public String blind_reason;

        public String getModifiedDate() {
            // A missing or empty modification date gives an empty string. Otherwise the seconds
            // are dropped by reformatting to "yyyy-MM-dd HH:mm".
            if (date_modified == null || date_modified.length() == 0) {
                return "";
            }
            return Utils.formattedDate(date_modified, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
        }

        public boolean isBlind() {
            // Only the exact lowercase "y" marks a comment as hidden. Null, empty, "Y" or any
            // other value counts as visible.
            return (blind_yn == null || blind_yn.length() == 0) ? false : blind_yn.equals("y");
        }
    }

    /**
     * Binds one comment row and registers itself as the report button's click listener.
     */
    public class NewsCommentHolder extends JKViewHolder<NewsComment> {
        TextView nickname_tv;
        TextView date_tv;
        TextView comment_tv;
        RelativeLayout comment_top;
        Button comment_report;

        @Override
        public void initView(View l, int row) {
            nickname_tv = (TextView)l.findViewById(R.id.nickname_tv);
            date_tv = (TextView)l.findViewById(R.id.date_tv);
            comment_tv = (TextView)l.findViewById(R.id.comment_tv);
            comment_top = (RelativeLayout) l.findViewById(R.id.comment_top);
            comment_report = (Button)l.findViewById(R.id.comment_report);
        }

        @Override
        public void updateData(NewsComment data, int row) {
            nickname_tv.setText(data.nickname);
            date_tv.setText(data.getModifiedDate());
            // The row index is stored on the button, matching the index passed to updateData.
            comment_report.setTag(row);
            comment_report.setOnClickListener(this);

            // A hidden comment collapses its top bar and shows the blind reason in the blind
            // colour instead of the text. Both branches set visibility and colour, so a reused row
            // never keeps the other state.
            if (data.isBlind()) {
                comment_top.setVisibility(View.GONE);
                comment_tv.setText(data.blind_reason);
                comment_tv.setTextColor(ColumnDetailActivity.this.getResources().getColor(R.color.news_comment_blind));
            } else {
                comment_top.setVisibility(View.VISIBLE);
                comment_tv.setText(data.comment);
                comment_tv.setTextColor(ColumnDetailActivity.this.getResources().getColor(R.color.news_comment_normal));
            }
        }
    }

    /**
     * Receives row clicks forwarded from the holders. The row given in addCommentList is used to
     * index mNewsComments.
     */
    private JKViewHolder.JKViewHolderClickInterface commentClick = new JKViewHolder.JKViewHolderClickInterface() {
        @Override
        public void onViewHolderClicked(int row, int viewID, boolean isLongClick) {
            switch (viewID) {
                case R.id.comment_report:
                    NewsComment item = mNewsComments.getItem(row);

                    break;
            }
        }
    };
}
