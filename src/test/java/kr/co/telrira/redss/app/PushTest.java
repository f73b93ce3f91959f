/*
 * Robolectric tests for push handling. A push is the GCM RECEIVE broadcast: receive delivers it
 * and runs the GcmIntentService that the app's receiver starts, and the tests then inspect the
 * posted notification, the popup service, popup activities or window overlays. resetPushState
 * clears the receiver, chat-manager and synchronizer state that is held statically, and puts
 * another package's task in front; tests that need the foreground path call inFront with the app's
 * own package. A tap on a notification is played out by launching its saved content intent through
 * IntroActivity to MainActivity. Token and message state are checked through the stub server's
 * request log and its kept collections.
 */
package kr.co.telrira.redss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import kr.co.telrira.redss.app.data.ChatDataManager;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.gcm.GcmIntentService;
import kr.co.telrira.redss.app.gcm.GcmPopupService;
import kr.co.telrira.redss.app.gcm.KBOGcmReceiver;
import kr.co.telrira.redss.app.helper.PushActionHelper;
import kr.co.telrira.redss.app.scene.AdLinkPushLayout;
import kr.co.telrira.redss.app.scene.ChatListActivity;
import kr.co.telrira.redss.app.scene.IntroActivity;
import kr.co.telrira.redss.app.scene.KBOWebActivity;
import kr.co.telrira.redss.app.scene.LoginActivity;
import kr.co.telrira.redss.app.scene.MainActivity;
import kr.co.telrira.redss.app.scene.NewAdScorePopupLayout;
import kr.co.telrira.redss.app.scene.NewEndScorePopupLayout;
import kr.co.telrira.redss.app.util.JKSynchronizer;
import kr.co.telrira.redss.app.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class PushTest extends AppTest {
	/**
	 * Name of the shared preferences where the app keeps gcm_regid, gcm_updated and the auto-login
	 * values.
	 */
	private static final String PREFS = "kr.co.telrira.redss.app";

	@Before
	public void resetPushState() {
		// The receiver registration, chat manager and synchronizer key 4096 are static state, so
		// they are reset before each test.
		KBOGcmReceiver.unRegister();
		ChatDataManager.releaseManager();
		JKSynchronizer.getInstance().release(4096);
		// By default another app's task is in front, so pushes take the background path.
		inFront("com.example.other");
		// the GCM client sending the pushes holds the permission the app's receivers ask of it
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND");
	}

	/** A push as the GCM client hands it to the app: the RECEIVE broadcast to its package with title, msg, ticker, show and the action JSON. */
	private static Intent push(String type, String param) {
		// The action JSON is built by concatenation: type is quoted and param is spliced in raw,
		// so param must be a JSON literal. For example, push("notice", "{}") gives
		// {"type":"notice","param":{}}.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context().getPackageName())
				.putExtra("title", "KBO 알림").putExtra("msg", type + " 메시지").putExtra("ticker", "KBO")
				.putExtra("show", "1").putExtra("action", "{\"type\":\"" + type + "\",\"param\":" + param + "}");
	}

	/** Sends the push broadcast and runs the service the app's receiver starts for it until it stops. */
	private static void receive(Intent push) {
		// Robolectric records started services but does not run them. So the test builds
		// GcmIntentService from the recorded intent, starts it, and waits until it calls stopSelf.
		context().sendBroadcast(push);
		ServiceController<GcmIntentService> service = Robolectric.buildService(GcmIntentService.class,
				nextService(GcmIntentService.class)).create().startCommand(0, 1);
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
	}

	/** Waits for the next start of the given service and returns its intent. */
	private static Intent nextService(Class<?> cls) {
		// Drains started services until one of the given class turns up, skipping any others.
		// found holds the match because the lambda cannot assign a local variable.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
				found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	private static boolean serviceStarted(Class<?> cls) {
		// Unlike nextService, this scans every start recorded so far without consuming any. Tests
		// clear the record to check only new starts.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
				return true;
		}
		return false;
	}

	private static Notification notification() {
		// Reads the notification posted under the app's fixed id, or null when there is none.
		return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(PushActionHelper.NOTIFICATION_ID);
	}

	/** The task in front is the given package's: another app's, or the app's own while the user is on one of its screens. */
	private static void inFront(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Replaces the running-task list with a single task whose top activity lies in pkg.
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Taps the posted notification: its intent opens the intro, which hands the push on to the main screen. */
	private MainActivity tapNotification() {
		// The content intent opens IntroActivity, which starts MainActivity, and the test launches
		// each in turn.
		Intent intro = shadowOf(notification().contentIntent).getSavedIntent();
		IntroActivity act = launch(IntroActivity.class, intro);
		return launch(MainActivity.class, nextStarted(act, MainActivity.class));
	}

	private String kept(String name) {
		// The server-side collection with that name, as a string.
		return mServer.kept(name);
	}

	@Test
	public void startRegistersGcmTokenWithDeviceKeyOnServer() {
		startApp();
		// gcm_updated is set once the token has been sent.
		waitFor(() -> context().getSharedPreferences(PREFS, 0).getBoolean("gcm_updated", false));

		String token = context().getSharedPreferences(PREFS, 0).getString("gcm_regid", "");
		assertFalse(token.isEmpty());
		// The stored token record must carry this device's key, the token saved in preferences and
		// the app's package name.
		String tokens = kept("tokens");
		assertTrue(tokens, tokens.contains("\"device_key\":\"" + Utils.Unique.getDeviceId(context()) + "\""));
		assertTrue(tokens, tokens.contains("\"token\":\"" + token + "\""));
		assertTrue(tokens, tokens.contains("\"package_name\":\"" + context().getPackageName() + "\""));
	}

	@Test
	public void tokenIsSentAgainOnlyAfterDeviceKeyChanged() {
		startApp();
		waitFor(() -> context().getSharedPreferences(PREFS, 0).getBoolean("gcm_updated", false));
		startApp();
		// After a second start, a 500 ms wait gives any repeated PUT time to arrive before the
		// count is checked. Only the first start sent the token.
		long shortly = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > shortly);
		assertEquals(1, count("PUT /api.example/v2/tokens"));

		// a login whose member has another device key asks for the token again
		((KBOApplication) context()).updateDeviceKey("");
		// After the device key changes, the next start sends the token again, and gcm_updated is
		// set once more.
		startApp();
		waitFor(() -> count("PUT /api.example/v2/tokens") == 2);
		assertTrue(context().getSharedPreferences(PREFS, 0).getBoolean("gcm_updated", false));
	}

	private int count(String request) {
		// Counts request log lines that exactly match a method and path.
		return Collections.frequency(mServer.requests(), request);
	}

	@Test
	public void noticePushIsPostedAsNotification() {
		// A notice push becomes a notification with the push's title and message. Its tap opens
		// IntroActivity flagged with run_from_gcm.
		receive(push("notice", "{\"url\":\"" + mServer.baseUrl() + "/page/notice/1\"}"));

		Notification n = notification();
		assertNotNull(n);
		assertEquals("KBO 알림", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("notice 메시지", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent intro = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
		assertTrue(intro.getBooleanExtra("run_from_gcm", false));
	}

	@Test
	public void pushesAreFilteredByShowFlagTypeAndSettings() {
		KBOApplication app = (KBOApplication) context();
		// With show set to 0, and for the comment and unknown types, no notification is posted.
		receive(push("notice", "{}").putExtra("show", "0"));
		receive(push("comment", "{}"));
		receive(push("unknown", "{}"));
		assertNull(notification());

		// With app pushes switched off, an event push posts nothing, but a score push still starts
		// the popup service.
		app.setmApp_push_recv(false);
		receive(push("event", "{}"));
		assertNull(notification());
		receive(push("score", "{}"));
		assertTrue(serviceStarted(GcmPopupService.class));

		// The record is cleared so that serviceStarted sees only what follows. With team pushes
		// off, a game-result push starts no popup.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		app.setmTeam_push_recv(false);
		receive(push("game-result", "{}"));
		assertFalse(serviceStarted(GcmPopupService.class));

		// Once app pushes are back on, a text push posts its notification again.
		app.setmApp_push_recv(true);
		receive(push("text", "{}"));
		assertEquals("text 메시지", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void scorePushOpensScorePopupWithItsAd() {
		receive(push("score", "{\"aname\":\"LG\",\"ascore\":\"3\",\"alogo\":\"4\",\"hname\":\"두산\",\"hscore\":\"2\",\"hlogo\":\"0\",\"game_status\":\"7회말\"}"));
		// The popup service is built by hand from its recorded intent, and it starts the score
		// popup activity from the application context.
		Robolectric.buildService(GcmPopupService.class, nextService(GcmPopupService.class)).create().startCommand(0, 1);

		Intent popup = nextStartedByApp(NewAdScorePopupLayout.class);
		NewAdScorePopupLayout act = launch(NewAdScorePopupLayout.class, popup);
		// The score popup shows both teams, the scores and the game status, loads an ad into a
		// WebView, and stays open.
		waitFor(() -> texts(act.getWindow().getDecorView()).contains("7회말"));
		String shown = texts(act.getWindow().getDecorView());
		assertTrue(shown, shown.contains("LG") && shown.contains("3") && shown.contains("두산") && shown.contains("2"));
		ViewGroup ad = act.findViewById(R.id.ad_iv_ad);
		assertTrue(ad.getChildAt(0) instanceof WebView);
		assertTrue(mServer.requests().contains("GET /adapi.example/ad/p/in/v1_0/evnt"));
		assertFalse(act.isFinishing());
	}

	@Test
	public void resultPushOpensEndScorePopupThatLeadsToSchedule() {
		receive(push("game-result", "{\"pgcode\":\"kbo_push_result\",\"gamedata\":["
				+ "{\"aname\":\"LG\",\"ascore\":\"5\",\"alogo\":\"4\",\"hname\":\"두산\",\"hscore\":\"4\",\"hlogo\":\"0\"},"
				+ "{\"aname\":\"롯데\",\"ascore\":\"1\",\"alogo\":\"5\",\"hname\":\"NC\",\"hscore\":\"8\",\"hlogo\":\"6\"}]}"));
		// Two games in gamedata must both appear in the end-score popup.
		Robolectric.buildService(GcmPopupService.class, nextService(GcmPopupService.class)).create().startCommand(0, 1);

		NewEndScorePopupLayout act = launch(NewEndScorePopupLayout.class, nextStartedByApp(NewEndScorePopupLayout.class));
		String shown = texts(act.getWindow().getDecorView());
		assertTrue(shown, shown.contains("LG") && shown.contains("두산") && shown.contains("롯데") && shown.contains("NC"));
		// the empty ad slot keeps the popup: the scores are its content
		waitFor(() -> mServer.requests().contains("GET /adapi.example/ad/p/in/v1_0/evnt"));
		// The popup reports its pgcode to the stats collection.
		waitFor(() -> kept("stats").contains("kbo_push_result"));
		assertFalse(act.isFinishing());

		// Tapping the score list hands off to IntroActivity with run_from_gcm and closes the
		// popup.
		act.findViewById(R.id.scorelist_ll).performClick();
		Intent intro = nextStarted(act, IntroActivity.class);
		assertTrue(intro.getBooleanExtra("run_from_gcm", false));
		assertTrue(act.isFinishing());
	}

	@Test
	public void linkPushWithImageShowsPopupOverScreen() {
		// the device has a notification sound to play
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// The link JSON is left unclosed, so each push appends its popshow_yn value and the
		// closing brace.
		String link = "{\"url\":\"" + mServer.baseUrl() + "/page/event/7\",\"bgurl\":\"" + mServer.baseUrl() + "/img/push/7.png\"";
		// asked for a popup: the popup comes up, and the notification stays silent
		receive(push("linkpush", link + ",\"popshow_yn\":\"y\"}"));
		assertNull(notification().vibrate);
		// The popup service adds an AdLinkPushLayout to the window manager. The back key removes
		// it, and the service stops itself.
		ServiceController<GcmPopupService> popup = Robolectric.buildService(GcmPopupService.class,
				nextService(GcmPopupService.class)).create().startCommand(0, 1);
		WindowManager wm = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
		waitFor(() -> overlay(wm) != null);
		// back closes it
		overlay(wm).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(overlay(wm));
		assertTrue(shadowOf(popup.get()).isStoppedBySelf());

		// not asked for: no popup while the screen is on, but one when it is off
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		// With popshow_yn n and the screen on, no popup service starts and the notification
		// vibrates. Once the screen is off, the same push starts the popup.
		receive(push("imagepush", link + ",\"popshow_yn\":\"n\"}"));
		assertFalse(serviceStarted(GcmPopupService.class));
		assertNotNull(notification().vibrate);
		shadowOf((PowerManager) context().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		receive(push("imagepush", link + ",\"popshow_yn\":\"n\"}"));
		assertTrue(serviceStarted(GcmPopupService.class));
	}

	@Test
	public void linkPushPopupComesUpOnDeviceWithoutNotificationSound() {
		// No media info provider is set here, unlike the previous test, and the overlay must still
		// appear.
		receive(push("linkpush", "{\"url\":\"" + mServer.baseUrl() + "/page/event/7\",\"bgurl\":\"" + mServer.baseUrl()
				+ "/img/push/7.png\",\"popshow_yn\":\"y\"}"));
		Robolectric.buildService(GcmPopupService.class, nextService(GcmPopupService.class)).create().startCommand(0, 1);
		WindowManager wm = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
		waitFor(() -> overlay(wm) != null);
	}

	@Test
	public void popupServiceRestartedWithoutIntentStops() {
		ServiceController<GcmPopupService> popup = Robolectric.buildService(GcmPopupService.class).create();
		// A null intent with START_FLAG_RETRY, as on a restart, makes the popup service stop
		// itself.
		popup.get().onStartCommand(null, android.app.Service.START_FLAG_RETRY, 1);
		assertTrue(shadowOf(popup.get()).isStoppedBySelf());
	}

	private static AdLinkPushLayout overlay(WindowManager wm) {
		// Returns the first AdLinkPushLayout among the views added through the window manager, or
		// null when there is none.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		for (View v : views) {
			if (v instanceof AdLinkPushLayout)
				return (AdLinkPushLayout) v;
		}
		return null;
	}

	private static Intent nextStartedByApp(Class<?> cls) {
		// Works like nextService but for activities recorded on the application. Popups started by
		// services are recorded there, not on an activity.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
				found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void messagePushInForegroundWhileLoggedOutShowsBannerThatAsksForLogin() {
		MainActivity main = startApp();
		// With the app's own task in front, a message push shows a toast with a custom view as a
		// banner and also posts the notification.
		inFront(context().getPackageName());
		context().sendBroadcast(push("message", "{}"));
		waitFor(() -> ShadowToast.getLatestToast() != null);

		View banner = ShadowToast.getLatestToast().getView();
		assertEquals("새로운 메시지가 도착하였습니다.", texts(banner).trim());
		assertEquals("message 메시지", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// A banner tapped while logged out starts LoginActivity flagged with chat_room_show.
		banner.findViewById(R.id.message_rl).performClick();
		Intent login = nextStarted(main, LoginActivity.class);
		assertTrue(login.getBooleanExtra("chat_room_show", false));
	}

	@Test
	public void messageBannerTappedAfterLoggingInOpensTheChatRooms() {
		MainActivity main = startApp();
		inFront(context().getPackageName());
		context().sendBroadcast(push("message", "{}"));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		View banner = ShadowToast.getLatestToast().getView();
		// The banner view is taken before logging in. Tapping it afterwards starts
		// ChatListActivity with the same flag.
		logIn(new Intent(main, LoginActivity.class));

		banner.findViewById(R.id.message_rl).performClick();
		assertTrue(nextStarted(main, ChatListActivity.class).getBooleanExtra("chat_room_show", false));
	}

	@Test
	public void tappedNoticeNotificationOpensNoticePage() {
		startApp();
		String url = mServer.baseUrl() + "/page/notice/1";
		receive(push("notice", "{\"url\":\"" + url + "\"}"));

		// The tapped notice opens KBOWebActivity with the push's address and the notice title.
		MainActivity main = tapNotification();
		Intent web = nextStarted(main, KBOWebActivity.class);
		assertEquals(url, web.getStringExtra("web_url"));
		assertEquals("공지사항", web.getStringExtra("top_title"));
	}

	@Test
	public void tappedNotificationsOpenWhatTheirTypeNames() {
		startApp();
		String url = mServer.baseUrl() + "/page/event/3";
		receive(push("event", "{\"url\":\"" + url + "\"}"));
		MainActivity main = tapNotification();
		assertEquals("이벤트", nextStarted(main, KBOWebActivity.class).getStringExtra("top_title"));

		// A text push opens its address as a plain VIEW intent.
		receive(push("text", "{\"url\":\"" + url + "\"}"));
		main = tapNotification();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());

		// a link that is not a web address opens nothing, and its notification goes away
		receive(push("linkpush", "{\"url\":\"kboscene://NewsListActivity\"}"));
		main = tapNotification();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(notification());

		receive(push("message", "{}").putExtra("show", "1"));
		// A message notification starts an activity for a result, checked here by its request
		// code.
		main = tapNotification();
		assertEquals(12289, shadowOf(main).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void tappedLinkPushWithoutAddressOpensNothing() {
		startApp();
		receive(push("linkpush", "{}"));
		MainActivity main = tapNotification();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void messagePushWhileLoggedInFetchesStoresAndReleasesUnreadMessages() throws Exception {
		// The auto-login values make startApp log in. The test then waits for synchronizer key
		// 4096 to go inactive before posting.
		context().getSharedPreferences(PREFS, 0).edit().putBoolean("auto_islogin", true)
				.putString("auto_id", "kbofan01").putString("auto_pass", "pass1234").commit();
		MainActivity main = startApp();
		assertTrue(UserInformation.getInstance().isLogin());
		waitFor(() -> !JKSynchronizer.getInstance().checkActive(4096));
		// Drops an unread message into the inbox directly on the server, the way another member
		// would send it.
		post("/api.service.example/v2/members/kbofan01/msgbox", "sender_id=twins02&body=" + java.net.URLEncoder.encode("오늘 직관 가요?", "UTF-8"));
		assertTrue(kept("messages").contains("\"read\":\"n\""));

		inFront(context().getPackageName());
		// In the foreground, a message push fetches the unread messages, marks them read on the
		// server and shows the new-message icon.
		context().sendBroadcast(push("message", "{}"));
		waitFor(() -> kept("messages").contains("\"read\":\"y\""));
		waitFor(() -> main.findViewById(R.id.message_new_iv).getVisibility() == View.VISIBLE);
	}

	private void post(String path, String form) throws Exception {
		// Sends a URL-encoded form POST to the stub server and requires HTTP 200.
		HttpURLConnection conn = (HttpURLConnection) new URL(mServer.baseUrl() + path).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, conn.getResponseCode());
		conn.disconnect();
	}
}
