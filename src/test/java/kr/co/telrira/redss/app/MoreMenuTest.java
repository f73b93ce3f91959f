/*
 * Exercises the more menu opened from the top bar and the screens it leads to. These are the
 * notice and event web pages, the settings screen with its push switches and update check, the
 * contact and app-list popups, the quiz calendar, and in-app web pages whose JavaScript bridges
 * start popups and pass results back. openMoreMenu stores the menu in mEtc, which openSettings
 * then reuses, so a test must open the menu before it opens settings. Results of activities
 * started for a result are handed back by hand with receiveResult, with the test playing the
 * parent's side.
 */
package kr.co.telrira.redss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kr.co.telrira.redss.app.jsbridge.ActivityPopupBridge;
import kr.co.telrira.redss.app.jsbridge.KBOModuleJavaBridge;
import kr.co.telrira.redss.app.scene.ClubPopupActivity;
import kr.co.telrira.redss.app.scene.CooperatePopupActivity;
import kr.co.telrira.redss.app.scene.CustomerPopupActivity;
import kr.co.telrira.redss.app.scene.EtcMenuActivity;
import kr.co.telrira.redss.app.scene.KBOWebActivity;
import kr.co.telrira.redss.app.scene.KboAppsPopupActivity;
import kr.co.telrira.redss.app.scene.LocationPopupActivity;
import kr.co.telrira.redss.app.scene.LoginActivity;
import kr.co.telrira.redss.app.scene.MainActivity;
import kr.co.telrira.redss.app.scene.MykboPopupActivity;
import kr.co.telrira.redss.app.scene.NoticePopupActivity;
import kr.co.telrira.redss.app.scene.SettingActivity;
import kr.co.telrira.redss.app.scene.TenofkboPopupActivity;
import kr.co.telrira.redss.app.scene.WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** More menu, settings, small popups, the quiz, in-app web pages. */
public class MoreMenuTest extends AppTest {
	/**
	 * Set only by openMoreMenu and read by openSettings; it stays null in a test that never opened
	 * the menu.
	 */
	private EtcMenuActivity mEtc;

	/** From the app's start: the top bar's menu button opens the more menu. */
	private EtcMenuActivity openMoreMenu() {
		MainActivity main = startApp();
		main.findViewById(R.id.topmenu_ib).performClick();
		mEtc = launch(EtcMenuActivity.class, nextStarted(main, EtcMenuActivity.class));
		return mEtc;
	}

