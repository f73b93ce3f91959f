package kr.co.telrira.redss.app.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import junit.framework.AssertionFailedError;

import kr.co.telrira.redss.app.database.KBODatabase;
import kr.co.telrira.redss.app.util.JKArrayList;

public class ChatDataManager {

	public interface OnCallbackInterface
	{
		void onReceviedMessage();
	}

	public interface OnChatResult
	{
		void onChatResult();
	}

	/**
	 * Single shared instance; createChatManager creates it lazily and releaseManager drops it so
	 * the next call starts fresh.
	 */
	private static ChatDataManager _currentChatDataManager;
	/**
	 * Unsaved temp chats belong to one user, so they are discarded whenever the logged-in user
	 * differs from the one whose chats were last loaded by updateFromDB.
	 */
	public static ChatDataManager createChatManager(Context context)
	{
		if(_currentChatDataManager == null)
		{
			_currentChatDataManager = new ChatDataManager();
		}

		if(!UserInformation.getInstance().getUserID().equals(_currentChatDataManager.mCurrentUserID))
		{
			_currentChatDataManager.clearTempData();
		}

		return  _currentChatDataManager;
	}

	public static ChatDataManager getCurrentManager()
	{
		return  _currentChatDataManager;
	}
	
	public static void releaseManager()
	{
		_currentChatDataManager = null;
	}

	/**
	 * mDataKey is a change counter bumped on every mutation; callers keep the value they last saw
	 * and pass it to isNewData to learn whether the list changed.
	 */
	public double getDataKey()
	{
		return mDataKey;
	}

	private double mDataKey = 0.0;

	public void increaseDataKey()
	{
		mDataKey += 1.0;
	}
	
	public boolean isNewData(double datakey)
	{
		return mDataKey != datakey;
	}

	public void setCallbackInterface(OnCallbackInterface callback)
	{
		mCallback = callback;
	}

	public ChatDataManager()
	{
		mDatas = new JKArrayList<ChatData>();
		mTempDatas = new JKArrayList<ChatData>();
	}
	
	public void updateFromDB(Context context)
	{
		// The old list is emptied before being replaced, so any caller still holding it from
		// getDatas sees it empty rather than stale.
		mDataKey += 1.0;
		mDatas.clear();
		mCurrentUserID = UserInformation.getInstance().getUserID();
		KBODatabase database = new KBODatabase(context);
		mDatas = database.getChatDatas(mCurrentUserID);
		
		reloadUnReadCount(context);
	}
	
	public void updateFromDB(Context context, String targetUserID)
	{
		mDataKey += 1.0;
		mDatas.clear();
		mCurrentUserID = UserInformation.getInstance().getUserID();
		KBODatabase database = new KBODatabase(context);
		ChatData chat = database.getChatData(mCurrentUserID, targetUserID);
		if(chat != null)
		{
			mDatas.add(chat);
			reloadUnReadCount(context);
		}
	}
	
	public ArrayList<ChatData> getDatas()
	{
		return mDatas;
	}
	
	public void reloadUnReadCount(Context context)
	{
		mDataKey += 1.0;
		KBODatabase db = new KBODatabase(context);
		db.getUnreadCount(UserInformation.getInstance().getUserID(), mDatas);
	}
	
	/**
	 * Lookup order is saved chats, then unsaved temp chats, then a new temp chat, so repeated
	 * calls for the same pair return the same object until it is saved.
	 */
	public ChatData getChatData(String targetUserID, KBOBaseData targetUserData)
	{
		String userID = UserInformation.getInstance().getUserID();
		String hashKey = ChatData.getHashKey(userID, targetUserID);
		
		ChatData chat = mDatas.get(hashKey);
		if(chat != null)
		{
			chat.mTargetUserData = targetUserData;
		}
		else
		{
			chat = mTempDatas.get(hashKey);
			if(chat == null)
				chat = createChatData(targetUserID, targetUserData);
		}
		return chat;
	}
	
	public boolean saveChatData(Context context, ChatData data)
	{
		// The database write happens before the membership check, so a ChatData not created here
		// is still written before the assertion throws.
		mDataKey += 1.0;
		KBODatabase db = new KBODatabase(context);
		boolean result = db.updateChatData(data);
		db.close();
		
		if(!mDatas.contains(data) && !mTempDatas.contains(data))
		{
			throw new AssertionFailedError("ChatData is not created from ChatDataManager");
		}
		
		// Saving promotes a temp chat into mDatas; afterwards it is no longer reported by
		// isTempChatData.
		if(mTempDatas.contains(data))
		{
			mDatas.add(data);
			mTempDatas.remove(data);
		}
		
		sortChatData();
		return result;
	}
	
	public boolean isTempChatData(ChatData data)
	{
		return mTempDatas.contains(data);
	}
	
	public void clearTempData()
	{
		mTempDatas.clear();
	}
	
