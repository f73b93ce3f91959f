package kr.co.telrira.redss.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import kr.co.telrira.redss.app.data.ChatData;
import kr.co.telrira.redss.app.data.ChatImageMessage;
import kr.co.telrira.redss.app.data.ChatMessage;
import kr.co.telrira.redss.app.data.ChatMessageBase;
import kr.co.telrira.redss.app.util.JKArrayList;
import kr.co.telrira.redss.app.util.JKSQLiteArrayList;

/**
 * Access to the local chat store: chat rooms, peer profile rows, and read and unread messages.
 * Values go into SQL text through escape, which doubles single quotes.
 */
public class KBODatabase {
	private Context mCtx = null;
	private KBOSQLiteHelper mDbHelper;
	private SQLiteDatabase mDb;

	public KBODatabase(Context context) {
		mCtx = context;
		mDbHelper = new KBOSQLiteHelper(context);
	}

	@Override
	protected void finalize() throws Throwable {
		// Closes the connection if it is still open when this wrapper is collected.
		if (mDb != null && mDb.isOpen()){
			mDb.close();
		}
		super.finalize();
	}

	/**
	 * Opens lazily. Unlike open(), it does not replace a handle that has been closed.
	 */
	public SQLiteDatabase getDB() {
		if (mDb == null){
			mDb = mDbHelper.getWritableDatabase();
		}
		return mDb;
	}

	/**
	 * Gets a new handle both before first use and after the old one was closed. Public queries
	 * call this first.
	 */
	public void open() {
		if (mDb == null){
			mDb = mDbHelper.getWritableDatabase();
		} else if (!mDb.isOpen()){
			mDb = mDbHelper.getWritableDatabase();
		}
	}

	public void close() {
		if (mDb != null){
			// The handle is set to null so the next open() fetches a new one.
			mDb.close();
			mDb = null;
		}
	}

	/**
	 * Upserts the chat row keyed by (user_id, target_userids) and the peer's message_user row
	 * keyed by member_id. Both run in one transaction, so either both change or neither does.
	 * Returns false on SQLException.
	 */
	public boolean updateChatData(ChatData chatData) {
		this.open();
		boolean result = true;
		try {
			this.mDb.beginTransaction();
			ContentValues contentValues = chatData.getContentValues();
			// Existence is checked before writing because message_user has no primary key, so a
			// plain insert would add a second row for the same member.
			if (this.existRow("chat", 
					String.format("user_id='%s' and target_userids = '%s'", escape(chatData.mUserId), escape(chatData.mTargetUserId))) == true) {
				this.mDb.update("chat",
						contentValues,
						String.format("user_id='%s' and target_userids = '%s'",
								escape(chatData.mUserId), escape(chatData.mTargetUserId)), null);
			} else {
				this.mDb.insert("chat", null, contentValues);
			}
			
			contentValues = chatData.mTargetUserData.getContentValues();
			String userid = contentValues.getAsString("member_id");
			if (this.existRow("message_user", 
					String.format("member_id='%s'", escape(userid))) == true) {
				this.mDb.update("message_user",
						contentValues,
						String.format("member_id='%s'", escape(userid)), null);
			} else {
				this.mDb.insert("message_user", null, contentValues);
			}
			this.mDb.setTransactionSuccessful();
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
		} finally {
			this.mDb.endTransaction();
		}
		return result;
	}
	
	/**
	 * Returns the first matching chat joined with the peer's profile row, or null if none exists.
	 * The LEFT OUTER JOIN keeps chats that have no message_user row.
	 */
	public ChatData getChatData(String myUserID, String targetID){
		this.open();
		String queryString = String.format("select * from chat a LEFT OUTER JOIN message_user b ON a.target_userids = b.member_id where a.user_id = '%s' and a.target_userids = '%s'", escape(myUserID), escape(targetID));
		Cursor result = this.mDb.rawQuery(queryString, null);
		ChatData chatData = null;
		if(result.moveToNext() == true){
			chatData = new ChatData();
			chatData.parseFromCursor(result);
		}
		return chatData;
	}
	
