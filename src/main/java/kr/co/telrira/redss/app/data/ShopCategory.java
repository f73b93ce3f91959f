/*
 * Category entry read from a JSON object's "code" and "name" keys; only decoding is supported,
 * since encodeData returns null, and toString yields the name for display.
 */
package kr.co.telrira.redss.app.data;

import kr.co.telrira.redss.app.util.JKJSONExtension;
import kr.co.telrira.redss.app.util.JSONArrayList;

import org.json.JSONObject;

public class ShopCategory implements JSONArrayList.JSONParser{

	public String mCategoryName;
	public String mCategoryCode;

	@Override
	public void parseFromData(JSONObject obj) {
		mCategoryCode = JKJSONExtension.optString(obj, "code");
		mCategoryName = JKJSONExtension.optString(obj, "name");
	}

	@Override
	public JSONObject encodeData() {
		return null;
	}
	
	public String toString(){
		return mCategoryName;
	}

}
