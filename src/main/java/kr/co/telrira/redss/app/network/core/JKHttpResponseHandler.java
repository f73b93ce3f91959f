/*
 * Turns a loopj text response into a Gson JsonObject result and a single onResult callback that
 * subclasses override. onSuccess parses the body and onFailure wraps the error, and both go
 * through onCheckResult. onCheckResult runs the optional JKNetErrorChecker, logs the exchange,
 * keeps the parsed value in mGSONResult only when it is a JSON object, and then calls onResult.
 * When mCallHideBlock is set, the JKIndicator dialog is hidden first and onResult runs 200 ms
 * later. requestCallResult lets one handler report another handler's outcome by first copying its
 * headers, checker, result and request data.
 */
package kr.co.telrira.redss.app.network.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.TextHttpResponseHandler;

import kr.co.telrira.redss.app.util.JKIndicator;
import kr.co.telrira.redss.app.util.JKJsonUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class JKHttpResponseHandler extends TextHttpResponseHandler {
	final String 				TAG = "JKHttpResponseHandler";
	
	private JsonObject 			mGSONResult;
	private Header[] 			mHeaders;
	/**
	 * When true, the result path hides the JKIndicator dialog and delays onResult by 200 ms;
	 * JKNetwork.createdNetworkContent sets it from its indicator state.
	 */
	private boolean 			mCallHideBlock = false;
	private JKNetErrorChecker 	mErrorChecker;
	
	//Generator & Initializer ====================================================================================================
	public JKHttpResponseHandler() {
		this.init(false);
	}
	public JKHttpResponseHandler(boolean callHideBlock) {
		init(callHideBlock);
	}
	/**
	 * Unlike the other constructors this one skips init, so createDefaultErrorChecker is not
	 * consulted and the given checker is kept as is.
	 */
	public JKHttpResponseHandler(JKNetErrorChecker errorChecker) {
		mCallHideBlock = false;
		this.mErrorChecker = errorChecker;
	}
	
	public void init(boolean callHideBlock) {
		this.mCallHideBlock = callHideBlock;
		// init runs from the constructors, so a subclass override of createDefaultErrorChecker
		// executes before that subclass's own field initializers.
		mErrorChecker = this.createDefaultErrorChecker();
	}
	
	//Override ====================================================================================================
	public JKNetErrorChecker createDefaultErrorChecker() {
		return null;
	}
	
	//Utils ====================================================================================================
	public void setErrorChecker(JKNetErrorChecker checker) {
		mErrorChecker = checker;
	}
	
	public Header[] getResultHeaders() {
		return mHeaders;
	}
	public JKNetErrorChecker getErrorChecker() {
		return mErrorChecker;
	}
	/**
	 * Never returns null: a missing result is replaced by an empty object that is stored, so later
	 * addResult calls and readers share it.
	 */
	public JsonObject getResult() {
		if(mGSONResult == null) {
			mGSONResult = new JsonObject();
		}
		return mGSONResult;
	}
	public JsonObject getResult(String dataKey) {
		JsonObject obj = this.getResult();
		return obj.has(dataKey) ? JKJsonUtil.getJsonObject(obj, dataKey) : new JsonObject();		
	}
	/**
	 * Converts through the JSON text, so the returned org.json object is separate from
	 * mGSONResult; a conversion error yields an empty object.
	 */
	public JSONObject getResultJSON() {
		JsonObject obj = this.getResult();
		String strJson = obj.toString();
		JSONObject object;
		try {
			object = new JSONObject(strJson);
		} catch (Exception e) {
			e.printStackTrace();
			object = new JSONObject();
		}
		return object;
	}
	
	public void addResult(String key, JsonElement element) {
		if(mGSONResult == null) {
			mGSONResult = new JsonObject();
		}
		mGSONResult.add(key, element);
	}
	public void addResult(String key, String value) {
		if(mGSONResult == null) {
			mGSONResult = new JsonObject();
		}
		mGSONResult.addProperty(key, value);
	}
	
	public void setCallHideBlock(boolean value) {
		mCallHideBlock = value;
	}
	public boolean getCallHideBlock() {
		return mCallHideBlock;
	}
	
	/**
	 * new Handler() binds to the calling thread's Looper, so when mCallHideBlock is set this must
	 * be called on a thread that has one.
	 */
	public void requestCallResult(final JKHttpResponseHandler origin, final int statusCode, Throwable throwable, boolean fail) {
		if(origin != null) {
			updateInnerData(origin);
		}
		if(this.mCallHideBlock) {
			JKIndicator.hideDialog();
			final Throwable resultThrowable = throwable;
			final boolean result = fail;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					JKHttpResponseHandler.this.onResult(statusCode, resultThrowable, result);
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
	
	private void updateInnerData(JKHttpResponseHandler src) {
		// Takes origin's response headers.
		this.mHeaders = src.getResultHeaders(); 
		this.mErrorChecker = src.getErrorChecker();
		mGSONResult = src.getResult();
		this.setRequestURI(src.getRequestURI());
		this.setRequestHeaders(src.getRequestHeaders());
	}
	/**
	 * A non-null throwable from the checker forces a failure even for a parsed body. A null body,
	 * a non-JsonElement, or a JSON array or primitive each clear mGSONResult and fail with a fixed
	 * message. For example, a 204 reply arrives with no body, the checker rejects its non-200
	 * status, and the null-body branch wraps that throwable.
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
		Log.v(TAG, "status : " + statusCode + ",  result : " + response + ",   error : " + throwable);
		
		if(response == null) {
			throwable = new Throwable("서버와의 통신에 실패하였습니다.", throwable);
			fail = true;
			mGSONResult = null;
		}
		else if(fail == false && !(response instanceof JsonElement)) {
			throwable = new Throwable("지원하지 않는 데이터 형식입니다.");
			fail = true;
			mGSONResult = null;
		}
		else if(fail == false && !((JsonElement)response).isJsonObject()) {
			throwable = new Throwable("지원하지 않는 데이터 규칙입니다.");
			fail = true;
			mGSONResult = null;			
		}
		else {
			mGSONResult = ((JsonElement)response).getAsJsonObject();
		}
		
		if(this.mCallHideBlock) {
			JKIndicator.hideDialog();
			final Throwable resultThrowable = throwable;
			final boolean result = fail;
			// Uses the main Looper, so the delayed onResult runs on the UI thread whichever thread
			// delivered the response.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					JKHttpResponseHandler.this.onResult(statusCode, resultThrowable, result);
				}
			}, 200);
		}
		else {
			this.onResult(statusCode, throwable, fail);
		}
	}
	
	//LifeCycle  ==================================================================
	@Override
	public void onSuccess(final int statusCode, Header[] headers, String responseString) {
		mHeaders = headers;
		// A 204 reply carries no body, so it skips parsing and goes down the null-response path in
		// onCheckResult.
		if(statusCode == 204) {
			onCheckResult(statusCode, null, null, false);
		}
		else {
			try {
				JsonParser jsonParser = new JsonParser();
				JsonElement element = jsonParser.parse(responseString);
				onCheckResult(statusCode, element, null, false);
			} catch (final Exception ex) {
				ex.printStackTrace();
				// Parse failures go through the library's postRunnable and reach onCheckResult as
				// a failure with no response.
				this.postRunnable(new Runnable() {
					@Override
					public void run() {
						JKHttpResponseHandler.this.onCheckResult(statusCode, null, ex, true);
					}
				});
				
			}			
		}
	}
	
	@Override
	public void onFailure(final int statusCode, Header[] headers, String responseString, Throwable throwable) {
		mHeaders = headers;
		// fail is passed as false, but the null response makes onCheckResult report a failure
		// anyway, with the body text as the throwable's message.
		onCheckResult(statusCode, null, new Throwable(responseString, throwable), false);
	}
}
