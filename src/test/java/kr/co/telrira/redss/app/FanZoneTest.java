/*
 * Drives the fan-zone screens end to end under Robolectric, checking what each screen shows
 * against the seed data the test server returns. It opens the fan-zone tab from the main activity
 * and follows the intents each click queues into board lists and post details. The static helpers
 * chain in a fixed order: openFanZone, then openBoard, then openPost. Each one waits until its
 * screen has loaded before handing the next activity on, and FanZoneWriteTest reuses them. Login
 * happens lazily: a test first clicks a control that needs a member, completes the login screen
 * that click opened, and then repeats the click.
 */
package kr.co.telrira.redss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import kr.co.telrira.redss.app.data.PostData;
import kr.co.telrira.redss.app.scene.FanZoneDetailPopupActivity;
import kr.co.telrira.redss.app.scene.FanZoneListPopupActivity;
import kr.co.telrira.redss.app.scene.LoginActivity;
import kr.co.telrira.redss.app.scene.MainActivity;
import kr.co.telrira.redss.app.scene.ProfilePopupActivity;
import kr.co.telrira.redss.app.scene.ReportPopupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Fan zone: home, board lists, reading a post with its comments and menus. */
public class FanZoneTest extends AppTest {

	/** Opens the fan-zone tab by clicking its tab in the strip and waits for the notices. */
	static View openFanZone(MainActivity main) {
		// The tab strip's first child holds the tabs themselves, and child 3 is the fan-zone tab,
		// so reordering the tabs breaks every test here.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tab_pt)).getChildAt(0);
		tabs.getChildAt(3).performClick();
		View notices = main.findViewById(R.id.fanzon_kbonoti);
		// Polling for a known notice title makes sure the home has received its data before any
		// test reads it; without this wait, the checks would run against empty views.
		waitFor(() -> texts(notices).contains("[공지] 팬존 이용 규칙 안내"));
		// The parent of the club "more" button is returned as the home view, and callers read the
		// club names from its texts.
		return (View) main.findViewById(R.id.fanzon_club_more).getParent();
	}

	/** The board list a click on the fan-zone home opens. */
	static FanZoneListPopupActivity openBoard(MainActivity main, int button) {
		main.findViewById(button).performClick();
		// Robolectric never starts the next activity by itself, so nextStarted takes the intent
		// the click queued on main and launch creates the list from it.
		FanZoneListPopupActivity list = launch(FanZoneListPopupActivity.class, nextStarted(main, FanZoneListPopupActivity.class));
		ListView rows = list.findViewById(R.id.list_lv);
		// The adapter appears only once data has arrived, so this waits for a non-empty one;
		// otherwise openPost would scan a blank list.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		return list;
	}

