/*
 * Describes GET requests to the admin test server, using the same NetworkContent form as the other
 * protocols. TestNetwork overrides createdNetworkContent to send them.
 */
package kr.co.telrira.redss.app.network;

import com.loopj.android.http.RequestParams;

import kr.co.telrira.redss.app.network.core.JKNetwork;

/**
 *  test protocol
 */
public class TestProtocol extends JKNetwork {
	
	public TestProtocol () {
		setBaseUrl("http://admin.sports.example/");
	}
	
	/**
	 * Uses the same gdate and tcode keys as SPORTS2IProtocol.player, but targets player.php on
	 * this server.
	 */
	public NetworkContent player(String date, String team, KBOHttpResponseHandler pHandler){
		NetworkContent networkContent = new NetworkContent();
		networkContent.mUrl = urlWithMethod("player.php");
		networkContent.mHandler = pHandler;
		networkContent.mSendType = HTTP.GET;
		networkContent.mParams = new RequestParams();
		networkContent.mParams.put("gdate", date);
		networkContent.mParams.put("tcode", team);
		createdNetworkContent(networkContent);

		return networkContent;
	}
	
	/**
	 * Sends no parameters, only the fixed path.
	 */
	public NetworkContent sub1(KBOHttpResponseHandler pHandler){
		NetworkContent networkContent = new NetworkContent();
		networkContent.mUrl = urlWithMethod("kbo_admin/doc/test1.php");
		networkContent.mHandler = pHandler;
		networkContent.mSendType = HTTP.GET;
		
		createdNetworkContent(networkContent);
		
		return networkContent;
	}
}
