/*
 * Tests the app's shared helpers through the classes that use them: TeamDataManager's parsing into
 * its two maps, JKNotificationCenter's dispatch by code, date parsing and formatting in the news,
 * column and post data classes, and team logos loaded from the server and kept on disk.
 * TeamDataManager is a singleton shared across the JVM, so the tests that fill it clear its maps
 * and delete its backup file when they finish.
 */
package kr.co.telrira.redss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.data.ColumnData;
import kr.co.telrira.redss.app.data.ColumnDataArray;
import kr.co.telrira.redss.app.data.NewsData;
import kr.co.telrira.redss.app.data.NewsDataArray;
import kr.co.telrira.redss.app.data.PostData;
import kr.co.telrira.redss.app.data.TeamDataManager;
import kr.co.telrira.redss.app.util.JKNotificationCenter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The rules the shared util classes give the app, through the classes that rest on them. */
public class UtilRulesTest extends AppTest {

	/**
	 * Parses text that must be a JSON object; getAsJsonObject throws if the top level is an array
	 * or a primitive.
	 */
	private static JsonObject json(String text) {
		return JsonParser.parseString(text).getAsJsonObject();
	}

	@Test
	public void teamsFoundByCodeAndMissingFieldsReadAsEmpty() throws Exception {
		TeamDataManager teams = TeamDataManager.getInstance();
		// Both maps belong to the singleton, so anything left by an earlier test is cleared first.
		teams.mTeams.clear();
		teams.mAllTeams.clear();
		// Covers three cases: OB has no icon_url, LG has a null name, and ALL has type K instead
		// of T.
		JSONObject list = new JSONObject("{\"data\":[{\"code\":\"OB\",\"name\":\"두산\",\"type\":\"T\"},"
				+ "{\"code\":\"LG\",\"name\":null,\"type\":\"T\",\"icon_url\":\"x.png\"},{\"code\":\"ALL\",\"type\":\"K\"}]}");
		teams.parseFromData(list);

		// Missing or null fields read as "", mTeams keeps only type T entries, and mAllTeams keeps
		// every entry.
		assertEquals("두산", teams.mTeams.get("OB").mName);
		assertEquals("", teams.mTeams.get("OB").mIconUrl);
		assertEquals("", teams.mTeams.get("LG").mName);
		assertEquals("x.png", teams.mTeams.get("LG").mIconUrl);
		assertNull(teams.mTeams.get("ALL"));
		assertEquals("", teams.mAllTeams.get("ALL").mName);
		assertNull(teams.mAllTeams.get("HH"));

		// a refresh replaces the list rather than adding to it
		teams.parseFromData(list);
		// Parsing the same three entries again leaves 3 and 2 entries, not 6 and 4.
		assertEquals(3, teams.mAllTeams.size());
		assertEquals(2, teams.mTeams.size());

		// leave no made-up teams to later tests in this JVM: neither in the lists nor in their backup file
		teams.mTeams.clear();
		teams.mAllTeams.clear();
		new File(C.Directory.Backup(null), "_teams_back").delete();
	}

	@Test
	public void notificationsGoByCodeAndSurviveAnObserverRemovingItself() {
		// Two separate codes show that a notification reaches only the observers of its own code.
		final int code = 0x7F01, other = 0x7F02;
		final JKNotificationCenter center = JKNotificationCenter.getInstance();
		final ArrayList<String> told = new ArrayList<String>();
		JKNotificationCenter.JKNotificationObserver once = new JKNotificationCenter.JKNotificationObserver() {
			@Override
			public void onNotification(int c, Object sender, HashMap<String, Object> data) {
				told.add("once " + data.get("n"));
				center.removeObserver(this);
			}
		};
		JKNotificationCenter.JKNotificationObserver always = (c, sender, data) -> told.add("always " + data.get("n"));
		JKNotificationCenter.JKNotificationObserver elsewhere = (c, sender, data) -> told.add("elsewhere");
		center.addObserver(code, once);
		// always is added twice, but it appears once per send in the result, so a repeated add is
		// ignored.
		center.addObserver(code, always);
		center.addObserver(code, always);
		center.addObserver(other, elsewhere);

		for (int n = 1; n <= 2; n++) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("n", n);
			center.sendNotification(code, null, data);
		}
		center.removeObserver(always);
		center.removeObserver(elsewhere);

