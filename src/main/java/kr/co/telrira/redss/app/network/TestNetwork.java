/*
 * Sends TestProtocol requests in the same way as SPORTS2INetwork. blockRequest also calls
 * activeIndicator. The createdNetworkContent override sends each request and keeps the client, so
 * cancel can stop it.
 */
package kr.co.telrira.redss.app.network;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;

/**
 *  test Network
 */
public class TestNetwork extends TestProtocol {
	
	AsyncHttpClient mHttpClient;
	
	public static TestNetwork blockRequest(Context pContext){
		TestNetwork obj = new TestNetwork();
		obj.activeIndicator(pContext);
		
		return obj;
	}
	
	public static TestNetwork nonBlockNetwork(){
		TestNetwork obj = new TestNetwork();
		return obj;
	}
	
	@Override public void cancel(){
		if (mHttpClient != null) {
			mHttpClient.cancelAllRequests(true);
		}
	}
	
	@Override public void createdNetworkContent(NetworkContent pContent) {
		super.createdNetworkContent(pContent);
		mHttpClient = send(pContent);
		
		Log.v("TestHttp", "request param : " + pContent.mParams);
	}
}
