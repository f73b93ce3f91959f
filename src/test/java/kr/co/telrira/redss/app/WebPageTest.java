/*
 * Opens the in-app web page from the home screen's event link and checks which URL and title it
 * gets and how back behaves. openEvents starts the app, taps the event text on the home page, and
 * builds the WebActivity that the tap started.
 */
package kr.co.telrira.redss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import kr.co.telrira.redss.app.adapter.MainViewPagerAdapter;
import kr.co.telrira.redss.app.scene.MainActivity;
import kr.co.telrira.redss.app.scene.WebActivity;

import org.junit.Test;

public class WebPageTest extends AppTest {
	/**
	 * The event URL and its flag and popup parameters come from the server's seed data.
	 */
	private static final String EVENTS = "https://records-api.example/notice/event_list.php?flag=1&popup=no";

	/** Home's event link opens the in-app web page on its web_url with its top_title. */
	private WebActivity openEvents() {
		MainActivity main = startApp();
		MainViewPagerAdapter pages = (MainViewPagerAdapter) main.mTab.getAdapter();
		// The event link sits on item 0's view, so that page's view must already exist when
		// startApp returns.
		pages.getItem(0).getView().findViewById(R.id.main_event_tv).performClick();
		return launch(WebActivity.class, nextStarted(main, WebActivity.class));
	}

	@Test
	public void webUrlIntentOpensWebActivityOnThatUrlWithItsTitle() {
		WebActivity web = openEvents();
		assertEquals(EVENTS, shadowOf(web.mWebView).getLastLoadedUrl());
		assertEquals("이벤트", ((TextView) web.findViewById(R.id.popup_title_tv)).getText().toString());
		assertFalse(web.isFinishing());
	}

	@Test
	public void backGoesBackInHistoryThenCloses() {
		WebActivity web = openEvents();
		// the page followed a link (a WebView under Robolectric keeps no history of its own)
		shadowOf(web.mWebView).pushEntryToHistory(EVENTS);
		shadowOf(web.mWebView).pushEntryToHistory("https://records-api.example/notice/event_view.php?idx=1");

		web.onBackPressed();
		assertFalse(web.isFinishing());
		// Two history entries allow one step back, so the first press calls goBack once and keeps
		// the page open. The second press has no history left and finishes the page.
		assertEquals(1, shadowOf(web.mWebView).getGoBackInvocations());
		web.onBackPressed();
		assertTrue(web.isFinishing());
	}
}
