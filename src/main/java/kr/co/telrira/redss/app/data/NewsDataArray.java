/*
 * Fetches pages of news for a paged list and turns each reply into NewsData objects. requestData
 * picks the endpoint from the stored settings. parseTotalCount and parseFromNetworkResult read the
 * "count" and "data" fields of the reply.
 */
package kr.co.telrira.redss.app.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kr.co.telrira.redss.app.adapter.core.JKNetworkPageArray;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.util.JKJsonUtil;

public class NewsDataArray extends JKNetworkPageArray<NewsData> {

    String sort;
    String commentByMe;

    public NewsDataArray() {
        sort = "date";
        within = null;
    }

    final String Sort_Within = "7";
    String within;

    /**
     * 정렬 방법 설정 ("date" 이외의 정렬은 기간을 제한한다)
     * 
     * @param value
     */
    public void setSort(String value) {

        // value must be non-null; "date" removes the period limit, and any other sort limits
        // results to the Sort_Within value "7".
        if (value.equals("date"))
            within = null;
        else
            within = Sort_Within;
        this.sort = value;
    }

    public void setCommentByMe(String userid) {
        commentByMe = userid;
    }

    @Override
    public KBONetwork requestData(Context context, boolean bFirstData, KBOHttpResponseHandler responseHandler) {
        KBONetwork kboNetwork = null;
        // The first page uses a blocking request and later pages a non-blocking one.
        if (bFirstData)
            kboNetwork = KBONetwork.blockRequest(context);
        else
            kboNetwork = KBONetwork.nonBlockNetwork();
        // A non-empty commentByMe user id takes precedence, and sort and within are then not sent.
        if(commentByMe != null && commentByMe.length() > 0) {
            kboNetwork.my_news(commentByMe, getItemCountPerPage(), getOffset(), responseHandler);
        } else {
            kboNetwork.news(sort, within, getItemCountPerPage(), getOffset(), responseHandler);
        }
        return kboNetwork;
    }

    @Override
    public int parseTotalCount(JsonObject resultData) {
        return JKJsonUtil.getInt(resultData, "count");
    }

    @Override
    public ArrayList<NewsData> parseFromNetworkResult(JsonObject resultData) {
        JsonArray datas = JKJsonUtil.getJsonArray(resultData, "data");
        ArrayList<NewsData> result = new ArrayList<NewsData>();
        try {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<NewsData>>() {
            }.getType();
            result = gson.fromJson(datas, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
