/*
 * Obtains one device location through the Play services LocationClient and reports it, or a
 * failure, to a single callback. A factory first checks that the GPS provider is on, then connects
 * the client and arms a 10-second timer; onConnected either reports a cached fix or requests
 * high-accuracy updates, and onLocationChanged reports an update and disconnects. The last
 * reported fix sits in a static field shared by all instances, and whether it is set decides if a
 * fresh update is requested. Connection failures, GPS being off and the timer each report through
 * the same callback with an error.
 */
package kr.co.telrira.redss.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.constant.KBOThrowable;

public class JKLocationManager implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {
	private String TAG = "JKLocationManager";

	private LocationClient mClient;
	private LocationRequest mLocationRequest;
	private boolean mOnceUpdate;
	Handler mHandler = new Handler();
	private WeakReference<Activity> mResolutionActivity;
	/**
	 * Static, so a fix from an earlier request is passed as lastLocation to later callbacks.
	 */
	private static Location mLastLocation = null;
	/**
	 * Milliseconds; used both as the request's expiration and as the timer delay.
	 */
	private final int TIMEOUT = 10000;
	private Timer mExpireTimer;
	

	private onLocationUpdate mCallback;

	public static interface onLocationUpdate {
		public void updatedLocation(JKLocationManager that, Location location, Location lastLocation, Throwable error);
	}
	
	/**
	 * When GPS is off, no instance is made and null is returned; the error is posted to the
	 * current thread's handler, so the callback arrives after this returns, with a null manager.
	 */
	public static JKLocationManager onceUpdateLocation(Context ctx, final onLocationUpdate callback) {
		LocationManager locationManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
		JKLocationManager	inst = null;

		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			inst = new JKLocationManager(ctx, callback);
			inst.startOnce(null);
		} else {
			final Throwable error = new KBOThrowable("사용자의 GPS가 꺼져 있습니다. 위치 서비스를 이용하실려면 GPS를 활성화 시켜 주세요.", C.ErrorCode.GPS.GPS_OFF);
			
			Handler currHandler = new Handler();
			currHandler.post(new Runnable() {
				
				@Override
				public void run() {
					callback.updatedLocation(null, null, null, error);
				}
			});
		}
	
