/*
 * Robolectric tests cover the location tab: nearby members, nearby stores, the range, category and
 * club filters, the terms consent, GPS being off, and the map page with its markers and circle.
 * The device's position is faked through the shadow LocationManager, and location state kept in
 * static fields is cleared by reflection before each test. waitWithGps keeps fixes coming from a
 * background thread while a condition is awaited. returnResult hands the result of a finished
 * for-result activity back to its caller. keptMember reads the stub server's stored members to
 * check what the app sent.
 */
package kr.co.telrira.redss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import kr.co.telrira.redss.app.data.MapDataManager;
import kr.co.telrira.redss.app.helper.MyLocationHelper;
import kr.co.telrira.redss.app.scene.LocationTermActivity;
import kr.co.telrira.redss.app.scene.LoginActivity;
import kr.co.telrira.redss.app.scene.MainActivity;
import kr.co.telrira.redss.app.scene.MapActivity;
import kr.co.telrira.redss.app.scene.ProfilePopupActivity;
import kr.co.telrira.redss.app.scene.SearchRangeActivity;
import kr.co.telrira.redss.app.scene.ShareActivity;
import kr.co.telrira.redss.app.scene.StoreDetailActivity;
import kr.co.telrira.redss.app.util.JKLocationManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

public class LocationTest extends AppTest {

	@Before
	public void resetLocation() throws Exception {
		// The statics outlive a single test, so each test starts without an earlier test's map
		// data, fix or helper instance.
		resetStatics();
	}

	/** Location state the app keeps in statics: map data, the last GPS fix, the location helper. */
	static void resetStatics() throws Exception {
		MapDataManager.releaseMapDatas();
		// Clearing the last fix means no position from an earlier test can be used. Clearing the
		// helper's unique instance makes it be built again.
		setStatic(JKLocationManager.class, "mLastLocation", null);
		setStatic(MyLocationHelper.class, "uniqueInstance", null);
	}

	static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		// getDeclaredField reaches private fields. Passing null as the target in set() writes the
		// static value.
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * The last position given to devicePosition. gpsFix reads it, so that the background thread in
	 * waitWithGps keeps reporting the same point.
	 */
	static double sLat, sLng;

	/** The device's GPS on and its position at the given point. */
	static void devicePosition(double lat, double lng) {
		sLat = lat;
		sLng = lng;
		// The provider is enabled before the first fix. The GPS-off test switches it off again
		// afterwards.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		gpsFix();
	}

