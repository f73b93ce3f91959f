/*
 * Supplies the post-list specifics for the paged list base class JKNetworkPageArray: how to
 * request one page of a board, how to read the total count and how to turn a response into posts.
 * requestData sends boardCode together with the base class's page size and offset, so setBoardCode
 * must be called before the first request. The response is read as a top-level count and data
 * array, unlike PostData.parseArray, which looks inside a data object.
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
import kr.co.telrira.redss.app.network.MARKETNetwork;
import kr.co.telrira.redss.app.util.JKJsonUtil;

public class PostDataArray extends JKNetworkPageArray<PostData>
{
	private String boardCode;
	
	@Override
	public MARKETNetwork requestData(Context ctx, boolean bFirstData, KBOHttpResponseHandler handler)
	{
		// The same network object that was given the handler is returned; the response reaches the
		// caller through handler.
		MARKETNetwork net = MARKETNetwork.nonBlockNetwork();
		net.getPostList(getBoardCode(), getItemCountPerPage(), getOffset(), handler);
		
		return net;
	}
	
	@Override
	public int parseTotalCount(JsonObject jsonObject)
	{
		return JKJsonUtil.getInt(jsonObject, "count");
	}

	@Override
	public ArrayList<PostData> parseFromNetworkResult(JsonObject jsonObject)
	{
		JsonArray datas = JKJsonUtil.getJsonArray(jsonObject, "data");
		
		ArrayList<PostData> result = new ArrayList<PostData>();
		
		try
		{
			// If Gson throws, the empty list created above is returned instead of null.
			result = new Gson().fromJson(datas, new TypeToken<ArrayList<PostData>>(){}.getType());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}

	public String getBoardCode()
	{
		return boardCode;
	}

	public void setBoardCode(String boardCode)
	{
		this.boardCode = boardCode;
	}
}