		return inst;
	}

	/**
	 * Same as the Context form, but the activity is kept so onConnectionFailed can open a Play
	 * services resolution screen.
	 */
	public static JKLocationManager onceUpdateLocation(Activity resolutionActivity, final onLocationUpdate callback) {
		LocationManager locationManager = (LocationManager)resolutionActivity.getSystemService(Context.LOCATION_SERVICE);
		JKLocationManager	inst = null;

		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			inst = new JKLocationManager(resolutionActivity, callback);
			inst.startOnce(resolutionActivity);
		} else {
			final Throwable error = new KBOThrowable("사용자의 GPS가 꺼져 있습니다. 위치 서비스를 이용하실려면 GPS를 활성화 시켜 주세요.", C.ErrorCode.GPS.GPS_OFF);
			
			Handler currHandler = new Handler();
			currHandler.post(new Runnable() {
				
				@Override
				public void run() {
					callback.updatedLocation(null, null, null, error);
				}
			});
		}
		
		return inst;
	}

	private JKLocationManager() {
	}

	private JKLocationManager(Context ctx, final onLocationUpdate callback) {
		mClient = new LocationClient(ctx, this, this);
		mCallback = callback;

		mLocationRequest = new LocationRequest();
	    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	    // Updates are asked for every 5 s but accepted as close as 1 s apart, and the request
	    // lapses after TIMEOUT.
	    mLocationRequest.setInterval(5000);
	    mLocationRequest.setFastestInterval(1000);
	    mLocationRequest.setExpirationDuration(TIMEOUT);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		int errorcode = connectionResult.getErrorCode();
		Log.v(TAG, "errorcode = " + errorcode);
		// Cancelling the timer first keeps a later TIME_OUT report from following this failure
		// report.
		stopExpireCheck();

		if (mResolutionActivity != null && mResolutionActivity.get() != null) {
			/*
			 * Google Play services can resolve some errors it detects.
			 * If the error has a resolution, try sending an Intent to
			 * start a Google Play services activity that can resolve
			 * error.
			 */
			
			if (connectionResult != null) {
				if (connectionResult.hasResolution()) {
					Throwable error = new KBOThrowable("위치정보를 가져오는데 실패하였습니다.", C.ErrorCode.GPS.HAS_RESOLUTION);
					
					try {
						// The resolution's result goes to that activity under GPS_RESOLUTION; the
						// caller is told through HAS_RESOLUTION that one was attempted.
						connectionResult.startResolutionForResult(mResolutionActivity.get(), C.RequestCode.GPS_RESOLUTION);
					} catch (IntentSender.SendIntentException e) {
						e.printStackTrace();
						error = new Throwable("위치정보를 가져오는데 실패하였습니다.");
					} finally {
						// In finally, so the callback fires once whether sending the intent worked
						// or not.
						mCallback.updatedLocation(this, null, null, error);
					}
				} else {
					Throwable error = new Throwable("위치정보를 가져오는데 실패하였습니다.");
					mCallback.updatedLocation(this, null, null, error);
				}
			} else {
				Throwable error = new Throwable("위치정보를 가져오는데 실패하였습니다.");
				mCallback.updatedLocation(this, null, null, error);
			}
		} else {
			Throwable error = new Throwable("위치정보를 가져오는데 실패하였습니다.");
			mCallback.updatedLocation(this, null, null, error);
		}
	}

	@Override
	public void onConnected(Bundle dataBundle) {
		// A cached fix is used only while no fix has been seen yet; after that a fresh update is
		// requested.
		if (mLastLocation == null) {
			Location currentLocation = mClient.getLastLocation();
			Throwable error = null;
			if (currentLocation == null) {
				mClient.requestLocationUpdates(mLocationRequest, this);
			} else {
				stopExpireCheck();
				
				// mLastLocation is still null here, so this first report carries no previous
				// location.
				mCallback.updatedLocation(this, currentLocation, mLastLocation, error);

				// Both factories call startOnce, which sets mOnceUpdate, so the client disconnects
				// after the first report.
				if (mOnceUpdate) {
					mClient.disconnect();
				}
				
				mLastLocation = currentLocation;
			}
		} else {
			mClient.requestLocationUpdates(mLocationRequest, this);
		}
	}

	@Override
	public void onDisconnected() {
	}

	public void startOnce(Activity resolutionActivity) {
		if (resolutionActivity != null) {
			mResolutionActivity = new WeakReference<Activity>(resolutionActivity);
		} else {
			mResolutionActivity = null;
		}
		mOnceUpdate = true;
		mClient.connect();
		
		startExpireCheck();
	}
	
	@Override
	public void onLocationChanged(Location location) {
		stopExpireCheck();
		
		Throwable error = null;
		if (location == null) {
			error = new Throwable("위치정보를 가져오는데 실패하였습니다. GPS의 연결이 지연되는 경우일 수 있으니 잠시후 다시 이용해주세요.");
		}
		
		// A null location still reaches the callback, paired with an error.
		mCallback.updatedLocation(this, location, mLastLocation, error);
		
		if (mOnceUpdate) {
			mClient.disconnect();
		}
		
		// Stored even when null, which makes the next onConnected try getLastLocation again.
		mLastLocation = location;
	}
	
	// Fires when no location arrived within TIMEOUT; reports the last known location with an error.
	private TimerTask mTimeOut = new TimerTask() {
		
		@Override
		public void run() {
			
			mClient.disconnect();
			stopExpireCheck();
			
			// The task runs on the Timer's thread, so the callback is posted to mHandler, bound to
			// the thread that built this manager.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (mCallback != null) {
						// Reports the previous fix, possibly null, with a TIME_OUT error and no
						// manager reference.
						mCallback.updatedLocation(null, mLastLocation, null, new KBOThrowable("GPS를 이용한 위치파악에 실패하였습니다.", C.ErrorCode.GPS.TIME_OUT));
					}
				}
			});
		}
	};
	
	private void startExpireCheck() {
		// A running timer is cancelled before a new one is made, so at most one expiry is pending
		// per instance.
		if (mExpireTimer != null) {
			mExpireTimer.cancel();
		}
		mExpireTimer = new Timer();
		mExpireTimer.schedule(mTimeOut, TIMEOUT);
	}

	private void stopExpireCheck() {
		if (mExpireTimer != null) {
			mExpireTimer.cancel();
			mExpireTimer = null;
		}
	}
}
