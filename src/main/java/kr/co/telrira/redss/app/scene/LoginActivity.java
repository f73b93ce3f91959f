/*
 * Collects an ID and password, prefilling them from shared preferences when the auto-login flag is
 * set, and logs in through KBOHelper.login while an indicator is shown. On success, loginSuccess
 * returns RESULT_OK with a result intent that carries the caller's close_flag and any web_url. It
 * then either enters the chat nest or finishes. finish is overridden so that any exit while logged
 * out reports RESULT_CANCELED with the same intent, and onResume closes the screen at once if a
 * login already exists.
 */
package kr.co.telrira.redss.app.scene;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.KBOHelper;
import kr.co.telrira.redss.app.helper.MessageNetworkHelper;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.util.JKIndicator;
import kr.co.telrira.redss.app.util.Utils;

public class LoginActivity extends KBOActivity implements View.OnClickListener {
	private EditText id_et;
	private EditText password_et;
	private CheckBox autologin_cb;
	/**
	 * Read from the launching intent and refreshed in onNewIntent; it decides which branch
	 * loginSuccess takes.
	 */
	private boolean mChatRoomShow;
	private Intent mResultIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		id_et = (EditText)findViewById(R.id.id_et);
		password_et = (EditText)findViewById(R.id.password_et);
		autologin_cb = (CheckBox)findViewById(R.id.autologin_cb);
		
		// Older platforms don't offset the checkbox text past its button drawable
		if (Build.VERSION.SDK_INT < 17) {
			Drawable d = getResources().getDrawable(R.drawable.selector_login_auto_checkbox);
			autologin_cb.setPadding(autologin_cb.getPaddingLeft()+(d != null ? d.getIntrinsicWidth() : 0), 0,0,0);
		}
		findViewById(R.id.join_tv).setOnClickListener(this);
		findViewById(R.id.login_tv).setOnClickListener(this);
		
		SharedPreferences pref = getSharedPreferences("kr.co.telrira.redss.app", Context.MODE_PRIVATE);
		// The flag defaults to true, so on the first run the box is checked and the empty saved
		// values are filled in.
		boolean autologin = pref.getBoolean("auto_login_flag", true);
		autologin_cb.setChecked(autologin);
		if(autologin) {
			String saveID = pref.getString("auto_id", "");
			String savePassword = pref.getString("auto_pass", "");
			id_et.setText(saveID);
			password_et.setText(savePassword);
		}
				
		mResultIntent = new Intent();
		// close_flag is copied into the result intent, so the caller gets it back on both success
		// and cancel.
		mResultIntent.putExtra("close_flag", getIntent().getBooleanExtra("close_flag", false));
		mChatRoomShow = getIntent().getBooleanExtra("chat_room_show", false);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mChatRoomShow = intent.getBooleanExtra("chat_room_show", false);		
	}
	
	@Override
	public void onClick(View v) {		
		switch(v.getId()) {
		case R.id.join_tv: {
			Intent intent = new Intent(this, Join1Activity.class);
			startActivity(intent);
			break;
		}
		case R.id.login_tv: {
			requestLogin();
			break;
		}
		default:
			break;
		}
	}
	
	private void requestLogin() {
		String id = id_et.getText().toString().trim();
		String pass = password_et.getText().toString();
		// Only the ID is trimmed, so an ID made of spaces is rejected while a password keeps its
		// spaces as typed.
		if(id.length() == 0 || pass.length() == 0) {
			Utils.noticeDialog(this, "아이디 또는 패스워드를 입력해주세요.");
			return;
		}
		JKIndicator.showDialog(this);
		KBOHelper.login(this, id, pass, autologin_cb.isChecked(), new KBOHttpResponseHandler_old(false) {
			@Override
			public void onResult(int statusCode, Throwable errorCause,
					boolean fail) {
				// The indicator is hidden before either branch runs, so it never stays on screen
				// after a reply.
				JKIndicator.hideDialog();
				if(!fail) {
					loginSuccess();
				} else {
					Utils.noticeDialog(LoginActivity.this, errorCause.getMessage());
				}
			}
		});
	}
	
	public void loginSuccess() {
		String curUrl = getIntent().getStringExtra("web_url");
		if(curUrl != null && curUrl.length() > 0) {
			mResultIntent.putExtra("web_url", curUrl);
		}
		setResult(RESULT_OK, mResultIntent);
				
		// In the chat branch this activity is not finished here.
		if(mChatRoomShow) {
			MessageNetworkHelper.enterNest(this, null, null, true, true);
		} else {
			// This calls the base finish directly and skips the override, leaving the RESULT_OK
			// set above.
			super.finish();
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This catches a login completed while the screen was in the background; the overridden
		// finish keeps whatever result is already set, because the user is logged in.
		if(UserInformation.getInstance().isLogin()) {
			Log.d("test", "Logined");
			finish();
		}
	}
	
	@Override
	public void finish() {
		// The result is overwritten only when logged out, so a success result set by loginSuccess
		// is never replaced by a cancel.
		if(!UserInformation.getInstance().isLogin()) {
			setResult(RESULT_CANCELED, mResultIntent);
		}
		super.finish();
	}
}
