// Replacement server for tests and the start example: it stands in for the remote servers the app calls.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the remote servers the app calls: one HTTP server
 * on the loopback that serves each endpoint under the path prefix of its original host,
 * /&lt;host&gt;/&lt;path&gt;. Read-only content comes from a seed file (default resource /server/seed.json,
 * where "${base}" stands for this server's base URL and "${today}", "${year}", "${month}", "${day}" for today's date); what the write calls change is kept in memory
 * and returned by later reads. Images under /img/, media under /media/ and web pages under /page/
 * are served by the server itself. Runs on a plain JVM with the JDK and Gson only.
 */
public final class StubServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String DATE = "yyyy-MM-dd HH:mm:ss";
	private static final byte[] PLACEHOLDER = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAIAAADYYG7QAAAANklEQVR42u3OQREAAAwCIPsnM5YtdntAAtJnIiQkJCQkJCQkJCQkJCQkJCQkJCQkJCQkJCR0ZylRGTzSLXCKAAAAAElFTkSuQmCC");
	private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final String API_HOST = "api.example", SERVICE_API_HOST = "api.service.example",
			MARKET_SERVICE_HOST = "market.service.example", MARKET_API_HOST = "api.market.example",
			API_LB_HOST = "api-lb.example", SPORTS_API_HOST = "api.sports.example",
			SPORTS_ADMIN_HOST = "admin.sports.example", SCORES_API_HOST = "api.scores.example",
			VOTE_API_HOST = "vote-api.example", GATEWAY_HOST = "gateway.example", AD_API_HOST = "adapi.example",
			AD_SERVER_IP = "10.94.1.216";
	/** Profile field routes: path segment, request parameter, member key. */
	private static final String[][] PROFILE_FIELDS = { { "birthday", "birthday", "birthday" },
			{ "status", "status", "status" }, { "cheertype", "type", "cheer_type" },
			{ "favorteam", "code", "favor_team" }, { "nickname", "nickname", "nickname" }, { "gender", "gender", "sex" } };
	private static final String[] INFO = { "id", "name", "mobile_no", "birthday", "nickname", "sex", "email",
			"cheer_type", "status", "profile_main_img", "profile_sub_img", "favor_team", "loc_agree_yn", "device_key" };
	private static final String[] PROFILE = { "nickname", "profile_main_img", "cheer_type", "favor_team", "birthday",
			"sex", "status", "profile_sub_img" };

	private final HttpServer mHttp;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool(task -> {
		Thread t = new Thread(task, "stub-server");
		t.setDaemon(true);
		return t;
	});
	private final String mBase;
	/**
	 * The seed plus every write is held only in this in-memory object, unlike a real server, so
	 * all changes are lost when the process stops.
	 */
	private final JsonObject mDb;
	private final Map<String, byte[]> mFiles = new HashMap<>();
	private final List<String> mRequests = Collections.synchronizedList(new ArrayList<>());
	private final List<Route> mRoutes = new ArrayList<>();
	private long mSeq = 1000;

	private interface Handler {
		Object handle(Req r) throws Exception;
	}

	private static final class Route {
		final String mMethod;
		final String[] mPattern;
		final Handler mHandler;

		Route(String spec, Handler handler) {
			String[] parts = spec.split(" ");
			mMethod = parts[0];
			mPattern = (parts[1] + "/" + parts[2]).split("/");
			mHandler = handler;
		}

		/** Variables of a match ("*" takes the rest of the path), or null. */
		Map<String, String> match(String method, List<String> seg) {
			if (!mMethod.equals(method)) return null;
			Map<String, String> vars = new HashMap<>();
			for (int i = 0; i < mPattern.length; i++) {
				String p = mPattern[i];
				if (p.equals("*") && i < seg.size()) {
					vars.put("*", String.join("/", seg.subList(i, seg.size())));
					return vars;
				}
				if (i >= seg.size()) return null;
				if (p.startsWith("{")) vars.put(p.substring(1, p.length() - 1), seg.get(i));
				else if (!p.equals(seg.get(i))) return null;
			}
			return mPattern.length == seg.size() ? vars : null;
		}
	}

	private static final class Req {
		final Map<String, String> mParams = new HashMap<>();
		final Map<String, byte[]> mFiles = new HashMap<>();
		Map<String, String> mVars;

		/** A request parameter, "" when absent. */
		String p(String key) {
			String v = mParams.get(key);
			return v == null ? "" : v;
		}

		String v(String key) {
			return mVars.get(key);
		}

		int n(String key, int def) {
			try {
				return Integer.parseInt(p(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	private static final class Raw {
		final int mStatus;
		final String mType;
		final byte[] mBody;

		Raw(int status, String type, byte[] body) {
			mStatus = status;
			mType = type;
			mBody = body;
		}
	}

	private StubServer(int port, String dataFile) throws IOException {
		// The server is bound to the loopback address alone, unlike the remote hosts it stands in
		// for, so only this machine can reach it; each host name becomes the first path segment
		// instead.
		mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mBase = "http://127.0.0.1:" + mHttp.getAddress().getPort();
		LocalDate today = LocalDate.now();
		mDb = JsonParser.parseString(readSeed(dataFile).replace("${base}", mBase)
				.replace("${today}", String.format("%04d%02d%02d", today.getYear(), today.getMonthValue(), today.getDayOfMonth()))
				.replace("${year}", String.valueOf(today.getYear())).replace("${month}", String.format("%02d", today.getMonthValue()))
				.replace("${day}", String.format("%02d", today.getDayOfMonth()))).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : mDb.entrySet()) {
			if (!e.getValue().isJsonArray()) continue;
			for (JsonElement item : e.getValue().getAsJsonArray()) {
				for (String k : new String[] { "idx", "sno1", "sno2", "message_id" }) {
					if (item.isJsonObject()) mSeq = Math.max(mSeq, num(s(item.getAsJsonObject(), k)).longValue());
				}
			}
		}
		routes();
		mHttp.createContext("/", ex -> {
			try {
				serve(ex);
			} finally {
				ex.close();
			}
		});
		mHttp.setExecutor(mExecutor);
		mHttp.start();
	}

	/** Starts a server on 127.0.0.1; port 0 takes a free port, a null data file the bundled seed. */
	public static StubServer start(int port, String dataFile) throws IOException {
		return new StubServer(port, dataFile);
	}

	/** Starts a server on a free loopback port with the bundled seed. */
	public static StubServer start() throws IOException {
		return start(0, null);
	}

	/** "http://127.0.0.1:&lt;port&gt;": the value for the app's kbo.server property. */
	public String baseUrl() {
		return mBase;
	}

	/** Every request served so far, as "METHOD /host/path". */
	public List<String> requests() {
		synchronized (mRequests) {
			return new ArrayList<>(mRequests);
		}
	}

	/** What the server keeps under a name of its store ("tokens", "stats", ...), as JSON text. */
	public synchronized String kept(String name) {
		return GSON.toJson(col(name));
	}

	public void stop() {
		mHttp.stop(0);
		mExecutor.shutdownNow();
	}

	/** Arguments: [port (default 8080)] [seed data file]. */
	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
		System.out.println("Serving at " + server.baseUrl() + "  (app: -Dkbo.server=" + server.baseUrl() + ")");
	}

	private static String readSeed(String dataFile) throws IOException {
		if (dataFile != null) return new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
		try (InputStream in = StubServer.class.getResourceAsStream("/server/seed.json")) {
			if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Path local = Paths.get("stubs", "server", "seed.json");
		return new String(Files.readAllBytes(local), StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		Raw out;
		try {
			Req r = new Req();
			List<String> seg = new ArrayList<>();
			for (String s : ex.getRequestURI().getRawPath().split("/")) {
				if (!s.isEmpty()) seg.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
			}
			mRequests.add(ex.getRequestMethod() + " /" + String.join("/", seg));
			parseForm(ex.getRequestURI().getRawQuery(), r.mParams);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
			else parseForm(new String(body, StandardCharsets.UTF_8), r.mParams);

			Route best = null;
			int bestScore = -1;
			for (Route route : mRoutes) {
				Map<String, String> vars = route.match(ex.getRequestMethod(), seg);
				int score = vars == null ? -1 : route.mPattern.length - vars.size();
				if (score > bestScore) {
					best = route;
					bestScore = score;
					r.mVars = vars;
				}
			}
			Object result;
			if (best == null) result = new Raw(404, "application/json; charset=UTF-8",
					GSON.toJson(fail("지원하지 않는 요청입니다.")).getBytes(StandardCharsets.UTF_8));
			else synchronized (this) {
				result = best.mHandler.handle(r);
			}
			out = result instanceof Raw ? (Raw) result
					: new Raw(200, "application/json; charset=UTF-8", GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			out = new Raw(500, "application/json; charset=UTF-8",
					GSON.toJson(fail("서버 오류가 발생하였습니다.")).getBytes(StandardCharsets.UTF_8));
		}
		if (out.mType != null) ex.getResponseHeaders().set("Content-Type", out.mType);
		ex.sendResponseHeaders(out.mStatus, out.mBody.length == 0 ? -1 : out.mBody.length);
		if (out.mBody.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out.mBody);
			}
		}
	}

	private static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.isEmpty()) continue;
			into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Req r) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote("--" + boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) continue;
			String head = part.substring(0, split);
			String value = part.substring(split + 4);
			if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
			Matcher name = PART_NAME.matcher(head);
			if (!name.find()) continue;
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) r.mFiles.put(name.group(1), bytes);
			else r.mParams.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
		}
	}

	private void on(String spec, Handler handler) {
		mRoutes.add(new Route(spec, handler));
	}

	// -------------------------------------------------------------------------------------- routes

	private void routes() {
		// content, comments, tokens, stats
		on("GET " + API_HOST + " linenews", r -> ok(arr(all("linenews"))));
		on("GET " + API_HOST + " menus", r -> ok(arr(all("menus"))));
		on("GET " + API_HOST + " clubs", r -> ok(arr(all("clubs"))));
		on("GET " + API_HOST + " apps", r -> ok(arr(all("apps"))));
		on("GET " + API_HOST + " magazines", r -> ok(arr(all("magazines"))));
		on("GET " + API_HOST + " teams", r -> ok(arr(all("teams"))));
		on("GET " + API_HOST + " versions/android", r -> ok(mDb.get("version")));
		on("GET " + API_HOST + " v2/news", r -> sortedPage(r, counted("news", "uidx", "news/"), "publish_date"));
		on("GET " + API_HOST + " my/news", r -> page(r, commentedBy(r.p("uid"), counted("news", "uidx", "news/"), "uidx", "news/", "publish_date")));
		on("GET " + API_HOST + " news/{uidx}", r -> detail(counted("news", "uidx", "news/"), "uidx", r.v("uidx")));
		on("GET " + API_HOST + " kbonews", r -> page(r, sorted(all("kbonews"), "write_date", false)));
		on("GET " + API_HOST + " kbonews/{idx}", r -> detail(all("kbonews"), "idx", r.v("idx")));
		on("GET " + API_HOST + " kbonotices", r -> page(r, all("kbonotices")));
		on("GET " + API_HOST + " highlight", r -> page(r, sorted(all("highlights"), "regdate", false)));
		on("GET " + API_HOST + " highlight/{idx}", r -> detail(all("highlights"), "idx", r.v("idx")));
		on("GET " + API_HOST + " videonews", r -> page(r, sorted(all("videonews"), "regdate", false)));
		on("GET " + API_HOST + " kbocolumn", r -> page(r, sorted(counted("columns", "uidx", "news/"), "insertDate", false)));
		on("GET " + API_HOST + " kbocolumn/{idx}", r -> detail(counted("columns", "uidx", "news/"), "idx", r.v("idx")));
		on("GET " + API_HOST + " lesson", r -> sortedPage(r, counted("lessons", "idx", "lesson/"), "regdate"));
		on("GET " + API_HOST + " my/lesson", r -> page(r, commentedBy(r.p("uid"), counted("lessons", "idx", "lesson/"), "idx", "lesson/", "regdate")));
		on("GET " + API_HOST + " lesson/{idx}", r -> detail(counted("lessons", "idx", "lesson/"), "idx", r.v("idx")));
		for (String[] kind : new String[][] { { "news", "uidx" }, { "lesson", "idx" } }) {
			String base = API_HOST + " " + kind[0] + "/{id}";
			on("GET " + base + "/comments", r -> page(r, sorted(where("comments", "target", kind[0] + "/" + r.v("id")), "idx", true)));
			on("POST " + base + "/comment", r -> addComment(r, kind[0], kind[1]));
			on("PUT " + base + "/comments/{cidx}", r -> {
				JsonObject c = comment(kind[0] + "/" + r.v("id"), r.v("cidx"));
				if (c == null) return fail("삭제되었거나 존재하지 않는 댓글입니다.");
				if (r.p("comment").trim().isEmpty()) return fail("댓글 내용을 입력해주세요.");
				c.addProperty("comment", r.p("comment").trim());
				c.addProperty("date_modified", now());
				return ok(c);
			});
			on("DELETE " + base + "/comments/{cidx}", r -> {
				JsonObject c = comment(kind[0] + "/" + r.v("id"), r.v("cidx"));
				if (c == null) return fail("삭제되었거나 존재하지 않는 댓글입니다.");
				col("comments").remove(c);
				return ok();
			});
		}
		on("POST " + API_HOST + " comments/{idx}/bad", r -> report(obj("cmt_idx", r.v("idx"), "uid", r.p("uid"), "reason", "bad")));
		for (String stat : new String[] { "access", "page-view", "page-hit" }) {
			on("POST " + API_HOST + " stats/" + stat, r -> {
				col("stats").add(obj("stat", stat, "device_key", r.p("device_key"), "page_code", r.p("page_code")));
				return ok();
			});
		}
		on("PUT " + API_HOST + " v2/tokens", this::putToken);
		on("GET " + API_HOST + " members/{id}/info", this::info);

		// members, locations, friends, chat, settings
		on("GET " + SERVICE_API_HOST + " teams", r -> ok(arr(all("teams"))));
		on("GET " + SERVICE_API_HOST + " v3/versions/android", r -> ok(mDb.get("version")));
		on("PUT " + SERVICE_API_HOST + " tokens", this::putToken);
		on("GET " + SERVICE_API_HOST + " banners", r -> ok(arr(all("banners"))));
		on("GET " + SERVICE_API_HOST + " shopcategories", r -> ok(arr(all("shopcategories"))));
		on("GET " + SERVICE_API_HOST + " shops/{idx}", r -> detail(all("shops"), "idx", r.v("idx")));
		on("GET " + SERVICE_API_HOST + " shops", r -> {
			List<JsonObject> shops = new ArrayList<>();
			for (JsonObject shop : all("shops")) {
				double km = km(r.p("lat"), r.p("lng"), s(shop, "lat"), s(shop, "lng"));
				// kept on the shop: its detail carries the distance the last list computed
				shop.addProperty("distance_in_km", Math.round(km * 100) / 100.0);
				if (km > r.n("radius", 3) || !r.p("category").isEmpty() && !r.p("category").equals(s(shop, "category_code"))) continue;
				shops.add(shop);
			}
			shops.sort(Comparator.comparingDouble(o -> o.get("distance_in_km").getAsDouble()));
			return ok(arr(shops));
		});
		on("GET " + SERVICE_API_HOST + " members/{id}/info", this::info);
		on("GET " + SERVICE_API_HOST + " members/nickname", r -> {
			JsonObject m = r.p("nickname").isEmpty() ? null : first("members", "nickname", r.p("nickname"));
			return m == null ? ok() : ok(memberView(m, r.p("user_id"), null));
		});
		on("POST " + SERVICE_API_HOST + " terms/{id}/loc", r -> setField(r.v("id"), "loc_agree_yn", r.p("agreement").isEmpty() ? "y" : r.p("agreement")));
		for (String[] field : PROFILE_FIELDS) {
			on("POST " + SERVICE_API_HOST + " members/{id}/" + field[0], r -> {
				String value = r.p(field[1]).trim();
				if (field[0].equals("nickname")) {
					if (value.isEmpty()) return fail("닉네임을 입력해주세요.");
					JsonObject other = first("members", "nickname", value);
					if (other != null && !s(other, "id").equals(r.v("id"))) return fail("이미 사용중인 닉네임입니다.");
				}
				return setField(r.v("id"), field[2], value);
			});
		}
		on("POST " + SERVICE_API_HOST + " stadium/{id}", r -> {
			JsonObject m = member(r.v("id"));
			if (m == null) return fail("존재하지 않는 회원입니다.");
			m.addProperty("lat", num(r.p("lat")));
			m.addProperty("lng", num(r.p("lng")));
			m.addProperty("ghost", r.p("ghost").isEmpty() ? "0" : r.p("ghost"));
			return ok();
		});
		on("GET " + SERVICE_API_HOST + " members", r -> {
			List<JsonObject> near = new ArrayList<>();
			for (JsonObject m : all("members")) {
				if (s(m, "id").equals(r.p("id")) || !m.has("lat") || "1".equals(s(m, "ghost"))) continue;
				double km = km(r.p("lat"), r.p("lng"), s(m, "lat"), s(m, "lng"));
				if (km <= r.n("radius", 3)) near.add(memberView(m, r.p("id"), km));
			}
			near.sort(Comparator.comparingDouble(o -> o.get("distance_in_km").getAsDouble()));
			return ok(arr(near));
		});
		on("POST " + SERVICE_API_HOST + " friendships", r -> {
			String from = r.p("from_id"), to = r.p("to_id");
			if (member(from) == null || member(to) == null || from.equals(to)) return fail("존재하지 않는 회원입니다.");
			if (!isFriend(from, to)) col("friendships").add(obj("from_id", from, "to_id", to));
			return ok();
		});
		on("DELETE " + SERVICE_API_HOST + " friendships/{id}/{ids}", r -> {
			List<String> ids = b64json(r.v("ids"));
			removeWhere("friendships", f -> s(f, "from_id").equals(r.v("id")) && ids.contains(s(f, "to_id")));
			return ok();
		});
		on("GET " + SERVICE_API_HOST + " friendships/{id}", r -> {
			List<JsonObject> friends = new ArrayList<>();
			for (JsonObject f : where("friendships", "from_id", r.v("id"))) {
				JsonObject m = member(s(f, "to_id"));
				if (m != null) friends.add(memberView(m, r.v("id"), null));
			}
			return page(r, friends);
		});
		on("GET " + SERVICE_API_HOST + " profiles/{ids}", r -> {
			List<JsonObject> found = new ArrayList<>();
			for (String id : b64json(r.v("ids"))) {
				JsonObject m = member(id);
				if (m != null) found.add(memberView(m, r.p("user_id"), null));
			}
			return ok(arr(found));
		});
		on("POST " + SERVICE_API_HOST + " members/{id}/photo", r -> {
			JsonObject m = member(r.v("id"));
			boolean main = r.mFiles.containsKey("main");
			byte[] image = r.mFiles.get(main ? "main" : "sub");
			if (m == null) return fail("존재하지 않는 회원입니다.");
			if (image == null || image.length == 0) return fail("사진파일에 문제가 있습니다.");
			String url = saveFile(image);
			if (main) m.addProperty("profile_main_img", url);
			else {
				JsonArray subs = subImages(m);
				int at = subs.asList().indexOf(new JsonPrimitive(r.p("old_profile_img")));
				if (at >= 0) subs.set(at, new JsonPrimitive(url));
				else subs.add(url);
			}
			JsonObject o = ok();
			o.addProperty("img_url", url);
			return o;
		});
		on("DELETE " + SERVICE_API_HOST + " members/{id}/photo/{kind}/{url}", r -> {
			JsonObject m = member(r.v("id"));
			if (m == null) return fail("존재하지 않는 회원입니다.");
			String url = new String(Base64.getUrlDecoder().decode(r.v("url")), StandardCharsets.UTF_8);
			if (r.v("kind").equals("main")) {
				if (url.equals(s(m, "profile_main_img"))) m.addProperty("profile_main_img", "");
			} else subImages(m).remove(new JsonPrimitive(url));
			return ok();
		});
		on("GET " + SERVICE_API_HOST + " members/{id}/msgbox", r -> {
			List<JsonObject> unread = new ArrayList<>();
			for (JsonObject msg : where("messages", "receiver_id", r.v("id"))) {
				if ("y".equals(s(msg, "read"))) continue;
				JsonObject o = msg.deepCopy();
				o.remove("read");
				unread.add(o);
			}
			JsonObject o = ok(arr(unread));
			o.addProperty("count", unread.size());
			return o;
		});
		on("POST " + SERVICE_API_HOST + " v2/members/{id}/msgbox", r -> {
			if (member(r.v("id")) == null || member(r.p("sender_id")) == null) return fail("존재하지 않는 회원입니다.");
			byte[] photo = r.mFiles.get("photo");
			if (photo == null && r.p("body").isEmpty()) return fail("메시지를 입력해주세요.");
			JsonObject msg = obj("message_id", newId(), "sender_id", r.p("sender_id"), "receiver_id", r.v("id"), "read", "n");
			msg.addProperty("timestamp", System.currentTimeMillis());
			if (photo != null) msg.addProperty("photo", saveFile(photo));
			else msg.addProperty("body", r.p("body"));
			col("messages").add(msg);
			JsonObject o = ok(new JsonArray());
			o.add("message_id", msg.get("message_id"));
			o.add("timestamp", msg.get("timestamp"));
			o.addProperty("count", 0);
			return o;
		});
		on("POST " + SERVICE_API_HOST + " msgbox/read", r -> {
			JsonArray ids = JsonParser.parseString(r.p("msgs").isEmpty() ? "[]" : r.p("msgs")).getAsJsonArray();
			for (JsonObject msg : where("messages", "receiver_id", r.p("receiver_id"))) {
				if (ids.contains(new JsonPrimitive(s(msg, "message_id")))) msg.addProperty("read", "y");
			}
			return ok();
		});
		on("GET " + SERVICE_API_HOST + " settings/{dk}/push-recv", r -> ok(pushSettings(r.v("dk"))));
		on("POST " + SERVICE_API_HOST + " settings/{dk}/{kind}", r -> {
			if (!r.v("kind").endsWith("-push-recv") || !r.p("yn").matches("[yn]")) return fail("지원하지 않는 설정입니다.");
			pushSettings(r.v("dk")).addProperty(r.v("kind").replace('-', '_') + "_yn", r.p("yn"));
			return ok();
		});

		// B': login and logout
		on("POST " + MARKET_SERVICE_HOST + " app/login_proc.do", r -> {
			JsonObject m = member(r.p("id"));
			if (m == null || r.p("password").isEmpty() || !r.p("password").equals(s(m, "password")))
				return obj("result", "false", "message", "아이디 또는 비밀번호가 일치하지 않습니다.");
			if (!r.p("dk").isEmpty()) m.addProperty("device_key", r.p("dk"));
			JsonObject o = obj("result", "true", "userid", s(m, "id"));
			for (String k : new String[] { "userse", "address", "addresssub", "zip", "email", "teamif", "cphone", "phone" }) {
				o.addProperty(k, s(m, k));
			}
			return o;
		});
		on("POST " + MARKET_SERVICE_HOST + " app/servlet/interface/logout.do", r -> member(r.p("id")) == null
				? obj("result", "false", "message", "로그아웃에 실패하였습니다.") : obj("result", "true"));

		// fan zone and membership
		on("GET " + MARKET_API_HOST + " v2/community.do", r -> {
			JsonObject data = new JsonObject();
			data.add("best", arr(head(board("hot"), 5)));
			List<JsonObject> notices = board(null);
			notices.removeIf(p -> !"y".equals(s(p, "notice")));
			data.add("notice", arr(head(notices, 5)));
			data.add("stadium", arr(head(board("STD"), 5)));
			return ok(data);
		});
		on("GET " + MARKET_API_HOST + " articles.do", r -> page(r, board(r.p("club_idx"))));
		on("POST " + MARKET_API_HOST + " articles.do/{idx}", this::postDetail);
		on("POST " + MARKET_API_HOST + " articles.do/text", r -> writePost(r, null));
		on("POST " + MARKET_API_HOST + " articles.do/file", r -> writePost(r, r.mFiles.get("file")));
		on("POST " + MARKET_API_HOST + " articles.do/delete/{idx}", r -> {
			JsonObject p = first("posts", "idx", r.v("idx"));
			if (p == null) return fail("삭제되었거나 존재하지 않는 게시글입니다.");
			if (!s(p, "uid").equals(r.p("user_id"))) return fail("본인이 작성한 글만 삭제할 수 있습니다.");
			col("posts").remove(p);
			removeWhere("postcomments", c -> s(c, "idx").equals(r.v("idx")));
			return ok();
		});
		on("POST " + MARKET_API_HOST + " articles.do/{idx}/comment", r -> {
			if (first("posts", "idx", r.v("idx")) == null) return fail("삭제되었거나 존재하지 않는 게시글입니다.");
			if (r.p("uid").isEmpty()) return fail("로그인 후 이용해주세요.");
			if (r.p("content").trim().isEmpty()) return fail("내용을 입력해주세요.");
			String parent = r.p("parent_idx");
			if (!parent.isEmpty() && postComment(r.v("idx"), parent, "0") == null) return fail("삭제되었거나 존재하지 않는 댓글입니다.");
			String id = newId();
			col("postcomments").add(obj("idx", r.v("idx"), "sno1", parent.isEmpty() ? id : parent,
					"sno2", parent.isEmpty() ? "0" : id, "uid", r.p("uid"), "nickname", r.p("nickname"),
					"content", r.p("content"), "regdt", now(), "useyn", "y"));
			return ok();
		});
		on("POST " + MARKET_API_HOST + " comments.do/{sno1}", r -> {
			JsonObject c = postComment(null, r.v("sno1"), "0");
			if (c == null || "n".equals(s(c, "useyn"))) return fail("삭제되었거나 존재하지 않는 댓글입니다.");
			if (!s(c, "uid").equals(r.p("uid"))) return fail("본인이 작성한 댓글만 삭제할 수 있습니다.");
			c.addProperty("useyn", "n");
			return ok();
		});
		on("POST " + MARKET_API_HOST + " comments.do/sub/{sno2}", r -> {
			JsonObject c = first("postcomments", "sno2", r.v("sno2"));
			if (c == null || "0".equals(r.v("sno2"))) return fail("삭제되었거나 존재하지 않는 댓글입니다.");
			col("postcomments").remove(c);
			return ok();
		});
		on("POST " + MARKET_API_HOST + " reports.do", r -> r.p("reason").isEmpty() ? fail("신고 사유를 선택해주세요.")
				: report(obj("main_idx", r.p("main_idx"), "cmt_idx", r.p("cmt_idx"), "sub_idx", r.p("sub_idx"),
						"uid", r.p("uid"), "reason", r.p("reason"))));
		on("GET " + MARKET_API_HOST + " ajaxChkMemberInfo.do", r -> {
			JsonObject o = ok();
			o.addProperty("cnt", member(r.p("userId")) == null ? "0" : "1");
			return o;
		});
		on("POST " + MARKET_API_HOST + " ajaxInsertMemberInfoM.do", this::join);
		on("POST " + MARKET_API_HOST + " user/update_password", r -> {
			JsonObject m = member(r.p("user_id"));
			if (m == null) return fail("회원 정보를 찾을 수 없습니다.");
			if (!r.p("user_password").equals(s(m, "password"))) return fail("현재 비밀번호가 일치하지 않습니다.");
			if (r.p("user_password_change").isEmpty()) return fail("새 비밀번호를 입력해주세요.");
			m.addProperty("password", r.p("user_password_change"));
			return ok();
		});
		on("POST " + MARKET_API_HOST + " user/update_leave", r -> {
			JsonObject m = member(r.p("user_id"));
			if (m == null) return fail("회원 정보를 찾을 수 없습니다.");
			col("members").remove(m);
			removeWhere("friendships", f -> s(f, "from_id").equals(s(m, "id")) || s(f, "to_id").equals(s(m, "id")));
			return ok();
		});
		on("POST " + API_LB_HOST + " Foundation/SetMyInfo.json", r -> {
			JsonObject m = member(r.p("user_id"));
			if (m == null) return fail("회원 정보를 찾을 수 없습니다.");
			String[][] map = { { "email", "user_email" }, { "teamif", "user_team" }, { "address", "user_address" },
					{ "addresssub", "user_address_sub" }, { "phone", "user_phone" }, { "cphone", "user_mobile" },
					{ "mobile_no", "user_mobile" } };
			for (String[] kv : map) {
				if (r.mParams.containsKey(kv[1])) m.addProperty(kv[0], r.p(kv[1]));
			}
			if (r.mParams.containsKey("user_zipcode1")) m.addProperty("zip", r.p("user_zipcode1") + r.p("user_zipcode2"));
			return ok();
		});

		// records and join terms
		on("GET " + SPORTS_API_HOST + " teamrank", r -> {
			String year = r.p("year"), type = r.p("type").isEmpty() ? "0" : r.p("type");
			JsonObject rank = null;
			for (JsonObject t : where("teamranks", "year", year)) {
				if (s(t, "type").equals(type)) rank = t;
			}
			JsonObject o = ok(rank == null ? new JsonArray() : rank.get("data"));
			o.addProperty("sponsor", s(rank, "sponsor"));
			// a year without that table still names the asked season type, as the real server does
			o.addProperty("season_type", rank == null ? s(mDb.getAsJsonObject("seasontypes"), type) : s(rank, "season_type"));
			return o;
		});
		on("GET " + SPORTS_API_HOST + " teamranklist", r -> {
			List<String> years = new ArrayList<>();
			for (JsonObject t : all("teamranks")) {
				if (!years.contains(s(t, "year"))) years.add(s(t, "year"));
			}
			years.sort(Comparator.reverseOrder());
			JsonArray data = new JsonArray();
			for (String y : years) data.add(obj("GYEAR", y));
			return ok(data);
		});
		on("GET " + SPORTS_API_HOST + " gameinfos", r -> {
			List<JsonObject> games = where("games", "GAMEDATE", r.p("date"));
			games.sort(Comparator.comparing((JsonObject o) -> s(o, "GTIME")));
			JsonObject o = ok(arr(games));
			o.addProperty("message", games.isEmpty() ? "예정된 경기가 없습니다." : "");
			return o;
		});
		on("GET " + SPORTS_API_HOST + " entrydaily", r -> ok(entries(r.p("gdate"), r.p("tcode"))));
		on("GET " + SPORTS_ADMIN_HOST + " player.php", r -> ok(entries(r.p("gdate"), r.p("tcode"))));
		on("GET " + SPORTS_ADMIN_HOST + " kbo_admin/doc/test1.php", r -> {
			JsonObject o = ok();
			for (Map.Entry<String, JsonElement> e : mDb.getAsJsonObject("terms").entrySet()) o.add(e.getKey(), e.getValue());
			return o;
		});

		// box score and vote
		on("POST " + SCORES_API_HOST + " Game/GetGameResult.json", r -> {
			JsonObject box = null;
			for (JsonObject b : where("boxscores", "game_key", r.p("game_key"))) {
				if (s(b, "game_date").equals(r.p("game_date"))) box = b;
			}
			JsonObject o = new JsonObject();
			o.add("data", box == null ? new JsonObject() : box.get("data"));
			return o;
		});
		on("GET " + VOTE_API_HOST + " allstar/checkVote.json", r -> mDb.get("vote"));
		for (String host : new String[] { VOTE_API_HOST, GATEWAY_HOST }) {
			on("POST " + host + " Foundation/GetAppInfo.json", r -> {
				JsonObject o = new JsonObject();
				o.add("data", mDb.get("appinfo"));
				return o;
			});
		}

		// ad server (display ads, tracking, VAST video tag)
		on("GET " + AD_API_HOST + " ad/p/in/v1_0/evnt", r -> {
			JsonObject ads = mDb.getAsJsonObject("ads");
			String slot = r.p("slotid");
			return ads != null && ads.has(slot) ? new Raw(200, "text/html; charset=UTF-8", ads.get(slot).getAsString().getBytes(StandardCharsets.UTF_8))
					: new Raw(204, null, new byte[0]);
		});
		on("GET " + AD_API_HOST + " ad/p/in/v1_0/imp", r -> {
			col("adevents").add(obj("slotid", r.p("slotid"), "event", r.p("event")));
			return new Raw(200, null, new byte[0]);
		});
		on("GET " + AD_SERVER_IP + " ad/p/in/v1_0/VTREQ", r -> new Raw(200, "application/xml; charset=UTF-8", vast(r.p("slotid")).getBytes(StandardCharsets.UTF_8)));

		// The server's own files
		on("GET img *", r -> {
			String name = r.v("*").replaceAll("\\.(100|200)$", "");
			byte[] file = mFiles.get(name);
			if (file != null) return new Raw(200, "image/jpeg", file);
			// Any /img name that was not uploaded here gets the same placeholder PNG rather than
			// its own picture; only a missing up/ name gives 404.
			return name.startsWith("up/") ? new Raw(404, null, new byte[0]) : new Raw(200, "image/png", PLACEHOLDER);
		});
		// Unlike the public YouTube thumbnail service, every video gets the same placeholder PNG.
		on("GET img.youtube.com vi/*", r -> new Raw(200, "image/png", PLACEHOLDER));
		// Media paths answer with an empty body that is only labelled as PDF or MP4, so nothing
		// served here can actually be played or shown.
		on("GET media *", r -> new Raw(200, r.v("*").endsWith(".pdf") ? "application/pdf" : "video/mp4", new byte[0]));
		// Web pages are not fetched: the reply is a bare page that just prints the requested path.
		on("GET page *", r -> new Raw(200, "text/html; charset=UTF-8",
				("<html><body><p>" + r.v("*") + "</p></body></html>").getBytes(StandardCharsets.UTF_8)));
	}

	// ------------------------------------------------------------------------------------ handlers

	private Object info(Req r) {
		JsonObject m = member(r.v("id"));
		if (m == null) return fail("존재하지 않는 회원입니다.");
		return ok(pick(m, INFO));
	}

	private Object join(Req r) {
		String id = r.p("userId");
		if (id.isEmpty() || r.p("pwd").isEmpty()) return fail("아이디와 비밀번호를 입력해주세요.");
		if (member(id) != null) return fail("이미 사용중인 아이디입니다.");
		String birth = r.p("birth").replaceAll("\\D", "");
		if (birth.length() == 4 && r.p("birthYear").length() == 4) birth = r.p("birthYear") + birth;
		String favorTeam = s(first("teams", "spname", r.p("teamIf")), "code");
		String sex = r.p("sex").equals("남성") ? "m" : r.p("sex").equals("여성") ? "f" : r.p("sex").toLowerCase();
		JsonObject m = obj("id", id, "password", r.p("pwd"), "name", r.p("userName"), "email", r.p("email"),
				"mobile_no", r.p("cPhoneNum"), "cphone", r.p("cPhoneNum"), "phone", r.p("phoneNum"),
				"address", r.p("address"), "addresssub", "", "zip", r.p("zipCode1") + r.p("zipCode2"),
				"teamif", r.p("teamIf"), "favor_team", favorTeam, "userse", "1", "nickname", "", "sex", sex,
				"birthday", birth.length() == 8 ? birth.substring(0, 4) + "-" + birth.substring(4, 6) + "-" + birth.substring(6) : "",
				"cheer_type", "", "status", "", "profile_main_img", "", "loc_agree_yn", "n", "device_key", "");
		m.add("profile_sub_img", new JsonArray());
		col("members").add(m);
		return ok();
	}

	private Object putToken(Req r) {
		if (r.p("ndk").isEmpty()) return fail("기기 정보가 없습니다.");
		removeWhere("tokens", t -> s(t, "device_key").equals(r.p("ndk")) || s(t, "device_key").equals(r.p("odk")));
		JsonObject t = obj("device_key", r.p("ndk"));
		for (String k : new String[] { "token", "platform", "package_name", "sw_info", "hw_info", "app_version" }) {
			t.addProperty(k, r.p(k));
		}
		col("tokens").add(t);
		return ok();
	}

	private Object setField(String id, String key, String value) {
		JsonObject m = member(id);
		if (m == null) return fail("존재하지 않는 회원입니다.");
		m.addProperty(key, value);
		return ok();
	}

	private Object addComment(Req r, String kind, String idKey) {
		boolean exists = first(kind.equals("news") ? "news" : "lessons", idKey, r.v("id")) != null
				|| kind.equals("news") && first("columns", "uidx", r.v("id")) != null;
		if (!exists) return fail("삭제되었거나 존재하지 않는 글입니다.");
		if (r.p("uid").isEmpty()) return fail("로그인 후 이용해주세요.");
		String text = r.p("comment").trim();
		if (text.isEmpty()) return fail("댓글 내용을 입력해주세요.");
		String now = now();
		JsonObject c = obj("target", kind + "/" + r.v("id"), "idx", newId(), "uid", r.p("uid"), "nickname", r.p("nickname"),
				"comment", text, "date_inserted", now, "date_modified", now, "blind_yn", "n", "blind_reason", "");
		col("comments").add(c);
		return ok(c);
	}

	private JsonObject comment(String target, String idx) {
		for (JsonObject c : where("comments", "target", target)) {
			if (s(c, "idx").equals(idx)) return c;
		}
		return null;
	}

	private JsonObject report(JsonObject report) {
		report.addProperty("date", now());
		col("reports").add(report);
		return ok();
	}

	private JsonObject pushSettings(String encodedKey) {
		String key = encodedKey;
		try {
			key = new String(Base64.getUrlDecoder().decode(encodedKey), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			// not Base64: the key is used as it is
		}
		JsonObject settings = first("pushsettings", "device_key", key);
		if (settings == null) {
			settings = obj("device_key", key, "app_push_recv_yn", "y", "team_push_recv_yn", "y",
					"community_push_recv_yn", "y", "message_push_recv_yn", "y");
			col("pushsettings").add(settings);
		}
		return settings;
	}

	private JsonObject entries(String gdate, String tcode) {
		JsonObject data = new JsonObject();
		JsonObject found = null;
		for (JsonObject e : where("entries", "gdate", gdate)) {
			if (s(e, "tcode").equals(tcode)) found = e;
		}
		for (String k : new String[] { "move", "coach", "registry", "entry" }) {
			data.add(k, found != null && found.has(k) ? found.get(k) : new JsonArray());
		}
		return data;
	}

	// Fan zone: posts, whose comment counts and replies come from "postcomments"

	/** Posts of a board, newest first; "hot" = every writable board by comment count; null = all. */
	private List<JsonObject> board(String code) {
		List<JsonObject> posts = new ArrayList<>();
		for (JsonObject p : sorted(all("posts"), "idx", true)) {
			if (code == null || code.equals(s(p, "bdloc")) || code.equals("hot") && !"KB".equals(s(p, "bdloc"))) {
				JsonObject o = p.deepCopy();
				o.addProperty("comment", String.valueOf(liveComments(s(p, "idx")).size()));
				posts.add(o);
			}
		}
		if ("hot".equals(code)) posts.sort(Comparator.comparingInt((JsonObject o) -> -num(s(o, "comment")).intValue()));
		return posts;
	}

	private List<JsonObject> liveComments(String postIdx) {
		List<JsonObject> live = where("postcomments", "idx", postIdx);
		live.removeIf(c -> "n".equals(s(c, "useyn")));
		return live;
	}

	private JsonObject postComment(String postIdx, String sno1, String sno2) {
		for (JsonObject c : all("postcomments")) {
			if ((postIdx == null || s(c, "idx").equals(postIdx)) && s(c, "sno1").equals(sno1) && s(c, "sno2").equals(sno2)) return c;
		}
		return null;
	}

	private Object postDetail(Req r) {
		JsonObject p = first("posts", "idx", r.v("idx"));
		if (p == null) return fail("삭제되었거나 존재하지 않는 게시글입니다.");
		List<JsonObject> list = board(r.p("bdloc").isEmpty() ? s(p, "bdloc") : r.p("bdloc"));
		int at = indexOf(list, r.v("idx"));
		if (at < 0) {
			list = board(s(p, "bdloc"));
			at = indexOf(list, r.v("idx"));
		}
		JsonObject o = list.get(at);
		List<JsonObject> replies = where("postcomments", "idx", r.v("idx"));
		replies.sort(Comparator.comparingLong((JsonObject c) -> num(s(c, "sno1")).longValue()).thenComparingLong(c -> num(s(c, "sno2")).longValue()));
		JsonArray reply = new JsonArray();
		for (JsonObject c : replies) {
			JsonObject rc = c.deepCopy();
			rc.addProperty("imgurl", s(member(s(c, "uid")), "profile_main_img"));
			reply.add(rc);
		}
		o.add("reply", reply);
		if (at + 1 < list.size()) o.add("prev", pick(list.get(at + 1), new String[] { "idx", "title", "comment" }));
		if (at > 0) o.add("next", pick(list.get(at - 1), new String[] { "idx", "title", "comment" }));
		return ok(o);
	}

	private static int indexOf(List<JsonObject> list, String idx) {
		for (int i = 0; i < list.size(); i++) {
			if (s(list.get(i), "idx").equals(idx)) return i;
		}
		return -1;
	}

	private Object writePost(Req r, byte[] image) {
		String uid = r.p("uid"), board = r.p("teamcode");
		if (uid.isEmpty()) return fail("로그인 후 이용해주세요.");
		if (r.p("title").trim().isEmpty() || r.p("content").trim().isEmpty()) return fail("제목과 내용을 입력해주세요.");
		JsonObject p;
		if (r.mParams.containsKey("idx")) {
			p = first("posts", "idx", r.p("idx"));
			if (p == null) return fail("삭제되었거나 존재하지 않는 게시글입니다.");
			if (!uid.equals(s(p, "uid"))) return fail("본인이 작성한 글만 수정할 수 있습니다.");
		} else {
			if (board.isEmpty() || board.equals("hot") || board.equals("KB")) return fail("글을 쓸 수 없는 게시판입니다.");
			p = obj("idx", newId(), "uid", uid, "regdt", now(), "imgurl", "", "notice", "n", "bdloc", board, "teamcode", board);
			col("posts").add(p);
		}
		p.addProperty("nickname", r.p("nickname"));
		p.addProperty("title", r.p("title"));
		p.addProperty("content", r.p("content"));
		if ("y".equalsIgnoreCase(r.p("imgdel"))) p.addProperty("imgurl", "");
		if (image != null && image.length > 0) p.addProperty("imgurl", saveFile(image));
		return ok();
	}

	// Content lists

	/** Copies of a collection's items with comments_count counted from the "comments" store. */
	private List<JsonObject> counted(String name, String idKey, String targetPrefix) {
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject item : all(name)) {
			JsonObject o = item.deepCopy();
			o.addProperty("comments_count", String.valueOf(where("comments", "target", targetPrefix + s(item, idKey)).size()));
			items.add(o);
		}
		return items;
	}

	private List<JsonObject> commentedBy(String uid, List<JsonObject> items, String idKey, String targetPrefix, String dateKey) {
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject item : sorted(items, dateKey, false)) {
			for (JsonObject c : where("comments", "target", targetPrefix + s(item, idKey))) {
				if (!uid.isEmpty() && s(c, "uid").equals(uid)) {
					mine.add(item);
					break;
				}
			}
		}
		return mine;
	}

	/** sortby = date | view | comment; within = days before the newest item (only with view/comment). */
	private Object sortedPage(Req r, List<JsonObject> items, String dateKey) {
		String sort = r.p("sortby");
		int within = r.n("within", 0);
		if (!sort.equals("date") && within > 0 && !items.isEmpty()) {
			LocalDate newest = LocalDate.MIN;
			for (JsonObject o : items) newest = day(s(o, dateKey)).isAfter(newest) ? day(s(o, dateKey)) : newest;
			LocalDate from = newest.minusDays(within);
			items.removeIf(o -> day(s(o, dateKey)).isBefore(from));
		}
		items = sorted(items, dateKey, false);
		if (sort.equals("view")) items = sorted(items, "view_count", true);
		else if (sort.equals("comment")) items = sorted(items, "comments_count", true);
		return page(r, items);
	}

	private static LocalDate day(String date) {
		try {
			return LocalDate.parse(date.substring(0, 10));
		} catch (RuntimeException e) {
			return LocalDate.MIN;
		}
	}

	private static Object detail(List<JsonObject> items, String key, String value) {
		for (JsonObject o : items) {
			if (s(o, key).equals(value)) return ok(o);
		}
		return fail("삭제되었거나 존재하지 않는 글입니다.");
	}

	/** number = page size (default 10), offset = items already loaded; count = total. */
	private static JsonObject page(Req r, List<JsonObject> items) {
		int offset = Math.max(0, Math.min(r.n("offset", 0), items.size()));
		int end = Math.min(items.size(), offset + Math.max(0, r.n("number", 10)));
		JsonObject o = ok(arr(items.subList(offset, end)));
		o.addProperty("count", items.size());
		return o;
	}

	// Members

	private JsonObject member(String id) {
		return id == null || id.isEmpty() ? null : first("members", "id", id);
	}

	private boolean isFriend(String from, String to) {
		for (JsonObject f : where("friendships", "from_id", from)) {
			if (s(f, "to_id").equals(to)) return true;
		}
		return false;
	}

	private JsonArray subImages(JsonObject m) {
		if (!m.has("profile_sub_img") || !m.get("profile_sub_img").isJsonArray()) m.add("profile_sub_img", new JsonArray());
		return m.getAsJsonArray("profile_sub_img");
	}

	/** The member list shape: id, position, distance, friendship with the viewer and the profile. */
	private JsonObject memberView(JsonObject m, String viewer, Double km) {
		JsonObject o = obj("id", s(m, "id"));
		o.addProperty("lat", num(s(m, "lat")));
		o.addProperty("lng", num(s(m, "lng")));
		o.addProperty("distance_in_km", km == null ? 0 : Math.round(km * 100) / 100.0);
		o.addProperty("myfriend", isFriend(viewer, s(m, "id")));
		JsonObject profile = pick(m, PROFILE);
		profile.add("profile_sub_img", subImages(m).deepCopy());
		o.add("profile", profile);
		return o;
	}

	private static double km(String lat1, String lng1, String lat2, String lng2) {
		double a1 = Math.toRadians(num(lat1).doubleValue()), a2 = Math.toRadians(num(lat2).doubleValue());
		double dLat = a2 - a1, dLng = Math.toRadians(num(lng2).doubleValue() - num(lng1).doubleValue());
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private static List<String> b64json(String encoded) {
		List<String> ids = new ArrayList<>();
		try {
			for (JsonElement e : JsonParser.parseString(new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8)).getAsJsonArray()) {
				ids.add(e.getAsString());
			}
		} catch (RuntimeException e) {
			// a malformed list names nobody
		}
		return ids;
	}

	/**
	 * Uploaded bytes are kept only in memory under a new up/ name, unlike a real server; nothing
	 * is written to disk, so every upload is lost when the process ends.
	 */
	private String saveFile(byte[] data) {
		String name = "up/" + newId() + ".jpg";
		mFiles.put(name, data);
		return mBase + "/img/" + name;
	}

	private String vast(String slot) {
		String track = mBase + "/" + AD_API_HOST + "/ad/p/in/v1_0/imp?slotid=" + slot + "&amp;event=";
		StringBuilder events = new StringBuilder();
		for (String e : new String[] { "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip" }) {
			events.append("<Tracking event=\"").append(e).append("\">").append(track).append(e).append("</Tracking>");
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"><Ad id=\"" + slot + "\"><InLine>"
				+ "<AdSystem>stub</AdSystem><AdTitle>광고</AdTitle><Impression>" + track + "impression</Impression>"
				+ "<Creatives><Creative><Linear skipoffset=\"00:00:05\"><Duration>00:00:15</Duration>"
				+ "<TrackingEvents>" + events + "</TrackingEvents><VideoClicks><ClickThrough>" + track + "clickthrough"
				+ "</ClickThrough><ClickTracking>" + track + "click</ClickTracking></VideoClicks><MediaFiles>"
				+ "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">" + mBase
				+ "/media/ad.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
	}

	// ------------------------------------------------------------------------------- generic store

	private JsonArray col(String name) {
		if (!mDb.has(name) || !mDb.get(name).isJsonArray()) mDb.add(name, new JsonArray());
		return mDb.getAsJsonArray(name);
	}

	private List<JsonObject> all(String name) {
		List<JsonObject> items = new ArrayList<>();
		for (JsonElement e : col(name)) {
			if (e.isJsonObject()) items.add(e.getAsJsonObject());
		}
		return items;
	}

	private List<JsonObject> where(String name, String key, String value) {
		List<JsonObject> items = all(name);
		items.removeIf(o -> !s(o, key).equals(value));
		return items;
	}

	private JsonObject first(String name, String key, String value) {
		List<JsonObject> items = where(name, key, value);
		return items.isEmpty() ? null : items.get(0);
	}

	private void removeWhere(String name, Predicate<JsonObject> test) {
		for (JsonObject o : all(name)) {
			if (test.test(o)) col(name).remove(o);
		}
	}

	private String newId() {
		return String.valueOf(++mSeq);
	}

	/** Descending by key, numerically or as text (dates "yyyy-MM-dd..." sort as text). */
	private static List<JsonObject> sorted(List<JsonObject> items, String key, boolean numeric) {
		List<JsonObject> copy = new ArrayList<>(items);
		copy.sort(numeric ? Comparator.comparingDouble((JsonObject o) -> -num(s(o, key)).doubleValue())
				: Comparator.comparing((JsonObject o) -> s(o, key)).reversed());
		return copy;
	}

	private static List<JsonObject> head(List<JsonObject> items, int n) {
		return items.subList(0, Math.min(n, items.size()));
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static Number num(String text) {
		try {
			return Double.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JsonObject pick(JsonObject from, String[] keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) o.add(k, from.has(k) ? from.get(k).deepCopy() : new JsonPrimitive(""));
		return o;
	}

	private static JsonObject obj(String... keyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
		return o;
	}

	private static JsonArray arr(List<JsonObject> items) {
		JsonArray a = new JsonArray();
		for (JsonObject o : items) a.add(o);
		return a;
	}

	private static JsonObject ok() {
		return obj("status", "success");
	}

	private static JsonObject ok(JsonElement data) {
		JsonObject o = ok();
		o.add("data", data == null ? new JsonObject() : data);
		return o;
	}

	private static JsonObject fail(String message) {
		return obj("status", "fail", "message", message);
	}

	private static String now() {
		return new SimpleDateFormat(DATE).format(new Date());
	}
}
