/*
 * Builds one request description per server endpoint of the app's API. Each public method fills a
 * fresh NetworkContent with the endpoint URL from urlWithMethod, a response handler, the HTTP verb
 * and, where needed, form parameters. It then passes the object to createdNetworkContent and
 * returns it, so anything a subclass does in that hook happens before the caller gets the object.
 * The methods share no state besides the base URL set in the constructor. Paged lists take number
 * and offset and send both unchanged as parameters.
 */
package kr.co.telrira.redss.app.network;

import android.os.Build;

import com.loopj.android.http.RequestParams;

import kr.co.telrira.redss.app.network.core.JKNetwork;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;

public class KBOProtocol extends JKNetwork
{
	/**
	 * Sets the base URL in the constructor so it is in place before any request method calls
	 * urlWithMethod.
	 */
	public KBOProtocol()
	{
		setBaseUrl("https://api.example/");
	}

	/**
	 * Registers or replaces a push token with a PUT to v2/tokens. It sends both the new and the
	 * previous device key, along with the platform, the package name, the OS release string from
	 * Build.VERSION.RELEASE, the device model from Build.MODEL and the app version.
	 */
	public NetworkContent updateGCMTokens(String token, String deviceKey, String oldDeviceKey, String packageName, String currentVersion, KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();
		content.mUrl = urlWithMethod("v2/tokens");
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.PUT;
		content.mParams = new RequestParams();
		content.mParams.put("token", token);
		content.mParams.put("ndk", deviceKey);
		content.mParams.put("odk", oldDeviceKey);
		content.mParams.put("platform", "android");
		content.mParams.put("package_name", packageName);
		content.mParams.put("sw_info", Build.VERSION.RELEASE);
		content.mParams.put("hw_info", Build.MODEL);
		content.mParams.put("app_version", currentVersion);

		// The hook runs only after every field and parameter is set, so whatever it does sees the
		// finished request; every method in this class keeps that order.
		createdNetworkContent(content);

		return content;
	}

	/**
	 * Asks about the installed version under versions, with android as the extra URL argument.
	 * Unlike most methods here, the handler is the old handler type, and it is stored in the same
	 * mHandler field.
	 */
	public NetworkContent appUpdateCheck(String currentVersion, String packageName, KBOHttpResponseHandler_old handler)
	{
		NetworkContent content = new NetworkContent();
		content.mUrl = urlWithMethod("versions", "android");
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.GET;
		content.mParams = new RequestParams();
		content.mParams.put("app_version", currentVersion);
		content.mParams.put("package_name", packageName);

		createdNetworkContent(content);

		return content;
	}

	public NetworkContent getUserProfile(String userid, KBOHttpResponseHandler_old handler)
	{
		NetworkContent content = new NetworkContent();

		// The array gives the values that follow members in the URL, in order: the user id first,
		// then info. This endpoint sends no form parameters, so mParams is left unset.
		String[] urlparam = { userid, "info" };
		content.mUrl = urlWithMethod("members", urlparam);

		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.GET;

		createdNetworkContent(content);

		return content;
	}

	public NetworkContent linenews(KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();
		content.mUrl = urlWithMethod("linenews");
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.GET;

		createdNetworkContent(content);

		return content;
	}

	/**
	 * Fetches one page of the news list with optional sorting and filtering.
	 */
	public NetworkContent news(String sort, String within, int number, int offset, KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();
		content.mUrl = urlWithMethod("v2/news");
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.GET;

		// A null sort falls back to date, so sortby is always sent; an empty string is not
		// replaced and is sent as is.
		if (sort == null) {
			sort = "date";
		}

		content.mParams = new RequestParams();
		content.mParams.put("sortby", sort);
		// within is sent only when it is non-null and non-empty. For example, news(null, "", 20,
		// 40, h) sends sortby=date, number=20 and offset=40, with no within.
		if (within != null && within.length() > 0) {
			content.mParams.put("within", within);
		}
		content.mParams.put("number", number);
		content.mParams.put("offset", offset);

		createdNetworkContent(content);

		return content;
	}

