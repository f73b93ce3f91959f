/*
 * Shows one chat conversation, the current message manager held by ChatDataManager, and sends text
 * or a picture through that manager. onCreate closes the screen when no such manager exists, picks
 * the skin and background from the user's club, registers for ReceivedMessage notifications and
 * binds the list through updatedMessageManager. onNewIntent rebinds to whichever manager is
 * current at that moment. A successful send and an incoming notification both only call
 * notifyDataSetChanged, so new rows appear only if the manager changes the list returned by
 * getMessages() in place. onDestroy releases the chat messages and unregisters the observer.
 */
package kr.co.telrira.redss.app.scene;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

import kr.co.telrira.redss.app.KBOApplication;
import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.ChatMessageAdater;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.data.ChatDataManager;
import kr.co.telrira.redss.app.data.ChatMessageManager;
import kr.co.telrira.redss.app.data.TeamDataManager;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.JKImageSelectHelper;
import kr.co.telrira.redss.app.helper.KBOHelper;
import kr.co.telrira.redss.app.helper.PushActionHelper;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.util.JKIndicator;
import kr.co.telrira.redss.app.util.JKNotificationCenter;
import kr.co.telrira.redss.app.util.Utils;

public class ChatActivity extends KBOActivity implements 
	View.OnClickListener, JKNotificationCenter.JKNotificationObserver {
	
	ListView message_lv;
	ImageButton file_ib, send_bt;
	EditText message_et;
	ImageView message_iv;
	RelativeLayout back_rl;
	public ChatMessageAdater mAdater;
	public ChatMessageManager mMessageManager;
	private JKImageSelectHelper mImageSelect;
	private TypedArray mClubLogos, mClubBackColors;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		
		// Both the manager and its current message manager must exist, because
		// updatedMessageManager and the send handlers dereference them; the return after finish
		// keeps onCreate from touching the views.
		if(ChatDataManager.getCurrentManager() == null 
				|| ChatDataManager.getCurrentManager().getCurrentMessageManager() == null) {
			Toast.makeText(this, "대화창을 표시하는데 실패하였습니다.", 2000).show();
			finish();
			return;
		}
		
		findViewById(R.id.popup_close_ib).setOnClickListener(this);
		
		back_rl = (RelativeLayout) findViewById(R.id.back_rl);
		message_lv = (ListView) findViewById(R.id.message_lv); 
		file_ib = (ImageButton) findViewById(R.id.file_ib); 
		message_et = (EditText) findViewById(R.id.message_et); 
		send_bt = (ImageButton) findViewById(R.id.send_bt);
		message_iv = (ImageView) findViewById(R.id.message_iv);
		
		send_bt.setOnClickListener(this);
		file_ib.setOnClickListener(this);
		// ALWAYS_SCROLL makes the list jump to its last row whenever the adapter reports a change,
		// so messages added by notifyDataSetChanged come into view.
		message_lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		// Without a club code the default skin is used and the two typed arrays stay null;
		// otherwise the team found by its origin_code supplies mLogoIndex, and that same index
		// picks both the background color and the skin drawable.
		if (UserInformation.getInstance().getMyClubCode() == null) {
			message_iv.setBackgroundResource(R.drawable.chat_skin_kbo);
		} else {
			mClubLogos = KBOHelper.getChatSkins(this);
			mClubBackColors = KBOHelper.getChatBackColors(this);
			TeamDataManager teamManager = TeamDataManager.getInstance();
			int index = teamManager.getIndexFromCode(UserInformation.getInstance()
					.getMyClubCode(), "origin_code");
			TeamDataManager.TeamData teamData = teamManager.mAllTeams.get(index);
			// setBackground exists only from JELLY_BEAN (API 16), so older versions use
			// setBackgroundDrawable; the color call is the same on both branches.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				back_rl.setBackgroundColor(mClubBackColors.getColor(teamData.mLogoIndex, 
						0xFFFFFF));
				message_iv.setBackground(mClubLogos.getDrawable(teamData.mLogoIndex));
			} else {
				back_rl.setBackgroundColor(mClubBackColors.getColor(teamData.mLogoIndex, 
						0xFFFFFF));
				message_iv.setBackgroundDrawable(mClubLogos.getDrawable(teamData.mLogoIndex));
			}
		}
		
		// 메시지 수신 알림을 받도록 등록한다.
		JKNotificationCenter.getInstance().addObserver(C.Notification.ReceivedMessage, this);
		
		updatedMessageManager();
		PushActionHelper.cancelNotification(this);
	}
	
	/**
	 * Reads the current message manager each time, sets the title to that user's nickname and
	 * builds a new adapter, so the screen always follows the conversation ChatDataManager marks
	 * current.
	 */
	private void updatedMessageManager() {
		mMessageManager = ChatDataManager.getCurrentManager().getCurrentMessageManager();
		TextView title = (TextView)findViewById(R.id.popup_title_tv);
		title.setText(mMessageManager.mUserData.getNickName());
	    createAdater();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// The running activity can be handed another chat, so it rebinds first and scrollToBottom
		// then counts rows of the new adapter.
		updatedMessageManager();
		scrollToBottom();
		PushActionHelper.cancelNotification(this);
		super.onNewIntent(intent);
	}
	
	@Override
	public void onAttachedToWindow() {		
		super.onAttachedToWindow();
		scrollToBottom();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// The current manager may already be gone, for example when onCreate finished early, so it
		// is checked before releasing messages.
		if (ChatDataManager.getCurrentManager() != null) {
			ChatDataManager.getCurrentManager().releaseChatMessage();
		}
		JKNotificationCenter.getInstance().removeObserver(this);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.send_bt: {
			String message = message_et.getText().toString();
			
			// Empty text ends the click without a request or indicator.
			if (message == null || message.length() <= 0)
				break;
			
			// The indicator is hidden in onResult for both outcomes; on failure the typed text
			// stays in the box so it can be sent again.
			JKIndicator.showDialog(this);
			mMessageManager.sendMessage(ChatActivity.this, message, 
					new KBOHttpResponseHandler_old(false) {
				
				@Override
				public void onResult(int statusCode, Throwable error, boolean fail) {
					JKIndicator.hideDialog();
					
					if(fail) {
						Utils.noticeDialog(ChatActivity.this, error.getMessage());
					}
					
					else {
						message_et.setText("");
						mAdater.notifyDataSetChanged();
					}
				}
			});
		} break;
		
		case R.id.file_ib: {
			// A new helper is made on each tap and replaces the old one; onActivityResult hands
			// results only to this latest helper.
			mImageSelect = new JKImageSelectHelper(this, "사진선택", "send_picture.png");
			mImageSelect.setOnImageSelectListener(new JKImageSelectHelper.OnImageSelectListener() {
				@Override
				public void onUploadImage(final File image, final int menucode) {
					if (image == null) 
						Utils.noticeDialog(ChatActivity.this, "전송할 수 없는 사진입니다.");
					else {
						AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
						builder.setMessage("선택하신 사진을 전송하시겠습니까?")
							   .setTitle("알림");
						builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	   // asset is false only when the picture came from the menu
						        	   // code Download_album, and true for any other source; it is
						        	   // passed on to sendImage.
						        	   boolean asset = (menucode != C.RequestCode.Download_album);
										JKIndicator.showDialog(ChatActivity.this);
										mMessageManager.sendImage(ChatActivity.this, image, asset, 
												new KBOHttpResponseHandler_old(true) {
											@Override
											public void onResult(int statusCode, Throwable error, boolean fail) {
												if(fail) {
													Utils.noticeDialog(ChatActivity.this, error.getMessage());
												} else {
													mAdater.notifyDataSetChanged();
												}
											}
										});
								   }
						});  
						
						// The negative button has no listener, so it only dismisses the dialog.
						builder.setNegativeButton("아니오", null);
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				}
				
				@Override
				public void onDeleteImage() {}
			});
			mImageSelect.showDoveMenu();
		} break;
		
		case R.id.popup_close_ib: finish(); break;
		
		default: break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// When the helper reports it handled the result, the application's activity transition
		// timer is stopped; super always receives the result as well.
		if(mImageSelect != null && mImageSelect.onResult(requestCode, resultCode, data)) {
			KBOApplication app = (KBOApplication)getApplication();
			app.stopActivityTransitionTimer();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onNotification(int notificationCode, Object sender, HashMap<String, Object> notificationData) {
		// The notification code and payload are ignored: any notification delivered here refreshes
		// the current adapter.
		if(mAdater != null)
			mAdater.notifyDataSetChanged();
	}
	
	private void createAdater() {
		// The adapter wraps the manager's own message list rather than a snapshot.
		mAdater = new ChatMessageAdater(this, mMessageManager.getMessages());
		message_lv.setAdapter(mAdater);
	}
	
	public void scrollToBottom() {
	    // Posting defers the selection until the list has laid out the adapter's rows; with 3
	    // messages it selects row 2, the last one.
	    message_lv.post(new Runnable() {
	        @Override
	        public void run() {
	        		message_lv.setSelection(mAdater.getCount() - 1);
	        }
	    }); 
	}
}
