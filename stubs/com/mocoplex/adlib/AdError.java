// Stand-in for the closed mocoplex Adlib SDK (no registry serves it): no ad network, no 3D engine.
package com.mocoplex.adlib;

public final class AdError {

    public static final AdError AD_SDK_LOADING = new AdError(0, "AD_SDK_LOADING");
    public static final AdError INTERNAL_ERROR = new AdError(100, "INTERNAL_ERROR");
    public static final AdError NO_AD = new AdError(200, "NO_AD");
    public static final AdError NETWORK_ERROR = new AdError(300, "NETWORK_ERROR");
    public static final AdError DRAVIBEX_NO_ENGINE = new AdError(500, "DRAVIBEX_NO_ENGINE");
    public static final AdError DRAVIBEX_NO_PAK = new AdError(501, "DRAVIBEX_NO_PAK");
    public static final AdError DRAVIBEX_UNSUPPORTED_3D = new AdError(502, "DRAVIBEX_UNSUPPORTED_3D");

    private final int mCode;
    private final String mName;

    private AdError(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public String toString() {
        return mName + "(" + mCode + ")";
    }
}
