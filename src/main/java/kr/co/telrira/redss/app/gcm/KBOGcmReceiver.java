/*
 * Keeps one process-wide BroadcastReceiver registered for GCM receive intents. It passes each
 * intent to a callback only while this app's task is in front and the keyguard is not restricting
 * input. The static register creates and registers the instance only once. Later calls do nothing
 * until unRegister clears it, even if they pass a different context or callback. The static
 * mRegisterd flag follows the outcome of the last successful register or unregister call.
 */
package kr.co.telrira.redss.app.gcm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class KBOGcmReceiver {
	public interface OnGcmReceived {
		public void onGcmReceived(Intent intent);
	}
	
	public Context mContext;
	final String TAG = "KBOGcmReceiver";
	public OnGcmReceived mCallback;
	
	static KBOGcmReceiver _gcmReceiver = null;
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {	

			// 앱이 떠 있는 경우만 invoke 한다.
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the most recent task is fetched, and its top activity's package is compared
			// with this app's package.
			ComponentName componentInfo = am.getRunningTasks(1).get(0).topActivity;
			String pkg = componentInfo.getPackageName();
			
			KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

			// If the device is locked or another app is on top, the message is not forwarded.
			if( !myKM.inKeyguardRestrictedInputMode() &&  context.getPackageName().equalsIgnoreCase(pkg) ) {
				
				if( mCallback != null )
					mCallback.onGcmReceived(intent);
			}
			
			setResultCode(Activity.RESULT_OK);
		}
	};
	private KBOGcmReceiver(Context ctx, OnGcmReceived callback) {
		mContext = ctx;
		mCallback = callback;
	}
	
	public static void register(Context ctx, OnGcmReceived callback) {
		// When an instance already exists, the first context and callback stay in use.
		if( _gcmReceiver == null ) {
			_gcmReceiver = new KBOGcmReceiver(ctx, callback);
			_gcmReceiver.mCallback = callback;
			_gcmReceiver.register(0);
		}
	}

	public static void unRegister() {
		if( _gcmReceiver != null ) {
			_gcmReceiver.unregister();
			_gcmReceiver = null;
		}
	}
	private static boolean mRegisterd = false;
	public static boolean isRegisterd() {
		return mRegisterd;
	}
	public void register(int aCnt) {
		Log.v(TAG, "register");
		try {
			mContext.registerReceiver(mReceiver, new IntentFilter("com.google.android.c2dm.intent.RECEIVE"),
					"com.google.android.c2dm.permission.SEND", null);
			mRegisterd = true;
		} catch (Exception e) {
			e.printStackTrace();
			// retry a limited number of times
			if( aCnt <= 2 ) {
				// Starting from 0, attempts with aCnt 0, 1 and 2 each retry, so registration is
				// tried at most four times. Each retry first unregisters, and unregister logs its
				// own exception.
				unregister();
				register(++aCnt);
			}
		}
	}
	public void unregister() {
		Log.v(TAG, "unregister");
		try {
			// This throws if the receiver is not registered. The exception is only printed, and
			// mRegisterd keeps its previous value.
			mContext.unregisterReceiver(mReceiver);
			mRegisterd = false;
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
