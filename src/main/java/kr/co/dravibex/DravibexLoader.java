/*
 * Checks the engine recorded in PlatformManager, takes pak_path from the ad JSON, and hands both
 * to the DravibexViewLoader. loadContents returns "3" and "1" itself; any other code is whatever
 * initialize returns.
 */
package kr.co.dravibex;

import android.app.Activity;

import com.mocoplex.adlib.dravibex.view.ViewOnDravibexListener;
import com.mocoplex.adlib.platform.PlatformManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads a received ad into a DravibexViewLoader. loadContents returns "0" on success, "1" when the contents path
 * is missing, "2" on an error while loading, "3" when no engine is installed and "4" when the engine cannot run.
 */
public class DravibexLoader {

    public DravibexConfig config = new DravibexConfig();

    private Activity activity;
    private String adlibKey;
    private DravibexViewLoader viewLoader;
    private ViewOnDravibexListener dravibexListener;

    public DravibexLoader(Activity activity, String adlibKey, DravibexViewLoader viewLoader,
            ViewOnDravibexListener dravibexListener) {
        this.activity = activity;
        this.adlibKey = adlibKey;
        this.viewLoader = viewLoader;
        this.dravibexListener = dravibexListener;
    }

    public String getAdlibKey() {
        return adlibKey;
    }

    public String loadContents(JSONObject jsonData) {
        // The engine is checked before the JSON, so a missing engine gives "3" even when pak_path
        // is also missing.
        PlatformManager.EngineInfo engineInfo = PlatformManager.getInstance().engineInfo;
        if (engineInfo == null || engineInfo.getEngineVersion() <= 0
                || engineInfo.getEnginePath() == null || engineInfo.getEnginePath().equals("")) return "3";

        // A missing key falls back to "", so a missing or empty pak_path both give "1".
        String pakPath = jsonData.optString("pak_path", "");
        if (pakPath.equals("")) return "1";

        // These three keys are the whole input initialize receives. The engine version goes in as
        // a decimal string, so version 3 becomes "3".
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("ENGINE_VERSION", String.valueOf(engineInfo.getEngineVersion()));
        eventMap.put("ENGINE_PATH", engineInfo.getEnginePath());
        eventMap.put("CONTENTS_PATH", pakPath);
        return viewLoader.initialize(activity, dravibexListener, eventMap);
    }
}
