/*
 * Exercises the fan-zone write popup and the report popup. It covers text posts with their input
 * checks and deletion, photos from the camera, the gallery or the received-pictures album, drafts
 * kept on close and offered back, editing an own post, replies to comments, and sending a report.
 * Most tests begin with freeBoardLoggedIn, which opens the free board and logs the seed member in,
 * and then call write, which pauses the board list while the popup is open. Resuming the list
 * afterwards is what lets it show the change. Gallery stands in for the media provider and answers
 * every query with the single path held in its static field.
 */
package kr.co.telrira.redss.app;

import static kr.co.telrira.redss.app.FanZoneTest.commentRow;
import static kr.co.telrira.redss.app.FanZoneTest.menu;
import static kr.co.telrira.redss.app.FanZoneTest.openBoard;
import static kr.co.telrira.redss.app.FanZoneTest.openFanZone;
import static kr.co.telrira.redss.app.FanZoneTest.openPost;
import static kr.co.telrira.redss.app.FanZoneTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.scene.AlbumActivity;
import kr.co.telrira.redss.app.scene.AlbumImageViewActivity;
import kr.co.telrira.redss.app.scene.FanZoneDetailPopupActivity;
import kr.co.telrira.redss.app.scene.FanZoneListPopupActivity;
import kr.co.telrira.redss.app.scene.FanZoneWritePopupActivity;
import kr.co.telrira.redss.app.scene.MainActivity;
import kr.co.telrira.redss.app.scene.ReportPopupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Fan zone: writing, editing and replying, reporting. */
public class FanZoneWriteTest extends AppTest {

	/** Stands in for the gallery app: one picture whose file path is in the DATA column. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; the test sets this before
		 * registering it.
		 */
		static String sPath;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// One DATA column with one row, whatever the URI, projection or selection; this is
			// enough for code that looks up the file path of a picked image.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { sPath });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a PNG image.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert returns no URI, and delete and update report zero
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void savePicture(File file, int color) throws IOException {
		// Parent folders are created first because the target folders may not exist yet. The
		// picture is a 40x30 single-colour PNG written at quality 100.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static EditText field(Activity a, int id) {
		// The generic findViewById infers EditText, so an id naming another view type fails with
		// ClassCastException at the caller.
		return a.findViewById(id);
	}

	/** The free board, logged in on the way (the write button of a logged-out user opens the login). */
	private ActivityController<FanZoneListPopupActivity> freeBoardLoggedIn() {
		// Needs the free board to show its write button: clicked while logged out, it opens login,
		// which FanZoneTest.logIn completes, and the controller is returned with the list still
		// resumed.
		MainActivity main = startApp();
		openFanZone(main);
		main.findViewById(R.id.fanzon_free_more).performClick();
		ActivityController<FanZoneListPopupActivity> list = Robolectric.buildActivity(FanZoneListPopupActivity.class,
				nextStarted(main, FanZoneListPopupActivity.class)).setup();
		// The test waits for a known seed post so the write click acts on a loaded list.
		waitFor(() -> texts(list.get().findViewById(R.id.list_lv)).contains("오늘 경기 직관 가시는 분?"));
		list.get().findViewById(R.id.fanzon_write).performClick();
		FanZoneTest.logIn(list.get());
		return list;
	}

	/** Clicks write on the board list, which goes to the background while the write popup is up. */
	private FanZoneWritePopupActivity write(ActivityController<FanZoneListPopupActivity> list) {
		list.get().findViewById(R.id.fanzon_write).performClick();
		Intent intent = nextStarted(list.get(), FanZoneWritePopupActivity.class);
		// The intent is taken before pausing, and the list stays paused while the popup is up;
		// callers resume it after the popup finishes so it reloads.
		list.pause();
		return launch(FanZoneWritePopupActivity.class, intent);
	}

	/** Chooses an entry of the photo menu of the write popup and returns the intent it started. */
	private static Intent pickPhoto(FanZoneWritePopupActivity write, int item) {
		write.findViewById(R.id.fanzon_photo).performClick();
		// Item 0 is the camera, 1 the gallery and 2 the received album. The intent is returned so
		// receiveResult can answer that same request.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(write).getNextStartedActivityForResult().intent;
	}

