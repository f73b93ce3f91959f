/*
 * Carries member sign-up values as string fields with getters and setters. Several getters ignore
 * what their setters stored. Some return fixed values, getSsnDupCd and getSsnCoCd return di and
 * ci, and getSex and getTeamIf turn the stored value into display or request text.
 */
package kr.co.telrira.redss.app.data;

public class MemberJoin {
    String userId;
    String userName;
    String zipCode1;
    String zipCode2;
    String address;
    String addresssub;
    String phoneNum;
    String cPhoneNum;
    String email;
    String sex;
    String smsCk;
    String ssnCk;
    String ipinCk;
    String pwd;
    String ssnDupCd;
    String ssnCoCd;
    String jobIf;
    String teamIf;


    String birth;
    String birthYear;
    String agreeTerms;
    String platform;
    String ci;
    String di;
    String birthday;
    String accessType;
    String zipcode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getZipCode1() {
        return zipCode1;
    }

    public void setZipCode1(String zipCode1) {
        this.zipCode1 = zipCode1;
    }

    public String getZipCode2() {
        return zipCode2;
    }

    public void setZipCode2(String zipCode2) {
        this.zipCode2 = zipCode2;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddresssub() {
        return addresssub;
    }

    public void setAddresssub(String addresssub) {
        this.addresssub = addresssub;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getcPhoneNum() {
        return cPhoneNum;
    }

    public void setcPhoneNum(String cPhoneNum) {
        this.cPhoneNum = cPhoneNum;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSex() {
        // setSex must have been called with a non-null value first, since equals is called on the
        // field; "1" gives 남성 and any other value gives 여성.
        if(sex.equals("1"))
            return "남성";
        else {
            return "여성";
        }
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSmsCk() {
        // Always returns "1", whatever setSmsCk stored.
        return "1";
    }

    public void setSmsCk(String smsCk) {
        this.smsCk = smsCk;
    }

    public String getSsnCk() {
        // Always returns "0"; getIpinCk behaves the same way whatever setIpinCk stored.
        return "0";
    }

    public void setSsnCk(String ssnCk) {
        this.ssnCk = ssnCk;
    }

    public String getIpinCk() {
        return "0";
    }

    public void setIpinCk(String ipinCk) {
        this.ipinCk = ipinCk;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getSsnDupCd() {
        // Returns the di field, so its value follows setDi rather than setSsnDupCd.
        return di;
    }

    public void setSsnDupCd(String ssnDupCd) {
        this.ssnDupCd = ssnDupCd;
    }

    public String getSsnCoCd() {
        // Returns the ci field, so its value follows setCi rather than setSsnCoCd.
        return ci;
    }

    public void setSsnCoCd(String ssnCoCd) {
        this.ssnCoCd = ssnCoCd;
    }

    public String getJobIf() {
        // Always returns this fixed text, whatever setJobIf stored.
        return "선택안함";
    }

    public void setJobIf(String jobIf) {
        this.jobIf = jobIf;
    }

    public String getTeamIf() {
        // teamIf must be non-null; an empty value is returned as the four-letter text "null", not
        // as a Java null.
        if(teamIf.length()==0)
            return "null";
        else
            return teamIf;
    }

    public void setTeamIf(String teamIf) {
        this.teamIf = teamIf;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(String birthYear) {
        this.birthYear = birthYear;
    }

    public String getAgreeTerms() {
        // Always "y"; getPlatform and getAccessType likewise return their own fixed strings and
        // ignore their setters.
        return "y";
    }

    public void setAgreeTerms(String agreeTerms) {
        this.agreeTerms = agreeTerms;
    }

    public String getPlatform() {
        return "mobile";
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getCi() {
        return ci;
    }

    public void setCi(String ci) {
        this.ci = ci;
    }

    public String getDi() {
        return di;
    }

    public void setDi(String di) {
        this.di = di;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAccessType() {
        return "android";
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}
