/*
 * Robolectric tests that open the ranking, player, club and record screens from the home activity
 * and check what each one shows from the test server's seed data. Each test opens the home screen,
 * taps a button, and launches the popup from the intent that tap recorded. It then waits for the
 * list to fill and compares the visible texts, one per line, with the expected rows. The record
 * test switches package-manager resolution on and then adds and removes a fake store entry. This
 * walks the detail tap through its outcomes: deep link, market page, failure dialog.
 */
package kr.co.telrira.redss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import kr.co.telrira.redss.app.scene.ClubPopupActivity;
import kr.co.telrira.redss.app.scene.LoginActivity;
import kr.co.telrira.redss.app.scene.MainActivity;
import kr.co.telrira.redss.app.scene.PlayerPopupActivity;
import kr.co.telrira.redss.app.scene.RankingPopupActivity;
import kr.co.telrira.redss.app.scene.SchedulePopupActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Team ranking, players by team and day, clubs, records. */
public class RecordsTest extends AppTest {

	@Test
	public void rankingShowsThisSeasonThenThePickedYear() {
		MainActivity main = HomeTest.home(this);
		// Robolectric only records the intent a tap starts, so the popup is launched here from the
		// intent the click helper returns.
		RankingPopupActivity ranking = launch(RankingPopupActivity.class,
				HomeTest.click(main, main.findViewById(R.id.ranking_bt), RankingPopupActivity.class));
		ListView rows = ranking.findViewById(R.id.list_lv);
		// Rows appear only after the data arrives, so the test waits until at least one row exists
		// before reading texts.
		waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
		// The default season is the current year, so the expected header is built from the clock
		// rather than fixed.
		String year = String.valueOf(LocalDate.now().getYear());
		String shown = texts(ranking.getWindow().getDecorView());
		// The first row reads rank 1, 55 games, 35, 0, 20 and rate 0.636, which is 35 / (35 + 20).
		assertTrue(shown, shown.startsWith("팀 순위\n" + year + " KBO 리그\n정규시즌\n" + year + "\n1\n55\n35\n0\n20\n-\n0.636\n6승4패\n2\n55\n32\n"));
		assertEquals(10, rows.getAdapter().getCount());

		ranking.findViewById(R.id.ranking_year).performClick();
		View years = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The year dialog offers only the current year and 2017.
		assertEquals("연도 선택\n" + year + "\n2017\n", texts(years));
		ScheduleTest.clickText(years, "2017");
		// The adapter count stays 10 for both seasons, so the wait is on the first row's text
		// changing instead.
		waitFor(() -> texts(rows).startsWith("1\n144\n87\n1\n56\n"));
		assertEquals("2017 KBO 리그", ((TextView) ranking.findViewById(R.id.ranking_sponsor_title)).getText().toString());
		assertEquals("2017", ((TextView) ranking.findViewById(R.id.ranking_year)).getText().toString());
		assertEquals(10, rows.getAdapter().getCount());

		// the type label picks a season type; the seed has no 2017 exhibition ranking
		ranking.findViewById(R.id.ranking_type).performClick();
		View types = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("시즌 선택\n정규시즌\n시범경기\n포스트시즌\n", texts(types));
		ScheduleTest.clickText(types, "시범경기");
		// An empty season still leaves an adapter set, only with zero rows.
		waitFor(() -> rows.getAdapter().getCount() == 0);
		assertEquals("시범경기", ((TextView) ranking.findViewById(R.id.ranking_type)).getText().toString());
	}

	@Test
	public void playersShowThePickedTeamsDayWithItsSections() {
		MainActivity main = HomeTest.home(this);
		PlayerPopupActivity players = launch(PlayerPopupActivity.class,
				HomeTest.click(main, main.findViewById(R.id.team_bt), PlayerPopupActivity.class));
		ListView rows = players.findViewById(R.id.list_lv);
		TextView team = players.findViewById(R.id.favor_tv);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals("KBO", team.getText().toString());
		// Before any club is picked the header reads KBO and no players are listed.
		assertEquals(0, rows.getAdapter().getCount());

		players.findViewById(R.id.favor_ll).performClick();
		View logos = players.findViewById(R.id.clublogo_ll);
		assertTrue(logos.isShown());
		assertEquals("두산\n한화\nKIA\nkt\nLG\n롯데\nNC\n넥센\nSK\n삼성\n", texts(logos));
		logos.findViewWithTag("OB").performClick();
		// The 14 rows include the section header rows as well as the players.
		waitFor(() -> rows.getAdapter().getCount() == 14);
		assertEquals("두산", team.getText().toString());
		assertFalse(logos.isShown());
		assertTrue(texts(rows), texts(rows).startsWith("이동 선수\n45\n한이동\n투수\n우투우타\n등록 선수\n1\n박투수\n투수\n우투우타\n22\n최포수\n"));
		assertTrue(texts(rows), texts(rows).contains("정내야\n내야수\n우투좌타\n코칭스태프\n"));

		// Picks another day of this month: the 1st, or the 2nd when today is the 1st (on the 15th
		// it is the 1st). No players load for that day, yet the picked club stays.
		LocalDate other = LocalDate.now().withDayOfMonth(LocalDate.now().getDayOfMonth() == 1 ? 2 : 1);
		ScheduleTest.cell(players, other.format(ScheduleTest.DAY)).performClick();
		waitFor(() -> rows.getAdapter().getCount() == 0);
		assertEquals("두산", team.getText().toString());

		// a member's own club comes first
		logIn(new Intent(context(), LoginActivity.class));
		PlayerPopupActivity mine = launch(PlayerPopupActivity.class,
				HomeTest.click(main, main.findViewById(R.id.main_team_player_tv), PlayerPopupActivity.class));
		ListView myRows = mine.findViewById(R.id.list_lv);
		waitFor(() -> myRows.getAdapter() != null && myRows.getAdapter().getCount() == 14);
		assertEquals("두산", ((TextView) mine.findViewById(R.id.favor_tv)).getText().toString());
	}