	/**
	 * Newest first by mLatestTime; equal times keep their current order because Collections.sort
	 * is stable.
	 */
	public void sortChatData()
	{
		mDataKey += 1.0;
		Collections.sort(mDatas, new Comparator<ChatData>() {
			@Override
			public int compare(ChatData lhs, ChatData rhs) {
				if(lhs.mLatestTime < rhs.mLatestTime)
					return 1;
				else if(lhs.mLatestTime > rhs.mLatestTime)
					return -1;
				return 0;
			}
		});
	}
	
	public void deleteChatDatas(final Context context, final ArrayList<ChatData> datas, final OnChatResult callback)
	{
		// Deletion runs off the main thread; callback fires on the main thread once every item has
		// been removed and deleted.
		new AsyncTask<String, String, String>()
		{
			
			@Override
			protected String doInBackground(String... params) {
				for(ChatData data : datas)
				{
					mDatas.remove(data);
					mTempDatas.remove(data);
					
					KBODatabase db = new KBODatabase(context);
					db.deleteChatData(data);
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				callback.onChatResult();
			}
		}.execute("");
	}
	
	private String mCurrentUserID = "";
	private JKArrayList<ChatData> mDatas;
	private JKArrayList<ChatData> mTempDatas;
	private OnCallbackInterface mCallback;
	private ChatMessageManager mCurrentChatMessage;
	
	/**
	 * New chats live only in mTempDatas until saveChatData stores them.
	 */
	private ChatData createChatData(String targetUserID, KBOBaseData targetUserData)
	{
		ChatData chat = new ChatData();
		chat.mUserId = UserInformation.getInstance().getUserID();
		chat.mTargetUserId = targetUserID;
		chat.mTargetUserData = targetUserData;
		mTempDatas.add(chat);
		
		return chat;
	}
	
	public void createChatMessage(final Context context, final ChatData chatData, final KBOBaseData userData, final OnChatResult messageResult)
	{
		// Assigned before loading starts, so getCurrentMessageManager returns this manager while
		// its messages are still loading.
		mCurrentChatMessage = new ChatMessageManager();
		mCurrentChatMessage.mUserData = userData;
		
		 new AsyncTask<String, String, String>()
		{
			@Override
			protected String doInBackground(String... params) {
				
				mCurrentChatMessage.updateFromDB(context, chatData);
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				messageResult.onChatResult();
			}
		}.execute("");
	}
	
	public ChatMessageManager getCurrentMessageManager()
	{
		return mCurrentChatMessage;
	}
	
	public void releaseChatMessage()
	{
		mCurrentChatMessage = null;
	}
	
	public boolean receivedChatMessage(Context context, ArrayList<ChatMessage> messages, ArrayList<KBOBaseData> users)
	{
		// messages and users are paired by index; a length mismatch processes nothing.
		if(messages.size() != users.size())
			return false;

		boolean result = true;
		for(int i =0; i<messages.size(); i++)
		{
			ChatMessage msg = messages.get(i);
			KBOBaseData user = users.get(i);
			// Per-message notification is suppressed here and sent once after the whole batch. The
			// returned result is that of the last message only.
			result = receivedChatMessage(context, msg, user, false);
		}

		updatedChatMessage();

		if(mCurrentChatMessage != null)
			mCurrentChatMessage.updatedMessage();

		return  result;
	}
	
	public boolean receivedChatMessage(Context context, ChatMessage message, KBOBaseData userData, boolean updateMessage)
	{
		String hashKey = ChatData.getHashKey(message.mUserID, message.mTargetUserID);
		KBODatabase db = new KBODatabase(context);
		
		// Looks in memory, then the database, then creates a temp chat; saveChatData below
		// promotes it and re-sorts.
		ChatData chatData = mDatas.get(hashKey);
		if(chatData == null)
		{
			chatData = db.getChatData(message.mUserID, message.mTargetUserID);
			if(chatData == null)
				chatData = createChatData(message.mTargetUserID, userData);
			else
				mDatas.add(chatData);
		}
		
		chatData.mTargetUserData = userData;
		chatData.mLatestMessage = message.getMessage();
		chatData.mLatestTime = message.mSendTime;
		this.saveChatData(context, chatData);
		
		boolean result;
		// Identity check: only when this exact chat is open is the message stored as read and
		// pushed to the open view; otherwise it counts as unread.
		if(mCurrentChatMessage != null && mCurrentChatMessage.mCurrentChatData == chatData)
		{
			result = db.addMessage(message);
			if(result)
			{
				mCurrentChatMessage.recvMessage(message, updateMessage);
			}
		}
		else
		{
			chatData.mUnReadCount++;
			result = db.addUnreadMessage(message);
		}

		if(updateMessage && mCallback != null)
			this.updatedChatMessage();

		return result;
	}

	/**
	 * The callback always runs on the main thread, directly if already there, otherwise posted to
	 * it.
	 */
	private void updatedChatMessage()
	{
		if(mCallback != null) {
			if (Looper.getMainLooper() == Looper.myLooper()) {
				mCallback.onReceviedMessage();
			} else {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						mCallback.onReceviedMessage();
					}
				});
			}
		}

	}
}
