/*
 * Builds request URLs from a base URL and sends them with a new AsyncHttpClient per call. A
 * subclass sets the base URL and may show the JKIndicator dialog. It then fills a NetworkContent
 * with URL, params, HTTP method and handler, calls createdNetworkContent so a
 * JKHttpResponseHandler knows to hide that dialog, and then calls send.
 */
package kr.co.telrira.redss.app.network.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import kr.co.telrira.redss.app.util.JKIndicator;
import kr.co.telrira.redss.app.util.Utils;

public class JKNetwork {
	private String mBaseUrl;
	private boolean mActiveIndicator = false;
	
	public enum HTTP {
		GET,
		POST,
		PUT,
		DELETE
	}
	
	/**
	 * True when an active network exists and is connected or connecting; false when there is none.
	 */
	public static boolean isOnline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	
	protected void setBaseUrl(String baseUrl) {
		if(baseUrl != null ) {
			if( baseUrl.endsWith("/") == false) {
				mBaseUrl = baseUrl + "/";
			}
			else {
				mBaseUrl = baseUrl;				
			}
		}
	}
	
	/**
	 * With the system property kbo.server set (e.g. "http://127.0.0.1:8080"), a request for
	 * http(s)://host/path goes to kbo.server/host/path; unset, the URL stays as it is.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("kbo.server");
		// A URL that already starts with the server prefix is returned unchanged, so calling this
		// twice does not nest the prefix.
		if (server == null || url == null || url.startsWith(server) || !url.matches("(?s)https?://.*")) return url;
		return server + "/" + url.substring(url.indexOf("://") + 3);
	}
	
	protected void activeIndicator(Context ctx) {
		JKIndicator.showDialog(ctx);
		mActiveIndicator = true;
	}
	
	public boolean isActiveIndicator() {
		return mActiveIndicator;
	}
	
	protected String urlWithMethod(String method) {
		String url;
		url = mBaseUrl + method;
		return url;
	}
	
	protected String urlWithMethod(String method, String param) {
		String url;
		url = mBaseUrl + method;
		if(param != null) {
			url += "/" + Utils.Encrypt.encodeToUTF8(param);
		}
		return url;
	}
	
	protected String urlWithMethod(String method, String[] params) {
		String url;
		url = mBaseUrl + method;
		for(String param : params) {
			url += "/"+ Utils.Encrypt.encodeToUTF8(param);
		}
		return url;
	}
	
	/**
	 * Returns null when content is null; the rewritten URL is written back into content.mUrl
	 * before the request is issued.
	 */
	public AsyncHttpClient send(NetworkContent content) {
		AsyncHttpClient asyncHttpClient = null; 
		if(content != null) {
			asyncHttpClient = new AsyncHttpClient();
			content.mUrl = serverUrl(content.mUrl);
			switch(content.mSendType) {
				case GET 	: 
					asyncHttpClient.get		(content.mUrl, content.mParams, content.mHandler); 		break;
				case POST 	: 
					asyncHttpClient.post	(content.mUrl, content.mParams, content.mHandler); 		break;
				case PUT	: 
					asyncHttpClient.put		(content.mUrl, content.mParams, content.mHandler); 		break;
				case DELETE	: 
					if(content.mParams != null) {
						// With params, the overload that takes a context and headers is used, with
						// both passed as null.
						asyncHttpClient.delete(null, content.mUrl, null, content.mParams, content.mHandler);}
					else {
						asyncHttpClient.delete(content.mUrl, content.mHandler);
					} 
					break;
				default		:	asyncHttpClient = null;							break;
			}
		}
		return asyncHttpClient;
	}
	
	public void cancel() { 
		
	}	
	
	public void createdNetworkContent(NetworkContent content) {
		if(content.mHandler != null && content.mHandler instanceof JKHttpResponseHandler) {
			((JKHttpResponseHandler)content.mHandler).setCallHideBlock(isActiveIndicator());
		}
	}
	
	/**
	 * Inner, non-static class, so instances can only be created through an enclosing JKNetwork.
	 */
	public class NetworkContent {
		public String 			mUrl;
		public RequestParams 	mParams;
		public HTTP 			mSendType;
		public TextHttpResponseHandler 	mHandler;
	}
};
