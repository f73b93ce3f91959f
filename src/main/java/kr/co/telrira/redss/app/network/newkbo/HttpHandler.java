package kr.co.telrira.redss.app.network.newkbo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import kr.co.telrira.redss.app.network.core.JKNetwork;

/**
 * Static helper over one shared AsyncHttpClient for the JSON gateways called by absolute URL
 * (box score, all-star vote). No indicator handling: the handler gets the raw response.
 */
public class HttpHandler {
	private static final AsyncHttpClient sClient = new AsyncHttpClient();

	public static void get(String url, AsyncHttpResponseHandler handler) {
		sClient.get(JKNetwork.serverUrl(url), handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		sClient.post(JKNetwork.serverUrl(url), params, handler);
	}
}
