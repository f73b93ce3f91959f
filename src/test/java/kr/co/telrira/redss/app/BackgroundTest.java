/*
 * Covers what happens around the app's screens rather than on them: the background and foreground
 * notifications sent two seconds after the app's screen leaves and on its return, the webzine
 * download and its cancel prompt reached from the system download notification or a second tap,
 * the JavaScript bridges the in-app web page exposes for version, login, closing and payment apps,
 * page-view and hit statistics carrying the device key, and the kinds of link a banner's
 * AdvertiseData can open. Tests reach each screen from startApp through nextStarted and launch,
 * and read results from Robolectric shadows and from what the per-test server kept.
 */
package kr.co.telrira.redss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.webkit.WebViewClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.telrira.redss.app.alert.DownloadCancelAlert;
import kr.co.telrira.redss.app.data.AdvertiseData;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.jsbridge.ActivityPopupBridge;
import kr.co.telrira.redss.app.jsbridge.KBOModuleJavaBridge;
import kr.co.telrira.redss.app.scene.EtcMenuActivity;
import kr.co.telrira.redss.app.scene.KBOWebActivity;
import kr.co.telrira.redss.app.scene.LoginActivity;
import kr.co.telrira.redss.app.scene.MainActivity;
import kr.co.telrira.redss.app.scene.MykboPopupActivity;
import kr.co.telrira.redss.app.scene.NewsListActivity;
import kr.co.telrira.redss.app.scene.TenofkboPopupActivity;
import kr.co.telrira.redss.app.scene.WebActivity;
import kr.co.telrira.redss.app.scene.WebzinePopupActivity;
import kr.co.telrira.redss.app.util.JKNotificationCenter;
import kr.co.telrira.redss.app.util.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

public class BackgroundTest extends AppTest {

	/**
	 * Builds the menu from the intent that main actually started, after its menu button is tapped.
	 */
	private EtcMenuActivity openMoreMenu(MainActivity main) {
		main.findViewById(R.id.topmenu_ib).performClick();
		return launch(EtcMenuActivity.class, nextStarted(main, EtcMenuActivity.class));
	}

	@Test
	public void appCountsAsBackgroundTwoSecondsAfterItsScreenLeavesAndForegroundWhenBack() {
		MainActivity main = startApp();
		main.findViewById(R.id.topmenu_ib).performClick();
		ActivityController<EtcMenuActivity> more = Robolectric.buildActivity(EtcMenuActivity.class,
				nextStarted(main, EtcMenuActivity.class)).setup();
		KBOApplication app = (KBOApplication) context();
		// With a screen resumed, the flag starts false.
		assertFalse(app.wasInBackground);
		List<Integer> heard = new CopyOnWriteArrayList<>();
		// One observer records both codes: 4096 arrives when the app counts as in the background,
		// 4097 when it returns. The center delivers on the sender's thread, hence the thread-safe
		// list.
		JKNotificationCenter.JKNotificationObserver observer = (code, sender, data) -> heard.add(code);
		JKNotificationCenter.getInstance().addObserver(4096, observer);
		JKNotificationCenter.getInstance().addObserver(4097, observer);
		try {
			// a switch between screens within the two seconds stays in the foreground
			more.pause();
			more.resume();
			// Waiting 2.5 s of wall time after a quick pause and resume shows that no notice comes
			// even past the two-second mark.
			long soon = System.currentTimeMillis() + 2500;
			waitFor(() -> System.currentTimeMillis() > soon);
			assertTrue(heard.isEmpty());

			long left = System.currentTimeMillis();
			more.pause();
			waitFor(() -> heard.contains(4096));
			// At least 1900 ms between the pause and the notice, leaving 100 ms of slack around
			// two seconds measured by wall clock.
			assertTrue(System.currentTimeMillis() - left >= 1900);
			assertTrue(app.wasInBackground);

			more.resume();
			waitFor(() -> heard.contains(4097));
			assertFalse(app.wasInBackground);
		} finally {
			// removeObserver drops it from both codes; the center is a process-wide singleton, so
			// a leftover observer would keep hearing later tests.
			JKNotificationCenter.getInstance().removeObserver(observer);
		}
	}