	/** More menu, login as the seed member through its My KBO row, then My KBO. */
	private MykboPopupActivity openMyKbo() {
		EtcMenuActivity etc = openMoreMenu();
		etc.findViewById(R.id.mykbo_rl).performClick();
		LoginActivity login = launch(LoginActivity.class, nextStarted(etc, LoginActivity.class));
		((EditText) login.findViewById(R.id.id_et)).setText("kbofan01");
		((EditText) login.findViewById(R.id.password_et)).setText("pass1234");
		login.findViewById(R.id.login_tv).performClick();
		waitFor(login::isFinishing);
		// The first tap on the row led to login because no one was logged in; once login has
		// finished, the same row opens My KBO itself.
		etc.findViewById(R.id.mykbo_rl).performClick();
		return launch(MykboPopupActivity.class, nextStarted(etc, MykboPopupActivity.class));
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static Intent clickOpens(Activity act, int id, Class<? extends Activity> cls) {
		act.findViewById(id).performClick();
		return nextStarted(act, cls);
	}

	/**
	 * Takes the next started intent of any kind, for system intents such as dial, mail, market and
	 * browser links that have no app activity class. The one-element array lets the polling lambda
	 * hand out the intent it found, since a lambda cannot assign a local variable.
	 */
	private static Intent nextIntent(Activity act) {
		Intent[] found = new Intent[1];
		waitFor(() -> (found[0] = shadowOf(act).getNextStartedActivity()) != null);
		return found[0];
	}

	private static ActivityPopupBridge popupBridge(WebActivity web) {
		// The bridge the page registers under the JavaScript name kboactivity, so a test can call
		// what a page script would.
		return (ActivityPopupBridge) shadowOf(web.mWebView).getJavascriptInterface("kboactivity");
	}

	@Test
	public void moreMenuRowsOpenTheirScreens() {
		EtcMenuActivity etc = openMoreMenu();
		assertEquals("더보기", text(etc, R.id.popup_title_tv));

		Intent notice = clickOpens(etc, R.id.notice_rl, WebActivity.class);
		WebActivity page = launch(WebActivity.class, notice);
		assertEquals("공지사항", text(page, R.id.popup_title_tv));
		// The notice row's page is launched and its web view checked; for the event row only the
		// web_url extra of its intent is checked.
		assertTrue(shadowOf(page.mWebView).getLastLoadedUrl().contains("/notice/notice_list.php"));
		assertTrue(clickOpens(etc, R.id.event_rl, WebActivity.class).getStringExtra("web_url").contains("/notice/event_list.php"));
		clickOpens(etc, R.id.club_rl, ClubPopupActivity.class);
		clickOpens(etc, R.id.apps_rl, KboAppsPopupActivity.class);
		clickOpens(etc, R.id.cooperate_rl, CooperatePopupActivity.class);
		clickOpens(etc, R.id.customer_rl, CustomerPopupActivity.class);
		clickOpens(etc, R.id.mykbo_rl, LoginActivity.class);
		clickOpens(etc, R.id.setting_rl, SettingActivity.class);

		// Closing the menu finishes it at once, with nothing to wait for.
		etc.findViewById(R.id.popup_close_ib).performClick();
		assertTrue(etc.isFinishing());
	}

	private SettingActivity openSettings() {
		return launch(SettingActivity.class, clickOpens(mEtc, R.id.setting_rl, SettingActivity.class));
	}

	private static boolean checked(Activity act, int id) {
		return ((CheckBox) act.findViewById(id)).isChecked();
	}

	@Test
	public void pushSwitchesChangeServerSettingsAndPreferences() {
		openMoreMenu();
		SettingActivity setting = openSettings();
		// rows and boxes are parallel arrays: tapping rows[i] toggles boxes[i].
		int[] rows = { R.id.app_rl, R.id.team_rl, R.id.fanzone_rl, R.id.message_rl };
		int[] boxes = { R.id.app_cb, R.id.team_cb, R.id.fanzone_cb, R.id.message_cb };
		// Every switch starts on. Each tap turns one off, and the wait covers the server round
		// trip before the box shows the change.
		for (int i = 0; i < rows.length; i++) {
			int box = boxes[i];
			assertTrue(checked(setting, box));
			setting.findViewById(rows[i]).performClick();
			waitFor(() -> !checked(setting, box));
		}
		// Each switch is mirrored into the app's preferences under its own key. The default of
		// true means a missing key fails the check, so each key must have been written as false.
		SharedPreferences pref = context().getSharedPreferences("kr.co.telrira.redss.app", Context.MODE_PRIVATE);
		for (String key : new String[] { "APP_PUSH", "TEAM_PUSH", "FANZONE_PUSH", "MESSAGE_PUSH" })
			assertFalse(key, pref.getBoolean(key, true));
		// With the installed version 1.0 the update button stays hidden; the next test shows it
		// appearing for a newer latest version.
		assertEquals("1.0", text(setting, R.id.version_tv));
		assertEquals(View.GONE, setting.findViewById(R.id.update_ib).getVisibility());

		// opened again, the switches show what the server kept; one switched back on
		setting.findViewById(R.id.popup_close_ib).performClick();
		// A new SettingActivity reads the switches back from the server, so all four start off.
		// Turning fanzone on and then opening a third screen checks that one change is kept while
		// the others stay off.
		SettingActivity again = openSettings();
		for (int box : boxes)
			assertFalse(checked(again, box));
		again.findViewById(R.id.fanzone_rl).performClick();
		waitFor(() -> checked(again, R.id.fanzone_cb));
		again.finish();
		SettingActivity third = openSettings();
		assertTrue(checked(third, R.id.fanzone_cb));
		assertFalse(checked(third, R.id.message_cb));
	}

	@Test
	public void settingsOfferUpdateAndTermsAndKeepSwitchWhenServerFails() {
		openMoreMenu();
		// version parts compare as numbers: 1.10 is newer than 1.9
		shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "1.9";
		((KBOApplication) context()).mLatestVersion = "1.10";
		// The screen reads the installed version from the package info and the latest one from the
		// application field, so both are set before it opens.
		SettingActivity setting = openSettings();
		assertEquals(View.VISIBLE, setting.findViewById(R.id.update_ib).getVisibility());
		assertEquals("1.10", text(setting, R.id.latest_version_tv));
		setting.findViewById(R.id.update_ib).performClick();
		// The update button opens the store page for the app's own package.
		assertEquals("market://details?id=kr.co.telrira.redss.app", nextIntent(setting).getDataString());
		assertEquals("https://m.market.example/app/joinUsingTerms.do",
				clickOpens(setting, R.id.terms_kbo_rl, WebActivity.class).getStringExtra("web_url"));

		// With the server stopped, the switch request fails. The dialog reset comes first so the
		// wait sees only a dialog raised by this failure. Both the checkbox and APP_PUSH then stay
		// on, so neither changes without the server's agreement.
		mServer.stop();
		ShadowAlertDialog.reset();
		setting.findViewById(R.id.app_rl).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(checked(setting, R.id.app_cb));
		assertTrue(context().getSharedPreferences("kr.co.telrira.redss.app", Context.MODE_PRIVATE).getBoolean("APP_PUSH", true));
	}

	@Test
	public void smallPopupsDialMailAndListApps() {
		EtcMenuActivity etc = openMoreMenu();
		CooperatePopupActivity cooperate = launch(CooperatePopupActivity.class, clickOpens(etc, R.id.cooperate_rl, CooperatePopupActivity.class));
		// Each contact row fires a system intent rather than an app screen, hence nextIntent; for
		// mail only the mailto scheme is checked, not the address.
		cooperate.findViewById(R.id.cooperate_call).performClick();
		Intent dial = nextIntent(cooperate);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0200000000", dial.getDataString());
		cooperate.findViewById(R.id.cooperate_email).performClick();
		Intent mail = nextIntent(cooperate);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getDataString().startsWith("mailto:"));

		CustomerPopupActivity customer = launch(CustomerPopupActivity.class, clickOpens(etc, R.id.customer_rl, CustomerPopupActivity.class));
		assertTrue(texts(customer.getWindow().getDecorView()).contains("고객센터 안내"));
		customer.findViewById(R.id.popup_close_ib).performClick();
		assertTrue(customer.isFinishing());

		KboAppsPopupActivity apps = launch(KboAppsPopupActivity.class, clickOpens(etc, R.id.apps_rl, KboAppsPopupActivity.class));
		ListView list = apps.findViewById(R.id.list_lv);
		// The list fills from a request, so the test waits until the adapter has both entries.
		// populateItems then builds the rows so texts can read them.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		shadowOf(list).populateItems();
		assertTrue(texts(list).contains("KBO 기록실"));
		// not installed: the app's store page
		shadowOf(list).performItemClick(1);
		assertEquals("market://details?id=kr.example.quiz", nextIntent(apps).getDataString());
	}