	public JKArrayList<ChatData> getChatDatas(String myUserID) {
		this.open();
		JKArrayList<ChatData> arrData = new JKArrayList<ChatData>();

		// Newest conversation first, by latest_time.
		String queryString = String
				.format(
						"select * from chat a LEFT OUTER JOIN message_user b ON a.target_userids = b.member_id where a.user_id = '%s' ORDER BY a.latest_time DESC",
						escape(myUserID));

		Cursor result = this.mDb.rawQuery(queryString, null);
		while(result.moveToNext() == true) {
			ChatData chatData = new ChatData();
			chatData.parseFromCursor(result);
			arrData.add(chatData);
		}
		return arrData;
	}
	
	/**
	 * Removes the chat, the peer's profile and both message tables for this pair in one
	 * transaction. The message_user row is matched by member_id alone.
	 */
	public boolean deleteChatData(ChatData chatData){
		this.open();
		boolean result = true;
		try {
			this.mDb.beginTransaction();
			this.mDb.delete("chat",String.format("user_id='%s' and target_userids='%s'", escape(chatData.mUserId), escape(chatData.mTargetUserId)), null);
			
			this.mDb.delete("message_user", String.format("member_id='%s'", escape(chatData.mTargetUserId)), null);
			this.mDb.delete("messages_read", String.format("user_id='%s' and target_userid='%s'", escape(chatData.mUserId), escape(chatData.mTargetUserId)), null);
			this.mDb.delete("messages_unread", String.format("user_id='%s' and target_userid='%s'", escape(chatData.mUserId), escape(chatData.mTargetUserId)), null);
			
			this.mDb.setTransactionSuccessful();
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
		} finally {
			this.mDb.endTransaction();
		}
		
		return result;
	}

	/**
	 * Counts unread rows for the user across every peer.
	 */
	public boolean existUnreadMessage(String userID) {
		String queryString = String
				.format("select * from messages_unread WHERE user_id = '%s'",
						escape(userID));
		return countRow(queryString) > 0;
	}

	/**
	 * Sets mUnReadCount on entries found by ChatData.getHashKey(userID, target). Groups with no
	 * matching entry are skipped. Entries with no unread rows keep their previous count.
	 */
	public void getUnreadCount(String userID, JKArrayList<ChatData> chatDatas) {
		this.open();
		String queryString = String
				.format(
						"select target_userid, count(*) from messages_unread WHERE user_id = '%s' GROUP BY target_userid",
						escape(userID));
		Cursor cursor = this.mDb.rawQuery(queryString, null);
		while (cursor.moveToNext() == true) {
			String targetUserid = cursor.getString(0);
			int count = cursor.getInt(1);
			ChatData chatData = chatDatas.get(ChatData.getHashKey(userID,
					targetUserid));
			if (chatData != null) {
				chatData.mUnReadCount = count;
			}
		}
	}

	/**
	 * Updates only messages_read. A SQLException is logged and otherwise ignored.
	 */
	public void updateMessage(ChatMessage message){
		this.open();
		String whereClause = String.format("message_id='%s'", escape(message.mMessageID));
		try {
			this.mDb.beginTransaction();
			
			ContentValues contentValues = message.getContentValues();
			this.mDb.update("messages_read", contentValues, whereClause, null);
			this.mDb.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			this.mDb.endTransaction();
		}
	}
	
	public boolean addMessage(JKSQLiteArrayList.SQLiteParser message) {
		this.open();
		boolean result = true;
		try {
			this.mDb.beginTransaction();
			ContentValues contentValues = message.getContentValues();
			this.mDb.insert("messages_read", null, contentValues);
			this.mDb.setTransactionSuccessful();
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
		} finally {
			this.mDb.endTransaction();
		}
		return result;
	}

