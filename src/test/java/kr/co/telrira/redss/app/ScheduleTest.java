/*
 * Tests the schedule popup, its month grid dialog and the box score screen, plus helpers that
 * RecordsTest also uses. Most tests rewrite the server seed first, then open the schedule from the
 * home screen and wait for the game list. They move between days by swipe, day strip, month
 * buttons, grid dialog and today button. The asserts cover game counts, date labels, titles and
 * counted server requests. The box score tests follow a game row's review icon into the box score
 * activity and check its texts, score colours, or the alerts shown when data is missing or the
 * server cannot be reached.
 */
package kr.co.telrira.redss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import kr.co.telrira.redss.app.scene.BoxScoreActivity;
import kr.co.telrira.redss.app.scene.MainActivity;
import kr.co.telrira.redss.app.scene.SchedulePopupActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Schedule, box score. */
public class ScheduleTest extends AppTest {
	/**
	 * Formats dates as yyyyMMdd, e.g. 2018-06-02 gives "20180602": the form of the strip and grid
	 * tags, the seed's GAMEDATE values and the start of game keys.
	 */
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

	@Test
	public void scheduleShowsTodayThenMovesBySwipeStripMonthAndToday() throws IOException {
		LocalDate today = LocalDate.now(), tomorrow = today.plusDays(1);
		// Moving the seed's other-day games to tomorrow gives the swipe a next day with two games.
		gamesOn(tomorrow);
		SchedulePopupActivity schedule = openSchedule();
		ListView games = schedule.findViewById(R.id.list_lv);
		View refresh = schedule.findViewById(R.id.schedule_refresh), none = schedule.findViewById(R.id.schedule_no_match);
		TextView day = schedule.findViewById(R.id.date_tv);
		assertEquals(today.getMonthValue() + "월 경기일정", ((TextView) schedule.findViewById(R.id.popup_title_tv)).getText().toString());
		assertEquals(label(today), day.getText().toString());
		assertEquals(5, games.getAdapter().getCount());
		assertTrue(texts(games), texts(games).startsWith("18:30\n잠실\n패\n이패전\n30승 25패\n3\n종료\n5\n승\n김승리\n세\n박세이브\n35승 20패\n"));
		assertEquals(View.VISIBLE, refresh.getVisibility());

		// A negative dx drags the finger left, which moves to the next day.
		swipe(games, -500);
		waitFor(() -> games.getAdapter().getCount() == 2);
		assertEquals(label(tomorrow), day.getText().toString());
		assertTrue(texts(games), texts(games).startsWith("17:00\n잠실\nSPOTV\n선발\n양선발\n6승 1패\n경기전\n"));
		// The refresh button is shown on today and hidden on tomorrow.
		assertEquals(View.GONE, refresh.getVisibility());
		swipe(games, 500);
		waitFor(() -> games.getAdapter().getCount() == 5);
		assertEquals(label(today), day.getText().toString());

		// A day of this month with no games: the 5th when today is the 1st or 2nd, otherwise the
		// 1st. For example, on the 2nd, tomorrow is the 3rd and the 1st would be skipped, so the
		// 5th is used. On the 20th the 1st is neither today nor tomorrow.
		LocalDate other = today.withDayOfMonth(today.getDayOfMonth() <= 2 ? 5 : 1);
		cell(schedule, other.format(DAY)).performClick();
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(0, games.getAdapter().getCount());
		assertEquals(label(other), day.getText().toString());

		schedule.findViewById(R.id.schedule_next_btn).performClick();
		LocalDate next = today.plusMonths(1);
		assertEquals(next.getMonthValue() + "월 경기일정", ((TextView) schedule.findViewById(R.id.popup_title_tv)).getText().toString());
		assertEquals(next.getYear() + "년" + next.getMonthValue() + "월", ((TextView) schedule.findViewById(R.id.date_month_tv)).getText().toString());
		assertNotNull(cell(schedule, next.withDayOfMonth(1).format(DAY)));
		schedule.findViewById(R.id.schedule_prev_btn).performClick();
		// One step forward then two back lands one month before today.
		schedule.findViewById(R.id.schedule_prev_btn).performClick();
		assertNotNull(cell(schedule, today.minusMonths(1).withDayOfMonth(1).format(DAY)));

		schedule.findViewById(R.id.schedule_settoday).performClick();
		waitFor(() -> games.getAdapter().getCount() == 5);
		assertEquals(View.GONE, none.getVisibility());
		assertEquals(label(today), day.getText().toString());
		// Refresh is checked by counting game-list requests the server saw before and after the
		// tap.
		int asked = gameLists();
		refresh.performClick();
		waitFor(() -> gameLists() == asked + 1);
	}

