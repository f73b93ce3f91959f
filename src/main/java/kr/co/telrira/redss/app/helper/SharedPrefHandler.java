/*
 * Keeps a few app flags in one private SharedPreferences file through a single lazily created
 * instance that holds one Editor. Each setter writes its key and commits right away.
 * getStartPopupYn compares a stored date string with getToDay, so once a caller stores getToDay()
 * the start popup is suppressed until the date changes. The end-popup flag is held only in a field
 * and is never written to preferences.
 */
package kr.co.telrira.redss.app.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Locale;

public class SharedPrefHandler {

	private static final String SHARED_PREFS_NAME = "kr.co.telrira.redss.app";

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private static SharedPrefHandler mInstance;
	private String startPopupYnDate;
	private String allStaResultYn;
	private Calendar calendar;
	private boolean allStarVoteYn;
	private int androidEventCount;
	private boolean endPopupYn;

	/**
	 * The first caller's context opens the preferences. Later calls return the same instance and
	 * ignore their context argument.
	 */
	public static SharedPrefHandler getInstance(Context context) {
		if (mInstance == null)
			mInstance = new SharedPrefHandler(context);
		return mInstance;
	}

	// Constructor
	private SharedPrefHandler(Context context) {

		this.preferences = context.getSharedPreferences(SHARED_PREFS_NAME,
				Context.MODE_PRIVATE);
		this.editor = preferences.edit();
	}

	/**
	 * 시작팝업 노출에 사용되는 메소드들
	 */

	public Boolean getStartPopupYn() {

		String dateNo = "";
		Boolean result = false;
		dateNo = preferences.getString("start-popup", "");
		// An empty stored value never equals an eight-digit date, so before any date is saved this
		// returns true.
		if(dateNo.equals(getToDay())){
			result = false;
		}else{
			result = true;
		}
		return result;
	}

	public void setStartPopupYnDate(String startPopupYnDate) {

		editor.putString("start-popup", startPopupYnDate);
		editor.commit();
	}

	public String getToDay(){

		calendar = Calendar.getInstance();
		String dateNo = "";
		int tYear = calendar.get(Calendar.YEAR);
		int tMonth = calendar.get(Calendar.MONTH);
		int tDay = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from zero, so one is added to get the calendar month.
		tMonth = tMonth + 1;
		// Month and day are zero padded to two digits, so March 7 appends "0307" after the year.
		dateNo = String.valueOf(tYear) + String.format(Locale.US, "%02d", tMonth) + String.format(Locale.US, "%02d", tDay);
		return dateNo;
	}

	public String getAllStaResultYn() {

		return preferences.getString("allStaResultYn", "");
	}

	public void setAllStaResultYn(String allStaResultYn) {

		editor.putString("allStaResultYn", allStaResultYn);
		editor.commit();
	}

	/**
	 * 올스타식 팬투표 노출에 사용되는 메소드들
	 */

	public boolean getAllStarVoteYn() {


		return preferences.getBoolean("allStarVoteYn", false);
	}

	public void setAllStarVoteYn(boolean allStarVoteYn) {

		editor.putBoolean("allStarVoteYn", allStarVoteYn);
		editor.commit();
	}

	/**
	 * 안드로이드 이벤트 관련 메소드
	 */

	public int getAndroidEventCount() {

		return preferences.getInt("androidEventCount", 0);

	}

	public void setAndroidEventCount(int eventCount) {

		editor.putInt("androidEventCount", eventCount);
		editor.commit();

	}

	/**
	 * This value lives only as long as the singleton, so it starts false again in a new process.
	 */
	public boolean isEndPopupYn() {
		return endPopupYn;
	}

	public void setEndPopupYn(boolean endPopupYn) {
		this.endPopupYn = endPopupYn;
	}
}