	@Test
	public void clubsListEveryClubAndOpenItsHomepage() {
		MainActivity main = HomeTest.home(this);
		ClubPopupActivity clubs = launch(ClubPopupActivity.class,
				HomeTest.click(main, main.findViewById(R.id.club_bt), ClubPopupActivity.class));
		ListView rows = clubs.findViewById(R.id.list_lv);
		// More than one child is needed because the item click below uses child 1.
		waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 1);
		// Eleven rows: the league row followed by ten clubs.
		assertEquals(11, rows.getAdapter().getCount());
		assertTrue(texts(rows), texts(rows).startsWith("KBO\n한국야구위원회 공식 채널입니다.\n감독\n대표\n창단\n1981\n구장\n연고지\n"
				+ "두산\n두산 구단의 공식 소개입니다. 팬 여러분의 응원을 기다립니다.\n감독\n김감독\n대표\n주장 10번\n창단\n1982\n구장\n잠실 야구장\n연고지\n잠실\n"));
		// Position 1 is the first club after the league row; tapping it starts a view intent for
		// that club's page on the test server.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Intent page = shadowOf(clubs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(Uri.parse(mServer.baseUrl() + "/page/club/OB"), page.getData());
	}

	@Test
	public void recordsOpenTheRecordsAppElseItsMarketPageElseSayTheMarketFailed() {
		MainActivity main = HomeTest.home(this);
		ViewGroup root = main.findViewById(R.id.main_rl);
		main.findViewById(R.id.kbo_record_bt).performClick();
		// The record button adds its panel as the last child of the home layout, so the detail
		// image is looked up there.
		View detail = root.getChildAt(root.getChildCount() - 1).findViewById(R.id.detail_iv);
		detail.performClick();
		assertEquals("2ikboprobaseball://com.sports2i?param1=record&param2=player",
				shadowOf(main).getNextStartedActivity().getDataString());

		// From here Robolectric refuses to start intents nothing resolves, so the deep link fails
		// and the app falls back to the market intent. That intent resolves only through the fake
		// store entry added next.
		shadowOf((Application) context()).checkActivities(true);
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sports2i"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.example.store";
		store.activityInfo.name = "Store";
		shadowOf(context().getPackageManager()).addResolveInfoForIntent(market, store);
		detail.performClick();
		assertEquals("market://details?id=com.sports2i", shadowOf(main).getNextStartedActivity().getDataString());

		// With the store entry gone, the market intent fails too, so the failure alert shows and
		// nothing is started.
		shadowOf(context().getPackageManager()).removeResolveInfosForIntent(market, "com.example.store");
		detail.performClick();
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("구글 마켓 호출에 실패하였습니다.", shadowOf(failed).getMessage().toString());
		assertNull(shadowOf(main).getNextStartedActivity());

		main.onBackPressed();
		SchedulePopupActivity schedule = launch(SchedulePopupActivity.class,
				HomeTest.click(main, main.findViewById(R.id.schedule_bt), SchedulePopupActivity.class));
		Intent relay = new Intent(Intent.ACTION_VIEW, Uri.parse("2ikboprobaseball://com.sports2i?param1=today&param2="
				+ LocalDate.now().format(ScheduleTest.DAY)));
		// Resolution checks are still on, so today's relay deep link needs its own resolve entry
		// before the tap can start it.
		shadowOf(context().getPackageManager()).addResolveInfoForIntent(relay, store);
		schedule.findViewById(R.id.smsRelay_tv).performClick();
		assertEquals(relay.getDataString(), shadowOf(schedule).getNextStartedActivity().getDataString());
	}
}