	@Test
	public void monthGridPicksTheDayToShow() throws IOException {
		LocalDate today = LocalDate.now(), tomorrow = today.plusDays(1);
		gamesOn(tomorrow);
		SchedulePopupActivity schedule = openSchedule();
		ListView games = schedule.findViewById(R.id.list_lv);
		TextView day = schedule.findViewById(R.id.date_tv);

		Dialog picker = monthGrid(schedule);
		GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
		String title = texts(picker.getWindow().getDecorView());
		// The dialog header is the arrows around year and month, then weekday heads starting on
		// Sunday.
		assertTrue(title, title.startsWith("◀\n" + today.getYear() + "년 " + today.getMonthValue() + "월\n▶\n일\n월\n"));
		pick(grid, today.withDayOfMonth(today.getDayOfMonth() <= 2 ? 5 : 1));
		assertFalse(picker.isShowing());
		waitFor(() -> schedule.findViewById(R.id.schedule_no_match).getVisibility() == View.VISIBLE);
		assertEquals(0, games.getAdapter().getCount());

		picker = monthGrid(schedule);
		grid = find(picker.getWindow().getDecorView(), GridView.class);
		// When today is the month's last day, tomorrow sits on the next page of the grid, so the
		// test pages forward before picking.
		if (tomorrow.getMonthValue() != today.getMonthValue())
			clickText(picker.getWindow().getDecorView(), "▶");
		pick(grid, tomorrow);
		waitFor(() -> games.getAdapter().getCount() == 2);
		assertEquals(label(tomorrow), day.getText().toString());
		// The title follows the picked day's month, not today's.
		assertEquals(tomorrow.getMonthValue() + "월 경기일정", ((TextView) schedule.findViewById(R.id.popup_title_tv)).getText().toString());
		assertNotNull(cell(schedule, tomorrow.format(DAY)));
	}

	@Test
	public void endedGameOpensItsBoxScore() {
		SchedulePopupActivity schedule = openSchedule();
		ListView games = schedule.findViewById(R.id.list_lv);
		String today = LocalDate.now().format(DAY);
		games.getChildAt(0).findViewById(R.id.game_review_iv).performClick();
		Intent intent = nextStarted(schedule, BoxScoreActivity.class);
		assertEquals(today, intent.getStringExtra("gameDate"));
		// The key is the game date followed by the seed's code for this game.
		assertEquals(today + "LGOB0", intent.getStringExtra("gameKey"));
		BoxScoreActivity box = launch(BoxScoreActivity.class, intent);
		waitFor(() -> texts(box.getWindow().getDecorView()).contains("김승리"));
		String shown = texts(box.getWindow().getDecorView());
		assertTrue(shown, shown.startsWith("경기정보\nLG\n30승 0무 25패\n이패전(패)\n경기시간 3:12\n3 : 5\n잠실\n두산\n35승 0무 20패\n김승리(승) 박세이브(세)\n"));
		// Line score per team: innings, dashes for unplayed ones, then totals. Away 0+1+0+0+2
		// gives 3; home 1+0+0+3+0+0+1+0 gives 5 with its ninth shown as a dash.
		assertTrue(shown, shown.contains("\nLG\n0\n1\n0\n0\n2\n0\n0\n0\n0\n-\n-\n-\n3\n8\n1\n2\n두산\n1\n0\n0\n3\n0\n0\n1\n0\n-\n-\n-\n-\n5\n11\n0\n4\n"));
		assertTrue(shown, shown.contains("\n8\n안타\n11\n1\n2루타\n2\n1\n홈런\n1\n"));
		assertTrue(shown, shown.endsWith("결승타\n강외야(4회 2점 홈런)\n심판\n주심 김심판\n경기시작\n18:30\n경기종료\n21:42\n관중\n21500\n"));
	}

