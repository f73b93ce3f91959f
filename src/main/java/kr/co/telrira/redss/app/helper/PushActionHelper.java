/*
 * Turns a push payload delivered as a Bundle into a PUSHTYPE plus a PushParam, then acts on it
 * according to where the app is. The payload holds title, msg, ticker, show and an "action" JSON.
 * globalPush reacts on arrival with a system notification or by starting GcmPopupService.
 * popupFromService then builds an overlay view or launches a score screen inside that service.
 * innerPush and statusPush run against a live MainActivity. Intents built from the payload carry
 * it along, so the receiver can rebuild a helper from it. All notifications share one ID, so a new
 * one replaces the one showing.
 */
package kr.co.telrira.redss.app.helper;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.lanrerex.adserver.AdSDK;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.data.ChatDataManager;
import kr.co.telrira.redss.app.data.KBOBaseData;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.gcm.GcmPopupService;
import kr.co.telrira.redss.app.scene.AdLinkPushLayout;
import kr.co.telrira.redss.app.scene.FanZoneDetailPopupActivity;
import kr.co.telrira.redss.app.scene.IntroActivity;
import kr.co.telrira.redss.app.scene.LoginActivity;
import kr.co.telrira.redss.app.scene.MainActivity;
import kr.co.telrira.redss.app.scene.MessageToast;
import kr.co.telrira.redss.app.scene.NewAdScorePopupLayout;
import kr.co.telrira.redss.app.scene.NewEndScorePopupLayout;
import kr.co.telrira.redss.app.util.JKImageUtil;
import kr.co.telrira.redss.app.util.JKNotificationCenter;
import kr.co.telrira.redss.app.util.JKSynchronizer;

public class PushActionHelper {
	/**
	 * Filled by Gson in the constructor and stays null if parsing produced nothing. hasPushParam
	 * and getPushParam guard against that.
	 */
	PushAction action;

	private String title;
	private String msg;
	private String ticker;
	/**
	 * Shared by every show method and by cancelNotification. A newer notification therefore
	 * replaces the visible one, and a cancel removes whichever is showing.
	 */
	public final static int NOTIFICATION_ID = 37249;
	/**
	 * NONE matches no case in any routing switch below, so an unrecognised push causes no action.
	 */
	private PUSHTYPE type = PUSHTYPE.NONE;
	private boolean mShow;
	/**
	 * mbundle and extras point to the same Bundle. mbundle is nested whole under the "bundle" key
	 * for the score screens, while extras is merged flat into intents with putExtras.
	 */
	private Bundle mbundle;
	private Bundle extras;


	public enum PUSHTYPE {
		NOTICE, MESSAGE, EVENT, COMMENT, CANCEL, SCORE, RESULT, LINK, IMAGE, TEXT, NONE
	}

	/**
	 * Mirrors the "action" JSON: a type string plus a param object, matched to the JSON keys by
	 * field name.
	 */
	public class PushAction {
		String type;
		PushParam param;
	}

	/**
	 * Every field is a string taken straight from the JSON. gamedata holds nested entries of the
	 * same shape.
	 */
	public class PushParam {
		public String cancel;
		public String comment_idx;
		public String article_idx;
		public String action;
		public String action2;
		public String url;
		public String bgurl;
		public String popshow_yn;
		public String notishow_yn;
		public String aname;
		public String ascore;
		public String hname;
		public String hscore;
		public String alogo;
		public String hlogo;
		public String game_status;
		public String pgcode;
		public ArrayList<PushParam> gamedata;

        public boolean isPopEnable() {
            // Popup is opt-in: only the exact value "y" enables it, and a missing, empty or any
            // other value disables it.
            if (popshow_yn == null || popshow_yn.length() == 0) {
                return false;
            } else {
                return popshow_yn.equals("y");
            }
        }

        public boolean isNotificationShow() {
            // Opposite default to isPopEnable: the notification shows unless the value is exactly
            // "n".
            if (notishow_yn == null || notishow_yn.length() == 0) {
                return true;
            } else {
                return !notishow_yn.equals("n");
            }

        }
	}

