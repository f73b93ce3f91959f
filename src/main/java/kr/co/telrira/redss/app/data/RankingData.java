/*
 * Holds one row of a team ranking table as Gson maps it from JSON. The field names are the JSON
 * keys verbatim, so renaming a field breaks its mapping. parseArray reads the top-level data array
 * into rows and parseString reads one string value; both print any exception and return null. Each
 * getter returns "" instead of null, so a missing value shows as blank.
 */
package kr.co.telrira.redss.app.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import kr.co.telrira.redss.app.util.JKJsonUtil;

public class RankingData
{
	String GYEAR;
	String RANK;
	String TEAM;
	String GAME;
	String WIN;
	String LOSE;
	String SAME;
	String WRA;
	String HIT;
	String HR;
	String SB;
	String RUN;
	String R;
	String ERA;
	String GB;
	String LAST;
	
	public static ArrayList<RankingData> parseArray(JsonObject dataObj)
	{
		ArrayList<RankingData> result = null;

		try
		{
			JsonArray datas = JKJsonUtil.getJsonArray(dataObj, "data");
			result = new Gson().fromJson(datas, new TypeToken<ArrayList<RankingData>>(){}.getType());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Reads the string under the key passed as data from dataObj, returning null if the lookup
	 * throws.
	 */
	public static String parseString(JsonObject dataObj, String data)
	{
		String result = null;

		try
		{
			result = JKJsonUtil.getString(dataObj, data);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}
	
	public String getGYEAR()
	{
		return GYEAR == null ? "" : GYEAR;
	}
	
	public String getRANK()
	{
		return RANK == null ? "" : RANK;
	}
	
	public String getTEAM()
	{
		return TEAM == null ? "" : TEAM;
	}
	
	public String getGAME()
	{
		return GAME == null ? "" : GAME;
	}
	
	public String getWIN()
	{
		return WIN == null ? "" : WIN;
	}
	
	public String getLOSE()
	{
		return LOSE == null ? "" : LOSE;
	}
	
	public String getSAME()
	{
		return SAME == null ? "" : SAME;
	}
	
	public String getWRA()
	{
		return WRA == null ? "" : WRA;
	}
	
	public String getHIT()
	{
		return HIT == null ? "" : HIT;
	}
	
	public String getHR()
	{
		return HR == null ? "" : HR;
	}
	
	public String getSB()
	{
		return SB == null ? "" : SB;
	}
	
	public String getRUN()
	{
		return RUN == null ? "" : RUN;
	}
	
	public String getR()
	{
		return R == null ? "" : R;
	}
	
	public String getERA()
	{
		return ERA == null ? "" : ERA;
	}
	
	public String getGB()
	{
		return GB == null ? "" : GB;
	}
	
	public String getLAST()
	{
		return LAST == null ? "" : LAST;
	}
}
