/*
 * Turns the "data" array of a JSON response into a list of entries with Gson, then exposes each
 * entry's fields through getters that return an empty string in place of null. The link getter
 * shortens some https links to the text after "id=".
 */
package kr.co.telrira.redss.app.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import kr.co.telrira.redss.app.util.JKJsonUtil;

public class KboAppsData {
    
    String idx;
    String title;
    String content;
    String image_url;
    String url;
    
    /**
     * If the lookup or Gson throws, the stack trace is printed and null is returned rather than an
     * empty list, so callers must check for null.
     */
    public static ArrayList<KboAppsData> parseArray(JsonObject dataObj) {
        ArrayList<KboAppsData> result = null;
        try {
            JsonArray datas = JKJsonUtil.getJsonArray(dataObj, "data");
            Gson gson = new Gson();
            result = gson.fromJson(datas, new TypeToken<ArrayList<KboAppsData>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getIdx() {
        return idx == null ? "" : idx;
    }
    
    public String getTitle() {
        return title == null ? "" : title;
    }
    
    public String getContent() {
        return content == null ? "" : content;
    }
    
    /**
     * Tests the raw length, so a value of only spaces counts as present even though getImage_url
     * trims it to "".
     */
    public boolean hasImage_url() {
        return image_url != null && image_url.length() != 0;
    }
    
    public String getImage_url() {
        return image_url == null ? "" : image_url.trim();
    }
    
    public boolean hasUrl() {
        return url != null && url.length() != 0;
    }
    
    public String getUrl() {
        String linkURL = "";
        if (url == null) {
            linkURL = "";
        } else if (url.startsWith("https:") && url.indexOf("id=") >= 0) {
            // store links carry the target after "id="
            linkURL = url.substring(url.indexOf("id=") + 3, url.length());
        } else {
            linkURL = url;
        }
        return linkURL.trim();
    }
}
