/*
 * Holds one member's profile and map position, and moves it between three forms: server JSON read
 * by parseFromData, JSON written by encodeData (which getContentValues stores as a database row),
 * and an Android Parcel. parseFromData and encodeData use the same keys, so encoded data can be
 * parsed back, except that latitude, longitude and distance are never encoded and come back as 0.
 * writeToParcel and readFromParcel must keep the same field order. The fields are public and are
 * read and set directly by callers such as MemberMapData.
 */
package kr.co.telrira.redss.app.data;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.util.JKArrayList;
import kr.co.telrira.redss.app.util.JKJSONExtension;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 맴버 데이타
 * 
 */
public class MemberData extends KBOBaseData implements JKArrayList.JKArrayListInterface, Parcelable {

    /**
     * 위치정보
     */
    public double mLatitude, mLongitude, mDistance;

    /** 친구 정보 */
    public boolean mMyFriend;

    /**
     * 아이디
     */
    public String mId = "";

    /**
     * 닉네임
     */
    public String mNickName = "";

    /**
     * 프로필이미지
     */
    public String mProfileImgUrl = "";

    /**
     * 상태메세지
     */
    public String mStatusMessage = "";

    /**
     * 응원타입
     */
    public String mCheerType = "";

    /**
     * 성별
     */
    public String mSex = "";

    /** 좋아하는 팀 */
    public String mFavor_team = "";

    /**
     * 생년월일
     */
    public Date mBirthDay = null;

    /**
     * 프로필 서브 이미지
     */
    public ArrayList<String> mSubImageUrls = new ArrayList<String>();

    @Override
    public String getUserID() {
        return mId;
    }

    @Override
    public String getNickName() {
        return mNickName;
    }

    @Override
    public String getThumbnailUrl(String suffix) {
        // An empty profile URL yields "" whatever the suffix; otherwise the suffix is appended as
        // is, so "p.jpg" with "_s" gives "p.jpg_s".
        if (mProfileImgUrl.length() == 0)
            return "";
        if (suffix != null)
            return mProfileImgUrl + suffix;
        return mProfileImgUrl;
    }

    @Override
    public void parseFromData(JSONObject member) {
        // A new formatter per call keeps calls from sharing SimpleDateFormat state; encodeData
        // uses the same yyyy-MM-dd pattern, so birthdays round-trip.
        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);

        mId = member.optString("id");

        // Missing coordinates or distance default to 0.
        mLatitude = member.optDouble("lat", 0);
        mLongitude = member.optDouble("lng", 0);
        mDistance = member.optDouble("distance_in_km", 0);
        mMyFriend = member.optBoolean("myfriend");

        // Every field below comes from the nested "profile" object, not the top level.
        JSONObject profile = member.optJSONObject("profile");

        mNickName = JKJSONExtension.optString(profile, "nickname");
        mProfileImgUrl = JKJSONExtension.optString(profile, "profile_main_img");
        mCheerType = JKJSONExtension.optString(profile, "cheer_type");
        mFavor_team = JKJSONExtension.optString(profile, "favor_team");

