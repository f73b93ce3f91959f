/*
 * Paged source of lesson records for JKNetworkPageArray. requestData sends one page request, using
 * the page size and offset from the base class, and picks one of two endpoints. parseTotalCount
 * and parseFromNetworkResult then decode the reply. setSort and setCommentByMe change which
 * request is sent, so they must be called before requestData.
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

public class LessonDataArray extends JKNetworkPageArray<LessonData> {

    /**
     * Sent as the within argument whenever the sort is anything other than "date".
     */
    final String Sort_Within = "7";
    
    String sort = "date";
    String within = null;
    
    String commentByMe = null;
    
    public void setSort(String sort) {
        // A null sort throws here. Every value except "date" turns the within filter on.
        if (sort.equals("date")) {
            within = null;
        } else {
            within = Sort_Within;
        }
        this.sort = sort;
    }
    
    /**
     * A non-empty user id makes requestData call my_lesson and ignore sort and within. Null or ""
     * switches back to the plain lesson list.
     */
    public void setCommentByMe(String userid) {
        commentByMe = userid;
    }
    
    @Override
    public KBONetwork requestData(Context context, boolean blockMode, KBOHttpResponseHandler handler) {
        // Picks a blocking request bound to the context or a non-blocking one. The connection is
        // returned so the caller keeps a handle on it.
        KBONetwork conn = blockMode ? KBONetwork.blockRequest(context) : KBONetwork.nonBlockNetwork();
        if (commentByMe!= null && commentByMe.length() > 0) {
            conn.my_lesson(commentByMe, getItemCountPerPage(), getOffset(), handler);
        } else {
            conn.lesson(sort, within, getItemCountPerPage(), getOffset(), handler);
        }
        return conn;
        
    }

    @Override
    public int parseTotalCount(JsonObject results) {
        // The total comes from the reply's "count" field, separate from the items in "data".
        return JKJsonUtil.getInt(results, "count");
    }
    
    @Override
    public ArrayList<LessonData> parseFromNetworkResult(JsonObject results) {
        JsonArray datas = JKJsonUtil.getJsonArray(results, "data");
        // Starts as an empty list, so a Gson exception yields an empty page rather than null.
        ArrayList<LessonData> userArray = new ArrayList<>();
        try {
            Gson gson = new Gson();
            userArray = gson.fromJson(datas, new TypeToken<ArrayList<LessonData>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userArray;
    }
}