	@Test
	public void popupsNothingLinksOpenAndClose() {
		// Both popups start from a bare intent with no extras, and each finishes on its close
		// button.
		NoticePopupActivity notice = launch(NoticePopupActivity.class, new Intent(context(), NoticePopupActivity.class));
		assertEquals("공지사항", text(notice, R.id.popup_title_tv));
		notice.findViewById(R.id.popup_close_ib).performClick();
		assertTrue(notice.isFinishing());
		LocationPopupActivity location = launch(LocationPopupActivity.class, new Intent(context(), LocationPopupActivity.class));
		assertEquals("내 주변", text(location, R.id.popup_title_tv));
		location.findViewById(R.id.popup_close_ib).performClick();
		assertTrue(location.isFinishing());
	}

	/** The calendar cell whose tag is the given day (yyyyMMdd). */
	private static View dayCell(View root, String day) {
		// Depth-first search of the view tree for a view whose tag is the day string. It returns
		// the root itself on a match, otherwise the first match among the children in order, or
		// null when none matches.
		if (day.equals(root.getTag()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = dayCell(((ViewGroup) root).getChildAt(i), day);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void quizOpensFromMyQuizPageAndLoadsPickedDays() {
		MykboPopupActivity mykbo = openMyKbo();
		KBOWebActivity myQuiz = launch(KBOWebActivity.class, clickOpens(mykbo, R.id.mykbo_tenofkbo_rl, KBOWebActivity.class));
		assertEquals("나의 TOK 퀴즈", text(myQuiz, R.id.popup_title_tv));
		assertTrue(shadowOf(myQuiz.mWebView).getLastLoadedUrl().endsWith("client.quizMyTen.php"));
		// Calls the bridge as the page's script would; the My Quiz page finishes as it starts the
		// quiz popup.
		popupBridge(myQuiz).startActivityTOK(true);
		TenofkboPopupActivity quiz = launch(TenofkboPopupActivity.class, nextStarted(myQuiz, TenofkboPopupActivity.class));
		assertTrue(myQuiz.isFinishing());

		Calendar cal = Calendar.getInstance();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
		String today = fmt.format(cal.getTime());
		// The header shows the year and a one-based month, and Calendar.MONTH is zero-based, so
		// March is read as 2 and shown as 3.
		assertEquals(cal.get(Calendar.YEAR) + "년 " + (cal.get(Calendar.MONTH) + 1) + "월", text(quiz, R.id.date_tv));
		assertTrue(shadowOf(quiz.mWebView).getLastLoadedUrl().endsWith("client.quizList.php?date=" + today));

		// Picks a neighbouring day in the same month so its cell is on the calendar already shown:
		// the 2nd when today is the 1st, otherwise the day before, e.g. the 14th on the 15th.
		cal.add(Calendar.DATE, cal.get(Calendar.DATE) == 1 ? 1 : -1);
		String other = fmt.format(cal.getTime());
		dayCell(quiz.findViewById(R.id.schedule_calendar_hsv), other).performClick();
		assertTrue(shadowOf(quiz.mWebView).getLastLoadedUrl().endsWith("date=" + other));
		// The right arrow moves the header to another month, so it no longer matches the picked
		// day's month; fanzon_settoday then reloads today's list.
		quiz.findViewById(R.id.schedule_arrow_right_ib).performClick();
		assertFalse(text(quiz, R.id.date_tv).equals(cal.get(Calendar.YEAR) + "년 " + (cal.get(Calendar.MONTH) + 1) + "월"));
		quiz.findViewById(R.id.fanzon_settoday).performClick();
		assertTrue(shadowOf(quiz.mWebView).getLastLoadedUrl().endsWith("date=" + today));
	}

	@Test
	public void webPageOpensLinksInPopupsAndTakesTheirResults() {
		MykboPopupActivity mykbo = openMyKbo();
		KBOWebActivity web = launch(KBOWebActivity.class, clickOpens(mykbo, R.id.mykbo_market_rl, KBOWebActivity.class));
		assertEquals("마이페이지", text(web, R.id.popup_title_tv));
		assertEquals("https://market.example/app/mypageMain.do?app=y", shadowOf(web.mWebView).getLastLoadedUrl());

		// a link in the page opens in a popup page, whose bridge hands a script call back
		assertTrue(web.mWebView.getWebViewClient().shouldOverrideUrlLoading(web.mWebView, "https://market.example/app/cart.do?title=장바구니"));
		// shouldOverrideUrlLoading returned true, so the page did not load the link itself. A
		// KBOWebActivity popup is started instead, titled from the link's title parameter.
		Intent req = nextStarted(web, KBOWebActivity.class);
		KBOWebActivity popup = launch(KBOWebActivity.class, req);
		assertEquals("장바구니", text(popup, R.id.popup_title_tv));
		popupBridge(popup).setTitle("주문서");
		// deliveryData names a page function and its argument. After the result is handed back,
		// the parent runs that function in its page through a javascript: URL, and the popup's
		// result code is 3.
		popupBridge(popup).deliveryData("reloadCart", "3");
		popupBridge(popup).closePopup();
		waitFor(popup::isFinishing);
		assertEquals("주문서", text(popup, R.id.popup_title_tv));
		assertEquals(3, shadowOf(popup).getResultCode());
		// The finished popup's result is handed to the parent explicitly, which is what makes it
		// run reloadCart.
		shadowOf(web).receiveResult(req, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		assertEquals("javascript:reloadCart(\"3\")", shadowOf(web.mWebView).getLastLoadedUrl());
		// data with a quote in it reaches the page's function as one string
		popupBridge(popup).deliveryData("setMemo", "12\" 배트");
		// Idling the main looper lets the second deliveryData reach the popup's result before it
		// is handed back again.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(web).receiveResult(req, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		// The expected URL shows the escaping: the inner quote becomes backslash-quote inside the
		// double-quoted argument.
		assertEquals("javascript:setMemo(\"12\\\" 배트\")", shadowOf(web.mWebView).getLastLoadedUrl());

		// a popup closed for a reload
		web.mWebView.getWebViewClient().shouldOverrideUrlLoading(web.mWebView, "https://market.example/app/coupon.do");
		req = nextStarted(web, KBOWebActivity.class);
		popup = launch(KBOWebActivity.class, req);
		popupBridge(popup).closePopup(true);
		// popup is reassigned above, so the method reference needs this copy that never changes.
		// closePopup(true) sets result code 4, apart from the 3 a data delivery gives.
		KBOWebActivity second = popup;
		waitFor(second::isFinishing);
		assertEquals(4, shadowOf(popup).getResultCode());

		// an outside page goes to the browser
		((KBOModuleJavaBridge) shadowOf(web.mWebView).getJavascriptInterface("kbomodule")).externalPopup("https://www.example.com/");
		// externalPopup on the kbomodule bridge sends the URL out as a VIEW intent rather than a
		// popup page.
		Intent browser = nextIntent(web);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.com/", browser.getDataString());
	}
}
