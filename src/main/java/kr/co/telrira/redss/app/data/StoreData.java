/*
 * Store record decoded from one JSON object by parseFromData, holding text details, coordinates, a
 * distance and a special flag. StoreMapData wraps it to place a map marker and writes recomputed
 * distances back into mDistance.
 */
package kr.co.telrira.redss.app.data;

import kr.co.telrira.redss.app.util.JKJSONExtension;

import org.json.JSONObject;

public class StoreData extends KBOBaseData {

    public String mStoreID;
    public String mStoreName;
    public String mCate_code;
    public String mCate_nm;
    public String mTel;
    public String mAddress;
    public String mMainImageUrl;
    public String mDescription;
    public String mDetailImageUrl;

    public double mLatitude;
    public double mLongitude;

    public String mPinName;

    public double mDistance;
    public boolean mSpecial = false;

    public StoreData() {
        super(2);
    }

    @Override
    public void parseFromData(JSONObject obj) {
        mStoreID = JKJSONExtension.optString(obj, "idx");
        mStoreName = JKJSONExtension.optString(obj, "location_name");
        mCate_code = JKJSONExtension.optString(obj, "category_code");
        mCate_nm = JKJSONExtension.optString(obj, "cate_nm");
        mTel = JKJSONExtension.optString(obj, "telephone_num");
        mAddress = JKJSONExtension.optString(obj, "address_text");

        mMainImageUrl = JKJSONExtension.optString(obj, "main_image");
        mDescription = JKJSONExtension.optString(obj, "location_context");

        // When the object has no "detail_image" key, the main image URL is reused, so
        // mDetailImageUrl is never left unset in that case.
        if (obj.has("detail_image")) {
            mDetailImageUrl = JKJSONExtension.optString(obj, "detail_image");
        } else {
            mDetailImageUrl = JKJSONExtension.optString(obj, "main_image");
        }

        // org.json optDouble yields NaN for a missing or non-numeric key, so the coordinates and
        // the distance can be NaN.
        mLatitude = obj.optDouble("lat");
        mLongitude = obj.optDouble("lng");

        mDistance = obj.optDouble("distance_in_km");
        mPinName = JKJSONExtension.optString(obj, "pin_image");
        // Only "y" or "Y" marks a store as special.
        mSpecial = JKJSONExtension.optString(obj, "s_point").equalsIgnoreCase("y");
    }
}
