/*
 * Club record with one String field per JSON key, filled by Gson from a response's "data" array.
 * Its getters turn null into an empty string.
 */
package kr.co.telrira.redss.app.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import kr.co.telrira.redss.app.util.JKJsonUtil;

public class ClubData {
	/**
	 * Field names must match the JSON keys exactly, since Gson maps keys to fields by name.
	 */
	String code;
	String name;
	String description;
	String icon_url;
	String homepage_url;
	String	win_count;
	String	coach;
	String	leader;
	String	home;
	String	stadium;
	String	birth;


	/**
	 * Decodes the "data" array into ClubData objects. If anything throws, the stack trace is
	 * printed and null is returned, so callers must check for null.
	 */
	public static  ArrayList<ClubData> parseArray(JsonObject dataObj) {
		ArrayList<ClubData> result = null;
		try {
			JsonArray datas = JKJsonUtil.getJsonArray(dataObj, "data");
			Gson gson = new Gson();
			result = gson.fromJson(datas, new TypeToken<ArrayList<ClubData>>(){}.getType());

		} catch( Exception e ) {
			e.printStackTrace();
		}

		return result;
	}

	public String getCode() {
		return code == null ? "" : code;
	}
	public String getName() {
		return name == null ? "" : name;
	}
	public String getDescription() {
		return description == null ? "" : description;
	}
	/**
	 * True only when the icon URL is non-null and non-empty. The same test is used for the
	 * homepage URL.
	 */
	public boolean isIcon_url() {
		return icon_url != null && icon_url.length() != 0;
	}
	public String getIcon_url() {
		return icon_url == null ? "" : icon_url;
	}
	public boolean isHomepage_url() {
		return homepage_url != null && homepage_url.length() != 0;
	}
	public String getHomepage_url() {
		return homepage_url == null ? "" : homepage_url;
	}

	public String getWin_count() {
		return win_count == null ? "" : win_count;
	}
	public String getCoach() {
		return coach == null ? "" : coach;
	}
	public String getLeader() {
		return leader == null ? "" : leader;
	}
	public String getHome() {
		return home == null ? "" : home;
	}
	public String getStadium() {
		return stadium == null ? "" : stadium;
	}
	public String getBirth() {
		return birth == null ? "" : birth;
	}
}
