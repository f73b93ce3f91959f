/*
 * Reacts to a click on a download notification by opening a DownloadCancelAlert screen for each
 * download id carried in the broadcast, passing that id as the "id" extra.
 */
package kr.co.telrira.redss.app.gcm;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import kr.co.telrira.redss.app.alert.DownloadCancelAlert;

public class DownloadManagerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("onReceive", "" + intent);
		long[] references = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
		if(references != null){
			for (long reference : references) {
				Log.d("dm_id", String.valueOf(reference));
				
				Intent mDownloadCancelAlertIntent = new Intent(context, DownloadCancelAlert.class);

				// A broadcast receiver context has no activity task of its own, so starting an
				// activity from it needs a new task.
				mDownloadCancelAlertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mDownloadCancelAlertIntent.putExtra("id", reference);

				context.startActivity(mDownloadCancelAlertIntent);
			}
		}
	}
}
