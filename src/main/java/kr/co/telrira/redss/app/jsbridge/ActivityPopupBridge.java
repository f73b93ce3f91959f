/*
 * Exposes a set of methods to a WebView page's JavaScript and forwards each call to an
 * ActivityPopupInterface listener. None of the exposed methods calls the listener directly. Each
 * one posts a Runnable to a Handler, so the listener runs on the thread that built the bridge and
 * not on the WebView's bridge thread. The null check on mInterface is made inside each Runnable,
 * so it applies to whichever listener setInterface installed last before the Runnable runs. None
 * of the methods returns a value, so any result reaches the page only through what the listener
 * does.
 */
package kr.co.telrira.redss.app.jsbridge;

import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class ActivityPopupBridge {

	final String TAG = "ActivityCloseBridge";
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so the bridge must
	 * be created on a thread that has one, normally the main thread.
	 */
	private final Handler mHandler = new Handler();

	public interface ActivityPopupInterface {
		public void closePopup(String url);
		public void closePopup(boolean complete);
		public void setTitle(String title);
		public void deliveryData(String idx, String type);
		public void startActivityTOK(boolean load);
		public void sendData(String data);
		public void ciErr();
		public void sendAddress(String data);
		public void logTest(String url);
	}

	private ActivityPopupInterface mInterface;

	public ActivityPopupBridge(ActivityPopupInterface i) {
		mInterface = i;
	}

	/**
	 * This may replace the listener after construction, and posts still queued will use the new
	 * one.
	 */
	public void setInterface(ActivityPopupInterface i) {
		mInterface = i;
	}

	/**
	 * With no argument, the String overload of the listener is called with null, and the cast
	 * selects that overload over the boolean one.
	 */
	@JavascriptInterface
	public void closePopup() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mInterface != null) {
					Log.v(TAG, "KBOWeb, call js closePopup : ");
					mInterface.closePopup((String)null);
				}
			}
		});

	}

	@JavascriptInterface
	public void closePopup(final boolean load) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mInterface != null) {
					Log.v(TAG, "KBOWeb, call js closePopup : " + load);
					mInterface.closePopup(load);
				}
			}
		});

	}

	@JavascriptInterface
	public void closePopup(final String url) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mInterface != null) {
					Log.v(TAG, "KBOWeb, call js closePopup : " + url);
					mInterface.closePopup(url);
				}
			}
		});

	}

	@JavascriptInterface
	public void setTitle(final String title) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mInterface != null) {
					Log.v(TAG, "KBOWeb, call js setTitle : " + title);
					mInterface.setTitle(title);
				}
			}
		});

	}

	/**
	 * Both arguments are passed through unchanged, and the log labels them as a callback name and
	 * data.
	 */
	@JavascriptInterface
	public void deliveryData(final String idx, final String type)
	{
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mInterface != null) {
					Log.v(TAG, "KBOWeb, call js deliveryData > callJSName : " + idx + ", data : " + type);
					mInterface.deliveryData(idx, type);
				}
			}
		});

	}

	@JavascriptInterface
	public void startActivityTOK(final boolean load) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mInterface != null) {
					Log.v(TAG, "KBOWeb, call js startActivityTOK > load : " + load);
					mInterface.startActivityTOK(load);
				}
			}
		});

	}

	@JavascriptInterface
	public void sendData(final String data) {

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mInterface != null) {
					Log.v(TAG, "KBOWeb, call js sendData : " + data);
					mInterface.sendData(data);
				}
			}
		});

	}

	@JavascriptInterface
	public void ciErr() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mInterface != null) {
					Log.v(TAG, "KBOWeb, call js ciErr");
					mInterface.ciErr();
				}
			}
		});
	}

	@JavascriptInterface
	public void sendAddress(final String address) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mInterface != null) {
					Log.v(TAG, "KBOWeb, call js sendAddress : " + address);
					mInterface.sendAddress(address);
				}
			}
		});
	}

	@JavascriptInterface
	public void logTest(String msg) {
		// The parameter is copied into a final local so the anonymous Runnable can capture it.
		final String message = msg;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mInterface != null) {
					Log.v(TAG, "KBOWeb, call js logTest" + message);
					mInterface.logTest(message);
				}
			}
		});
	}

}
