/*
 * Hosts a web page in a popup-style activity and links page scripts to native actions through an
 * ActivityPopupBridge registered as "kboactivity". Bridge calls put extras on one shared result
 * Intent, set a result code and usually finish. onActivityResult handles results from child web
 * popups, either calling a named script function, loading a URL or reloading. Each page load is
 * first checked through KBOHelper using mPopupStopFlag. A title and a popup-stop flag can also
 * come from the loading URL's query parameters. Every web view, including popup ones, gets its own
 * KCPHelper.
 */
package kr.co.telrira.redss.app.scene;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.TextView;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.core.KBOWebFragment;
import kr.co.telrira.redss.app.core.KBOWebView;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.KBOHelper;
import kr.co.telrira.redss.app.helper.KCPHelper;
import kr.co.telrira.redss.app.jsbridge.ActivityPopupBridge;

import org.json.JSONObject;

public class KBOWebActivity extends WebActivity implements KBOWebFragment.OnWebDelegate {

    private static final int INPUT_FILE_REQUEST_CODE = 1;
    
	private static final String TYPE_IMAGE = "image/*";
    private String mCameraPhotoPath;
    private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mFilePathCallback;
    
    ActivityPopupBridge mCloseBridge;
    /**
     * Starts from the "web_popupflag" extra and can only be switched on later by a
     * "popupstop=true" query parameter; nothing here sets it back to false.
     */
    boolean mPopupStopFlag = false;
    Intent mResult;
    KCPHelper mCurrentKCPHelper;
    private final int MY_PERMISSION_REQUEST_STORAGE = 100;

    /**
     * Creates the result Intent lazily and reuses it, so extras from several bridge calls build
     * up, e.g. deliveryData followed by closePopup(url) returns both the script data and the URL.
     */
    private Intent getResultIntent() {
    	if (mResult == null) {
    		mResult = new Intent();
    	}
    	return mResult;
    }
    