	@Test
	public void tiedGameColoursNoWinner() throws IOException {
		// Setting the seed's VSCORE to 5 makes the first game a 5 : 5 tie.
		HomeTest.reseed(this, seed -> seed.getAsJsonArray("boxscores").get(0).getAsJsonObject().getAsJsonObject("data")
				.getAsJsonArray("summaryList").get(0).getAsJsonObject().addProperty("VSCORE", 5));
		SchedulePopupActivity schedule = openSchedule();
		((ListView) schedule.findViewById(R.id.list_lv)).getChildAt(0).findViewById(R.id.game_review_iv).performClick();
		BoxScoreActivity box = launch(BoxScoreActivity.class, nextStarted(schedule, BoxScoreActivity.class));
		// This text comes late in the screen, so its presence shows the box score has rendered.
		waitFor(() -> texts(box.getWindow().getDecorView()).contains("결승타"));
		// Both run totals get the same plain colour, so neither side is marked as winner.
		assertEquals(0xFF333333, ((TextView) box.findViewById(R.id.away_score_r)).getCurrentTextColor());
		assertEquals(0xFF333333, ((TextView) box.findViewById(R.id.home_score_r)).getCurrentTextColor());
	}

	@Test
	public void boxScoreErrorsSayUpdatingOrCheckTheNetworkAndClose() {
		SchedulePopupActivity schedule = openSchedule();
		ListView games = schedule.findViewById(R.id.list_lv);
		// The second row's game gets the updating alert rather than a box score.
		games.getChildAt(1).findViewById(R.id.game_review_iv).performClick();
		Intent intent = nextStarted(schedule, BoxScoreActivity.class);
		assertEquals(LocalDate.now().format(DAY) + "LTHT0", intent.getStringExtra("gameKey"));
		BoxScoreActivity box = launch(BoxScoreActivity.class, intent);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("경기기록 업테이트 중입니다.\n잠시 후 다시 시도해 주세요.", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> box.isFinishing());

		// The property is expected to send the app's requests to a local port the test server does
		// not serve, so loading fails with the network alert.
		System.setProperty("kbo.server", "http://127.0.0.1:9");
		BoxScoreActivity offline = launch(BoxScoreActivity.class, intent);
		// Waiting for a dialog other than the first alert avoids reading the stale one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != alert);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("네트워크 확인 후 다시 시도해 주세요.", shadowOf(failed).getMessage().toString());
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> offline.isFinishing());
	}

	@Test
	public void reusedGameRowDropsTheOldGamesIcons() {
		SchedulePopupActivity schedule = openSchedule();
		ListView games = schedule.findViewById(R.id.list_lv);
		// the list hands a scrolled-away row to the next game: finished with highlight, then cancelled
		View row = games.getAdapter().getView(3, games.getAdapter().getView(0, null, games), games);
		// Row 0 is a finished game; recycled for game 3 it must hide the highlight and review
		// icons that row 0 showed.
		assertEquals(View.GONE, row.findViewById(R.id.highlight_iv).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.game_review_iv).getVisibility());
		// Row 4 is cancelled; recycled for game 3 it must drop the cancel layout.
		row = games.getAdapter().getView(3, games.getAdapter().getView(4, null, games), games);
		assertEquals(View.GONE, row.findViewById(R.id.game_cancel_ll).getVisibility());
	}

	@Test
	public void boxScoreWithoutDataSaysUpdating() throws IOException {
		// A null data object in the box score answer gives the same updating alert as a server
		// error.
		HomeTest.reseed(this, seed -> seed.getAsJsonArray("boxscores").get(0).getAsJsonObject().add("data", JsonNull.INSTANCE));
		SchedulePopupActivity schedule = openSchedule();
		((ListView) schedule.findViewById(R.id.list_lv)).getChildAt(0).findViewById(R.id.game_review_iv).performClick();
		launch(BoxScoreActivity.class, nextStarted(schedule, BoxScoreActivity.class));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("경기기록 업테이트 중입니다.\n잠시 후 다시 시도해 주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	static Dialog monthGrid(SchedulePopupActivity schedule) {
		// Opens the grid through the month button and returns the newest dialog, failing at once
		// if it is not showing.
		schedule.findViewById(R.id.month_calendar_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** Taps the grid cell of the date. */
	static void pick(GridView grid, LocalDate date) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Grid items are yyyyMMdd strings; a date on another month page finds no match and the
			// method throws.
			if (date.format(DAY).equals(grid.getAdapter().getItem(i))) {
				// A fresh cell view is built for the click, since the grid may not have laid out
				// its children.
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				return;
			}
		}
		throw new AssertionError("no cell for " + date);
	}

	static void clickText(View view, String text) {
		// Walks the tree depth-first and clicks every text view whose text matches, not only the
		// first; when nothing matches it does nothing.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			view.performClick();
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				clickText(((ViewGroup) view).getChildAt(i), text);
	}

	/** "M.d (요일)" as the day label shows a date. */
	static String label(LocalDate date) {
		// getDayOfWeek gives Monday 1 to Sunday 7, so % 7 maps Sunday to 0, the first letter of
		// the weekday string, and Monday to 1.
		return date.getMonthValue() + "." + date.getDayOfMonth() + " (" + "일월화수목금토".charAt(date.getDayOfWeek().getValue() % 7) + ")";
	}

	/** The day strip's cell tagged with the date. */
	static View cell(Activity schedule, String date) {
		// The strip is the scroll view's only laid-out child; each of its cells holds a date text
		// view tagged yyyyMMdd.
		ViewGroup strip = (ViewGroup) ((ViewGroup) schedule.findViewById(R.id.schedule_calendar_hsv)).getChildAt(0);
		for (int i = 0; i < strip.getChildCount(); i++) {
			View cell = strip.getChildAt(i).findViewById(R.id.date_tv);
			if (date.equals(cell.getTag()))
				return cell;
		}
		// Null means the date is not in the loaded strip, which callers check with assertNotNull.
		return null;
	}

	/** A horizontal fling over the view; a negative dx moves the finger to the left. */
	static void swipe(View view, float dx) {
		// Down at x 300, a move halfway, then up at 300 + dx, all within 40 ms at a fixed y of 50,
		// so the gesture reads as a horizontal fling.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 50, 0));
	}

	private int gameLists() {
		int n = 0;
		for (String r : mServer.requests()) {
			// Counts only exact request lines for the game-list path; other requests are ignored.
			if (r.equals("GET /api.sports.example/gameinfos"))
				n++;
		}
		return n;
	}

	/** Moves the seed's two games of another day to the given day. */
	private void gamesOn(LocalDate day) throws IOException {
		HomeTest.reseed(this, seed -> {
			for (JsonElement game : seed.getAsJsonArray("games")) {
				// Only the games dated 20180602 are moved; every other game keeps its date.
				if (game.getAsJsonObject().get("GAMEDATE").getAsString().equals("20180602"))
					game.getAsJsonObject().addProperty("GAMEDATE", day.format(DAY));
			}
		});
	}

	private SchedulePopupActivity openSchedule() {
		MainActivity main = HomeTest.home(this);
		SchedulePopupActivity schedule = launch(SchedulePopupActivity.class,
				HomeTest.click(main, main.findViewById(R.id.schedule_bt), SchedulePopupActivity.class));
		ListView games = schedule.findViewById(R.id.list_lv);
		// Waits for a laid-out row so callers can use getChildAt(0) and getChildAt(1) right away.
		waitFor(() -> games.getAdapter() != null && games.getChildCount() > 0);
		return schedule;
	}
}