	static LocationManager locationManager() {
		return (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
	}

	/** One fix of the device's GPS at its position, as the device gives while the app listens. */
	static void gpsFix() {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(sLat);
		loc.setLongitude(sLng);
		loc.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(loc);
	}

	/**
	 * Waits while the device keeps giving fixes, from a thread of its own as a GPS does: the list's
	 * refresh animation runs many frames in one turn of the main looper and moves its clock past a
	 * location request's expiry before the next turn.
	 */
	static void waitWithGps(BooleanSupplier condition) {
		// The thread sends a fix every 5 ms until done is set. It is a daemon thread, so it can
		// never keep the JVM alive.
		AtomicBoolean done = new AtomicBoolean();
		Thread gps = new Thread(() -> {
			while (!done.get()) {
				gpsFix();
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		gps.setDaemon(true);
		gps.start();
		try {
			waitFor(condition);
		} finally {
			// The flag is set in finally, so the thread stops even when waitFor throws.
			done.set(true);
		}
	}

	/** Starts the app logged in through its own auto-login with the given member. */
	static MainActivity startLoggedIn(AppTest test, String id, String pass) {
		// commit() writes synchronously, so the auto-login values are stored before startApp()
		// lets the app read them.
		context().getSharedPreferences("kr.co.telrira.redss.app", Context.MODE_PRIVATE).edit()
				.putBoolean("auto_islogin", true).putString("auto_id", id).putString("auto_pass", pass).commit();
		return test.startApp();
	}

	/** Taps the location tab of the main screen's tab strip and returns the page's enter button (start or terms page). */
	static View openLocationTab(MainActivity main) {
		// The first child of the tab strip holds the tab views. Index 4 is the fifth tab, the
		// location tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tab_pt)).getChildAt(0);
		tabs.getChildAt(4).performClick();
		// Both the start page and the terms page have an enter_ib button, so waiting for it works
		// whichever page the tab shows.
		waitFor(() -> main.findViewById(R.id.enter_ib) != null);
		return main.findViewById(R.id.enter_ib);
	}

	/** Logged in as the given member: the location tab's start button, then the members list. */
	static MainActivity enterLocation(AppTest test, String id, String pass) {
		MainActivity main = startLoggedIn(test, id, pass);
		openLocationTab(main).performClick();
		// Waiting for the members section header ensures the list has data, not just the empty
		// view.
		waitFor(() -> main.findViewById(R.id.list_plv) != null && rows(locationList(main)).contains("주변회원"));
		return main;
	}

	/** The list of the location tab's list page. */
	static ListView locationList(Activity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.list_plv)).getRefreshableView();
	}

	/** What every row of a list's adapter shows, on screen or not. */
	static String rows(ListView lv) {
		// The pull-to-refresh list adds a header, so the adapter is unwrapped to count only data
		// rows.
		ListAdapter adapter = lv.getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		StringBuilder sb = new StringBuilder();
		// getView with a null convertView builds a fresh row for every position, including rows
		// off screen. A null adapter gives an empty string.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			sb.append(texts(adapter.getView(i, null, lv)));
		return sb.toString();
	}

	/** The row of a list that shows the given text. */
	static View row(ListView lv, String text) {
		// Unlike rows(), only rows currently laid out as children of the list are searched.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (texts(lv.getChildAt(i)).contains(text))
				return lv.getChildAt(i);
		}
		// fail() throws, so the return below is never reached; it is there only to satisfy the
		// compiler.
		fail("no row showing " + text + " in\n" + texts(lv));
		return null;
	}

	/** Taps the row of a list that shows the given text. */
	static void clickRow(ListView lv, String text) {
		View row = row(lv, text);
		// The position comes from the list itself, so it includes the header offset that
		// performItemClick expects.
		int pos = lv.getPositionForView(row);
		lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
	}

	/** Hands the result of a finished activity back to the one that started it for a result. */
	static void returnResult(Activity caller, Intent request, Activity finished) {
		// The finished activity must already have called finish, otherwise it has not set its
		// final result.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog counts as none, so a wait can tell when a new dialog is showing.
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Switches the list page to stores and waits for them. */
	static void showStores(MainActivity main) {
		// The member_ib button switches the list from members to stores. The stores load only with
		// a fresh fix, so the wait keeps the GPS going.
		main.findViewById(R.id.member_ib).performClick();
		waitWithGps(() -> rows(locationList(main)).contains("잠실 치킨"));
	}

	static JsonObject keptMember(StubServer server, String id) {
		// kept("members") is the server's member array as JSON. The method returns null when no
		// member has the id.
		for (JsonElement e : JsonParser.parseString(server.kept("members")).getAsJsonArray()) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id))
				return e.getAsJsonObject();
		}
		return null;
	}

	@Test
	public void enterShowsNearbyMembersAndStoresAndSendsMyPosition() {
		// The members list shows the other member 210 m away. The server must then hold this
		// device's exact coordinates for the logged-in member.
		devicePosition(37.5125, 127.072);
		MainActivity main = enterLocation(this, "kbofan01", "pass1234");
		assertEquals("내 프로필\n곰돌이팬\n오늘도 승리!\n주변회원\n쌍둥이\n직관 중\n210 m\n", rows(locationList(main)));
		JsonObject me = keptMember(mServer, "kbofan01");
		assertEquals(37.5125, me.get("lat").getAsDouble(), 1e-9);
		assertEquals(127.072, me.get("lng").getAsDouble(), 1e-9);
		clickRow(locationList(main), "쌍둥이");
		assertEquals("twins02", nextStarted(main, ProfilePopupActivity.class).getStringExtra("member_id"));

		showStores(main);
		String stores = rows(locationList(main));
		// The default range is 3 km, so a store 1950 m away is still listed.
		assertTrue(stores, stores.startsWith("잠실 치킨") && stores.contains("야구 카페") && stores.contains("석촌 분식\n서울시 송파구 석촌동 4\n02-000-0004\n1950 m"));
		assertEquals("전체선택", ((TextView) main.findViewById(R.id.category_bt)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.map_ll).getVisibility());

		clickRow(locationList(main), "잠실 치킨");
		StoreDetailActivity detail = launch(StoreDetailActivity.class, nextStarted(main, StoreDetailActivity.class));
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("야구장 바로 앞 치킨집입니다.") && shown.contains("02-000-0001"));
		// After the detail page opens, every distance in the list must still be a number.
		assertFalse(rows(locationList(main)).contains("NaN"));

		detail.findViewById(R.id.share_ib).performClick();
		Intent share = nextStarted(detail, ShareActivity.class);
		assertEquals("잠실 치킨", share.getStringExtra("share_subject"));
		ShareActivity shareAct = launch(ShareActivity.class, share);
		// The share page starts a chooser that wraps a send intent. Its text begins with the store
		// address.
		Intent chooser = shadowOf(shareAct).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("서울시 송파구 잠실동 1\n\n여기어때요?") && text.contains("곰돌이팬님과 함께"));
	}

	@Test
	public void startSendsLoggedOutUserToLogin() {
		MainActivity main = startApp();
		openLocationTab(main).performClick();
		assertNotNull(nextStarted(main, LoginActivity.class));
		// The logged-out user is sent to login before any map data is loaded.
		assertEquals(null, MapDataManager.getCurrentMapDatas());
	}

	@Test
	public void gpsOffAsksForSettingsAndStaysOnStart() {
		devicePosition(37.5125, 127.072);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity main = startLoggedIn(this, "kbofan01", "pass1234");
		openLocationTab(main).performClick();
		waitFor(() -> dialogMessage() != null);
		assertTrue(dialogMessage(), dialogMessage().startsWith("사용자의 GPS가 꺼져 있습니다."));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A lambda cannot assign a local variable, so a one-slot array carries the started intent
		// out of the wait.
		Intent[] settings = new Intent[1];
		waitFor(() -> (settings[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings[0].getAction());
		// After GPS-off, the start page stays, the list page never appears and no map data is
		// loaded.
		assertNotNull(main.findViewById(R.id.enter_ib));
		assertEquals(null, main.findViewById(R.id.list_plv));
		assertEquals(null, MapDataManager.getCurrentMapDatas());
	}

	@Test
	public void termsMustBeAgreedOnTheServerBeforeTheList() {
		devicePosition(37.5125, 127.072);
		// This member has not agreed to the terms, so the tab shows the terms page and its agree
		// button.
		MainActivity main = startLoggedIn(this, "giants03", "pass9012");
		View agree = openLocationTab(main);
		assertTrue(texts((View) agree.getParent()).contains("위치정보 이용약관에 동의하셔야"));

		agree.performClick();
		Intent request = nextStarted(main, LocationTermActivity.class);
		LocationTermActivity terms = launch(LocationTermActivity.class, request);
		terms.findViewById(R.id.noagree_bt).performClick();
		// Declining is stored on the server as "n", and the list stays closed. Agreeing is stored
		// as "y" before the terms page finishes, and returning its result opens the list and sends
		// the position.
		returnResult(main, request, terms);
		waitFor(() -> true);
		assertEquals("n", keptMember(mServer, "giants03").get("loc_agree_yn").getAsString());
		assertEquals(null, main.findViewById(R.id.list_plv));

		main.findViewById(R.id.enter_ib).performClick();
		Intent again = nextStarted(main, LocationTermActivity.class);
		LocationTermActivity terms2 = launch(LocationTermActivity.class, again);
		terms2.findViewById(R.id.agree_bt).performClick();
		waitFor(terms2::isFinishing);
		assertEquals("y", keptMember(mServer, "giants03").get("loc_agree_yn").getAsString());
		returnResult(main, again, terms2);
		waitWithGps(() -> main.findViewById(R.id.list_plv) != null && rows(locationList(main)).contains("곰돌이팬"));
		assertEquals(37.5125, keptMember(mServer, "giants03").get("lat").getAsDouble(), 1e-9);
	}

	@Test
	public void rangeAndCategoryNarrowTheStoreList() {
		devicePosition(37.5125, 127.072);
		MainActivity main = enterLocation(this, "kbofan01", "pass1234");
		showStores(main);
		assertTrue(rows(locationList(main)).contains("석촌 분식"));
		// 3km is the range before any change. Picking the first option, 1km, must drop the store
		// at 1950 m, stop the refresh, relabel the button and store 1 under location_range.
		assertEquals("3km", ((TextView) main.findViewById(R.id.radius_bt)).getText().toString());

		main.findViewById(R.id.radius_bt).performClick();
		Intent request = nextStarted(main, SearchRangeActivity.class);
		SearchRangeActivity range = launch(SearchRangeActivity.class, request);
		assertEquals("1km", ((TextView) range.findViewById(R.id.first_bt)).getText().toString());
		range.findViewById(R.id.first_bt).performClick();
		returnResult(main, request, range);
		waitWithGps(() -> !rows(locationList(main)).contains("석촌 분식"));
		assertTrue(rows(locationList(main)).contains("잠실 치킨"));
		assertFalse(((PullToRefreshListView) main.findViewById(R.id.list_plv)).isRefreshing());
		assertEquals("1km", ((TextView) main.findViewById(R.id.radius_bt)).getText().toString());
		assertEquals(1, context().getSharedPreferences("kr.co.telrira.redss.app", Context.MODE_PRIVATE).getInt("location_range", 0));

		main.findViewById(R.id.category_bt).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Item 1 of the category dialog is the cafe category, leaving only the cafe 330 m away.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitWithGps(() -> !rows(locationList(main)).contains("잠실 치킨"));
		assertEquals("야구 카페\n서울시 송파구 잠실동 2\n02-000-0002\n330 m\n", rows(locationList(main)));
		assertEquals("카페", ((TextView) main.findViewById(R.id.category_bt)).getText().toString());

		// another category keeps the range: the far restaurant stays out
		main.findViewById(R.id.category_bt).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The list must hold exactly one store, 142 m away.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitWithGps(() -> rows(locationList(main)).contains("잠실 치킨"));
		assertEquals("잠실 치킨\n서울시 송파구 잠실동 1\n02-000-0001\n142 m\n", rows(locationList(main)));
	}

	@Test
	public void clubFilterKeepsOnlyFansOfMyClub() {
		devicePosition(37.5125, 127.072);
		MainActivity main = enterLocation(this, "kbofan01", "pass1234");
		// The club filter must be visible for this member. One tap keeps only the member's own
		// profile, and a second tap brings the other member back.
		assertEquals(View.VISIBLE, main.findViewById(R.id.favor_ll).getVisibility());

		main.findViewById(R.id.favor_ll).performClick();
		waitFor(() -> !rows(locationList(main)).contains("쌍둥이"));
		assertEquals("내 프로필\n곰돌이팬\n오늘도 승리!\n", rows(locationList(main)));

		main.findViewById(R.id.favor_ll).performClick();
		waitFor(() -> rows(locationList(main)).contains("쌍둥이"));
	}

	/** The map page of the location tab's store list. */
	MapActivity openMap(MainActivity main) {
		main.findViewById(R.id.map_ib).performClick();
		return launch(MapActivity.class, nextStarted(main, MapActivity.class));
	}

	static GoogleMap map(MapActivity act) {
		// The map is taken from the SupportMapFragment with the id map on the map page.
		return ((SupportMapFragment) act.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	static Marker marker(GoogleMap map, String title) {
		// The marker is found by title in the map's list of markers. fail() throws when none
		// matches.
		for (Marker m : map.mMarkers)
			if (title.equals(m.mTitle))
				return m;
		fail("no marker " + title);
		return null;
	}

	@Test
	public void mapShowsStoresAroundMeAndOpensAStoresDetail() {
		devicePosition(37.5125, 127.072);
		MainActivity main = enterLocation(this, "kbofan01", "pass1234");
		showStores(main);
		MapActivity mapAct = openMap(main);
		GoogleMap map = map(mapAct);

		// The first of the five markers is the user's own pin at the device's latitude. The single
		// circle has a radius of 3000 m, matching the 3 km range, and the camera starts on the
		// user at zoom 16.8.
		assertEquals(5, map.mMarkers.size());
		assertEquals(37.5125, map.mMarkers.get(0).mPosition.latitude, 1e-9);
		assertEquals(R.drawable.map_user_pin, map.mMarkers.get(0).mIcon.mResourceId);
		assertEquals(37.515, marker(map, "종합운동장 주차장").mPosition.latitude, 1e-9);
		assertEquals(1, map.mCircles.size());
		assertEquals(3000, map.mCircles.get(0).mRadius, 1e-9);
		assertEquals(127.072, map.getCameraPosition().target.longitude, 1e-9);
		assertEquals(16.8f, map.getCameraPosition().zoom, 1e-6);

		Marker cafe = marker(map, "야구 카페");
		// Tapping a marker fills the info view and opens its info window. Tapping the map empties
		// the info view. The detail button then opens the tapped store by its id.
		map.mOnMarkerClickListener.onMarkerClick(cafe);
		ViewGroup info = (ViewGroup) mapAct.findViewById(R.id.infoview_fl);
		assertTrue(texts(info), texts(info).contains("야구 카페\n서울시 송파구 잠실동 2\n02-000-0002"));
		assertTrue(cafe.isInfoWindowShown());

		map.mOnMapClickListener.onMapClick(cafe.mPosition);
		waitFor(() -> info.getChildCount() == 0);
		map.mOnMarkerClickListener.onMarkerClick(marker(map, "잠실 치킨"));
		info.findViewById(R.id.detail_ib).performClick();
		Intent intent = nextStarted(mapAct, StoreDetailActivity.class);
		assertEquals("1", intent.getStringExtra("store_id"));
		StoreDetailActivity detail = launch(StoreDetailActivity.class, intent);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("야구장 바로 앞 치킨집입니다."));

		mapAct.findViewById(R.id.category_bt).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Choosing the cafe category leaves two markers, the user's pin and the one cafe.
		waitWithGps(() -> map.mMarkers.size() == 2);
		assertEquals("야구 카페", map.mMarkers.get(1).mTitle);
		assertEquals("카페", ((TextView) mapAct.findViewById(R.id.category_bt)).getText().toString());
	}

	@Test
	public void mapFocusesATappedStoreReturnsToMeAndRedrawsForANewRange() {
		devicePosition(37.5125, 127.072);
		MainActivity main = enterLocation(this, "kbofan01", "pass1234");
		showStores(main);
		// The location icon of a row opens the map focused on that store, with the camera on the
		// store's latitude and its info window open.
		row(locationList(main), "야구 카페").findViewById(R.id.location_iv).performClick();
		Intent intent = nextStarted(main, MapActivity.class);
		assertEquals("2", intent.getStringExtra("store_id"));
		MapActivity mapAct = launch(MapActivity.class, intent);
		GoogleMap map = map(mapAct);
		assertEquals(37.51, map.getCameraPosition().target.latitude, 1e-9);
		assertTrue(marker(map, "야구 카페").isInfoWindowShown());
		assertTrue(texts(mapAct.findViewById(R.id.infoview_fl)).contains("야구 카페"));

		// The reset button searches again around the device's position and announces this in a
		// toast. The camera goes back to the device's position, and all five markers are drawn.
		mapAct.findViewById(R.id.reset_bt).performClick();
		waitWithGps(() -> "현재 내위치 기준으로 검색하였습니다.".equals(latestToast()));
		assertEquals(37.5125, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(5, map.mMarkers.size());

		mapAct.findViewById(R.id.radius_bt).performClick();
		Intent request = nextStarted(mapAct, SearchRangeActivity.class);
		SearchRangeActivity range = launch(SearchRangeActivity.class, request);
		range.findViewById(R.id.first_bt).performClick();
		returnResult(mapAct, request, range);
		// A 1 km range redraws the circle at 1000 m. One store lies beyond it, so five markers
		// become four.
		waitWithGps(() -> map.mCircles.size() == 1 && map.mCircles.get(0).mRadius == 1000);
		assertEquals("1km", ((TextView) mapAct.findViewById(R.id.radius_bt)).getText().toString());
		assertEquals(4, map.mMarkers.size());
	}
}
