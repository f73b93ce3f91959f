// Stand-in for the closed mocoplex Adlib SDK (no registry serves it): no ad network, no 3D engine.
package com.mocoplex.adlib.util;

import android.util.Log;

public class LogUtil {

    private static final LogUtil sInstance = new LogUtil();

    public static LogUtil getInstance() {
        return sInstance;
    }

    public void debug(Class<?> cls, String message) {
        Log.d(cls.getName(), message);
    }

    public void info(Class<?> cls, String message) {
        Log.i(cls.getName(), message);
    }

    public void error(Class<?> cls, Throwable e) {
        Log.e(cls.getName(), String.valueOf(e.getMessage()), e);
    }
}
