package kr.co.telrira.redss.app.gcm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.util.Utils;

/**
 * Gets a GCM registration id and caches it in shared preferences together with the app
 * versionCode. It then reports the id, device key, package and versionName to the backend.
 */
public class GcmRegister {

	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
    static final String TAG = "GcmRegister";
    protected GoogleCloudMessaging mGcm;
    protected String mRegId;
    protected Activity mMainActivity;

    public GcmRegister(Activity activity) {
        mMainActivity = activity;
    }

    /**
     * Returns null when Google Play Services is unavailable, so callers must check the result.
     */
    public static GcmRegister registerGcm(Activity main) {
        GcmRegister reg = new GcmRegister(main);
        if (reg.registerGcm() ==  false) {
            reg = null;
        }
        return reg;
    }

    public boolean registerGcm() {
        boolean result = false;
        if (checkPlayServices()) {
            mGcm = GoogleCloudMessaging.getInstance(mMainActivity);
            mRegId = getRegistrationId(mMainActivity);
            // An empty id means there is nothing cached, the app version changed, or the stored
            // device key no longer matches.
            if (mRegId.length() == 0) {
                registerInBackground();
            } else {
            	Log.v(TAG, "already registered gcm : " + mRegId);

				// gcm_updated becomes true only after a successful backend call. A cached id whose
				// upload failed is therefore resent on the next start.
				if (!getGcmPreferences(mMainActivity).getBoolean("gcm_updated", false) )
					sendRegistrationIdToBackend(mRegId);
            }
            result = true;
        } else {
            Log.v(TAG, "No valid Google Play Services APK found.");
        }
        return result;
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If it
     * doesn't, display a dialog that allows users to download the APK from the
     * Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity);
        boolean available = true;
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, mMainActivity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.v(TAG, "This device is not supported.");
            }
            available = false;
        }
        return available;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        Log.v(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gcm_regid", regId);
        editor.putInt("app_version", appVersion);
        editor.commit();
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString("gcm_regid", "");
		if (registrationId.length() != 0) {
			// A missing stored version reads as MIN_VALUE and so counts as a version change.
			int registeredVersion = prefs.getInt("app_version", Integer.MIN_VALUE);
			int currentVersion = getAppVersion(context);
			if (registeredVersion != currentVersion) {
				Log.v(TAG, "App version changed.");
				registrationId = "";
			} else {
				// gcm_devicekey is written only by the backend callback. Until a backend response
				// arrives, the stored key is "" and the cached id is discarded.
				String registeredKey = prefs.getString("gcm_devicekey", "");
				String currentKey = Utils.Unique.getDeviceId(mMainActivity);
				if (!registeredKey.equals(currentKey))
					registrationId = "";
			}
		} else Log.v(TAG, "Registration not found.");
        return registrationId;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's shared
     * preferences.
     */
    private void registerInBackground() {
        // register() blocks on the network, so it runs off the main thread. onPostExecute then
        // sends the id from the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    if (mGcm == null) {
                        mGcm = GoogleCloudMessaging.getInstance(mMainActivity);
                    }
                    mRegId = mGcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + mRegId;
                    // Storing the id with the versionCode forces re-registration after an app
                    // update.
                    storeRegistrationId(mMainActivity, mRegId);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
            @Override
            protected void onPostExecute(String msg) {
                // mRegId was set to "" by getRegistrationId. If register throws, it stays empty
                // and nothing is sent.
                if (mRegId != null && mRegId.length() > 0) {
                    sendRegistrationIdToBackend(mRegId);
                }
                Log.v(TAG, "register result : " + msg);
            }
        }.execute(null, null, null);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    private SharedPreferences getGcmPreferences(Context context) {
        // The registration ID is persisted in shared preferences.
        return context.getSharedPreferences("kr.co.telrira.redss.app", Context.MODE_PRIVATE);
    }

    @SuppressLint("CommitPrefEdits")
    public void sendRegistrationIdToBackend(String regID) {
        if(regID == null)
        	regID = getRegistrationId(mMainActivity);

        if(regID != null) {
        	// 서버에 새로 업데이트
        	final SharedPreferences pref = getGcmPreferences(mMainActivity);
        	// oldKey lets the backend match the previous device entry. newKey is stored only once
        	// the call completes.
        	final String oldKey = pref.getString("gcm_devicekey", "");
        	final String newKey = Utils.Unique.getDeviceId(mMainActivity);
			String versionName = "";
			try {
				versionName = mMainActivity.getPackageManager().getPackageInfo(mMainActivity.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			KBONetwork.nonBlockNetwork().updateGCMTokens(regID, newKey, oldKey,
					mMainActivity.getPackageName(), versionName,
					new KBOHttpResponseHandler() {
						@Override
						public void onResult(int statusCode, Throwable error,
								boolean fail) {
							SharedPreferences.Editor editor = pref.edit();
							// The device key is saved even on failure. Only gcm_updated records
							// whether the upload succeeded.
							editor.putBoolean("gcm_updated", !fail);
							editor.putString("gcm_devicekey", newKey);
							editor.commit();
						}
					});
        }
    }

}