		// Trace: send 1 calls once, then always, in the order they were added, and once removes
		// itself during its own callback. Send 2 then reaches only always. elsewhere never runs
		// because code 0x7F02 is never sent.
		assertEquals("[once 1, always 1, always 2]", told.toString());
	}

	@Test
	public void newsColumnAndPostDatesParsedAndShown() {
		// Formatting the current time to the second gives an entry that counts as new, unlike the
		// fixed 2018 dates.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// Four cases: a full date-time, a date only with a separate write_date, unparsable text,
		// and now. Dates come out as yyyy.MM.dd, and unparsable text gives "" and is not new.
		ArrayList<NewsData> news = new NewsDataArray().parseFromNetworkResult(json("{\"data\":["
				+ "{\"publish_date\":\"2018-06-03 11:30:00\"},{\"publish_date\":\"2018-06-04\",\"write_date\":\"2018-06-05\"},"
				+ "{\"publish_date\":\"어제\"},{\"publish_date\":\"" + now + "\"}]}"));
		assertEquals("2018.06.03", news.get(0).getUpdateDateString());
		assertFalse(news.get(0).isNewData());
		assertEquals("2018.06.04", news.get(1).getUpdateDateString());
		assertEquals("2018.06.05", news.get(1).getWriteDateString());
		assertEquals("", news.get(2).getUpdateDateString());
		assertFalse(news.get(2).isNewData());
		assertTrue(news.get(3).isNewData());

		ArrayList<ColumnData> columns = new ColumnDataArray().parseFromNetworkResult(json("{\"data\":["
				+ "{\"publish_date\":\"2018-06-01 08:00\",\"insertDate\":\"2018-06-02\"}]}"));
		assertEquals("2018.06.01", columns.get(0).getUpdateDateString());
		assertEquals("2018.06.02", columns.get(0).getWriteDateString());

		ArrayList<PostData> posts = PostData.parseArray(json("{\"data\":{\"best\":["
				+ "{\"regdt\":\"2018-06-05 14:07:09\"},{\"regdt\":\"2018-06-05 14:07:09.0\"},{\"regdt\":\"2018-06-05\"}]}}"), "best");
		assertEquals("06.05 14:07", posts.get(0).getRegdt());
		assertEquals("06.05 14:07", posts.get(1).getRegdt());
		assertEquals("", posts.get(2).getRegdt());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void teamLogoWithUpperCaseExtensionShowsAgainOnTheNextScreen() throws Exception {
		TeamDataManager teams = TeamDataManager.getInstance();
		teams.parseFromData(new JSONObject("{\"data\":[{\"code\":\"OB\",\"type\":\"T\",\"icon_url\":\""
				+ mServer.baseUrl() + "/img/club/OB.PNG\"}]}"));
		// Resetting MarkerPath and deleting any OB.PNG there means the first adjustTeamLogo starts
		// without a stored copy. The second call must then show the logo stored under its
		// upper-case extension.
		C.Directory.MarkerPath = null;
		new File(C.Directory.Marker(context()), "OB.PNG").delete();
		ImageView first = new ImageView(context()), next = new ImageView(context());
		teams.mTeams.get("OB").adjustTeamLogo(first);
		waitFor(() -> first.getDrawable() != null);
		teams.mTeams.get("OB").adjustTeamLogo(next);
		waitFor(() -> next.getDrawable() != null);

		teams.mTeams.clear();
		teams.mAllTeams.clear();
		new File(C.Directory.Backup(null), "_teams_back").delete();
	}
}
