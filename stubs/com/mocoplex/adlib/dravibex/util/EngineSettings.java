// Stand-in for the closed mocoplex Adlib SDK (no registry serves it): no ad network, no 3D engine.
package com.mocoplex.adlib.dravibex.util;

public class EngineSettings {

    private static final EngineSettings sInstance = new EngineSettings();

    public static EngineSettings getInstance() {
        return sInstance;
    }

    public static boolean useSdCard() {
        return false;
    }
}
