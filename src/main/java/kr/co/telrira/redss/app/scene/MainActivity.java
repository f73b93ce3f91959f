/*
 * Hosts the tab pager and a shared top bar. Each time a page is selected, the bar is reset and the
 * page then adjusts it through OnTopMenuListener. The back key is handled in layers: the end
 * popup, the action menu, the page's own overlay, web history, a return to the first tab, and
 * finally showing the end popup, from which the next back exits. Pushes arrive two ways: a live
 * receiver registered in onCreate handles those received while open, and run_from_gcm extras
 * forwarded by the intro carry tapped notifications. onCreate opens ActivityValidateCheck and
 * onDestroy resets it, so the gate is open exactly while this screen exists.
 */
package kr.co.telrira.redss.app.scene;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.astuetz.PagerSlidingTabStrip;

import java.util.HashMap;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.MainViewPagerAdapter;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.core.ActivityValidateCheck;
import kr.co.telrira.redss.app.core.KBOFragmentActivity;
import kr.co.telrira.redss.app.core.KBOWebFragment;
import kr.co.telrira.redss.app.core.VideoEnabledWebChromeClient;
import kr.co.telrira.redss.app.custom.EndPopupView;
import kr.co.telrira.redss.app.custom.JKActionMenu;
import kr.co.telrira.redss.app.custom.KBOViewPager;
import kr.co.telrira.redss.app.data.AdvertiseData;
import kr.co.telrira.redss.app.data.AdvertiseManager;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.database.KBODatabase;
import kr.co.telrira.redss.app.gcm.GcmRegister;
import kr.co.telrira.redss.app.gcm.KBOGcmReceiver;
import kr.co.telrira.redss.app.helper.MessageNetworkHelper;
import kr.co.telrira.redss.app.helper.PushActionHelper;
import kr.co.telrira.redss.app.helper.SharedPrefHandler;
import kr.co.telrira.redss.app.util.JKNotificationCenter;

/**
 * Tab host: home, shop, tickets, fan zone, location (MainViewPagerAdapter) under a top bar
 * (search, more menu, messages) whose buttons and action menu each tab sets up through
 * OnTopMenuListener. While this screen lives, the popups built on KBOActivity and
 * KBOFragmentActivity are allowed to run (ActivityValidateCheck).
 */
public class MainActivity extends KBOFragmentActivity implements View.OnClickListener, PagerSlidingTabStrip.OnPageChangeExtListener {

	/**
	 * The page shown gets the top bar and the action menu each time it is selected.
	 */
	public interface OnTopMenuListener {
		public void onUpdateTopMenu(ViewGroup layout, JKActionMenu actionMenu);
	}

	/**
	 * The page shown hears the back key first.
	 */
	public interface OnBackListener {
		public void onBack();
	}

	public KBOViewPager mTab;
	private PagerSlidingTabStrip mTabStrip;
	private MainViewPagerAdapter mPagerAdapter;

	private RelativeLayout main_rl;
	private ViewGroup mTopMenuLayout;
	private JKActionMenu mActionMenu;
	private View mActionMenuButton;
	private ImageView message_new_iv;

	/**
	 * Non-null only while the end popup view is attached to main_rl; closeEndPopup removes the
	 * view and clears this field.
	 */
	private EndPopupView mEndPopupView;

	/**
	 * Unread message arrived (8192): refreshes the badge on the message button.
	 */
	public JKNotificationCenter.JKNotificationObserver messageReceived = new JKNotificationCenter.JKNotificationObserver() {
		@Override
		public void onNotification(int notificationCode, Object sender, HashMap<String, Object> notificationData) {
			updateMessageBadge();
		}
	};

