/*
 * Holds a plain text chat message, adding a server message id and body to the base fields. These
 * are stored in the "message_id" and "message" columns. The direction flag picks a right or left
 * row layout and decides whether the sender icon is bound.
 */
package kr.co.telrira.redss.app.data;

import android.content.ContentValues;
import android.database.Cursor;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.ChatMessageAdater;
import kr.co.telrira.redss.app.util.JKJSONExtension;

import org.json.JSONObject;

public class ChatMessage extends ChatMessageBase {

	public String mMessageID;
	public String mMessage = "";
	
	@Override
	public void parseFromData(JSONObject obj) {
		super.parseFromData(obj);
		
		mMessageID = JKJSONExtension.optString(obj, "message_id");
		// The JSON field "body" is what the "message" column stores.
		mMessage = JKJSONExtension.optString(obj, "body");
	}
	
	@Override
	public void parseFromCursor(Cursor cursor)
	{
		super.parseFromCursor(cursor);
		mMessageID = cursor.getString(cursor.getColumnIndex("message_id"));
		mMessage = cursor.getString(cursor.getColumnIndex("message"));
	}
	
	@Override
	public ContentValues getContentValues()
	{
		ContentValues value = super.getContentValues();
		value.put("message_id", mMessageID);
		value.put("message", mMessage);
		return  value;
	}
	
	@Override
	public int getLayoutID() {
		
		// Sent messages use the right-side layout and received ones use the left.
		return mIsSend ? R.id.right_rl : R.id.left_rl;
	}
	
	@Override
	public void updateToViewHolder(ChatMessageAdater.ViewHolder holder) {
		holder.setMessage(mMessage);
		holder.setDate(getDate());
		
		if(!mIsSend)
		{
			holder.setIconImage(mTargetUserID);
		}
	}
	
	@Override
	public String getMessage() {
		return  mMessage;
	}

}