	/**
	 * Lists news for one user, passing the user id as the uid parameter rather than in the URL.
	 */
	public NetworkContent my_news(String userid, int number, int offset, KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();
		content.mUrl = urlWithMethod("my/news");
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.GET;

		content.mParams = new RequestParams();
		content.mParams.put("uid", userid);
		content.mParams.put("number", number);
		content.mParams.put("offset", offset);

		createdNetworkContent(content);

		return content;
	}

	/**
	 * Fetches one news item; its id is the second argument to urlWithMethod, and no parameters are
	 * sent.
	 */
	public NetworkContent news_uidx(String uidx, KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();
		content.mUrl = urlWithMethod("news", uidx);
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.GET;

		createdNetworkContent(content);

		return content;
	}

	public NetworkContent kbonews(int number, int offset, KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();
		content.mUrl = urlWithMethod("kbonews");
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.GET;

		content.mParams = new RequestParams();
		content.mParams.put("number", number);
		content.mParams.put("offset", offset);

		createdNetworkContent(content);

		return content;
	}

	/**
	 * Fetches one item under kbonews by its id, following the same pattern as news_uidx, with no
	 * parameters.
	 */
	public NetworkContent kbonews_idx(String news_idx, KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();
		content.mUrl = urlWithMethod("kbonews", news_idx);
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.GET;

		createdNetworkContent(content);

		return content;
	}

	/**
	 * Notices are paged the same way as kbonews, with number and offset as the only parameters.
	 */
	public NetworkContent kbonotices(int number, int offset, KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();
		content.mUrl = urlWithMethod("kbonotices");
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.GET;

		content.mParams = new RequestParams();
		content.mParams.put("number", number);
		content.mParams.put("offset", offset);

		createdNetworkContent(content);

		return content;
	}

	public NetworkContent clubs(KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();
		content.mUrl = urlWithMethod("clubs");
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.GET;

		createdNetworkContent(content);

		return content;
	}

	public NetworkContent kboapps(KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();
		content.mUrl = urlWithMethod("apps");
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.GET;

		content.mParams = new RequestParams();
		// The apps list is filtered by platform, which is fixed to android here.
		content.mParams.put("platform", "android");

		createdNetworkContent(content);

		return content;
	}

	public NetworkContent webzine(KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();
		content.mUrl = urlWithMethod("magazines");
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.GET;

		createdNetworkContent(content);

		return content;
	}

	/**
	 * The teams list takes no parameters, so mParams stays unset, as it does in clubs, webzine and
	 * menus.
	 */
	public NetworkContent getTeams(KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();
		content.mUrl = urlWithMethod("teams");
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.GET;

		createdNetworkContent(content);

		return content;
	}

	/**
	 * Access statistics use a new default KBOHttpResponseHandler instead of a caller handler, so
	 * no caller code is told the outcome. The same holds for the page-view and page-hit methods
	 * below and for highlight(String).
	 */
	public NetworkContent stats_access(String deviceKey)
	{
		NetworkContent content = new NetworkContent();
		content.mUrl = urlWithMethod("stats/access");
		content.mHandler = new KBOHttpResponseHandler();
		content.mSendType = JKNetwork.HTTP.POST;

		content.mParams = new RequestParams();
		content.mParams.put("platform", "android");
		content.mParams.put("device_key", deviceKey);

		createdNetworkContent(content);

		return content;
	}

	/**
	 * Page view and page hit send identical parameters (platform, device key and page code) and
	 * differ only in the endpoint path.
	 */
	public NetworkContent stats_pageview(String deviceKey, String pageCode)
	{
		NetworkContent content = new NetworkContent();
		content.mUrl = urlWithMethod("stats/page-view");
		content.mHandler = new KBOHttpResponseHandler();
		content.mSendType = JKNetwork.HTTP.POST;

		content.mParams = new RequestParams();
		content.mParams.put("platform", "android");
		content.mParams.put("device_key", deviceKey);
		content.mParams.put("page_code", pageCode);

		createdNetworkContent(content);

		return content;
	}