	/**
	 * Closes every screen above the main screen. Without a main screen the app starts over from
	 * the intro.
	 */
	public static void closeAllActivity(Activity act) {
		Intent intent;
		// If the main screen is alive, CLEAR_TOP with SINGLE_TOP pops every screen above it and
		// reuses it. Otherwise the whole task is cleared and restarted from the intro, which runs
		// the full start-up chain again.
		if (ActivityValidateCheck.isValidate()) {
			intent = new Intent(act, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		} else {
			intent = new Intent(act, IntroActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before KBOFragmentActivity checks it.
		ActivityValidateCheck.setValidateOK();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		main_rl = (RelativeLayout) findViewById(R.id.main_rl);
		mTopMenuLayout = (ViewGroup) findViewById(R.id.main_top_rl);
		mActionMenu = (JKActionMenu) findViewById(R.id.main_actionmenu);
		mActionMenuButton = findViewById(R.id.actionmenu_ib);
		message_new_iv = (ImageView) findViewById(R.id.message_new_iv);

		findViewById(R.id.topmenu_ib).setOnClickListener(this);
		findViewById(R.id.message_rl).setOnClickListener(this);
		mActionMenuButton.setOnClickListener(this);

		mTab = (KBOViewPager) findViewById(R.id.main_vp);
		mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.main_tab_pt);
		// The pages are always looked up through mPagerAdapter.getItem below, so top menu setup,
		// back handling and click routing all follow the adapter's fragments.
		mPagerAdapter = new MainViewPagerAdapter(getSupportFragmentManager(), this);
		mTab.setAdapter(mPagerAdapter);
		mTabStrip.setViewPager(mTab);
		// Page changes come through the tab strip's extended listener, which adds onPageReloaded
		// to the usual pager callbacks.
		mTabStrip.setOnPageChangeListener(this);

		// onBackPressed reads this stored flag. A stale true left from an earlier run would make
		// the first back press close the app, so it is cleared here.
		SharedPrefHandler.getInstance(this).setEndPopupYn(false);
		// The first page shown gets its top menu now; later pages get theirs in onPageSelected.
		updateTopMenu(mTab.getCurrentItem());

		// push
		GcmRegister.registerGcm(this);
		// Pushes received while this screen lives are handled in the app through innerPush. The
		// receiver is unregistered in onDestroy.
		KBOGcmReceiver.register(this, new KBOGcmReceiver.OnGcmReceived() {
			@Override
			public void onGcmReceived(Intent intent) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					new PushActionHelper(extras).innerPush(MainActivity.this);
				}
			}
		});
		JKNotificationCenter.getInstance().addObserver(C.Notification.ReceivedMessage, messageReceived);

		// A recreated screen skips this block, so the start popup, the push action and the
		// tutorial check do not run again.
		if (savedInstanceState == null) {
			// A launch from a tapped push shows no start popup; the tutorial check runs either
			// way.
			if (!handlePushIntent(getIntent())) {
				showStartPopup();
			}
			showTutorial();
		}
	}

