/*
 * Static helpers shared across screens: resource arrays cached on first use, a two-step login, and
 * routing of tapped URLs. login first authenticates and may fill UserInformation from the reply.
 * It then fetches the profile, saves auto-login preferences, and refreshes ads, the banner
 * notification, the device key, unread messages and the Crashlytics user name before calling the
 * caller's handler. The LOGIN synchronizer flag is raised before the first request and released
 * after the handler on both the failure and success paths. checkKBOUrl decides whether a URL opens
 * an external intent, the in-app web screen, or nothing.
 */
package kr.co.telrira.redss.app.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;

import com.crashlytics.android.Crashlytics;

import kr.co.telrira.redss.app.KBOApplication;
import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.data.AdvertiseManager;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;
import kr.co.telrira.redss.app.scene.MainActivity;
import kr.co.telrira.redss.app.util.JKJSONExtension;
import kr.co.telrira.redss.app.util.JKNotificationCenter;
import kr.co.telrira.redss.app.util.JKSynchronizer;
import kr.co.telrira.redss.app.util.Utils;

import org.json.JSONObject;

public class KBOHelper {
	/**
	 * These arrays are loaded once per process from the first Context passed in and then kept for
	 * reuse, which is why the recycle warning is suppressed.
	 */
	private static TypedArray clubLogos;
	private static TypedArray topLogos;
	private static TypedArray chatSkins;
	private static TypedArray chatBackColors; 

	@SuppressLint("Recycle")
	public static TypedArray getClubLogos(Context ctx) {
		if(clubLogos == null)
			clubLogos = ctx.getResources().obtainTypedArray(R.array.club_emblems);
		return clubLogos;
	}

	@SuppressLint("Recycle")
	public static TypedArray getFanTopLogos(Context ctx) {
		if(topLogos == null)
			topLogos = ctx.getResources().obtainTypedArray(R.array.fan_logos);
		return topLogos;
	}

	@SuppressLint("Recycle")
	public static TypedArray getChatSkins(Context ctx) {
		if(chatSkins == null)
			chatSkins = ctx.getResources().obtainTypedArray(R.array.chat_skin);
		return chatSkins;
	}

	@SuppressLint("Recycle")
	public static TypedArray getChatBackColors(Context ctx) {
		if(chatBackColors == null)
			chatBackColors = ctx.getResources().obtainTypedArray(R.array.chat_back);
		return chatBackColors;
	}


	public static Drawable getClubLogo(Context ctx, int clubType) {
		TypedArray taLogos = KBOHelper.getClubLogos(ctx);
		Drawable clubDrawable = null;
		// Out-of-range types give null; with a 10-entry array, clubType 10 or -1 returns null.
		if(taLogos.length() > clubType && clubType >= 0) {
			clubDrawable = taLogos.getDrawable(clubType);
		}
		
		return clubDrawable;
	}

	/**
	 * Same as the full login with autoMessageCheck set to true.
	 */
	public static void login(final Activity act, final String userid, final String pass, final boolean autoLogin, final KBOHttpResponseHandler_old handler) {
		login(act, userid, pass, autoLogin, true, handler);
	}
	
