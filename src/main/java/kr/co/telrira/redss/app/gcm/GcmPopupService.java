/*
 * Shows a push message as a full-screen overlay window drawn above other apps and the lock screen,
 * with vibration and the default notification sound. Each start command builds a PushActionHelper
 * from the intent's extras and hands it this service through popupFromService. popupView swaps the
 * view held in mView into the window, and removeViewAndStop tears it down and ends the service. At
 * most one overlay is attached at a time, because each path that attaches or drops a view first
 * removes the old one.
 */
package kr.co.telrira.redss.app.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

import kr.co.telrira.redss.app.helper.PushActionHelper;

public class GcmPopupService extends Service {
	public interface OnClosedGcmPopup {
		public void onClosedGcmPopup();
	}
	private View mView;
	private PushActionHelper pushHelper;

	/**
	 * The service is only started, never bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If any thread crashes, the overlay is removed before the process is killed, rather than
		// being left attached to the window manager.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {	
				removeViewAndStop();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});
		
		// A new push replaces any popup still shown from an earlier one.
		if( mView != null ) {
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			wm.removeView(mView);
			mView = null;
		}

		// A null intent can arrive when the system restarts the service. With nothing to show, the
		// service stops and asks not to be restarted.
		if( intent == null ) {
			stopSelf();
			return START_NOT_STICKY;
		}

		pushHelper = new PushActionHelper(intent.getExtras());
		pushHelper.popupFromService(this);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	public void popupView(View aView) {		
		
		if( mView != null ) {
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			wm.removeView(mView);
			mView = null;
		}
		
		mView = aView;
		
		// The window matches the parent in both directions at offset 0,0. It is translucent, turns
		// the screen on and shows over the keyguard.
		WindowManager.LayoutParams 	params = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT,
						0, 0,
						WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
						WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
						PixelFormat.TRANSLUCENT);
		
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		wm.addView(mView, params);

		//진동패턴 생성 
		long pattern[] = {100, 500, 100, 500}; 
		// The pattern alternates off and on times in milliseconds: wait 100, vibrate 500, wait
		// 100, vibrate 500. The -1 means it does not repeat.
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); 
		vibrator.vibrate(pattern, -1); 
		//알림음 설정 
		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); 
		Ringtone ringtone = RingtoneManager.getRingtone(this, sound); 
		// getRingtone can return null when no default notification sound resolves, and then no
		// sound plays.
		if( ringtone != null ) {
			ringtone.play();
		}
	}	
	
	/**
	 * This works whether or not an overlay is shown; removal is skipped when mView is null.
	 */
	public void removeViewAndStop() {
		if( mView != null ) {
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			wm.removeView(mView);
			mView = null;
		}
		this.stopSelf();
	}
}