	/**
	 * Tutorial on first run (TutorialActivity clears tutorial_show), over this screen so that its
	 * join button finds the activity gate open.
	 */
	private void showTutorial() {
		// tutorial_show defaults to true, so a first run with no saved value shows the tutorial.
		if (getSharedPreferences("kr.co.telrira.redss.app", MODE_PRIVATE).getBoolean("tutorial_show", true)) {
			startActivity(new Intent(this, TutorialActivity.class));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current for later reads, and any push in the new intent is
		// handled right away.
		setIntent(intent);
		handlePushIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateMessageBadge();
	}

	@Override
	protected void onDestroy() {
		// Teardown runs in reverse order of onCreate's setup, and resetValidate comes last before
		// super so the gate stays open until everything else is released.
		JKNotificationCenter.getInstance().removeObserver(messageReceived);
		KBOGcmReceiver.unRegister();
		if (mPagerAdapter != null) {
			mPagerAdapter.releaseResource();
		}
		ActivityValidateCheck.resetValidate();
		super.onDestroy();
	}

	/**
	 * The main screen is never closed by the validate check.
	 */
	@Override
	protected boolean invalidatedActivity() {
		return false;
	}

	/**
	 * A tapped notification reaches here through the intro (run_from_gcm plus the push extras).
	 */
	private boolean handlePushIntent(Intent intent) {
		if (intent == null || !intent.getBooleanExtra("run_from_gcm", false)) {
			return false;
		}
		// The flag is removed so a later read of this same intent does not run the push action a
		// second time.
		intent.removeExtra("run_from_gcm");

		Bundle extras = intent.getExtras();
		if (extras != null) {
			// statusPush handles a tapped notification; pushes received while the screen is open
			// go through innerPush instead.
			new PushActionHelper(extras).statusPush(this);
		}
		// Returns true even when there were no extras, so a push launch still skips the start
		// popup.
		return true;
	}

	/**
	 * Start popup: the "start-popup" banner, at most once a day.
	 */
	private void showStartPopup() {
		SharedPrefHandler prefHandler = SharedPrefHandler.getInstance(this);
		if (!prefHandler.getStartPopupYn() || !AdvertiseManager.getInstance().existBanners("start-popup")) {
			return;
		}
		final AdvertiseData banner = AdvertiseManager.getInstance().nextBanner(this, "start-popup");
		// Today's date is saved as soon as a banner is picked, so the popup counts as shown for
		// today whatever the user then does.
		prefHandler.setStartPopupYnDate(prefHandler.getToDay());

		ImageView image = new ImageView(this);
		image.setAdjustViewBounds(true);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		banner.showContent(image);

		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setView(image)
				.setPositiveButton("닫기", null)
				.create();
		// Tapping the image closes the dialog and follows the banner link; the close button only
		// dismisses it.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				banner.activeLink(MainActivity.this);
			}
		});
		dialog.show();
		// The banner view is counted only after the dialog is shown.
		banner.updateViewStats(this);
	}

	private void updateMessageBadge() {
		if (message_new_iv == null)
			return;

		// Unread state comes from the local database and is checked only for a logged-in user, so
		// a logged-out user never sees the badge. The database is opened and closed on every call,
		// and this runs on each resume and each message notification.
		boolean unread = false;
		UserInformation user = UserInformation.getInstance();
		if (user.isLogin()) {
			KBODatabase db = new KBODatabase(this);
			unread = db.existUnreadMessage(user.getUserID());
			db.close();
		}
		message_new_iv.setVisibility(unread ? View.VISIBLE : View.GONE);
	}

	private Fragment currentFragment() {
		return mPagerAdapter.getItem(mTab.getCurrentItem());
	}

	/**
	 * Puts the top bar back to its plain state, then lets the page shown change it.
	 */
	private void updateTopMenu(int position) {
		// The bar is reset first so nothing a previous page changed carries over: search and the
		// more menu are shown and the message button is hidden. Search clicks come to this
		// activity and reach the page through the default case of onClick.
		View search = mTopMenuLayout.findViewById(R.id.top_search_ib);
		search.setVisibility(View.VISIBLE);
		search.setOnClickListener(this);
		mTopMenuLayout.findViewById(R.id.topmenu_ib).setVisibility(View.VISIBLE);
		mTopMenuLayout.findViewById(R.id.message_rl).setVisibility(View.GONE);

		hideActionMenu();
		// Comparing the first child before and after the page's callback shows whether the page
		// put its own menu in. For example, an empty menu gives null before; if the page adds
		// items, a view appears after, so the button shows. A page that leaves the menu alone
		// keeps the same first child, so the button hides.
		View menuBefore = mActionMenu.getChildCount() > 0 ? mActionMenu.getChildAt(0) : null;

		Fragment fragment = mPagerAdapter.getItem(position);
		if (fragment instanceof OnTopMenuListener) {
			((OnTopMenuListener) fragment).onUpdateTopMenu(mTopMenuLayout, mActionMenu);
		}

		// The menu button shows only for a page that put its own menu in.
		View menuAfter = mActionMenu.getChildCount() > 0 ? mActionMenu.getChildAt(0) : null;
		mActionMenuButton.setVisibility(menuAfter != menuBefore ? View.VISIBLE : View.GONE);
	}

	private void hideActionMenu() {
		mActionMenu.setVisibility(View.GONE);
		mActionMenuButton.setSelected(false);
	}

	/**
	 * Shows the exit banner over main_rl and stores a flag that it is up; the next back press then
	 * closes the app. Tapping the popup closes it instead.
	 */
	private void showEndPopup() {
		AdvertiseData banner = AdvertiseManager.getInstance().nextBanner(this, "exit-popup");
		mEndPopupView = EndPopupView.showPopupView(this, main_rl, banner);
		mEndPopupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeEndPopup();
			}
		});
		SharedPrefHandler.getInstance(this).setEndPopupYn(true);
	}

	private void closeEndPopup() {
		if (mEndPopupView != null) {
			main_rl.removeView(mEndPopupView);
			mEndPopupView = null;
		}
		SharedPrefHandler.getInstance(this).setEndPopupYn(false);
	}

	@Override
	public void onBackPressed() {
		// 종료 팝업이 떠 있으면 종료
		if (SharedPrefHandler.getInstance(this).isEndPopupYn()) {
			// closeEndPopup runs before finish, so the stored flag is false again when the app
			// closes.
			closeEndPopup();
			finish();
			return;
		}

		if (mActionMenu.getVisibility() == View.VISIBLE) {
			hideActionMenu();
			return;
		}

		Fragment fragment = currentFragment();

		// The page closes its own overlay (e.g. the record popup of the home page).
		if (fragment instanceof OnBackListener) {
			// The page reports nothing back, so a change in main_rl's child count is taken to mean
			// it closed an overlay. If the count is unchanged, back handling goes on to the next
			// layer.
			int childCount = main_rl.getChildCount();
			((OnBackListener) fragment).onBack();
			if (main_rl.getChildCount() != childCount) {
				return;
			}
		}

		if (fragment instanceof KBOWebFragment) {
			KBOWebFragment webFragment = (KBOWebFragment) fragment;
			// When there is web history, a full-screen video client gets the back key first, and
			// the page goes back only if the client did not use it. Either way the key is consumed
			// here.
			if (webFragment.enableGoBack()) {
				WebChromeClient client = webFragment.mWebView.getWebChromeClient();
				if (!(client instanceof VideoEnabledWebChromeClient) || !((VideoEnabledWebChromeClient) client).onBackPressed()) {
					webFragment.mWebView.goBack();
				}
				return;
			}
		}

		// Any other tab returns to the first tab; only the first tab opens the end popup.
		if (mTab.getCurrentItem() != 0) {
			mTab.setCurrentItem(0);
			return;
		}

		showEndPopup();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topmenu_ib:
			hideActionMenu();
			startActivity(new Intent(this, EtcMenuActivity.class));
			break;
		case R.id.message_rl:
			if (!UserInformation.getInstance().isLogin()) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("chat_room_show", true);
				startActivity(intent);
			} else {
				MessageNetworkHelper.enterNest(this, null, null, false);
			}
			break;
		case R.id.actionmenu_ib:
			if (mActionMenu.getVisibility() == View.VISIBLE) {
				hideActionMenu();
			} else {
				mActionMenu.showMenu();
			}
			break;
		default: {
			// top_search_ib and the like belong to the page shown
			Fragment fragment = currentFragment();
			if (fragment instanceof View.OnClickListener) {
				((View.OnClickListener) fragment).onClick(v);
			}
		}
			break;
		}
	}


	/***********************
	 *
	 * 	Implements : OnPageChangeExtListener (PagerSlidingTabStrip)
	 *
	 ***********************/

	@Override
	public void onPageSelected(int position) {
		// Switching tabs removes an end popup that is still showing and clears its flag, then
		// rebuilds the top bar for the new page.
		closeEndPopup();
		updateTopMenu(position);
	}

	@Override
	public void onPageReloaded(int position) {
		// Only the fan zone and market pages reload their first page; other pages ignore a reload.
		Fragment fragment = mPagerAdapter.getItem(position);
		if (fragment instanceof FanZoneFragment) {
			((FanZoneFragment) fragment).loadFirstPage();
		} else if (fragment instanceof MarketWebFragment) {
			((MarketWebFragment) fragment).loadFirstPage();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
