/*
 * Reads values out of Gson trees and turns org.json trees into plain Java collections. The static
 * getters hand back a default (empty string, zero, or a new empty object or array) in place of the
 * missing value. An instance wraps one JsonObject and turns a named array in it into a typed list
 * through Gson, either on the calling thread or in an AsyncTask whose result goes to a listener.
 * toMap and toList call each other, so nested structures of any depth come back as Maps and Lists.
 */
package kr.co.telrira.redss.app.util;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JKJsonUtil<T> {
	/**
	 * Source object read by parseArray; set only by the constructor.
	 */
	JsonObject mObject;

	public JKJsonUtil(JsonObject obj) {
		mObject = obj;
	}
	
	public static String getString(JsonObject obj, String name) {
		String s = "";
		
		try {
			// A missing key makes get return null, so getAsString throws; the catch then leaves
			// the empty-string default in place.
			s = obj.get(name).getAsString();
			if (s == null) {
				s = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return s;
	}

	public static int getInt(JsonObject obj, String name) {
		int iValue = 0;
		
		try {
			// Missing keys and values Gson cannot read as an int are caught, so the caller gets 0
			// and cannot tell that apart from a stored 0.
			iValue = obj.get(name).getAsInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return iValue;
	}
	
	public static JsonObject getJsonObject(JsonObject obj, String name) {
		JsonObject retObj = obj.getAsJsonObject(name);
		if (retObj == null || !(retObj instanceof JsonObject)) {
			retObj = new JsonObject();
		}
		return retObj;
	}
	
	public static JsonArray getJsonArray(JsonObject obj, String name) {
		JsonArray retArray = obj.getAsJsonArray(name);
		if (retArray == null) {
			retArray = new JsonArray();
		} else if (!(retArray instanceof JsonArray)) {
			retArray = new JsonArray();
		}

		return retArray;
	}
	
	/**
	 * Parses the named array. With a notification the parsing runs in the background,
	 * the result is delivered to the notification and null is returned.
	 */
	public ArrayList<T> arrayFromJsonObject(final String arrayName, final Type arrayType, final OnAsyncNotification notification) {
		// Stays null on the asynchronous path, so callers passing a listener must take the list
		// from onParsed.
		ArrayList<T> array = null;
		
		if (notification != null) {
			 new AsyncTask<Void, Void, ArrayList<T>>() {
				@Override
				protected ArrayList<T> doInBackground(Void... params) {
					return parseArray(arrayName, arrayType);
				}
				
				@Override
				protected void onPostExecute(ArrayList<T> result) {
					// Runs on the UI thread after doInBackground finishes, so the listener may
					// touch views.
					notification.onParsed(result);
					super.onPostExecute(result);
				}
			}.execute();
		} else {
			array = parseArray(arrayName, arrayType);
		}
		
		return array;
	}
	
	@SuppressWarnings("unchecked")
	private ArrayList<T> parseArray(String arrayName, Type arrayType) {
		JsonArray data = mObject.getAsJsonArray(arrayName);
		
		Gson gson = new Gson();
		// Gson returns null when data is null, which happens when the named array is absent.
		ArrayList<T> array = (ArrayList<T>)gson.fromJson(data, arrayType);
		// That case becomes an empty list, so a successful parse never hands null to either path.
		if (array == null) {
			array = new ArrayList<T>();
		}
		return array;
	}
	
	public static interface OnAsyncNotification<T> {
		public void onParsed(ArrayList<T> array);
	}

	public static Map<String, Object> toMap(JSONObject object) throws JSONException {
	    Map<String, Object> map = new HashMap<String, Object>();

	    Iterator<String> keysItr = object.keys();
	    while(keysItr.hasNext()) {
	        String key = keysItr.next();
	        Object value = object.get(key);

	        // Values that are neither arrays nor objects, JSONObject.NULL included, are stored
	        // unchanged.
	        if(value instanceof JSONArray) {
	            value = toList((JSONArray) value);
	        }

	        else if(value instanceof JSONObject) {
	            value = toMap((JSONObject) value);
	        }
	        map.put(key, value);
	    }
	    return map;
	}

	public static List<Object> toList(JSONArray array) throws JSONException {
	    List<Object> list = new ArrayList<Object>();
	    for(int i = 0; i < array.length(); i++) {
	        Object value = array.get(i);
	        if(value instanceof JSONArray) {
	            value = toList((JSONArray) value);
	        }

	        else if(value instanceof JSONObject) {
	            value = toMap((JSONObject) value);
	        }
	        list.add(value);
	    }
	    return list;
	}
	
	
}
