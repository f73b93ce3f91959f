/*
 * Base for response validation: the three-argument errorCheck rejects any status other than 200 at
 * once, otherwise dispatches JsonObject and String responses to the abstract checks, and returns
 * null (no error) for any other type, including null.
 */
package kr.co.telrira.redss.app.network.core;

import com.google.gson.JsonObject;

public abstract class JKNetErrorChecker {
	public abstract Throwable errorCheck(JsonObject response);
	public abstract Throwable errorCheck(String response);
	
	public Throwable errorCheck(int statuscode, Object response ,Throwable throwable) {
		Throwable result = null;
		if(statuscode != 200) {
			return new Throwable("서버와의 통신에 실패하였습니다.");
		}
		
		if(response instanceof JsonObject) {
			result =  errorCheck((JsonObject)response);
		}
		else if(response instanceof String) {
			result =  errorCheck((String)response);
		}
		return result;
	}
}
