// Stand-in for the closed mocoplex Adlib SDK (no registry serves it): no ad network, no 3D engine.
package com.mocoplex.adlib.dravibex.util;

public class DravibexUtil {

    private static final DravibexUtil sInstance = new DravibexUtil();

    public static DravibexUtil getInstance() {
        return sInstance;
    }

    public static String valueOrDefault(String value, String defaultValue) {
        return value != null ? value : defaultValue;
    }
}
