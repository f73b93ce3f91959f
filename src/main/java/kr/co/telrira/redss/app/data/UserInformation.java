/*
 * Holds the signed-in user's profile as one lazily created instance shared across the process.
 * parseFromData fills it from a server JSON object, and encodeData writes a subset back out as a
 * nested JSON object. Each profile setter bumps the change counter mDataKey, so a caller that
 * saved getDataKey() can later ask isNewData whether anything changed. The favourite team is also
 * saved to SharedPreferences, so a team code can still be read while logged out. The address and
 * contact fields are only set and read through their accessors, outside the JSON mapping and the
 * counter.
 */
package kr.co.telrira.redss.app.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.util.JKJSONExtension;
import kr.co.telrira.redss.app.util.JSONArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInformation implements JSONArrayList.JSONParser {
	/**
	 * volatile makes sure a thread reading this in getInstance sees a fully built object, not one
	 * still being constructed.
	 */
	private volatile static UserInformation _userInformation = null;
	
	private String mUserID = "";
	private String mUserSe = "";
	private String mUserName = "";
	private String mMobileNo = "";
	private String mNickName = "";
	private String mEmail = "";
	private String mStatusMessage = "";
	private String mSex = "";
	private String mCheerType = "";
	private String mFavor_team = "";
	
	private String address = "";//주소
	private String address_sub = "";//상세주소
	private String zip = "";//우편번호
	private String zip1 = "";//우편번호1
	private String zip2 = "";//우편번호2
	private String job = "";//직업
	private String team = "";//가입팀
	private String email = "";//이메일
	private String phone = "";//일반전화
	private String cphone = "";//휴대전화
	
	
	private Date mBirthDay = null;
	private String mMainThumbnailUrl = "";
	private ArrayList<String> mThumbnailUrls = new ArrayList<String>();
	private boolean mLoc_agree_yn;
	
	/**
	 * Change counter that starts at 0 and rises by 1 with each profile setter. parseFromData
	 * leaves it unchanged, and clear() resets it only because the next getInstance builds a new
	 * object.
	 */
	private double mDataKey = 0f;
	
	private UserInformation(){}
	
	public static UserInformation getInstance() {
		// The check is done twice. The outer one skips the lock once the object exists, and the
		// inner one stops two threads that both saw null from each building an instance.
		if(_userInformation == null){
			synchronized (UserInformation.class) {
				if(_userInformation == null){
					_userInformation = new UserInformation();
				}
			}
		}
		return _userInformation;
	}
	
	/**
	 * Drops the shared instance, so the next getInstance returns an empty object and isLogin is
	 * false. References callers already hold still point at the old object.
	 */
	public static void clear() {
		_userInformation = null;
	}
	
	public double getDataKey() {
		return mDataKey;
	}
	
	public void increaseDataKey() {
		mDataKey += 1.0f;
	}
	
	/**
	 * Example: a screen saves getDataKey() = 3.0, then setNickName raises it to 4.0, so
	 * isNewData(3.0) returns true. Exact comparison holds because the counter only ever holds
	 * whole numbers.
	 */
	public boolean isNewData(double key) {
		return mDataKey != key;
	}
	
	public boolean isLogin() {
		// Logged in means only that the user ID is non-empty, as set by setUserID or
		// parseFromData.
		return mUserID.length() > 0;
	}
	
	public String getUserID() {
		return mUserID;
	}

	public void setUserID(String userID) {
		mUserID = userID;
	}

	public String getUserName() {
		return mUserName;
	}
	
	public String getNickName() {
		return mNickName;
	}
	public void setNickName(String nickName) {
		mNickName = nickName;
		increaseDataKey();
	}
	
	public String getStatusMessage() {
		return mStatusMessage;
	}
	
	public void setStatusMessage(String value) {
		mStatusMessage = value;
		increaseDataKey();
	}
	
	public String getCheerType() {
		return mCheerType;
	}
	
	public void setCheerType(String value) {
		mCheerType = value;
		increaseDataKey();
	}
	
	/**
	 * When logged in, returns the in-memory team, or C.KBO_CODE if that is null or empty. When
	 * logged out, returns the value setMyClubCode last saved to preferences, or C.KBO_CODE if none
	 * was saved.
	 */
	public String getMyClubCodeForAd(Context ctx) {
		if (isLogin() == true) {
			if (mFavor_team == null || mFavor_team.length() == 0) {
				return C.KBO_CODE;
			} else {
				return mFavor_team;
			}
		} else {
			// Same preferences file and "favor_team" key that setMyClubCode writes.
			SharedPreferences pref = ctx.getSharedPreferences("kr.co.telrira.redss.app", Context.MODE_PRIVATE);
			return pref.getString("favor_team", C.KBO_CODE);
		}
	}
	
	public String getMyClubCode() {
		return mFavor_team;
	}
	
	public void setMyClubCode(Context ctx, String teamCode) {
		SharedPreferences pref = ctx.getSharedPreferences("kr.co.telrira.redss.app", Context.MODE_PRIVATE);
		// commit() writes synchronously, so a logged-out read in getMyClubCodeForAd right after
		// this sees the new team.
		pref.edit().putString("favor_team", teamCode).commit();
		mFavor_team = teamCode;
		increaseDataKey();
	}
	
	public Date getBirthDay() {
		return mBirthDay;
	}
	
	public void setBirthDay(long time) {
		mBirthDay = new Date(time);
		increaseDataKey();
	}
	
	public String getSex() {
		return mSex;
	}
	
	public void setSex(String code) {
		mSex = code;
		increaseDataKey();
	}
	
	public int getUserType() {
		// Returns the constant 1 whatever the user's state.
		return 1;
	}
	
	public boolean agreeLocationTerm() {
		return mLoc_agree_yn;
	}
	
	public void setAgreeLocationTerm(boolean agree) {
		mLoc_agree_yn = agree;
		increaseDataKey();
	}
	
	public String getMainProfileImageUrl() {
		return mMainThumbnailUrl;
	}
	
	public void setMainProfileImageUrl(String url) {
		mMainThumbnailUrl = url;
		increaseDataKey();
	}
	
	/**
	 * An index inside the list replaces that entry. Any index at or past the end appends instead,
	 * so index 5 on a two-item list adds the URL at position 2.
	 */
	public void modifySubProfileImageUrl(int index, String url) {
		if (mThumbnailUrls.size() > index) {
			mThumbnailUrls.set(index, url);
		} else {
			mThumbnailUrls.add(url);
		}
		increaseDataKey();
	}
	
	public String getSubProfileImageUrl(int index) {
		// An out-of-range index yields "" instead of throwing.
		return index < mThumbnailUrls.size() ? mThumbnailUrls.get(index) : "";
	}
	
	public void removeSubProfileImageUrl(int index) {
		if (index < mThumbnailUrls.size()) {
			mThumbnailUrls.remove(index);
		}
		// The counter is bumped even when the index was out of range and nothing was removed.
		increaseDataKey();
	}
	
	public MemberData convertMemberData() {
		MemberData memberData = new MemberData();
		memberData.mNickName = mNickName;
		memberData.mStatusMessage = mStatusMessage;
		memberData.mCheerType = mCheerType;
		memberData.mSex = mSex;
		memberData.mId = mUserID;
		memberData.mProfileImgUrl = mMainThumbnailUrl;
		memberData.mFavor_team = mFavor_team;
		memberData.mBirthDay = mBirthDay;
		
		memberData.mSubImageUrls.addAll(mThumbnailUrls);
		
		return memberData;
	}

	/**
	 * Overwrites the fields from the JSON without touching the counter. The sub-image list is
	 * cleared and rebuilt with empty entries skipped, and mUserSe and the address and contact
	 * fields are not read here.
	 */
	@Override
	public void parseFromData(JSONObject jsonObjectUserData) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
		
		mUserID = JKJSONExtension.optString(jsonObjectUserData, "id");
		mUserName = JKJSONExtension.optString(jsonObjectUserData, "name");
		mMobileNo = JKJSONExtension.optString(jsonObjectUserData, "mobile_no");
		String birthdayValue = JKJSONExtension.optString(jsonObjectUserData, "birthday");
		// A missing or unparseable birthday leaves the previous mBirthDay in place. Only a parse
		// failure is logged.
		if(birthdayValue.length() > 0) {
			try {
				mBirthDay = sdf.parse(birthdayValue);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		mNickName = JKJSONExtension.optString(jsonObjectUserData, "nickname");
		mSex = JKJSONExtension.optString(jsonObjectUserData, "sex");
		mEmail = JKJSONExtension.optString(jsonObjectUserData, "email");
		mCheerType = JKJSONExtension.optString(jsonObjectUserData, "cheer_type");
		mStatusMessage = JKJSONExtension.optString(jsonObjectUserData, "status");
		mMainThumbnailUrl = JKJSONExtension.optString(jsonObjectUserData, "profile_main_img");
		JSONArray arraySub = JKJSONExtension.optJSONArray(jsonObjectUserData, "profile_sub_img");
		mThumbnailUrls.clear();
		for (int i = 0; i < arraySub.length() ; i++) {
			String thumnailUrl = arraySub.optString(i, "");
			if (thumnailUrl.length() > 0) mThumbnailUrls.add(thumnailUrl);
		}
		
		mFavor_team = JKJSONExtension.optString(jsonObjectUserData, "favor_team");
		// Only "y" or "Y" means agreed. Any other value, including an empty one, gives false.
		mLoc_agree_yn = JKJSONExtension.optString(jsonObjectUserData, "loc_agree_yn").equalsIgnoreCase("y");
	}

	@Override
	public JSONObject encodeData() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
		JSONObject jsonObjectData = new JSONObject();
		try {
			jsonObjectData.put("id", mUserID);
			jsonObjectData.put("myfriend", false);
			
			JSONObject jsonObjectProfile = new JSONObject();
			jsonObjectProfile.put("nickname", mNickName);
			jsonObjectProfile.put("profile_main_img", mMainThumbnailUrl);
			
			jsonObjectProfile.put("cheer_type", mCheerType);
			jsonObjectProfile.put("favor_team", mFavor_team);
			if(mBirthDay != null){
				// Same "yyyy-MM-dd" pattern that parseFromData reads, so the date round-trips.
				jsonObjectProfile.put("birthday", sdf.format(mBirthDay));
			}
			jsonObjectProfile.put("sex", mSex);
			jsonObjectProfile.put("status", mStatusMessage);
			
			if (mThumbnailUrls.size() > 0) {
				JSONArray subArray = new JSONArray(mThumbnailUrls);
				jsonObjectProfile.put("profile_sub_img", subArray);
			}
			
			jsonObjectData.put("profile", jsonObjectProfile);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObjectData = null;
		}
		
		return jsonObjectData;
	}

	public String getmUserSe() {
		return mUserSe;
	}

	public void setmUserSe(String mUserSe) {
		this.mUserSe = mUserSe;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress_sub() {
		return address_sub;
	}

	public void setAddress_sub(String address_sub) {
		this.address_sub = address_sub;
	}

	public String getZip1() {
		return zip1;
	}

	public void setZip1(String zip1) {
		this.zip1 = zip1;
	}

	public String getZip2() {
		return zip2;
	}

	public void setZip2(String zip2) {
		this.zip2 = zip2;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getTeam() {
		// An empty team falls back to "kt".
		if (team.length() == 0) {
			return "kt";
		}
		return team;
	}

	public void setTeam(String team) {
		this.team = team;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCphone() {
		return cphone;
	}

	public void setCphone(String cphone) {
		this.cphone = cphone;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}
}
