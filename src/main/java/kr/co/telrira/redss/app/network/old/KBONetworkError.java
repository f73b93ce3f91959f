/*
 * Same checks as JKNetErrorChecker for org.json values: any status other than 200 fails at once,
 * then JSONObject and String responses go to the abstract checks, and any other type, such as a
 * JSONArray, passes with null.
 */
package kr.co.telrira.redss.app.network.old;

import org.json.JSONObject;

public abstract class KBONetworkError {
	public abstract Throwable errorCheck(JSONObject response);
	public abstract Throwable errorCheck(String response);
	
	public Throwable errorCheck(int statuscode, Object response ,Throwable throwable) {
		Throwable result = null;
		if(statuscode != 200) {
			return new Throwable("서버와의 통신에 실패하였습니다.");
		}
		
		if(response instanceof JSONObject) {
			result =  errorCheck((JSONObject)response);
		}
		else if(response instanceof String) {
			result =  errorCheck((String)response);
		}
		return result;
	}
}
