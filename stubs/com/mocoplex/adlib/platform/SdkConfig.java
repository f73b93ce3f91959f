// Stand-in for the closed mocoplex Adlib SDK (no registry serves it): no ad network, no 3D engine.
package com.mocoplex.adlib.platform;

public class SdkConfig {
    public static int SDK_DRAVIBEX_AD_MODE = 0;
}
