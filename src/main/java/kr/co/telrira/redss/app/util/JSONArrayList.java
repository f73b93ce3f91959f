/*
 * Builds a typed list from a JSON array by creating each item through itemClass's no-argument
 * constructor and letting it fill itself via JSONParser; a missing or non-array key yields an
 * empty list.
 */
package kr.co.telrira.redss.app.util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONArrayList<T> extends ArrayList<T> {
	private static final long serialVersionUID = 5468015055869929262L;
	
	public JSONArrayList(JSONObject jsonObj, String key, Class<T> itemClass) {
		JSONArray jsonArr = jsonObj.optJSONArray(key);
		parseData(jsonArr, itemClass);
	}
	
	public JSONArrayList(JSONArray jsonArray, Class<T> itemClass) {
		parseData(jsonArray, itemClass);
	}
	
	@SuppressWarnings("unchecked")
	private void parseData(JSONArray jsonArray, Class<T> itemClass) {
		if (jsonArray == null) {
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			// Elements that are not objects come back null here and are still passed to
			// parseFromData; an item whose creation or parsing throws is skipped and the loop
			// continues.
			JSONObject obj = jsonArray.optJSONObject(i);
			
			try {
				Class<JSONParser> principal = JSONParser.class;
				T item = itemClass.newInstance();
				JSONParser parser = principal.cast(item);
				if (parser != null) {
					parser.parseFromData(obj);
					add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public interface JSONParser {
		public void parseFromData(JSONObject data);
		public JSONObject encodeData();
	}
}
