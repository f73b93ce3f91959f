/*
 * Robolectric tests cover logging in and the four-step join. openLogin starts from the more menu
 * and keeps that activity in mEtc, so a later tap on the same row shows My KBO once the user is
 * logged in. The join runs from the terms page to an identity check in a web page, whose
 * JavaScript bridge the tests call directly, then to the account form, and finally to a done page
 * that leads back to login. Checks that run locally are asserted right after a tap, while server
 * checks are awaited.
 */
package kr.co.telrira.redss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.jsbridge.ActivityPopupBridge;
import kr.co.telrira.redss.app.scene.EtcMenuActivity;
import kr.co.telrira.redss.app.scene.Join1Activity;
import kr.co.telrira.redss.app.scene.Join2Activity;
import kr.co.telrira.redss.app.scene.Join3Activity;
import kr.co.telrira.redss.app.scene.Join4Activity;
import kr.co.telrira.redss.app.scene.KBOWebActivity;
import kr.co.telrira.redss.app.scene.LoginActivity;
import kr.co.telrira.redss.app.scene.MainActivity;
import kr.co.telrira.redss.app.scene.MykboPopupActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, join in four steps. */
public class LoginJoinTest extends AppTest {
	/**
	 * Set by openLogin and reused after login to reopen the My KBO row from the same menu.
	 */
	private EtcMenuActivity mEtc;

	/** From the app's start: the more menu, then its My KBO row, which opens the login screen while logged out. */
	private LoginActivity openLogin() {
		MainActivity main = startApp();
		main.findViewById(R.id.topmenu_ib).performClick();
		mEtc = launch(EtcMenuActivity.class, nextStarted(main, EtcMenuActivity.class));
		mEtc.findViewById(R.id.mykbo_rl).performClick();
		return launch(LoginActivity.class, nextStarted(mEtc, LoginActivity.class));
	}

