/*
 * Robolectric tests drive the home tab end to end against a stub HTTP server seeded from a JSON
 * file. Each test starts the app through home(), which waits for the separately loaded lists. The
 * tests then read the rendered text and tap views, and click() checks which activity each tap
 * starts and hands back its intent for the extras. reseed() replaces the server with one built
 * from an edited copy of the seed and points the kbo.server property at it. Reseeding before
 * home() changes what the app loads at startup; reseeding after it only shows once the tab fetches
 * again.
 */
package kr.co.telrira.redss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.Consumer;

import kr.co.telrira.redss.app.custom.JKNoticeBoardLayout;
import kr.co.telrira.redss.app.custom.Sports2iPopupView;
import kr.co.telrira.redss.app.scene.ClubPopupActivity;
import kr.co.telrira.redss.app.scene.ColumnDetailActivity;
import kr.co.telrira.redss.app.scene.KBOVideoListActivity;
import kr.co.telrira.redss.app.scene.KBOWebActivity;
import kr.co.telrira.redss.app.scene.LessonPopupActivity;
import kr.co.telrira.redss.app.scene.LoginActivity;
import kr.co.telrira.redss.app.scene.MainActivity;
import kr.co.telrira.redss.app.scene.NewsDetailActivity;
import kr.co.telrira.redss.app.scene.NewsListActivity;
import kr.co.telrira.redss.app.scene.PlayerPopupActivity;
import kr.co.telrira.redss.app.scene.RankingPopupActivity;
import kr.co.telrira.redss.app.scene.SchedulePopupActivity;
import kr.co.telrira.redss.app.scene.WebActivity;
import kr.co.telrira.redss.app.scene.WebzinePopupActivity;
import kr.co.telrira.redss.app.scene.YoutubeVideoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Home dashboard, its quick menu, the all-star vote. */
public class HomeTest extends AppTest {

