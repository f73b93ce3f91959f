/*
 * Drives the list page's nickname search end to end. A member logs in at a fixed device position
 * and types a nickname. Each test then checks one of two outcomes: the found member's screen plus
 * a friend request kept by the fake server, or the refusal dialogs for an empty, own or unknown
 * nickname. Each dialog is dismissed before the next search so that dialogMessage reads the newest
 * one.
 */
package kr.co.telrira.redss.app;

import static kr.co.telrira.redss.app.LocationTest.dialogMessage;
import static kr.co.telrira.redss.app.LocationTest.enterLocation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import kr.co.telrira.redss.app.scene.MainActivity;
import kr.co.telrira.redss.app.scene.MemberSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MemberSearchTest extends AppTest {

	/**
	 * Runs before each test so location state left by one test never reaches the next, then fixes
	 * the device position every login in this class uses.
	 */
	@Before
	public void resetLocation() throws Exception {
		LocationTest.resetStatics();
		LocationTest.devicePosition(37.5125, 127.072);
	}

	/** Opens the list page's nickname search bar and searches for the given nickname. */
	static void search(MainActivity main, String nickname) {
		// search_ib is pressed only when the bar is not yet visible, so search can be called
		// several times in one test.
		if (main.findViewById(R.id.searchbar_rl).getVisibility() != View.VISIBLE)
			main.findViewById(R.id.search_ib).performClick();
		((EditText) main.findViewById(R.id.search_et)).setText(nickname);
		main.findViewById(R.id.search_start_ib).performClick();
	}

	@Test
	public void findMemberByNicknameAndAddAsFriend() {
		MainActivity main = enterLocation(this, "twins02", "pass5678");
		search(main, "곰돌이팬");
		MemberSearchActivity found = launch(MemberSearchActivity.class, nextStarted(main, MemberSearchActivity.class));
		String shown = texts(found.getWindow().getDecorView());
		assertTrue(shown, shown.contains("곰돌이팬\n오늘도 승리!"));

		found.findViewById(R.id.add_ib).performClick();
		waitFor(() -> "친구추가에 성공하였습니다.".equals(dialogMessage()));
		// The fake server's friendships store must hold the pair from the searching member to the
		// found member. The kept text is the assertion message, so a failure shows what was
		// stored.
		assertTrue(mServer.kept("friendships"), mServer.kept("friendships").contains("{\"from_id\":\"twins02\",\"to_id\":\"kbofan01\"}"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(found::isFinishing);
	}

	@Test
	public void emptyOwnAndUnknownNicknamesAreRefused() {
		MainActivity main = enterLocation(this, "kbofan01", "pass1234");
		// Request count before the searches, so only requests caused by the two refused searches
		// are checked below.
		int before = mServer.requests().size();

		search(main, "");
		assertEquals("닉네임을 입력해주세요.", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		search(main, "곰돌이팬");
		assertEquals("자신의 닉네임은 검색하실 수 없습니다.", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Neither refused search may reach the server's nickname lookup; both are rejected in the
		// app.
		for (String r : mServer.requests().subList(before, mServer.requests().size()))
			assertFalse(r, r.contains("members/nickname"));

		search(main, "없는사람");
		// The unknown nickname does go to the server, so the dialog appears only after its reply;
		// waiting for any message avoids asserting too early.
		waitFor(() -> dialogMessage() != null);
		assertEquals("존재하지 않는 닉네임입니다.", dialogMessage());
		// No member screen is started for an unknown nickname.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
