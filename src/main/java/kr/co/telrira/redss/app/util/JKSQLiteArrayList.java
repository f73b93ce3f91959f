/*
 * Fills itself at construction with one object per row of a raw SQLite query, creating each
 * through itemClass's no-argument constructor and letting it read its own columns via
 * SQLiteParser.
 */
package kr.co.telrira.redss.app.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class JKSQLiteArrayList<T> extends ArrayList<T> {

	private static final long serialVersionUID = -955052299399853869L;

	public JKSQLiteArrayList(SQLiteDatabase db, String selectQuery, Class<T> itemClass) {
		parseData(db, selectQuery, itemClass);
	}
	
	@SuppressWarnings("unchecked")
	private void parseData(SQLiteDatabase db, String selectQuery, Class<T> itemClass) {
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		while (cursor.moveToNext()) {
			try {
				Class<SQLiteParser> principal = SQLiteParser.class;
				T item = itemClass.newInstance();
				SQLiteParser parser = principal.cast(item);
				if (parser != null) {
					parser.parseFromCursor(cursor);
					add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, such as an item class that does not implement SQLiteParser, stops
				// reading; rows already parsed stay in the list and the cursor is still closed.
				break;
			}
		}
		cursor.close();
	}
	
	public interface SQLiteParser {
		public void parseFromCursor(Cursor data);
		public ContentValues getContentValues();
	}
}
