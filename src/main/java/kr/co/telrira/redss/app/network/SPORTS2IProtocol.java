/*
 * Describes GET requests to the sports stats server. Each method fills a NetworkContent with a
 * urlWithMethod path, the handler and optional params. It then hands the content to
 * createdNetworkContent, which SPORTS2INetwork overrides to send.
 */
package kr.co.telrira.redss.app.network;

import com.loopj.android.http.RequestParams;

import kr.co.telrira.redss.app.network.core.JKNetwork;

/**
 *  s2i protocol
 */
public class SPORTS2IProtocol extends JKNetwork {
	
	public SPORTS2IProtocol () {
		setBaseUrl("https://api.sports.example/");
	}


	/**
	 * type and year are forwarded as strings without any checking.
	 */
	public NetworkContent teamrank(String type, String year, KBOHttpResponseHandler pHandler){
		NetworkContent networkContent = new NetworkContent();
		networkContent.mUrl = urlWithMethod("teamrank");
		networkContent.mHandler = pHandler;
		networkContent.mSendType = HTTP.GET;
		networkContent.mParams = new RequestParams();
		networkContent.mParams.put("type", type);
		networkContent.mParams.put("year", year);
		createdNetworkContent(networkContent);

		return networkContent;
	}

	/**
	 * Takes no filters, so mParams is never assigned.
	 */
	public NetworkContent teamranklist(KBOHttpResponseHandler pHandler){
		NetworkContent networkContent = new NetworkContent();
		networkContent.mUrl = urlWithMethod("teamranklist");
		networkContent.mHandler = pHandler;
		networkContent.mSendType = HTTP.GET;

		createdNetworkContent(networkContent);

		return networkContent;
	}

	/**
	 * Calls the gameinfos path with a single date param, whatever the method's name suggests.
	 */
	public NetworkContent entries(String date, KBOHttpResponseHandler pHandler){
		NetworkContent networkContent = new NetworkContent();
		networkContent.mUrl = urlWithMethod("gameinfos");
		networkContent.mHandler = pHandler;
		networkContent.mSendType = HTTP.GET;
		networkContent.mParams = new RequestParams();
		networkContent.mParams.put("date", date);
		createdNetworkContent(networkContent);

		return networkContent;
	}

	/**
	 * The date and team are sent under the server keys gdate and tcode, not under the argument
	 * names.
	 */
	public NetworkContent player(String date,String team, KBOHttpResponseHandler pHandler){
		NetworkContent networkContent = new NetworkContent();
		networkContent.mUrl = urlWithMethod("entrydaily");
		networkContent.mHandler = pHandler;
		networkContent.mSendType = HTTP.GET;
		networkContent.mParams = new RequestParams();
		networkContent.mParams.put("gdate", date);
		networkContent.mParams.put("tcode", team);
		createdNetworkContent(networkContent);

		return networkContent;
	}

	
}
