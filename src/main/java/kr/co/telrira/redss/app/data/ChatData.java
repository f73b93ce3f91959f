/*
 * Holds one chat conversation summary: the owner and target user ids, the last message and its
 * time, an unread count, and the target user's profile. It is filled from a SQLite cursor row by
 * parseFromCursor and written back through getContentValues, and both ids joined together form its
 * list key.
 */
package kr.co.telrira.redss.app.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.telrira.redss.app.util.JKArrayList;
import kr.co.telrira.redss.app.util.JKSQLiteArrayList;

import org.json.JSONObject;

public class ChatData implements JKSQLiteArrayList.SQLiteParser, JKArrayList.JKArrayListInterface{
	public String mUserId;
	public String mTargetUserId;
	public long mLatestTime;
	public String mLatestMessage;
	public int mUnReadCount = 0;
	public KBOBaseData mTargetUserData;

	public static String getHashKey(String userid, String targetUserid){
		// Joins the two ids with no separator, so "u1" and "u2" give "u1u2".
		return userid + targetUserid;
	}
	
	public String getDateString(){
		// mLatestTime is taken as epoch milliseconds, and the pattern gives 12-hour time with the
		// Korean AM/PM marker, e.g. "오후 03:05".
		SimpleDateFormat sdf2 = new SimpleDateFormat("a hh:mm", Locale.KOREA);
		return sdf2.format(new Date(mLatestTime));
	}

	@Override
	public void parseFromCursor(Cursor cursor) {
		mUserId = cursor.getString(cursor.getColumnIndex("user_id"));
		mTargetUserId = cursor.getString(cursor.getColumnIndex("target_userids"));
		mLatestTime = cursor.getLong(cursor.getColumnIndex("latest_time"));
		mLatestMessage = cursor.getString(cursor.getColumnIndex("latest_message"));

		// data_type picks the KBOBaseData subtype that parses json_data. On any failure, including
		// null or malformed JSON, it falls back to type 1, which the catch casts to MemberData and
		// fills with only the target id.
		int userDataType = cursor.getInt(cursor.getColumnIndex("data_type"));
		String jsonData = cursor.getString(cursor.getColumnIndex("json_data"));

		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			mTargetUserData = KBOBaseData.createFromType(userDataType);
			mTargetUserData.parseFromData(jsonObj);
		} catch (Exception e) {
			e.printStackTrace();
			// 파싱 실패 시 회원 데이터로 대체
			mTargetUserData = KBOBaseData.createFromType(1);
			((MemberData)mTargetUserData).mId = mTargetUserId;
		}
	}

	@Override
	public ContentValues getContentValues() {
		// Holds only these four columns; data_type, json_data and mUnReadCount are not written
		// here.
		ContentValues value = new ContentValues();
		value.put("user_id", mUserId);
		value.put("target_userids", mTargetUserId);
		value.put("latest_time", mLatestTime);
		value.put("latest_message", mLatestMessage);
		return value;
	}

	@Override
	public String getHashKey() {
		// Uses the same user-plus-target concatenation as the static helper, so both produce
		// matching keys.
		return getHashKey(mUserId, mTargetUserId);
	}
}