	@Test
	public void textPostIsListedReadAndDeleted() {
		ActivityController<FanZoneListPopupActivity> list = freeBoardLoggedIn();
		FanZoneWritePopupActivity write = write(list);
		// The popup receives the board code of the list it was opened from.
		assertEquals("FRE", write.getIntent().getStringExtra("board_code"));
		write.findViewById(R.id.fanzon_save).performClick();
		// The empty title is checked first.
		assertEquals("제목을 입력해주세요.", ShadowToast.getTextOfLatestToast());
		field(write, R.id.fanzon_write_title).setText("우천 취소 소식 있나요");
		// Content made only of spaces counts as empty.
		field(write, R.id.fanzon_write_content).setText("   ");
		write.findViewById(R.id.fanzon_save).performClick();
		assertEquals("내용을 입력해주세요.", ShadowToast.getTextOfLatestToast());
		field(write, R.id.fanzon_write_content).setText("비 예보가 있어서요.");
		write.findViewById(R.id.fanzon_save).performClick();
		// The popup finishes itself once the post is saved, so waiting for isFinishing waits for
		// the save.
		waitFor(write::isFinishing);

		list.resume();
		waitFor(() -> texts(list.get().findViewById(R.id.list_lv)).contains("우천 취소 소식 있나요"));
		FanZoneDetailPopupActivity detail = openPost(list.get(), "우천 취소 소식 있나요");
		assertTrue(texts(detail.findViewById(R.id.fanzon_detail_area)).contains("비 예보가 있어서요."));
		assertEquals(View.GONE, detail.findViewById(R.id.fanzon_img).getVisibility());

		// The list is paused again while the detail is on top, so that resuming it after the
		// deletion makes it reload.
		list.pause();
		menu(detail.findViewById(R.id.fanzon_detail_more)).findViewById(R.id.community_alert_delete_post).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("게시글을 삭제 하시겠습니까?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting the post closes its detail screen.
		waitFor(detail::isFinishing);
		list.resume();
		waitFor(() -> !texts(list.get().findViewById(R.id.list_lv)).contains("우천 취소 소식 있나요"));
		assertTrue(texts(list.get().findViewById(R.id.list_lv)).contains("오늘 경기 직관 가시는 분?"));
	}

	@Test
	public void photoComesFromCameraGalleryOrReceivedAlbum() throws IOException {
		ActivityController<FanZoneListPopupActivity> list = freeBoardLoggedIn();
		FanZoneWritePopupActivity write = write(list);
		View photo = write.findViewById(R.id.fanzon_photo_area);

		// camera: the camera app writes its picture to the file it was given
		Intent camera = pickPhoto(write, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Plays the camera app by writing a picture to the path given in EXTRA_OUTPUT; the result
		// then carries null data, so the popup has to read the picture from the file it chose.
		savePicture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.RED);
		shadowOf(write).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, photo.getVisibility());
		write.findViewById(R.id.fanzon_photo_delete).performClick();
		// Removing the photo hides the preview area again.
		assertEquals(View.GONE, photo.getVisibility());

		// gallery: the picked picture's path comes from the media provider
		File picked = new File(context().getFilesDir(), "gallery/picked.png");
		savePicture(picked, Color.GREEN);
		Gallery.sPath = picked.getAbsolutePath();
		// The path is set before registering, and "media" is the authority of MediaStore URIs, so
		// the popup's lookup of the picked URI reaches Gallery.
		Robolectric.setupContentProvider(Gallery.class, "media");
		Intent gallery = pickPhoto(write, 1);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(write).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		assertEquals(View.VISIBLE, photo.getVisibility());
		write.findViewById(R.id.fanzon_photo_delete).performClick();

		// received album: the pictures kept in the app's picture folder
		C.Directory.PicturePath = null;
		// This folder is what the album lists; one saved picture should give exactly one grid
		// item.
		File received = new File(C.Directory.Picture(context()), "received.png");
		savePicture(received, Color.BLUE);
		Intent albumIntent = pickPhoto(write, 2);
		AlbumActivity album = launch(AlbumActivity.class, albumIntent);
		GridView grid = album.findViewById(R.id.album_gv);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		// The album starts the viewer for a result, passing the picture as a file URL.
		Intent viewIntent = shadowOf(album).getNextStartedActivityForResult().intent;
		assertEquals("file://" + received.getAbsolutePath(), viewIntent.getStringExtra("image_url"));
		AlbumImageViewActivity viewer = launch(AlbumImageViewActivity.class, viewIntent);
		viewer.findViewById(R.id.send_bt).performClick();
		assertTrue(viewer.isFinishing());
		// Results are handed back by hand, one level at a time: first the viewer's result to the
		// album, then the album's result to the write popup.
		shadowOf(album).receiveResult(viewIntent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
		assertTrue(album.isFinishing());
		shadowOf(write).receiveResult(albumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		assertEquals(View.VISIBLE, photo.getVisibility());

		field(write, R.id.fanzon_write_title).setText("받은 사진 공유");
		field(write, R.id.fanzon_write_content).setText("어제 찍은 사진입니다.");
		write.findViewById(R.id.fanzon_save).performClick();
		waitFor(write::isFinishing);
		// The recorded file-upload request shows the photo was sent along with the post.
		assertTrue(mServer.requests().contains("POST /api.market.example/articles.do/file"));
		list.resume();
		waitFor(() -> texts(list.get().findViewById(R.id.list_lv)).contains("받은 사진 공유"));
		FanZoneDetailPopupActivity detail = openPost(list.get(), "받은 사진 공유");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.fanzon_img).getVisibility());
	}

