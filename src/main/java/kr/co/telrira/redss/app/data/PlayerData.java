/*
 * Holds player rows that Gson parses from a reply, and rows built by hand from a name alone.
 */
package kr.co.telrira.redss.app.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kr.co.telrira.redss.app.util.JKJsonUtil;

/**
 * PlayerData
 */
public class PlayerData {

    /**
     * PlayerData has no no-argument constructor, so Gson creates it without running this
     * initializer. The "header" default survives only for objects made through PlayerData(name),
     * while parsed objects keep the type from the JSON, or null.
     */
    String type = "header";
    String team;
    String bno;
    String name;
    String posi;
    String hittype;
    String regyn;

    /**
     * Reads the object under "data", then the array stored in it under the key given by type; any
     * failure returns null.
     */
    public static ArrayList<PlayerData> parseArray(JsonObject resultData, String type) {
        ArrayList<PlayerData> result = null;
        try {
            JsonObject datas = JKJsonUtil.getJsonObject(resultData, "data");
            JsonArray data = JKJsonUtil.getJsonArray(datas, type);
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<PlayerData>>() {
            }.getType();
            result = gson.fromJson(data, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public PlayerData(String name) {
        this .name = name;
    }

    public String getType() {
        return type;
    }

    public String getTeam() {
        return team;
    }

    public String getBno() {
        return bno;
    }

    public String getPosi() {
        return posi;
    }

    public String getName() {
        return name;
    }

    public String getHittype() {
        return hittype;
    }

    public String getRegyn() {
        return regyn;
    }

}
