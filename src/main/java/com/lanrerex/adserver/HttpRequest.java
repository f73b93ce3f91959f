/*
 * Runs one GET request per execution on a background thread and returns a map. The map holds the
 * status code under "state", plus the whole body under "script" when the status is 200; any
 * exception leaves only an "error" key.
 */
package com.lanrerex.adserver;

import android.os.AsyncTask;

import com.lanrerex.adserver.utils.AdLog;

import kr.co.telrira.redss.app.network.core.JKNetwork;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest extends AsyncTask<Map, Void, Map> {
    private static final AdLog.Tag TAG = new AdLog.Tag(HttpRequest.class);

    @Override
    protected Map doInBackground(Map[] params) {
        Map<String, Object> resultMap = new HashMap<>();
        try {
            // params[0] must carry a "url" entry, which goes through JKNetwork.serverUrl before it
            // becomes a URL. A missing entry throws inside the try and yields the "error" map.
            URL urls = new URL(JKNetwork.serverUrl(params[0].get("url").toString()));
            AdLog.i(TAG, "doInBackground: request URL = " + urls);
            HttpURLConnection conn = (HttpURLConnection)urls.openConnection();
            try {
            conn.setRequestMethod("GET");
            conn.setUseCaches(false); // 캐시 사용 안함
            conn.setDefaultUseCaches(false);

            // getResponseCode is what actually sends the request, so the setup calls above must
            // come before it.
            int responseCode = conn.getResponseCode();
            AdLog.i(TAG, "doInBackground: responseCode = " + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                try {
                String line;
                StringBuffer page = new StringBuffer("");

                // readLine drops line terminators, so a body of "a\nb" is stored as "ab".
                while ((line = in.readLine()) != null) {
                    page.append(line);
                }

                resultMap.put("state", responseCode);
                resultMap.put("script", page.toString());
                } finally {
                    in.close();
                }
                // Returning here still runs both finally blocks, so the reader is closed and the
                // connection is disconnected.
                return resultMap;

            } else {
                AdLog.i(TAG, "doInBackground: Error, responseCode = " + responseCode);
                // Every non-200 code, 204 included, carries a state and no script.
                resultMap.put("state", responseCode);
            }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            AdLog.e(TAG, "doInBackground: Error When HttpURLConnection... ", e);
            resultMap.put("error", "error");
        }

        return resultMap;
    }

    @Override
    protected void onPostExecute(Map resultMap){
        super.onPostExecute(resultMap);
    }

}
