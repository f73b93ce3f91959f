/*
 * Holds one game row from a schedule response, filled by Gson from the JSON array under the "data"
 * key. No naming policy or annotations are set, so the JSON keys must match the upper-case field
 * names exactly. Most getters turn a null field into an empty string, so callers can concatenate
 * or compare without null checks. The two pitcher-name getters and the broadcaster getter
 * substitute fixed display text instead, and the has-methods report whether a text field is both
 * non-null and non-empty. The record, cancel-reason, cancel-icon, cancel-enable and highlight
 * getters return the raw field, which may be null.
 */
package kr.co.telrira.redss.app.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kr.co.telrira.redss.app.util.JKJsonUtil;

public class ScheduleKboData {
    /**
     * Fields are package-private and have no initializers; Gson writes them directly by
     * reflection, and any key missing from the JSON leaves its field null.
     */
    String GAMEDATE;
    String GYEAR;
    String GMONTH;
    String GDAY;
    String GTIME;
    String GAME_FLAG;
    String END_FLAG;
    String HPNAME;
    String VPNAME;
    String HPCODE;
    String HOME;
    String HBHOME;
    String HOME_KEY;
    String VISIT;
    String VISIT_KEY;
    String VBHOME;
    String VHIT;
    String VRUN;
    String VERROR;
    String VBALLFOUR;
    String HHIT;
    String HRUN;
    String HERROR;
    String HBALLFOUR;
    String VRECORD;
    String HRECORD;
    String STADIUM;
    String STADIUM_KEY;
    String GMKEY;
    String GWEEK;
    String DHEADER;
    String INPUTTIME;
    String VPCODE;
    String BROADCASTER;
    String CANCELREASON;
    String CANCELICONURL;
    String CANCELENABLE;
    String INN_NO;
    String TB_SC;
    String SPNAME;
    String WPNAME;
    String LPNAME;
    String VSCORE;
    String HSCORE;
    String CANCEL_FLAG;
    String STATUS_ID;
    
    String VPRECORD;
    String HPRECORD;
    
	String HIGHLIGHT_URL;
	String HIGHLIGHT_IDX;
	String GAME_STATUS;
	
