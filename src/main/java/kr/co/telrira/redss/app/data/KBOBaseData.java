/*
 * Base for member and store records, tagged with an integer type. Its accessors and JSON and
 * SQLite hooks return empty strings or null, so subclasses supply the real behavior.
 */
package kr.co.telrira.redss.app.data;

import android.content.ContentValues;
import android.database.Cursor;

import kr.co.telrira.redss.app.util.JKSQLiteArrayList;
import kr.co.telrira.redss.app.util.JSONArrayList;

import org.json.JSONObject;

public class KBOBaseData implements JSONArrayList.JSONParser, JKSQLiteArrayList.SQLiteParser {
	
	public static final int KBODATATYPE_MEMBER = 1;
	public static final int KBODATATYPE_STORE = 2;
	
	private int mDataType;
	
	public KBOBaseData( int datatype ) {
		mDataType = datatype;
	}
	
	public int getDataType() {
		return mDataType;
	}
	
	/**
	 * Maps a type tag to a new empty MemberData or StoreData; any other value returns null.
	 */
	public static KBOBaseData createFromType(int datatype) {
		KBOBaseData data = null;
		switch( datatype ) {
		case KBODATATYPE_MEMBER:
			data = new MemberData();
			break;
		case KBODATATYPE_STORE:
			data = new StoreData();
			break;
		}
		
		return data;
	}
	
	public String getUserID() {
		return "";
	}
	public String getNickName() {
		return "";
	}
	public String getThumbnailUrl(String thumbsize) {
		return "";
	}

	@Override
	public void parseFromData(JSONObject jsonObject) {
	}

	/**
	 * Both encoders return null here, so nothing useful is written unless a subclass overrides
	 * them.
	 */
	@Override
	public JSONObject encodeData() {
		return null;
	}
	@Override
	public void parseFromCursor(Cursor cursor) {
	}
	@Override
	public ContentValues getContentValues() {
		return null;
	}
}
