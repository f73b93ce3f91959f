/*
 * Holds notice entries that Gson parses from the "data" array of a reply, with getters that turn
 * missing strings into "".
 */
package kr.co.telrira.redss.app.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kr.co.telrira.redss.app.util.JKJsonUtil;

/** NoticeData */
public class NoticeData {

    String type;
    String title;
    String time;
    String url;

    public static ArrayList<NoticeData> parseArray(JsonObject resultData) {
        // result starts as null, so any failure during parsing makes the method return null rather
        // than an empty list.
        ArrayList<NoticeData> result = null;
        try {
            JsonArray datas = JKJsonUtil.getJsonArray(resultData, "data");
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<NoticeData>>() {
            }.getType();
            result = gson.fromJson(datas, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getTime() {
        return time == null ? "" : time;
    }

    /**
     * 웹 URL 주소가 있는지 확인한다.
     * 
     * @return 있으면 true 아니면 false
     */
    public boolean hasUrl() {
        // True only for a non-empty url, matching getUrl, which returns "" otherwise.
        return url != null && url.length() != 0;
    }

    /**
     * 웹 URL 주소를 리턴한다.
     * 
     * @return url
     */
    public String getUrl() {
        return url == null ? "" : url;
    }
}
