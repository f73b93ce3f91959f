// Stand-in for the closed mocoplex Adlib SDK (no registry serves it): no ad network, no 3D engine.
// Never ready, and no engine is installed.
package com.mocoplex.adlib.platform;

import android.content.Context;

public class PlatformManager {

    private static final PlatformManager sInstance = new PlatformManager();

    public EngineInfo engineInfo = new EngineInfo();

    public static PlatformManager getInstance() {
        return sInstance;
    }

    public boolean isReady(Context context, String adlibKey) {
        return false;
    }

    public static class EngineInfo {
        public int getEngineVersion() {
            return 0;
        }

        public String getEnginePath() {
            return null;
        }
    }
}