	public NetworkContent stats_pagehit(String deviceKey, String pageCode)
	{
		NetworkContent content = new NetworkContent();
		content.mUrl = urlWithMethod("stats/page-hit");
		content.mHandler = new KBOHttpResponseHandler();
		content.mSendType = JKNetwork.HTTP.POST;

		content.mParams = new RequestParams();
		content.mParams.put("platform", "android");
		content.mParams.put("device_key", deviceKey);
		content.mParams.put("page_code", pageCode);

		createdNetworkContent(content);

		return content;
	}

	/**
	 * Comment lists put the news id and then comments after news in the URL, and page with number
	 * and offset.
	 */
	public NetworkContent news_comment_list(String newsIdx, int number, int offset, KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();

		String[] urlParams = { newsIdx, "comments" };
		content.mUrl = urlWithMethod("news", urlParams);
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.GET;

		content.mParams = new RequestParams();
		content.mParams.put("number", number);
		content.mParams.put("offset", offset);

		createdNetworkContent(content);

		return content;
	}

	public NetworkContent news_comment_regi(String newsIdx, String userid, String nickname, String comment, KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();

		// Posting a new comment uses the singular comment segment, while list, update and delete
		// use comments. Keep each literal exactly as written, because the paths differ.
		String[] urlParams = { newsIdx, "comment" };
		content.mUrl = urlWithMethod("news", urlParams);
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.POST;

		content.mParams = new RequestParams();
		content.mParams.put("uid", userid);
		content.mParams.put("nickname", nickname);
		content.mParams.put("comment", comment);

		createdNetworkContent(content);

		return content;
	}

	public NetworkContent news_comment_update(String newsIdx, String commentIdx, String comment, KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();

		// The comment id follows comments, so update and delete each address a single comment
		// under its news item. Update sends only the new text, via PUT.
		String[] urlParams = { newsIdx, "comments", commentIdx };
		content.mUrl = urlWithMethod("news", urlParams);
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.PUT;

		content.mParams = new RequestParams();
		content.mParams.put("comment", comment);

		createdNetworkContent(content);

		return content;
	}

	public NetworkContent news_comment_delete(String newsIdx, String commentIdx, KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();

		String[] urlParams = { newsIdx, "comments", commentIdx };
		content.mUrl = urlWithMethod("news", urlParams);
		content.mHandler = handler;
		// Delete sends no form parameters; the ids in the URL and the verb are all the request
		// carries.
		content.mSendType = JKNetwork.HTTP.DELETE;

		createdNetworkContent(content);

		return content;
	}

	public NetworkContent news_comment_bad(String userid, String commentIdx, KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();

		// Reporting a comment is keyed by the comment id alone under comments, without the news
		// id, and names the reporting user in uid.
		String[] urlParams = { commentIdx, "bad" };
		content.mUrl = urlWithMethod("comments", urlParams);
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.POST;

		content.mParams = new RequestParams();
		content.mParams.put("uid", userid);

		createdNetworkContent(content);

		return content;
	}

	public NetworkContent highlight(int number, int offset, KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();
		content.mUrl = urlWithMethod("highlight");
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.GET;

		content.mParams = new RequestParams();
		content.mParams.put("number", number);
		content.mParams.put("offset", offset);

		createdNetworkContent(content);

		return content;
	}

	/**
	 * Overload of highlight that fetches one item by id. It takes no handler and installs a
	 * default one, so the result reaches no caller.
	 */
	public NetworkContent highlight(String idx)
	{
		NetworkContent content = new NetworkContent();
		content.mUrl = urlWithMethod("highlight", idx);
		content.mHandler = new KBOHttpResponseHandler();
		content.mSendType = JKNetwork.HTTP.GET;

		createdNetworkContent(content);

		return content;
	}

	public NetworkContent videonews(int number, int offset, KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();
		content.mUrl = urlWithMethod("videonews");
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.GET;

		content.mParams = new RequestParams();
		content.mParams.put("number", number);
		content.mParams.put("offset", offset);

		createdNetworkContent(content);

		return content;
	}

