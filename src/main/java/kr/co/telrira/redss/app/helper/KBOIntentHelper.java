/*
 * Builds and starts intents for the web screen, chat and the schedule popup. Web pages open either
 * in the system's ACTION_VIEW handler or in KBOWebActivity, started with the Web_popup request
 * code so the result returns to the caller.
 */
package kr.co.telrira.redss.app.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.scene.ChatActivity;
import kr.co.telrira.redss.app.scene.KBOWebActivity;
import kr.co.telrira.redss.app.scene.SchedulePopupActivity;

public class KBOIntentHelper {

	public static void showKBOWebActivity(Activity act, String url, String topTitle) {
		showKBOWebActivity(act, url, topTitle, false);
	}
	/**
	 * Delegates to the two-argument form, so the page opens in an external viewer.
	 */
	public static void showKBOWebActivity(Activity act, String url, String topTitle, String action) {
		showKBOWebActivity(act, url);
	}
	public static void showKBOWebActivity(Activity act, String url) {
		// Null or empty URLs are ignored rather than parsed.
		if(url != null && !"".equals(url)) {
			act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}
	public static void showKBOWebActivity(Activity act, String url, String topTitle, boolean noLoading) {
		Intent in = new Intent(act, KBOWebActivity.class);
		if(url != null)
			in.putExtra("web_url", url);
		if(topTitle != null)
			in.putExtra("top_title", topTitle);
		// Always sent, so the web screen gets false unless a caller passes true.
		in.putExtra("web_popupflag", noLoading);
		act.startActivityForResult(in, C.RequestCode.Web_popup);
	}

	public static void showKBOWebActivity(Fragment frg, String url, String topTitle) {
		Intent in = new Intent(frg.getActivity(), KBOWebActivity.class);
		if(url != null)
			in.putExtra("web_url", url);
		if(topTitle != null)
			in.putExtra("top_title", topTitle);
		// The result goes to the fragment, and no web_popupflag extra is sent from here.
		frg.startActivityForResult(in, C.RequestCode.Web_popup);
	}

	public static void showChatActivity(Activity act) {
		Intent in = new Intent(act, ChatActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running ChatActivity and removes the activities above
        // it, instead of stacking a new copy.
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        act.startActivity(in);
	}

	public static void showChatActivity(Fragment frg) {
		Intent in = new Intent(frg.getActivity(), ChatActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        frg.startActivity(in);
	}

	public static void showScheduleActivity(Activity act) {
		Intent in = new Intent(act, SchedulePopupActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        act.startActivity(in);
	}
}
