/*
 * Drives the app's ad paths under Robolectric against the per-test server from AppTest: the more
 * menu's two banner slots, an ad server that never answers, ad clicks that lead to a store or to
 * an app link, the video ad shown before a highlight with its progress events and skip button, and
 * a direct request through the 3D ad requester. Each test starts the app with startApp, reaches
 * its screen through nextStarted and launch, and moves the main looper with waitFor or idleFor so
 * that delayed replies and timers run. ShadowLastWebView records the WebView that an ad click is
 * loaded into, so the click's own link handling can be checked as well.
 */
package kr.co.telrira.redss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.VideoView;

import com.mocoplex.adlib.AdError;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.dravibex.DravibexAdListener;
import kr.co.dravibex.DravibexAdRequester;
import kr.co.dravibex.DravibexConfig;
import kr.co.dravibex.DravibexLoader;
import kr.co.dravibex.DravibexViewLoader;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.scene.EtcMenuActivity;
import kr.co.telrira.redss.app.scene.MainActivity;
import kr.co.telrira.redss.app.scene.YoutubeVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

public class AdTest extends AppTest {

	@Test
	public void moreMenuShowsTheSlotWithAnAdAndHidesTheEmptyOne() {
		// The test waits for the bottom layout to go GONE and only then checks the top one, whose
		// loaded page must reference the server's ad image.
		MainActivity main = startApp();
		main.findViewById(R.id.topmenu_ib).performClick();
		ActivityController<EtcMenuActivity> menu = Robolectric.buildActivity(EtcMenuActivity.class,
				nextStarted(main, EtcMenuActivity.class)).setup();
		EtcMenuActivity more = menu.get();

		waitFor(() -> more.findViewById(R.id.ect_bottom_banner_layout).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, more.findViewById(R.id.ect_top_banner_layout).getVisibility());
		WebView ad = (WebView) ((ViewGroup) more.findViewById(R.id.ect_top_banner)).getChildAt(0);
		// getLastLoadDataWithBaseURL holds the HTML given to the ad's WebView; the page is also
		// the assertion message, so a failure prints what was loaded.
		String page = shadowOf(ad).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains(mServer.baseUrl() + "/img/ad/sta_xanthuskbo_12.png"));