	public NetworkContent column(int number, int offset, KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();
		// The method name column maps to the kbocolumn endpoint, the same path that kbocolumn_uidx
		// extends with an id.
		content.mUrl = urlWithMethod("kbocolumn");
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.GET;

		content.mParams = new RequestParams();
		content.mParams.put("number", number);
		content.mParams.put("offset", offset);

		createdNetworkContent(content);

		return content;
	}

	public NetworkContent kbocolumn_uidx(String uidx, KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();
		content.mUrl = urlWithMethod("kbocolumn", uidx);
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.GET;

		createdNetworkContent(content);

		return content;
	}

	/**
	 * Follows the same parameter rules as news: a null sort becomes date, and a null or empty
	 * within is left out.
	 */
	public NetworkContent lesson(String sort, String within, int number, int offset, KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();
		content.mUrl = urlWithMethod("lesson");
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.GET;

		if (sort == null) {
			sort = "date";
		}

		content.mParams = new RequestParams();
		content.mParams.put("sortby", sort);
		if (within != null && within.length() > 0) {
			content.mParams.put("within", within);
		}
		content.mParams.put("number", number);
		content.mParams.put("offset", offset);

		createdNetworkContent(content);

		return content;
	}

	public NetworkContent lesson_idx(String idx, KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();
		content.mUrl = urlWithMethod("lesson", idx);
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.GET;

		createdNetworkContent(content);

		return content;
	}

	/**
	 * Lists lessons for one user, like my_news but under my/lesson, with the user id sent as uid.
	 */
	public NetworkContent my_lesson(String userid, int number, int offset, KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();
		content.mUrl = urlWithMethod("my/lesson");
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.GET;

		content.mParams = new RequestParams();
		content.mParams.put("uid", userid);
		content.mParams.put("number", number);
		content.mParams.put("offset", offset);

		createdNetworkContent(content);

		return content;
	}

	/**
	 * The lesson comment methods mirror the news comment methods with lesson in place of news,
	 * including the singular comment segment used for posting.
	 */
	public NetworkContent lesson_comment_list(String lessonIdx, int number, int offset, KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();

		String[] urlParams = { lessonIdx, "comments" };
		content.mUrl = urlWithMethod("lesson", urlParams);
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.GET;

		content.mParams = new RequestParams();
		content.mParams.put("number", number);
		content.mParams.put("offset", offset);

		createdNetworkContent(content);

		return content;
	}

	public NetworkContent lesson_comment_regi(String lessonIdx, String userid, String nickname, String comment, KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();

		String[] urlParams = { lessonIdx, "comment" };
		content.mUrl = urlWithMethod("lesson", urlParams);
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.POST;

		content.mParams = new RequestParams();
		content.mParams.put("uid", userid);
		content.mParams.put("nickname", nickname);
		content.mParams.put("comment", comment);

		createdNetworkContent(content);

		return content;
	}

	public NetworkContent lesson_comment_update(String lessonIdx, String commentIdx, String comment, KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();

		String[] urlParams = { lessonIdx, "comments", commentIdx };
		content.mUrl = urlWithMethod("lesson", urlParams);
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.PUT;

		content.mParams = new RequestParams();
		content.mParams.put("comment", comment);

		createdNetworkContent(content);

		return content;
	}

	public NetworkContent lesson_comment_delete(String lessonIdx, String commentIdx, KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();

		String[] urlParams = { lessonIdx, "comments", commentIdx };
		content.mUrl = urlWithMethod("lesson", urlParams);
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.DELETE;

		createdNetworkContent(content);

		return content;
	}

	/**
	 * Fetches the menu list; the request has no parameters.
	 */
	public NetworkContent menus(KBOHttpResponseHandler handler)
	{
		NetworkContent content = new NetworkContent();
		content.mUrl = urlWithMethod("menus");
		content.mHandler = handler;
		content.mSendType = JKNetwork.HTTP.GET;

		createdNetworkContent(content);

		return content;
	}
}
