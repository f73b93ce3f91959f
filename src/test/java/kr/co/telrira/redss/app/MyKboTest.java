/*
 * Exercises the logged-in member's side of the app: the My KBO summary and logout, and the profile
 * editors, which each confirm with a dialog and return a result to MyProfileActivity. It also
 * covers the birthday and sex pickers, photo upload and delete, account password, phone and
 * address changes with their local checks, leaving, and another member's profile opened through a
 * web page's bridge. Tests reach My KBO through the more menu, kept in mEtc so later logins and
 * row taps reuse it. Changes are proved kept by logging out and in again, which refills
 * UserInformation from the fake server, rather than by reading screens.
 */
package kr.co.telrira.redss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.scene.AlbumImageViewActivity;
import kr.co.telrira.redss.app.scene.ChatActivity;
import kr.co.telrira.redss.app.scene.CheerTypeActivity;
import kr.co.telrira.redss.app.scene.ClubSelectActivity;
import kr.co.telrira.redss.app.scene.EtcMenuActivity;
import kr.co.telrira.redss.app.scene.KBOWebActivity;
import kr.co.telrira.redss.app.scene.LoginActivity;
import kr.co.telrira.redss.app.scene.MainActivity;
import kr.co.telrira.redss.app.scene.ModInfoActivity;
import kr.co.telrira.redss.app.scene.MyProfileActivity;
import kr.co.telrira.redss.app.scene.MykboPopupActivity;
import kr.co.telrira.redss.app.scene.NickModifyActivity;
import kr.co.telrira.redss.app.scene.ProfilePopupActivity;
import kr.co.telrira.redss.app.scene.StatusModifyActivity;
import kr.co.telrira.redss.app.jsbridge.ActivityPopupBridge;
import kr.co.telrira.redss.app.jsbridge.KBOModuleJavaBridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** My KBO, profile edit, account, a member's profile. */
public class MyKboTest extends AppTest {
	/**
	 * Set by openMyKbo and reused by logIn and the leaving test, so logIn works only after
	 * openMyKbo has run.
	 */
	private EtcMenuActivity mEtc;

	/** From the app's start: more menu, My KBO row, login as the seed member, then My KBO. */
	private MykboPopupActivity openMyKbo(String id, String password) {
		MainActivity main = startApp();
		main.findViewById(R.id.topmenu_ib).performClick();
		mEtc = launch(EtcMenuActivity.class, nextStarted(main, EtcMenuActivity.class));
		// Logged out, the My KBO row leads to login, so logIn runs before the row is tapped again
		// to open My KBO itself.
		logIn(id, password);
		mEtc.findViewById(R.id.mykbo_rl).performClick();
		return launch(MykboPopupActivity.class, nextStarted(mEtc, MykboPopupActivity.class));
	}

	private void logIn(String id, String password) {
		// While no one is logged in, this row opens LoginActivity. The wait for its finish covers
		// the login request, so callers continue only once login is done.
		mEtc.findViewById(R.id.mykbo_rl).performClick();
		LoginActivity login = launch(LoginActivity.class, nextStarted(mEtc, LoginActivity.class));
		fill(login, R.id.id_et, id);
		fill(login, R.id.password_et, password);
		login.findViewById(R.id.login_tv).performClick();
		waitFor(login::isFinishing);
	}

	/** Logs out from My KBO and in again, so UserInformation holds what the server kept. */
	private void logOutAndIn(MykboPopupActivity mykbo, String password) {
		// The id is read before logging out, while the session still holds it.
		String id = UserInformation.getInstance().getUserID();
		mykbo.findViewById(R.id.mykbo_logout_tv).performClick();
		waitFor(mykbo::isFinishing);
		logIn(id, password);
	}

