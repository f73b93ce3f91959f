/*
 * Shows a menu dialog for a fan-zone post or comment. The USERTYPE code given to showAlert decides
 * which menu rows this code makes visible. Each tap sends a fixed action code to the caller's
 * listener as the which argument and closes the menu: comment gives 1 or 5, profile 6, edit post
 * 7, delete post 2, delete comment 3, report 4. A delete first opens a yes/no dialog and sends its
 * code only on yes. Editing a comment opens FanZoneWritePopupActivity directly, with no callback.
 */
package kr.co.telrira.redss.app.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.scene.FanZoneWritePopupActivity;

/**
 * 커뮤니티 팬존의 List Alert
 * 
 */
public class CommunityAlert extends AlertDialog implements View.OnClickListener {

	private DialogInterface.OnClickListener mListener;
	private Context context;
	Builder builder;

	/**
	 * All fields are set before show(), because show() runs onCreate, which reads USERTYPE to
	 * build the menu.
	 */
	public static CommunityAlert showAlert(Context context,
			DialogInterface.OnClickListener listener, int USERTYPE) {
		CommunityAlert alert = new CommunityAlert(context);
		alert.mListener = listener;
		alert.context = context;
		alert.USERTYPE = USERTYPE;
		alert.show();
		return alert;
	}

	protected CommunityAlert(Context context) {
		super(context);
	}

	/**
	 * setMenuList and the comments beside it refer to rows by index in this array, so reordering
	 * it changes which rows each user type sees.
	 */
	int[] items = {
	// 0
			R.id.community_alert_comment,
			// 1
			R.id.community_alert_profile,
			// 2
			R.id.community_alert_modify_post,
			// 3
			R.id.community_alert_delete_post,
			// 4
			R.id.community_alert_modify_comment,
			// 5
			R.id.community_alert_delete_comment,
			// 6
			R.id.community_alert_report,
			// 7
			R.id.community_alert_cancel, };

	// 일반 방문객
	private int USERTYPE = 16386;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The window feature has to be requested before content is set. The transparent background
		// leaves only the layout's own drawing visible.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_community_alert);
		// Every id here must exist in activity_community_alert, or findViewById returns null and
		// this loop throws.
		for (int i = 0; i < items.length; i++) {
			findViewById(items[i]).setOnClickListener(this);
		}
		setMenuList(USERTYPE);
	}

	/**
	 * Only rows matching the code are made visible; the rest keep the layout's visibility. An
	 * unknown code changes no row.
	 */
	private void setMenuList(int USERTYPE) {
		if (USERTYPE == 16388) { // 공개유저 댓글
			findViewById(items[0]).setVisibility(View.VISIBLE); // 댓글달기
			findViewById(items[1]).setVisibility(View.VISIBLE); // 프로필
			findViewById(items[5]).setVisibility(View.VISIBLE); // 공개유저 본인 댓글 삭제
		} else if (USERTYPE == 16389) { // 공개유저 답글
			findViewById(items[0]).setVisibility(View.VISIBLE); // 댓글달기
			findViewById(items[1]).setVisibility(View.VISIBLE); // 프로필
			findViewById(items[6]).setVisibility(View.VISIBLE); // 신고하기
		} else if (USERTYPE == 16385) { // 자신의 글
			findViewById(items[0]).setVisibility(View.VISIBLE); // 댓글달기
			findViewById(items[1]).setVisibility(View.VISIBLE); // 프로필
			findViewById(items[2]).setVisibility(View.VISIBLE); // 본인 게시글 - 수정
			findViewById(items[3]).setVisibility(View.VISIBLE); // 본인 게시글 - 삭제
		} else if (USERTYPE == 16386) { // 일반 방문객
			findViewById(items[0]).setVisibility(View.VISIBLE); // 댓글달기
			findViewById(items[1]).setVisibility(View.VISIBLE); // 프로필
			findViewById(items[6]).setVisibility(View.VISIBLE); // 신고하기
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.community_alert_comment: // 댓글달기
			// Post-level types get action 1 and reply types get action 5. For any other type the
			// tap sends nothing and the menu stays open.
			if (USERTYPE == 16385
					|| USERTYPE == 16386) {
				// 게시글에 댓글달기
				if (mListener != null) {
					mListener
							.onClick(this, Integer.parseInt("1"));
				}
				dismiss();
			} else if (USERTYPE == 16388
					|| USERTYPE == 16389) {
				// 공개유저 답글 댓글
				if (mListener != null) {
					mListener
							.onClick(this, Integer.parseInt("5"));
				}
				dismiss();
			}
			break;
		case R.id.community_alert_profile: // 프로필
			if (mListener != null) {
				mListener.onClick(this, Integer.parseInt("6"));
			}
			dismiss();
			break;
		case R.id.community_alert_modify_post: // 본인 글 - 수정
			if (mListener != null) {
				mListener.onClick(this, Integer.parseInt("7"));
			}
			dismiss();
			break;
		case R.id.community_alert_delete_post: // 본인 글 - 삭제
			// Built on the stored context, so the confirmation stays up after this menu is
			// dismissed.
			builder = new Builder(context);
			builder.setMessage("게시글을 삭제 하시겠습니까?").setTitle("알림");

			builder.setNegativeButton("아니오", null);
			builder.setPositiveButton("예",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mListener != null) {
								mListener.onClick(CommunityAlert.this,
										Integer.parseInt("2"));
							}
						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();
			// The menu closes at once. The listener later gets this already dismissed dialog as
			// its source if the user answers yes.
			dismiss(); // 알럿창 없애기

			break;
		case R.id.community_alert_modify_comment: // 공개유저 본인 댓글 - 편집
			Intent write_intent = new Intent(context,
					FanZoneWritePopupActivity.class);
			// No listener call is made here; the write screen is told what to do only through this
			// extra.
			write_intent.putExtra("WRITETYPE", 20484);
			context.startActivity(write_intent);
			dismiss(); // 알럿창 없애기

			break;
		case R.id.community_alert_delete_comment:// 공개유저 본인 댓글 - 삭제
			builder = new Builder(context);
			builder.setMessage("댓글을 삭제 하시겠습니까?").setTitle("알림");

			builder.setNegativeButton("아니오", null);
			builder.setPositiveButton("예",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mListener != null) {
								mListener.onClick(CommunityAlert.this,
										Integer.parseInt("3"));
							}
						}
					});

			AlertDialog delete_dialog = builder.create();
			delete_dialog.show();
			dismiss();

			break;
		case R.id.community_alert_report: // 신고하기
			if (mListener != null) {
				mListener.onClick(this, Integer.parseInt("4"));
			}
			dismiss();
			break;
		case R.id.community_alert_cancel: // 취소
			dismiss();
			break;
		}

	}

}