	public PushActionHelper(Bundle bundle) {
		mbundle = bundle;
		extras = bundle;
		title = bundle.getString("title");
		msg = bundle.getString("msg");
		ticker = bundle.getString("ticker");
		String strShow = bundle.getString("show");
		// Example: "show" absent gives true, "1" gives true, "0" gives false.
		mShow = strShow == null || Integer.valueOf(strShow) == 1;
		try {
			String actJson = bundle.getString("action");
			Log.d("test_actJson", actJson);
			action = new Gson().fromJson(actJson, PushAction.class);
			if (action != null)
				convertPUSHTYPE(action.type);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while reading or parsing the action leaves the push as NONE, so it is
			// ignored downstream.
			type = PUSHTYPE.NONE;
		}
	}

	/**
	 * Case-sensitive mapping from server strings to enum values. Note the renamed ones:
	 * "game-result" becomes RESULT, "linkpush" becomes LINK and "imagepush" becomes IMAGE. Empty
	 * or unknown strings become NONE.
	 */
	private void convertPUSHTYPE(String type) {
		Log.d("test", type.toString());
		if (type == null || type.length() == 0) {
			this.type = PUSHTYPE.NONE;
		} else if (type.equals("notice")) {
			this.type = PUSHTYPE.NOTICE;
		} else if (type.equals("message")) {
			this.type = PUSHTYPE.MESSAGE;
		} else if (type.equals("event")) {
			this.type = PUSHTYPE.EVENT;
		} else if (type.equals("comment")) {
			this.type = PUSHTYPE.COMMENT;
		} else if (type.equals("cancel")) {
			this.type = PUSHTYPE.CANCEL;
		} else if (type.equals("score")) {
			this.type = PUSHTYPE.SCORE;
		} else if (type.equals("game-result")) {
			this.type = PUSHTYPE.RESULT;
		} else if (type.equals("linkpush")) {
			this.type = PUSHTYPE.LINK;
		} else if (type.equals("imagepush")) {
			this.type = PUSHTYPE.IMAGE;
		} else if (type.equals("text")) {
			this.type = PUSHTYPE.TEXT;
		} else {
			this.type = PUSHTYPE.NONE;
		}
	}

	public PUSHTYPE getPushType() {
		return type;
	}

