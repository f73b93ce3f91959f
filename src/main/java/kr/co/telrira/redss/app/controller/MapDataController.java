/*
 * Base controller for one kind of map data. Subclasses fetch items near a location, report them
 * through the callback, set up the list screen and supply list adapters and detail views. Every
 * method here does nothing or returns null.
 */
package kr.co.telrira.redss.app.controller;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.ViewGroup;

import java.util.ArrayList;

import kr.co.telrira.redss.app.adapter.MapDataAdapter;
import kr.co.telrira.redss.app.custom.MapDetailView;
import kr.co.telrira.redss.app.data.KBOMapData;
import kr.co.telrira.redss.app.data.MapDataManager;
import kr.co.telrira.redss.app.data.ShopCategory;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.scene.LocationFragment;

public class MapDataController {
	/**
	 * Receives the parsed items with the transaction id and category given to updateData, so a
	 * caller can match each result to its request.
	 */
	public interface MapDataControllerCallback {
		void updatedData(ArrayList<KBOMapData> dataArr, int transId, ShopCategory category);
	}
	

	protected MapDataManager mDataMgr;
	protected MapDataControllerCallback mCallback;

	public MapDataController(MapDataManager dataMgr, MapDataControllerCallback callback) {
		mDataMgr = dataMgr;
		mCallback = callback;
	}

	/**
	 * The default makes no request and never calls the callback or the handler.
	 */
	public void updateData(Location location, int transId, ShopCategory category, KBOHttpResponseHandler_old handler) {}
	public void updateListUI(LocationFragment.LocationList listUI) {}
	public MapDataAdapter getListAdapter(Context context) { return null; }
	public MapDetailView createDetailView(Activity activity, ViewGroup viewGroup) { return null; }
}
