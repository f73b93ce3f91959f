package kr.co.telrira.redss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import kr.co.telrira.redss.app.data.MemberJoin;
import kr.co.telrira.redss.app.data.NewsData;
import kr.co.telrira.redss.app.data.NewsDataArray;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.MARKETNetwork;
import kr.co.telrira.redss.app.network.core.JKNetwork;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;

import org.json.JSONObject;
import org.junit.Test;

/** The app's network classes against the replacement server. */
public class NetworkTest extends AppTest {

	private static class Reply extends KBOHttpResponseHandler {
		boolean mDone, mFail;

		@Override
		public void onResult(int statusCode, Throwable error, boolean fail) {
			mFail = fail;
			mDone = true;
		}
	}

	private static class OldReply extends KBOHttpResponseHandler_old {
		boolean mDone;
		String mError;

		@Override
		public void onResult(int statusCode, Throwable error, boolean fail) {
			mError = fail ? String.valueOf(error == null ? null : error.getMessage()) : null;
			mDone = true;
		}
	}

	private static OldReply await(OldReply reply) {
		waitFor(() -> reply.mDone);
		return reply;
	}

	@Test
	public void joinedMemberLogsInAndReadsProfileBack() {
		MemberJoin join = new MemberJoin();
		join.setUserId("newfan09");
		join.setUserName("최야구");
		join.setPwd("pw0909");
		join.setPhoneNum("01099998888");
		join.setEmail("fan09@mail.example");
		join.setSex("1");
		join.setTeamIf("LG");
		join.setBirthYear("1999");
		join.setBirth("0303");
		Reply joined = new Reply();
		MARKETNetwork.nonBlockNetwork().insertMemberInfo(join, joined);
		waitFor(() -> joined.mDone);
		assertFalse(joined.mFail);

		assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.",
				await(loginReply("newfan09", "wrong")).mError);
		OldReply login = await(loginReply("newfan09", "pw0909"));
		assertEquals(null, login.mError);
		assertEquals("newfan09", login.getResult().optString("userid"));

		OldReply profile = new OldReply();
		KBONetwork_old.nonBlockNetwork().getUserProfile("newfan09", profile);
		JSONObject data = await(profile).getResult().optJSONObject("data");
		assertEquals("최야구", data.optString("name"));
		assertEquals("1999-03-03", data.optString("birthday"));
		assertEquals("m", data.optString("sex"));
		assertEquals("LG", data.optString("favor_team"));
		assertEquals("dk09", data.optString("device_key"));
	}

	private static OldReply loginReply(String id, String password) {
		OldReply reply = new OldReply();
		KBONetwork_old.nonBlockNetwork().login(id, password, "dk09", reply);
		return reply;
	}

	@Test
	public void newsPagedAndSortedByViews() {
		NewsDataArray news = new NewsDataArray();
		news.setSort("view");
		news.setItemCountPerPage(4);
		Reply first = new Reply();
		news.updateFirstPage(context(), first);
		waitFor(() -> first.mDone);
		assertEquals(6, news.getTotalCount());
		assertTrue(news.hasNextPage());

		Reply next = new Reply();
		news.updateNextPage(context(), next);
		waitFor(() -> next.mDone);
		assertFalse(next.mFail);
		ArrayList<String> order = new ArrayList<String>();
		for (NewsData item : news)
			order.add(item.getUidx() + " " + item.getViewCount());
		assertEquals("[n103 2410, n101 1520, n105 1190, n106 970, n102 830, n104 640]", order.toString());
		assertFalse(news.hasNextPage());
	}

	@Test
	public void serverSettingRewritesUrlsOnlyWhenSet() {
		JKNetwork net = new JKNetwork();
		JKNetwork.NetworkContent content = net.new NetworkContent();
		content.mUrl = "https://api.example/linenews";
		content.mSendType = JKNetwork.HTTP.GET;
		Reply reply = new Reply();
		content.mHandler = reply;
		net.send(content);
		waitFor(() -> reply.mDone);
		assertEquals(mServer.baseUrl() + "/api.example/linenews", content.mUrl);
		assertFalse(reply.mFail);
		assertTrue(mServer.requests().contains("GET /api.example/linenews"));
		assertEquals(mServer.baseUrl() + "/10.94.1.216/ad/p/in/v1_0/VTREQ", JKNetwork.serverUrl("http://10.94.1.216/ad/p/in/v1_0/VTREQ"));

		System.clearProperty("kbo.server");
		assertEquals("https://api.example/linenews", JKNetwork.serverUrl("https://api.example/linenews"));
		assertEquals("http://10.94.1.216/ad/p/in/v1_0/VTREQ", JKNetwork.serverUrl("http://10.94.1.216/ad/p/in/v1_0/VTREQ"));
	}
}
