/*
 * Fetches stores near a location, filtered by an optional category, and turns each returned entry
 * into a map item. updateData reads the search range, issues a non-blocking request and, on
 * success, hands the range-filtered items to the shared callback before always forwarding the
 * outcome to the caller's handler. It also restores the store list screen, supplies the list
 * adapter and inflates the store detail view.
 */
package kr.co.telrira.redss.app.controller;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.MapDataAdapter;
import kr.co.telrira.redss.app.adapter.StoreMapListAdapter;
import kr.co.telrira.redss.app.custom.MapDetailView;
import kr.co.telrira.redss.app.data.KBOMapData;
import kr.co.telrira.redss.app.data.MapDataManager;
import kr.co.telrira.redss.app.data.ShopCategory;
import kr.co.telrira.redss.app.data.StoreData;
import kr.co.telrira.redss.app.data.StoreMapData;
import kr.co.telrira.redss.app.helper.MyLocationHelper;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;
import kr.co.telrira.redss.app.scene.LocationFragment;
import kr.co.telrira.redss.app.util.JKJSONExtension;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreMapDataController extends MapDataController {

	public StoreMapDataController(MapDataManager dataMgr, MapDataControllerCallback callback) {
		super(dataMgr, callback);
	}

	@Override
	public void updateData(Location location, final int transId, final ShopCategory category, final KBOHttpResponseHandler_old handler) {
		MyLocationHelper locationHelper = MyLocationHelper.getInstance();
		final int searchRange = locationHelper.getSearchRange();
		// A null category means no filter, so null is sent as the category code.
		String categoryCode = (category == null) ? null : category.mCategoryCode;
		KBONetwork_old.nonBlockNetwork().getStoreList(location.getLatitude(), location.getLongitude(), searchRange, categoryCode, new KBOHttpResponseHandler_old(false) {

			@Override
			public void onResult(int stateCode, Throwable error, boolean failed) {
				if(!failed) {
					ArrayList<KBOMapData> storeMapDatas = new ArrayList<KBOMapData>();
					
					// If the data field is missing or not an array, the callback still fires with
					// an empty list.
					JSONArray dataArr = JKJSONExtension.optJSONArray(getResult(), "data");	
					if(dataArr != null) {			
						for(int ii=0; ii<dataArr.length(); ii++) {
							JSONObject data = dataArr.optJSONObject(ii);
							StoreData storeData = new StoreData();
							storeData.parseFromData(data);
							// The server's list is filtered again on distance; with a range of
							// 1000, an entry at 1200 is skipped.
							if(storeData.mDistance > searchRange)
								continue;
							
							StoreMapData storeMapData = new StoreMapData(storeData);
							storeMapDatas.add(storeMapData);
						}
					}				
					mCallback.updatedData(storeMapDatas, transId, category);
				}
				// Runs whether or not the request failed, after the callback on success.
				handler.requestCallResult(this, stateCode, error, failed);				
			}
		});	
	}

	@Override
	public void updateListUI(LocationFragment.LocationList listUI) {
		listUI.member_ib.setImageResource(R.drawable.selector_map_toggle_member);		
		// Shows the category and map sections that the member view hides, and hides the message
		// area.
		listUI.category_ll.setVisibility(View.VISIBLE);
		listUI.map_ll.setVisibility(View.VISIBLE);
		listUI.message_ll.setVisibility(View.GONE);
		
		ShopCategory category = mDataMgr.getCurrentCategory();
		// With no current category the button shows a fixed all-categories label; otherwise it
		// shows the category's toString text.
		if(category==null)
			listUI.category_bt.setText("전체선택");
		else
			listUI.category_bt.setText(category.toString());
	}
	
	@Override
	public MapDataAdapter getListAdapter(Context context) {
		// The manager's list is passed as it is, with no extra first row as in the member list.
		return new StoreMapListAdapter(context, mDataMgr.getMapDatas());	
	}
		
	@Override
	public MapDetailView createDetailView(Activity activity, ViewGroup viewGroup) {
		LayoutInflater mLayoutInflater = activity.getLayoutInflater();
		// Inflated with attachToRoot false, so it takes the parent's layout params but is not
		// added; the caller must attach it. The cast fails if the layout root is not a
		// MapDetailView.
		MapDetailView mapListItem = (MapDetailView)mLayoutInflater.inflate(R.layout.inflate_storemapdetail, viewGroup, false);
		return mapListItem;		
	}
	
}
