/*
 * Keeps the marker data for one map screen: the full list, the displayed or filtered list, and the
 * "special" entries. Flow: createMapDatas or reloadData fetches a location through
 * MyLocationHelper, then builds a controller for the data type. The controller is handed this
 * manager, which implements its callback, and updatedData stores the result. Each change
 * increments mDataKey, so views can call isNewData with the key they last drew and redraw only
 * when it differs. One static instance is current at a time, and the category list is also shared
 * statically.
 */
package kr.co.telrira.redss.app.data;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import kr.co.telrira.redss.app.controller.MapDataController;
import kr.co.telrira.redss.app.controller.MemberMapDataController;
import kr.co.telrira.redss.app.controller.StoreMapDataController;
import kr.co.telrira.redss.app.helper.MyLocationHelper;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;
import kr.co.telrira.redss.app.util.JKListSelector;
import kr.co.telrira.redss.app.util.JKLocationManager;
import kr.co.telrira.redss.app.util.JSONArrayList;
import kr.co.telrira.redss.app.util.Utils;

import org.json.JSONArray;

public class MapDataManager implements MapDataController.MapDataControllerCallback {

    /**
     * Replaced by each createMapDatas call and cleared by releaseMapDatas.
     */
    private static MapDataManager _currentMapDataMgr;
    /**
     * Null until selectCategoryList receives a successful reply, then shared by every instance.
     */
    private static JSONArrayList<ShopCategory> mCategories = null;
    private ShopCategory mCurrentCategory;
    
    private int mDataType;
    /**
     * Full result from the last updatedData. It, mMapDatas and mSpecialDatas are null until then,
     * so the find and search methods throw if called earlier.
     */
    private ArrayList<KBOMapData> mOriginDatas;
    /**
     * The list shown: non-special entries with the nearest special one first, or the search
     * matches after searchData.
     */
    private ArrayList<KBOMapData> mMapDatas;
    private ArrayList<KBOMapData> mSpecialDatas;
    
    /**
     * Counter bumped on every data change. isNewData compares it to a caller's saved value.
     */
    private double                  mDataKey = 0;
    private String                  mSearchKeyword = "";

    /**
     * Registered as current before loading starts, so getCurrentMapDatas returns it while data is
     * still arriving.
     */
    public static MapDataManager createMapDatas(Context ctx, int datatype, ShopCategory category, KBOHttpResponseHandler_old complete) {
        MapDataManager mgr = new MapDataManager(ctx);
        _currentMapDataMgr = mgr;
        mgr.updateData(ctx, datatype, category, complete);
        return mgr;
    }
    
    public static MapDataManager getCurrentMapDatas() {
        return _currentMapDataMgr;
    }
    
    public static void releaseMapDatas() {
        _currentMapDataMgr = null;
    }
    
    /**
     * The context argument is not kept.
     */
    private MapDataManager(Context ctx) {
        
    }
    
    public MapDataController createDataController(KBOMapData mapData) {
        // Only StoreMapData gets a controller; any other type returns null.
        if (mapData instanceof StoreMapData) {
            StoreMapDataController controller = new StoreMapDataController(this, this);
            return controller;
        }
        return null;
    }
    
    public MapDataController getCurrentController() {
        // Builds a fresh controller on each call instead of reusing one.
        MapDataController controller = createDataController(mDataType);
        return controller;
    }
    
    public MapDataController createDataController(int datatype) {
        // Type 2 gives a store controller; any other value falls through to a member controller.
        // This manager is passed in both constructor arguments.
        if (datatype == 2) {
            StoreMapDataController controller = new StoreMapDataController(this, this);
            return controller;
        }
        MemberMapDataController controller = new MemberMapDataController(this, this);
        return controller;
    }
    
    public int getCurrentDataType() {
        return mDataType;
    }
    
    public ArrayList<KBOMapData> getMapDatas() {
        return mMapDatas;
    }
    
    public ArrayList<KBOMapData> getSpecialDatas() {
        return mSpecialDatas;
    }
    
