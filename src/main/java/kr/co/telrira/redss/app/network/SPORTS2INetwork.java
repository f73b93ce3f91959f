/*
 * Sends SPORTS2IProtocol requests. Both factories create an instance, and blockRequest also calls
 * activeIndicator. Each protocol call reaches the createdNetworkContent override, which sends the
 * request and keeps the returned client for cancel.
 */
package kr.co.telrira.redss.app.network;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;

/**
 *  s2i Network
 */
public class SPORTS2INetwork extends SPORTS2IProtocol {
	
	AsyncHttpClient mHttpClient;
	
	public static SPORTS2INetwork blockRequest(Context pContext){
		SPORTS2INetwork obj = new SPORTS2INetwork();
		obj.activeIndicator(pContext);
		
		return obj;
	}
	
	public static SPORTS2INetwork nonBlockNetwork(){
		SPORTS2INetwork obj = new SPORTS2INetwork();
		return obj;
	}
	
	/**
	 * Does nothing before the first send. Afterwards it stops requests only on the most recently
	 * stored client.
	 */
	@Override public void cancel(){
		if (mHttpClient != null) {
			mHttpClient.cancelAllRequests(true);
		}
	}
	
	@Override public void createdNetworkContent(NetworkContent pContent) {
		super.createdNetworkContent(pContent);
		mHttpClient = send(pContent);
		
		Log.v("SPORTS2iHttp", "request param : " + pContent.mParams);
	}
}
