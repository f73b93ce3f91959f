/*
 * Exercises the video lists, the player with its video ad, the webzine download grid and the
 * recommended apps list, reaching each through the home screen helpers in HomeTest. Results are
 * read from the StubServer request log and from Robolectric's shadows of DownloadManager, WebView
 * and the started intents. The webzine tests share openWebzine, which adds one unrelated download
 * first, so every request count below includes that one. The download helper marks an issue's
 * request finished or running and, when finished, writes its file.
 */
package kr.co.telrira.redss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;

import kr.co.telrira.redss.app.alert.DownloadCancelAlert;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.scene.EtcMenuActivity;
import kr.co.telrira.redss.app.scene.KBOVideoListActivity;
import kr.co.telrira.redss.app.scene.KboAppsPopupActivity;
import kr.co.telrira.redss.app.scene.MainActivity;
import kr.co.telrira.redss.app.scene.WebzinePopupActivity;
import kr.co.telrira.redss.app.scene.YoutubeVideoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Video lists and the player with its video ad, webzine, the recommended apps popup. */
public class VideoWebzineTest extends AppTest {

	@Test
	public void highlightPlaysAfterItsVideoAdIsSkipped() {
		MainActivity main = HomeTest.home(this);
		KBOVideoListActivity list = launch(KBOVideoListActivity.class,
				HomeTest.click(main, main.findViewById(R.id.kbo_highlight_rl), KBOVideoListActivity.class));
		ListView rows = list.findViewById(R.id.list_lv);
		waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
		// The highlight list from the seed has 4 rows, and the second row (position 1) is the one
		// played.
		assertEquals(4, rows.getAdapter().getCount());
		assertTrue(texts(rows), texts(rows).startsWith("6월 1일 두산 vs LG 하이라이트\n"));
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Intent intent = nextStarted(list, YoutubeVideoActivity.class);
		assertEquals("hl0002", intent.getStringExtra("youtubeid"));
		assertEquals("adrra_ad", intent.getStringExtra("adtype"));

		YoutubeVideoActivity player = launch(YoutubeVideoActivity.class, intent);
		FrameLayout ad = player.findViewById(R.id.ad_fl);
		WebView video = player.findViewById(R.id.video_wv);
		assertEquals(View.VISIBLE, ad.getVisibility());
		// While the ad is showing, the video WebView has not loaded anything yet.
		assertNull(shadowOf(video).getLastLoadedUrl());
		// The ad request is already logged when launch returns, while the highlight call may come
		// later, hence the wait.
		assertTrue(mServer.requests().contains("GET /10.94.1.216/ad/p/in/v1_0/VTREQ"));
		waitFor(() -> mServer.requests().contains("GET /api.example/highlight/502"));

		// Tapping the ad's more-info text opens a VIEW intent on the tracking URL with a
		// clickthrough event.
		ScheduleTest.clickText(ad, "광고정보 더보기");
		Intent more = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertTrue(more.getDataString(), more.getDataString().startsWith(mServer.baseUrl() + "/adapi.example/ad/p/in/v1_0/imp?slotid="));
		assertTrue(more.getDataString(), more.getDataString().endsWith("&event=clickthrough"));

		ScheduleTest.clickText(ad, "SKIP");
		// Skipping hides the ad and only then loads the embed URL with autoplay.
		assertEquals(View.GONE, ad.getVisibility());
		assertEquals("https://www.youtube.com/embed/hl0002?autoplay=1", shadowOf(video).getLastLoadedUrl());
		// start, click and skip are tracked
		waitFor(() -> mServer.requests().stream().filter(r -> r.equals("GET /adapi.example/ad/p/in/v1_0/imp")).count() == 3);
	}

