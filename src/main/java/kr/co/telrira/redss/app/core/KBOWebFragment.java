/*
 * Bridges a KBOWebView to the Android side. The view calls back through ExtentionInterface, and
 * page script calls through KBOModuleJavaBridge for login, logout, profiles, YouTube and the app
 * version. A pending file-chooser callback and the page's login callback name are kept in fields
 * until onActivityResult answers them under C.RequestCode.FILE_CHOOSER or C.RequestCode.Login.
 * Since the root view lives as long as the fragment, onCreateView hands back the same view each
 * time, and onDestroy unhooks the bridge and destroys the web view.
 */
package kr.co.telrira.redss.app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.data.MemberData;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.IntentHelper;
import kr.co.telrira.redss.app.helper.KBOHelper;
import kr.co.telrira.redss.app.helper.KBOIntentHelper;
import kr.co.telrira.redss.app.jsbridge.KBOModuleJavaBridge;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;
import kr.co.telrira.redss.app.scene.LoginActivity;
import kr.co.telrira.redss.app.scene.MainActivity;
import kr.co.telrira.redss.app.util.JKJSONExtension;
import kr.co.telrira.redss.app.util.Utils;

/**
 * Fragment holding one KBOWebView (layout fragment_kboweb). The web view is made in onCreate, so
 * a host that adds this fragment and runs the transaction at once can use mWebView right away.
 * It registers the "kbomodule" JS bridge (KBOModuleJavaBridge) and serves the web view's file
 * choosers and popup windows.
 */
public class KBOWebFragment extends Fragment implements KBOWebView.ExtentionInterface, KBOModuleJavaBridge.KBOModuleBridgeInterface {

	/**
	 * Lets a host adjust the main web view and every popup web view this fragment reports.
	 */
	public interface OnWebDelegate {
		public void onUpdatedWebSetting(KBOWebView webview);
		public void onAddedJavascriptInterface(KBOWebView webView);
		public void onCreatedPopupWebView(KBOWebView webView);
	}

	/**
	 * Null until onCreate runs, and destroyed in onDestroy.
	 */
	public KBOWebView mWebView;

	private View mRootView;
	private OnWebDelegate mWebDelegate;
	private KBOModuleJavaBridge mModuleBridge;

