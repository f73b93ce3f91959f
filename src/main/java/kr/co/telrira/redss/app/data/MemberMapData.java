package kr.co.telrira.redss.app.data;

/**
 * 멤버 데이타
 * 
 */
public class MemberMapData extends KBOMapData {

    /** 멤버 데이타 */
    public MemberData mMemberData;

    /**
     * 멤버 데이타 맵 데이타의 생성자
     * 
     * @param rawData 맵 데이타
     */
    public MemberMapData(MemberData rawData) {
        // Must be assigned first, because setMyFriend writes straight into mMemberData.
        mMemberData = rawData;

        setMyFriend(mMemberData.mMyFriend);
        setLocation(mMemberData.mLatitude, mMemberData.mLongitude);
        setDistance(mMemberData.mDistance);
    }

    @Override
    protected String getMarkerTitle() {
        return mMemberData.mNickName;
    }

    @Override
    public boolean isContainKeyword(String text) {
        // Matches a substring of the favourite team value. An empty text matches every member.
        return mMemberData.mFavor_team.contains(text);
    }

    /**
     * 멤버가 친구이면 true 아니면 false 리턴
     * 
     * @return boolean 친구이면 true 아니면 false
     */
    public boolean isMyFriend() {
        return mMemberData.mMyFriend;
    }

    /**
     * 멤버의 친구를 설정한다. true 이면 친구 false 이면 친구 아님
     * 
     * @param value true(친구)
     */
    public void setMyFriend(boolean value) {
        mMemberData.mMyFriend = value;
    }

}