    public int getLayoutResID() {
    	return R.layout.activity_kboweb;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mPopupStopFlag = getIntent().getBooleanExtra("web_popupflag", false);
        
        // The home button may be absent from the layout, so each use checks for null; it returns
        // to the main screen through MainActivity.closeAllActivity.
        View popupHome = findViewById(R.id.popup_home_ib);
        if (popupHome!=null) {
	        popupHome.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MainActivity.closeAllActivity(KBOWebActivity.this);
				}
			});
        }
        
        // Users who are not logged in keep the space but cannot see or use the home button.
        if (popupHome!=null && !UserInformation.getInstance().isLogin()) {
			popupHome.setVisibility(View.INVISIBLE);;
		}

		// The bridge methods run when page scripts call window.kboactivity, and they return data
		// to the caller through setResult before finish.
		mCloseBridge = new ActivityPopupBridge(new ActivityPopupBridge.ActivityPopupInterface() {

			@Override
			public void closePopup(String url) {
				// Only URLs starting with "http" (https included) go back to the caller; any other
				// value just closes the activity with no result set here.
				if (url != null && url.startsWith("http")) {
					Intent intent = getResultIntent();
					intent.putExtra("web_url", url);
					setResult(C.ResultCode.KBOWeb_Popup, intent);
				}
				finish();
			}

			@Override
			public void setTitle(String title) {
				KBOWebActivity.this.setTopTitle(title);
			}

			@Override
			public void deliveryData(String jsName, String data) {
				// Null name or data is ignored, and the activity stays open; the stored name and
				// data are later turned into a script call by the parent's onActivityResult.
				if (jsName == null || data == null)
					return;

				Intent intent = getResultIntent();
				intent.putExtra("web_jsname", jsName);
				intent.putExtra("web_jsdata", data);
				setResult(C.ResultCode.KBOWeb_Popup, intent);
			}

			@Override
			public void closePopup(boolean needRefresh) {
				// Without a refresh request the activity closes without setting a result here;
				// with it the caller gets KBOWeb_reload and no data.
				if (needRefresh) {
					setResult(C.ResultCode.KBOWeb_reload);
				}
				finish();
			}

			@Override
			public void startActivityTOK(boolean tokState) {
				// A logged-out user is sent to login and this screen stays open; a logged-in user
				// gets the popup activity and this screen closes.
				if(tokState) {

					if(!UserInformation.getInstance().isLogin()){
						Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
						startActivity(intent);
					}else {
						Intent intent = new Intent(getApplicationContext(), TenofkboPopupActivity.class);
						intent.putExtra("top_title", getResources().getString(R.string.etcmenu_tok));
						startActivity(intent);
						finish();
					}
				}
			}

			@Override
			public void sendData(String data) {

				if (data == null)
					return;
				Intent intent = getResultIntent();
				intent.putExtra("data", data);
				setResult(C.ResultCode.KBOWeb_Popup, intent);

				finish();
			}

			@Override
			public void ciErr() {

				// Returns the shared Intent with the fixed code 0x4001 and closes; no extras are
				// added by this call.
				Intent intent = getResultIntent();
				setResult(0x4001, intent);
				finish();
			}

			@Override
			public void sendAddress(String data) {
				if (data == null)
					return;
				Intent intent = getResultIntent();
				intent.putExtra("data", data);
				setResult(C.ResultCode.KBOWeb_Popup, intent);

				finish();
			}

			@Override
			public void logTest(String data) {
				Log.d("test", "String : " + data);
				finish();
			}

		});
		// The name "kboactivity" is the object page scripts use to reach the bridge methods.
		mWebView.addJavascriptInterface(mCloseBridge, "kboactivity");
		mWebFragment.setOnWebDelegate(this);
		
		// Links the main web view to a KCPHelper; popup web views get their own in
		// onCreatedPopupWebView.
		mCurrentKCPHelper = new KCPHelper(this, mWebView);
		mWebView.setKCPHelper(mCurrentKCPHelper);
    }
    
    @Override
	public boolean onShouldLoading(String url) {
    	// Returns whatever KBOHelper.checkKBOUrl decides for this URL, passing the current
    	// popup-stop flag.
    	return KBOHelper.checkKBOUrl(KBOWebActivity.this, true, url, mPopupStopFlag);
	}

	@Override
	public void onStartLoading(String url) {
		try {
			// For example "...?title=News&popupstop=true" sets the top title to "News" and turns
			// the popup-stop flag on; parse errors are only logged.
			Uri uri = Uri.parse(url);
			String titleValue = uri.getQueryParameter("title");
			if (titleValue != null && titleValue.length() > 0) {
				mTopTitle = titleValue;
				
				TextView title_tv = (TextView) findViewById(R.id.popup_title_tv);
				if (title_tv != null) {
					title_tv.setText(mTopTitle);
				}
			}
			String popupValue = uri.getQueryParameter("popupstop");
			if (popupValue != null && popupValue.equals("true")) {
				mPopupStopFlag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A child that sets "close_flag" closes this screen too: the flag is removed and its
    	// result passed up, so a chain of popups closes in turn.
    	if (data != null && data.getBooleanExtra("close_flag", false)) {
    		data.removeExtra("close_flag");
    		setResult(resultCode, data);
    		finish();
    	} else if (data != null && resultCode == C.ResultCode.KBOWeb_Popup) {
    		String url = data.getStringExtra("web_url");
			String jsName = data.getStringExtra("web_jsname");
			String jsData = data.getStringExtra("web_jsdata");
    		
			// A script name has priority over a URL; for name "cb" and data a"b the page runs
			// javascript:cb("a\"b"), because JSONObject.quote turns the data into a quoted,
			// escaped string.
			if (jsName != null && jsName.length() > 0) {
				mWebView.loadUrl("javascript:" + jsName + "(" + JSONObject.quote(jsData) + ")");
			} else if (url != null && url.startsWith("http")) {
    			mWebView.loadUrl(url, true);
    		}
    	} else if (resultCode == C.ResultCode.KBOWeb_reload) {
    		mWebView.reload();
    	} else {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }

	@Override
	public void onUpdatedWebSetting(KBOWebView webview) {
		
	}

	@Override
	public void onAddedJavascriptInterface(KBOWebView webView) {
		
	}

	@Override
	public void onCreatedPopupWebView(KBOWebView webView) {
		// Each new popup web view gets its own KCPHelper, and the field now points at the newest
		// one.
		mCurrentKCPHelper = new KCPHelper(this, webView);
		webView.setKCPHelper(mCurrentKCPHelper);
	}

	/* * finish() 동작시 선행작업
	 */
	public void finish() {
		// Lets the web view close any popup it holds before the activity finishes, for every path
		// that calls finish.
		mWebView.closePopup();
		super.finish();
	}
}
