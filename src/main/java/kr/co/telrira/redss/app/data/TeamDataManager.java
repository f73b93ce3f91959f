/*
 * Keeps a process-wide team list loaded either from a server response or from a JSON backup file.
 * Each parse first writes the whole response to the backup file, then rebuilds two lists:
 * mAllTeams with every entry, and mTeams with only the entries whose type is "T". getInstance()
 * reloads from the backup whenever mAllTeams is empty, while getInstance(obj) and updateTeamData
 * replace the lists with fresh data. The lookup methods scan mAllTeams by code, spcode or spname,
 * and TeamData holds one entry and can put its logo into an ImageView.
 */
package kr.co.telrira.redss.app.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;

import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.helper.KBOHelper;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.util.JKArrayList;
import kr.co.telrira.redss.app.util.JKJSONExtension;
import kr.co.telrira.redss.app.util.JSONArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamDataManager implements JSONArrayList.JSONParser {

    /**
     * volatile pairs with the double-checked locking in getInstance, so other threads see a fully
     * constructed instance.
     */
    private static volatile TeamDataManager _teamDataManager = null;
    public JKArrayList<TeamData> mTeams;
    public JKArrayList<TeamData> mAllTeams;

    /**
     * File name inside the backup directory; parseFromData writes this file and checkData reads
     * it.
     */
    private final String mBackupFileName = "_teams_back";

    private TeamDataManager() {
        mTeams = new JKArrayList<TeamDataManager.TeamData>();
        mAllTeams = new JKArrayList<TeamDataManager.TeamData>();
    }

    public static TeamDataManager getInstance() {

        if (_teamDataManager == null) {
            synchronized (TeamDataManager.class) {
                if (_teamDataManager == null) {
                    _teamDataManager = new TeamDataManager();
                }
            }
        }

        // Runs on every call: when mAllTeams is empty and a backup file exists, the file is
        // parsed, which refills the lists and also rewrites the same file.
        _teamDataManager.checkData();
        return _teamDataManager;
    }

    public static TeamDataManager getInstance(final JSONObject obj) {

        if (_teamDataManager == null) {
            synchronized (TeamDataManager.class) {
                if (_teamDataManager == null) {
                    _teamDataManager = new TeamDataManager();
                }
            }
        }

        // Parses obj on every call, replacing the current lists even when an instance already
        // exists.
        _teamDataManager.parseFromData(obj);
        return _teamDataManager;
    }
    
    /**
     * Requests the teams without blocking; on success the response is parsed into the singleton,
     * and afterwards the caller's callback gets the same status, error and flag whether the
     * request succeeded or failed.
     */
    public void updateTeamData(final KBOHttpResponseHandler callback){
    	KBONetwork.nonBlockNetwork().getTeams(new KBOHttpResponseHandler() {
			@Override
			public void onResult(int statusCode, Throwable error, boolean isFaild) {
				if (!isFaild) {
					JSONObject resultObj = getResultJSON();
					TeamDataManager.getInstance().parseFromData(resultObj);
				}
				callback.onResult(statusCode, error, isFaild);
			}
		});
    }

    @Override
    public void parseFromData(JSONObject obj) {

        // The backup is written before parsing, so checkData can rebuild the lists from the last
        // response received.
        File backupPath = new File(C.Directory.Backup(null), mBackupFileName);
        JKJSONExtension.saveToFile(obj, backupPath);

        JSONArray datas = JKJSONExtension.optJSONArray(obj, "data");
        // A new list replaces the one loaded before (from the backup or an earlier refresh).
        mTeams.clear();
        mAllTeams.clear();
        for (int i = 0; i < datas.length(); i++) {
            JSONObject data = datas.optJSONObject(i);
            String code = JKJSONExtension.optString(data, "code");
            TeamData team = new TeamData();
            team.parseFromData(data);
            // mTeams receives only type "T" entries, in response order; every entry, including
            // those, also goes to mAllTeams.
            if ("T".equals(team.mType)) {
                mTeams.add(team);
            }
            mAllTeams.add(team);
        }
    }

    public class TeamData implements JSONArrayList.JSONParser, JKArrayList.JKArrayListInterface {
        public String mCode;
        public String mName;
        public String mType;

        public String mSpcode;
        public String mSpname;

        public int mPriority;
        public int mLogoIndex;
        public String mIconUrl;

        @Override
        public void parseFromData(JSONObject obj) {
            mCode = JKJSONExtension.optString(obj, "code");
            mName = JKJSONExtension.optString(obj, "name");
            mType = JKJSONExtension.optString(obj, "type");

            mSpcode = JKJSONExtension.optString(obj, "spcode");
            mSpname = JKJSONExtension.optString(obj, "spname");

            mPriority = obj.optInt("priority");
            mLogoIndex = obj.optInt("logo");
            mIconUrl = JKJSONExtension.optString(obj, "icon_url");
        }

        @Override
        public JSONObject encodeData() {
            return null;
        }

        @Override
        public String getHashKey() {
            return mCode;
        }

        /**
         * A non-empty icon URL takes priority over the bundled logo. If a copy is already in the
         * marker directory, it is decoded at once; otherwise a download starts and the view is
         * updated later, only if a bitmap arrives. Without a URL, mLogoIndex selects a resource
         * from the club logo array, and an index with no resource (id 0) leaves the view
         * unchanged.
         */
        public void adjustTeamLogo(final ImageView targetView) {

            Bitmap logoBitmap = null;
            if (mIconUrl != null && mIconUrl.length() > 0) {
                File path = C.Directory.Marker(null);
                if (AUILHelper.checkFileFromUrl(path, mIconUrl)) {
                    logoBitmap = AUILHelper.bitmapFromFileWithUrl(null, path, mIconUrl);
                } else {
                    AUILHelper.bitmapFromNetwork(mIconUrl, C.Directory.Marker(null), new AUILHelper.OnReceivedBitmap() {
                        @Override
                        public void onReceivedBitmap(Bitmap bitmap, boolean isDirect, Uri sourceUri) {
                            if (bitmap != null)
                                targetView.setImageBitmap(bitmap);
                        }
                    });
                }
            } else {
                final int logoId = KBOHelper.getClubLogos(targetView.getContext()).getResourceId(mLogoIndex, 0);
                if (logoId != 0)
                    logoBitmap = BitmapFactory.decodeResource(targetView.getContext().getResources(), logoId);  
            }
            
            if (logoBitmap != null) {
                targetView.setImageBitmap(logoBitmap);
            }
        }
    }

    @Override
    public JSONObject encodeData() {
        return null;
    }
    
    /**
     * Loads from the backup only when mAllTeams is empty, so repeated calls cost just a size check
     * once data is present.
     */
    public void checkData() {
        if (mAllTeams.size() == 0) {
            File backupPath = new File(C.Directory.Backup(null), mBackupFileName);
            
            if (backupPath.exists()) {
                JSONObject backObj = JKJSONExtension.loadFromFile(backupPath);
                this.parseFromData(backObj);
            }
        }
    }
    
    /**
     * type chooses the field compared with code: "origin_code" for mCode, "spcode" for mSpcode,
     * "spname" for mSpname. The loop never stops early, so the last matching index is returned,
     * and 0 is returned when nothing matches.
     */
    public int getIndexFromCode(String code, String type) {    	
    	int tIndex = 0;
    	for (int ll = 0; ll < mAllTeams.size(); ll++) {
    		if (code.equals(mAllTeams.get(ll).mCode) && type == "origin_code") {
    			tIndex = ll;
    		} 
    		else if (code.equals(mAllTeams.get(ll).mSpcode) && type == "spcode") {
    			tIndex = ll;
    		} 
    		else if (code.equals(mAllTeams.get(ll).mSpname) && type == "spname") {
    			tIndex = ll;
    		}
    	}
    	
    	return tIndex;
    }
    
    /**
     * Returns the first team that matches under the same type rule, or null when none matches.
     */
    public TeamData getTeamFromCode(String code, String type) {    	
    	TeamData tData = null;
    	for (int ll = 0; ll < mAllTeams.size(); ll++) {
    		tData = mAllTeams.get(ll);
    		if (code.equals(tData.mCode) && type == "origin_code") {
    			return tData; 
    		}
    		else if (code.equals(tData.mSpcode) && type == "spcode") {
    			return tData; 
    		}
    		else if (code.equals(tData.mSpname) && type == "spname") {
    			return tData; 
    		}
    	}
    	
    	return null;
    }
    
    public String getTypeFromCode(String code, String type) {    	
    	// Defaults to lowercase "t" when no entry matches; otherwise the type of the last match is
    	// returned.
    	String tType = "t";
    	for (int ll = 0; ll < mAllTeams.size(); ll++) {
    		if (code.equals(mAllTeams.get(ll).mCode) && type == "origin_code") {
    			tType = mAllTeams.get(ll).mType; 
    		}
    		else if (code.equals(mAllTeams.get(ll).mSpcode) && type == "spcode") {
    			tType = mAllTeams.get(ll).mType;
    		}
    		else if (code.equals(mAllTeams.get(ll).mSpname) && type == "spname") {
    			tType = mAllTeams.get(ll).mType;
    		}
    	}
    	
    	return tType;
    }

}
