/*
 * Checks the app's start-up path against StubServer: the launcher intent through the intro to the
 * home tab, each of the five tabs, the back-button sequence on the main screen, the intro's
 * failure and hard-update dialogs, and the first-run tutorial leading to the join terms. Each test
 * builds on AppTest's startApp, launch, nextStarted and waitFor, and reads the screen as the text
 * of its visible views.
 */
package kr.co.telrira.redss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import kr.co.telrira.redss.app.adapter.MainViewPagerAdapter;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.custom.EndPopupView;
import kr.co.telrira.redss.app.scene.IntroActivity;
import kr.co.telrira.redss.app.scene.Join1Activity;
import kr.co.telrira.redss.app.scene.MainActivity;
import kr.co.telrira.redss.app.scene.MarketWebFragment;
import kr.co.telrira.redss.app.scene.TicketWebFragment;
import kr.co.telrira.redss.app.scene.TutorialActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

public class StartTest extends AppTest {
	@Test
	public void launcherOpensHomeWithNewsAndGames() {
		MainActivity main = startApp();
		// Home content arrives asynchronously, so the test waits for one team name before taking
		// the text it asserts on.
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("두산"));
		String shown = texts(main.getWindow().getDecorView());
		assertTrue(shown, shown.contains("LG"));
		assertTrue(shown, shown.contains("SK 홈런 군단 다시 가동"));
		assertEquals(0, main.mTab.getCurrentItem());
	}

	@Test
	public void startTakesTheServersAppInfo() throws Exception {
		// The seed is edited before the app starts, so the intro reads an event count of 2 and the
		// main screen shows its new-event badge.
		HomeTest.reseed(this, seed -> seed.getAsJsonObject("appinfo").addProperty("android_event_count", 2));
		MainActivity main = startApp();
		waitFor(() -> main.findViewById(R.id.main_event_new_iv) != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_event_new_iv).getVisibility());
	}

	@Test
	public void eachTabShowsItsContent() {
		MainActivity main = startApp();
		// The strip's first child is the row holding one view per tab, and clicking those views
		// goes through the strip's own click listeners.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tab_pt)).getChildAt(0);
		MainViewPagerAdapter pages = (MainViewPagerAdapter) main.mTab.getAdapter();
		assertEquals(5, tabs.getChildCount());

		// Clicking a tab other than the current one moves the pager, so the shop page becomes item
		// 1 and loads its URL.
		tabs.getChildAt(1).performClick();
		MarketWebFragment shop = (MarketWebFragment) pages.getItem(1);
		waitFor(() -> shadowOf(shop.mWebView).getLastLoadedUrl() != null);
		assertEquals(1, main.mTab.getCurrentItem());
		assertEquals("https://m.store.example/app/shop_main.do?appv=1.0", shadowOf(shop.mWebView).getLastLoadedUrl());

		tabs.getChildAt(2).performClick();
		TicketWebFragment tickets = (TicketWebFragment) pages.getItem(2);
		waitFor(() -> tickets.getView() != null);
		String shown = texts(tickets.getView());
		assertTrue(shown, shown.contains("인터파크"));
		// The ticket page loads its HTML through loadDataWithBaseURL rather than a URL, so the
		// test checks the loaded data for the image name.
		assertTrue(shadowOf((android.webkit.WebView) tickets.getView().findViewById(R.id.webview_wv))
				.getLastLoadDataWithBaseURL().data.contains("postseason.png"));

		tabs.getChildAt(3).performClick();
		waitFor(() -> pages.getItem(3).getView() != null
				&& texts(pages.getItem(3).getView()).contains("[공지] 팬존 이용 규칙 안내"));
		assertTrue(texts(pages.getItem(3).getView()).contains("두산"));

		tabs.getChildAt(4).performClick();
		waitFor(() -> pages.getItem(4).getView() != null);
		assertTrue(texts(pages.getItem(4).getView()).contains("내 주변의 야구팬과 가게를 찾아보세요."));
		assertEquals(4, main.mTab.getCurrentItem());
	}

	@Test
	public void backGoesHomeThenShowsExitPopupThenCloses() throws Exception {
		MainActivity main = startApp();
		ViewGroup root = (ViewGroup) main.findViewById(R.id.main_rl);
		// Starting from tab 3, the first back press must return the pager to 0 without showing the
		// exit popup.
		main.mTab.setCurrentItem(3);

		main.onBackPressed();
		assertEquals(0, main.mTab.getCurrentItem());
		assertNull(endPopup(root));

		// the popup shows without waiting for its ad
		try (SilentServer silent = new SilentServer()) {
			// The second back press on the home tab adds the EndPopupView directly under main_rl,
			// and it must be shown while the activity stays open.
			main.onBackPressed();
			assertTrue(endPopup(root) != null && endPopup(root).isShown());
			assertFalse("the popup waited for the ad server", silent.mClosedOne.get());
		}
		assertFalse(main.isFinishing());

		// A third back press while the popup shows removes it and finishes the activity.
		main.onBackPressed();
		assertNull(endPopup(root));
		assertTrue(main.isFinishing());
	}

	@Test
	public void failedTeamLoadShowsMessageAndClosesIntro() {
		// Stopping the server before launch makes the intro's first calls fail, which leads to the
		// failure dialog.
		mServer.stop();
		IntroActivity intro = launch(IntroActivity.class, launcher());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("서버와의 통신에 실패하였습니다.", shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(intro.isFinishing());
		// After the dialog is confirmed, the intro reports Intro_Fail as its result and starts no
		// other screen.
		assertEquals(C.ResultCode.Intro_Fail, shadowOf(intro).getResultCode());
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void hardUpdateShowsItsMessageAndOnlyOpensTheMarket() throws Exception {
		mServer.stop();
		// The replace only matches the seed's exact text, including its spacing. If the seed file
		// is reformatted, nothing is replaced and the dialog assertion fails.
		String seed = new String(StubServer.class.getResourceAsStream("/server/seed.json").readAllBytes(), StandardCharsets.UTF_8)
				.replace("\"update_kind\": \"\", \"update_message\": \"\"",
						"\"update_kind\": \"hard\", \"update_message\": \"새 버전으로 업데이트해 주세요.\"");
		Path file = Files.createTempFile("seed", ".json");
		Files.write(file, seed.getBytes(StandardCharsets.UTF_8));
		// The edited seed is served by a new server, so kbo.server is pointed at that server's
		// base URL.
		mServer = StubServer.start(0, file.toString());
		System.setProperty("kbo.server", mServer.baseUrl());

		IntroActivity intro = launch(IntroActivity.class, launcher());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("새 버전으로 업데이트해 주세요.", shadowOf(dialog).getMessage().toString());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// A hard update stops the intro before it asks for the teams list.
		assertFalse(mServer.requests().toString().contains("/teams"));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(intro).getNextStartedActivity();
		// The only screen started is the market, on C.DOWNLOAD_URI; a second
		// getNextStartedActivity returns null.
		assertEquals(C.DOWNLOAD_URI, market.getDataString());
		assertTrue(intro.isFinishing());
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void firstRunShowsTutorialWhoseJoinOpensTheTerms() {
		IntroActivity intro = launch(IntroActivity.class, launcher());
		MainActivity main = launch(MainActivity.class, nextStarted(intro, MainActivity.class));
		TutorialActivity tutorial = launch(TutorialActivity.class, nextStarted(main, TutorialActivity.class));

		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_vp);
		// Page 4 is the last of the tutorial's pages. Jumping to it without animation still leaves
		// the page views to be created on a later layout pass, hence the wait.
		pager.setCurrentItem(4, false);
		waitFor(() -> lastPage(pager) != null);
		lastPage(pager).findViewById(R.id.join_ib).performClick();

		assertTrue(tutorial.isFinishing());
		// Tapping join clears the tutorial_show flag, so the tutorial is not offered on the next
		// start.
		assertFalse(context().getSharedPreferences("kr.co.telrira.redss.app", Context.MODE_PRIVATE)
				.getBoolean("tutorial_show", true));
		Join1Activity join = launch(Join1Activity.class, nextStarted(tutorial, Join1Activity.class));
		assertFalse(join.isFinishing());
		waitFor(() -> texts(join.getWindow().getDecorView()).contains("제1조"));
	}

	private static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(context(), IntroActivity.class);
	}

	/**
	 * Checks only the direct children of the given root, not deeper descendants.
	 */
	private static EndPopupView endPopup(ViewGroup root) {
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof EndPopupView)
				return (EndPopupView) root.getChildAt(i);
		return null;
	}

	/** The tutorial page that shows the start and join buttons. */
	private static View lastPage(ViewPager pager) {
		// The pager's children are not kept in page order, so the last page is found as the one
		// whose buttons_ll is visible.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).findViewById(R.id.buttons_ll).getVisibility() == View.VISIBLE)
				return pager.getChildAt(i);
		return null;
	}
}
