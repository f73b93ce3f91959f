/*
 * Robolectric tests cover the KBO column and baseball lesson screens opened from the home tab.
 * They check list-to-detail navigation, a lesson comment's write, edit and delete, sorting, and
 * the login needed for the member's own lessons. Every path first waits for "두산" in the home
 * window before tapping. openLessons is the shared entry that taps the latest sort and waits for
 * three lessons. Row and text lookups reuse NewsTest's clickRow, commentRow and text.
 */
package kr.co.telrira.redss.app;

import static kr.co.telrira.redss.app.NewsTest.clickRow;
import static kr.co.telrira.redss.app.NewsTest.commentRow;
import static kr.co.telrira.redss.app.NewsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import kr.co.telrira.redss.app.scene.ColumnDetailActivity;
import kr.co.telrira.redss.app.scene.ColumnListActivity;
import kr.co.telrira.redss.app.scene.LessonDetailActivity;
import kr.co.telrira.redss.app.scene.LessonPopupActivity;
import kr.co.telrira.redss.app.scene.LoginActivity;
import kr.co.telrira.redss.app.scene.MainActivity;
import kr.co.telrira.redss.app.scene.YoutubeVideoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** KBO columns and baseball lessons. */
public class ColumnLessonTest extends AppTest {

	@Test
	public void columnListOpensColumnWithBody() {
		MainActivity main = startApp();
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("두산"));
		main.findViewById(R.id.kbocolumn_more_iv).performClick();
		ColumnListActivity list = launch(ColumnListActivity.class, nextStarted(main, ColumnListActivity.class));
		ListView lv = list.findViewById(R.id.list_lv);
		// The list is ready only once an adapter is set and three rows are laid out; the column
		// list hides the sort menu.
		waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == 3);
		assertEquals(View.GONE, list.findViewById(R.id.menu_rl).getVisibility());
		// Each column row reads title, author, then date.
		assertTrue(texts(lv), texts(lv).startsWith("불펜 야구의 시대\n이분석\n2018.06.03\n신인왕 경쟁, 누가 앞서 있나\n박기자\n"));

		clickRow(lv, "신인왕 경쟁, 누가 앞서 있나");
		ColumnDetailActivity detail = launch(ColumnDetailActivity.class, nextStarted(list, ColumnDetailActivity.class));
		waitFor(() -> text(detail, R.id.title_tv).length() > 0);
		assertEquals("KBO 칼럼", text(detail, R.id.popup_title_tv));
		assertEquals("신인왕 경쟁, 누가 앞서 있나", text(detail, R.id.title_tv));
		assertEquals("2018.06.02", text(detail, R.id.date_tv));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.image_iv).getVisibility());
		// The body goes into the WebView through loadData, so the shadow's last loaded data holds
		// the column text.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.body_wv)).getLastLoadData().data.contains("신인왕 경쟁, 누가 앞서 있나에 대한 칼럼입니다."));
		// The detail is fetched by the column's idx, 302 here.
		assertTrue(mServer.requests().contains("GET /api.example/kbocolumn/302"));
		// Columns show no comment section, unlike lessons.
		assertEquals(View.GONE, detail.findViewById(R.id.comment_ll).getVisibility());
	}

	@Test
	public void lessonListOpensLessonWithCommentsAndVideo() {
		// the loader's memory cache outlives a test: thumbnails an earlier test loaded are fetched again
		ImageLoader.getInstance().clearMemoryCache();
		LessonPopupActivity popup = openLessons();
		ListView lv = popup.findViewById(R.id.list_lv);
		// Each lesson row reads title, date, comment count and view count. For example, "도루 스타트
		// 요령" has 0 comments and 310 views.
		assertTrue(texts(lv), texts(lv).startsWith("도루 스타트 요령\n2018.05.26\n댓글 \n0\n조회 \n310\n변화구 던지는 법\n2018.05.23\n댓글 \n1\n"));
		// Thumbnails are requested from img.youtube.com using the lesson's YouTube id.
		waitFor(() -> mServer.requests().contains("GET /img.youtube.com/vi/lesson0002/default.jpg"));

		clickRow(lv, "변화구 던지는 법");
		LessonDetailActivity detail = launch(LessonDetailActivity.class, nextStarted(popup, LessonDetailActivity.class));
		// The test waits for both the comment list and the title before reading any field.
		waitFor(() -> texts(detail.findViewById(R.id.comment_list_ll)).contains("따라 해 보니 잘 됩니다.") && text(detail, R.id.title_tv).length() > 0);
		assertEquals("KBO 야구강좌", text(detail, R.id.popup_title_tv));
		assertEquals("변화구 던지는 법", text(detail, R.id.title_tv));
		assertEquals("2018.05.23", text(detail, R.id.date_tv));
		assertEquals("1", text(detail, R.id.comment_cnt));

		detail.findViewById(R.id.play_iv).performClick();
		Intent video = nextStarted(detail, YoutubeVideoActivity.class);
		// The player receives the YouTube id, the lesson idx and the ad type as string extras.
		assertEquals("lesson0002", video.getStringExtra("youtubeid"));
		assertEquals("402", video.getStringExtra("idx"));
		assertEquals("adrra_ad", video.getStringExtra("adtype"));
	}

	@Test
	public void lessonCommentWriteEditDeleteAndBlankCheck() {
		LessonPopupActivity popup = openLessons();
		clickRow(popup.findViewById(R.id.list_lv), "도루 스타트 요령");
		LessonDetailActivity detail = launch(LessonDetailActivity.class, nextStarted(popup, LessonDetailActivity.class));
		waitFor(() -> "0".equals(text(detail, R.id.comment_cnt)));
		// While logged out, the comment button opens the login screen instead of posting.
		detail.findViewById(R.id.comment_regi_rl).performClick();
		logIn(nextStarted(detail, LoginActivity.class));

		EditText input = detail.findViewById(R.id.comment_et);
		// Whitespace-only input counts as blank and is refused with a toast, without posting.
		input.setText("  ");
		detail.findViewById(R.id.comment_regi_rl).performClick();
		assertEquals("댓글을 입력해주세요", ShadowToast.getTextOfLatestToast());
		input.setText("도루 연습해 볼게요");
		detail.findViewById(R.id.comment_regi_rl).performClick();
		waitFor(() -> "1".equals(text(detail, R.id.comment_cnt)));
		View row = commentRow(detail, "도루 연습해 볼게요");
		assertEquals("곰돌이팬", rowText(row, R.id.nickname_tv));

		// edit_tv turns the row into an editor, and update_tv saves it. The row shows comment_tv
		// again once the update is done.
		row.findViewById(R.id.edit_tv).performClick();
		((EditText) row.findViewById(R.id.comment_et)).setText("도루 연습 성공!");
		row.findViewById(R.id.update_tv).performClick();
		waitFor(() -> row.findViewById(R.id.comment_tv).getVisibility() == View.VISIBLE);
		assertEquals("도루 연습 성공!", rowText(row, R.id.comment_tv));

		// Launching again from the same Intent reloads from the server, which proves the edit was
		// stored and not only shown.
		LessonDetailActivity again = launch(LessonDetailActivity.class, detail.getIntent());
		waitFor(() -> texts(again.findViewById(R.id.comment_list_ll)).contains("도루 연습 성공!"));
		View saved = commentRow(again, "도루 연습 성공!");
		saved.findViewById(R.id.delete_tv).performClick();
		assertEquals("댓글을 삭제하시겠습니까?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> saved.getVisibility() == View.GONE);
		assertEquals("댓글이 삭제되었습니다.", ShadowToast.getTextOfLatestToast());

		// A third launch confirms that the count and the list are both empty after the delete.
		LessonDetailActivity third = launch(LessonDetailActivity.class, detail.getIntent());
		waitFor(() -> "0".equals(text(third, R.id.comment_cnt)));
		assertEquals(0, ((LinearLayout) third.findViewById(R.id.comment_list_ll)).getChildCount());
	}

	@Test
	public void lessonSortAndMyLessonsNeedLogin() {
		LessonPopupActivity popup = openLessons();
		ListView lv = popup.findViewById(R.id.list_lv);
		// Sorting by views puts "변화구 던지는 법" first and marks the view_bt button as selected.
		popup.findViewById(R.id.view_bt).performClick();
		assertEquals("조회수가 많은 강좌순으로 정렬됩니다.", ShadowToast.getTextOfLatestToast());
		waitFor(() -> texts(lv).startsWith("변화구 던지는 법"));
		assertTrue(popup.findViewById(R.id.view_bt).isSelected());

		View mine = popup.findViewById(R.id.comment_me_bt);
		mine.performClick();
		// The tap that led to the login does not switch on the filter. Only a second tap does,
		// which hides the sort menu and leaves one lesson.
		logIn(nextStarted(popup, LoginActivity.class));
		assertFalse(mine.isSelected());
		mine.performClick();
		assertEquals(View.GONE, popup.findViewById(R.id.sortmenu_ll).getVisibility());
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertTrue(texts(lv).startsWith("변화구 던지는 법"));
	}

	@Test
	public void lessonListLoadsWithoutASortTap() {
		MainActivity main = startApp();
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("두산"));
		main.findViewById(R.id.lesson_bt).performClick();
		LessonPopupActivity popup = launch(LessonPopupActivity.class, nextStarted(main, LessonPopupActivity.class));
		ListView lv = popup.findViewById(R.id.list_lv);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		assertTrue(popup.findViewById(R.id.latest_bt).isSelected());
	}

	/** Home tab's lesson entry, then the latest lessons. */
	private LessonPopupActivity openLessons() {
		MainActivity main = startApp();
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("두산"));
		main.findViewById(R.id.lesson_bt).performClick();
		LessonPopupActivity popup = launch(LessonPopupActivity.class, nextStarted(main, LessonPopupActivity.class));
		popup.findViewById(R.id.latest_bt).performClick();
		ListView lv = popup.findViewById(R.id.list_lv);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3 && lv.getChildCount() > 0);
		return popup;
	}

	/**
	 * Reads the text of a TextView found inside a comment row.
	 */
	private static String rowText(View view, int id) {
		return ((android.widget.TextView) view.findViewById(id)).getText().toString();
	}
}
