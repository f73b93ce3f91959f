/*
 * Opens the local SQLite database "kbodata" at version C.DB.Version. On first creation it builds
 * four tables: chat rooms, read messages, unread messages and per-member JSON data.
 */
package kr.co.telrira.redss.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kr.co.telrira.redss.app.constant.C;

public class KBOSQLiteHelper extends SQLiteOpenHelper {

	public KBOSQLiteHelper(Context context) {
		super(context, "kbodata", null, C.DB.Version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// One row per pair of user and target ID list, so inserting the same pair twice violates
		// the primary key.
		String createChat = "CREATE TABLE chat ("
				+ "user_id text NOT NULL, "
				+ "target_userids text NOT NULL, "
				+ "latest_time integer DEFAULT 0, "
				+ "latest_message text, "
				+ "PRIMARY KEY(user_id, target_userids)" 
				+ ");";
		
		String createMessage = "CREATE TABLE messages_read ("
				+ "message_id text NOT NULL, "
				+ "user_id text NOT NULL, "
				+ "target_userid text, "
				+ "image_path text, "
				+ "message text, "
				+ "send_time integer NOT NULL, "
				+ "recv_time integer NOT NULL, "
				+ "is_send integer, "
				+ "PRIMARY KEY(message_id, user_id, target_userid)" 
				+ ");";

		// Same columns and key as messages_read.
		String createUnreadMessage = "CREATE TABLE messages_unread ("
				+ "message_id text NOT NULL, "
				+ "user_id text NOT NULL, "
				+ "target_userid text, " 
				+ "image_path text, " 
				+ "message text, "
				+ "send_time integer NOT NULL, " 
				+ "recv_time integer NOT NULL, " 
				+ "is_send integer, "
				+ "PRIMARY KEY(message_id, user_id, target_userid)" 
				+ ");";

		// Has no primary key, so one member_id can have several rows.
		String createUserData = "CREATE TABLE message_user ("
				+ "member_id text NOT NULL, "
				+ "data_type integer, " 
				+ "json_data text " 
				+ ");";

		db.execSQL(createChat);
		db.execSQL(createMessage);
		db.execSQL(createUnreadMessage);
		db.execSQL(createUserData);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
