/*
 * Keeps process-wide app state: it sets up image loading and storage directories at start, tracks
 * whether the app has gone to the background, holds the device key and the latest version string,
 * and stores push settings. startActivityTransitionTimer and stopActivityTransitionTimer work as a
 * pair. If no stop follows a start within two seconds, the timer task marks the app as
 * backgrounded and sends AppWillBackground, and the next stop sends AppWillForeground. Push
 * settings live in a shared preferences file named after the package, while the feature flags are
 * plain static fields.
 */
package kr.co.telrira.redss.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.util.JKNotificationCenter;
import kr.co.telrira.redss.app.util.Utils;

public class KBOApplication extends Application {

    /**
     * Starts true, so the first call to stopActivityTransitionTimer sends the foreground
     * notification. The timer task sets it on the Timer's own thread, which is why it is volatile,
     * and stopActivityTransitionTimer clears it.
     */
    public volatile boolean wasInBackground = true;

    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;
    /**
     * Grace period in milliseconds between a start and a stop; a stop arriving within it, as when
     * one activity replaces another, keeps the app counted as in the foreground.
     */
    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
    private Handler mHandler = new Handler();

    public String mDeviceKey = "";

    public String mLatestVersion = "";

    @Override
    public void onCreate() {
        super.onCreate();

        // Both set-ups run before any activity is created, since Application.onCreate runs first
        // in the process.
        AUILHelper.initAUIL( getApplicationContext() );

        C.Directory.Init( getApplicationContext() );
    }

    /**
     * Schedules a one-shot task on a new Timer thread to fire after
     * MAX_ACTIVITY_TRANSITION_TIME_MS. The task and stopActivityTransitionTimer both lock this
     * object, so the flag and the current-task reference change together.
     */
    public synchronized void startActivityTransitionTimer() {
        mActivityTransitionTimer = new Timer();
        mActivityTransitionTimerTask = new TimerTask() {
            public void run() {
                synchronized (KBOApplication.this) {
                    // Cancelling a TimerTask does not stop a run already under way. A task that
                    // stop has cleared, or that a later start has replaced, sees it is no longer
                    // the current task and does nothing.
                    if (mActivityTransitionTimerTask != this) {
                        return;
                    }
                    wasInBackground = true;
                }

                // 4096: app entered background
                JKNotificationCenter.getInstance().sendNotification( C.Notification.AppWillBackground, KBOApplication.this, null );
            }
        };

        mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
                MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    /**
     * Cancels any pending task and its timer and sends AppWillForeground only if the app had been
     * marked as backgrounded. It then marks the app as in the foreground, so repeated stops send
     * at most one foreground notification until the next background.
     */
    public synchronized void stopActivityTransitionTimer() {
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
            this.mActivityTransitionTimerTask = null;
        }

        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }




        if( wasInBackground ){
        	// The notification goes through the Handler created with this object, so listeners get
        	// it on that Handler's thread rather than on the caller's.
        	mHandler.post( new Runnable() {
				@Override
				public void run() {
					// 4097: app returned to foreground
					JKNotificationCenter.getInstance().sendNotification( C.Notification.AppWillForeground, KBOApplication.this, null );
				}
			} );
        }
        
