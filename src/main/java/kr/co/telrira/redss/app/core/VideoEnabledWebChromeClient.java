package kr.co.telrira.redss.app.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * WebChromeClient that plays HTML5 video full screen: the view handed to onShowCustomView is laid
 * over the whole window of the activity the web view lives in, and removed again by
 * onHideCustomView or by onBackPressed.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	private View mVideoView;
	private FrameLayout mVideoFrame;
	private CustomViewCallback mVideoCallback;
	private boolean mIsVideoFullscreen = false;

	public boolean isVideoFullscreen() {
		return mIsVideoFullscreen;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// Only one video is shown at a time.
		if (mVideoView != null) {
			callback.onCustomViewHidden();
			return;
		}

		Activity activity = findActivity(view.getContext());
		if (activity == null) {
			callback.onCustomViewHidden();
			return;
		}

		mVideoFrame = new FrameLayout(activity);
		mVideoFrame.setBackgroundColor(Color.BLACK);
		mVideoFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.addView(mVideoFrame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mVideoView = view;
		mVideoCallback = callback;
		mIsVideoFullscreen = true;
	}

	@Override
	public void onHideCustomView() {
		if (!mIsVideoFullscreen) {
			return;
		}

		if (mVideoFrame != null) {
			mVideoFrame.removeAllViews();
			if (mVideoFrame.getParent() instanceof ViewGroup) {
				((ViewGroup) mVideoFrame.getParent()).removeView(mVideoFrame);
			}
		}

		if (mVideoCallback != null) {
			mVideoCallback.onCustomViewHidden();
		}

		mVideoFrame = null;
		mVideoView = null;
		mVideoCallback = null;
		mIsVideoFullscreen = false;
	}

	/**
	 * Leaves full screen if a video is shown. Returns true when the back press was used here.
	 */
	public boolean onBackPressed() {
		if (mIsVideoFullscreen) {
			onHideCustomView();
			return true;
		}
		return false;
	}

	/**
	 * File chooser hook of the older web views (API 16-20); subclasses hand it on.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
	}

	private static Activity findActivity(Context ctx) {
		while (ctx instanceof ContextWrapper) {
			if (ctx instanceof Activity) {
				return (Activity) ctx;
			}
			ctx = ((ContextWrapper) ctx).getBaseContext();
		}
		return null;
	}
}