	/**
	 * The expected strings follow the order in which the seed's items are rendered, with a newline
	 * after each text, so startsWith and contains check the order as well as the content.
	 */
	@Test
	public void dashboardShowsTodayAndOpensEachDetail() {
		MainActivity main = home(this);
		String shown = texts(main.getWindow().getDecorView());
		assertTrue(shown, shown.startsWith("6월 1일 전 구장 경기 일정이 발표되었습니다.\n"));
		View games = main.findViewById(R.id.schedule_ll);
		// The schedule block holds one child view per game of the day, five in the seed.
		assertEquals(5, ((ViewGroup) games).getChildCount());
		assertTrue(texts(games), texts(games).startsWith("LG\n두산\n3\n종료\n5\n잠실\n하이라이트\n롯데\nKIA\n7\n종료\n2\n"));
		// A cancelled game shows a status word and the ballpark in place of the two scores.
		assertTrue(texts(games), texts(games).contains("넥센\nkt\n경기취소\n수원\n"));
		assertTrue(shown, shown.contains("뉴스\n더보기\nSK 홈런 군단 다시 가동\nNC, 주말 3연전 위닝시리즈 달성\n"));
		assertTrue(shown, shown.contains("언론 보도\n더보기\nKBO 유소년 야구 캠프 참가자 모집\n"));
		assertTrue(shown, shown.contains("하이라이트\n더보기\n6월 1일 두산 vs LG 하이라이트\n6월 1일 KIA vs 롯데 하이라이트\n5월 31일 NC vs 한화 하이라이트\n영상뉴스"));
		assertTrue(shown, shown.contains("[영상] 이번 주 최고의 수비\n[영상] 끝내기 안타 모음\n"));
		assertTrue(shown, shown.contains("칼럼\n불펜 야구의 시대\n이분석\n"));
		assertTrue(shown, shown.contains("웹진 : 더베이스볼\n6월의 선수와 순위 경쟁 특집\n2018년 6월호"));
		ListView ranking = main.findViewById(R.id.ranking_list_lv);
		// The ranking has one row per club, ten rows. The first row reads rank 1, 55 games, 35
		// wins, 0 draws and 20 losses (35 + 0 + 20 = 55), a dash for games behind, and 35 / 55 =
		// 0.6364 shown as 0.636.
		assertEquals(10, ranking.getAdapter().getCount());
		assertTrue(texts(ranking), texts(ranking).startsWith("1\n55\n35\n0\n20\n-\n0.636\n6승4패\n2\n55\n32\n"));

		// Both a single game row (child 4, the last of the five) and the block's header open the
		// same schedule popup.
		click(main, child(games, 4), SchedulePopupActivity.class);
		click(main, main.findViewById(R.id.schedule_rl), SchedulePopupActivity.class);
		// The detail page receives the whole news item as JSON in json_newsdata, and top_title
		// tells the latest-news and press-release uses of the same activity apart.
		Intent news = click(main, child(main.findViewById(R.id.kbonewsh_ll), 0), NewsDetailActivity.class);
		assertTrue(news.getStringExtra("json_newsdata"), news.getStringExtra("json_newsdata").contains("SK 홈런 군단 다시 가동"));
		assertEquals("최신뉴스", news.getStringExtra("top_title"));
		Intent press = click(main, child(main.findViewById(R.id.kboreport_ll), 1), NewsDetailActivity.class);
		assertEquals("KBO보도자료", press.getStringExtra("top_title"));
		// Child 1 is the second highlight. Its video id, index and ad type are passed as string
		// extras.
		Intent video = click(main, child(main.findViewById(R.id.kbohighlight_ll), 1), YoutubeVideoActivity.class);
		assertEquals("hl0002", video.getStringExtra("youtubeid"));
		assertEquals("502", video.getStringExtra("idx"));
		assertEquals("adrra_ad", video.getStringExtra("adtype"));
		assertEquals("vn0001", click(main, child(main.findViewById(R.id.kbo_video_ll), 0), YoutubeVideoActivity.class)
				.getStringExtra("youtubeid"));
		// videotype selects the list's content: 1 for highlights, 2 for video news. Both
		// video-news headers give 2.
		assertEquals(1, click(main, main.findViewById(R.id.kbo_highlight_rl), KBOVideoListActivity.class).getIntExtra("videotype", 0));
		assertEquals(2, click(main, main.findViewById(R.id.kbo_video_rl), KBOVideoListActivity.class).getIntExtra("videotype", 0));
		assertEquals(2, click(main, main.findViewById(R.id.kbo_video_rl2), KBOVideoListActivity.class).getIntExtra("videotype", 0));
		// A newstype of false selects the press-release list. The default of true makes the
		// assertion fail if the extra is missing.
		assertFalse(click(main, main.findViewById(R.id.kbo_report_rl), NewsListActivity.class).getBooleanExtra("newstype", true));
		Intent column = click(main, main.findViewById(R.id.kbocolumn_ll), ColumnDetailActivity.class);
		assertTrue(column.getStringExtra("json_newsdata").contains("불펜 야구의 시대"));
		click(main, main.findViewById(R.id.webzine_ll), WebzinePopupActivity.class);
		click(main, main.findViewById(R.id.ranking_more), RankingPopupActivity.class);
	}