	private static void fill(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String dialogMessage() {
		AlertDialog dialog = dialog();
		// Gives null when no dialog has been shown since the last reset; String.valueOf turns the
		// CharSequence message into a String for comparison.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void answer(int button) {
		dialog().getButton(button).performClick();
		// Idles the main looper so work the button posts, such as a request or a finish, has run
		// before the test goes on.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Hands a finished child's result back to the activity that started it for a result. */
	private static void returnResult(Activity parent, Intent request, Activity child) {
		// Robolectric records the child's result code and intent, and the parent's result handling
		// runs only through this call.
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static MyProfileActivity openProfileEdit(MykboPopupActivity mykbo) {
		mykbo.findViewById(R.id.mykbo_edit_tv).performClick();
		return launch(MyProfileActivity.class, nextStarted(mykbo, MyProfileActivity.class));
	}

	@Test
	public void myKboShowsSummaryAndLogsOut() {
		MykboPopupActivity mykbo = openMyKbo("kbofan01", "pass1234");
		assertEquals("곰돌이팬", text(mykbo, R.id.mykbo_nickname_tv));
		assertEquals("오늘도 승리!", text(mykbo, R.id.mykbo_message_tv));

		mykbo.findViewById(R.id.mykbo_logout_tv).performClick();
		waitFor(mykbo::isFinishing);
		assertFalse(UserInformation.getInstance().isLogin());
		// The server records each request as method and path, so a logout must have been posted to
		// it.
		assertTrue(mServer.requests().contains("POST /market.service.example/app/servlet/interface/logout.do"));

		// logged out, the row leads to the login screen again, with the remembered id
		mEtc.findViewById(R.id.mykbo_rl).performClick();
		LoginActivity login = launch(LoginActivity.class, nextStarted(mEtc, LoginActivity.class));
		assertEquals("kbofan01", text(login, R.id.id_et));
	}

	@Test
	public void profileEditorsSaveAfterPromptAndServerKeepsThem() {
		MykboPopupActivity mykbo = openMyKbo("kbofan01", "pass1234");
		MyProfileActivity profile = openProfileEdit(mykbo);
		assertEquals("곰돌이팬", text(profile, R.id.nickname_tv));
		assertEquals("두산", text(profile, R.id.myteam_tv));
		// a cancelled photo pick leaves its selector pending; the editors' results below still show
		profile.findViewById(R.id.change_ib).performClick();
		// Item 0 of the photo menu starts a camera intent, handed back here as cancelled with no
		// data.
		shadowOf(dialog()).clickOnItem(0);
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

		profile.findViewById(R.id.nickname_ll).performClick();
		// Each editor is started for a result, so req is kept to route the editor's result back to
		// the profile.
		Intent req = nextStarted(profile, NickModifyActivity.class);
		NickModifyActivity nick = launch(NickModifyActivity.class, req);
		fill(nick, R.id.nickname_et, "곰돌이대장");
		nick.findViewById(R.id.popup_close_ib).performClick();
		// Closing an edited editor asks before saving; the positive answer saves and then finishes
		// it.
		assertEquals("닉네임을 수정하셨습니다. 저장하시겠습니까?", dialogMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(nick::isFinishing);
		returnResult(profile, req, nick);
		assertEquals("곰돌이대장", text(profile, R.id.nickname_tv));

		profile.findViewById(R.id.status_ll).performClick();
		req = nextStarted(profile, StatusModifyActivity.class);
		StatusModifyActivity status = launch(StatusModifyActivity.class, req);
		fill(status, R.id.status_et, "가을야구 가자");
		status.findViewById(R.id.popup_close_ib).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(status::isFinishing);
		returnResult(profile, req, status);
		assertEquals("가을야구 가자", text(profile, R.id.status_tv));

		profile.findViewById(R.id.type_ll).performClick();
		req = nextStarted(profile, CheerTypeActivity.class);
		CheerTypeActivity cheer = launch(CheerTypeActivity.class, req);
		cheer.findViewById(R.id.check_rl2).performClick();
		cheer.findViewById(R.id.popup_close_ib).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(cheer::isFinishing);
		returnResult(profile, req, cheer);
		assertEquals("관람형", text(profile, R.id.type_tv));

		profile.findViewById(R.id.myteam_ll).performClick();
		req = nextStarted(profile, ClubSelectActivity.class);
		ClubSelectActivity club = launch(ClubSelectActivity.class, req);
		clubItem(club, "LG").performClick();
		club.findViewById(R.id.popup_close_ib).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(club::isFinishing);
		returnResult(profile, req, club);
		assertEquals("LG", text(profile, R.id.myteam_tv));

		profile.finish();
		// Closing the profile and logging in again reloads the member from the server, so these
		// values show the server kept every edit, not just the screen.
		logOutAndIn(mykbo, "pass1234");
		UserInformation user = UserInformation.getInstance();
		assertEquals("곰돌이대장", user.getNickName());
		assertEquals("가을야구 가자", user.getStatusMessage());
		assertEquals("관람형", user.getCheerType());
		assertEquals("LG", user.getMyClubCode());
	}

	/** The logo cell of ClubSelectActivity named so. */
	private static View clubItem(ClubSelectActivity club, String name) {
		// Scans the two-level grid of rows and cells by the visible club name and returns that
		// cell's logo area to click. It throws AssertionError, failing the test, when no cell
		// carries the name.
		ViewGroup rows = club.findViewById(R.id.clublogo_ll);
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				View cell = row.getChildAt(j);
				if (name.equals(((TextView) cell.findViewById(R.id.club_name_tv)).getText().toString()))
					return cell.findViewById(R.id.clublogo_rl);
			}
		}
		throw new AssertionError("no club " + name);
	}

	@Test
	public void birthdayAndSexPickedInDialogsAreKept() {
		MykboPopupActivity mykbo = openMyKbo("kbofan01", "pass1234");
		MyProfileActivity profile = openProfileEdit(mykbo);
		assertEquals("1990.05.05", text(profile, R.id.age_tv));
		assertEquals("남자", text(profile, R.id.sex_tv));

		profile.findViewById(R.id.age_ll).performClick();
		// The date picker is a plain dialog rather than an AlertDialog, so ShadowDialog is watched
		// instead.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based: month 2 is March, so the profile shows 1994.03.15.
		picker.updateDate(1994, 2, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(profile, R.id.age_tv).equals("1994.03.15"));

		profile.findViewById(R.id.sex_ll).performClick();
		// Item 1 of the sex menu shows as 여자 here and comes back from the server as f.
		shadowOf(dialog()).clickOnItem(1);
		waitFor(() -> text(profile, R.id.sex_tv).equals("여자"));

		profile.finish();
		logOutAndIn(mykbo, "pass1234");
		assertEquals("f", UserInformation.getInstance().getSex());
		assertEquals("1994.03.15", UserInformation.getInstance().convertMemberData().getBirthDayString());
	}

	@Test
	public void unchangedOrDeclinedEditsAreNotSentAndServerRefusalKeepsEditorOpen() {
		MykboPopupActivity mykbo = openMyKbo("kbofan01", "pass1234");
		MyProfileActivity profile = openProfileEdit(mykbo);

		// unchanged: closes at once, nothing sent
		profile.findViewById(R.id.nickname_ll).performClick();
		NickModifyActivity nick = launch(NickModifyActivity.class, nextStarted(profile, NickModifyActivity.class));
		// Reset so a null dialog below shows that no save prompt was raised.
		ShadowAlertDialog.reset();
		nick.findViewById(R.id.popup_close_ib).performClick();
		// No change means no request, so the editor is already finishing with no wait.
		assertTrue(nick.isFinishing());
		assertEquals(null, dialog());

		// declined: closes without a result
		profile.findViewById(R.id.type_ll).performClick();
		CheerTypeActivity cheer = launch(CheerTypeActivity.class, nextStarted(profile, CheerTypeActivity.class));
		cheer.findViewById(R.id.check_rl4).performClick();
		cheer.findViewById(R.id.popup_close_ib).performClick();
		// Declining finishes the editor with RESULT_CANCELED, so the profile keeps its old cheer
		// type.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(cheer.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cheer).getResultCode());

		// a nickname another member holds: the server's message, and the editor stays
		profile.findViewById(R.id.nickname_ll).performClick();
		nick = launch(NickModifyActivity.class, nextStarted(profile, NickModifyActivity.class));
		fill(nick, R.id.nickname_et, "쌍둥이");
		nick.findViewById(R.id.popup_close_ib).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// The server refuses a nickname already taken and its message is shown. The editor stays
		// open for another try, and UserInformation keeps the old nickname.
		waitFor(() -> "이미 사용중인 닉네임입니다.".equals(dialogMessage()));
		assertFalse(nick.isFinishing());
		// No request may hit a cheertype path, so the declined change above was never sent.
		for (String r : mServer.requests())
			assertFalse(r, r.contains("/cheertype"));
		assertEquals("곰돌이팬", UserInformation.getInstance().getNickName());
	}

	@Test
	public void profilePhotoTakenIsUploadedAndSubPhotoDeleted() throws Exception {
		MykboPopupActivity mykbo = openMyKbo("kbofan01", "pass1234");
		MyProfileActivity profile = openProfileEdit(mykbo);
		// sub_icon_iv2 shown and sub_icon_iv3 hidden is the seeded member's starting photo state.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.sub_icon_iv2).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.sub_icon_iv3).getVisibility());

		// main photo: "촬영"; the camera app writes its picture where the intent asks
		profile.findViewById(R.id.change_ib).performClick();
		shadowOf(dialog()).clickOnItem(0);
		Intent camera = shadowOf(profile).getNextStartedActivity();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// An 8 by 8 PNG is enough for the upload. The result intent is null, so the app must take
		// the picture from the file named by EXTRA_OUTPUT.
		android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		try (java.io.FileOutputStream os = new java.io.FileOutputStream(out.getPath())) {
			bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, os);
		}
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> "선택하신 사진이 적용되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
		String mainUrl = UserInformation.getInstance().getMainProfileImageUrl();
		// The uploaded picture gets a URL under the fake server's /img/up/ path.
		assertTrue(mainUrl, mainUrl.startsWith(mServer.baseUrl() + "/img/up/"));

		// first sub photo: "삭제"
		profile.findViewById(R.id.sub_icon_iv1).performClick();
		// Item 2 of the sub photo menu deletes that photo, after which sub_icon_iv2 is hidden.
		shadowOf(dialog()).clickOnItem(2);
		waitFor(() -> "프로필 사진을 삭제하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, profile.findViewById(R.id.sub_icon_iv2).getVisibility());

		profile.finish();
		logOutAndIn(mykbo, "pass1234");
		assertEquals(mainUrl, UserInformation.getInstance().getMainProfileImageUrl());
		// After a fresh login the main photo URL still matches, and the member has no sub photos
		// left.
		assertEquals(0, UserInformation.getInstance().convertMemberData().mSubImageUrls.size());
	}

	private static ModInfoActivity openAccount(MykboPopupActivity mykbo) {
		mykbo.findViewById(R.id.mykbo_modinfo_rl).performClick();
		return launch(ModInfoActivity.class, nextStarted(mykbo, ModInfoActivity.class));
	}

	/** Under the Korean locale the phone field's watcher adds dashes as the number is typed. */
	@Test
	@Config(qualifiers = "ko-rKR")
	public void accountPasswordPhoneAndAddressChangesAreKept() {
		MykboPopupActivity mykbo = openMyKbo("kbofan01", "pass1234");
		ModInfoActivity account = openAccount(mykbo);
		assertEquals("kbofan01", text(account, R.id.id_tv));
		assertEquals("서울시 송파구 올림픽로 25", text(account, R.id.address1_tv));

		fill(account, R.id.pass_et, "pass1234");
		fill(account, R.id.newpass_et, "newpass99");
		fill(account, R.id.newpassre_et, "newpass99");
		// The password change is sent only after the prompt is answered, and the success message
		// then replaces the prompt.
		account.findViewById(R.id.password_tv).performClick();
		assertEquals("비밀번호를 변경하시겠습니까?", dialogMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "비밀번호를 변경하였습니다.".equals(dialogMessage()));

		// address search page hands back the address through its bridge
		account.findViewById(R.id.address_tv).performClick();
		Intent req = nextStarted(account, KBOWebActivity.class);
		KBOWebActivity search = launch(KBOWebActivity.class, req);
		assertTrue(shadowOf(search.mWebView).getLastLoadedUrl().endsWith("add_test.php"));
		((ActivityPopupBridge) shadowOf(search.mWebView).getJavascriptInterface("kboactivity"))
				.sendAddress("{\"zipcode\":\"06164\",\"address\":\"서울시 강남구 테헤란로 1\",\"addresssub\":\"\"}");
		waitFor(search::isFinishing);
		returnResult(account, req, search);
		assertEquals("서울시 강남구 테헤란로 1", text(account, R.id.address1_tv));
		fill(account, R.id.address2_et, "3층");
		assertEquals("010-1234-5678", text(account, R.id.phone_et));
		fill(account, R.id.phone_et, "");
		// The field is cleared first so the watcher formats from scratch: the 11 digits
		// 01098765432 come out as 010-9876-5432.
		fill(account, R.id.phone_et, "01098765432");
		assertEquals("010-9876-5432", text(account, R.id.phone_et));
		account.findViewById(R.id.address_submit_tv).performClick();
		assertEquals("회원정보를 변경하시겠습니까?", dialogMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "회원정보를 변경하였습니다.".equals(dialogMessage()));

		account.finish();
		// Logging in with the new password shows the password change was kept. The phone comes
		// back as plain digits, so the dashes exist only in the field.
		logOutAndIn(mykbo, "newpass99");
		UserInformation user = UserInformation.getInstance();
		assertTrue(user.isLogin());
		assertEquals("서울시 강남구 테헤란로 1", user.getAddress());
		assertEquals("3층", user.getAddress_sub());
		assertEquals("06164", user.getZip());
		assertEquals("01098765432", user.getCphone());
	}

	@Test
	public void accountChecksPasswordsPhoneAndAddressBeforeSending() {
		MykboPopupActivity mykbo = openMyKbo("kbofan01", "pass1234");
		ModInfoActivity account = openAccount(mykbo);

		// The current password pass gets a field message without any request. Mismatched new
		// passwords then set the new-password message and hide the first one.
		fill(account, R.id.pass_et, "pass");
		account.findViewById(R.id.password_tv).performClick();
		assertEquals("비밀번호를 입력해주세요", text(account, R.id.state_pass_tv));
		fill(account, R.id.pass_et, "pass1234");
		fill(account, R.id.newpass_et, "newpass99");
		fill(account, R.id.newpassre_et, "newpass98");
		account.findViewById(R.id.password_tv).performClick();
		assertEquals("비밀번호가 일치하지 않습니다.", text(account, R.id.state_newpass_tv));
		assertEquals(View.GONE, account.findViewById(R.id.state_pass_tv).getVisibility());

		// wrong current password: the server's message
		fill(account, R.id.pass_et, "pass0000");
		// Only the confirmation is made to match, so the request is sent and the server rejects
		// the wrong current password.
		fill(account, R.id.newpassre_et, "newpass99");
		account.findViewById(R.id.password_tv).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "현재 비밀번호가 일치하지 않습니다.".equals(dialogMessage()));

		// A landline number and a too-short mobile number both get the phone prompt; with a valid
		// mobile, an empty detail address is caught next.
		fill(account, R.id.phone_et, "0211112222");
		account.findViewById(R.id.address_submit_tv).performClick();
		assertEquals("핸드폰번호를 입력해주세요.", dialogMessage());
		fill(account, R.id.phone_et, "010123");
		account.findViewById(R.id.address_submit_tv).performClick();
		assertEquals("핸드폰번호를 입력해주세요.", dialogMessage());
		fill(account, R.id.phone_et, "01098765432");
		fill(account, R.id.address2_et, "");
		account.findViewById(R.id.address_submit_tv).performClick();
		assertEquals("상세주소를 입력해주세요.", dialogMessage());
		// No request reached SetMyInfo, so every one of these checks runs in the app before
		// anything is sent.
		for (String r : mServer.requests())
			assertFalse(r, r.contains("SetMyInfo"));
	}

	@Test
	public void leavingRemovesTheMemberSoLoginFails() {
		MykboPopupActivity mykbo = openMyKbo("twins02", "pass5678");
		ModInfoActivity account = openAccount(mykbo);
		account.findViewById(R.id.leave_tv).performClick();
		assertEquals("탈퇴하시겠습니까?", dialogMessage());
		// Leaving asks first, then reports success with the member already logged out. The second
		// answer closes the success dialog, and the account screen with it.
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "탈퇴하였습니다.".equals(dialogMessage()));
		assertFalse(UserInformation.getInstance().isLogin());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(account.isFinishing());
		mEtc.findViewById(R.id.mykbo_rl).performClick();
		LoginActivity login = launch(LoginActivity.class, nextStarted(mEtc, LoginActivity.class));
		fill(login, R.id.id_et, "twins02");
		fill(login, R.id.password_et, "pass5678");
		login.findViewById(R.id.login_tv).performClick();
		// The same id and password now fail at login, so the member no longer exists on the
		// server.
		waitFor(() -> "아이디 또는 비밀번호가 일치하지 않습니다.".equals(dialogMessage()));
	}