    public void initFlags() {
        mSearchKeyword = "";
    }
    
    public double getDataKey() {
        return mDataKey;
    }
    
    public void increaseDataKey() {
        mDataKey ++;
    }
    
    public boolean isNewData(double datakey) {
        return mDataKey != datakey;
    }
    
    @Override
    public void updatedData(ArrayList<KBOMapData> datas, int datatype, ShopCategory category) {
        // The key changes first so any view holding the old key sees new data.
        mDataKey ++;
        mCurrentCategory = category;
        mDataType = datatype;
        mOriginDatas = datas;
        mSpecialDatas = new ArrayList<>();
        mMapDatas = new ArrayList<>();
        // Each entry goes into exactly one of the special and regular lists.
        for (KBOMapData mapData : mOriginDatas) {
            if (mapData.isSpecial()) {
                mSpecialDatas.add(mapData);
            } else {
                mMapDatas.add(mapData);
            }
        }
        
        if (mSpecialDatas.size() > 0) {
            // Distances are refreshed only for special entries and only when a location is known;
            // otherwise the sort uses whatever distances they already carry.
            final Location myLoc = MyLocationHelper.getInstance().getCurrentLocation();
            if (myLoc != null) {
                calcDistance(new LatLng(myLoc.getLatitude(), myLoc.getLongitude()), mSpecialDatas);
            }
            Collections.sort(mSpecialDatas, new Comparator<KBOMapData>() {
                @Override
                public int compare(KBOMapData lhs, KBOMapData rhs) {
                    return Double.compare(lhs.getDistacne(), rhs.getDistacne());
                }
            });
            
            // nearest special entries go to the top of the list
            int showCnt = 1;
            // showCnt starts at 1 and the list is non-empty here, so this branch is not taken and
            // exactly one entry is placed. For example, specials at 5, 1 and 3 km sort to 1, 3, 5,
            // and the 1 km entry goes to index 0 of mMapDatas. The others stay only in
            // mSpecialDatas.
            if (mSpecialDatas.size() < 1) {
                showCnt = mSpecialDatas.size();
            }
            for (int i = 0; i < showCnt; i++) {
                KBOMapData data = mSpecialDatas.get(i);
                mMapDatas.add(i, data);
            }
        }
        
        // Resetting the keyword lets a later non-empty searchData refilter the new data.
        initFlags();
    }
    
    /**
     * Reloads with the stored type and category after fetching a fresh location.
     */
    public void reloadData(final Context ctx, final KBOHttpResponseHandler_old handler) {
        updateData(ctx, mDataType, mCurrentCategory, handler);
    }
    
    /**
     * Same reload, but with a location the caller already has.
     */
    public void reloadData(final Location loc, final KBOHttpResponseHandler_old handler) {
        updateData(loc, mDataType, mCurrentCategory, handler);
    }
    
    public void updateData(final Context ctx, final int datatype, final ShopCategory category, final KBOHttpResponseHandler_old handler) {
        final MyLocationHelper helper = MyLocationHelper.getInstance();
        helper.updateCurrentLocation(ctx, new JKLocationManager.onLocationUpdate() {

            @Override
            public void updatedLocation(JKLocationManager manager, Location newloc, Location oldloc, Throwable err) {
                // A location error is reported straight to the handler as status 200 with fail
                // set, and no data request is made.
                if (err != null) {
                    handler.requestCallResult(null, 200, err, true);
                } else {
                    MapDataManager.this.updateData(newloc, datatype, category, handler);
                }
            }
        });
    }
    
    public void updateData(Location loc, int datatype, ShopCategory category, KBOHttpResponseHandler_old handler) {
        // The controller does the network work; results come back through this manager as its
        // callback.
        MapDataController controller = createDataController(datatype);
        controller.updateData(loc, datatype, category, handler);
    }
    
    public KBOMapData findWithMarkerID(String marker) {
        // Linear scan of the full list, so it also finds entries hidden by a search; the first
        // match wins.
        for (KBOMapData mapData : mOriginDatas) {
            if (mapData.getMarkerID().equals(marker)) {
                return mapData;
            }
        }
        return null;
    }
    