	private static void fill(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/**
	 * The latest dialog is returned whether it is still showing or not.
	 */
	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void login(LoginActivity login, String id, String password) {
		fill(login, R.id.id_et, id);
		fill(login, R.id.password_et, password);
		login.findViewById(R.id.login_tv).performClick();
	}

	@Test
	public void loginFetchesProfileRemembersIdAndOpensMyKbo() {
		LoginActivity login = openLogin();
		login(login, "kbofan01", "pass1234");
		// The login page finishes with RESULT_OK after fetching the profile. The user singleton
		// then holds the nickname and status message, and auto_id holds the login id.
		waitFor(login::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		UserInformation user = UserInformation.getInstance();
		assertTrue(user.isLogin());
		assertEquals("곰돌이팬", user.getNickName());
		assertEquals("오늘도 승리!", user.getStatusMessage());
		assertEquals("kbofan01", context().getSharedPreferences("kr.co.telrira.redss.app", Context.MODE_PRIVATE)
				.getString("auto_id", ""));

		// the same row now opens My KBO, showing the fetched profile
		mEtc.findViewById(R.id.mykbo_rl).performClick();
		MykboPopupActivity mykbo = launch(MykboPopupActivity.class, nextStarted(mEtc, MykboPopupActivity.class));
		assertEquals("곰돌이팬", text(mykbo, R.id.mykbo_nickname_tv));
	}

	@Test
	public void loginRejectsEmptyFieldsAndShowsServerMessage() {
		LoginActivity login = openLogin();
		// An empty password and an id of only spaces are both rejected with the same message,
		// asserted without waiting.
		login(login, "kbofan01", "");
		assertEquals("아이디 또는 패스워드를 입력해주세요.", dialogMessage());
		login(login, "  ", "pass1234");
		assertEquals("아이디 또는 패스워드를 입력해주세요.", dialogMessage());

		// A wrong password gets the server's message, so this one is awaited. The user stays
		// logged out and the page stays open.
		login(login, "kbofan01", "wrong99");
		waitFor(() -> "아이디 또는 비밀번호가 일치하지 않습니다.".equals(dialogMessage()));
		assertFalse(UserInformation.getInstance().isLogin());
		assertFalse(login.isFinishing());
	}

	@Test
	public void joinInFourStepsThenLogIn() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.join_tv).performClick();
		Join1Activity join1 = launch(Join1Activity.class, nextStarted(login, Join1Activity.class));
		// The terms text loads before the page can be used, so the wait is for its first article.
		waitFor(() -> text(join1, R.id.sub1_tv).startsWith("제1조"));
		// Checking join1_cb alone lets the first step pass.
		join1.findViewById(R.id.join1_cb).performClick();
		join1.findViewById(R.id.agree_tv).performClick();
		Join2Activity join2 = launch(Join2Activity.class, nextStarted(join1, Join2Activity.class));

		// identity check page: its bridge hands back the verified member data
		join2.findViewById(R.id.auth_tv).performClick();
		Intent webIntent = nextStarted(join2, KBOWebActivity.class);
		KBOWebActivity web = launch(KBOWebActivity.class, webIntent);
		assertTrue(shadowOf(web.mWebView).getLastLoadedUrl().contains("okname"));
		((ActivityPopupBridge) shadowOf(web.mWebView).getJavascriptInterface("kboactivity"))
				.sendData("{\"userName\":\"최신입\",\"phoneNum\":\"01055556666\",\"sex\":\"1\",\"birth\":\"0101\",\"birthYear\":\"1999\",\"ci\":\"CI1\",\"di\":\"DI1\"}");
		waitFor(web::isFinishing);
		shadowOf(join2).receiveResult(webIntent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		Join3Activity join3 = launch(Join3Activity.class, nextStarted(join2, Join3Activity.class));

		fill(join3, R.id.id_et, "newfan77");
		join3.findViewById(R.id.checkId_ib).performClick();
		// The id check runs on the server, so its status text is awaited.
		waitFor(() -> text(join3, R.id.state_id_tv).equals("사용 가능한 아이디입니다."));
		fill(join3, R.id.password_et, "secret77");
		fill(join3, R.id.passwordre_et, "secret77");
		fill(join3, R.id.mail_et1, "newfan");
		join3.findViewById(R.id.join_more_mail).performClick();
		// The domain picked from the list is appended after the entered name to form the e-mail
		// address.
		join3.findViewById(R.id.mail_naver).performClick();
		// The first cell of the first row in the club logo grid picks the favourite club. My KBO
		// later shows that club's emblem.
		View firstClub = ((ViewGroup) ((ViewGroup) join3.findViewById(R.id.clublogo_ll)).getChildAt(0)).getChildAt(0);
		firstClub.findViewById(R.id.clublogo_rl).performClick();
		join3.findViewById(R.id.join_tv).performClick();

		Join4Activity join4 = launch(Join4Activity.class, nextStarted(join3, Join4Activity.class));
		join4.findViewById(R.id.login_tv).performClick();
		LoginActivity again = launch(LoginActivity.class, nextStarted(join4, LoginActivity.class));
		login(again, "newfan77", "secret77");
		waitFor(again::isFinishing);
		assertEquals("newfan77", UserInformation.getInstance().getUserID());
		assertEquals("newfan@naver.com", UserInformation.getInstance().getEmail());
		mEtc.findViewById(R.id.mykbo_rl).performClick();
		MykboPopupActivity mykbo = launch(MykboPopupActivity.class, nextStarted(mEtc, MykboPopupActivity.class));
		assertEquals(R.drawable.emblem_doosan, shadowOf(((ImageView) mykbo.findViewById(R.id.mykbo_favor_iv)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void joinStepsStopOnMissingConsentTakenIdAndShortId() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.join_tv).performClick();
		Join1Activity join1 = launch(Join1Activity.class, nextStarted(login, Join1Activity.class));
		// Checking join2_cb and join3_cb without join4_cb shows the alert and keeps the page open.
		// Adding join4_cb lets the step pass.
		join1.findViewById(R.id.join2_cb).performClick();
		join1.findViewById(R.id.join3_cb).performClick();
		join1.findViewById(R.id.agree_tv).performClick();
		assertEquals(View.VISIBLE, join1.findViewById(R.id.alert_ll).getVisibility());
		assertFalse(join1.isFinishing());

		// the identity page reports an existing member
		join1.findViewById(R.id.join4_cb).performClick();
		join1.findViewById(R.id.agree_tv).performClick();
		Join2Activity join2 = launch(Join2Activity.class, nextStarted(join1, Join2Activity.class));
		join2.findViewById(R.id.auth_tv).performClick();
		Intent webIntent = nextStarted(join2, KBOWebActivity.class);
		KBOWebActivity web = launch(KBOWebActivity.class, webIntent);
		((ActivityPopupBridge) shadowOf(web.mWebView).getJavascriptInterface("kboactivity")).ciErr();
		waitFor(web::isFinishing);
		shadowOf(join2).receiveResult(webIntent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		assertEquals(View.VISIBLE, join2.findViewById(R.id.desc2_tv).getVisibility());
		assertEquals(View.GONE, join2.findViewById(R.id.desc1_tv).getVisibility());
		assertFalse(join2.isFinishing());

		// The form is launched directly with partial member data, skipping the identity page.
		Join3Activity join3 = launch(Join3Activity.class, new Intent(join2, Join3Activity.class)
				.putExtra("data", "{\"userName\":\"최신입\",\"phoneNum\":\"01055556666\",\"sex\":\"1\"}"));
		fill(join3, R.id.id_et, "short");
		// Any id shorter than 6 or longer than 12 characters is flagged while it is typed.
		// Submitting without a passed id check only shows a toast.
		assertEquals("아이디의 길이는 6자이상 12자 이하로 가능합니다.", text(join3, R.id.state_id_tv));
		join3.findViewById(R.id.join_tv).performClick();
		assertEquals("아이디를 중복확인을 해주세요.", ShadowToast.getTextOfLatestToast());
		fill(join3, R.id.id_et, "twins02");
		join3.findViewById(R.id.checkId_ib).performClick();
		waitFor(() -> text(join3, R.id.state_id_tv).equals("이미 사용중인 아이디입니다."));
		fill(join3, R.id.id_et, "newfan77");
		join3.findViewById(R.id.checkId_ib).performClick();
		waitFor(() -> text(join3, R.id.state_id_tv).equals("사용 가능한 아이디입니다."));
		fill(join3, R.id.password_et, "secret77");
		// A mismatched repeat password is flagged while it is typed.
		fill(join3, R.id.passwordre_et, "secret78");
		assertEquals("비밀번호가 일치하지 않습니다.", text(join3, R.id.state_passre_tv));
		fill(join3, R.id.passwordre_et, "secret77");
		join3.findViewById(R.id.join_tv).performClick();
		// The e-mail check comes before the club check. With the domain typed into the second
		// field, submitting fails only on the missing favourite club.
		assertEquals("이메일을 확인해주세요.", ShadowToast.getTextOfLatestToast());
		fill(join3, R.id.mail_et1, "newfan");
		fill(join3, R.id.mail_et2, "mail.example");
		join3.findViewById(R.id.join_tv).performClick();
		assertEquals("선호구단을 선택해주세요.", ShadowToast.getTextOfLatestToast());
		assertFalse(join3.isFinishing());
	}
}