	/** Opens the post of the given title from a board list. */
	static FanZoneDetailPopupActivity openPost(FanZoneListPopupActivity list, String title) {
		ListView rows = list.findViewById(R.id.list_lv);
		// Only loaded rows can match; unloaded rows come back as null items (see the paging test)
		// and are skipped, so a title beyond the loaded page is never found.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			PostData post = (PostData) rows.getAdapter().getItem(i);
			if (post != null && title.equals(post.getTitle())) {
				rows.performItemClick(null, i, i);
				FanZoneDetailPopupActivity detail = launch(FanZoneDetailPopupActivity.class,
						nextStarted(list, FanZoneDetailPopupActivity.class));
				// The detail screen fills its title after loading, so the title view is polled
				// until it equals the one that was clicked.
				waitFor(() -> title.equals(text(detail, R.id.fanzon_title)));
				return detail;
			}
		}
		// Reached when no loaded row carries that title; the message names the title that was
		// looked for.
		throw new AssertionError("no row " + title);
	}

	/** Logs the seed member in on the login screen the given screen opened. */
	static void logIn(Activity from) {
		// Needs an earlier click to have queued a login intent on this screen; nextStarted takes
		// that intent and the inherited logIn completes the login with it.
		logIn(nextStarted(from, LoginActivity.class));
	}

	static String text(Activity a, int id) {
		// The id must name a TextView, or the cast throws ClassCastException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The CommunityAlert the "more" view or a comment row opens. */
	static Dialog menu(View opener) {
		opener.performClick();
		// ShadowDialog keeps the most recently shown dialog, so if the click opened none, an older
		// dialog is returned instead.
		return ShadowDialog.getLatestDialog();
	}

	static boolean shown(Dialog dialog, int id) {
		// A dialog without a view of that id throws NullPointerException instead of returning
		// false.
		return dialog.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The comment row showing the given text. */
	static View commentRow(FanZoneDetailPopupActivity detail, String comment) {
		ViewGroup area = detail.findViewById(R.id.fanzon_comment_area);
		for (int i = 0; i < area.getChildCount(); i++) {
			View row = area.getChildAt(i);
			// Matching is by substring on the first such row, so a short comment can match a
			// longer one; the inner comment view is returned because menu() clicks that view to
			// open the comment menu.
			if (texts(row).contains(comment))
				return row.findViewById(R.id.fanzon_comment);
		}
		throw new AssertionError("no comment " + comment);
	}

	@Test
	public void fanZoneHomeShowsNoticesClubsAndBoards() {
		MainActivity main = startApp();
		View home = openFanZone(main);
		String shown = texts(home);
		assertTrue(shown, shown.contains("두산") && shown.contains("삼성"));
		assertTrue(texts(main.findViewById(R.id.fanzon_best)).contains("오늘 경기 직관 가시는 분?"));
		assertTrue(texts(main.findViewById(R.id.fanzon_stadium_ll)).contains("잠실 야구장 주차 팁"));

		View grid = main.findViewById(R.id.clublogo_ll);
		// The club logo grid starts collapsed at height 0; the more button expands it to
		// WRAP_CONTENT and selects the arrow.
		assertEquals(0, grid.getLayoutParams().height);
		main.findViewById(R.id.fanzon_club_more).performClick();
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, grid.getLayoutParams().height);
		assertTrue(main.findViewById(R.id.fanzon_club_arrow).isSelected());

		int[] buttons = { R.id.fanzon_pop_more, R.id.fanzon_kbo_more, R.id.fanzon_free_more, R.id.fanzon_stadium_more };
		// Each code pairs by index with the button above it, so both arrays must keep the same
		// length and order.
		String[] codes = { "hot", "KB", "FRE", "STD" };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(codes[i], nextStarted(main, FanZoneListPopupActivity.class).getStringExtra("board_code"));
		}
		// Club logos are found by tag, and that tag is exactly the board code the list receives.
		View lg = grid.findViewWithTag("LG");
		lg.performClick();
		assertEquals("LG", nextStarted(main, FanZoneListPopupActivity.class).getStringExtra("board_code"));

		// Notice rows are tagged with their post number; the started intent carries that number
		// plus the notice board's code.
		main.findViewById(R.id.fanzon_kbonoti).findViewWithTag("701").performClick();
		Intent post = nextStarted(main, FanZoneDetailPopupActivity.class);
		assertEquals("701", post.getStringExtra("post_no"));
		assertEquals("KB", post.getStringExtra("board_code"));
	}

	@Test
	public void boardListPagesAndOffersWritingOnlyOnWritableBoards() {
		MainActivity main = startApp();
		openFanZone(main);
		main.findViewById(R.id.fanzon_club_more).performClick();
		// Tag SS opens that club's board, whose title view is checked below.
		main.findViewById(R.id.clublogo_ll).findViewWithTag("SS").performClick();
		FanZoneListPopupActivity list = launch(FanZoneListPopupActivity.class, nextStarted(main, FanZoneListPopupActivity.class));
		ListView rows = list.findViewById(R.id.list_lv);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		assertEquals("삼성", text(list, R.id.popup_title_tv));
		// The adapter reports all 21 rows at once with the newest first, but the last row is a
		// null placeholder until its page is fetched.
		assertEquals(21, rows.getAdapter().getCount());
		assertEquals("삼성 응원글 21", ((PostData) rows.getAdapter().getItem(0)).getTitle());
		assertNull(rows.getAdapter().getItem(20));
		// Scrolling to the last row loads the next page; the count stays 21, so the page fills the
		// placeholder rather than appending rows.
		rows.setSelection(20);
		waitFor(() -> rows.getAdapter().getItem(20) != null);
		assertEquals("삼성 응원글 1", ((PostData) rows.getAdapter().getItem(20)).getTitle());
		assertEquals(21, rows.getAdapter().getCount());

		// On a club board the write button is visible, and while logged out it opens the login
		// screen instead of the editor.
		View write = list.findViewById(R.id.fanzon_write);
		assertEquals(View.VISIBLE, write.getVisibility());
		write.performClick();
		nextStarted(list, LoginActivity.class);

		list = openBoard(main, R.id.fanzon_pop_more);
		// The boards behind the two list buttons used here hide the write button.
		assertEquals(View.INVISIBLE, list.findViewById(R.id.fanzon_write).getVisibility());
		FanZoneDetailPopupActivity clubPost = openPost(list, "3연승 축하합니다");
		// A post opened from this list keeps the board code of its own club, OB here, and shows
		// that club's name as its title.
		assertEquals("OB", clubPost.getIntent().getStringExtra("board_code"));
		assertEquals("두산", text(clubPost, R.id.popup_title_tv));
		list = openBoard(main, R.id.fanzon_kbo_more);
		assertEquals(View.INVISIBLE, list.findViewById(R.id.fanzon_write).getVisibility());
		assertTrue(texts(list.findViewById(R.id.list_lv)).contains("[공지] 팬존 이용 규칙 안내"));
	}

	@Test
	public void postShowsBodyCommentsAndNeighbours() {
		MainActivity main = startApp();
		openFanZone(main);
		FanZoneListPopupActivity list = openBoard(main, R.id.fanzon_free_more);
		FanZoneDetailPopupActivity detail = openPost(list, "오늘 경기 직관 가시는 분?");
		String shown = texts(detail.findViewById(R.id.fanzon_detail_area));
		assertTrue(shown, shown.contains("잠실 1루 응원석에서 만나요!") && shown.contains("곰돌이팬"));
		assertTrue(shown, shown.contains("저도 가요!") && shown.contains("반가워요~") && shown.contains("부럽습니다"));
		// commentRow returns the inner comment view, so its parent is the row that holds dept_iv.
		assertEquals(View.VISIBLE, ((View) commentRow(detail, "반가워요~").getParent()).findViewById(R.id.dept_iv).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.fanzon_img).getVisibility());

		// This post has no previous neighbour, so the prev link is hidden; the next link names the
		// neighbouring post, and after following it the new screen's prev points back.
		assertEquals(View.GONE, detail.findViewById(R.id.fanzon_prev).getVisibility());
		View next = detail.findViewById(R.id.fanzon_next);
		assertTrue(texts(next), texts(next).contains("올스타 투표 누구 찍으셨나요"));
		next.performClick();
		FanZoneDetailPopupActivity newer = launch(FanZoneDetailPopupActivity.class, nextStarted(detail, FanZoneDetailPopupActivity.class));
		// Following a neighbour link finishes the current detail screen rather than stacking a
		// second one on top of it.
		assertTrue(detail.isFinishing());
		waitFor(() -> text(newer, R.id.fanzon_title).contains("올스타 투표 누구 찍으셨나요"));
		assertTrue(texts(newer.findViewById(R.id.fanzon_prev)).contains("오늘 경기 직관 가시는 분?"));
		assertEquals(View.GONE, newer.findViewById(R.id.fanzon_img).getVisibility());
	}

	@Test
	public void commentNeedsTextAndAppearsOnThePost() {
		MainActivity main = startApp();
		openFanZone(main);
		FanZoneListPopupActivity list = openBoard(main, R.id.fanzon_free_more);
		FanZoneDetailPopupActivity detail = openPost(list, "올스타 투표 누구 찍으셨나요");
		// Logged out, the first click only opens login; after logging in, the same click has to be
		// made again.
		detail.findViewById(R.id.fanzon_add_comment).performClick();
		logIn(detail);

		detail.findViewById(R.id.fanzon_add_comment).performClick();
		// An empty comment is refused with a toast.
		assertEquals("내용을 입력해주세요.", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.fanzon_detail_comment)).setText("저는 중견수요");
		detail.findViewById(R.id.fanzon_add_comment).performClick();
		waitFor(() -> texts(detail.findViewById(R.id.fanzon_comment_area)).contains("저는 중견수요"));
		assertEquals("댓글이 등록되었습니다.", ShadowToast.getTextOfLatestToast());
		// This post had no comments, so the counter goes from 0 to 1, and the input field is
		// cleared after posting.
		assertEquals("1", text(detail, R.id.comment_cnt));
		assertEquals("", ((EditText) detail.findViewById(R.id.fanzon_detail_comment)).getText().toString());

		Dialog menu = menu(commentRow(detail, "저는 중견수요"));
		assertTrue(shown(menu, R.id.community_alert_delete_comment));
		menu.findViewById(R.id.community_alert_delete_comment).performClick();
		// Deleting asks for confirmation in an AlertDialog, and the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The deleted comment is replaced by a placeholder line rather than removed, yet the
		// counter still drops back to 0.
		waitFor(() -> texts(detail.findViewById(R.id.fanzon_comment_area)).contains("삭제된 댓글입니다."));
		assertFalse(texts(detail.findViewById(R.id.fanzon_comment_area)).contains("저는 중견수요"));
		assertEquals("0", text(detail, R.id.comment_cnt));
	}

	@Test
	public void postMenuFollowsWhoWroteIt() {
		MainActivity main = startApp();
		openFanZone(main);
		FanZoneListPopupActivity list = openBoard(main, R.id.fanzon_free_more);
		FanZoneDetailPopupActivity other = openPost(list, "올스타 투표 누구 찍으셨나요");
		// The more menu needs a member: the first click opens login, and the menu is reopened
		// afterwards.
		other.findViewById(R.id.fanzon_detail_more).performClick();
		logIn(other);

		Dialog menu = menu(other.findViewById(R.id.fanzon_detail_more));
		// On another member's post the menu offers report and profile, but hides modify and
		// delete.
		assertTrue(shown(menu, R.id.community_alert_report) && shown(menu, R.id.community_alert_profile));
		assertFalse(shown(menu, R.id.community_alert_modify_post) || shown(menu, R.id.community_alert_delete_post));
		menu.findViewById(R.id.community_alert_report).performClick();
		// The report intent carries the post number, and the profile intent carries the author's
		// member id.
		assertEquals("703", nextStarted(other, ReportPopupActivity.class).getStringExtra("post_no"));
		menu(other.findViewById(R.id.fanzon_detail_more)).findViewById(R.id.community_alert_profile).performClick();
		assertEquals("twins02", nextStarted(other, ProfilePopupActivity.class).getStringExtra("member_id"));

		// The seed member's own post shows the opposite set of menu items.
		FanZoneDetailPopupActivity mine = openPost(list, "오늘 경기 직관 가시는 분?");
		menu = menu(mine.findViewById(R.id.fanzon_detail_more));
		assertTrue(shown(menu, R.id.community_alert_modify_post) && shown(menu, R.id.community_alert_delete_post));
		assertFalse(shown(menu, R.id.community_alert_report));
	}

	@Test
	public void commentMenuFollowsWhoWroteIt() {
		MainActivity main = startApp();
		openFanZone(main);
		FanZoneListPopupActivity list = openBoard(main, R.id.fanzon_free_more);
		// The write click serves only to reach login, since the write button opens login while
		// logged out.
		list.findViewById(R.id.fanzon_write).performClick();
		logIn(list);
		FanZoneDetailPopupActivity detail = openPost(list, "오늘 경기 직관 가시는 분?");

		Dialog menu = menu(commentRow(detail, "저도 가요!"));
		// On another member's comment, report and reply are offered and delete is hidden; the
		// report intent then carries the comment number.
		assertTrue(shown(menu, R.id.community_alert_report) && shown(menu, R.id.community_alert_comment));
		assertFalse(shown(menu, R.id.community_alert_delete_comment));
		menu.findViewById(R.id.community_alert_report).performClick();
		assertEquals("901", nextStarted(detail, ReportPopupActivity.class).getStringExtra("comment_no"));

		// On the member's own comment, delete replaces report.
		menu = menu(commentRow(detail, "반가워요~"));
		assertTrue(shown(menu, R.id.community_alert_delete_comment));
		assertFalse(shown(menu, R.id.community_alert_report));
		menu.findViewById(R.id.community_alert_delete_comment).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("댓글을 삭제 하시겠습니까?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion finishes after the server replies, so the test waits until the comment is gone
		// before reading the toast.
		waitFor(() -> !texts(detail.findViewById(R.id.fanzon_comment_area)).contains("반가워요~"));
		assertEquals("댓글을 삭제하였습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(detail.findViewById(R.id.fanzon_comment_area)).contains("저도 가요!"));
	}

	@Test
	public void deletedCommentIsCountedOnTheBoardList() {
		MainActivity main = startApp();
		openFanZone(main);
		main.findViewById(R.id.fanzon_free_more).performClick();
		// Built through a controller instead of launch, so the list can be paused and resumed
		// around the deletion.
		ActivityController<FanZoneListPopupActivity> list = Robolectric.buildActivity(FanZoneListPopupActivity.class,
				nextStarted(main, FanZoneListPopupActivity.class)).setup();
		ListView rows = list.get().findViewById(R.id.list_lv);
		// The seed post starts with 3 comments.
		waitFor(() -> "3".equals(commentCount(rows, "오늘 경기 직관 가시는 분?")));
		list.get().findViewById(R.id.fanzon_write).performClick();
		logIn(list.get());
		FanZoneDetailPopupActivity detail = openPost(list.get(), "오늘 경기 직관 가시는 분?");
		// Pausing the list mimics it being covered by the detail; the resume further down makes it
		// reload its rows.
		list.pause();
		menu(commentRow(detail, "반가워요~")).findViewById(R.id.community_alert_delete_comment).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !texts(detail.findViewById(R.id.fanzon_comment_area)).contains("반가워요~"));
		list.resume();
		// After resuming, the row shows 2 comments, one fewer than before.
		waitFor(() -> "2".equals(commentCount(rows, "오늘 경기 직관 가시는 분?")));
	}

	/** The comment count of the post of the given title in a board list. */
	static String commentCount(ListView rows, String title) {
		// Returns the count string that PostData holds, or null if there is no adapter or no
		// loaded row matches, so waitFor keeps polling instead of failing.
		for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
			PostData post = (PostData) rows.getAdapter().getItem(i);
			if (post != null && title.equals(post.getTitle()))
				return post.getComment();
		}
		return null;
	}
}
