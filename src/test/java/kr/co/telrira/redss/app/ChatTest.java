/*
 * Robolectric tests drive the messaging screens end to end, from logging in on the location list
 * to the friends and chat-rooms pager, a friend's profile, and its chat. They check the screens
 * against what the fake server mServer keeps and what KBODatabase stores. Helpers chain as
 * openMessages, then chatWithFriend, then send, messages and lastRow, with each screen launched
 * from the Intent the previous one started. resetChat runs before every test and clears shared
 * statics, the chat manager and the picture directory path, so no test sees another's state.
 * Two-member tests call switchMember between the sides while mServer and files stay as they are.
 */
package kr.co.telrira.redss.app;

import static kr.co.telrira.redss.app.LocationTest.clickRow;
import static kr.co.telrira.redss.app.LocationTest.dialogMessage;
import static kr.co.telrira.redss.app.LocationTest.enterLocation;
import static kr.co.telrira.redss.app.LocationTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.core.ActivityValidateCheck;
import kr.co.telrira.redss.app.data.ChatDataManager;
import kr.co.telrira.redss.app.data.ChatImageMessage;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.database.KBODatabase;
import kr.co.telrira.redss.app.scene.AlbumActivity;
import kr.co.telrira.redss.app.scene.AlbumImageViewActivity;
import kr.co.telrira.redss.app.scene.ChatActivity;
import kr.co.telrira.redss.app.scene.ChatListActivity;
import kr.co.telrira.redss.app.scene.MainActivity;
import kr.co.telrira.redss.app.scene.ProfilePopupActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTest {

	@Before
	public void resetChat() throws Exception {
		// Clears statics left by an earlier test, then pins the device to the same coordinates for
		// every test.
		LocationTest.resetStatics();
		LocationTest.devicePosition(37.5125, 127.072);
		// Drops the chat data manager so messages held by an earlier test do not show up in this
		// one.
		ChatDataManager.releaseManager();
		// Nulling the cached path makes Picture recompute the directory for this test's context;
		// the photo test counts the files in it and expects exactly one after sending.
		C.Directory.PicturePath = null;
		C.Directory.Picture(context());
	}

	/** Logged in on the location list: the top bar's messages button opens the friends and chat rooms. */
	ChatListActivity openMessages(String id, String pass) {
		// The messages button must be visible once logged in; the assert fails first if the login
		// did not reach the location list.
		MainActivity main = enterLocation(this, id, pass);
		View messages = main.findViewById(R.id.message_rl);
		assertEquals(View.VISIBLE, messages.getVisibility());
		messages.performClick();
		return launch(ChatListActivity.class, nextStarted(main, ChatListActivity.class));
	}

	/** The page (0 friends, 1 chat rooms) of the messages screen. */
	static View page(ChatListActivity list, int position) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so the
		// page is found by that tag. The page must already exist, or findFragmentByTag returns
		// null and getView throws.
		return list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_vp + ":" + position).getView();
	}

	static ListView pageList(ChatListActivity list, int position) {
		return (ListView) page(list, position).findViewById(R.id.list_lv);
	}

	static void selectTab(ChatListActivity list, int position) {
		// The tab strip's first child holds one view per tab, in pager order. The always-true
		// waitFor is used as a settle step after the click.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) list.findViewById(R.id.tapmenu_pt)).getChildAt(0);
		tabs.getChildAt(position).performClick();
		waitFor(() -> true);
	}

	/** From the friends page: the friend's profile, then its chat button. */
	ChatActivity chatWithFriend(ChatListActivity list, String nickname) {
		// Clicking before the friend rows load would miss the row, so the test waits for the
		// nickname first.
		waitFor(() -> rows(pageList(list, 0)).contains(nickname));
		clickRow(pageList(list, 0), nickname);
		ProfilePopupActivity profile = launch(ProfilePopupActivity.class, nextStarted(list, ProfilePopupActivity.class));
		profile.findViewById(R.id.chat_ib).performClick();
		return launch(ChatActivity.class, nextStarted(profile, ChatActivity.class));
	}

	/**
	 * Empty text is still clicked through; twoMembersChatThroughTheServer relies on an empty send
	 * making no server request.
	 */
	static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.message_et)).setText(text);
		chat.findViewById(R.id.send_bt).performClick();
	}

	static ListView messages(ChatActivity chat) {
		return (ListView) chat.findViewById(R.id.message_lv);
	}

	/** The last row a chat's list shows on screen. */
	static View lastRow(ChatActivity chat) {
		// getChildCount counts only rows laid out on screen, so this is the last visible row,
		// which is the newest message only while it is scrolled into view.
		waitFor(() -> messages(chat).getChildCount() > 0);
		return messages(chat).getChildAt(messages(chat).getChildCount() - 1);
	}

	/** The unread count the first chat room shows, null when none. */
	static String unreadBadge(ListView rooms) {
		// The row is built fresh from the adapter rather than read from the screen, so it reflects
		// adapter data even before layout. A hidden newmessage_rl means no unread count, and the
		// method returns null.
		View row = rooms.getAdapter().getView(0, null, rooms);
		if (row.findViewById(R.id.newmessage_rl).getVisibility() != View.VISIBLE)
			return null;
		return ((TextView) row.findViewById(R.id.newmessage_tv)).getText().toString();
	}

	/** Starts the app over as another member on this device. */
	void switchMember() throws Exception {
		// Only the logged-in user, validation state and statics are cleared. The server and the
		// picture directory stay, so the second member sees what the first one sent on the same
		// device.
		UserInformation.clear();
		ActivityValidateCheck.resetValidate();
		LocationTest.resetStatics();
	}

	@Test
	public void friendListOpensProfileAndDeletesSelectedFriends() {
		ChatListActivity list = openMessages("kbofan01", "pass1234");
		waitFor(() -> rows(pageList(list, 0)).contains("쌍둥이"));
		assertEquals("쌍둥이\n직관 중\n", rows(pageList(list, 0)));

		clickRow(pageList(list, 0), "쌍둥이");
		Intent profile = nextStarted(list, ProfilePopupActivity.class);
		assertEquals("twins02", profile.getStringExtra("member_id"));
		assertTrue(texts(launch(ProfilePopupActivity.class, profile).getWindow().getDecorView()).contains("쌍둥이"));

		list.findViewById(R.id.delete_ib).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.delete_rl).getVisibility());
		assertEquals("친구 삭제", ((TextView) list.findViewById(R.id.delete_tv)).getText().toString());
		clickRow(pageList(list, 0), "쌍둥이");
		assertTrue(pageList(list, 0).getAdapter().getView(0, null, pageList(list, 0)).findViewById(R.id.check_iv).isSelected());
		list.findViewById(R.id.delete_bt).performClick();
		waitFor(() -> page(list, 0).findViewById(R.id.empty_iv).getVisibility() == View.VISIBLE);
		assertEquals("[]", mServer.kept("friendships"));
	}

	@Test
	public void chatRoomsComeFromTheStoreAndCanBeOpenedAndDeleted() {
		ChatListActivity list = openMessages("kbofan01", "pass1234");
		assertEquals(View.VISIBLE, page(list, 1).findViewById(R.id.empty_iv).getVisibility());
		ChatActivity chat = chatWithFriend(list, "쌍둥이");
		send(chat, "오늘 직관 가요?");
		waitFor(() -> rows(messages(chat)).contains("오늘 직관 가요?"));
		chat.findViewById(R.id.popup_close_ib).performClick();

		selectTab(list, 1);
		waitFor(() -> rows(pageList(list, 1)).contains("오늘 직관 가요?"));
		assertTrue(rows(pageList(list, 1)), rows(pageList(list, 1)).startsWith("쌍둥이\n오늘 직관 가요?\n"));
		clickRow(pageList(list, 1), "쌍둥이");
		ChatActivity again = launch(ChatActivity.class, nextStarted(list, ChatActivity.class));
		assertEquals("쌍둥이", ((TextView) again.findViewById(R.id.popup_title_tv)).getText().toString());
		assertTrue(rows(messages(again)), rows(messages(again)).contains("오늘 직관 가요?"));

		list.findViewById(R.id.delete_ib).performClick();
		assertEquals("채팅방 삭제", ((TextView) list.findViewById(R.id.delete_tv)).getText().toString());
		list.findViewById(R.id.delete_bt).performClick();
		assertEquals(null, dialogMessage());
		clickRow(pageList(list, 1), "쌍둥이");
		list.findViewById(R.id.delete_bt).performClick();
		assertEquals("선택하신 대화내용들을 삭제하시겠습니까?", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> page(list, 1).findViewById(R.id.empty_iv).getVisibility() == View.VISIBLE);
		assertEquals(0, new KBODatabase(list).getChatDatas("kbofan01").size());
	}

	@Test
	public void twoMembersChatThroughTheServer() throws Exception {
		ChatListActivity list = openMessages("kbofan01", "pass1234");
		ChatActivity chat = chatWithFriend(list, "쌍둥이");
		// The request count taken here proves that sending empty text reaches no server.
		int before = mServer.requests().size();
		send(chat, "");
		waitFor(() -> true);
		assertEquals(before, mServer.requests().size());
		send(chat, "안녕하세요");
		waitFor(() -> ((EditText) chat.findViewById(R.id.message_et)).getText().length() == 0);
		assertTrue(rows(messages(chat)).contains("안녕하세요"));
		assertTrue(mServer.kept("messages"), mServer.kept("messages").contains("\"sender_id\":\"kbofan01\",\"receiver_id\":\"twins02\",\"read\":\"n\""));

		switchMember();
		ChatListActivity other = openMessages("twins02", "pass5678");
		waitFor(() -> mServer.kept("messages").contains("\"read\":\"y\""));
		selectTab(other, 1);
		waitFor(() -> rows(pageList(other, 1)).contains("안녕하세요"));
		assertTrue(rows(pageList(other, 1)).startsWith("곰돌이팬\n안녕하세요\n"));
		assertEquals("1", unreadBadge(pageList(other, 1)));

		clickRow(pageList(other, 1), "곰돌이팬");
		ChatActivity reply = launch(ChatActivity.class, nextStarted(other, ChatActivity.class));
		View row = lastRow(reply);
		// Received messages use the left_rl side, and tapping their icon opens the sender's
		// profile.
		assertEquals(View.VISIBLE, row.findViewById(R.id.left_rl).getVisibility());
		assertTrue(texts(row), texts(row).contains("안녕하세요"));
		row.findViewById(R.id.left_rl).findViewById(R.id.icon_iv).performClick();
		assertEquals("kbofan01", nextStarted(reply, ProfilePopupActivity.class).getStringExtra("member_id"));
		send(reply, "반가워요");
		waitFor(() -> mServer.kept("messages").contains("\"sender_id\":\"twins02\",\"receiver_id\":\"kbofan01\""));
		assertEquals(null, unreadBadge(pageList(other, 1)));
	}

	@Test
	public void photoIsSentAfterConfirmAndTheReceiverSavesThenViewsIt() throws Exception {
		ChatListActivity list = openMessages("kbofan01", "pass1234");
		ChatActivity chat = chatWithFriend(list, "쌍둥이");
		// Item 0 of the attach dialog is the camera. The test plays the camera by writing a 40x30
		// PNG to the EXTRA_OUTPUT path before returning RESULT_OK.
		chat.findViewById(R.id.file_ib).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(output.getPath()));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);

		// The photo goes out only after the confirm dialog, and the sender's picture directory
		// then holds exactly one file.
		assertEquals("선택하신 사진을 전송하시겠습니까?", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> mServer.kept("messages").contains("\"photo\""));
		View sent = lastRow(chat);
		assertEquals(View.VISIBLE, sent.findViewById(R.id.right_rl).getVisibility());
		assertEquals(1, C.Directory.Picture(context()).list().length);

		switchMember();
		// Deleting the sender's copy empties the directory, so listFiles()[0] below can only be
		// the receiver's download.
		C.Directory.Picture(context()).listFiles()[0].delete();
		ChatListActivity other = openMessages("twins02", "pass5678");
		selectTab(other, 1);
		waitFor(() -> rows(pageList(other, 1)).contains("이미지를 받았습니다."));
		clickRow(pageList(other, 1), "곰돌이팬");
		ChatActivity received = launch(ChatActivity.class, nextStarted(other, ChatActivity.class));
		View image = lastRow(received).findViewById(R.id.left_rl).findViewById(R.id.image_iv);
		assertEquals(View.VISIBLE, image.getVisibility());

		image.performClick();
		ChatImageMessage message = (ChatImageMessage) received.mMessageManager.getMessages().get(received.mMessageManager.getMessages().size() - 1);
		waitFor(message::isDownloaded);
		File saved = C.Directory.Picture(context()).listFiles()[0];
		assertEquals(saved.getName(), message.mImagePath);
		assertTrue(saved.length() > 0);
		lastRow(received).findViewById(R.id.left_rl).findViewById(R.id.image_iv).performClick();
		Intent view = nextStarted(received, AlbumImageViewActivity.class);
		assertEquals("file://" + saved.getAbsolutePath(), view.getStringExtra("image_url"));
	}

	@Test
	public void galleryPictureWithoutAFilePathIsRefusedWithNotice() {
		ChatActivity chat = chatWithFriend(openMessages("kbofan01", "pass1234"), "쌍둥이");
		chat.findViewById(R.id.file_ib).performClick();
		// Item 1 of the attach dialog is the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
		// a gallery app whose provider gives no file path for the picked picture
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.photos/1")));
		assertEquals("사진을 불러오지 못했습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void receivedAlbumPictureIsStillSentAfterRotationWhileViewing() throws Exception {
		File received = new File(C.Directory.Picture(context()), "received.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", received);
		ActivityController<AlbumActivity> album = Robolectric.buildActivity(AlbumActivity.class, new Intent(context(), AlbumActivity.class)).setup();
		((GridView) album.get().findViewById(R.id.album_gv)).performItemClick(null, 0, 0);
		// The grid click is made before recreate, and the result goes to the recreated activity.
		// Its result intent must still carry the clicked picture's path, so the selection has to
		// survive rotation.
		album.recreate();
		shadowOf(album.get()).callOnActivityResult(12299, Activity.RESULT_OK, new Intent());
		assertEquals(received.getAbsolutePath(), shadowOf(album.get()).getResultIntent().getStringExtra("image_path"));
	}

	@Test
	public void messagesScreenStillEntersDeleteModeAfterRotation() {
		MainActivity main = enterLocation(this, "kbofan01", "pass1234");
		main.findViewById(R.id.message_rl).performClick();
		ActivityController<ChatListActivity> list = Robolectric.buildActivity(ChatListActivity.class, nextStarted(main, ChatListActivity.class)).setup();
		waitFor(() -> rows(pageList(list.get(), 0)).contains("쌍둥이"));
		// After recreate the friends page reloads; the test waits for the row again before
		// entering delete mode.
		list.recreate();
		waitFor(() -> rows(pageList(list.get(), 0)).contains("쌍둥이"));
		list.get().findViewById(R.id.delete_ib).performClick();
		assertEquals(View.VISIBLE, list.get().findViewById(R.id.delete_rl).getVisibility());
	}

	@Test
	public void chatWithoutAnOpenConversationClosesWithNotice() {
		// finishing in onCreate, the activity is never started or shown
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(context(), ChatActivity.class)).create().get();
		assertEquals("대화창을 표시하는데 실패하였습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(chat.isFinishing());
	}
}