	public static void login(final Activity act, final String userid, final String pass, final boolean autoLogin, final boolean autoMessageCheck, final KBOHttpResponseHandler_old handler) {
		// Empty credentials return at once, without raising the LOGIN flag or calling the handler.
		if (userid.length() == 0 || pass.length() == 0) {
			return;
		}	
		JKSynchronizer.getInstance().active(C.Synchronizer.LOGIN);
		KBONetwork_old.nonBlockNetwork().login(userid, pass, Utils.Unique.getDeviceId(act), new KBOHttpResponseHandler_old(false) {
			public void onResult(int statusCode, Throwable error, boolean isError) {
				if(!isError) {
					JSONObject json = this.getResult();
					String user_id = "";
					if (json != null) {
						user_id = JKJSONExtension.optString(json, "userid");
					}
					// If the reply has no userid, the typed id is used and the extra user fields
					// are left unchanged.
					if(user_id == null || user_id.length() == 0) {
						user_id = userid;
					}else {
						UserInformation.getInstance().setmUserSe(JKJSONExtension.optString(json, "userse"));
						UserInformation.getInstance().setAddress(JKJSONExtension.optString(json, "address"));
						UserInformation.getInstance().setAddress_sub(JKJSONExtension.optString(json, "addresssub"));
						UserInformation.getInstance().setZip(JKJSONExtension.optString(json, "zip"));
						UserInformation.getInstance().setEmail(JKJSONExtension.optString(json, "email"));
						UserInformation.getInstance().setTeam(JKJSONExtension.optString(json, "teamif"));
						UserInformation.getInstance().setCphone(JKJSONExtension.optString(json, "cphone"));
						UserInformation.getInstance().setPhone(JKJSONExtension.optString(json, "phone"));
						
						Log.d("test","userse" + UserInformation.getInstance().getmUserSe());
					}
					final String final_user_id = user_id;
					// The second request runs only after the first succeeded. Its own result, not
					// the first one, is the one read below through this.
					KBONetwork_old.nonBlockNetwork().getUserProfile(user_id, new KBOHttpResponseHandler_old(false) {
						public void onResult(int statusCode, Throwable error, boolean isError) {
							if(!isError) {
								SharedPreferences pref = act.getSharedPreferences("kr.co.telrira.redss.app", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = pref.edit();
								// Preferences are written as soon as the profile request succeeds,
								// before the data object is checked.
								if(autoLogin) {
									editor.putBoolean("auto_login_flag", true);
									editor.putBoolean("auto_islogin", true);
									editor.putString("auto_id", final_user_id);
									editor.putString("auto_pass", pass);
								}else {
									editor.putBoolean("auto_login_flag", false);
									editor.putBoolean("auto_islogin", false);
									editor.putString("auto_id", "");
									editor.putString("auto_pass", "");
								}
								editor.commit();

								JSONObject json = this.getResult().optJSONObject("data");
								if(json != null) {
									UserInformation.getInstance().setUserID(final_user_id);
									UserInformation.getInstance().parseFromData(json);

									// Reuses the editor already committed above to store the club
									// code separately.
									editor.putString("favor_team", UserInformation.getInstance().getMyClubCode()).commit();

									AdvertiseManager.getInstance().changeData(UserInformation.getInstance().getMyClubCodeForAd(act));

									// 로그인 통지
									JKNotificationCenter.getInstance().sendNotification(C.Notification.Changed_banner, null, null);

									KBOApplication kboApp = (KBOApplication)act.getApplication();
									kboApp.updateDeviceKey(JKJSONExtension.optString(json, "device_key"));

									// Skips the unread-message request if a message fetch is
									// already marked active.
									if(autoMessageCheck && !JKSynchronizer.getInstance().checkActive(C.Synchronizer.RECV_MESSAGE)) {
										MessageNetworkHelper.requestUnreadMessage(act);
									}

									// Crashlytics에 유저명 등록...
									Crashlytics.setUserName(final_user_id);
								}else {
									// A reply with no data object is turned into an error, and the
									// session cookie is dropped so the failed login leaves no
									// session behind.
									CookieManager.getInstance().removeSessionCookie();
									error = new Throwable("사용자 정보를 가져오는데 실패하였습니다.");
									isError = true;
								}
							}else {
								CookieManager.getInstance().removeSessionCookie();
							}
							// The handler is called before LOGIN is released, so code inside it
							// still sees the login as active.
							handler.requestCallResult(this, statusCode, error, isError);
							JKSynchronizer.getInstance().release(C.Synchronizer.LOGIN);
						}
					});
				}else {
					handler.requestCallResult(this, statusCode, error, isError);
					JKSynchronizer.getInstance().release(C.Synchronizer.LOGIN);
				}
			}
		});
	}
	
	/**
	 * Same check with schedule set to false.
	 */
	public static boolean checkKBOUrl(Activity act, boolean shouldCleanAllPopupView, String url) {
		return checkKBOUrl(act, shouldCleanAllPopupView, url, false);
	}
	/**
	 * Returns false when nothing is opened here: popup=no, a parse failure, a non-http URI failing
	 * with anything but ActivityNotFoundException, or a schedule request. Otherwise it returns
	 * true, including when no app handles an intent URI.
	 */
	public static boolean checkKBOUrl(Activity act, boolean shouldCleanAllPopupView, String url, boolean schedule) {
		boolean toWeb = true;
		if(!url.startsWith("http")) {
			// Intent 방식으로 처리
			try {
				Intent in = Intent.parseUri(url, 0);
				in.addCategory(Intent.CATEGORY_BROWSABLE);
				// Dropping the explicit component and selector, together with the BROWSABLE
				// category, limits resolution to activities that accept links from a browser.
				in.setComponent(null);
				in.setSelector(null);
				act.startActivity(in);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				toWeb = false;
			}
		}else {
			// http방식
			String title = null;
			boolean forcePopup = false;
			try {
				Uri uri = Uri.parse(url);
				String popupCont = uri.getQueryParameter("popup");
				title = uri.getQueryParameter("title");
				String popup = uri.getQueryParameter("popupstop");

				// popup=yes forces the in-app web screen even for a schedule call. popup=no
				// returns false without opening anything, as with a URL ending in ?popup=no.
				if(popupCont!=null && popupCont.equals("yes")) {
					schedule = false;
				}else if(popupCont!=null && popupCont.equals("no")) {
					return false;
				}
				// popupstop=true is passed on as the noLoading flag.
				if(popup!=null && popup.equals("true")) {
					forcePopup = true;
				}
			}catch(Exception e) {
				e.printStackTrace();
				return false;
			}

			// When shouldCleanAllPopupView is set, either of these two fixed addresses closes all
			// activities instead of opening the page.
			if(shouldCleanAllPopupView && (url.equals("https://m.store.example/app/ticket_main.do") || url.equals("https://m.store.example/app/shop_main.do"))) {
				MainActivity.closeAllActivity(act);
			}else {
				if(schedule) {
					toWeb = false;
				}else {
					KBOIntentHelper.showKBOWebActivity(act, url, title, forcePopup);
				}
			}
		}

		return toWeb;
	}

}