		// coming back to the menu replaces each slot's ad, it doesn't pile another on
		menu.pause().resume();
		// Draining the looper after pause and resume lets the reloaded ads land before the child
		// counts are read; a count of 1 in each slot means the old view was replaced.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewGroup) more.findViewById(R.id.ect_top_banner)).getChildCount());
		assertEquals(1, ((ViewGroup) more.findViewById(R.id.ect_bottom_banner)).getChildCount());
	}

	@Test
	public void adServerThatDoesNotAnswerNeitherHoldsUpTheMenuNorLeavesItsSlotsShowing() throws Exception {
		MainActivity main = startApp();
		// startApp runs before this, so only requests made after the menu tap go to the silent
		// socket, which holds each connection for 2 s and never answers; try-with-resources closes
		// it after the test.
		try (SilentServer silent = new SilentServer()) {
			main.findViewById(R.id.topmenu_ib).performClick();
			EtcMenuActivity more = launch(EtcMenuActivity.class, nextStarted(main, EtcMenuActivity.class));
			ViewGroup slot = more.findViewById(R.id.ect_top_banner);
			waitFor(() -> slot.getChildCount() > 0);
			// The slot already has its child while no held connection has closed yet, so the view
			// came within the 2 s the server holds a connection and the menu did not wait for a
			// reply.
			assertFalse("the menu waited for the ad server", silent.mClosedOne.get());
			// Once the held connections close without a reply, both banner layouts must end up
			// hidden; waitFor allows up to 10 s.
			waitFor(() -> more.findViewById(R.id.ect_top_banner_layout).getVisibility() == View.GONE
					&& more.findViewById(R.id.ect_bottom_banner_layout).getVisibility() == View.GONE);
		}
	}

	/** Keeps the last WebView given a URL: an ad click is followed in a WebView that is never shown. */
	@Implements(WebView.class)
	public static class ShadowLastWebView extends ShadowWebView {
		/**
		 * Static, so it can be read after the shadow that set it; every loadUrl overwrites it, so
		 * it is the most recent WebView given a URL.
		 */
		static WebView sLast;
		@RealObject WebView mReal;

		@Implementation
		protected void loadUrl(String url) {
			// The normal shadow behaviour runs first, so the URL is still recorded for
			// getLastLoadedUrl.
			super.loadUrl(url);
			sLast = mReal;
		}
	}

	@Test
	@Config(shadows = ShadowLastWebView.class)
	public void adClickLeadingToTheStoreOpensTheStore() {
		MainActivity main = startApp();
		main.findViewById(R.id.topmenu_ib).performClick();
		EtcMenuActivity more = launch(EtcMenuActivity.class, nextStarted(main, EtcMenuActivity.class));
		ViewGroup slot = more.findViewById(R.id.ect_top_banner);
		// the ad's view is handed back at once and takes its links once the ad is in
		waitFor(() -> slot.getChildCount() > 0 && shadowOf((WebView) slot.getChildAt(0)).getWebViewClient() != null);
		String store = "market://details?id=kr.co.example.game";
		WebView ad = (WebView) slot.getChildAt(0);
		// The ad's own client must claim the store link by returning true rather than let its
		// WebView load it.
		assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, store));
		// The click is then followed in another WebView, the last one given a URL; its client must
		// also claim the link and start an activity whose data is that store address.
		WebView click = ShadowLastWebView.sLast;
		assertTrue(shadowOf(click).getWebViewClient().shouldOverrideUrlLoading(click, store));
		assertEquals(store, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	@Config(shadows = ShadowLastWebView.class)
	public void adClickForAnAbsentAppOnADeviceWithoutAStoreLeavesTheMenuOpen() {
		MainActivity main = startApp();
		main.findViewById(R.id.topmenu_ib).performClick();
		EtcMenuActivity more = launch(EtcMenuActivity.class, nextStarted(main, EtcMenuActivity.class));
		ViewGroup slot = more.findViewById(R.id.ect_top_banner);
		// the ad's view is handed back at once and takes its links once the ad is in
		waitFor(() -> slot.getChildCount() > 0 && shadowOf((WebView) slot.getChildAt(0)).getWebViewClient() != null);
		// An intent: link for a package that nothing on the test device provides.
		String link = "intent://open#Intent;scheme=examplegame;package=kr.co.example.game;end";
		WebView ad = (WebView) slot.getChildAt(0);
		shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, link);
		// Checking is switched on only after the ad's WebView has taken the link, so Robolectric
		// throws on an unresolvable start only inside the click WebView's handling, which must
		// still return true and leave the menu open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		WebView click = ShadowLastWebView.sLast;
		assertTrue(shadowOf(click).getWebViewClient().shouldOverrideUrlLoading(click, link));
		assertFalse(more.isFinishing());
	}

	/** Home's first highlight: the video page with the video ad in front. */
	private YoutubeVideoActivity openHighlight() {
		MainActivity main = startApp();
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("6월 1일 두산 vs LG 하이라이트"));
		((ViewGroup) main.findViewById(R.id.kbohighlight_ll)).getChildAt(1).performClick();
		Intent video = nextStarted(main, YoutubeVideoActivity.class);
		// The highlight's intent must carry adtype adrra_ad, the extra under which the video page
		// shows its ad first.
		assertEquals("adrra_ad", video.getStringExtra("adtype"));
		return launch(YoutubeVideoActivity.class, video);
	}

	/** The player is at the given second of the ad, and the ad's clock ticks once. */
	private static void playedTo(VideoView video, int second) {
		// seekTo takes milliseconds, so second 3 is position 3000.
		video.seekTo(second * 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private String adEvents() {
		// The server keeps the reported ad events as one string, which the tests search with
		// contains.
		return mServer.kept("adevents");
	}

	@Test
	public void videoAdPlaysBeforeTheHighlightAndReportsItsProgress() {
		YoutubeVideoActivity act = openHighlight();
		View adLayout = act.findViewById(R.id.ad_fl);
		assertEquals(View.VISIBLE, adLayout.getVisibility());
		VideoView video = find(adLayout, VideoView.class);
		ShadowVideoView player = shadowOf(video);
		// The player must point at the server's media file, and START means playback was asked for
		// before the test prepares it.
		assertEquals(mServer.baseUrl() + "/media/ad.mp4", player.getVideoPath());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

		// the 15 s ad plays through
		player.setDuration(15000);
		// The shadow player never prepares on its own, so the prepared and completion callbacks
		// are fired by hand.
		player.getOnPreparedListener().onPrepared(null);
		// 3, 7 and 11 s are 15 s times one quarter, one half and three quarters with the fraction
		// dropped; one tick at each is meant to produce the matching quartile event.
		playedTo(video, 3);
		playedTo(video, 7);
		playedTo(video, 11);
		player.getOnCompletionListener().onCompletion(null);

		// Waits until the completion event reaches the server, then checks the earlier events in
		// the same log.
		waitFor(() -> adEvents().contains("\"complete\""));
		String events = adEvents();
		// The first quartile event must carry the YouTubeAd page code as its slot id, in exactly
		// this JSON field order.
		assertTrue(events, events.contains("{\"slotid\":\"" + C.PageCode.YouTubeAd + "\",\"event\":\"firstQuartile\"}"));
		assertTrue(events, events.contains("\"event\":\"midpoint\"") && events.contains("\"event\":\"thirdQuartile\""));
		assertEquals(View.GONE, adLayout.getVisibility());
		// After completion the ad layout is hidden and the page's WebView was last loaded with a
		// URL starting with EMBED_URL, so the highlight follows the ad.
		assertTrue(shadowOf((WebView) act.findViewById(R.id.video_wv)).getLastLoadedUrl()
				.startsWith(YoutubeVideoActivity.EMBED_URL));
	}

	@Test
	public void skipShowsOnlyAfterTheAdsOffset() {
		YoutubeVideoActivity act = openHighlight();
		View adLayout = act.findViewById(R.id.ad_fl);
		VideoView video = find(adLayout, VideoView.class);
		Button skip = find(adLayout, Button.class);
		shadowOf(video).setDuration(15000);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		playedTo(video, 1);
		assertFalse(skip.isShown());
		// At second 1 the countdown reads 4, so the skip button should appear at second 5: 5 - 1 =
		// 4.
		assertTrue(texts(adLayout), texts(adLayout).contains("4 초 후 SKIP"));
		playedTo(video, 5);
		assertTrue(skip.isShown());
	}

	@Test
	public void threeDimensionalAdRequestReachesTheAdNetworkAndReportsWhyNoAdCame() throws Exception {
		MainActivity host = startApp();
		// A list that may be added to from any thread while the test reads it.
		List<Object> heard = new CopyOnWriteArrayList<>();
		DravibexAdListener listener = new DravibexAdListener() {
			@Override
			public void onReceiveAd() {
				heard.add("ad");
			}

			@Override
			public void onFailedToReceiveAd(AdError error) {
				heard.add(error);
			}
		};
		DravibexViewLoader view = new DravibexViewLoader(host);
		// The loader is built with the key adlib-key; the lambda ignores every call it gets.
		DravibexAdRequester requester = new DravibexAdRequester(host,
				new DravibexLoader(host, "adlib-key", view, (action, state) -> {}));

		requester.requestAd(DravibexConfig.DravibexType.BANNER, listener);
		// a second request while the first is under way is ignored
		requester.requestAd(DravibexConfig.DravibexType.INTERSTITIAL, listener);
		// the ad platform is not ready at once: the query goes out a second later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Half a second in, neither callback has fired.
		assertTrue(heard.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// At 1.1 s the single entry is NO_AD; only one entry shows that the second request added
		// nothing.
		assertEquals(List.of(AdError.NO_AD), heard);

		// without an ad key there is nothing to ask for
		new DravibexAdRequester(host, new DravibexLoader(host, null, view, (action, state) -> {}))
				.requestAd(DravibexConfig.DravibexType.BANNER, listener);
		// With a null key the failure is AD_SDK_LOADING, and it arrives without any looper time
		// passing.
		assertEquals(List.of(AdError.NO_AD, AdError.AD_SDK_LOADING), heard);

		// an answer the 3D engine cannot use is one failure
		requester.requestAd(DravibexConfig.DravibexType.BANNER, listener);
		// Reads the requester's private adManager so its listener can be fed an empty JSON object
		// as the loaded ads.
		java.lang.reflect.Field manager = DravibexAdRequester.class.getDeclaredField("adManager");
		manager.setAccessible(true);
		((com.mocoplex.adlib.dravibex.DravibexAdManager) manager.get(requester)).listener.onAdsLoaded(new org.json.JSONObject());
		// That empty answer adds exactly one INTERNAL_ERROR.
		assertEquals(List.of(AdError.NO_AD, AdError.AD_SDK_LOADING, AdError.INTERNAL_ERROR), heard);
	}
}
