/*
 * Keeps one shared instance that caches the last good location fix and a search range stored in
 * shared preferences. The range reads as 0 until init loads it. updateCurrentLocation asks
 * JKLocationManager for a single fix, caches it on success and forwards the result to the caller.
 * getLatestLocation answers from the cache once a fix exists.
 */
package kr.co.telrira.redss.app.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.util.JKLocationManager;

public class MyLocationHelper {
    /**
     * Volatile, so the double-checked creation in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile MyLocationHelper uniqueInstance = null;

    private JKLocationManager.onLocationUpdate mCallback;
    private Location mCurrentLocation;
    /**
     * Loaded from the "location_range" preference by init, falling back to 3 when unset.
     */
    private int mSearchRange;

    private MyLocationHelper() {

    }

    public static MyLocationHelper getInstance() {
        if (uniqueInstance == null) {
            synchronized (UserInformation.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new MyLocationHelper();
                }
            }
        }
        return uniqueInstance;
    }

    public void init(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("kr.co.telrira.redss.app", Context.MODE_PRIVATE);
        mSearchRange = pref.getInt("location_range", 3);
    }

	public void updateCurrentLocation(Context ctx, JKLocationManager.onLocationUpdate callback) {
        // Only the latest callback is kept, because the inner listener reads mCallback when it
        // fires. If a second request starts before the first fix arrives, both results go to the
        // newer callback.
        mCallback = callback;

        JKLocationManager.onceUpdateLocation(ctx, new JKLocationManager.onLocationUpdate() {
			@Override
			public void updatedLocation(JKLocationManager jkLocationManager, Location newLocation, Location oldLocation, Throwable error) {
                if (error == null) {
                    // On success, oldLocation becomes the previously cached fix, so callers see
                    // how the cache changed. On error, the manager's values pass through unchanged
                    // and the cache keeps its last good fix.
                    oldLocation = mCurrentLocation;
                    mCurrentLocation = newLocation;
                }
                if (mCallback != null) {
                    mCallback.updatedLocation(jkLocationManager, newLocation, oldLocation, error);
                }
			}
		});
	}

    public void getLatestLocation(Context ctx, JKLocationManager.onLocationUpdate callback) {
        if (mCurrentLocation == null) {
           updateCurrentLocation(ctx, callback);
        } else {
            // The cached path answers synchronously, with a null manager, a null old location and
            // a null error.
            callback.updatedLocation(null, getCurrentLocation(), null, null);
        }
    }

    public Location getCurrentLocation() {
        return mCurrentLocation;
    }

    public int getSearchRange() {
        return mSearchRange;
    }

    public void setSearchRange(Context ctx, int range) {
        SharedPreferences pref = ctx.getSharedPreferences("kr.co.telrira.redss.app", Context.MODE_PRIVATE);
        // commit writes synchronously, before the in-memory range changes.
        pref.edit().putInt("location_range", range).commit();
        this.mSearchRange = range;
    }
}
