/*
 * Turns the "data" array of a JSON response into objects that each hold one public content string.
 * Gson fills the field by name.
 */
package kr.co.telrira.redss.app.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import kr.co.telrira.redss.app.util.JKJsonUtil;

public class LineNewsData {

    public String content;
    
    public static ArrayList<LineNewsData> parseArray(JsonObject dataObj) {
        // Starts empty, so if parsing throws, callers get an empty list, not null.
        ArrayList<LineNewsData> result = new ArrayList<>();
        try {
            JsonArray datas = JKJsonUtil.getJsonArray(dataObj, "data");
            Gson gson = new Gson();
            result = gson.fromJson(datas, new TypeToken<ArrayList<LineNewsData>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
