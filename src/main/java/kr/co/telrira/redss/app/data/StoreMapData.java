/*
 * Adapts a StoreData to the map layer: the constructor copies its pin image name, distance and
 * coordinates into the marker settings, and the overrides read the store's name, address,
 * telephone and special flag.
 */
package kr.co.telrira.redss.app.data;

import com.google.android.gms.maps.model.LatLng;

import kr.co.telrira.redss.app.R;

public class StoreMapData extends KBOMapData {

    public StoreData mStoreData;

    public StoreMapData(StoreData storeData) {
        mStoreData = storeData;
        setMarkerResource(R.drawable.map_pin_store);
        setMarkerImageName(mStoreData.mPinName);
        setMarkerAnchor(0.5f, 1);
        setDistance(storeData.mDistance);
        setLocation(storeData.mLatitude, storeData.mLongitude);
    }

    @Override
    public void setDistanceFrom(LatLng location) {
        // After the base class recomputes the distance from location, the value is copied back
        // into the wrapped store so both objects agree.
        super.setDistanceFrom(location);
        if (mStoreData != null) {
            mStoreData.mDistance = getDistacne();
        }
    }

    @Override
    public boolean isSpecial() {
        return mStoreData.mSpecial;
    }

    @Override
    protected String getMarkerTitle() {
        return mStoreData.mStoreName;
    }

    @Override
    public boolean isContainKeyword(String keyword) {
        if (mStoreData.mStoreName.contains(keyword))
            return true;

        if (mStoreData.mAddress.contains(keyword))
            return true;

        if (mStoreData.mTel.contains(keyword))
            return true;
        return false;
    }

}
