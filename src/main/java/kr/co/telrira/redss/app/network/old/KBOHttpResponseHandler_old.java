/*
 * Adapts loopj's JsonHttpResponseHandler, which hands over parsed org.json values, to a single
 * onResult callback for subclasses. Each onSuccess and onFailure variant stores the headers and
 * passes through onCheckResult. onCheckResult runs the KBONetworkError checker, keeps the body in
 * mJSONResult only when it is a JSONObject, and calls onResult, 200 ms after hiding the indicator
 * dialog when mCallHideBlock is set. The default checker from init treats a body whose status
 * field is not "success" as an error. requestCallResult copies another handler's state so this one
 * can report its outcome.
 */
package kr.co.telrira.redss.app.network.old;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import kr.co.telrira.redss.app.util.JKIndicator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class KBOHttpResponseHandler_old extends JsonHttpResponseHandler {
	final String 				TAG = "KBOHttpResponseHandler";
	
	private JSONObject 			mJSONResult;
	private Header[] 			mHeaders;
	private boolean 			mCallHideBlock = false;
	private KBONetworkError 	mErrorChecker;
	
	//Generator & Initializer ====================================================================================================
	public KBOHttpResponseHandler_old() {
		this.init(false);
	}
	public KBOHttpResponseHandler_old(boolean callHideBlock) {
		init(callHideBlock);
	}
	public KBOHttpResponseHandler_old(KBONetworkError errorChecker) {
		mCallHideBlock = false;
		this.mErrorChecker = errorChecker;
	}
	
	public void init(boolean callHideBlock) {
		this.mCallHideBlock = callHideBlock;
		// Default checker: a status other than "success", compared ignoring case, fails with the
		// body's message, or with a fixed message when that is empty; string bodies never fail
		// here.
		mErrorChecker = new KBONetworkError() {
			
			@Override
			public Throwable errorCheck(JSONObject response) {
				Throwable throwable;
				
				String status 	= response.optString("status", "");
				if(status.equalsIgnoreCase( "success") == false) {
					String msg = response.optString("message");
					throwable = msg.length() == 0 ? new Throwable("서버와의 통신을 실패하였습니다.") : new Throwable(msg);
				}
				else {
					throwable = null;
				}
				
				
				return throwable;
			}
			
			@Override
			public Throwable errorCheck(String response) {
				return null;
			}
		};
	}
	
	//Utils ====================================================================================================
	public void setErrorChecker(KBONetworkError checker) {
		mErrorChecker = checker;
	}
	
	public Header[] getResultHeaders() {
		return mHeaders;
	}
	public KBONetworkError getErrorChecker() {
		return mErrorChecker;
	}
	/**
	 * Lazily creates and stores an empty object, so callers never get null.
	 */
	public JSONObject getResult() {
		if(mJSONResult == null) {
			mJSONResult = new JSONObject();
		}
		return mJSONResult;
	}
	public void setCallHideBlock(boolean value) {
		mCallHideBlock = value;
	}
	public boolean getCallHideBlock() {
		return mCallHideBlock;
	}
	
	public void requestCallResult(final KBOHttpResponseHandler_old origin, final int statusCode, Throwable throwable, boolean fail) {
		if(origin != null) {
			updateInnerData(origin);
		}
		if(this.mCallHideBlock) {
			JKIndicator.hideDialog();
			final Throwable resultThrowable = throwable;
			final boolean result = fail;
			// Bound to the calling thread's Looper, unlike the main-Looper Handler used in
			// onCheckResult.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					KBOHttpResponseHandler_old.this.onResult(statusCode, resultThrowable, result);
				}
			}, 200);
		}
		else {
			this.onResult(statusCode, throwable, fail);
		}
	}
	
	public void onResult(int statusCode, Throwable throwable, boolean fail) {		
	}	
	
	//private inner function ====================================================================================================
	
	private void updateInnerData(KBOHttpResponseHandler_old src) {
		this.mHeaders = src.getResultHeaders(); 
		this.mErrorChecker = src.getErrorChecker();
		mJSONResult = src.getResult();
		this.setRequestURI(src.getRequestURI());
		this.setRequestHeaders(src.getRequestHeaders());
	}
	
	/**
	 * A JSONObject body is kept even when fail is already true, so a failed request with a JSON
	 * error body still exposes it through getResult. A null or non-object body always ends as a
	 * failure, with a fixed message when no throwable came in.
	 */
	private void onCheckResult(final int statusCode, Object response, Throwable throwable, boolean fail) {
		//Check Error Block
		if(this.mErrorChecker != null) {
			Throwable result = mErrorChecker.errorCheck(statusCode, response, throwable);
			if(result != null) {
				fail = true;
				throwable = result;
			}
		}
		
		Log.v(TAG, "request : " + this.getRequestURI());
		for(Header header : this.getRequestHeaders()) {
			Log.v(TAG, "" + header);
		}
		Log.v(TAG, "status : " + statusCode + ",  result : " + response);
		
		if(response != null && response instanceof JSONObject) {
			mJSONResult = (JSONObject) response;
		}
		else {
			if(throwable == null) {
				throwable = new Throwable("서버와의 통신에 실패하였습니다.");
				fail = true;
				mJSONResult = null;
			}
			else {
				fail = true;
				mJSONResult = null;
			}
		}
		
		if(this.mCallHideBlock) {
			JKIndicator.hideDialog();
			final Throwable resultThrowable = throwable;
			final boolean result = fail;
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					KBOHttpResponseHandler_old.this.onResult(statusCode, resultThrowable, result);
				}
			}, 200);
		}
		else {
			this.onResult(statusCode, throwable, fail);
		}
	}
	
	//LifeCycle  ==================================================================
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		mHeaders = headers;
		this.onCheckResult(statusCode, response, null, false);
	}	

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		mHeaders = headers;
		// The array reaches onCheckResult, which turns it into a failure with no result because
		// only JSONObject bodies are kept.
		this.onCheckResult(statusCode, response, null, false);
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {		
		mHeaders = headers;
		this.onCheckResult(statusCode, errorResponse, throwable, true);
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
		mHeaders = headers;
		this.onCheckResult(statusCode, errorResponse, throwable, true);
	}	
	
	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		mHeaders = headers;
		// The raw text reaches the checker's String check only when the status is 200; otherwise
		// the status check fails first.
		this.onCheckResult(statusCode, responseString, throwable, true);
	}

}
