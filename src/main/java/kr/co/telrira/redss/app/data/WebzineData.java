/*
 * Describes one webzine issue. Gson builds a list of these from the "data" array of a response,
 * matching the fields to JSON keys by name. Plain accessors, URL presence checks and a
 * month-to-drawable lookup are built on top.
 */
package kr.co.telrira.redss.app.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.util.JKJsonUtil;

public class WebzineData {
	String idx;
	String issue_year;
	String issue_month;
	String month;
	String title;
	String desc;
	String cover_url;
	String pdf_url;
	String date;
	String pdf_size;

	/**
	 * Indexed by issue month minus one: month 1 maps to index 0, month 12 to index 11.
	 */
	int[] month_img = { R.drawable.webzine_month_1, R.drawable.webzine_month_2, R.drawable.webzine_month_3, R.drawable.webzine_month_4, R.drawable.webzine_month_5,
			R.drawable.webzine_month_6, R.drawable.webzine_month_7, R.drawable.webzine_month_8, R.drawable.webzine_month_9, R.drawable.webzine_month_10,
			R.drawable.webzine_month_11, R.drawable.webzine_month_12 };

	/**
	 * Gson creates each item through the implicit no-argument constructor, so month_img is filled
	 * as well. Any exception, such as a missing or malformed "data" array, is logged and the
	 * method returns null.
	 */
	public static ArrayList<WebzineData> parseArray(JsonObject dataObj) {
		ArrayList<WebzineData> infos = null;
		try {
			JsonArray datas = JKJsonUtil.getJsonArray(dataObj, "data");
			Gson gson = new Gson();
			Type collectionType = new TypeToken<ArrayList<WebzineData>>() {
			}.getType();
			infos = gson.fromJson(datas, collectionType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infos;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean hasCover_url() {
		return cover_url != null && cover_url.length() != 0;
	}

	public String getCover_url() {
		return cover_url;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	public String getIdx() {
		return idx;
	}

	public void setIdx(String idx) {
		this.idx = idx;
	}

	public boolean hasPdf_url() {
		return pdf_url != null && pdf_url.length() != 0;
	}

	public String getPdf_url() {
		return pdf_url;
	}

	public void setPdf_url(String pdf_url) {
		this.pdf_url = pdf_url;
	}

	public String getIssue_month() {
		return issue_month;
	}

	public String getPdf_size() {
		return pdf_size;
	}

	public String getMonth() {
		return month;
	}

	public String getYearMonth() {
		// Joins issue_year, the Korean word for year and a space, then the month text exactly as
		// received.
		return issue_year + "년 " + month;
	}

	public int getMonthImage() {
		// issue_month must be "1" to "12". Non-numeric text throws NumberFormatException, and a
		// number outside that range throws ArrayIndexOutOfBoundsException.
		return month_img[Integer.parseInt(issue_month) - 1];
	}
}
