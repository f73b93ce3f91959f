/*
 * Waits for a view to get a size by polling every 100 ms. It then tells the callback either that
 * the view was laid out or that the wait gave up after about 500 ms.
 */
package kr.co.telrira.redss.app.helper;

import android.os.Handler;
import android.view.View;

public class JKViewLayoutFixChecker {
	public static interface OnLayoutFixed {
		public void onLayoutFixed(View view, boolean isError);
	}

	public void checkView(View view, OnLayoutFixed callback) {
		_checkView(view, callback, System.currentTimeMillis());
	}
	
	private void _checkView(final View view, final OnLayoutFixed callback, final long startTime) {
        // A view counts as laid out once either its width or its height is positive.
        if(view.getWidth() <= 0 && view.getHeight() <= 0) {
        	// The start time is carried through every retry. For example, the check near 600 ms is
        	// the first one past 500 ms, so it reports an error.
        	if(System.currentTimeMillis() - startTime > 500L) {
        		callback.onLayoutFixed(view, true);
        	}else {
		        Runnable checker = new Runnable() {
					
					@Override
					public void run() {
						_checkView(view, callback, startTime);
					}
				};
				// new Handler() binds to the calling thread's Looper, so checkView must be called
				// on a thread that has one, such as the UI thread.
				new Handler().postDelayed(checker, 100);
        	}
        }else {
        	callback.onLayoutFixed(view, false);
        }
	}
	
}
