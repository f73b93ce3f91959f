/*
 * Runs as an activity whose only visible content is a dialog asking whether to cancel a running
 * download. The DownloadManager id arrives in the "id" long extra. Yes removes that download and
 * posts a Cancel_Download notification. No, back, or an outside tap just finishes the activity.
 */
package kr.co.telrira.redss.app.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.util.JKNotificationCenter;

public class DownloadCancelAlert extends Activity{
	
	private DownloadManager dm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.onCreate(savedInstanceState);
        
        dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("파일을 다운로드 중입니다. 다운로드를 취소하시겠습니까?").setTitle("알림");
		
		builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// If the intent has no "id" extra, 0 is passed to remove.
				dm.remove(getIntent().getLongExtra("id", 0));
				// Sent after the removal so anything listening for Cancel_Download sees the
				// download already gone.
				JKNotificationCenter.getInstance().sendNotification(C.Notification.Cancel_Download, null, null);
				finish();
			}
		});
		builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		AlertDialog dialog = builder.create();
		// Without this, dismissing the dialog by back or an outside tap would leave the empty
		// transparent activity running.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				finish();
			}
		});
		dialog.show();
	}
}
