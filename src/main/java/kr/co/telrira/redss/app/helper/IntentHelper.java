/*
 * Builds explicit intents for the app's detail, popup, web and video screens and starts them. Data
 * objects travel as Gson JSON strings under fixed extra keys, which the receiving activities must
 * read back under the same names. Most screens have paired overloads: one starts from an Activity
 * or Context, the other from a Fragment through frg.getActivity(), and both attach the same
 * extras.
 */
package kr.co.telrira.redss.app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;

import kr.co.telrira.redss.app.data.ColumnData;
import kr.co.telrira.redss.app.data.LessonData;
import kr.co.telrira.redss.app.data.MemberData;
import kr.co.telrira.redss.app.data.NewsData;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.scene.ColumnDetailActivity;
import kr.co.telrira.redss.app.scene.KBOWebActivity;
import kr.co.telrira.redss.app.scene.LessonDetailActivity;
import kr.co.telrira.redss.app.scene.NewsDetailActivity;
import kr.co.telrira.redss.app.scene.ProfilePopupActivity;
import kr.co.telrira.redss.app.scene.SchedulePopupActivity;
import kr.co.telrira.redss.app.scene.WebzinePopupActivity;
import kr.co.telrira.redss.app.scene.YoutubeVideoActivity;

/**
 * 인텐트 공용 헬퍼
 */
public class IntentHelper {

	
	/**
	 * The profile is tagged as the user's own (profile_type 1) when the member's ID equals the
	 * logged-in user's ID. Other members get profile_type 2 along with member_id and the JSON
	 * data. getUserID() must not be null, because equals is called on it. With
	 * FLAG_ACTIVITY_SINGLE_TOP, the popup is not stacked again when it is already on top.
	 */
	public static void showProfilePopup(Context act, MemberData memberData) {
		Intent in = new Intent(act, ProfilePopupActivity.class);
		in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if(memberData.getUserID().equals(UserInformation.getInstance().getUserID())){
			in.putExtra("profile_type", 1);
		}else{
			in.putExtra("profile_type", 2);
			in.putExtra("member_id", memberData.getUserID());
			String jsonData = new Gson().toJson(memberData);
			in.putExtra("json_memberdata", jsonData);
		}
		act.startActivity(in);
	}

	/**
	 * The fragment must be attached, because its activity is the intent's context.
	 */
	public static void showProfilePopup(Fragment frg, MemberData memberData) {
		Intent in = new Intent(frg.getActivity(), ProfilePopupActivity.class);
		in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if(memberData.getUserID().equals(UserInformation.getInstance().getUserID())){
			in.putExtra("profile_type", 1);
		}else{
			in.putExtra("profile_type", 2);
			in.putExtra("member_id", memberData.getUserID());
			String jsonData = new Gson().toJson(memberData);
			in.putExtra("json_memberdata", jsonData);
		}
		frg.startActivity(in);
	}

	/**
	 * The title extra is chosen by isKBONews, and the whole NewsData object is sent as JSON under
	 * "json_newsdata".
	 */
	public static void showNewsDetail(Activity act, NewsData newsData) {
		Intent in = new Intent(act, NewsDetailActivity.class);
		if(newsData.isKBONews()){
			in.putExtra("top_title", "KBO보도자료");
		}else{
			in.putExtra("top_title", "최신뉴스");
		}
		String jsonData = new Gson().toJson(newsData);
		in.putExtra("json_newsdata", jsonData);
		act.startActivity(in);
	}

	public static void showNewsDetail(Fragment frg, NewsData newsData) {
		Intent in = new Intent(frg.getActivity(), NewsDetailActivity.class);
		if(newsData.isKBONews()){
			in.putExtra("top_title", "KBO보도자료");
		}else{
			in.putExtra("top_title", "최신뉴스");
		}
		String jsonData = new Gson().toJson(newsData);
		in.putExtra("json_newsdata", jsonData);
		frg.startActivity(in);
	}

	/**
	 * Each extra is added only when given: a null URL, or a null or empty title, leaves that key
	 * out of the intent.
	 */
	public static void showKBOWeb(Activity act, String startUrl, String topTitle) {
		Intent intent = new Intent(act, KBOWebActivity.class);
		if(startUrl != null){
			intent.putExtra("web_url", startUrl);
		}
		if(topTitle != null && topTitle.length() > 0){
			intent.putExtra("top_title", topTitle);
		}
		act.startActivity(intent);
	}

	/**
	 * The two YouTube methods differ only in the adtype string, plus the idx extra that
	 * showYouTube adds.
	 */
	public static void showYouTubeNoAd(Activity act, String data) {
		Intent intent = new Intent(act, YoutubeVideoActivity.class);
		intent.putExtra("youtubeid", data);
		intent.putExtra("adtype", "no ad");
		act.startActivity(intent);
	}

	public static void showYouTube(Activity act, String data, String idx) {
		Intent intent = new Intent(act, YoutubeVideoActivity.class);
		intent.putExtra("youtubeid", data);
		intent.putExtra("idx",idx);
		intent.putExtra("adtype", "adrra_ad");
		act.startActivity(intent);
	}

    public static void showSchedule(Activity act) {
        Intent intent = new Intent(act, SchedulePopupActivity.class);
        act.startActivity(intent);
    }

	public static void showSchedule(Fragment frg) {
		Intent intent = new Intent(frg.getActivity(), SchedulePopupActivity.class);
		frg.startActivity(intent);
	}

	/**
	 * Column data is sent under the "json_newsdata" key, the same key news details use.
	 */
	public static void showColumnDetail(Fragment frg, ColumnData columnData) {
		Intent in = new Intent(frg.getActivity(), ColumnDetailActivity.class);
		in.putExtra("top_title", "KBO 칼럼");
		String jsonData = new Gson().toJson(columnData);
		in.putExtra("json_newsdata", jsonData);
		frg.startActivity(in);
	}

	public static void showColumnDetail(Activity act, ColumnData columnData) {
		Intent in = new Intent(act, ColumnDetailActivity.class);
		in.putExtra("top_title", "KBO 칼럼");
		String jsonData = new Gson().toJson(columnData);
		in.putExtra("json_newsdata", jsonData);
		act.startActivity(in);
	}

	public static void showWebzineList(Fragment frg) {
		Intent in = new Intent(frg.getActivity(), WebzinePopupActivity.class);
		frg.startActivity(in);
	}

	/**
	 * Lesson data goes under "json_lessondata", with a fixed title in both overloads.
	 */
	public static void showLessonDetail(Fragment frg, LessonData lessonData) {
		Intent in = new Intent(frg.getActivity(), LessonDetailActivity.class);
		in.putExtra("top_title", "KBO 야구강좌");
		String jsonData = new Gson().toJson(lessonData);
		in.putExtra("json_lessondata", jsonData);
		frg.startActivity(in);
	}

	public static void showLessonDetail(Activity act, LessonData lessonData) {
		Intent in = new Intent(act, LessonDetailActivity.class);
		in.putExtra("top_title", "KBO 야구강좌");
		String jsonData = new Gson().toJson(lessonData);
		in.putExtra("json_lessondata", jsonData);
		act.startActivity(in);
	}
}