	/**
	 * Each quick-menu button must open its own page. The event and team-record buttons open the
	 * generic web page with a URL on the records host.
	 */
	@Test
	public void quickMenuOpensEachPageAndFuturesIsNotReady() {
		MainActivity main = home(this);
		click(main, main.findViewById(R.id.schedule_bt), SchedulePopupActivity.class);
		click(main, main.findViewById(R.id.main_ranking_tv), RankingPopupActivity.class);
		click(main, main.findViewById(R.id.team_bt), PlayerPopupActivity.class);
		click(main, main.findViewById(R.id.main_team_info_tv), ClubPopupActivity.class);
		click(main, main.findViewById(R.id.lesson_bt), LessonPopupActivity.class);
		assertEquals("https://records-api.example/notice/event_list.php?flag=1&popup=no",
				click(main, main.findViewById(R.id.event_bt), WebActivity.class).getStringExtra("web_url"));
		Intent records = click(main, main.findViewById(R.id.main_team_record_tv), WebActivity.class);
		assertEquals("https://records-api.example/record/team.php", records.getStringExtra("web_url"));
		assertEquals("KBO 기록실", records.getStringExtra("top_title"));

		// The second menu row starts visible, so the first tap on the more button hides it and the
		// second shows it again.
		View second = main.findViewById(R.id.main_menu_second_layout);
		main.findViewById(R.id.main_menu_more).performClick();
		assertEquals(View.GONE, second.getVisibility());
		main.findViewById(R.id.main_menu_more).performClick();
		assertEquals(View.VISIBLE, second.getVisibility());

		// The record button adds a Sports2iPopupView as the last child of the root layout. Back
		// must remove that view and leave the activity running.
		RelativeLayout root = main.findViewById(R.id.main_rl);
		main.findViewById(R.id.kbo_record_bt).performClick();
		assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof Sports2iPopupView);
		main.onBackPressed();
		assertFalse(root.getChildAt(root.getChildCount() - 1) instanceof Sports2iPopupView);
		assertFalse(main.isFinishing());

