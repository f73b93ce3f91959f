/*
 * Forms the shared base for chat list rows: user ids, send and receive times, and the direction
 * flag. It maps these to and from server JSON, a cursor row and ContentValues, and subclasses
 * extend each mapping by calling super first. Subclasses supply the layout id, view binding and
 * preview text.
 */
package kr.co.telrira.redss.app.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.telrira.redss.app.adapter.ChatMessageAdater;
import kr.co.telrira.redss.app.util.JKJSONExtension;
import kr.co.telrira.redss.app.util.JKSQLiteArrayList;
import kr.co.telrira.redss.app.util.JSONArrayList;

import org.json.JSONObject;

public abstract class ChatMessageBase implements JKSQLiteArrayList.SQLiteParser, JSONArrayList.JSONParser {

	public String mUserID = "";
	public String mTargetUserID = "";
	public long mSendTime;
	public long mRecvTime;
	public boolean mIsSend;
	
	@Override
	public void parseFromData(JSONObject obj) {
		// In server JSON the receiver is the local user and the sender is the counterpart;
		// mRecvTime and mIsSend keep their defaults (0, false) until setRecived.
		mUserID = JKJSONExtension.optString(obj, "receiver_id");
		mTargetUserID = JKJSONExtension.optString(obj, "sender_id");
		mSendTime = obj.optLong("timestamp");
	}
	
	@Override
	public void parseFromCursor(Cursor cursor) {
		mUserID = cursor.getString(cursor.getColumnIndex("user_id"));
		mTargetUserID = cursor.getString(cursor.getColumnIndex("target_userid"));
		mSendTime = cursor.getLong(cursor.getColumnIndex("send_time"));
		mRecvTime = cursor.getLong(cursor.getColumnIndex("recv_time"));
		// Only a stored integer 1 reads as sent; getContentValues puts the boolean, which SQLite
		// holds as 1 or 0.
		mIsSend = cursor.getInt(cursor.getColumnIndex("is_send")) == 1;		
	}
	
	@Override
	public ContentValues getContentValues()
	{

		ContentValues value = new ContentValues();
		value.put("user_id", mUserID);
		value.put("target_userid", mTargetUserID);
		value.put("send_time", mSendTime);
		value.put("recv_time", mRecvTime);
		value.put("is_send", mIsSend);
			
		return value;
	}
	
	@Override
	public JSONObject encodeData() {
		
		return null;
	}
	
	public void setRecived(long time)
	{
		mRecvTime = time;
		// Marks the message incoming and records the local arrival time.
		mIsSend = false;
	}
	
	public abstract int getLayoutID();

	public abstract void updateToViewHolder(ChatMessageAdater.ViewHolder holder);
	
	public abstract String getMessage();

	public String getDate() {

		// With the Korean locale, a send time of 14:05 formats as the afternoon marker followed by
		// "02:05".
		SimpleDateFormat dateFormat = new SimpleDateFormat("a hh:mm", Locale.KOREA);
		return dateFormat.format(new Date(mSendTime));
	}
	
	public long getTime()
	{
		// ChatMessageDate overrides this to return the start of its day instead.
		return mSendTime;
	}
}