	/**
	 * Set by downloadFirstWebzine so that tests can reach the popup and its grid after it returns.
	 */
	private WebzinePopupActivity mWebzine;
	private GridView mGrid;

	/** From home's webzine link: the first issue's cell starts its download; returns the download's id. */
	private long downloadFirstWebzine(DownloadManager dm) {
		// the system's download ids start at 1, the stand-in's at 0: one earlier download takes the 0
		dm.enqueue(new DownloadManager.Request(android.net.Uri.parse(mServer.baseUrl() + "/media/earlier.pdf")));
		MainActivity main = startApp();
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("2018년 6월호"));
		main.findViewById(R.id.webzine_ll).performClick();
		mWebzine = launch(WebzinePopupActivity.class, nextStarted(main, WebzinePopupActivity.class));
		mGrid = mWebzine.findViewById(R.id.webzine_gv);
		waitFor(() -> mGrid.getChildCount() > 0);
		mGrid.performItemClick(mGrid.getChildAt(0), 0, 0);
		// The popup keeps the download id in its preferences under the issue's title; 0 would come
		// back if the tap had stored nothing.
		long id = mWebzine.getSharedPreferences(WebzinePopupActivity.PREF_NAME, 0).getLong("KBO 웹진 6월호", 0);
		// A request exists under that id, so the tap enqueued the download.
		assertNotNull(shadowOf(dm).getRequest(id));
		// the system reports it running
		((ShadowDownloadManager.ShadowRequest) Shadow.extract(shadowOf(dm).getRequest(id))).setStatus(DownloadManager.STATUS_RUNNING);
		return id;
	}

	@Test
	public void tappedDownloadNotificationOffersToCancelTheWebzineDownload() {
		DownloadManager dm = (DownloadManager) context().getSystemService(DOWNLOAD_SERVICE_NAME);
		long id = downloadFirstWebzine(dm);

		// the system's download notification is tapped
		context().sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED).setPackage(context().getPackageName())
				.putExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS, new long[] { id }));
		// The broadcast makes the app start the cancel prompt from the webzine popup, with the
		// tapped id as the extra named id.
		Intent alert = nextStarted(mWebzine, DownloadCancelAlert.class);
		assertEquals(id, alert.getLongExtra("id", 0));
		DownloadCancelAlert cancel = launch(DownloadCancelAlert.class, alert);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("파일을 다운로드 중입니다. 다운로드를 취소하시겠습니까?", String.valueOf(shadowOf(dialog).getMessage()));
		// Confirming and then draining the looper lets the prompt cancel the download and finish.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(cancel.isFinishing());
		// After confirming, the download manager no longer has the request.
		assertEquals(null, shadowOf(dm).getRequest(id));
		// the grid hears of the cancel and offers the download again
		waitFor(() -> "download".equals(mGrid.getChildAt(0).getTag()));
	}

	@Test
	public void declinedCancelKeepsTheDownload() {
		DownloadManager dm = (DownloadManager) context().getSystemService(DOWNLOAD_SERVICE_NAME);
		long id = downloadFirstWebzine(dm);

		// a second tap on the cell while it downloads offers the same prompt
		mGrid.performItemClick(mGrid.getChildAt(0), 0, 0);
		DownloadCancelAlert cancel = launch(DownloadCancelAlert.class, nextStarted(mWebzine, DownloadCancelAlert.class));
		// The negative button declines the cancel.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(cancel.isFinishing());
		assertNotNull(shadowOf(dm).getRequest(id));
		// The cell keeps its downloading tag, whereas a confirmed cancel returns it to download.
		assertEquals("downloading", mGrid.getChildAt(0).getTag());
	}

	@Test
	public void backOnCancelPromptClosesItAndKeepsTheDownload() {
		DownloadManager dm = (DownloadManager) context().getSystemService(DOWNLOAD_SERVICE_NAME);
		long id = downloadFirstWebzine(dm);

		mGrid.performItemClick(mGrid.getChildAt(0), 0, 0);
		DownloadCancelAlert cancel = launch(DownloadCancelAlert.class, nextStarted(mWebzine, DownloadCancelAlert.class));
		// Back is pressed on the dialog itself, not on the activity; the prompt activity must
		// still finish.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(cancel.isFinishing());
		assertNotNull(shadowOf(dm).getRequest(id));
	}

	private static final String DOWNLOAD_SERVICE_NAME = android.content.Context.DOWNLOAD_SERVICE;

	/** The shop tab's search button opens the shop's search page in the in-app web page. */
	private KBOWebActivity openShopSearch(MainActivity main) {
		// mTab is MainActivity's pager; item 1 is the shop tab, and idling lets the tab switch
		// settle before the search button is tapped.
		main.mTab.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.top_search_ib).performClick();
		return launch(KBOWebActivity.class, nextStarted(main, KBOWebActivity.class));
	}

	@Test
	public void shopPageAsksTheAppForVersionUserAndLogin() {
		MainActivity main = startApp();
		KBOWebActivity web = openShopSearch(main);
		// The page's script reaches this object under the name kbomodule.
		KBOModuleJavaBridge module = (KBOModuleJavaBridge) shadowOf(web.mWebView).getJavascriptInterface("kbomodule");

		// With nobody logged in, checkVersion equals the versionCode string and getUserInformation
		// is empty.
		assertEquals(Utils.AppInfo.getAppVersion(web, false), module.checkVersion());
		assertEquals("", module.getUserInformation());

		module.loginRequest("afterLogin");
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = nextStarted(web, LoginActivity.class);
		// loginRequest must open the login screen with close_flag set.
		assertTrue(login.getBooleanExtra("close_flag", false));

		// autoLogin logs in without the login screen; waitFor covers the server round trip.
		module.autoLogin("kbofan01", "pass1234");
		waitFor(() -> UserInformation.getInstance().isLogin());
		assertTrue(module.getUserInformation(), module.getUserInformation().contains("kbofan01"));
	}

	@Test
	public void pageBridgeHandsBackOnlyAWebAddressAndTheIdentityError() {
		MainActivity main = startApp();
		KBOWebActivity web = openShopSearch(main);
		ActivityPopupBridge bridge = (ActivityPopupBridge) shadowOf(web.mWebView).getJavascriptInterface("kboactivity");

		// only a web address is handed back by closePopup(url)
		bridge.closePopup("javascript:void(0)");
		shadowOf(Looper.getMainLooper()).idle();
		// A javascript: address finishes the page without setting a result intent.
		assertTrue(web.isFinishing());
		assertEquals(null, shadowOf(web).getResultIntent());

		web = openShopSearch(main);
		bridge = (ActivityPopupBridge) shadowOf(web.mWebView).getJavascriptInterface("kboactivity");
		bridge.ciErr();
		shadowOf(Looper.getMainLooper()).idle();
		// ciErr finishes the page with result code 0x4001, which is 16385.
		assertEquals(0x4001, shadowOf(web).getResultCode());
		assertTrue(web.isFinishing());
	}

	@Test
	public void paymentPageLaunchesPaymentAppsOrTheirStorePages() throws Exception {
		MainActivity main = startApp();
		KBOWebActivity web = openShopSearch(main);
		// The payment bridges are typed Object here, and their methods are reached by name through
		// call.
		Object misp = shadowOf(web.mWebView).getJavascriptInterface("KCPPayApp");
		call(misp, "launchMISP", "ispmobile://TID=1");
		shadowOf(Looper.getMainLooper()).idle();
		// the ISP app is not installed: its store page opens
		Intent store = shadowOf(web).getNextStartedActivity();
		assertEquals("market://details?id=kvp.jjy.MispAndroid320", store.getDataString());

		Object card = shadowOf(web.mWebView).getJavascriptInterface("KCPPayCardInfo");
		// getCardInfo brings up a dialog whose message the assertion checks; confirming it starts
		// an activity whose data ends in the module's .apk file name.
		call(card, "getCardInfo", "CCSS", "00");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(String.valueOf(shadowOf(dialog).getMessage()).startsWith("HANA SK 모듈"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(web).getNextStartedActivity().getDataString().endsWith("HanaSKPay.apk"));

		// the page moves on to a card app that is not installed: its store search opens
		WebViewClient client = shadowOf(web.mWebView).getWebViewClient();
		// The client claims the intent: link and, with the package absent, opens the store search
		// for pname: followed by the package name.
		assertTrue(client.shouldOverrideUrlLoading(web.mWebView, "intent://pay#Intent;scheme=paybooc;package=com.bc.card;end"));
		assertEquals("market://search?q=pname:com.bc.card", shadowOf(web).getNextStartedActivity().getDataString());
	}

	/** Calls a page bridge's method by name, as the web view does for the page's script. */
	private static void call(Object bridge, String name, String... args) throws Exception {
		// Every argument is a String, so the parameter types are String.class, one per argument,
		// and getMethod finds the public method with that many String parameters.
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		java.lang.reflect.Method m = bridge.getClass().getMethod(name, types);
		// setAccessible lets invoke through even when the bridge class itself is not public.
		m.setAccessible(true);
		m.invoke(bridge, (Object[]) args);
	}

	@Test
	public void screensReportTheirPageViewsWithTheDeviceKey() {
		MainActivity main = startApp();
		EtcMenuActivity more = openMoreMenu(main);
		more.findViewById(R.id.notice_rl).performClick();

		// Utils.Unique.getDeviceId returns the same cached id for the whole install, so every stat
		// entry must carry this exact key.
		String device = "\"device_key\":\"" + Utils.Unique.getDeviceId(context()) + "\"";
		// Waits for the code of the page opened last, then checks the access record and both page
		// views in the same log, each with its fields in this order.
		waitFor(() -> mServer.kept("stats").contains("kbo_apppage_00010"));
		String stats = mServer.kept("stats");
		assertTrue(stats, stats.contains("{\"stat\":\"access\"," + device));
		assertTrue(stats, stats.contains("{\"stat\":\"page-view\"," + device + ",\"page_code\":\"kbo_apppage_00005\"}"));
		assertTrue(stats, stats.contains("{\"stat\":\"page-view\"," + device + ",\"page_code\":\"kbo_apppage_00010\"}"));
	}

	@Test
	public void tappedQuizBannerOpensItsLinkAndCountsViewAndHit() {
		// Saved auto-login settings, so the app comes up with kbofan01's credentials on record
		// before the my page is opened.
		context().getSharedPreferences("kr.co.telrira.redss.app", 0).edit().putBoolean("auto_islogin", true)
				.putString("auto_id", "kbofan01").putString("auto_pass", "pass1234").commit();
		MainActivity main = startApp();
		EtcMenuActivity more = openMoreMenu(main);
		more.findViewById(R.id.mykbo_rl).performClick();
		MykboPopupActivity mykbo = launch(MykboPopupActivity.class, nextStarted(more, MykboPopupActivity.class));
		mykbo.findViewById(R.id.mykbo_tenofkbo_rl).performClick();
		KBOWebActivity myQuiz = launch(KBOWebActivity.class, nextStarted(mykbo, KBOWebActivity.class));
		// the quiz page asks for the quiz screen
		((ActivityPopupBridge) shadowOf(myQuiz.mWebView).getJavascriptInterface("kboactivity")).startActivityTOK(true);
		shadowOf(Looper.getMainLooper()).idle();
		TenofkboPopupActivity quiz = launch(TenofkboPopupActivity.class, nextStarted(myQuiz, TenofkboPopupActivity.class));

		// The banner's image gets its click listener only after its data has arrived.
		waitFor(() -> clickableImage(quiz.findViewById(R.id.banner_rl)) != null);
		clickableImage(quiz.findViewById(R.id.banner_rl)).performClick();
		Intent web = nextStarted(quiz, KBOWebActivity.class);
		// The tap opens the banner's link in the in-app web page and sends a page-hit; the
		// banner's earlier display sent a page-view under the same page code.
		assertEquals(mServer.baseUrl() + "/page/tok/event", web.getStringExtra("web_url"));
		waitFor(() -> mServer.kept("stats").contains("{\"stat\":\"page-hit\""));
		String stats = mServer.kept("stats");
		assertTrue(stats, stats.contains("\"stat\":\"page-view\",\"device_key\":\"" + Utils.Unique.getDeviceId(context())
				+ "\",\"page_code\":\"kbo_banner_00003\""));
		assertTrue(stats, stats.contains("\"stat\":\"page-hit\",\"device_key\":\"" + Utils.Unique.getDeviceId(context())
				+ "\",\"page_code\":\"kbo_banner_00003\""));
	}

	@Test
	public void bannerLinksOpenInnerPagesScenesOrTheBrowser() throws Exception {
		MainActivity main = startApp();
		EtcMenuActivity more = openMoreMenu(main);
		String url = mServer.baseUrl() + "/page/event/5";

		// The innerkboweb: prefix opens the rest of the link in the in-app web page.
		assertTrue(banner("innerkboweb:" + url).activeLink(more));
		assertEquals(url, nextStarted(more, KBOWebActivity.class).getStringExtra("web_url"));

		assertTrue(banner("kboscene://NewsListActivity?newstype=false").activeLink(more));
		assertEquals("false", nextStarted(more, NewsListActivity.class).getStringExtra("newstype"));
		assertFalse(banner("kboscene://NoSuchActivity").activeLink(more));

		// an address without a scheme is a web address
		assertTrue(banner("www.example.com/event").activeLink(more));
		Intent view = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.com/event", view.getDataString());

		// An empty link returns false and starts nothing.
		assertFalse(banner("").activeLink(more));
		assertEquals(null, shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void moreMenuBannerStillOpensItsLinkAfterRotation() {
		MainActivity main = startApp();
		main.findViewById(R.id.topmenu_ib).performClick();
		ActivityController<EtcMenuActivity> more = Robolectric.buildActivity(EtcMenuActivity.class,
				nextStarted(main, EtcMenuActivity.class)).setup();
		waitFor(() -> clickableImage(more.get().findViewById(R.id.etc_topbanner)) != null);
		// recreate destroys and rebuilds the activity as a rotation does; the new instance must
		// load its banner and its link again.
		more.recreate();
		waitFor(() -> clickableImage(more.get().findViewById(R.id.etc_topbanner)) != null);
		clickableImage(more.get().findViewById(R.id.etc_topbanner)).performClick();
		// The more menu's top banner opens WebActivity, not KBOWebActivity, on the server's event
		// page 2.
		assertEquals(mServer.baseUrl() + "/page/event/2", nextStarted(more.get(), WebActivity.class).getStringExtra("web_url"));
	}

	private static AdvertiseData banner(String link) throws Exception {
		AdvertiseData data = new AdvertiseData();
		// Only the two fields the link tests need: the link itself and a page code for the
		// statistics.
		data.parseFromData(new JSONObject().put("action_url", link).put("page_code", "kbo_banner_test"));
		return data;
	}

	/** The first image in the tree that reacts to a tap. */
	private static View clickableImage(View view) {
		// Only images with a click listener count, so a banner still waiting for its data is
		// passed over.
		if (view instanceof ImageView && view.hasOnClickListeners())
			return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = clickableImage(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