        wasInBackground = false;
    }


    /**
     * Sets mDeviceKey, falling back to the device ID when the key is empty. Any key that differs
     * from the device ID resets the gcm_updated preference to false, and that includes an empty
     * key while the ID is not empty.
     */
    public void updateDeviceKey(String key){

        // GCM 정보를 다시 업데이트 하도록 합니다.
        String deviceID = Utils.Unique.getDeviceId( getApplicationContext() );
        if( deviceID.equals( key ) == false ){
            SharedPreferences pref = getSharedPreferences("kr.co.telrira.redss.app", 0);
            // commit writes the preference synchronously before returning.
            pref.edit().putBoolean( "gcm_updated", false ).commit();
        }

        if( key.length() > 0 ){
            mDeviceKey = key;
        }else{
            mDeviceKey = Utils.Unique.getDeviceId( getApplicationContext() );
        }
    }


    /**
     * Returns false while mLatestVersion is empty or the package info can't be read. The
     * dot-separated parts are compared as numbers, so "1.10" is greater than "1.9".
     */
    public boolean needUpdate(){

        boolean need = false;

        // Example: latest "2.1" against current "2.1.3" matches on 2 and then on 1. At k = 2 the
        // missing latest part counts as 0 against 3, so need becomes false.
        if( mLatestVersion.length() != 0 ){

            // 앱에서 설정된 버전 정보를 가져옵니다.
            String currentVersion = "";
            try {
                PackageInfo i = getPackageManager().getPackageInfo( getPackageName(), 0);
                currentVersion = i.versionName;

            } catch(PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // When the package info can't be read, the method reports that no update is
                // needed.
                return need;
            }

            // 최신 버전과 비교합니다.
            String[] latest = mLatestVersion.split("\\.");
            String[] current = currentVersion.split("\\.");
            for( int k = 0; k < Math.max( latest.length, current.length ); k++ ){
                int l = k < latest.length ? Integer.parseInt( latest[k] ) : 0;
                int c = k < current.length ? Integer.parseInt( current[k] ) : 0;
                if( l != c ){
                    need = l > c;
                    break;
                }
            }
        }

        return need;
    }

    /**
     * These flags are static, so every user of the class shares them, and they go back to false
     * when the process restarts.
     */
    public static boolean mGob_mode = false;
    public static boolean ismGob_mode() { return mGob_mode; }
    public static void setmGob_mode(boolean _mGob_mode) { mGob_mode = _mGob_mode; }

    public static boolean show_column = false;
    public static boolean isShow_column() { return !show_column; }
    public static void setShow_column(boolean _show_column) { show_column = _show_column; }

    public static boolean show_webzine = false;
    public static boolean isShow_webzine() { return !show_webzine; }
    public static void setShow_webzine(boolean _show_webzine) { show_webzine = _show_webzine; }

    public static boolean show_videonews = false;
    public static boolean isShow_videonews() { return !show_videonews; }
    public static void setShow_videonews(boolean _show_videonews) { show_videonews = _show_videonews; }

    public static boolean show_top_ad = false;
    public static boolean isShow_top_ad() { return show_top_ad; }
    public static void setShow_top_ad(boolean _show_top_ad) { show_top_ad = _show_top_ad; }

    public boolean mApp_push_recv;
    /**
     * Each push getter reads its preference and returns true when it was never saved; each setter
     * commits its value synchronously.
     */
    public boolean ismApp_push_recv() {
        SharedPreferences pref = getSharedPreferences("kr.co.telrira.redss.app", 0);
        return pref.getBoolean("APP_PUSH", true );
    }

    public void setmApp_push_recv(boolean _mApp_push_recv) {
        SharedPreferences pref = getSharedPreferences("kr.co.telrira.redss.app", 0);
        pref.edit().putBoolean("APP_PUSH",_mApp_push_recv).commit();
    }


    public boolean mTeam_push_recv;
    public boolean ismTeam_push_recv() {
        SharedPreferences pref = getSharedPreferences("kr.co.telrira.redss.app", 0);
        return pref.getBoolean("TEAM_PUSH", true );
    }
    public void setmTeam_push_recv(boolean _mTeam_push_recv) {
        SharedPreferences pref = getSharedPreferences("kr.co.telrira.redss.app", 0);
        pref.edit().putBoolean("TEAM_PUSH",_mTeam_push_recv).commit();
    }

    public boolean mFanzone_push_recv;
    public boolean ismFanzone_push_recv() {
        SharedPreferences pref = getSharedPreferences("kr.co.telrira.redss.app", 0);
        return pref.getBoolean("FANZONE_PUSH", true );
    }
    public void setmFanzone_push_recv(boolean _mFanzone_push_recv) {
        SharedPreferences pref = getSharedPreferences("kr.co.telrira.redss.app", 0);
        pref.edit().putBoolean("FANZONE_PUSH",_mFanzone_push_recv).commit();
    }

    public boolean mMessage_push_recv;
    public boolean ismMessage_push_recv() {
        SharedPreferences pref = getSharedPreferences("kr.co.telrira.redss.app", 0);
        return pref.getBoolean("MESSAGE_PUSH", true );
    }
    public void setmMessage_push_recv(boolean _mMessage_push_recv) {
        SharedPreferences pref = getSharedPreferences("kr.co.telrira.redss.app", 0);
        pref.edit().putBoolean("MESSAGE_PUSH",_mMessage_push_recv).commit();
    }
}
