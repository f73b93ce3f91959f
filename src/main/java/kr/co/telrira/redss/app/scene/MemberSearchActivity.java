/*
 * Shows a member that was found, passed in as the parcelable `memberdata` extra, with profile
 * image, nickname and status message. Tapping the image opens it full-size. The add button sends a
 * friend request, or opens login first if the user is signed out. A successful request shows a
 * notice and then closes the screen.
 */
package kr.co.telrira.redss.app.scene;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.data.MemberData;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;
import kr.co.telrira.redss.app.util.Utils;

public class MemberSearchActivity extends KBOActivity implements View.OnClickListener{

	ImageView icon_iv;
	TextView nickname_tv;
	TextView status_tv;
	
	private MemberData mFindedMember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_member_search);
		((TextView) findViewById(R.id.popup_title_tv)).setText(R.string.search_title);
		findViewById(R.id.popup_close_ib).setOnClickListener(this);
		
		mFindedMember = getIntent().getParcelableExtra("memberdata");
		// Without a member the screen closes before any view is bound or any click listener is
		// set.
		if (mFindedMember == null) {
			finish();
		}
		else {
			icon_iv = (ImageView) findViewById(R.id.icon_iv);
			nickname_tv = (TextView) findViewById(R.id.nickname_tv);
			status_tv = (TextView) findViewById(R.id.status_tv);

			findViewById(R.id.add_ib).setOnClickListener(this);
			icon_iv.setOnClickListener(this);
			
			updateData();
		}
	}
	
	public void updateData() {
		if (mFindedMember != null) {
			AUILHelper.displayMemberImage(mFindedMember,
					icon_iv, R.drawable.search_idadd_profile, ".200");
			
			nickname_tv.setText(mFindedMember.getNickName());
			status_tv.setText(mFindedMember.mStatusMessage);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon_iv:
			if (mFindedMember != null) {
				String imgUrl = mFindedMember.getThumbnailUrl(null);
				// The image viewer opens only for a non-empty URL.
				if (imgUrl.length() > 0) {
					Intent intent = new Intent(this, AlbumImageViewActivity.class);
					intent.putExtra("image_url", imgUrl);
					startActivity(intent);
				}
			}
			break;
		case R.id.add_ib:
			// A signed-out user is sent to login and no request is made. The screen stays open for
			// a retry.
			if (UserInformation.getInstance().isLogin() == false) {
				Intent login = new Intent(this, LoginActivity.class);
				startActivity(login);
				break;
			}
			
			// Requests friendship with the member's id. A failure shows the error message and
			// keeps the screen open.
			KBONetwork_old.blockNetwork(this)
				.updateFriendShip(mFindedMember.mId, true, 
						new KBOHttpResponseHandler_old(true) {
							@Override
							public void onResult(int statusCode, Throwable throwable, boolean fail) {
								if (fail) {
									Utils.noticeDialog(MemberSearchActivity.this, throwable.getMessage());
								} else {
									Utils.noticeDialogWithFinish(
											MemberSearchActivity.this,
											"친구추가에 성공하였습니다.");
								}
							}
			});
			break;
		case R.id.popup_close_ib:
			finish();
			break;
		}
	}
}