	@Test
	public void draftIsKeptAndOfferedBack() {
		ActivityController<FanZoneListPopupActivity> list = freeBoardLoggedIn();
		FanZoneWritePopupActivity write = write(list);
		field(write, R.id.fanzon_write_title).setText("쓰다 만 글");
		// Closing with a title typed keeps a draft, confirms it with a toast, and finishes the
		// popup.
		write.findViewById(R.id.popup_close_ib).performClick();
		assertEquals("글이 임시저장 되었습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(write.isFinishing());

		// Opening the editor again offers the draft in a dialog.
		FanZoneWritePopupActivity again = write(list);
		AlertDialog restore = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("임시글을 불러오시겠습니까?", shadowOf(restore).getMessage().toString());
		restore.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the dialog button posted before the title field is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("쓰다 만 글", field(again, R.id.fanzon_write_title).getText().toString());
		again.findViewById(R.id.popup_close_ib).performClick();

		FanZoneWritePopupActivity third = write(list);
		restore = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(restore.isShowing());
		// Declining the offer leaves the title empty.
		restore.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", field(third, R.id.fanzon_write_title).getText().toString());
		third.findViewById(R.id.popup_close_ib).performClick();
		// reset clears the shadow's record, so the null check below sees only dialogs shown by the
		// next opening; after the draft is declined and the popup closed with an empty title,
		// nothing is offered.
		ShadowAlertDialog.reset();
		write(list);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void ownPostIsEditedAndCommentsGetReplies() {
		ActivityController<FanZoneListPopupActivity> list = freeBoardLoggedIn();
		// Post 702 on the free board is built directly as a controller, so it can be paused while
		// the editor covers it.
		ActivityController<FanZoneDetailPopupActivity> detail = Robolectric.buildActivity(FanZoneDetailPopupActivity.class,
				new Intent(context(), FanZoneDetailPopupActivity.class).putExtra("post_no", "702").putExtra("board_code", "FRE")).setup();
		waitFor(() -> text(detail.get(), R.id.fanzon_title).equals("오늘 경기 직관 가시는 분?"));

		menu(detail.get().findViewById(R.id.fanzon_detail_more)).findViewById(R.id.community_alert_modify_post).performClick();
		Intent editIntent = nextStarted(detail.get(), FanZoneWritePopupActivity.class);
		detail.pause();
		FanZoneWritePopupActivity edit = launch(FanZoneWritePopupActivity.class, editIntent);
		// The edit popup loads the post content itself, and its photo area shows the existing
		// picture.
		waitFor(() -> field(edit, R.id.fanzon_write_content).getText().toString().equals("잠실 1루 응원석에서 만나요!"));
		assertEquals("오늘 경기 직관 가시는 분?", field(edit, R.id.fanzon_write_title).getText().toString());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.fanzon_photo_area).getVisibility());
		field(edit, R.id.fanzon_write_title).setText("오늘 직관 모임 (수정)");
		// Removing the photo before saving leaves the detail without an image after it reloads.
		edit.findViewById(R.id.fanzon_photo_delete).performClick();
		edit.findViewById(R.id.fanzon_save).performClick();
		waitFor(edit::isFinishing);
		detail.resume();
		waitFor(() -> text(detail.get(), R.id.fanzon_title).equals("오늘 직관 모임 (수정)"));
		assertEquals(View.GONE, detail.get().findViewById(R.id.fanzon_img).getVisibility());

		// The reply item on a comment opens the write popup for a reply to that comment.
		menu(commentRow(detail.get(), "부럽습니다")).findViewById(R.id.community_alert_comment).performClick();
		Intent replyIntent = nextStarted(detail.get(), FanZoneWritePopupActivity.class);
		detail.pause();
		ActivityController<FanZoneWritePopupActivity> replying = Robolectric.buildActivity(FanZoneWritePopupActivity.class, replyIntent).setup();
		FanZoneWritePopupActivity reply = replying.get();
		reply.findViewById(R.id.fanzon_save).performClick();
		// No title was entered, yet the toast is about content, so a reply is only checked for its
		// content.
		assertEquals("내용을 입력해주세요.", ShadowToast.getTextOfLatestToast());
		field(reply, R.id.fanzon_write_content).setText("다음엔 같이 가요");
		reply.findViewById(R.id.fanzon_save).performClick();
		waitFor(reply::isFinishing);
		// Paused by hand because finish alone does not move a controller-built activity through
		// its lifecycle; this happens before the detail is resumed.
		replying.pause();
		assertEquals("댓글이 등록되었습니다.", ShadowToast.getTextOfLatestToast());
		detail.resume();
		waitFor(() -> texts(detail.get().findViewById(R.id.fanzon_comment_area)).contains("다음엔 같이 가요"));
		View row = (View) commentRow(detail.get(), "다음엔 같이 가요").getParent();
		// The new reply's row shows dept_iv.
		assertEquals(View.VISIBLE, row.findViewById(R.id.dept_iv).getVisibility());
		ShadowAlertDialog.reset();
		write(list);
		// After an edit and a reply are saved, opening the editor from the list offers no draft.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void reportNeedsAReasonAndIsSent() {
		MainActivity main = startApp();
		openFanZone(main);
		FanZoneListPopupActivity list = openBoard(main, R.id.fanzon_free_more);
		FanZoneDetailPopupActivity detail = openPost(list, "올스타 투표 누구 찍으셨나요");
		detail.findViewById(R.id.fanzon_detail_more).performClick();
		FanZoneTest.logIn(detail);
		menu(detail.findViewById(R.id.fanzon_detail_more)).findViewById(R.id.community_alert_report).performClick();
		ReportPopupActivity report = launch(ReportPopupActivity.class, nextStarted(detail, ReportPopupActivity.class));

		// Submitting without a reason is refused with a toast, and the popup stays open.
		report.findViewById(R.id.report_submit).performClick();
		assertEquals("신고 사유를 선택해주세요.", ShadowToast.getTextOfLatestToast());
		assertFalse(report.isFinishing());
		// Once a reason row is chosen, submitting sends the report and finishes the popup.
		report.findViewById(R.id.report_reason_rl2).performClick();
		report.findViewById(R.id.report_submit).performClick();
		waitFor(report::isFinishing);
		assertEquals("신고하였습니다..", ShadowToast.getTextOfLatestToast());
		// The server records the report request.
		assertTrue(mServer.requests().contains("POST /api.market.example/reports.do"));
	}
}