	/**
	 * Converts the array under "data" into a list of rows; any exception during lookup or
	 * conversion is printed and the method returns null, so callers must check for null as well as
	 * for an empty list.
	 */
	public static ArrayList<ScheduleKboData> parseArray(JsonObject dataObj){
        ArrayList<ScheduleKboData> datas = null;
        try {
            JsonArray array = JKJsonUtil.getJsonArray(dataObj, "data");
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ScheduleKboData objects rather than generic maps.
            Type listType = new TypeToken<ArrayList<ScheduleKboData>>(){}.getType();
            datas = gson.fromJson(array, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }
	public String getGMKEY() {
	    return GMKEY == null ? "" : GMKEY;
	}
	
	public String getGAME_FLAG() {
	    return GAME_FLAG == null ? "" : GAME_FLAG;
	}
	
	public String getEND_FLAG() {
	    return END_FLAG == null ? "" : END_FLAG;
	}
	
	public String getGAMEDATE(){
	    return GAMEDATE == null ? "" : GAMEDATE;
	}
	
	public String getGYEAR(){
	    return GYEAR == null ? "" : GYEAR;
	}
	
	public String getGMONTH(){
	    return GMONTH == null ? "" : GMONTH;
	}
	
	public String getGDAY(){
	    return GDAY == null ? "" : GDAY;
	}
	
	public String getGWEEK(){
	    return GWEEK == null ? "" : GWEEK;
	}
	
	public String getHOME(){
	    return HOME == null ? "" : HOME;
	}
	
	public String getHOME_KEY(){
	    return HOME_KEY == null ? "" : HOME_KEY;
	}
	
	public String getVISIT(){
	    return VISIT == null ? "" : VISIT;
	}
	
	public String getVISIT_KEY(){
	    return VISIT_KEY == null ? "" : VISIT_KEY;
	}
	
	public String getSTADIUM(){
	    return STADIUM == null ? "" : STADIUM;
	}
	
	public String getSTADIUM_KEY(){
	    return STADIUM_KEY == null ? "" : STADIUM_KEY;
	}
	
	public String getDHEADER(){
	    return DHEADER == null ? "" : DHEADER;
	}
	
	public String getHPCODE(){
	    return HPCODE == null ? "" : HPCODE;
	}
	
	public String getVPCODE(){
	    return VPCODE == null ? "" : VPCODE;
	}
	
	public String getGTIME(){
	    return GTIME == null ? "" : GTIME;
	}
	
	public String getHSCORE(){
	    return HSCORE == null ? "" : HSCORE;
	}
	
	public String getVSCORE(){
	    return VSCORE == null ? "" : VSCORE;
	}
	
	public String getCANCEL_FLAG() {
	    return CANCEL_FLAG == null ? "" :CANCEL_FLAG;
	}
	
	public String getINPUTTIME(){
	    return INPUTTIME == null ? "" : INPUTTIME;
	}
	
	public String getSTATUS_ID() {
	    return STATUS_ID == null ? "" : STATUS_ID;
	}
	
	/**
	 * True only when INN_NO is non-null and has at least one character; getFullInnNo relies on
	 * this to return an empty string for a game with no inning.
	 */
	public boolean hasINN_NO(){
	    return INN_NO != null && INN_NO.length() != 0;
	}
	
	public String getINN_NO(){
	    return INN_NO == null ? "" : INN_NO;
	}
	
	public String getTB_SC(){
	    return TB_SC == null ? "" : TB_SC;
	}
	
	/**
	 * Appends the inning suffix and then the top or bottom marker: INN_NO "7" with TB_SC "T" gives
	 * "7회초", while TB_SC "B", empty or any other value gives "7회말".
	 */
	public String getFullInnNo(){
	    return hasINN_NO() ? getINN_NO() + "회" + ("T".equals(getTB_SC()) ? "초" : "말") : ""; 
	}
	
	public String getHRUN(){
	    return HRUN == null ? "" : HRUN;
	}
	
	public String getHHIT(){
	    return HHIT == null ? "" : HHIT;
	}
	
	public String getHERROR(){
	    return HERROR == null ? "" : HERROR;
	}
	
	public String getHBALLFOUR(){
	    return HBALLFOUR == null ? "" : HBALLFOUR;
	}
	
	public String getHBHOME(){
	    return HBHOME == null ? "" : HBHOME;
	}
	
	public String getVRUN(){
	    return VRUN == null ? "" : VRUN;
	}
	
	public String getVHIT(){
	    return VHIT == null ? "" : VHIT;
	}
	
	public String getVERROR(){
	    return VERROR == null ? "" : VERROR;
	}
	
	public String getVBALLFOUR(){
	    return VBALLFOUR == null ? "" : VBALLFOUR;
	}
	
	public String getVBHOME(){
	    return VBHOME == null ? "" : VBHOME;
	}
	
	/**
	 * Unlike the other getters, a null pitcher name yields a fixed placeholder text, but an empty
	 * string is returned as is.
	 */
	public String getHPNAME(){
	    return HPNAME == null ? "미정" : HPNAME;
	}
	
	public String getVPNAME(){
	    return VPNAME == null ? "미정" : VPNAME;
	}
	
	public boolean hasWPNAME(){
	    return WPNAME != null && WPNAME.length() != 0;
	}
	
	public String getWPNAME(){
	    return WPNAME == null ? "" : WPNAME;
	}
	
	public boolean hasLPNAME(){
	    return LPNAME != null && LPNAME.length() != 0;
	}
	
	public String getLPNAME(){
	    return LPNAME == null ? "" : LPNAME;
	}
	
	public boolean hasSPNAME(){
	    return SPNAME != null && SPNAME.length() != 0;
	}
	
	public String getSPNAME(){
	    return SPNAME == null ? "" : SPNAME;
	}

    /**
     * The record getters below return the field unchanged, so null reaches the caller; the setters
     * let code overwrite values after parsing.
     */
    public String getHRECORD() {
        return HRECORD;
    }

    public void setHRECORD(String hRECORD) {
        HRECORD = hRECORD;
    }

    public String getVRECORD() {
        return VRECORD;
    }

    public void setVRECORD(String vRECORD) {
        VRECORD = vRECORD;
    }

    public String getHPRECORD() {
        return HPRECORD;
    }

    public void setHPRECORD(String hPRECORD) {
        HPRECORD = hPRECORD;
    }

    public String getVPRECORD() {
        return VPRECORD;
    }

    public void setVPRECORD(String vPRECORD) {
        VPRECORD = vPRECORD;
    }
    
    public String getGAME_STATUS() {
        return GAME_STATUS == null ? "" : GAME_STATUS;
    }
    
    public boolean hasCANCELREASON() {
    	return CANCELREASON != null && CANCELREASON.length() != 0;
    }
    
    /**
     * Returns null when the key was absent, so check hasCANCELREASON first.
     */
    public String getCANCELREASON(){
    	return CANCELREASON;
    }
    
    public boolean hasCANCELICONURL() {
    	return CANCELICONURL != null && CANCELICONURL.length() != 0;
    }
    
    public String getCANCELICONURL(){
    	return CANCELICONURL;
    }
    
    public String getCANCELENABLE(){
    	return CANCELENABLE;
    }
    
    /**
     * Both null and empty broadcaster values fall back to a fixed placeholder text.
     */
    public String getBROADCASTER(){
    	return BROADCASTER == null || BROADCASTER.length() == 0 ? "중계방송 미정" : BROADCASTER;
    }

    public String getHIGHLIGHT_URL() {
		return HIGHLIGHT_URL;
	}

	public void setHIGHLIGHT_URL(String hIGHLIGHT_URL) {
		HIGHLIGHT_URL = hIGHLIGHT_URL;
	}
    
	/**
	 * Same non-null, non-empty test as the other has-methods; getHIGHLIGHT_URL itself may still
	 * return null.
	 */
	public boolean hasHIGHLIGHT_URL() {
	    return HIGHLIGHT_URL != null && HIGHLIGHT_URL.length() != 0;
	}
	
	public String getHIGHLIGHT_IDX() {
		return HIGHLIGHT_IDX;
	}

	public void setHIGHLIGHT_IDX(String hIGHLIGHT_IDX) {
		HIGHLIGHT_IDX = hIGHLIGHT_IDX;
	}
}
