/*
 * Robolectric tests that drive the news screens end to end against the stub server. The home tab
 * opens the news or press list, a row opens the article screen, and on that screen comments are
 * written, edited, deleted and paged. Each test reaches its screen through openList or
 * openArticle, which launch every next activity from the intent the previous one started. Tests
 * that need more rows call reseed before opening anything, so the app's first requests already
 * reach the rebuilt server. waitFor conditions hold each assert back until the asynchronous loads
 * show on screen.
 */
package kr.co.telrira.redss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

import kr.co.telrira.redss.app.scene.LoginActivity;
import kr.co.telrira.redss.app.scene.MainActivity;
import kr.co.telrira.redss.app.scene.NewsDetailActivity;
import kr.co.telrira.redss.app.scene.NewsListActivity;
import kr.co.telrira.redss.app.scene.YoutubeVideoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** News list and article, comments on news. */
public class NewsTest extends AppTest {

	@Test
	public void newsListOpensArticleWithBodyCommentsAndVideo() {
		NewsListActivity list = openList(R.id.kbo_news_rl);
		ListView lv = list.findViewById(R.id.list_lv);
		// Each row renders its title, a newline, then the date in dotted form, and the newest
		// article heads the default order.
		assertTrue(texts(lv).startsWith("SK 홈런 군단 다시 가동\n2018.06.06"));

		NewsDetailActivity detail = open(list, lv, "두산, 연장 접전 끝에 LG 꺾고 3연승");
		// The title and the comment list fill in separately, so the test waits on both before it
		// reads the whole screen.
		waitFor(() -> texts(detail.findViewById(R.id.comment_list_ll)).contains("3연승 가자!") && text(detail, R.id.title_tv).length() > 0);
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.startsWith("최신뉴스\n두산, 연장 접전 끝에 LG 꺾고 3연승\n2018.06.01\n"));
		// The comment header shows its label, then the count 2 on the next line.
		assertTrue(shown, shown.contains("댓글 \n2\n"));
		// The two seeded comments must appear in this order, so the test compares their positions
		// in the rendered text.
		assertTrue(shown, shown.indexOf("3연승 가자!") < shown.indexOf("아쉽지만 다음 경기 기대합니다."));
		WebView body = detail.findViewById(R.id.body_wv);
		assertTrue(shadowOf(body).getLastLoadData().data.contains("자세한 경기 내용은"));
		// A link tapped in the body returns true and is not loaded in the WebView. It is handed on
		// as a browsable VIEW intent carrying the same address.
		assertTrue(shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "https://www.example.com/story"));
		Intent link = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://www.example.com/story", link.getDataString());
		assertTrue(link.hasCategory(Intent.CATEGORY_BROWSABLE));

		// The play button passes the article's video id and an ad type to the player. With this ad
		// type the player hides its ad frame and loads the embed address with autoplay on.
		detail.findViewById(R.id.play_iv).performClick();
		Intent video = nextStarted(detail, YoutubeVideoActivity.class);
		assertEquals("news0101", video.getStringExtra("youtubeid"));
		assertEquals("no ad", video.getStringExtra("adtype"));
		YoutubeVideoActivity player = launch(YoutubeVideoActivity.class, video);
		assertEquals(View.GONE, player.findViewById(R.id.ad_fl).getVisibility());
		assertEquals("https://www.youtube.com/embed/news0101?autoplay=1",
				shadowOf((WebView) player.findViewById(R.id.video_wv)).getLastLoadedUrl());
	}

	@Test
	public void sortButtonsReorderTheWeekAndMyCommentsNeedLogin() {
		NewsListActivity list = openList(R.id.kbo_news_rl);
		ListView lv = list.findViewById(R.id.list_lv);

		// Each sort button shows a toast that names the weekly ranking and then reloads the list.
		// Only the tapped button stays selected.
		list.findViewById(R.id.view_bt).performClick();
		assertEquals("일주일동안 조회수가 많은 뉴스입니다.", ShadowToast.getTextOfLatestToast());
		waitFor(() -> texts(lv).startsWith("KIA 4번 타자 시즌 15호 홈런"));
		assertTrue(list.findViewById(R.id.view_bt).isSelected());
		assertFalse(list.findViewById(R.id.latest_bt).isSelected());

		list.findViewById(R.id.comment_bt).performClick();
		assertEquals("일주일동안 댓글수가 많은 뉴스입니다.", ShadowToast.getTextOfLatestToast());
		waitFor(() -> texts(lv).startsWith("두산, 연장 접전 끝에 LG 꺾고 3연승"));

		// My comments needs a login. The first tap starts LoginActivity and leaves the button
		// unselected.
		View mine = list.findViewById(R.id.comment_me_bt);
		mine.performClick();
		logIn(nextStarted(list, LoginActivity.class));
		assertFalse(mine.isSelected());
		// After login the same tap hides the sort menu and narrows the list to the one article the
		// user has commented on.
		mine.performClick();
		assertEquals(View.GONE, list.findViewById(R.id.sortmenu_ll).getVisibility());
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertTrue(texts(lv).startsWith("두산, 연장 접전 끝에 LG 꺾고 3연승"));

		// A further tap switches the filter off. The six rows and the sort menu come back.
		mine.performClick();
		waitFor(() -> lv.getAdapter().getCount() == 6);
		assertEquals(View.VISIBLE, list.findViewById(R.id.sortmenu_ll).getVisibility());
		assertTrue(texts(lv).startsWith("두산"));
	}

	@Test
	public void pressListLoadsFifteenAPageAndOpensWithoutComments() throws IOException {
		// Adds sixteen copies of the first news item with idx 501 to 516, numbered titles and
		// April write dates. %02d pads the day, so i=1 gives day 01 and i=16 gives day 16.
		reseed(seed -> {
			for (int i = 1; i <= 16; i++) {
				JsonObject n = seed.getAsJsonArray("kbonews").get(0).getAsJsonObject().deepCopy();
				n.addProperty("idx", String.valueOf(500 + i));
				n.addProperty("title", "보도자료 " + i);
				n.addProperty("write_date", String.format("2018-04-%02d 10:00:00", i));
				seed.getAsJsonArray("kbonews").add(n);
			}
		});
		// The press entry opens the same list screen, but without the sort menu and without
		// comment counts.
		NewsListActivity list = openList(R.id.kbo_report_rl);
		ListView lv = list.findViewById(R.id.list_lv);
		assertEquals(View.GONE, list.findViewById(R.id.menu_rl).getVisibility());
		assertTrue(texts(lv).startsWith("KBO 유소년 야구 캠프 참가자 모집\n2018.05.31\n"));
		assertFalse(texts(lv).contains("댓글"));
		assertEquals(16, lv.getAdapter().getCount());

		// Selecting the last loaded position, 15, asks for the next page, and the count grows from
		// 16 to 20.
		lv.setSelection(15);
		waitFor(() -> lv.getAdapter().getCount() == 20);

		// The trailing newline makes the match exact. Without it, "보도자료 1" would also match the
		// rows titled 10 to 16.
		NewsDetailActivity detail = open(list, lv, "보도자료 1\n");
		waitFor(() -> text(detail, R.id.title_tv).length() > 0);
		assertEquals("KBO보도자료", text(detail, R.id.popup_title_tv));
		assertEquals("보도자료 1", text(detail, R.id.title_tv));
		assertEquals("2018.04.01", text(detail, R.id.date_tv));
		// Press articles hide the comment and video sections, and the request log shows that
		// comments were never fetched.
		assertEquals(View.GONE, detail.findViewById(R.id.comment_ll).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.video_rl).getVisibility());
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.body_wv)).getLastLoadData().data.contains("KBO 보도자료입니다."));
		assertFalse(mServer.requests().toString().contains("/comments"));
	}

	@Test
	public void failedNextPageAsksOnceAndAgainWhenScrolledBackTo() throws IOException {
		reseed(seed -> {
			// Only the number of rows matters here, so plain copies of the first item are enough.
			for (int i = 1; i <= 16; i++)
				seed.getAsJsonArray("kbonews").add(seed.getAsJsonArray("kbonews").get(0).deepCopy());
		});
		NewsListActivity list = openList(R.id.kbo_report_rl);
		ListView lv = list.findViewById(R.id.list_lv);
		// The toast count is recorded before the failure, so exactly one new toast can be checked.
		int toasts = ShadowToast.shownToastCount();
		// Points the app at an address other than the stub server, so the next-page request fails.
		System.setProperty("kbo.server", "http://127.0.0.1:9");
		lv.setSelection(15);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		// Waiting 1.5 s and still finding one toast more than before shows that the failed page is
		// reported once, not on every scroll callback.
		long later = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > later);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		// With the server restored, scrolling back to the top and down again asks for the page a
		// second time, and this time it loads.
		System.setProperty("kbo.server", mServer.baseUrl());
		lv.setSelection(0);
		waitFor(() -> lv.getFirstVisiblePosition() == 0);
		lv.setSelection(15);
		waitFor(() -> lv.getAdapter().getCount() == 20);
	}

	@Test
	public void articleWithoutDataOrGoneFromServerCloses() {
		startApp();
		// With no extras at all, the article screen shows a toast and finishes right away.
		NewsDetailActivity empty = launch(NewsDetailActivity.class, new Intent(context(), NewsDetailActivity.class));
		assertEquals("뉴스 정보가 없습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isFinishing());

		// The uidx n999 is not in the seed, so the server's answer makes the screen show the
		// deleted-or-missing toast and finish.
		Intent gone = new Intent(context(), NewsDetailActivity.class).putExtra("json_newsdata", "{\"uidx\":\"n999\",\"title\":\"삭제된 뉴스\"}");
		NewsDetailActivity detail = launch(NewsDetailActivity.class, gone);
		waitFor(detail::isFinishing);
		assertEquals("삭제되었거나 존재하지 않는 글입니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentWriteAfterLoginThenEditAndDeleteOwn() {
		NewsDetailActivity detail = openArticle("롯데 신인 투수 데뷔 첫 승");
		waitFor(() -> "0".equals(text(detail, R.id.comment_cnt)));
		EditText input = detail.findViewById(R.id.comment_et);
		input.setText("  신인 투수 화이팅  ");
		// The counter counts the raw text with its padding: 2 leading spaces, 9 characters of text
		// and 2 trailing spaces make 13.
		assertEquals("13/140", text(detail, R.id.comment_limit_tv));
		detail.findViewById(R.id.comment_regi_rl).performClick();
		Intent login = nextStarted(detail, LoginActivity.class);
		// Posting while logged out opens login with CLEAR_TOP. After logIn, the same tap posts the
		// typed comment.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		logIn(login);

		detail.findViewById(R.id.comment_regi_rl).performClick();
		// A successful post raises the count to 1 and clears the input field.
		waitFor(() -> "1".equals(text(detail, R.id.comment_cnt)));
		assertEquals("", input.getText().toString());
		View row = commentRow(detail, "신인 투수 화이팅");
		assertEquals("곰돌이팬", ((TextView) row.findViewById(R.id.nickname_tv)).getText().toString());
		// A comment by the logged-in user shows that user's nickname and the edit control.
		assertEquals(View.VISIBLE, row.findViewById(R.id.edit_tv).getVisibility());

		// Edit mode swaps the text for an editable field and shows the update control. After the
		// update, the text view comes back with the new wording.
		row.findViewById(R.id.edit_tv).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.update_tv).getVisibility());
		((EditText) row.findViewById(R.id.comment_et)).setText("신인 투수 첫 승 축하");
		row.findViewById(R.id.update_tv).performClick();
		waitFor(() -> row.findViewById(R.id.comment_tv).getVisibility() == View.VISIBLE);
		assertEquals("신인 투수 첫 승 축하", ((TextView) row.findViewById(R.id.comment_tv)).getText().toString());

		// Relaunching with the same intent reloads the comments from the server, which proves the
		// edit was saved and not only shown.
		NewsDetailActivity again = launch(NewsDetailActivity.class, detail.getIntent());
		waitFor(() -> texts(again.findViewById(R.id.comment_list_ll)).contains("신인 투수 첫 승 축하"));
		View saved = commentRow(again, "신인 투수 첫 승 축하");
		saved.findViewById(R.id.delete_tv).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("댓글을 삭제하시겠습니까?", shadowOf(confirm).getMessage().toString());
		// The negative button cancels, so the row stays visible.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(View.VISIBLE, saved.getVisibility());
		saved.findViewById(R.id.delete_tv).performClick();
		// The positive button deletes the comment. The row is hidden and a confirmation toast is
		// shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> saved.getVisibility() == View.GONE);
		assertEquals("댓글이 삭제되었습니다.", ShadowToast.getTextOfLatestToast());

		// A fresh load shows a count of 0 and no comment rows at all.
		NewsDetailActivity third = launch(NewsDetailActivity.class, detail.getIntent());
		waitFor(() -> "0".equals(text(third, R.id.comment_cnt)));
		assertEquals(0, ((LinearLayout) third.findViewById(R.id.comment_list_ll)).getChildCount());
	}

	@Test
	public void blankOrOverlongCommentIsCheckedBeforeSending() {
		NewsDetailActivity detail = openArticle("롯데 신인 투수 데뷔 첫 승");
		waitFor(() -> "0".equals(text(detail, R.id.comment_cnt)));
		// Tapping post with empty input still goes to login first, so the login check comes before
		// the blank check.
		detail.findViewById(R.id.comment_regi_rl).performClick();
		logIn(nextStarted(detail, LoginActivity.class));

		EditText input = detail.findViewById(R.id.comment_et);
		// Empty and whitespace-only input both show the same toast. No POST for this article's
		// comments reaches the server.
		for (String blank : new String[] { "", "   \n " }) {
			input.setText(blank);
			detail.findViewById(R.id.comment_regi_rl).performClick();
			assertEquals("댓글을 입력해주세요", ShadowToast.getTextOfLatestToast());
		}
		assertFalse(mServer.requests().toString().contains("POST /api.example/news/n104/comment"));

		// The field caps input at 140 characters, so 150 typed characters keep 140 and the counter
		// reads 140/140.
		input.setText("가".repeat(150));
		assertEquals(140, input.getText().length());
		assertEquals("140/140", text(detail, R.id.comment_limit_tv));
		detail.findViewById(R.id.comment_regi_rl).performClick();
		// A comment at the limit raises no dialog and is posted at once.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		waitFor(() -> "1".equals(text(detail, R.id.comment_cnt)));
		assertTrue(texts(detail.findViewById(R.id.comment_list_ll)).contains("가".repeat(140) + "\n"));
	}

	@Test
	public void commentsComeTwentyAPageWithMoreAndOthersRowsLocked() throws IOException {
		// Adds 24 copies of the first comment to article n103 with idx 901 to 924 and texts 응원 1
		// to 24. Together with that article's own seeded comment, the count reads 25.
		reseed(seed -> {
			for (int i = 1; i <= 24; i++) {
				JsonObject c = seed.getAsJsonArray("comments").get(0).getAsJsonObject().deepCopy();
				c.addProperty("target", "news/n103");
				c.addProperty("idx", String.valueOf(900 + i));
				c.addProperty("comment", "응원 " + i);
				seed.getAsJsonArray("comments").add(c);
			}
		});
		NewsDetailActivity detail = openArticle("KIA 4번 타자 시즌 15호 홈런");
		LinearLayout rows = detail.findViewById(R.id.comment_list_ll);
		// The first page holds 20 rows, and the more label shows the 5 still to load, as 20/25.
		waitFor(() -> rows.getChildCount() == 20);
		assertEquals("25", text(detail, R.id.comment_cnt));
		assertEquals("5개의 글 더보기 (20/25)", text(detail, R.id.comment_more_tv));
		// The last copy added, 응원 24, comes first.
		assertTrue(texts(rows), texts(rows).startsWith("쌍둥이\n2018-06-01 11:00\n신고\n응원 24\n"));
		// A comment by someone else hides both edit and delete.
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.edit_tv).getVisibility());
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.delete_tv).getVisibility());

		// The more row loads the last 5 comments and then hides itself.
		detail.findViewById(R.id.comment_more_ll).performClick();
		waitFor(() -> rows.getChildCount() == 25);
		assertEquals(View.GONE, detail.findViewById(R.id.comment_more_ll).getVisibility());
		// The last row is a blinded comment: its header is hidden and its text is replaced by the
		// policy notice.
		View blind = rows.getChildAt(24);
		assertEquals(View.GONE, blind.findViewById(R.id.comment_top).getVisibility());
		assertEquals("운영정책에 따라 블라인드 처리된 댓글입니다.", ((TextView) blind.findViewById(R.id.comment_tv)).getText().toString());
	}

	// ----------------------------------------------------------------------------------- helpers

	/** Home tab: taps the entry with the given id and opens the news list it starts. */
	private NewsListActivity openList(int entryId) {
		MainActivity main = startApp();
		// The tap comes only after the home screen shows news text, and the list is returned only
		// once its adapter holds more than one row.
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("두산"));
		main.findViewById(entryId).performClick();
		NewsListActivity list = launch(NewsListActivity.class, nextStarted(main, NewsListActivity.class));
		ListView lv = list.findViewById(R.id.list_lv);
		waitFor(() -> lv.getAdapter() != null && lv.getChildCount() > 1);
		return list;
	}

	/** News list from the home tab, then the article with the given title. */
	private NewsDetailActivity openArticle(String title) {
		NewsListActivity list = openList(R.id.kbo_news_rl);
		return open(list, list.findViewById(R.id.list_lv), title);
	}

	/** Taps the list row showing the text and starts the article it opens. */
	static NewsDetailActivity open(Activity list, ListView lv, String text) {
		clickRow(lv, text);
		return launch(NewsDetailActivity.class, nextStarted(list, NewsDetailActivity.class));
	}

	/** Scrolls the list until a row shows the text, and taps that row. */
	static void clickRow(ListView lv, String text) {
		// next cycles the selection through 0 to count-1 until the wanted row is among the visible
		// children. Math.max keeps an empty list from causing a modulo by zero.
		int[] next = { 0 };
		waitFor(() -> {
			for (int i = 0; i < lv.getChildCount(); i++) {
				if (texts(lv.getChildAt(i)).contains(text)) {
					// Child indexes count only the visible rows, so the adapter position adds the
					// first visible position.
					int position = lv.getFirstVisiblePosition() + i;
					lv.performItemClick(lv.getChildAt(i), position, lv.getItemIdAtPosition(position));
					return true;
				}
			}
			lv.setSelection(next[0]++ % Math.max(1, lv.getCount()));
			return false;
		});
	}

	/**
	 * Returns the first comment row whose text contains the given text, and fails the test if
	 * there is none.
	 */
	static View commentRow(Activity detail, String text) {
		LinearLayout rows = detail.findViewById(R.id.comment_list_ll);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (texts(rows.getChildAt(i)).contains(text))
				return rows.getChildAt(i);
		}
		throw new AssertionError("no comment " + text);
	}

	static String text(Activity activity, int id) {
		// The view with this id must be a TextView, or the cast fails.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Restarts the replacement server with the bundled seed as changed by the test. */
	void reseed(Consumer<JsonObject> change) throws IOException {
		// Reads the bundled seed through a path relative to the working directory.
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "server", "seed.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		change.accept(seed);
		Path file = Files.createTempFile("seed", ".json");
		Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
		// The old server is stopped before the new one starts on the changed seed file. kbo.server
		// then points the app at the new server's address.
		mServer.stop();
		mServer = StubServer.start(0, file.toString());
		System.setProperty("kbo.server", mServer.baseUrl());
	}
}
