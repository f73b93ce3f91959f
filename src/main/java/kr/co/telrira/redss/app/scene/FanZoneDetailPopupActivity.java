/*
 * Shows one fan-zone board post in a popup, identified by the post number and board code passed in
 * the launching intent. getPost fetches the post, then createPost fills in the body and the
 * previous/next links, and createComment builds one row per reply. The post and comment menus go
 * through CommunityAlert.showAlert with a permission code that depends on whether the logged-in
 * user wrote the item, and each menu choice starts a screen or a network call. Adding or deleting
 * a post or comment broadcasts Changed_fanzone, and the activity observes that same notification
 * so that onResume fetches the post again.
 */
package kr.co.telrira.redss.app.scene;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.alert.CommunityAlert;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.core.ActivityValidateCheck;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.data.CommentData;
import kr.co.telrira.redss.app.data.MemberData;
import kr.co.telrira.redss.app.data.PostData;
import kr.co.telrira.redss.app.data.TeamDataManager;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.helper.IntentHelper;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.MARKETNetwork;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;
import kr.co.telrira.redss.app.util.JKIndicator;
import kr.co.telrira.redss.app.util.JKJSONExtension;
import kr.co.telrira.redss.app.util.JKNotificationCenter;
import kr.co.telrira.redss.app.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FanZoneDetailPopupActivity extends KBOActivity implements View.OnClickListener, JKNotificationCenter.JKNotificationObserver {

    // UI components
    ImageView profile_iv, content_iv;
    TextView title_tv, nickname_tv, date_tv, comment_tv, content_tv, comment_cnt_tv;
    TextView next_comment_tv, next_cnt_tv, prev_comment_tv, prev_cnt_tv, comment_add_tv;
    EditText comment_et;
    LinearLayout comment_area_ll, next_ll, prev_ll, comment_ll;
    ScrollView contents_sv;
    RelativeLayout header_rl;

    /**
     * data holds the parsed server response that every view and menu reads, while postdata is only
     * the request object built in getPost.
     */
    PostData data, postdata;

    // Intent
    Intent intent;

    // Parameter
    String idx, boardcode;

    // Comment Data
    CommentData datas;
    /**
     * Rebuilt for each new comment submission from the current user and the text in comment_et.
     */
    CommentData commentData;

    /**
     * Reused across comment rows only to carry a profile image URL into
     * AUILHelper.displayMemberImage.
     */
    MemberData memberData;

    // Permission
    int nPostPermission = 0;
    /**
     * Set again for every non-deleted comment row in createComment, so each click listener copies
     * its own value when it is created.
     */
    int nCommPermission = 0;

    /**
     * Set by onNotification and consumed by onResume, so a change made in another screen triggers
     * one refetch when this popup comes back to the front.
     */
    private boolean mReloadData = false;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Everything after this call runs only when ActivityValidateCheck.isValidate() passes;
        // otherwise no layout is set and all view fields stay null.
        super.onCreate(savedInstanceState);

        // Validate Check
        if (ActivityValidateCheck.isValidate()) {

            setContentView(R.layout.activity_fanzone_detail_popup);

            header_rl = (RelativeLayout) findViewById(R.id.topbar);

            findViewById(R.id.popup_close_ib).setOnClickListener(this);

            findViewById(R.id.fanzon_write).setOnClickListener(this);
            findViewById(R.id.fanzon_detail_top).setOnClickListener(this);
            findViewById(R.id.fanzon_detail_more).setOnClickListener(this);

            // Initial View
            contents_sv = (ScrollView) findViewById(R.id.fanzon_detail_area);
            title_tv = (TextView) findViewById(R.id.fanzon_title);
            profile_iv = (ImageView) findViewById(R.id.fanzon_profile);
            nickname_tv = (TextView) findViewById(R.id.fanzon_nickname);
            date_tv = (TextView) findViewById(R.id.fanzon_date);
            content_iv = (ImageView) findViewById(R.id.fanzon_img);
            content_tv = (TextView) findViewById(R.id.fanzon_post);

            comment_ll = (LinearLayout) findViewById(R.id.fanzon_detail_comment_ll);
            comment_tv = (TextView) findViewById(R.id.fanzon_comment);
            comment_cnt_tv = (TextView) findViewById(R.id.comment_cnt);
            comment_et = (EditText) findViewById(R.id.fanzon_detail_comment);
            comment_add_tv = (TextView) findViewById(R.id.fanzon_add_comment);
            comment_area_ll = (LinearLayout) findViewById(R.id.fanzon_comment_area);

            prev_ll = (LinearLayout) findViewById(R.id.fanzon_prev);
            prev_comment_tv = (TextView) findViewById(R.id.prev_comment);
            prev_cnt_tv = (TextView) findViewById(R.id.prev_cnt);

            next_ll = (LinearLayout) findViewById(R.id.fanzon_next);
            next_comment_tv = (TextView) findViewById(R.id.next_comment);
            next_cnt_tv = (TextView) findViewById(R.id.next_cnt);

            prev_ll.setOnClickListener(this);
            next_ll.setOnClickListener(this);

            findViewById(R.id.fanzon_add_comment).setOnClickListener(this);

            // Both extras are kept as fields because getPost, the prev/next links and the write
            // and report screens all reuse them.
            idx = getIntent().getStringExtra("post_no");
            boardcode = getIntent().getStringExtra("board_code");

            // The first fetch runs before the observer is registered, so a notification can only
            // arrive after the initial request has gone out.
            getPost();

            // Post changed notification
            JKNotificationCenter.getInstance().addObserver(C.Notification.Changed_fanzone, this);
        }
    }

    /**
     * The flag is also set by the notifications this activity sends itself after adding or
     * deleting a comment, so the next resume fetches the post again even though getPost already
     * ran.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mReloadData) {
            getPost();
            mReloadData = false;
        }
    }

    /**
     * Only Changed_fanzone is acted on, and it only marks the data as stale; the reload waits for
     * onResume.
     */
    @Override
    public void onNotification(int code, Object observable, HashMap<String, Object> userInfo) {

        if (code == C.Notification.Changed_fanzone) {
            mReloadData = true;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        // Every login-gated branch sends a logged-out user to LoginActivity instead of running the
        // action.
        switch (v.getId()) {

        // Popup Close
            case R.id.popup_close_ib: {
                finish();
            } break;

            // Post More Container
            case R.id.fanzon_detail_more: {

                // Login Check
                if (!UserInformation.getInstance().isLogin()) {

                    intent = new Intent(FanZoneDetailPopupActivity.this, LoginActivity.class);
                    startActivity(intent);

                } else {

                    // Post User Same As User
                    if (UserInformation.getInstance().getUserID().equals(data.getUid())) {
                        // The code is 16385 when the logged-in user ID matches the post's uid and
                        // 16386 otherwise; it is passed as the last argument to
                        // CommunityAlert.showAlert. The handler below reacts only to which values
                        // 1, 2, 4, 6 and 7 and ignores all others.
                        nPostPermission = 16385;

                        // Other User Post
                    } else {
                        nPostPermission = 16386;
                    }

                    CommunityAlert.showAlert(FanZoneDetailPopupActivity.this, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Comment
                            if (which == 1) {

                                // The scroll is posted so that it runs on the UI queue after any
                                // pending layout. Example: comment_ll sits 900 px below the root,
                                // the header measures 120 px and the visible frame starts at 60
                                // px, so the view scrolls to 900 − (120 + 60) = 720.
                                contents_sv.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        contents_sv.scrollTo(0, (toViewRawXY(comment_ll) - getViewHeight(header_rl)));

                                    }
                                });
                                comment_et.requestFocus();

                            // Delete
                            } else if (which == 2) {

                                // On success the deletion is broadcast before finish(), so
                                // listening screens are marked to reload when they resume.
                                MARKETNetwork.blockRequest(FanZoneDetailPopupActivity.this).deletePost(data,
                                        new KBOHttpResponseHandler() {

                                            @Override
                                            public void onResult(int statusCode, Throwable error, boolean canceled) {

                                                if (canceled) {
                                                    // A canceled request is treated as the failure case,
                                                    // and the error message is shown in a dialog.
                                                    Utils.noticeDialog(FanZoneDetailPopupActivity.this, error.getMessage());

                                                } else {
                                                    JKNotificationCenter.getInstance().sendNotification(C.Notification.Changed_fanzone, null, null);
                                                    finish();
                                                }
                                            }
                                        });

                            // Report
                            } else if (which == 4) {

                                intent = new Intent(FanZoneDetailPopupActivity.this, ReportPopupActivity.class);
                                intent.putExtra("post_no", idx);
                                startActivity(intent);

                            // User Info
                            } else if (which == 6) {

                                memberProfile(data.getUid());

                            // Write Comment
                            } else if (which == 7) {

                                if (!UserInformation.getInstance().isLogin()) {

                                    // This intent is only built here; the single startActivity
                                    // after the if/else launches either the login screen or the
                                    // write screen.
                                    intent = new Intent(FanZoneDetailPopupActivity.this, LoginActivity.class);

                                } else {

                                    intent = new Intent(FanZoneDetailPopupActivity.this, FanZoneWritePopupActivity.class);
                                    // WRITETYPE 20482 is the same value popupComment sends for
                                    // menu choice 7, but here it comes with board_code and post_no
                                    // extras instead of idx.
                                    intent.putExtra("WRITETYPE", 20482);
                                    intent.putExtra("board_code", boardcode);
                                    intent.putExtra("post_no", idx);

                                }
                                startActivity(intent);

                            }
                        }

                    }, nPostPermission);

                }
            } break;

            // Top
            case R.id.fanzon_detail_top: {
                contents_sv.post(new Runnable() {
                    @Override
                    public void run() {
                        contents_sv.scrollTo(0, 0);
                    }
                });
            } break;

            // Previous Page
            case R.id.fanzon_prev: {
                intent = new Intent(FanZoneDetailPopupActivity.this, FanZoneDetailPopupActivity.class);
                // The tag is the neighbouring post's idx, set in createPost. Finishing this
                // activity means the neighbour replaces it rather than stacking on top of it.
                intent.putExtra("post_no", v.getTag().toString());
                intent.putExtra("board_code", boardcode);
                startActivity(intent);
                finish();
            } break;

            // Next Page
            case R.id.fanzon_next: {

                intent = new Intent(FanZoneDetailPopupActivity.this, FanZoneDetailPopupActivity.class);
                intent.putExtra("post_no", v.getTag().toString());
                intent.putExtra("board_code", boardcode);
                startActivity(intent);
                finish();
            } break;

            // Add Comment
            case R.id.fanzon_add_comment: {

                // Login Deny
                if (!UserInformation.getInstance().isLogin()) {

                    intent = new Intent(FanZoneDetailPopupActivity.this, LoginActivity.class);
                    startActivity(intent);

                    // Login Approved
                } else {

                    // Input Check
                    if (comment_et.getText().length() == 0) {

                        // Only a zero-length field is rejected, so whitespace-only text is still
                        // sent.
                        Utils.toast(FanZoneDetailPopupActivity.this, "내용을 입력해주세요.");

                    } else {

                        commentData = new CommentData();
                        commentData.setUid(UserInformation.getInstance().getUserID());
                        commentData.setContent(comment_et.getText().toString());
                        commentData.setIdx(idx);

                        // When the user has no nickname, the comment is posted under the user ID.
                        if (UserInformation.getInstance().getNickName().length() == 0) {
                            commentData.setNickname(UserInformation.getInstance().getUserID());
                        } else {
                            commentData.setNickname(UserInformation.getInstance().getNickName());
                        }

                        commentData.setSno1("");

                        // blockRequest is used here as it is for every request except
                        // memberProfile, which uses the non-blocking network call.
                        MARKETNetwork.blockRequest(FanZoneDetailPopupActivity.this).addComment(commentData, new KBOHttpResponseHandler() {

                            @Override
                            public void onResult(int statusCode, Throwable error, boolean canceled) {

                                if (canceled) {

                                    Utils.noticeDialog(FanZoneDetailPopupActivity.this, error.getMessage());

                                } else {

                                    Utils.toast(FanZoneDetailPopupActivity.this, "댓글이 등록되었습니다.");

                                    // After a successful add, the input is cleared, the post and
                                    // comments are reloaded, and the change is broadcast.
                                    comment_et.setText("");
                                    getPost();

                                    JKNotificationCenter.getInstance().sendNotification(C.Notification.Changed_fanzone, null, null);

                                }

                            }

                        });
                    }
                }
            } break;

            // Write Button
            case R.id.fanzon_write: {
                // As with the post menu's write choice, only the target class differs by login
                // state, and one startActivity call serves both branches.
                if (!UserInformation.getInstance().isLogin()) {
                    intent = new Intent(FanZoneDetailPopupActivity.this, LoginActivity.class);

                } else {
                    intent = new Intent(FanZoneDetailPopupActivity.this, FanZoneWritePopupActivity.class);
                    intent.putExtra("board_code", boardcode);

                }
                startActivity(intent);
                
            } break;

            // Profile
            case R.id.fanzon_profile: {
                // memberProfile reads data.getUid(), so before the first response arrives it uses
                // the uid of the empty PostData created in getPost.
                memberProfile(data.getUid());
            } break;

        }
    }

    /*
     * 해당 게시판 제목 표시
     * @param Boardcode(게시판 분류)
     */
    public void setTitle(String boardcode) {

        // 인기글
        if ("hot".equals(boardcode)) {
            // 제목
            ((TextView) findViewById(R.id.popup_title_tv)).setText(R.string.fanzone_popular);
            // 글쓰기 버튼 표시
            ((LinearLayout) findViewById(R.id.fanzon_write)).setVisibility(View.VISIBLE);
        }
        // KBO
        else if ("KB".equals(boardcode)) {
            // 제목
            ((TextView) findViewById(R.id.popup_title_tv)).setText(getResources().getText(R.string.fanzone_kbo));
        }
        // 자유게시판
        else if ("FRE".equals(boardcode)) {
            // 제목
            ((TextView) findViewById(R.id.popup_title_tv)).setText(getResources().getText(R.string.fanzone_free));
            // 글쓰기 버튼 표시
            ((LinearLayout) findViewById(R.id.fanzon_write)).setVisibility(View.VISIBLE);
        }
        // 구장대자보
        else if ("STD".equals(boardcode)) {
            // 제목
            ((TextView) findViewById(R.id.popup_title_tv)).setText(getResources().getText(R.string.fanzone_stadium));
            // 글쓰기 버튼 표시
            ((LinearLayout) findViewById(R.id.fanzon_write)).setVisibility(View.VISIBLE);
        }
        // 구단
        else {
            // Team Data Instance
            TeamDataManager teamManager = TeamDataManager.getInstance();

            // get Team Data
            TeamDataManager.TeamData teamData = teamManager.mAllTeams.get(teamManager.getIndexFromCode(boardcode, "origin_code"));

            // 제목
            ((TextView) findViewById(R.id.popup_title_tv)).setText(teamData.mName);
            // 글쓰기 버튼 표시
            ((LinearLayout) findViewById(R.id.fanzon_write)).setVisibility(View.VISIBLE);
        }
    }

    /* Layout Position View
     * @param Layout
     * @return View Position
     */
    public int toViewRawXY(View v) {
    	
        // Adds getTop() at each level while walking up the parents, stopping at the root view, so
        // the result is the y offset inside the root without the root's own top. Example: a view
        // at top 300 inside a parent at top 500, whose parent is the root, gives 800.
        View upView = v.getRootView();
        View currentView = v;

        int yLocation = 0;
        boolean isLast = false;

        while (!isLast) {
            yLocation = yLocation + currentView.getTop();
            currentView = (View) currentView.getParent();
            if (upView == currentView) {
                isLast = true;
            }
        }
        return yLocation;
    }
    
    /**
     * Returns the header height plus the top of the window's visible frame, which is the distance
     * from the screen top to the bottom of the header. Passing MeasureSpec.UNSPECIFIED directly
     * works as a spec of size 0 with unspecified mode, because the constant is zero.
     */
    public int getViewHeight(View v) {
        Rect r = new Rect();
        Window w = getWindow();
        w.getDecorView().getWindowVisibleDisplayFrame(r);
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int header_h = v.getMeasuredHeight();
        return header_h+r.top;
    }

    /*
     * Get Post
     */
    public void getPost() {

        // data is replaced with an empty PostData before the request, so until the response
        // arrives, clicks read that empty object instead of the previous post.
        data = new PostData();

        postdata = new PostData();
        postdata.setIdx(idx);
        postdata.setUid(UserInformation.getInstance().getUserID());
        postdata.setBdloc(boardcode);
        // The request carries the post idx, the current user ID, the board code and a device ID.
        postdata.setDeviceKey(Utils.Unique.getDeviceId(this));

        MARKETNetwork.blockRequest(this).getPost(postdata, new KBOHttpResponseHandler() {

            @Override
            public void onResult(int statusCode, Throwable error, boolean canceled) {

                if (canceled) {
                    Utils.noticeDialog(FanZoneDetailPopupActivity.this, error.getMessage());

                } else {
                    // createPost must run before createComment only for layout order; both read
                    // the freshly parsed data, and createComment relies on getReply() for its
                    // rows.
                    data = PostData.parseData(getResult());

                    createPost();
                    createComment();
                }

            }
        });
    }

    /*
     * Create Post
     */
    public void createPost() {

        // The title comes from the board code in the response, not the intent extra. This String
        // overload of setTitle is the one chosen here over Activity.setTitle(CharSequence). Every
        // code except "KB" also shows the write button.
        setTitle(data.getBdloc());

        title_tv.setText(data.getTitle());

        // The header profile image is always hidden, whatever the response holds.
        profile_iv.setVisibility(View.GONE);

        nickname_tv.setText(data.getNickname());
        date_tv.setText(data.getRegdt());
        // The same comment value fills both the comment label and the counter.
        comment_tv.setText(data.getComment());
        comment_cnt_tv.setText(data.getComment());

        if (data.hasImgurl()) {

            content_iv.setVisibility(View.VISIBLE);
            AUILHelper.displayFitWidth(data.getImgurl(), content_iv, AUILHelper.getDisplayOption(0, true, false));

        } else {
            content_iv.setVisibility(View.GONE);
        }

        content_tv.setText(data.getContent());

        if (data.hasPrev()) {
            prev_ll.setVisibility(View.VISIBLE);
            prev_comment_tv.setText(data.getPrev().getTitle());
            // The count is shown in parentheses only when it is not "0"; for example "3" becomes
            // "(3)". A "0" leaves whatever text the view already had.
            if (!(data.getPrev().getComment().equals("0"))) {
                prev_cnt_tv.setText("(" + data.getPrev().getComment() + ")");
            }

            // The tag holds the idx that the fanzon_prev click handler reads to open this
            // neighbouring post.
            prev_ll.setTag(data.getPrev().getIdx());

        } else {
            prev_ll.setVisibility(View.GONE);
        }

        if (data.hasNext()) {

            next_ll.setVisibility(View.VISIBLE);
            next_comment_tv.setText(data.getNext().getTitle());
            if (!(data.getNext().getComment().equals("0"))) {
                next_cnt_tv.setText("(" + data.getNext().getComment() + ")");
            }

            // Same scheme as the previous link: the tag becomes the next post's idx for the
            // fanzon_next click.
            next_ll.setTag(data.getNext().getIdx());

        } else {
            next_ll.setVisibility(View.GONE);
        }

    }

    /*
     * Create Comment
     */
    public void createComment() {

        // Existing rows are cleared first, so reloads after add or delete don't append duplicates.
        comment_area_ll.removeAllViews();

        // These locals share names with fields. The field comment_ll, used as the scroll target
        // for the post menu, is never changed by this method.
        LinearLayout comment_ll;
        TextView nickname_tv, date_tv, comment_tv;
        ImageView dept_iv, profile_iv;

        LayoutInflater inflater = LayoutInflater.from(this);
        View v;

        if (data.getReply() != null) {

            for (int i = 0; i < data.getReply().size(); i++) {

                // Inflated with attachToRoot false so the parent's layout params apply, and the
                // row is added explicitly at the end of each iteration.
                v = inflater.inflate(R.layout.listitem_comment, comment_area_ll, false);

                comment_ll = (LinearLayout) v.findViewById(R.id.fanzon_comment);

                // datas is a field, and it ends up holding the last reply after the loop finishes.
                datas = (CommentData) data.getReply().get(i);

                nickname_tv = (TextView) v.findViewById(R.id.nickname_tv);

                LinearLayout comment_top_ll = (LinearLayout) v.findViewById(R.id.comment_top);
                date_tv = (TextView) v.findViewById(R.id.date_tv);
                comment_tv = (TextView) v.findViewById(R.id.comment_tv);

                dept_iv = (ImageView) v.findViewById(R.id.dept_iv);
                profile_iv = (ImageView) v.findViewById(R.id.profile_iv);

                // Delete Comment
                if (datas.getUseyn().equals("n")) {

                    // A row with useyn "n" has its header hidden, shows fixed text in the deleted
                    // colour and gets no click listener, so it has no menu.
                    comment_top_ll.setVisibility(View.GONE);

                    comment_tv.setText("삭제된 댓글입니다.");
                    comment_tv.setTextColor(getResources().getColor(R.color.fanzone_comment_deleted));

                } else {

                    nickname_tv.setText(datas.getNickname());
                    date_tv.setText(datas.getRegdt());
                    comment_tv.setText(datas.getContent());

                    // A null or "0" sno2 marks a top-level comment with the depth icon hidden; any
                    // other value marks a reply and shows the icon.
                    if (datas.getSno2() == null || datas.getSno2().equals("0")) {
                        dept_iv.setVisibility(View.GONE);
                    } else {
                        dept_iv.setVisibility(View.VISIBLE);
                    }

                    if (datas.hasImgurl()) {
                        memberData = new MemberData();
                        memberData.setmProfileImgUrl(datas.getImgurl());
                        // The URL goes through a throwaway MemberData because displayMemberImage
                        // takes a member object; the ".200" suffix and the fallback drawable are
                        // passed along.
                        AUILHelper.displayMemberImage(memberData, profile_iv, R.drawable.member_noimg, ".200");
                        profile_iv.setVisibility(View.VISIBLE);
                    } else {
                        profile_iv.setVisibility(View.GONE);
                    }

                    // Own User Comment
                    if (UserInformation.getInstance().getUserID().equals(datas.getUid())) {
                        // 16388 for the user's own comment and 16389 for anyone else's; the value
                        // is copied into the listener below.
                        nCommPermission = 16388;
                    }
                    // Another User Comment
                    else {
                        nCommPermission = 16389;
                    }

                    // Comment_Menu Tag
                    if ((datas.getSno2() == null || datas.getSno2().equals("0"))) {
                        // The tag uses the same sno2 test as the depth icon, and popupComment
                        // reads it to choose between deleteComment and deleteComment2 and between
                        // the comment_no and sub_no report extras.
                        comment_ll.setTag("co");
                    } else {
                        comment_ll.setTag("coco");
                    }

                    comment_ll.setOnClickListener(new View.OnClickListener() {

                        // Copies are taken when the listener is created because nCommPermission,
                        // data and datas are overwritten by later rows and reloads; reading the
                        // fields at click time would give every row the last row's values.
                        final int permission = nCommPermission;
                        final PostData postData = data;
                        final CommentData commentData = datas;

                        @Override
                        public void onClick(View v) {

                            // Login Check
                            if (!UserInformation.getInstance().isLogin()) {

                                Intent intent = new Intent(FanZoneDetailPopupActivity.this, LoginActivity.class);
                                startActivity(intent);

                            } else {

                                popupComment(postData, commentData, v.getTag().toString(), permission);

                            }

                        }

                    });

                }

                // Deleted and normal rows are both added; only normal rows respond to clicks.
                comment_area_ll.addView(v);
            }
        }
    }

    /*
     * Show Popup
     * @param PostData, CommentData, String type, int permission
     */
    public void popupComment(final PostData data, final CommentData datas, final String type, int permission) {
    	
    	// The handler acts on which values 3 through 7: 3 deletes, 4 reports, 5 modifies, 6 shows
    	// the author's profile and 7 opens the write screen. Any other value does nothing.
    	CommunityAlert.showAlert(FanZoneDetailPopupActivity.this, new DialogInterface.OnClickListener() {
    		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Delete
				if (which == 3) {
                	
				    // A type other than "co" or "coco" makes the delete choice do nothing.
				    if (type.equals("co")) {
				    	
				        MARKETNetwork.blockRequest(FanZoneDetailPopupActivity.this).deleteComment(datas, new KBOHttpResponseHandler() {

                            @Override
                            public void onResult(int statusCode, Throwable error, boolean canceled) {
                                if (canceled) {

                                    Utils.noticeDialog(FanZoneDetailPopupActivity.this, error.getMessage());

                                } else {

                                    Utils.toast(FanZoneDetailPopupActivity.this, "댓글을 삭제하였습니다.");
                                    // A successful delete follows the same steps as adding a
                                    // comment: toast, reload, then broadcast.
                                    getPost();

                                    JKNotificationCenter.getInstance().sendNotification(C.Notification.Changed_fanzone, null, null);

                                }
                            }
                        });
						
                    } else if (type.equals("coco")) {
                    	MARKETNetwork.blockRequest(FanZoneDetailPopupActivity.this).deleteComment2(datas, new KBOHttpResponseHandler() {

                            @Override
                            public void onResult(int statusCode, Throwable error, boolean canceled) {
                                if (canceled) {

                                    Utils.noticeDialog(FanZoneDetailPopupActivity.this, error.getMessage());

                                } else {

                                    Utils.toast(FanZoneDetailPopupActivity.this, "댓글을 삭제하였습니다.");
                                    getPost();

                                    JKNotificationCenter.getInstance().sendNotification(C.Notification.Changed_fanzone, null, null);

                                }
                            }
                        });
                    }
                    
                // Report
                } else if (which == 4) {

                    // Unlike the post report, this intent sends no post_no, only the comment_no or
                    // sub_no that matches the row type.
                    intent = new Intent(FanZoneDetailPopupActivity.this, ReportPopupActivity.class);
                    
                    if (type.equals("co")) {
                    	intent.putExtra("comment_no", datas.getSno1());
                    	
                    } else if (type.equals("coco")) {
                    	intent.putExtra("sub_no", datas.getSno2());
                    }
                    
                    startActivity(intent);
                    
                // Modify
                } else if (which == 5) {

                    intent = new Intent(FanZoneDetailPopupActivity.this, FanZoneWritePopupActivity.class);
                    // Modify sends WRITETYPE 20483 with the post idx, the user's nickname (falling
                    // back to the user ID) and the comment's sno1.
                    intent.putExtra("WRITETYPE", 20483);
                    intent.putExtra("idx", data.getIdx());

                    if (UserInformation.getInstance().getNickName().length() == 0) {
                        intent.putExtra("nick", UserInformation.getInstance().getUserID());
                    } else {
                        intent.putExtra("nick", UserInformation.getInstance().getNickName());
                    }

                    intent.putExtra("sno", datas.getSno1());
                    startActivity(intent);

                // User Info
                } else if (which == 6) {

                    memberProfile(datas.getUid());

                // Write Comment
                } else if (which == 7) {

                    // No login check is made here, because the row's click listener already sent
                    // logged-out users to LoginActivity before this menu could open.
                    intent = new Intent(FanZoneDetailPopupActivity.this, FanZoneWritePopupActivity.class);
                    intent.putExtra("WRITETYPE", 20482);
                    intent.putExtra("idx", data.getIdx());
                    startActivity(intent);
                }
			}

    	}, permission);
    	
    }
    
    /*
     * 회원 프로필 팝업
     * @param 회원 ID
     */
    public void memberProfile(String uid) {
    	
        // The lookup uses the non-blocking network call; the profile popup opens only when the
        // response's "data" array is non-empty and its first object has a "profile" key.
        KBONetwork_old.nonBlockNetwork().getOtherUserProfile(uid, new KBOHttpResponseHandler_old(false) {

            @Override
            public void onResult(int statusCode, Throwable error, boolean canceled) {

                if (canceled) {

                    Utils.noticeDialog(FanZoneDetailPopupActivity.this, error.getMessage());

                } else {

                	// JKJSONExtension.optJSONArray pulls the "data" array out of the raw result,
                	// and only the first element is used.
                	JSONArray array = JKJSONExtension.optJSONArray(getResult(), "data");

                    if (array.length() > 0) {

                        JSONObject obj = array.optJSONObject(0);
                        if (obj != null && obj.has("profile")) {

                        	MemberData data = new MemberData();
                            data.parseFromData(obj);
                            IntentHelper.showProfilePopup(FanZoneDetailPopupActivity.this, data);

                        } else {
                            // Both failure paths hide the indicator before showing the same notice
                            // dialog; the success path leaves it to IntentHelper.showProfilePopup.
                            JKIndicator.hideDialog();
                            Utils.noticeDialog(FanZoneDetailPopupActivity.this, "상대방 프로필을 가져오는데 실패하였습니다.");
                        }
                    } else {
                        JKIndicator.hideDialog();
                        Utils.noticeDialog(FanZoneDetailPopupActivity.this, "상대방 프로필을 가져오는데 실패하였습니다.");
                    }
                }
            }
        });
    }
}