	@Test
	public void videoNewsPlaysAtOnceWhenTheAdServerCannotBeReached() {
		MainActivity main = HomeTest.home(this);
		KBOVideoListActivity list = launch(KBOVideoListActivity.class,
				HomeTest.click(main, main.findViewById(R.id.kbo_video_rl), KBOVideoListActivity.class));
		ListView rows = list.findViewById(R.id.list_lv);
		waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
		assertEquals(3, rows.getAdapter().getCount());
		assertTrue(texts(rows), texts(rows).startsWith("[영상] 이번 주 최고의 수비\n"));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent intent = nextStarted(list, YoutubeVideoActivity.class);

		// Set after the list has loaded, so only the player's ad call goes to a local address
		// where no server is expected to answer. With no ad, the player shows the video at once.
		System.setProperty("kbo.server", "http://127.0.0.1:9");
		YoutubeVideoActivity player = launch(YoutubeVideoActivity.class, intent);
		assertEquals(View.GONE, player.findViewById(R.id.ad_fl).getVisibility());
		assertEquals("https://www.youtube.com/embed/vn0001?autoplay=1",
				shadowOf((WebView) player.findViewById(R.id.video_wv)).getLastLoadedUrl());
	}

	@Test
	public void webzineDownloadsAnIssueOffersToCancelAndOpensItWhenDone() {
		// Clearing WebzinePath lets the screen set it again. The assertions below read the value
		// the screen chose.
		C.Directory.WebzinePath = null;
		WebzinePopupActivity webzine = openWebzine();
		GridView grid = webzine.findViewById(R.id.webzine_gv);
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(texts(grid), texts(grid).startsWith("6월호\nKBO 웹진 6월호\n6월의 선수와 순위 경쟁 특집\n5월호\nKBO 웹진 5월호\n"));
		View june = grid.getChildAt(0);
		// The tag holds the item's state: download, downloading or execute, as these tests check.
		assertEquals("download", june.getTag());

		DownloadManager dm = (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
		// With the download still running, the item turns to downloading.
		long id = download(grid, 0, "KBO 웹진 6월호", DownloadManager.STATUS_RUNNING);
		DownloadManager.Request request = shadowOf(dm).getRequest(id);
		assertEquals(Uri.parse(mServer.baseUrl() + "/media/webzine6.pdf"), shadowOf(request).getUri());
		assertEquals(Uri.fromFile(new File(C.Directory.WebzinePath, "KBO 웹진 6월호.pdf")), shadowOf(request).getDestination());
		assertEquals("downloading", grid.getChildAt(0).getTag());

		// Tapping an issue that is still downloading offers the cancel dialog, carrying the
		// download id, instead of starting a second download.
		tap(grid, 0);
		Intent cancel = nextStarted(webzine, DownloadCancelAlert.class);
		assertEquals(id, cancel.getLongExtra("id", 0));
		launch(DownloadCancelAlert.class, cancel);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("파일을 다운로드 중입니다. 다운로드를 취소하시겠습니까?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Trace: openWebzine's request plus this issue's makes 2. Cancelling removes this issue's
		// request, leaving 1, and the item returns to download.
		waitFor(() -> shadowOf(dm).getRequestCount() == 1);
		waitFor(() -> "download".equals(grid.getChildAt(0).getTag()));

		// A finished download with its file present makes the next tap open the PDF in an outside
		// app.
		download(grid, 0, "KBO 웹진 6월호", DownloadManager.STATUS_SUCCESSFUL);
		tap(grid, 0);
		Intent open = shadowOf(webzine).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
	}

	@Test
	public void webzineNoticesAMissingFileAndAMissingReader() throws IOException {
		C.Directory.WebzinePath = null;
		// The second issue's pdf_url is emptied, so tapping it only shows the no-file toast and
		// adds no request beyond openWebzine's.
		HomeTest.reseed(this, seed -> seed.getAsJsonArray("magazines").get(1).getAsJsonObject().addProperty("pdf_url", ""));
		WebzinePopupActivity webzine = openWebzine();
		GridView grid = webzine.findViewById(R.id.webzine_gv);
		tap(grid, 1);
		assertEquals("웹진 파일이 없습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf((DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

		download(grid, 0, "KBO 웹진 6월호", DownloadManager.STATUS_SUCCESSFUL);
		// With checkActivities(true), starting an intent that nothing resolves throws
		// ActivityNotFoundException, which makes the screen show its no-reader toast.
		shadowOf((Application) context()).checkActivities(true);
		tap(grid, 0);
		assertEquals("PDF 파일을 열 수 있는 앱이 없습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void issueWhoseFileWasDeletedIsDownloadedAgain() {
		C.Directory.WebzinePath = null;
		WebzinePopupActivity webzine = openWebzine();
		GridView grid = webzine.findViewById(R.id.webzine_gv);
		download(grid, 0, "KBO 웹진 6월호", DownloadManager.STATUS_SUCCESSFUL);
		// A finished download turns the item to execute.
		assertEquals("execute", grid.getChildAt(0).getTag());

		new File(C.Directory.WebzinePath, "KBO 웹진 6월호.pdf").delete();
		tap(grid, 0);
		assertNull(shadowOf(webzine).getNextStartedActivity());
		// With the file gone, the tap opens nothing and downloads again. That makes 3 requests:
		// openWebzine's, the first download and the repeat.
		assertEquals(3, shadowOf((DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
	}

	@Test
	public void recommendedAppLaunchesWhenInstalled() {
		MainActivity main = HomeTest.home(this);
		main.findViewById(R.id.topmenu_ib).performClick();
		EtcMenuActivity menu = launch(EtcMenuActivity.class, nextStarted(main, EtcMenuActivity.class));
		KboAppsPopupActivity apps = launch(KboAppsPopupActivity.class,
				HomeTest.click(menu, menu.findViewById(R.id.apps_rl), KboAppsPopupActivity.class));
		ListView rows = apps.findViewById(R.id.list_lv);
		waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 1);
		assertEquals("추천 앱\nKBO 기록실\n경기 기록과 선수 기록을 한눈에\n확인하세요.\n야구 퀴즈\n매일 새로운 야구 퀴즈\n풀고 선물 받기\n",
				texts(apps.getWindow().getDecorView()));

		// Registers a launcher activity for kr.example.quiz with the package manager, so the app
		// finds the quiz app installed and launches it rather than doing anything else.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("kr.example.quiz");
		ResolveInfo quiz = new ResolveInfo();
		quiz.activityInfo = new ActivityInfo();
		quiz.activityInfo.packageName = "kr.example.quiz";
		quiz.activityInfo.name = "kr.example.quiz.Main";
		shadowOf(context().getPackageManager()).addResolveInfoForIntent(launcher, quiz);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Intent started = shadowOf(apps).getNextStartedActivity();
		assertEquals("kr.example.quiz", started.getComponent().getPackageName());
	}

	private WebzinePopupActivity openWebzine() {
		// Robolectric's download ids start at 0, which the screen reads as "no download"; a device's start at 1.
		((DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE))
				.enqueue(new DownloadManager.Request(Uri.parse(mServer.baseUrl() + "/media/other.pdf")));
		MainActivity main = HomeTest.home(this);
		WebzinePopupActivity webzine = launch(WebzinePopupActivity.class,
				HomeTest.click(main, main.findViewById(R.id.webzine_ll), WebzinePopupActivity.class));
		GridView grid = webzine.findViewById(R.id.webzine_gv);
		// Returns only once the grid has an adapter and at least two item views, so getChildAt(0)
		// and getChildAt(1) are safe to use in the tests.
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 1);
		return webzine;
	}

	private static void tap(GridView grid, int position) {
		grid.performItemClick(grid.getChildAt(position), position, position);
		waitFor(() -> true);
	}

	/**
	 * Taps an issue that is not downloaded and lets the download manager report the status; a finished download
	 * leaves its file where the screen expects it.
	 */
	private static long download(GridView grid, int position, String title, int status) {
		grid.performItemClick(grid.getChildAt(position), position, position);
		DownloadManager dm = (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
		// The screen keeps each issue's download id in the webzine preferences under the issue
		// title, and the id is read from there.
		long id = context().getSharedPreferences("webzine", Context.MODE_PRIVATE).getLong(title, 0);
		shadowOf(shadowOf(dm).getRequest(id)).setStatus(status);
		if (status == DownloadManager.STATUS_SUCCESSFUL)
			write(new File(C.Directory.WebzinePath, title + ".pdf"));
		waitFor(() -> true);
		return id;
	}

	private static void write(File file) {
		try {
			file.getParentFile().mkdirs();
			java.nio.file.Files.write(file.toPath(), new byte[] { '%', 'P', 'D', 'F' });
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
