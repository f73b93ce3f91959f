/*
 * Extends the async HTTP client into a set of app-specific calls, one per server operation. Each
 * call builds its URL by appending encoded path segments to a fixed base address, packs form
 * parameters, and issues a GET, POST, PUT or DELETE whose outcome goes to the caller's response
 * handler. Login and logout wrap the caller's handler so that session cookies, or the shared user
 * state, are updated before the caller hears back. Image downloads go through the image loader
 * instead. Every request passes through the overridden sendRequest, which rewrites its URI before
 * it is sent.
 */
package kr.co.telrira.redss.app.network.old;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.network.core.JKNetwork;
import kr.co.telrira.redss.app.util.JKIndicator;
import kr.co.telrira.redss.app.util.JKJSONExtension;
import kr.co.telrira.redss.app.util.JKNotificationCenter;
import kr.co.telrira.redss.app.util.Utils;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class KBONetwork_old extends AsyncHttpClient {
	
	boolean mBlocked;
	/**
	 * Shows the indicator dialog for ctx before the client is built, then marks the instance as
	 * blocking; both factories install the default SSL socket factory.
	 */
	public static KBONetwork_old blockNetwork(Context ctx) {
		JKIndicator.showDialog(ctx);
		
		KBONetwork_old net = new KBONetwork_old();
		net.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
		net.mBlocked = true;
		return net;
	}

	public static KBONetwork_old nonBlockNetwork() {

		KBONetwork_old net = new KBONetwork_old();
		net.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
		net.mBlocked = false;
		return net;
	}
	
	/**
	 * Counts a network that is still connecting as online; if there is no active network at all,
	 * the result is false.
	 */
	public static boolean isOnline(Context context) {
		
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connManager.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public String urlWithMethod(String method) {
		
		String retval = "https://api.service.example/" + method;
		return retval;
	}
	
	/**
	 * A null param leaves the URL as the base plus the method name, with no trailing slash.
	 */
	public String urlWithMethod(String method, String param) {
		
		String retval = "https://api.service.example/" + method;
		if (param != null) retval += "/" + Utils.Encrypt.encodeToUTF8(param);
		return retval;
	}
	
	/**
	 * The array must not be null; each element becomes one encoded path segment, in order, so
	 * {"u1","info"} with method "members" yields base + "/members/" + enc("u1") + "/" +
	 * enc("info").
	 */
	public String urlWithMethod(String method, String[] param) {
		
		String retval = "https://api.service.example/" + method;
		for (String item : param) {
			
			retval += "/" + Utils.Encrypt.encodeToUTF8(item);
		}
		return retval;
	}
	
	
	/**
	 * Sent with PUT rather than POST, together with the platform tag, the OS release string and
	 * the device model taken from android.os.Build.
	 */
	public void updateGCMTokens(String token, 
			String ndk, 
			String odk, 
			String package_name, 
			KBOHttpResponseHandler_old handler) {
		String url = urlWithMethod("tokens");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("ndk", ndk);
		params.put("odk", odk);
		params.put("platform", "android");
		params.put("package_name", package_name);
		params.put("sw_info", android.os.Build.VERSION.RELEASE);
		params.put("hw_info", android.os.Build.MODEL);
		
		this.put(url, params, handler);
	}
	

	public void appUpdateCheck(String versionName,
			String package_name, 
			KBOHttpResponseHandler_old handler) {
		
		// The platform name is a path segment here, while the app version and package name travel
		// as query parameters.
		String url = urlWithMethod("v3/versions","android");
		RequestParams params = new RequestParams();
		params.put("app_version", versionName);
		params.put("package_name", package_name);
		get(url, params, handler);
	}
	
	public void getUserProfile(String userid, KBOHttpResponseHandler_old handler) {
		
		String[] urlparam = {userid, "info"};
		String url = urlWithMethod("members", urlparam);
		
		// Turns any '+' left in the built URL into %20 so that it reads as a space in the path; no
		// other call in this class does this.
		String encoded = url.replace("+", "%20");
		
		get(encoded, null, handler);
	}
	
	public void setLocationTermAgree(String userid, KBOHttpResponseHandler_old handler) {
		
		String[] urlparam = {userid, "loc"};
		String url = urlWithMethod("terms", urlparam);
		
		RequestParams params = new RequestParams();
		params.put("agreement", "y");
		
		post(url, params, handler);
	}
	
	public void getTeams(KBOHttpResponseHandler_old handler) {
		
		String url = urlWithMethod("teams");
		
		RequestParams params = new RequestParams();
		params.put("os", "a");
		get(url, params, handler);
	}
	
	public void updateMyLocation(double latitude, double longitude, boolean ghostmode, KBOHttpResponseHandler_old handler) {
		
		String url = urlWithMethod("stadium", UserInformation.getInstance().getUserID());
		RequestParams params = new RequestParams();
		
		// Coordinates are sent as decimal strings, while the ghost flag is sent as the integer 1
		// or 0.
		params.put("lat", String.valueOf(latitude));
		params.put("lng", String.valueOf(longitude));
		params.put("ghost", ghostmode ? 1 : 0);
		
		post(url, params, handler);
	}
	
	public void exitMyLocation(String userid, KBOHttpResponseHandler_old handler) {
		
		// Posts to the same stadium endpoint as updateMyLocation, but with fixed coordinates 1,1
		// and ghost set to 1 instead of a real position.
		String url = urlWithMethod("stadium", userid);
		RequestParams params = new RequestParams();
		
		params.put("lat", "1");
		params.put("lng", "1");
		params.put("ghost", 1);
		
		post(url, params, handler);
	}
	
	
	public void getStoreList(double latitude, double longitude, int range, String category_code, KBOHttpResponseHandler_old handler) {
		
		String url = urlWithMethod("shops");
		RequestParams params = new RequestParams();
		
		params.put("id", UserInformation.getInstance().getUserID());
		params.put("lat", String.valueOf(latitude));
		params.put("lng", String.valueOf(longitude));
		params.put("radius", String.valueOf(range));
		
		// The category filter is optional; a null code simply leaves it out, so the query covers
		// all categories.
		if (category_code != null) params.put("category", category_code);
		
		get(url, params, handler);
	}
	
	public void getShopCategories(KBOHttpResponseHandler_old handler) {
		
		String url = urlWithMethod("shopcategories");
		get(url, null, handler);
	}
	
	public void getStoreDetailInfo(String shopid, KBOHttpResponseHandler_old handler) {
		
		String url = urlWithMethod("shops", shopid);
		get(url, null, handler);
	}	
	
	public void getMemberList(double latitude, double longitude, int range, KBOHttpResponseHandler_old handler) {
		
		String url = urlWithMethod("members");
		RequestParams params = new RequestParams();
		
		params.put("id", UserInformation.getInstance().getUserID());
		params.put("lat", String.valueOf(latitude));
		params.put("lng", String.valueOf(longitude));
		params.put("radius", String.valueOf(range));
		
		get(url, params, handler);
	}
	
	/**
	 * bFriend true adds a friendship with a POST from the current user to friendId; false removes
	 * it with a DELETE whose last path segment is a one-element JSON array of ids.
	 */
	public void updateFriendShip(String friendId, boolean bFriend, KBOHttpResponseHandler_old handler) {
		
		if (bFriend) {
			String url = urlWithMethod("friendships");
			RequestParams params = new RequestParams();
			
			params.put("from_id", UserInformation.getInstance().getUserID());
			params.put("to_id", friendId);	
			
			post(url, params, handler);
		} else {
			
			ArrayList<String> ids = new ArrayList<String>();
			ids.add(friendId);
			JSONArray jsonIds = new JSONArray(ids);
					
			// URL_SAFE swaps '+' and '/' for '-' and '_', and NO_WRAP drops line breaks, so the
			// result fits in one path segment; for example ["u1"] encodes to WyJ1MSJd.
			String encode = Base64.encodeToString(jsonIds.toString().getBytes(), Base64.URL_SAFE|Base64.NO_WRAP);
			String[] urlParam = {UserInformation.getInstance().getUserID(), encode};
			String url = urlWithMethod("friendships", urlParam);
			delete(url, handler);
		}		
	}
	
	public void getUnreadMessage(String userid, KBOHttpResponseHandler_old handler) {
		
		String[] urlParams = {userid, "msgbox"};
		String url = urlWithMethod("members", urlParams);
		get(url, null, handler);
	}	
	
	public void getOtherUserProfile(String userid, KBOHttpResponseHandler_old handler) {
		
		JSONArray users = new JSONArray();
		users.put(userid);
		// Uses the same JSON-array-then-Base64 path segment as the list overload below; both also
		// send the current user's id as user_id.
		String encode = Base64.encodeToString(users.toString().getBytes(), Base64.URL_SAFE|Base64.NO_WRAP);
		String url = urlWithMethod("profiles", encode);
		
		RequestParams params = new RequestParams();
		params.put("user_id", UserInformation.getInstance().getUserID());
		get(url, params, handler);
	}
	
	public void getOtherUserProfile(ArrayList<String> userIds, KBOHttpResponseHandler_old handler) {
		
		JSONArray users = new JSONArray(userIds);
		String encode = Base64.encodeToString(users.toString().getBytes(), Base64.URL_SAFE|Base64.NO_WRAP);
		String url = urlWithMethod("profiles", encode);
		
		RequestParams params = new RequestParams();
		params.put("user_id", UserInformation.getInstance().getUserID());
		get(url, params, handler);
	}
	
	
	/**
	 * Posts to the v2 msgbox path of the receiver, not the sender.
	 */
	public void sendMessage(String senderid, String receiverid,  String message, KBOHttpResponseHandler_old handler) {
		
		String[] urlParam = {receiverid, "msgbox"};
		String url = urlWithMethod("v2/members", urlParam);
		RequestParams params = new RequestParams();
		params.put("sender_id", senderid);
		params.put("body", message);
		
		post(url, params, handler);
	}
	
	public void sendImageMessage(String senderid, String receiverid, File src, KBOHttpResponseHandler_old handler) {
		
		String[] urlParam = {receiverid, "msgbox"};
		String url = urlWithMethod("v2/members", urlParam);
		RequestParams params = new RequestParams();
		params.put("sender_id", senderid);
		
		// If the file cannot be opened, the error goes straight to the handler with status 200 and
		// the network-error flag set, and nothing is sent.
		try {
			
			params.put("photo", src, "image/jpeg");
		} catch (FileNotFoundException e) {

			e.printStackTrace();
			handler.requestCallResult(null, 200, new Throwable("사진파일에 문제가 있습니다."), true);	
			return;
		}
				
		post(url, params, handler);
	}
	
	/**
	 * message_id is passed as given in the msgs parameter to mark messages as read for receiverid.
	 */
	public void releaseDoves(String receiverid, String message_id, KBOHttpResponseHandler_old handler) {
			
		String url = urlWithMethod("msgbox/read");
		RequestParams params = new RequestParams();
		params.put("receiver_id", receiverid);
		params.put("msgs", message_id);
		post(url, params, handler);
		
	}
	
	/**
	 * number and offset page through the list, as page size and starting position.
	 */
	public void getFavoriteList(String useri_id, int number, int offset, KBOHttpResponseHandler_old handler) {
		
		String url = urlWithMethod("friendships", useri_id);
		RequestParams params = new RequestParams();
		params.put("number", number);
		params.put("offset", offset);
		
		get(url, params, handler);
	}
	
	public void deleteFavoriteList(String userid, ArrayList<String> deleteIDs, KBOHttpResponseHandler_old handler) {
		
		// An empty list still encodes, as the array "[]", so the DELETE is sent with that segment.
		JSONArray jsonArray = new JSONArray(deleteIDs);
		String delIds = jsonArray.toString();
		delIds = Base64.encodeToString(delIds.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
		
		String[] urlParams = {userid, delIds};
		String url = urlWithMethod("friendships", urlParams);
		
		delete(url, handler);
	}
	
	public void uploadProfileImage(File srcFile, Integer subindex, String oldImageURL, KBOHttpResponseHandler_old handler) {
		
		String[] urlParams = {UserInformation.getInstance().getUserID(), "photo"};
		String url = urlWithMethod("members", urlParams);
		RequestParams params = new RequestParams();
		
		try {

			String key = "main";
			// Only whether subindex is null matters: any non-null value selects the "sub" field,
			// and the index value itself is never sent.
			if (subindex != null) key = "sub";
			params.put(key, srcFile, "image/jpeg");
			
		} catch (Exception e) {
		
			e.printStackTrace();
			handler.requestCallResult(null, 200, new Throwable("사진파일에 문제가 있습니다."), true);
			return;
		}		
				
		
		// The old image URL is sent only when it is non-null and non-empty.
		if (oldImageURL != null && oldImageURL.length() > 0) {
			
			params.put("old_profile_img", oldImageURL);
		}
		
		post(url, params, handler);
	}
	
	public void deleteProfileImage(String imageURL, Integer subImageIndex, KBOHttpResponseHandler_old handler) {
		
		String key = "main";
		if (subImageIndex != null) key = "sub";
		
		// imageURL must not be null; the full URL is Base64-encoded so its slashes and colon stay
		// inside a single path segment after "photo/main" or "photo/sub".
		String encodeURL = Base64.encodeToString(imageURL.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
		String[] urlParams = {UserInformation.getInstance().getUserID(), "photo", key, encodeURL};
		
		String url = urlWithMethod("members", urlParams);
		delete(url, handler);
	}
	
	public void updateBirthdayProfile(Date birthday, KBOHttpResponseHandler_old handler) { 
		
		String[] urlParams = {UserInformation.getInstance().getUserID(), "birthday"};
		String url = urlWithMethod("members", urlParams);
		// The pattern produces a four-digit year, two-digit month and two-digit day joined by
		// hyphens.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
		
		String date = fmt.format(birthday);
		RequestParams params = new RequestParams();
		params.put("birthday", date);
		post(url, params, handler);
	}
	
	public void updateStatusProfile(String status, KBOHttpResponseHandler_old handler) {
		
		String[] urlParams = {UserInformation.getInstance().getUserID(), "status"};
		String url = urlWithMethod("members", urlParams);
		RequestParams params = new RequestParams();
		params.put("status", status);
		
		post(url, params, handler);
	}
	
	public void updateCheerTypeProfile(String cheerType, KBOHttpResponseHandler_old handler) {
		
		String[] urlParams = {UserInformation.getInstance().getUserID(), "cheertype"};
		String url = urlWithMethod("members", urlParams);
		RequestParams params = new RequestParams();
		params.put("type", cheerType);
		
		post(url, params, handler);
	}
	
	public void updateMyTeam(String userid, String teamcode, KBOHttpResponseHandler_old handler) {
		
		String[] urlparam = {userid, "favorteam"};
		String url = urlWithMethod("members", urlparam);
		
		RequestParams params = new RequestParams();
		params.put("code", teamcode);
		
		post(url, params, handler);
		
	}

	public void updateNicknameProfile(String nickname, KBOHttpResponseHandler_old handler) {
		
		String[] urlParams = {UserInformation.getInstance().getUserID(), "nickname"};
		String url = urlWithMethod("members", urlParams);
		RequestParams params = new RequestParams();
		params.put("nickname", nickname);
		
		post(url, params, handler);
	}
	
	public void updateGenderProfile(String gender, KBOHttpResponseHandler_old handler) {
		
		String[] urlParams = {UserInformation.getInstance().getUserID(), "gender"};
		String url = urlWithMethod("members", urlParams);
		RequestParams params = new RequestParams();
		params.put("gender", gender);
		
		post(url, params, handler);
	}
	
	public void searchNickName(String nickname, KBOHttpResponseHandler_old handler) {
		
		String url = urlWithMethod("members/nickname");
		RequestParams params = new RequestParams();
		params.put("nickname", nickname);
		
		get(url, params, handler);
	} 
	
	
	public void login(String id, String password, String deviceKey, final KBOHttpResponseHandler_old handler) {
		
		// Uses a fixed address on another host rather than urlWithMethod, though sendRequest still
		// rewrites it like every other request.
		String url = "https://market.service.example/app/login_proc.do";
		
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("password", password);
		params.put("dk", deviceKey);
		params.put("os", "a");
		
		// Plain-text content is never treated as an error; only the JSON "result" field decides
		// success.
		KBONetworkError checker = new KBONetworkError() {

			@Override
			public Throwable errorCheck(String content) {

				return null;
			}

			@Override
			public Throwable errorCheck(JSONObject jsonContent) {

				Throwable retval = null;
				String result = jsonContent.optString("result");
				
				// Any value other than "true", ignoring case, including a missing field, counts as
				// failure, with the server's message or a default login-failure text.
				if (!result.equalsIgnoreCase("true")) {

					String errMsg = jsonContent.optString("message");
					if (errMsg == null || errMsg.length() == 0) {
						errMsg = "로그인에 실패하였습니다. 아이디와 패스워드를 확인 후 다시 시도해주세요.";
					}
					
					retval = new Throwable(errMsg);
				}
				
				return retval;
			}
		};
		
		// The wrapper runs in place of the caller's handler so that cookies can be copied before
		// the caller is notified.
		KBOHttpResponseHandler_old newHandler = new KBOHttpResponseHandler_old(checker) {
			
			@Override
			public void onResult(int status, Throwable error, boolean networkError) {
				
				if (!networkError) {
					// Re-checks "result" on the parsed response, because a false result can reach
					// onResult without being a network error.
					if (JKJSONExtension.optString(getResult(), "result").equalsIgnoreCase("true")) {
						
						// Copy the session cookies into the WebView cookie store
						List<Cookie> cookies = ((DefaultHttpClient)(KBONetwork_old.this.getHttpClient())).getCookieStore().getCookies();
	    				if (!cookies.isEmpty()) { 
	    					
	    					try {
	    						CookieManager cookieManager = CookieManager.getInstance();
	    						
	    						for (Cookie cookie : cookies) { 
	    							// Only name, value and path are copied into the WebView cookie
	    							// string; the cookie is stored under its own domain.
	    							String cookieString = cookie.getName() + "=" + cookie.getValue() + 
	    									"; path=" + cookie.getPath();
	    							
	    							cookieManager.setCookie(cookie.getDomain(), cookieString);
	    							// Syncs after each cookie is set, so every one is pushed to
	    							// the WebView store as it is added.
	    							CookieSyncManager.getInstance().sync();
	    						}
	    						
	    					} catch (Exception e) {
		    				
	    						e.printStackTrace();
	    					}
	    				}
					}
				}
				
				// Runs on every path, success or failure; the wrapper, not the caller's handler,
				// is passed as the source so the caller can read the response through it.
				handler.requestCallResult(this, status, error, networkError);
			}
		};
		
		post(url, params, newHandler);
	}
	
	public void getBannerList(KBOHttpResponseHandler_old handler) {
		
		String url = urlWithMethod("banners");
		String userid = UserInformation.getInstance().getUserID();
		RequestParams params = new RequestParams();
		// getUserID must not return null here; an empty id just omits user_id from the query.
		if (userid.length() > 0) params.put("user_id", userid);
		params.put("platform", "android");
		
		get(url, params, handler);
	}
	
	public void getPushSetting(String deviceKey, KBOHttpResponseHandler_old handler) {
		
		// Unlike the profile calls, the device key is Base64-encoded on its own rather than
		// wrapped in a JSON array; deviceKey must not be null.
		String encode64 = Base64.encodeToString(deviceKey.getBytes(), Base64.URL_SAFE|Base64.NO_WRAP);
		String[] urlparam = {encode64, "push-recv"};
		String url = urlWithMethod("settings", urlparam);
		
		get(url, null, handler);
	}
	
	/**
	 * The four push setters below differ only in their settings path segment, and each sends "y"
	 * or "n" as yn.
	 */
	public void setAppPushSetting(boolean isOn, String deviceKey, KBOHttpResponseHandler_old handler) {
		
		String encode64 = Base64.encodeToString(deviceKey.getBytes(), Base64.URL_SAFE|Base64.NO_WRAP);
		String[] urlparam = {encode64, "app-push-recv"};
		String url = urlWithMethod("settings", urlparam);
		
		RequestParams params = new RequestParams();
		params.put("yn", isOn ? "y" : "n");
		
		post(url, params, handler);
	}
	
	public void setTeamPushSetting(boolean isOn, String deviceKey, KBOHttpResponseHandler_old handler) {
		
		String encode64 = Base64.encodeToString(deviceKey.getBytes(), Base64.URL_SAFE|Base64.NO_WRAP);
		String[] urlparam = {encode64, "team-push-recv"};
		String url = urlWithMethod("settings", urlparam);
		
		RequestParams params = new RequestParams();
		params.put("yn", isOn ? "y" : "n");
		
		post(url, params, handler);
	}	
	
	public void setFanzonePushSetting(boolean isOn, String deviceKey, KBOHttpResponseHandler_old handler) {
		
		String encode64 = Base64.encodeToString(deviceKey.getBytes(), Base64.URL_SAFE|Base64.NO_WRAP);
		String[] urlparam = {encode64, "community-push-recv"};
		String url = urlWithMethod("settings", urlparam);
		
		RequestParams params = new RequestParams();
		params.put("yn", isOn ? "y" : "n");
		
		post(url, params, handler);
	}
	
	public void setMessagePushSetting(boolean isOn, String deviceKey, KBOHttpResponseHandler_old handler) {
		
		String encode64 = Base64.encodeToString(deviceKey.getBytes(), Base64.URL_SAFE|Base64.NO_WRAP);
		String[] urlparam = {encode64, "message-push-recv"};
		String url = urlWithMethod("settings", urlparam);
		
		RequestParams params = new RequestParams();
		params.put("yn", isOn ? "y" : "n");
		
		post(url, params, handler);
	}
	
	public void logOut(final String userid, final KBOHttpResponseHandler_old handler) {
		
		String url = "https://market.service.example/app/servlet/interface/logout.do";
		
		RequestParams params = new RequestParams();
		params.put("id", userid);
		
		KBONetworkError checker = new KBONetworkError() {

			@Override
			public Throwable errorCheck(String content) {
				
				return null;
			}

			@Override
			public Throwable errorCheck(JSONObject jsonContent) {

				// As in login, any result other than "true", ignoring case, becomes a
				// logout-failure error.
				if (!jsonContent.optString("result").equalsIgnoreCase("true")) return new Throwable("로그아웃에 실패하였습니다.");
				return null;
			}
		};
		
		KBOHttpResponseHandler_old newHandler = new KBOHttpResponseHandler_old(checker) {
			
			@Override
			public void onResult(int status, Throwable error, boolean networkError) {
				
				if (!networkError) {
					if (JKJSONExtension.optString(getResult(), "result").equalsIgnoreCase("true")) {
						
						// Clears the stored user data before the LogOut notification goes out, and
						// passes the old id as logout_userid because it can no longer be read from
						// UserInformation.
						UserInformation.clear();
						
						HashMap<String, Object> userInfo = new HashMap<String, Object>();
						userInfo.put("logout_userid", userid);
						JKNotificationCenter.getInstance().sendNotification(C.Notification.LogOut, null, userInfo);
					}
				}
				// Called whether or not logout succeeded, so the caller always gets the outcome.
				handler.requestCallResult(this, status, error, networkError);
			}
		};
		
		post(url, params, newHandler);
	}	
	
	public void downloadImageFile(String url, final File filePath, final KBOHttpResponseHandler_old handler) {
		
		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
				// Fetch again over HTTP to find out why the image could not be loaded
				KBONetwork_old.this.get(imageUri, new KBOHttpResponseHandler_old(false) {
					
					@Override
					public void onResult(int status, Throwable error, boolean networkError) {
						
						Throwable err;
						// Only a 404 gets the message about the image being removed from the
						// server; any other status gets the general loading-failure text.
						if (status == 404) {
							
							err = new Throwable("서버 보관 기간이 지나 삭제된 이미지 입니다.");
						} else {
							err = new Throwable("이미지 로딩에 실패하였습니다.");
						}
						handler.requestCallResult(handler, status, err, true);
					}
				});
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
				// Status 0 with the network-error flag set marks a cancellation, which the caller
				// sees as a failure.
				handler.requestCallResult(handler, 0, new Throwable("이미지 로딩을 취소하였습니다."), true);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				
				try {
					
					// Deletes any existing file and creates a new one, so nothing of an earlier
					// image remains.
					if (filePath.exists()) {
						
						filePath.delete();
					}
					
					filePath.createNewFile();
					FileOutputStream filestream = new FileOutputStream(filePath);
					try {
						// The bitmap is always re-encoded as JPEG at quality 100, whatever format
						// the source image used; the finally block closes the stream even if
						// compression throws.
						loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, filestream);
					} finally {
						filestream.close();
					}
					
				} catch (Exception e) {
					
					e.printStackTrace();
					handler.requestCallResult(handler, 0, new Throwable("이미지 로딩에 실패하였습니다."), true);
					return;
				}
				// Reached only after the file has been written and closed; status 200, no error
				// and the network-error flag cleared mean success.
				handler.requestCallResult(handler, 200, null, false);
			}
		});
	}
	
	/**
	 * Each request issued through this client passes through here, so the URI rewrite applies to
	 * every call in the class, including the fixed login and logout addresses.
	 */
	@Override
	protected RequestHandle sendRequest(DefaultHttpClient client,
			HttpContext httpContext, HttpUriRequest uriRequest,
			String contentType,
			ResponseHandlerInterface responseHandler, Context context) {
		((HttpRequestBase) uriRequest).setURI(URI.create(JKNetwork.serverUrl(uriRequest.getURI().toString())));
		// Logs every request URI, rewritten by JKNetwork.serverUrl, at verbose level before passing it to the base client.
		Log.v("KBOHttp", "start request " + uriRequest.getURI());
		return super.sendRequest(client, httpContext, uriRequest, contentType,
				responseHandler, context);
	}
}