	/**
	 * Pending chooser callbacks: mUploadMessage for the single-Uri openFileChooser path,
	 * mFilePathCallback for onShowFileChooser. Each is answered once in onActivityResult and then
	 * cleared.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mFilePathCallback;
	/**
	 * Name of the page function to call after a successful login, held between loginRequest and
	 * its activity result.
	 */
	private String mLoginCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflated without a parent so that onCreateView can attach it later. That is also why
		// layout params are set by hand here.
		mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_kboweb, null, false);
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mWebView = (KBOWebView) mRootView.findViewById(R.id.kboweb_wv);
		mWebView.setProgressBar((ProgressBar) mRootView.findViewById(R.id.kboweb_pb));

		mWebView.updateSetting();
		mWebView.setExtentionInterface(this);

		mModuleBridge = new KBOModuleJavaBridge(this);
		mWebView.addJavascriptInterface(mModuleBridge, "kbomodule");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A root view kept from an earlier view creation may still sit in the old container.
		// Adding it again while it has a parent would throw IllegalStateException.
		if (mRootView.getParent() instanceof ViewGroup) {
			((ViewGroup) mRootView.getParent()).removeView(mRootView);
		}
		return mRootView;
	}

	@Override
	public void onDestroy() {
		if (mModuleBridge != null) {
			// Unhooks this fragment from the bridge before the web view is stopped and destroyed.
			mModuleBridge.setInterface(null);
		}
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * The delegate hears about the settings and the bridges already made in onCreate, and about
	 * every popup web view made afterwards.
	 */
	public void setOnWebDelegate(OnWebDelegate delegate) {
		mWebDelegate = delegate;
		// The settings and the bridge were applied in onCreate before any delegate could exist, so
		// both events are replayed here. If this is called before onCreate, mWebView is null and
		// only popups will be reported.
		if (mWebDelegate != null && mWebView != null) {
			mWebDelegate.onUpdatedWebSetting(mWebView);
			mWebDelegate.onAddedJavascriptInterface(mWebView);
		}
	}

	/**
	 * True while the page can go back in its history. The host then goes back instead of closing.
	 */
	public boolean enableGoBack() {
		return mWebView != null && mWebView.enableBackHistory();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == C.RequestCode.FILE_CHOOSER) {
			// A cancel or a missing intent yields null, which the web view takes as "nothing
			// chosen".
			Uri result = (resultCode != Activity.RESULT_OK || data == null) ? null : data.getData();
			if (mUploadMessage != null) {
				// A chooser callback must get exactly one value, null included, or the page's file
				// input stays blocked. Clearing it prevents a second answer.
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
			if (mFilePathCallback != null) {
				// The Lollipop-style callback needs an array. A single pick is wrapped, and null
				// passes through as a cancel.
				mFilePathCallback.onReceiveValue(result == null ? null : new Uri[] { result });
				mFilePathCallback = null;
			}
		} else if (requestCode == C.RequestCode.Login) {
			// 로그인 후 페이지가 요청한 콜백 호출
			if (resultCode == Activity.RESULT_OK && mLoginCallback != null && mLoginCallback.length() > 0 && mWebView != null) {
				// For example, a callback named onLogin loads "javascript:onLogin()".
				mWebView.loadUrl("javascript:" + mLoginCallback + "()");
			}
			// Cleared whatever the result, so a later unrelated login cannot fire a stale
			// callback.
			mLoginCallback = null;
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	/***********************
	 *
	 * 	Implements : ExtentionInterface (KBOWebView)
	 *
	 ***********************/

	@Override
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		openFileChooser(uploadMsg, "", "");
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
		// An earlier unanswered request is answered with null before the new one replaces it.
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(null);
		}
		mUploadMessage = uploadFile;

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(acceptType != null && acceptType.length() > 0 ? acceptType : "*/*");
		startFileChooser(intent);
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
		if (mFilePathCallback != null) {
			mFilePathCallback.onReceiveValue(null);
		}
		mFilePathCallback = filePathCallback;

		Intent intent = null;
		// On Lollipop and later, the web view builds the intent from the page's accept types. The
		// generic any-file intent is used when that is not available or yields null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fileChooserParams != null) {
			intent = fileChooserParams.createIntent();
		}
		if (intent == null) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
		}
		startFileChooser(intent);
		// Returning true tells the web view this fragment has taken the callback and will answer
		// it.
		return true;
	}

	@Override
	public void createdPopupWebView(WebView view) {
		// Popups that are not a KBOWebView are not reported.
		if (mWebDelegate != null && view instanceof KBOWebView) {
			mWebDelegate.onCreatedPopupWebView((KBOWebView) view);
		}
	}

	private void startFileChooser(Intent intent) {
		try {
			startActivityForResult(Intent.createChooser(intent, "파일 선택"), C.RequestCode.FILE_CHOOSER);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			// With no picker app, or the fragment detached, the pending callbacks are answered as
			// canceled here instead of waiting for a result that will not come.
			onActivityResult(C.RequestCode.FILE_CHOOSER, Activity.RESULT_CANCELED, null);
		} catch (IllegalStateException e) {
			// not attached to an activity
			e.printStackTrace();
			onActivityResult(C.RequestCode.FILE_CHOOSER, Activity.RESULT_CANCELED, null);
		}
	}


	/***********************
	 *
	 * 	Implements : KBOModuleBridgeInterface (KBOModuleJavaBridge)
	 *
	 ***********************/

	@Override
	public void logOut() {
		final Activity act = getActivity();
		// Ignored when detached or when nobody is logged in.
		if (act == null || !UserInformation.getInstance().isLogin())
			return;

		KBONetwork_old.blockNetwork(act).logOut(UserInformation.getInstance().getUserID(), new KBOHttpResponseHandler_old(true) {
			@Override
			public void onResult(int statusCode, Throwable error, boolean fail) {
				if (fail) {
					Utils.noticeDialog(act, error.getMessage());
				}
			}
		});
	}

	/**
	 * Opens the login screen. With popupClose the hosting popup closes after the login screen
	 * returns (close_flag); otherwise the page's callback function is called after a login.
	 */
	@Override
	public void loginRequest(boolean popupClose, String callback) {
		if (getActivity() == null)
			return;

		// Stored before the activity starts so onActivityResult can read it. A second request
		// before the result overwrites the first callback.
		mLoginCallback = callback;
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		intent.putExtra("close_flag", popupClose);
		startActivityForResult(intent, C.RequestCode.Login);
	}

	/**
	 * The logged-in member as JSON (id and profile), or "" when nobody is logged in.
	 */
	@Override
	public String getUserInformation() {
		UserInformation user = UserInformation.getInstance();
		// Returns "" for a logged-out user, and also when encodeData yields null.
		if (!user.isLogin())
			return "";
		JSONObject json = user.encodeData();
		return json == null ? "" : json.toString();
	}

	@Override
	public void externalPopup(String url) {
		Activity act = getActivity();
		if (act != null)
			KBOIntentHelper.showKBOWebActivity(act, url);
	}

	@Override
	public void showProfile(String userid) {
		final Activity act = getActivity();
		if (act == null || userid == null || userid.length() == 0)
			return;

		// The member's own id is served from local data with no network request.
		if (userid.equals(UserInformation.getInstance().getUserID())) {
			IntentHelper.showProfilePopup(act, UserInformation.getInstance().convertMemberData());
			return;
		}

		KBONetwork_old.nonBlockNetwork().getOtherUserProfile(userid, new KBOHttpResponseHandler_old(false) {
			@Override
			public void onResult(int statusCode, Throwable error, boolean fail) {
				if (fail) {
					Utils.noticeDialog(act, error.getMessage());
					return;
				}
				// Only the first entry of the response's data array is used, and it must contain
				// profile to count as found.
				JSONArray array = JKJSONExtension.optJSONArray(getResult(), "data");
				JSONObject obj = array.length() > 0 ? array.optJSONObject(0) : null;
				if (obj != null && obj.has("profile")) {
					MemberData data = new MemberData();
					data.parseFromData(obj);
					IntentHelper.showProfilePopup(act, data);
				} else {
					Utils.noticeDialog(act, "회원정보를 찾을 수 없습니다.");
				}
			}
		});
	}

	@Override
	public void showYoutube(String url) {
		Activity act = getActivity();
		if (act != null && url != null && url.length() > 0)
			IntentHelper.showYouTubeNoAd(act, url);
	}

	@Override
	public void autoLogin(String id, String passwd) {
		final Activity act = getActivity();
		// Null id or password is ignored, but empty strings are still sent to KBOHelper.login.
		if (act == null || id == null || passwd == null)
			return;

		KBOHelper.login(act, id, passwd, true, new KBOHttpResponseHandler_old(false) {
			@Override
			public void onResult(int statusCode, Throwable error, boolean fail) {
				// A failure is shown only when it carries an error object.
				if (fail && error != null) {
					Utils.noticeDialog(act, error.getMessage());
				}
			}
		});
	}

	/**
	 * A finished sign-up closes the hosting popup with RESULT_OK; the main screen stays.
	 */
	@Override
	public void joinResult(boolean isSuccess) {
		Activity act = getActivity();
		if (act == null || !isSuccess)
			return;

		// Inside MainActivity a successful sign-up changes nothing.
		if (!(act instanceof MainActivity)) {
			act.setResult(Activity.RESULT_OK);
			act.finish();
		}
	}

	@Override
	public String checkVersion() {
		return Utils.AppInfo.getAppVersion(getActivity(), false);
	}
}
