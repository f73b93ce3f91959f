/*
 * Holds one conversation's messages in two lists: mOnlyMessages has the raw messages loaded from
 * KBODatabase, and mMessages is the display list with ChatMessageDate separators placed between
 * days. updateFromDB must run first, because it sets mCurrentChatData and both lists, which the
 * send, receive and add methods then read. Sent text and images are appended only after the
 * network call succeeds. They are written to the database along with the chat's latest message and
 * time. Received messages are appended in memory only, and listeners are notified on the main
 * thread through updatedMessage.
 */
package kr.co.telrira.redss.app.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.database.KBODatabase;
import kr.co.telrira.redss.app.helper.MessageNetworkHelper;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.util.JKJSONExtension;
import kr.co.telrira.redss.app.util.Utils;

import org.json.JSONObject;

public class ChatMessageManager {
	public ChatData mCurrentChatData;
	public KBOBaseData mUserData;
	private ArrayList<ChatMessageBase> mOnlyMessages; // realy message
	private ArrayList<ChatMessageBase> mMessages; // with date
	@SuppressLint("DefaultLocale")
	public static String identityImageFileName() {
		return String.format("%s_%d", UserInformation.getInstance().getUserID(), new Date().getTime());
	}
	
	public interface OnCallbackInterface {
		public void onReceivedMessage();
	}
	
	private OnCallbackInterface mCallback = null;
	public void setCallbackInterface(OnCallbackInterface callback) {
		mCallback = callback;
	}
	
	/**
	 * Replaces both lists with the stored history for this user pair. It clears the unread count
	 * on the in-memory ChatData only, without saving it, and then bumps the shared
	 * ChatDataManager's data key.
	 */
	public void updateFromDB(Context ctx, ChatData data) {
		mCurrentChatData = data;
		KBODatabase db = new KBODatabase(ctx);
		mOnlyMessages = db.getMessage(data.mUserId, data.mTargetUserId);
		db.close();
		mMessages = insertDateLine(mOnlyMessages);
		
		mCurrentChatData.mUnReadCount = 0;
		
		ChatDataManager mgr = ChatDataManager.getCurrentManager();
		mgr.increaseDataKey(); 
	}
	public ArrayList<ChatMessageBase> getMessages() {
		return mMessages;
	}
	
	/**
	 * On success, builds a ChatMessage from the server's message_id and timestamp, appends it and
	 * persists it. The caller's handler is then called with the same status whether the request
	 * failed or not.
	 */
	public void sendMessage(final Context ctx, final String message, final KBOHttpResponseHandler_old httpHandler) {
		MessageNetworkHelper.sendMessage(ctx, this, message, new KBOHttpResponseHandler_old( false ) {
			@Override
			public void onResult(int statusCode, Throwable throwable, boolean fail) {
				if( fail == false ) {
					JSONObject obj = getResult();
					ChatMessage chatMsg = new ChatMessage();
					chatMsg.mMessageID =JKJSONExtension.optString(obj, "message_id");
					chatMsg.mMessage = message;
					chatMsg.mSendTime = obj.optLong("timestamp");
					chatMsg.mIsSend = true;
					chatMsg.mUserID = mCurrentChatData.mUserId;
					chatMsg.mTargetUserID = mCurrentChatData.mTargetUserId;
					
					addMessage(ctx, chatMsg);
				}
				
				httpHandler.requestCallResult(this, statusCode, throwable, fail);
			}
		});
	}
	public void sendImage(final Context ctx, final File image, final boolean saveNewFile, final KBOHttpResponseHandler_old httpHandler) {
		MessageNetworkHelper.sendImageMessage(ctx, this, image, new KBOHttpResponseHandler_old( false ) {
			@Override
			public void onResult(int statusCode, Throwable throwable, boolean fail) {
				if( fail == false ) {
					JSONObject obj = getResult();
					
					File newFile = image;
					// Moves the sent image into the picture directory under a unique name. It
					// tries a rename first, then falls back to copying and deleting the source. If
					// the copy also fails, it keeps the original file, so the message still points
					// at an existing file.
					if( saveNewFile == true ) {
						newFile = new File( C.Directory.Picture(ctx), ChatMessageManager.identityImageFileName() );
						if( image.renameTo(newFile) == false ) {
							if( Utils.fileCopy(image.getPath(), newFile.getPath()) == true ) {
								image.delete();
							} else {
								newFile = image;
							}
						}
					}
					ChatImageMessage chatMsg = new ChatImageMessage( newFile.getName() );
					
					chatMsg.mMessageID =JKJSONExtension.optString(obj, "message_id");
					chatMsg.mSendTime = obj.optLong("timestamp");
					chatMsg.mIsSend = true;
					chatMsg.mUserID = mCurrentChatData.mUserId;
					chatMsg.mTargetUserID = mCurrentChatData.mTargetUserId;
					
					addMessage(ctx, chatMsg);
				}
				
				httpHandler.requestCallResult(this, statusCode, throwable, fail);
			}
		});
	}
	
