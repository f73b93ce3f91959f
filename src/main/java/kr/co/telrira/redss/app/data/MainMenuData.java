/*
 * Menu entry filled by Gson from a response's "data" array. getAction returns the entry's action
 * only when the installed app version is at least the version the entry requires. Otherwise it
 * returns a toast instruction asking the user to update.
 */
package kr.co.telrira.redss.app.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import kr.co.telrira.redss.app.util.JKJsonUtil;

public class MainMenuData {

    public String idx;
    public String name;
    public String action;
    public String title;
    public String version;
    
    public String getIdx() {
        return idx;
    }
    
    public String getName() {
        return name;
    }
    
    /**
     * Both versions are compared as integers after removing dots. For example, installed "1.2.3"
     * becomes 123 and required "1.2.4" becomes 124, so 123 < 124 gives the toast text.
     */
    public String getAction(Context ctx) {
        String targetVersion = version;
        
        // If the package lookup fails, this stays "" and Integer.parseInt throws
        // NumberFormatException. A null version also throws.
        String currentVersion = "";
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            currentVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        int cver = Integer.parseInt(currentVersion.replace(".", ""));
        int ver = Integer.parseInt(targetVersion.replace(".", ""));
        
        // The default is a "toast:"-prefixed message and is replaced by action only when cver >=
        // ver.
        String targetAction = "toast:이 메뉴는 앱을 업데이트 하셔야 사용가능합니다.";
        if (cver >= ver) {
            targetAction = action;
        }
        return targetAction;
    }
    
    public String getTitle() {
        return title;
    }
    
    public static ArrayList<MainMenuData> parseArray(JsonObject dataObj) {
        // Starts empty, so a parse failure returns an empty list.
        ArrayList<MainMenuData> result = new ArrayList<>();
        try {
            JsonArray datas = JKJsonUtil.getJsonArray(dataObj, "data");
            Gson gson = new Gson();
            result = gson.fromJson(datas, new TypeToken<ArrayList<MainMenuData>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
