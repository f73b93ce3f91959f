// Stand-in for the closed mocoplex Adlib SDK (no registry serves it): no ad network, no 3D engine.
// A GLSurfaceView with no renderer: the GL thread calls are skipped, and notifications go nowhere.
package com.mocoplex.adlib.dravibex.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.mocoplex.adlib.adrra.trid.OnNotifyListener;

public class ViewTriDContentsView extends GLSurfaceView {

    private final OnNotifyListener mNotifyListener;

    public ViewTriDContentsView(Context context, OnNotifyListener notifyListener, String enginePath, boolean localEngine) {
        super(context);
        mNotifyListener = notifyListener;
    }

    public void goToApp(String contentsPath, Object data) {
    }

    public void notify(String param, String value) {
    }

    public void setTouchAdMode(boolean enable, Float left, Float top, Float right, Float bottom) {
    }

    public void release() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void requestRender() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
    }

    @Override
    public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
        finishDrawing.run();
    }
}