	/**
	 * Passing a null context means the message is only added to the lists. Neither the database
	 * nor the chat summary is updated.
	 */
	public void recvMessage(ChatMessage message, boolean callCallback) {
		addMessage(null, message);
		if( callCallback == true && mCallback != null ) {
			updatedMessage();
		}
	}
	
	/**
	 * Writes to the database only when the message is already in mOnlyMessages, using equals
	 * through contains. Otherwise it returns false and leaves the database untouched.
	 */
	public boolean updateMessage(Context ctx, ChatMessage message) {
		boolean result = true;
		if( mOnlyMessages.contains(message) == false ) {
			result = false;
		}
		
		if( result == true ) {
			KBODatabase db = new KBODatabase( ctx );
			db.updateMessage(message);
			db.close();
		}
		
		return result; 
	}
	
	public void updatedMessage() {
		if( mCallback != null ) {
			// On the main thread the callback runs at once. From any other thread it is posted to
			// the main looper, so the listener runs on the UI thread.
			if( Looper.getMainLooper() == Looper.myLooper() ) {
				mCallback.onReceivedMessage();
			} else {
				Handler handler = new Handler( Looper.getMainLooper() );
				handler.post( new Runnable() {
					@Override
					public void run() {
						mCallback.onReceivedMessage();
					}
				});
			}
		}
	}
	
	public KBOBaseData getUserData(String userid) {
		// Returns the cached profile only when its ID equals the given one; any other ID gives
		// null.
		if( mUserData != null && mUserData.getUserID().equals(userid) == true ) {
			return mUserData;
		}
		
		return null;
	}
	
	/**
	 * The separator check uses the current time, not the message's own time. A new separator is
	 * added when no separator exists yet or the last one is on a different day. Without a context
	 * the result stays true and nothing is persisted.
	 */
	private boolean addMessage(Context ctx, ChatMessageBase message) {
		boolean result = true;
		Date currentTime = new Date();
		ChatMessageDate lastDate = getLastDateLine();
		if( lastDate == null ) {
			ChatMessageDate messageDate = new ChatMessageDate(currentTime);
			mMessages.add( messageDate );
		} else if(lastDate.isSameDay(currentTime) == false ) {
			ChatMessageDate messageDate = new ChatMessageDate(currentTime);
			mMessages.add( messageDate );
		}
		
		mOnlyMessages.add(message);
		mMessages.add(message);
		
		if( ctx != null ) {
			mCurrentChatData.mLatestMessage = message.getMessage();
			mCurrentChatData.mLatestTime = message.getTime();
			KBODatabase db = new KBODatabase( ctx );
			result = db.addMessage( message );
			db.close();
			
			// The chat summary is saved only if inserting the message succeeded, so a failed
			// insert leaves the stored summary as it was.
			if( result == true ) {
				ChatDataManager mgr = ChatDataManager.getCurrentManager();
				result = mgr.saveChatData( ctx, mCurrentChatData);
			}
		}
		
		return result;
	}
	
	/**
	 * Scans from the end backwards, so it returns the newest separator, or null if the list has
	 * none.
	 */
	private ChatMessageDate getLastDateLine() {
		ChatMessageDate date = null;
		for( int i = mMessages.size() - 1 ; i >=0 ; i-- ) {
			ChatMessageBase msg = mMessages.get( i );
			if( msg instanceof ChatMessageDate ) {
				date = (ChatMessageDate)msg;
				break;
			}
		}
		
		return date;
	}
	
	/**
	 * Walks the messages from newest to oldest and builds the result by prepending. startTime
	 * starts at Utils.currentFirstDate() and steps back one day (86,400,000 ms) until it is no
	 * later than a message's send time. Example: the newest message is at T−3h, so startTime
	 * becomes T−1d. The next message is at T−1d−2h, so a separator for T−1d is prepended above the
	 * newer block and startTime moves to T−2d. A final separator for the oldest day goes on top.
	 * Every element must be a ChatMessage or the cast fails. Empty input gives an empty list with
	 * no separator.
	 */
	private ArrayList<ChatMessageBase> insertDateLine(ArrayList<ChatMessageBase> messages) {
		ArrayList<ChatMessageBase> result = null;
		if( messages.size() == 0 ) {
			result = new ArrayList<ChatMessageBase>();
		} else {
			result = new ArrayList<ChatMessageBase>();
			Date startDate = Utils.currentFirstDate();
			long startTime = startDate.getTime();
			boolean firstdata = true;
			for( int i = messages.size() - 1 ; i >=0 ; i-- ) {
				ChatMessage message = (ChatMessage)messages.get(i);
				if( firstdata == true ) {
					result.add( 0, message );
					while( startTime > message.mSendTime ) {
						startTime -= 24 * 60 * 60 * 1000;
					}
					firstdata = false;
				} else {
					if( startTime > message.mSendTime ) {
						ChatMessageDate messageDate = new ChatMessageDate(startTime);
						result.add(0, messageDate);
						
						while( startTime > message.mSendTime ) {
							startTime -= 24 * 60 * 60 * 1000;
						}
					}
					
					result.add( 0, message );
				}
			}
			
			ChatMessageDate messageDate = new ChatMessageDate(startTime);
			result.add(0, messageDate);
		}
		
		
		return result;
	}
}