    public ShopCategory getCurrentCategory() {
        return mCurrentCategory;
    }
    
    public KBOMapData findWithStoreID(String storeid) {
        for (KBOMapData mapData : mOriginDatas) {
            // Only store entries are checked; member entries are skipped.
            if (mapData instanceof StoreMapData) {
                StoreData storeData = ((StoreMapData)mapData).mStoreData;
                if (storeData.mStoreID.equals(storeid)) {
                    return mapData;
                }
            }
        }
        return null;
    }
    
    public KBOMapData findWithMemberID(String memid) {
        for (KBOMapData mapData : mOriginDatas) {
            // Only member entries are checked, matched on mId.
            if (mapData instanceof MemberMapData) {
                MemberData memData = ((MemberMapData)mapData).mMemberData;
                if (memData.mId.equals(memid)) {
                    return mapData;
                }
            }
        }
        return null;
    }
    
    public void releasedFriend(ArrayList<String> releasedArray) {
        // Acts only when the current type is 1. It walks mMapDatas, so entries hidden by an active
        // search keep their friend flag.
        if (mDataType == 1) {
            for (KBOMapData data : mMapDatas) {
                if (data instanceof MemberMapData) {
                    MemberData memData = ((MemberMapData)data).mMemberData;
                    if (releasedArray.contains(memData.getUserID())) {
                        memData.mMyFriend = false;
                    }
                }
            }
            // Bumped so views redraw the changed friend markers.
            increaseDataKey();
        }
    }
    
    public static void selectCategoryList(final Context ctx, final String currentCategory, final DialogInterface.OnClickListener listener) {
        // Static: fetches categories with a blocking request and caches them in mCategories, then
        // shows a picker with currentCategory preselected. On failure it shows the error message
        // in a dialog.
        KBONetwork_old.blockNetwork(ctx).getShopCategories(new KBOHttpResponseHandler_old(true) {
            @Override
            public void onResult(int statusCode, Throwable error, boolean fail) {
                if (fail) {
                    Utils.noticeDialog(ctx, error.getMessage());
                } else {
                    JSONArray array = getResult().optJSONArray("data");
                    mCategories = new JSONArrayList<>(array, ShopCategory.class);
                    JKListSelector.popupMenu(ctx, "카테고리 선택", mCategories, currentCategory, listener);
                }
            }
        });
    }
    
    public static JSONArrayList<ShopCategory> getCategoryList() {
        return mCategories;
    }
    
    public String getSearchKeyword() {
        return mSearchKeyword;
    }
    
    public void searchData(String keyword) {
        // Null is treated as "". The comparison ignores case, so changing only the case of the
        // keyword does not refilter.
        if (keyword == null) {
            keyword = "";
        }
        if (!mSearchKeyword.equalsIgnoreCase(keyword)) {
            mSearchKeyword = keyword;
            mMapDatas.clear();
            if (keyword.length() == 0) {
                // Clearing the search restores every entry in original order, including the
                // special ones that updatedData had kept out of this list.
                mMapDatas.addAll(mOriginDatas);
            } else {
                for (KBOMapData mapData : mOriginDatas) {
                    if (mapData.isContainKeyword(keyword)) {
                        mMapDatas.add(mapData);
                    }
                }
            }
            // Bumped only when the keyword actually changed.
            mDataKey ++;
        }
    }

    
    /**
     * Updates every entry's distance but does not re-sort any list.
     */
    public void calcDistance(LatLng originPos) {
        for (KBOMapData mapData : mOriginDatas) {
            mapData.setDistanceFrom(originPos);
        }
    }
    
    /**
     * Same update, limited to the given list; updatedData uses it for the special entries only.
     */
    private void calcDistance(LatLng originPos, ArrayList<KBOMapData> datas) {
        for (KBOMapData mapData : datas) {
            mapData.setDistanceFrom(originPos);
        }
    }
}
