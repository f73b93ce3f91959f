// Stand-in for the closed mocoplex Adlib SDK (no registry serves it): no ad network, no 3D engine.
// The engine never gets ready: state 2 (failed), and no message is sent to the handlers.
package com.mocoplex.adlib.adrra.trid;

import android.content.Context;
import android.os.Handler;

public class TriDLoader {

    private final String mEnginePath;

    public TriDLoader(Context context, Handler messageHandler, String engineVersion, String enginePath,
            Handler stateHandler, boolean useSdCard) {
        mEnginePath = enginePath;
    }

    public boolean ready() {
        return false;
    }

    public int getState() {
        return 2;
    }

    public String getEnginePath() {
        return mEnginePath;
    }

    public boolean isLocalEngine() {
        return false;
    }
}