	// global push
	public void globalPush(Context ctx) {
		// COMMENT and NONE have no case here, so they produce nothing on arrival.
		switch (type) {
		case MESSAGE:
			ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
			// getRunningTasks(1) returns only the foremost task, whose top activity tells whether
			// this app is on screen.
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			ComponentName componentInfo = taskInfo.get(0).topActivity;

			KeyguardManager myKM = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);

			// A message raises a notification only when the device is locked or another package is
			// in front. A user already looking at the app gets no system notification here.
			if (myKM.inKeyguardRestrictedInputMode() || !ctx.getPackageName().equalsIgnoreCase(componentInfo.getPackageName())) {
				showNotification(ctx, createIntroIntent(ctx), true);
			}
			break;
		case NOTICE:
			showNotification(ctx, createIntroIntent(ctx), true);
			break;
		case SCORE:
			Log.d("recei", "test2");
			// Score and result pushes never notify here; GcmPopupService shows them through
			// popupFromService.
			startPopupService(ctx);
			break;
		case RESULT:
            		Log.d("recei", "test");
			startPopupService(ctx);
			break;
		case CANCEL:
			showNotification(ctx, createIntroIntent(ctx), true);
			break;
		case EVENT:
			showNotification(ctx, createIntroIntent(ctx), true);
			break;
		case TEXT:
			showNotification(ctx, createIntroIntent(ctx), true);
			break;
		case LINK:{
			// enableAlarm decides whether the notification vibrates and sounds, and it is turned
			// off whenever a popup is started. Traces: with bgurl set and popshow_yn "y", a popup
			// starts and the notification is silent. With bgurl set, popup not enabled and the
			// screen on and unlocked, no popup starts and the notification sounds. With no bgurl,
			// only a sounding notification appears.
			boolean enableAlarm = true;
            		if (action.param.bgurl != null && action.param.bgurl.length() > 0) {
               			if (action.param.isPopEnable() == false) {                   
                    			PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
                    			boolean popup = false;
                    			// API 20 and up use isInteractive; older versions use isScreenOn.
                    			if (Build.VERSION.SDK_INT >= 20) {
                        			if (pm.isInteractive() == false) {
                            				popup = true;
                        			}
                   			} else {
                        			if (pm.isScreenOn() == false) {
                            				popup = true;
                        			}
                    			}
                    			// A screen that is on but behind the keyguard still counts as a
                    			// case for the popup.
                    			if (popup == false) {
                        			KeyguardManager myKM2 = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
                        			if (myKM2.inKeyguardRestrictedInputMode()) {
                            				popup = true;
                        			}
                    			}
                    			if (popup) {
                        			startPopupService(ctx);
                        			enableAlarm = false;
                    			}
                		} else {
                    			startPopupService(ctx);
                    			enableAlarm = false;
                		}
            		}
            		// notishow_yn "n" suppresses the notification regardless of whether a popup
            		// was shown.
            		if (action.param.isNotificationShow()) {
                		showNotification(ctx, createIntroIntent(ctx), enableAlarm);
            		}
			}
			break;
		case IMAGE: {
			// Same popup-versus-alarm decision as the LINK case above.
			boolean enableAlarm = true;
            		if (action.param.bgurl != null && action.param.bgurl.length() > 0) {
                		if (action.param.isPopEnable() == false) {
                    			PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
                   			boolean popup = false;
                    			if (Build.VERSION.SDK_INT >= 20) {
                        			if (pm.isInteractive() == false) {
                            				popup = true;
                        			}
                    			} else {
                        			if (pm.isScreenOn() == false) {
                            				popup = true;
                        			}
                    			}
                    			if (popup == false) {
                        			KeyguardManager myKM2 = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
                        			if (myKM2.inKeyguardRestrictedInputMode()) {
                            				popup = true;
                        			}
                    			}
                    			if (popup) {
                        			startPopupService(ctx);
                        			enableAlarm = false;
                    			}
               		 	} else {
                    			startPopupService(ctx);
                    			enableAlarm = false;
                		}
            		}
            		if (action.param.isNotificationShow()) {
                	showNotification(ctx, createIntroIntent(ctx), enableAlarm);
            		}
		}
			break;
		}
	}

	public void innerPush(final MainActivity act) {
		// Runs while MainActivity is in front; only MESSAGE does anything.
		switch (type) {
		case COMMENT:
			break;
		case MESSAGE:
			if (UserInformation.getInstance().isLogin()) {
				// Registers with JKSynchronizer under RECV_MESSAGE, passing 10000L. When notified,
				// it requests unread messages and attaches the activity's own messageReceived
				// observer.
				JKSynchronizer.getInstance().wait(Integer.valueOf(C.Synchronizer.RECV_MESSAGE), 10000L, new JKSynchronizer.OnNotifyInterface() {
					@Override
					public void onNotify() {
						MessageNetworkHelper.requestUnreadMessage(act);
						JKNotificationCenter.getInstance().addObserver(C.Notification.ReceivedMessage, act.messageReceived);
					}
				});
			} else {
				// A logged-out user gets either a sounding notification or, when show was 0, a 500
				// ms vibration alone. Either way the toast is shown.
				if (mShow) {
					showNotification(act, createIntroIntent(act), true);
				} else {
					Vibrator v = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(500);
				}
				MessageToast.show(act, null, null);
			}
			break;
		}
	}

	// status push
	public void statusPush(final MainActivity act) {
		// Runs when the user comes in through a push and opens the screen that matches its type.
		// COMMENT and CANCEL only log.
		switch (type) {
		case COMMENT:
			Log.d("test push", "status_comment");
			break;
		case MESSAGE:
			Log.d("test push", "status_message");
			receivedMessagePush(act);		
			break;
		case NOTICE:
			Log.d("test push", "status_notice");
			KBOIntentHelper.showKBOWebActivity(act, action.param.url, "공지사항");
			break;
		case SCORE:
		// SCORE falls through to TEXT, so both open param.url in the web screen.
		case TEXT:
			Log.d("test push", "status_text");
			KBOIntentHelper.showKBOWebActivity(act, action.param.url, null, "type");
			break;
		case CANCEL:
			Log.d("test push", "status_cancel");
			break;
		case EVENT:
			Log.d("test push", "status_event");
			KBOIntentHelper.showKBOWebActivity(act, action.param.url, "이벤트");
			break;
		case RESULT:
			Log.d("test push", "status_result");
			KBOIntentHelper.showScheduleActivity(act);
			break;
		case LINK:
			Log.d("test push", "status_link");
			// The link notification is cleared first. The page opens only for a url starting with
			// "http", which also admits "https".
			cancelNotification(act);
			if (action.param.url != null && action.param.url.startsWith("http")) {
				KBOIntentHelper.showKBOWebActivity(act, action.param.url, null);
			}
			break;
		case IMAGE:
            Log.d("test push", "status_link");
            cancelNotification(act);
            if (action.param.url != null && action.param.url.startsWith("http")) {
                KBOIntentHelper.showKBOWebActivity(act, action.param.url, null);
            }
            break;
		}

	}

	// popup from Service
	public void popupFromService(final GcmPopupService service) {
		// Text-like types and IMAGE show an overlay built from the background image. When no image
		// comes back (no bgurl, failed or cancelled load), the service removes its view and stops
		// without showing anything.
		switch (type) {
		case MESSAGE:
		case NOTICE:
		case CANCEL:
		case EVENT:
		case TEXT:
		case LINK:
		case COMMENT:{
			WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
			loadBackImage(service, windowManager,
				new OnLoadedBackground() {
                            		@Override
                            		public void onLoadedBackgroud(Bitmap image) {
                                		if (image != null) {
                                    			// Closing the overlay also removes the view and
                                    			// stops the service.
                                    			View view = AdLinkPushLayout.createLayout(service, PushActionHelper.this, image, new GcmPopupService.OnClosedGcmPopup() {
                                        			@Override
                                        			public void onClosedGcmPopup() {
                                            				service.removeViewAndStop();
                                        			}
                                    			});
                                    			service.popupView(view);
                                		} else {
                                    			service.removeViewAndStop();
                                		}
                            		}
                        		});
			}
			break;
		case IMAGE:
			WindowManager windowManager2 = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
			loadBackImage(service, windowManager2,
				new OnLoadedBackground() {
				@Override
				public void onLoadedBackgroud(Bitmap image) {
					if (image != null) {
						View view = AdLinkPushLayout.createLayout(service, PushActionHelper.this, image, new GcmPopupService.OnClosedGcmPopup() {
							@Override
							public void onClosedGcmPopup() {
								service.removeViewAndStop();
							}
						});
						service.popupView(view);
					} else {
						service.removeViewAndStop();
					}
				}
			});
			break;
		case SCORE:
			Intent intent_score = new Intent(service, NewAdScorePopupLayout.class);
			// NEW_TASK is required because the activity is started from a service context rather
			// than an activity.
			intent_score.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent_score.putExtra("bundle", mbundle);
			service.startActivity(intent_score);
			Vibrator v = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
			// Pattern: wait 100 ms, vibrate 500, wait 100, vibrate 500. The -1 means no repeat.
			v.vibrate(new long[] {100, 500, 100, 500}, -1);
			break;
		case RESULT:
			Intent intent = new Intent(service, NewEndScorePopupLayout.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("bundle", mbundle);
			service.startActivity(intent);
			Vibrator v3 = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
			v3.vibrate(new long[] {100, 500, 100, 500}, -1);
			break;
		}
	}

	// Notification
	@SuppressWarnings("deprecation")
	public void showScoreNotification(Context ctx, PendingIntent contentIntent) {
		// Returns without notifying when the payload had no param.
		if (action == null || action.param == null)
			return;

		// Away side first, then home score and name. Example: aname "A", ascore "3", hscore "2",
		// hname "B" gives "[A 3 : 2 B] ". A game_status containing 회 then gets " 진행중" appended;
		// any other status is appended as is.
		String message = String.format("[%s %s : %s %s] ", action.param.aname, action.param.ascore, action.param.hscore, action.param.hname);
		if (action.param.game_status != null) {
			if (action.param.game_status.contains("회")) {
				message += action.param.game_status + " 진행중";
			} else {
				message += action.param.game_status;
			}
		}

		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx).setSmallIcon(R.drawable.ic_launcher).setContentTitle("경기안내").setTicker(message)
				.setContentText(message).setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setVibrate(new long[] { 100, 500, 100, 500 }).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setAutoCancel(true);
		mBuilder.setContentIntent(contentIntent);
		notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	@SuppressWarnings("deprecation")
	public void showEndScoreNotification(Context ctx, PendingIntent contentIntent) {
		if (action == null || action.param == null)
			return;

		// Text comes from the bundle's title and msg, but a param must still be present to get
		// this far.
		String title = this.title;
		String message = this.msg;

		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx).setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setTicker(message).setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setVibrate(new long[] { 100, 500, 100, 500 }).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setAutoCancel(true);
		mBuilder.setContentIntent(contentIntent);
		notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	@SuppressWarnings("deprecation")
	public void showNotification(Context ctx, PendingIntent contentIntent, boolean enableAlarm) {
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx).setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setTicker(ticker).setContentText(msg)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

		// When enableAlarm is false the notification appears silently, with no vibration or sound.
		if (enableAlarm) {
			mBuilder.setVibrate(new long[] { 100, 500, 100, 500 }).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}

		mBuilder.setAutoCancel(true);
		mBuilder.setContentIntent(contentIntent);
		notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * Static, so callers without a parsed helper can still clear the shared notification.
	 */
	public static void cancelNotification(Context ctx) {
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_ID);
	}

	public PendingIntent createIntroIntent(Context ctx) {
		Intent i = new Intent(ctx, IntroActivity.class);
		i.putExtra("run_from_gcm", true);
		i.putExtras(extras);
		// Request code 0 with FLAG_UPDATE_CURRENT means every intro PendingIntent built here
		// matches the pending one. The newest push's extras therefore replace those of any earlier
		// one.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		return contentIntent;
	}

	// service
	public void startPopupService(Context ctx) {
		Intent serviceIntent = new Intent(ctx, GcmPopupService.class);
		serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The service receives the raw payload so it can rebuild a helper from it.
		serviceIntent.putExtras(extras);
		ctx.startService(serviceIntent);
	}

	public void receivedMessagePush(final MainActivity act) {
		// A logged-out user is sent to LoginActivity with chat_room_show set, and the result comes
		// back under C.RequestCode.Login.
		if (!UserInformation.getInstance().isLogin()) {
			Intent intent = new Intent(act, LoginActivity.class);

			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("chat_room_show", true);
			act.startActivityForResult(intent, C.RequestCode.Login);
			return;
		} else {
			ChatDataManager chatMgr = ChatDataManager.getCurrentManager();
			if (chatMgr == null) {
				// Makes sure a chat manager exists and is loaded from the database before messages
				// are fetched.
				ChatDataManager.createChatManager(act).updateFromDB(act);
			}

			final JKNotificationCenter.JKNotificationObserver messageReceivedForPush = new JKNotificationCenter.JKNotificationObserver() {
				@Override
				public void onNotification(int code, Object object, HashMap<String, Object> userInfo) {
					if (userInfo != null) {
						ArrayList<KBOBaseData> user = (ArrayList<KBOBaseData>) userInfo.get("recv_message_user");
						ArrayList<KBOBaseData> messages = (ArrayList<KBOBaseData>) userInfo.get("recv_messages");
						if (user.size() > 0) {
							// The last user in the received list is the one whose conversation
							// opens.
							KBOBaseData data = user.get(user.size() - 1);
							MessageNetworkHelper.enterNest(act, data.getUserID(), data, false);
						}
					} else {
						// With no user info, the general message view opens instead of a specific
						// conversation.
						MessageNetworkHelper.enterNest(act, true);
					}
					// Removes itself after the first notification, so each push opens at most one
					// screen.
					JKNotificationCenter.getInstance().removeObserver(this);
				}
			};

			// Same RECV_MESSAGE wait as in innerPush, but it attaches the one-shot observer above
			// instead of the activity's own.
			JKSynchronizer.getInstance().wait(Integer.valueOf(C.Synchronizer.RECV_MESSAGE), 10000L, new JKSynchronizer.OnNotifyInterface() {
				@Override
				public void onNotify() {
					MessageNetworkHelper.requestUnreadMessage(act);
					JKNotificationCenter.getInstance().addObserver(C.Notification.ReceivedMessage, messageReceivedForPush);
				}
			});
			return;
		}
	}

	public void receivedCommentPush(final MainActivity act) {
		// Same login redirect as receivedMessagePush.
		if (!UserInformation.getInstance().isLogin()) {
			Intent intent = new Intent(act, LoginActivity.class);

			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("chat_room_show", true);
			act.startActivityForResult(intent, C.RequestCode.Login);
			return;
		} else {
			Intent intent = new Intent(act, FanZoneDetailPopupActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("chat_room_show", true);
		}
	}

	public boolean getShow() {
		return mShow;
	}

	public Bundle getExtras() {
		return extras;
	}

	public PushParam getPushParam() {
		return action == null ? null : action.param;
	}

	public boolean hasPushParam() {
		return (action != null && action.param != null);
	}

	/**
	 * Calls back exactly once: right away with null when there is no bgurl, otherwise with null or
	 * a resized bitmap once the load ends.
	 */
	public void loadBackImage(final Context ctx, final WindowManager manager, final OnLoadedBackground imageCallback) {
		if (action == null || action.param == null || action.param.bgurl == null || action.param.bgurl.length() == 0) {
			imageCallback.onLoadedBackgroud(null);
			return;
		}
		DisplayImageOptions option = AUILHelper.getDisplayOption(0, true, true);
		ImageLoader.getInstance().loadImage(action.param.bgurl, option, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// 실패하면...이미지를 보여주지 말자!!!
				imageCallback.onLoadedBackgroud(null);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				int screenWidth;
				Display display = manager.getDefaultDisplay();
				// Below API 13 the width comes from the older getWidth call.
				if (Build.VERSION.SDK_INT < 13) {
					screenWidth = display.getWidth();
				} else {
					Point size = new Point();
					display.getSize(size);
					screenWidth = size.x;
				}

				float margin = ctx.getResources().getDimension(R.dimen.adscore_back_image_margin);
				// The compound assignment narrows the float result back to int. Example: width
				// 1080 and margin 24.5 give 1080 - 49.0 = 1031.
				screenWidth -= margin * 2;

				// The loaded image is scaled to fit the screen width minus the side margins.
				Bitmap resize = JKImageUtil.resizeBitmap(loadedImage, screenWidth, true);
				imageCallback.onLoadedBackgroud(resize);

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				// A cancelled load ends like a failed one, so the popup is dropped.
				imageCallback.onLoadedBackgroud(null);
			}
		});
	}

	public interface OnLoadedBackground {
		public void onLoadedBackgroud(Bitmap background);
	}

	public void activeIntroActivity(Context ctx) {
		// Starts the intro screen only when the param carries a non-empty url; otherwise it does
		// nothing.
		if (hasPushParam()) {
			if (action.param.url == null || action.param.url.length() <= 0) {
				return;
			}
			Intent intent = new Intent(ctx, IntroActivity.class);
			intent.putExtra("run_from_gcm", true);
			// NEW_TASK lets this start from a context that is not an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(extras);
			ctx.startActivity(intent);
		}
	}
	/**
	 * Gets the ad data for the given slot from a new AdSDK instance and returns its map as is.
	 */
	private Map getSDKForFragment(Context ctx ,String slotid) {
		AdSDK adSDK = new AdSDK();
		Map resultMap = adSDK.getAdData(ctx,slotid);
		
		return resultMap;
	}
}