		// The futures button opens nothing and only shows a toast.
		main.findViewById(R.id.futures_bt).performClick();
		assertEquals("준비중입니다.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The activity is already running when the server is reseeded. Moving to tab 1 and back to tab
	 * 0 makes the home tab fetch again from the new server.
	 */
	@Test
	public void todaysGamesHideOnADayWithoutGamesAndComeBackWithThem() throws IOException {
		MainActivity main = home(this);
		View block = main.findViewById(R.id.main_schedule_ll);
		reseed(this, seed -> seed.add("games", new JsonArray()));
		main.mTab.setCurrentItem(1);
		main.mTab.setCurrentItem(0);
		waitFor(() -> block.getVisibility() == View.GONE);

		// An empty change rebuilds the server from the untouched seed, so its games come back and
		// the block must show again.
		reseed(this, seed -> {});
		main.mTab.setCurrentItem(1);
		main.mTab.setCurrentItem(0);
		waitFor(() -> block.getVisibility() == View.VISIBLE);
	}

	/**
	 * The vote flag must be set before home() so that the startup app info already carries it.
	 */
	@Test
	public void allStarVoteChecksThePeriodThenLoginThenOpensTheBallot() throws IOException {
		reseed(this, seed -> seed.getAsJsonObject("appinfo").addProperty("allstar_vote_yn", "1"));
		MainActivity main = home(this);
		View vote = main.findViewById(R.id.first_allstar);
		waitFor(() -> vote.isShown());
		vote.performClick();
		// With the seed's vote answer the period check fails. The app must show the out-of-period
		// dialog and must have called the check endpoint.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog closed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("올스타 팬 투표 기간이 아닙니다.", shadowOf(closed).getMessage().toString());
		assertTrue(mServer.requests().contains("GET /vote-api.example/allstar/checkVote.json"));

		// With a successful vote check the same button first sends a logged-out user to login.
		// After logIn() it opens the ballot, with the member id in the URL.
		reseed(this, seed -> seed.getAsJsonObject("vote").addProperty("success", true));
		Intent login = click(main, vote, LoginActivity.class);
		logIn(login);
		Intent ballot = click(main, vote, KBOWebActivity.class);
		assertEquals("https://vote-api.example/allstar/main.do?memberId=kbofan01", ballot.getStringExtra("web_url"));
		assertEquals("2018 KBO 올스타전 투표", ballot.getStringExtra("top_title"));
	}

	/**
	 * While the result flag is 1, the result and second blocks replace the first vote block. A
	 * result flag of 2 leaves only the last result block.
	 */
	@Test
	public void allStarBlockFollowsTheVotePhase() throws IOException {
		reseed(this, seed -> {
			seed.getAsJsonObject("appinfo").addProperty("allstar_vote_yn", "1");
			seed.getAsJsonObject("appinfo").addProperty("allstar_result_yn", "1");
		});
		MainActivity main = home(this);
		waitFor(() -> main.findViewById(R.id.result_allstar).isShown());
		assertTrue(main.findViewById(R.id.second_allstar).isShown());
		assertFalse(main.findViewById(R.id.first_allstar).isShown());
		Intent counts = click(main, main.findViewById(R.id.result_allstar), KBOWebActivity.class);
		assertEquals("http://vote-api.example/allstar/result.do", counts.getStringExtra("web_url"));
		assertEquals("2018 KBO 올스타 집계 현황", counts.getStringExtra("top_title"));

		reseed(this, seed -> seed.getAsJsonObject("appinfo").addProperty("allstar_result_yn", "2"));
		// A second home() starts a new activity, so the changed seed is read at startup.
		MainActivity after = home(this);
		waitFor(() -> after.findViewById(R.id.result_allstar_last).isShown());
		assertFalse(after.findViewById(R.id.result_allstar).isShown());
		assertFalse(after.findViewById(R.id.second_allstar).isShown());
	}

	/**
	 * The headline must be wider than the board so that the board splits it into several rolling
	 * pieces.
	 */
	@Test
	public void longLineNewsKeepsRollingAfterTheBoardIsResized() {
		MainActivity main = home(this);
		JKNoticeBoardLayout notice = main.findViewById(R.id.notice_ll);
		TextView line = (TextView) notice.getChildAt(0);
		int width = notice.getWidth(), height = notice.getHeight();
		float inner = width - line.getPaddingLeft() - line.getPaddingRight();
		// Characters are added one at a time until the measured width reaches 2.5 times the text
		// area. With a 400 px text area the loop stops at about 1000 px, which gives three pieces.
		String title = "";
		while (line.getPaint().measureText(title) < inner * 2.5f)
			title += "가";
		// The board is stopped and emptied before the long title is added, so that only this title
		// rolls when the animation restarts.
		notice.stopAnimation();
		notice.removeAll();
		notice.addContent(title, null);
		notice.startAnimation();
		// Two turns roll onto the third of its three pieces; half again the width gives two pieces.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		// Re-measuring and laying out at 1.5 times the width changes how many pieces the title
		// needs. The assertion then requires the visible text to be a leading part of the title,
		// so the board must show its first piece and not a stale third one.
		notice.measure(View.MeasureSpec.makeMeasureSpec(width * 3 / 2, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		notice.layout(0, 0, width * 3 / 2, height);
		assertTrue(texts(notice), title.startsWith(texts(notice).trim()));
	}

	/** Starts the app and waits for the home tab's lists. */
	static MainActivity home(AppTest test) {
		// The webzine text, a team name in the schedule and the ranking adapter come from separate
		// loads. home() returns only once all three are present.
		MainActivity main = test.startApp();
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("웹진 : 더베이스볼")
				&& texts(main.findViewById(R.id.schedule_ll)).contains("두산")
				&& ((ListView) main.findViewById(R.id.ranking_list_lv)).getAdapter() != null);
		return main;
	}

	/** Clicks the view and returns the intent of the activity it starts. */
	static Intent click(Activity from, View view, Class<? extends Activity> cls) {
		// The click runs synchronously, and nextStarted() then takes the activity it started and
		// checks its class against cls.
		view.performClick();
		return nextStarted(from, cls);
	}

	static View child(View group, int index) {
		return ((ViewGroup) group).getChildAt(index);
	}

	/** Restarts the test's server on a changed copy of the seed; the app follows the kbo.server setting. */
	static void reseed(AppTest test, Consumer<JsonObject> change) throws IOException {
		// The seed is read again from stubs/server/seed.json on every call, so edits never add up.
		// The path is relative to the test's working directory.
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "server", "seed.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		change.accept(seed);
		// The edited seed goes to a temporary file because the server is started from a file path.
		Path file = Files.createTempFile("seed", ".json");
		Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
		// The old server is stopped before the new one starts on port 0, which takes any free
		// port. The property is then set to the new base URL so that the app's later requests
		// reach it.
		test.mServer.stop();
		test.mServer = StubServer.start(0, file.toString());
		System.setProperty("kbo.server", test.mServer.baseUrl());
	}
}
