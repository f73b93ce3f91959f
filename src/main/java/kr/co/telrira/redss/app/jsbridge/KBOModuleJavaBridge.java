/*
 * Exposes login, profile, video, version and user-info calls to WebView JavaScript and forwards
 * them to a KBOModuleBridgeInterface listener. Calls without a return value are posted to the main
 * looper, so the listener can touch UI no matter which thread built the bridge.
 * getUserInformation, checkVersion and externalPopup instead call the listener at once on the
 * JavaScript bridge thread. For getUserInformation and checkVersion this is how their return
 * values reach the page. Some methods check the listener for null inside the posted Runnable, and
 * others check it before posting.
 */
package kr.co.telrira.redss.app.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class KBOModuleJavaBridge {

	final String TAG = "KBOModuleJavaBridge";
	/**
	 * Binding to the main looper means construction does not need to happen on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface KBOModuleBridgeInterface {
		public void logOut();
		public void loginRequest(boolean popupClose, String callback);
		public String getUserInformation();
		public void externalPopup(String url);
		public void showProfile(String userid);
		public void showYoutube(String url);
		public void autoLogin(String id, String passwd);
		public void joinResult(boolean isSuccess);
		public String checkVersion();
	}
	private KBOModuleBridgeInterface mInterface;

	public KBOModuleJavaBridge(KBOModuleBridgeInterface i) {
		mInterface = i;
	}

	public void setInterface(KBOModuleBridgeInterface i) {
		mInterface = i;
	}

	@JavascriptInterface
	public void logOut() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mInterface != null) {
					Log.v(TAG, "KBOWeb, call js logOut : ");
					mInterface.logOut();
				}
			}
		});

	}

	@JavascriptInterface
	public void loginRequest(final String callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mInterface != null) {
					Log.v(TAG, "KBOWeb, call js loginRequest : " + callback);
					mInterface.loginRequest(true, callback);
				}
			}
		});

	}

	@JavascriptInterface
	public void loginRequest(final boolean bClose, final String callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mInterface != null) {
					Log.v(TAG, "KBOWeb, call js loginRequest > popupClose : " + bClose + ", callback : " + callback);
					mInterface.loginRequest(bClose, callback);
				}
			}
		});

	}

	/**
	 * This runs synchronously on the bridge thread and returns null when no listener is set.
	 */
	@JavascriptInterface
	public String getUserInformation()
	{
		if(mInterface != null){
			return mInterface.getUserInformation();
		}else {
			return null;
		}
	}

	/**
	 * Unlike most methods here, the listener is called directly and not posted to the main thread.
	 */
	@JavascriptInterface
	public void externalPopup(final String url){
		if(mInterface != null){
			Log.v(TAG,"KBOWEB, externalPopup executed url" + url);
			mInterface.externalPopup(url);
		}
	}

	@JavascriptInterface
	public void showProfile(final String userid){
		Log.v(TAG,"KBOWEB, showProfile userid" + userid);
		if(mInterface != null){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mInterface.showProfile(userid);
				}
			});
		}
	}

	@JavascriptInterface
	public void joinResult(final boolean r){
		Log.v(TAG, "KBOWEB, joinResult : " + r);
		if(mInterface != null){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mInterface.joinResult(r);
				}
			});
		}
	}

	@JavascriptInterface
	public void autoLogin(final String id, final String password){
		// Only the method name is logged, not the id or password.
		Log.v(TAG,"KBOWEB, autoLogin");
		if(mInterface != null){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mInterface.autoLogin(id, password);
				}
			});
		}
	}

	@JavascriptInterface
	public void showYoutube(final String key){
		Log.v(TAG,"KBOWEB, showYoutube");
		if(mInterface != null){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mInterface.showYoutube(key);
				}
			});
		}
	}

	/**
	 * This runs synchronously, and when no listener is set it returns a fixed string.
	 */
	@JavascriptInterface
	public String checkVersion(){
		Log.v(TAG,"KBOWEB, checkVersion");
		if(mInterface != null){
			return  mInterface.checkVersion();
		}else {
			return "1048";
		}
	}

}
