/*
 * Fetches members near a location in a non-blocking request and turns each returned entry into a
 * map item. On success it passes the range-filtered items to the shared callback, then always
 * forwards the outcome to the caller's handler. It also sets up the member list screen and builds
 * an adapter that puts the current user first.
 */
package kr.co.telrira.redss.app.controller;

import android.content.Context;
import android.location.Location;
import android.view.View;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.MapDataAdapter;
import kr.co.telrira.redss.app.adapter.MemberMapListAdapter;
import kr.co.telrira.redss.app.data.KBOMapData;
import kr.co.telrira.redss.app.data.MapDataManager;
import kr.co.telrira.redss.app.data.MemberData;
import kr.co.telrira.redss.app.data.MemberMapData;
import kr.co.telrira.redss.app.data.ShopCategory;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.MyLocationHelper;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;
import kr.co.telrira.redss.app.scene.LocationFragment;
import kr.co.telrira.redss.app.util.JKJSONExtension;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberMapDataController extends MapDataController {

	public MemberMapDataController(MapDataManager dataMgr, MapDataControllerCallback callback) {
		super(dataMgr, callback);
	}
	
	@Override
	public void updateData(Location location, final int transId, final ShopCategory category, final KBOHttpResponseHandler_old handler) {
		MyLocationHelper locationHelper = MyLocationHelper.getInstance();
		// Read once and captured as final, so the response filters with the same range that was
		// sent in the request.
		final int searchRange = locationHelper.getSearchRange();
		KBONetwork_old.nonBlockNetwork().getMemberList(location.getLatitude(), location.getLongitude(), searchRange, new KBOHttpResponseHandler_old(false) {
			@Override
			public void onResult(int stateCode, Throwable error, boolean failed) {
				if(!failed) {
					ArrayList<KBOMapData> memberMapDatas = new ArrayList<KBOMapData>();
					
					// If the data field is missing or not an array, the list stays empty and the
					// callback still fires with zero items.
					JSONArray dataArr = JKJSONExtension.optJSONArray(getResult(), "data");
					if(dataArr != null) {			
						for(int ii=0; ii<dataArr.length(); ii++) {
							JSONObject data = dataArr.optJSONObject(ii);
							MemberData memberData = new MemberData();
							memberData.parseFromData(data);
							// Entries past the range are dropped here; with a range of 3000, an
							// entry at 3500 is skipped and one at 3000 is kept.
							if(memberData.mDistance > searchRange)
								continue;
							
							MemberMapData memberMapData = new MemberMapData(memberData);
							memberMapDatas.add(memberMapData);
						}
					}				
					mCallback.updatedData(memberMapDatas, transId, category);
				}
				// Runs after both success and failure, and after the callback on success, so the
				// caller always learns that the request ended.
				handler.requestCallResult(this, stateCode, error, failed);
			}
		});	
	}

	@Override
	public void updateListUI(LocationFragment.LocationList listUI) {
		listUI.member_ib.setImageResource(R.drawable.selector_map_toggle_store);
		// The member list has no map or category controls, so both sections are hidden.
		listUI.map_ll.setVisibility(View.GONE);
		listUI.category_ll.setVisibility(View.GONE);
	}
	
	@Override
	public MapDataAdapter getListAdapter(Context context) {
		UserInformation userInfo = UserInformation.getInstance();
		MemberData memberData = userInfo.convertMemberData();
		MemberMapData memberMapData = new MemberMapData(memberData);
		
		// The copy lets the user be inserted at index 0 without touching the manager's list; three
		// members become four rows, with the user first.
		ArrayList<KBOMapData> tempDataArr = new ArrayList<KBOMapData>(mDataMgr.getMapDatas());
		tempDataArr.add(0, memberMapData);
		
		return new MemberMapListAdapter(context, tempDataArr);		
	}

}
