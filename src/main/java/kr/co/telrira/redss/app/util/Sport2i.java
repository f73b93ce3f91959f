/*
 * Opens an external baseball app at a given match and team, falling back to that app's Play Store
 * page and finally to a notice dialog.
 */
package kr.co.telrira.redss.app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Sport2i {
	public static void sport2i(Context context, String match, String team) {
		try {
		    Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("2ikboprobaseball://com.sports2i?param1=" + match + "&param2=" + team));
		    context.startActivity(goToMarket); 
		} catch (ActivityNotFoundException e) {
		    // Reached only when no installed activity handles the custom scheme.
		    try {
		    	Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sports2i"));
		    	context.startActivity(goToMarket);
		    } catch (ActivityNotFoundException e2) {
		    	Utils.noticeDialog(context, "구글 마켓 호출에 실패하였습니다.");//You don't have any apps that can handle this action.
		    }
		}
	}
}
