// Stand-in for the closed mocoplex Adlib SDK (no registry serves it): no ad network, no 3D engine.
// The menu overlay keeps the button images it is given and draws nothing.
package com.mocoplex.adlib.dravibex.view;

import android.content.Context;
import android.view.SurfaceView;

public class ViewDravibexMenu extends SurfaceView {

    private final DravibexMenuCallback mCallback;
    private String mClosePath;
    private String mReplayPath;
    private String mSoundPath;

    public ViewDravibexMenu(Context context, DravibexMenuCallback callback) {
        super(context);
        mCallback = callback;
    }

    public void setClosePath(String path) {
        mClosePath = path;
    }

    public void setReplayPath(String path) {
        mReplayPath = path;
    }

    public void setSoundPath(String path) {
        mSoundPath = path;
    }

    public void showMenu(float ratio) {
        setVisibility(VISIBLE);
    }

    public void refresh() {
        invalidate();
    }
}