	/** A web page in the app asks for a member's profile through its "kbomodule" bridge. */
	private static ProfilePopupActivity showProfileFromWeb(KBOWebActivity web, String userId) {
		((KBOModuleJavaBridge) shadowOf(web.mWebView).getJavascriptInterface("kbomodule")).showProfile(userId);
		return launch(ProfilePopupActivity.class, nextStarted(web, ProfilePopupActivity.class));
	}

	@Test
	public void memberProfileBookmarksFriendOpensPhotoAndChat() {
		MykboPopupActivity mykbo = openMyKbo("kbofan01", "pass1234");
		mykbo.findViewById(R.id.mykbo_market_rl).performClick();
		KBOWebActivity web = launch(KBOWebActivity.class, nextStarted(mykbo, KBOWebActivity.class));

		ProfilePopupActivity profile = showProfileFromWeb(web, "twins02");
		assertEquals("쌍둥이", text(profile, R.id.nickname_tv));
		assertEquals("직관 중", text(profile, R.id.status_tv));
		// Another member's profile hides profile_ib, and bookmark_ib starts selected for this pair
		// of members.
		assertEquals(View.GONE, profile.findViewById(R.id.profile_ib).getVisibility());
		assertTrue(profile.findViewById(R.id.bookmark_ib).isSelected());

		profile.findViewById(R.id.bookmark_ib).performClick();
		waitFor(() -> !profile.findViewById(R.id.bookmark_ib).isSelected());
		// the server kept it: the profile asked for again shows no bookmark
		assertFalse(showProfileFromWeb(web, "twins02").findViewById(R.id.bookmark_ib).isSelected());

		// Tapping the photo opens the album viewer with twins02's image URL on the fake server.
		profile.findViewById(R.id.icon_iv).performClick();
		Intent photo = nextStarted(profile, AlbumImageViewActivity.class);
		assertEquals(mServer.baseUrl() + "/img/profile/twins02.jpg", photo.getStringExtra("image_url"));
		launch(AlbumImageViewActivity.class, photo);

		((KBOModuleJavaBridge) shadowOf(web.mWebView).getJavascriptInterface("kbomodule")).showProfile("nobody77");
		waitFor(() -> "회원정보를 찾을 수 없습니다.".equals(dialogMessage()));

		profile.findViewById(R.id.chat_ib).performClick();
		// the chat opens once the app's unread-message check is done; its wait can run its full 10 s
		Intent chat = null;
		// At most two tries of nextStarted, each ending in AssertionError when nothing is started
		// during its wait; the loop stops at the first intent found.
		for (int i = 0; i < 2 && chat == null; i++) {
			try {
				chat = nextStarted(profile, ChatActivity.class);
			} catch (AssertionError e) {
				// waited 10 s: once more
			}
		}
		assertTrue(chat != null);
	}
}
