/*
 * Page source for the news list. Each request asks KBONetwork.kbonews for one page, using the page
 * size and offset kept by JKNetworkPageArray. The response's "count" gives the total, and its
 * "data" array is decoded by Gson into NewsData items.
 */
package kr.co.telrira.redss.app.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import kr.co.telrira.redss.app.adapter.core.JKNetworkPageArray;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.util.JKJsonUtil;

public class KBONewsDataArray extends JKNetworkPageArray<NewsData> {
	@Override
	public KBONetwork requestData( Context context, boolean isFrontProgress, KBOHttpResponseHandler handler ) {
		// The request is always non-blocking; context and isFrontProgress are not used here.
		KBONetwork network = KBONetwork.nonBlockNetwork();
		network.kbonews( getItemCountPerPage(), getOffset(), handler );
		
		return network;
	}

	@Override
	public int parseTotalCount(JsonObject jsonObject) {
		return JKJsonUtil.getInt(jsonObject, "count");
	}

	@Override
	public ArrayList<NewsData> parseFromNetworkResult(JsonObject jsonObject) {
		JsonArray datas = JKJsonUtil.getJsonArray(jsonObject, "data");

		// The empty list is returned only when Gson throws; otherwise Gson's result replaces it.
		ArrayList<NewsData> result = new ArrayList<NewsData>();
		try {
			Gson gson = new Gson();
			result = gson.fromJson(datas, new TypeToken<ArrayList<NewsData>>(){}.getType());

		} catch( Exception e ) {
			e.printStackTrace();
		}

		return result;
	}
}