	public boolean addUnreadMessage(JKSQLiteArrayList.SQLiteParser message) {
		this.open();
		boolean result = true;
		try {
			this.mDb.beginTransaction();
			ContentValues contentValues = message.getContentValues();
			this.mDb.insert("messages_unread", null, contentValues);
			this.mDb.setTransactionSuccessful();
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
		} finally {
			this.mDb.endTransaction();
		}
		return result;
	}

	public ArrayList<ChatMessageBase> getMessage(String userID, String targetUserID) {
		this.open();
		// Moves this conversation's unread messages to read first, so the list below includes
		// them.
		this.moveUnReadMessageToRead(userID, targetUserID);
		ArrayList<ChatMessageBase> messages = new ArrayList<ChatMessageBase>();
		String queryString = String.format(
						"select * from messages_read where user_id = '%s' and target_userid = '%s' ORDER BY send_time",
						escape(userID), escape(targetUserID));

		Cursor cursor = this.mDb.rawQuery(queryString, null);
		while (cursor.moveToNext()) {
			ChatMessage message;
			// A non-empty image_path makes the row an image message; otherwise it is a text
			// message.
			String image_path = cursor.getString(cursor.getColumnIndex("image_path"));
			if (image_path != null && image_path.length() > 0) {
				message = new ChatImageMessage(image_path);
			} else {
				message = new ChatMessage();
			}
			message.parseFromCursor(cursor);
			messages.add(message);
		}
		return messages;
	}

	/**
	 * Reads the pair's unread messages in send_time order and moves them to messages_read. The
	 * delete and the inserts share one transaction, so a failure leaves the unread rows where they
	 * were. Returns the moved messages, or an empty list when there were none.
	 */
	public ArrayList<ChatMessageBase> moveUnReadMessageToRead(String userID,
			String targetUserID) {
		this.open();
		ArrayList<ChatMessageBase> unReadMessage = new ArrayList<ChatMessageBase>();
		String queryString = String
				.format(
						"select * from messages_unread where user_id = '%s' and target_userid = '%s' ORDER BY send_time",
						escape(userID), escape(targetUserID));

		Cursor cursor = this.mDb.rawQuery(queryString, null);
		while (cursor.moveToNext()) {
			ChatMessage message;
			String image_path = cursor.getString(cursor.getColumnIndex("image_path"));
			if (image_path != null && image_path.length() > 0) {
				message = new ChatImageMessage(image_path);
			} else {
				message = new ChatMessage();
			}
			message.parseFromCursor(cursor);
			unReadMessage.add(message);
		}

		if (unReadMessage.size() > 0) {
			try {
				this.mDb.beginTransaction();
				
				this.mDb.delete(
						"messages_unread",
						String.format(
								"user_id = '%s' and target_userid = '%s'",
								escape(userID), escape(targetUserID)), null);
				for (ChatMessageBase message : unReadMessage) {
					// The cast holds because the loop above only adds ChatMessage or
					// ChatImageMessage objects, and ChatImageMessage is assigned to a ChatMessage
					// variable there.
					ChatMessage chatMessage = (ChatMessage)message;
					this.mDb.insert("messages_read", null, chatMessage.getContentValues());
				}
				this.mDb.setTransactionSuccessful();
			} catch (SQLException exception) {
				exception.printStackTrace();
			} finally {
				this.mDb.endTransaction();
			}
		}
		return unReadMessage;
	}
	
	/**
	 * Number of rows the given full query returns.
	 */
	public int countRow(String sql) {
		this.open();
		Cursor cursor = this.mDb.rawQuery(sql, null);
		return cursor.getCount();
	}

	/**
	 * where_clause is inserted as-is, so callers escape values inside it. mDb is used directly, so
	 * callers must call open() first.
	 */
	private boolean existRow(String table_name, String where_clause) {
		String query = String.format("select * from %s where %s", table_name, where_clause);
		Cursor result = this.mDb.rawQuery(query, null);
		return result.getCount() > 0;
	}

	// Doubles single quotes so a value can be embedded in a quoted SQL literal
	private static String escape(Object value) {
		return value == null ? null : value.toString().replace("'", "''");
	}
}