        String birthday = JKJSONExtension.optString(profile, "birthday");
        // An empty or unparseable birthday leaves mBirthDay at whatever value it already had; a
        // parse failure is only logged.
        if (birthday.length() > 0) {
            try {
                mBirthDay = dateFmt.parse(birthday);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        mSex = JKJSONExtension.optString(profile, "sex");
        mStatusMessage = JKJSONExtension.optString(profile, "status");

        JSONArray subImgs = JKJSONExtension.optJSONArray(profile, "profile_sub_img");
        // The list is cleared first so re-parsing replaces old sub images rather than adding to
        // them, and empty entries are dropped.
        mSubImageUrls.clear();
        for (int i = 0; i < subImgs.length(); ++i) {
            String url = subImgs.optString(i, "");
            if (url.length() > 0)
                mSubImageUrls.add(url);
        }

    }

    @Override
    public JSONObject encodeData() {
        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
        JSONObject data = new JSONObject();
        try {
            data.put("id", mId);
            data.put("myfriend", mMyFriend);
            JSONObject profile = new JSONObject();
            profile.put("nickname", mNickName);
            profile.put("profile_main_img", mProfileImgUrl);
            profile.put("cheer_type", mCheerType);
            profile.put("favor_team", mFavor_team);
            // The birthday key is left out when unknown, which parseFromData reads back as an
            // empty birthday and skips.
            if (mBirthDay != null)
                profile.put("birthday", dateFmt.format(mBirthDay));
            profile.put("sex", mSex);
            profile.put("status", mStatusMessage);

            // The sub image array is written only when non-empty.
            if (mSubImageUrls.size() > 0) {
                JSONArray subImgs = new JSONArray(mSubImageUrls);
                profile.put("profile_sub_img", subImgs);
            }
            data.put("profile", profile);
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSON failure yields null rather than a partial object; getContentValues calls
            // toString on this result directly.
            data = null;
        }
        return data;
    }

    public MemberData() {
        super(1);
    }

    @Override
    public ContentValues getContentValues() {
        // The row is keyed by member_id, and its json_data column holds the full encodeData
        // output, so the stored member can be restored through parseFromData.
        ContentValues value = new ContentValues();
        value.put("member_id", mId);
        value.put("data_type", getDataType());
        value.put("json_data", encodeData().toString());
        return value;
    }

    /**
     * 생년월일 리턴
     * 
     * @return 생년월일 날짜값
     */
    public Date getBirthDay() {
        return mBirthDay;
    }

    /**
     * 나이를 리턴한다.
     * 
     * @return 나이값
     */
    public int getAge() {
        // With no birthday the age is 0.
        if (mBirthDay == null)
            return 0;
        Date birthDay = getBirthDay();
        Date now = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(birthDay);
        int birthYear = cal.get(Calendar.YEAR);

        cal.setTime(now);
        int nowYear = cal.get(Calendar.YEAR);
        // Only calendar years are compared, and one is added, so month and day play no part: born
        // in year Y and asked in year Y+30, the result is 31 even before the birthday comes round.
        int age = (nowYear - birthYear) + 1;
        return age;
    }

    /**
     * 생년월일 문자열 포멧2
     * 
     * @return String date (yyyy.MM.dd)
     */
    public String getBirthDayString() {
        if (mBirthDay == null)
            return "";

        // Uses dots for display, unlike the hyphens used in the JSON.
        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
        String dateString = dateFmt.format(getBirthDay());
        return dateString;
    }

    /**
     * 성별이 남자이면 true 아니면 false
     * 
     * @return boolean
     */
    public boolean isMan() {
        return C.SEX_CODES[0].equals(mSex);
    }

    /**
     * 성별이 여자이면 true 아니면 false
     * 
     * @return boolean
     */
    public boolean isWoman() {
        return C.SEX_CODES[1].equals(mSex);
    }

    /**
     * 성별값으로 맨(남자), 우먼(여자) 스트링을 만든다.
     * 
     * @return 남자, 여자
     */
    public String getSexString() {
        // Woman is tested first; a value that matches neither code gives an empty string.
        if (isWoman())
            return "여자";
        else
            if (isMan())
                return "남자";
        return "";
    }

    public TeamDataManager.TeamData getMyTeam() {
        // Looks up the favourite team code in the shared team table held by TeamDataManager.
        return TeamDataManager.getInstance().mTeams.get(mFavor_team);
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeDouble(mDistance);
        // The boolean is written as one byte, 1 or 0, and is read back by comparing it with 1.
        dest.writeByte((byte) (mMyFriend ? 1 : 0));
        dest.writeString(mNickName);
        dest.writeString(mProfileImgUrl);
        dest.writeString(mStatusMessage);
        dest.writeString(mCheerType);
        dest.writeString(mSex);
        dest.writeString(mFavor_team);

        // A null birthday is written as 0, so on reading, 0 means no birthday.
        long time = mBirthDay == null ? 0 : mBirthDay.getTime();
        dest.writeLong(time);

        dest.writeStringList(mSubImageUrls);
    }

    public void readFromParcel(Parcel in) {
        mId = in.readString();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mDistance = in.readDouble();
        mMyFriend = in.readByte() == 1 ? true : false;
        mNickName = in.readString();
        mProfileImgUrl = in.readString();
        mStatusMessage = in.readString();
        mCheerType = in.readString();
        mSex = in.readString();
        mFavor_team = in.readString();
        long time = in.readLong();
        // For 0 the field is left untouched, which is null for an object built through the Parcel
        // constructor.
        if (time != 0)
            mBirthDay = new Date(time);
        // readStringList fills an existing list, so a fresh one is created first.
        mSubImageUrls = new ArrayList<String>();
        in.readStringList(mSubImageUrls);
    }

    /**
     * Android needs this static CREATOR to rebuild MemberData objects from a Parcel.
     */
    public static final Creator<MemberData> CREATOR = new Creator<MemberData>() {
        @Override
        public MemberData createFromParcel(Parcel in) {
            return new MemberData(in);
        }

        @Override
        public MemberData[] newArray(int size) {
            return new MemberData[size];
        }
    };

    public MemberData(Parcel in) {
        // this() runs the normal setup, including the KBOBaseData constructor, before the Parcel
        // values overwrite the fields.
        this();
        readFromParcel(in);
    }

    @Override
    public String getHashKey() {
        // The member id serves as the hash key, so two objects with the same id share a key.
        return mId;
    }

    public void setmProfileImgUrl(String url) {
        mProfileImgUrl = url;
    }

    /**
     * 성별값을 설정한다.
     * 
     * @param sex
     */
    public void setmSex(String sex) {
        mSex = sex;
    }

    public String getmFavor_team() {
        return mFavor_team;
    }

}
