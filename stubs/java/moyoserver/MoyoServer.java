/*
 * Stand-in for the Moyo SDK server, the account, social and payment back end that both SDK lines
 * call (Constants.moyoBaseUrl, ConstantsP360, MoyoConstants.moyoBaseUrl). A small working
 * replacement on 127.0.0.1 (JDK HTTP server, port chosen at start) that keeps everything in memory:
 * it issues and checks tokens, maps 360 ids to Moyo users (new ones on first sight), keeps users,
 * nicknames, Weibo links, friends, messages, items and paid orders. Its web pages are plain HTML
 * forms that end in a redirect to /auth/sdkreturn?code=...
 * Starting data: stubs/data/moyo-server.json, or the file named by system property moyo.server.data.
 *
 * Requests (parameters come from the query and from a form body alike):
 *   auth/access_token  POST grant_type=authorization_code&code | grant_type=refresh_token&refresh_token
 *                      -> {access_token, refresh_token, token_type, expires_in}; 400 {"error"} if refused
 *   p360/code          POST code ("<360 id>:<nonce>", once only) -> token JSON of the mapped Moyo user
 *   p360/refresh       POST refresh_token -> token JSON
 *   p360/user_me       GET access_token -> {id, id_360, name, nick, avatar}
 *   p360/single_to_360id  GET/POST id (Moyo id) -> {id, id_360}; 404 if the user has no 360 id
 *   p360/multiple, p360/v2/multiple  POST data={"data":[{"p360_id":..,"thumbnail_url":..}]}
 *                      (or ids=<360 id>,<360 id>,...) -> {"data":[user JSON with uid_p360 and id_360]}
 *   p360/v2/single     GET p360_id[, thumbnail] -> {"user": user JSON, "token": token JSON}
 *   api/userinfo[?id], api/friends?cursor&count, api/game_friends, api/invitable_friends,
 *   api/sendmessage (target_uid, message), api/2/friends, api/2/invitable_friends,
 *   api/2/sendmessage (target = Weibo uid, message), auth/nickname (nickname): need a token, given
 *   as header "Authorization: <type> <token>" or as parameter access_token / moyoat.
 *   An unknown or expired token gets 401 {"error":"invalid_token"}; calls that need a Weibo link
 *   without one get 403 {"error":30204}.
 *   auth/guestjoin, auth/login (form), auth/redirect/weibo and api/weibo_link (Weibo form, action
 *   join or link), auth/weibo/client_callback: 302 to redirect_uri (default /auth/sdkreturn) + ?code=
 *   auth/checknickname POST nickname -> {"success":"success"} or {"success":"fail","reason":..}
 *   api/sdk_init, api/get_app_sms_info?app_id, api/app_download_link?app_id, api/item/product_id?product_id
 *   pg/pg360/notify    POST app_order_id, product_id, amount (cents), app_uid, app_ext1 (appId_userId_..),
 *                      gateway_flag: records a paid 360 order, answers "ok"
 *   pg/pgsms/notify    POST trade_id (or TradeID), paycode, data (appId_userId_platform): a paid SMS order
 *   pg/pg360/check_order, pg/pgsms/check_order  POST moyo_app_id, app_order_id
 *                      -> {log_id, order_id, product_id, money, ...} once paid, else {"error_no":404,..}
 */
package moyoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoyoServer {

	static class User {
		long id;
		String username, password, nickname, thumbnail, weibo, p360, created, modified;
	}

	static class Grant {
		long user;
		long expires;
		Grant(long user, long expires) { this.user = user; this.expires = expires; }
	}

	static class Request {
		String method, path;
		Map<String, String> params = new HashMap<String, String>();
		String authorization;
		String param(String name) { return params.get(name); }
	}

	static class Response {
		int status = 200;
		String type = "application/json; charset=utf-8";
		String body = "";
		String location;
	}

	private final HttpServer mHttp;
	private final ExecutorService mExecutor;
	private final String mOrigin;
	private final SecureRandom mRandom = new SecureRandom();
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private int mExpiresIn = 3600;
	private long mNextUserId = 1;
	private long mNextLogId = 1;
	private JSONObject mApps = new JSONObject();
	private final Map<String, JSONObject> mItems = new LinkedHashMap<String, JSONObject>();
	private final Map<Long, User> mUsers = new LinkedHashMap<Long, User>();
	private final Map<Long, Set<Long>> mFriends = new HashMap<Long, Set<Long>>();
	private final Map<String, JSONObject> mWeiboUsers = new HashMap<String, JSONObject>();
	private final Map<String, Set<String>> mWeiboFriends = new HashMap<String, Set<String>>();
	private final Map<String, Long> mCodes = new HashMap<String, Long>();
	private final Set<String> mUsed360Codes = new HashSet<String>();
	private final Map<String, Grant> mAccessTokens = new HashMap<String, Grant>();
	private final Map<String, Long> mRefreshTokens = new HashMap<String, Long>();
	private final Map<String, JSONObject> m360Orders = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> mSmsOrders = new HashMap<String, JSONObject>();
	private final JSONArray mMessages = new JSONArray();
	private int mDeviceReports = 0;

	/**
	 * Starts a server on 127.0.0.1 with a free port, loaded with the starting data file.
	 */
	public static MoyoServer start() {
		try {
			String file = System.getProperty("moyo.server.data", "stubs/data/moyo-server.json");
			String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
			return new MoyoServer(new JSONObject(text));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("Moyo server stand-in could not start", e);
		}
	}

	private MoyoServer(JSONObject data) throws IOException, JSONException {
		load(data);
		mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mExecutor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "moyo-server");
			t.setDaemon(true);
			return t;
		});
		mHttp.setExecutor(mExecutor);
		mHttp.createContext("/", this::exchange);
		mHttp.start();
		mOrigin = "http://127.0.0.1:" + mHttp.getAddress().getPort();
	}

	/** "http://127.0.0.1:<port>/" */
	public String baseUrl() {
		return mOrigin + "/";
	}

	public void stop() {
		mHttp.stop(0);
		mExecutor.shutdownNow();
	}

	/** Makes every access token issued so far expired. */
	public synchronized void expireTokens() {
		for (Grant grant : mAccessTokens.values()) {
			grant.expires = 0;
		}
	}

	/** Messages sent so far, each {from, to, message, platform}. */
	public synchronized JSONArray messages() {
		try {
			return new JSONArray(mMessages.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Number of device reports (api/sdk_init) received. */
	public synchronized int deviceReports() {
		return mDeviceReports;
	}

	private void load(JSONObject data) throws JSONException {
		mExpiresIn = data.optInt("expires_in", 3600);
		JSONObject apps = data.optJSONObject("apps");
		if (apps != null) mApps = apps;
		JSONArray items = data.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			mItems.put(items.getJSONObject(i).getString("product_id"), items.getJSONObject(i));
		}
		JSONArray users = data.optJSONArray("users");
		for (int i = 0; users != null && i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			User user = newUser(u.getLong("id"), u.getString("username"));
			user.password = u.optString("password", null);
			user.nickname = text(u, "nickname");
			user.thumbnail = text(u, "thumbnail_url");
			user.weibo = text(u, "uid_weibo");
			user.p360 = text(u, "uid_p360");
		}
		JSONArray friends = data.optJSONArray("friends");
		for (int i = 0; friends != null && i < friends.length(); i++) {
			JSONArray pair = friends.getJSONArray(i);
			befriend(pair.getLong(0), pair.getLong(1));
		}
		JSONArray weibo = data.optJSONArray("weibo_users");
		for (int i = 0; weibo != null && i < weibo.length(); i++) {
			JSONObject w = weibo.getJSONObject(i);
			String uid = w.getString("uid");
			mWeiboUsers.put(uid, w);
			JSONArray list = w.optJSONArray("friends");
			for (int j = 0; list != null && j < list.length(); j++) {
				weiboFriendsOf(uid).add(list.getString(j));
				weiboFriendsOf(list.getString(j)).add(uid);
			}
		}
	}

	private static String text(JSONObject o, String name) {
		return o.isNull(name) ? null : o.optString(name, null);
	}

	private User newUser(long id, String username) {
		User user = new User();
		user.id = id;
		user.username = username;
		user.created = user.modified = mDateFormat.format(new Date());
		mUsers.put(id, user);
		mNextUserId = Math.max(mNextUserId, id + 1);
		return user;
	}

	private User newUser(String usernamePrefix) {
		long id = Math.max(mNextUserId, 1001);
		return newUser(id, usernamePrefix + id);
	}

	private void befriend(long a, long b) {
		friendIds(a).add(b);
		friendIds(b).add(a);
	}

	private Set<Long> friendIds(long id) {
		return mFriends.computeIfAbsent(id, k -> new TreeSet<Long>());
	}

	private Set<String> weiboFriendsOf(String uid) {
		return mWeiboFriends.computeIfAbsent(uid, k -> new TreeSet<String>());
	}

	private User userOfWeibo(String uid) {
		for (User user : mUsers.values()) {
			if (uid.equals(user.weibo)) return user;
		}
		return null;
	}

	private User userOf360(String p360Id, String thumbnail) {
		for (User user : mUsers.values()) {
			if (p360Id.equals(user.p360)) {
				if (user.thumbnail == null) user.thumbnail = thumbnail;
				return user;
			}
		}
		User user = newUser("p360_");
		user.p360 = p360Id;
		user.thumbnail = thumbnail;
		return user;
	}

	/** Moyo friends, plus the Moyo users linked to the user's Weibo friends. */
	private List<User> friendsOf(User me) {
		Set<Long> ids = new TreeSet<Long>(friendIds(me.id));
		if (me.weibo != null) {
			for (String uid : weiboFriendsOf(me.weibo)) {
				User linked = userOfWeibo(uid);
				if (linked != null) ids.add(linked.id);
			}
		}
		ids.remove(me.id);
		List<User> list = new ArrayList<User>();
		for (Long id : ids) {
			if (mUsers.containsKey(id)) list.add(mUsers.get(id));
		}
		return list;
	}

	/** The user's Weibo friends that no Moyo user is linked to yet. */
	private List<JSONObject> invitableOf(User me) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String uid : weiboFriendsOf(me.weibo)) {
			if (userOfWeibo(uid) == null) {
				JSONObject w = mWeiboUsers.get(uid);
				list.add(w != null ? w : new JSONObject(Map.of("uid", uid, "screen_name", uid)));
			}
		}
		return list;
	}

	private JSONObject userJson(User u) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", u.id);
		o.put("username", u.username);
		o.put("nickname", u.nickname);
		o.put("thumbnail_url", u.thumbnail);
		o.put("created_date", u.created);
		o.put("last_modified", u.modified);
		o.put("uid_weibo", u.weibo);
		o.put("uid_p360", u.p360);
		if (u.p360 != null) o.put("id_360", Long.parseLong(u.p360));
		return o;
	}

	private String newSecret() {
		byte[] bytes = new byte[16];
		mRandom.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) sb.append(String.format("%02x", b));
		return sb.toString();
	}

	private JSONObject issueToken(long userId) throws JSONException {
		String access = newSecret();
		String refresh = newSecret();
		mAccessTokens.put(access, new Grant(userId, System.currentTimeMillis() + mExpiresIn * 1000L));
		mRefreshTokens.put(refresh, userId);
		JSONObject o = new JSONObject();
		o.put("access_token", access);
		o.put("refresh_token", refresh);
		o.put("token_type", "Bearer");
		o.put("expires_in", mExpiresIn);
		return o;
	}

	private static String presentedToken(Request r) {
		if (r.authorization != null) {
			String a = r.authorization.trim();
			return a.substring(a.lastIndexOf(' ') + 1);
		}
		return r.param("access_token") != null ? r.param("access_token") : r.param("moyoat");
	}

	private User authorized(Request r) {
		String token = presentedToken(r);
		Grant grant = token == null ? null : mAccessTokens.get(token);
		if (grant == null || grant.expires < System.currentTimeMillis()) return null;
		return mUsers.get(grant.user);
	}

	// ---------------------------------------------------------------- HTTP plumbing

	private void exchange(HttpExchange ex) throws IOException {
		Response res;
		try {
			Request req = new Request();
			req.method = ex.getRequestMethod();
			req.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			req.authorization = ex.getRequestHeaders().getFirst("Authorization");
			parse(ex.getRequestURI().getRawQuery(), req.params);
			parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), req.params);
			synchronized (this) {
				res = handle(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = json(500, "{\"error\":\"server_error\"}");
		}
		byte[] body = res.body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", res.type);
		if (res.location != null) ex.getResponseHeaders().set("Location", res.location);
		ex.sendResponseHeaders(res.status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(name), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s; // some callers send values unencoded
		}
	}

	private static Response json(int status, Object body) {
		Response res = new Response();
		res.status = status;
		res.body = body.toString();
		return res;
	}

	private static Response error(int status, Object error, String description) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("error", error);
		o.put("error_description", description);
		return json(status, o);
	}

	private static Response plain(int status, String body) {
		Response res = json(status, body);
		res.type = "text/plain; charset=utf-8";
		return res;
	}

	private Response redirect(Request r, long userId) {
		String code = newSecret();
		mCodes.put(code, userId);
		String uri = r.param("redirect_uri") == null ? "/auth/sdkreturn" : r.param("redirect_uri");
		Response res = new Response();
		res.status = 302;
		res.type = "text/html; charset=utf-8";
		res.location = (uri.startsWith("/") ? mOrigin + uri : uri) + (uri.contains("?") ? "&" : "?") + "code=" + code;
		return res;
	}

	// ---------------------------------------------------------------- requests

	private Response handle(Request r) throws Exception {
		String path = r.path;
		User me = authorized(r);
		boolean authPath = path.equals("auth/access_token") || path.equals("p360/code") || path.equals("p360/refresh");
		if (!authPath && presentedToken(r) != null && me == null) {
			return path.startsWith("auth/redirect") || path.equals("api/weibo_link") || path.startsWith("auth/weibo")
					? html(401, "Weibo", "Please log in again: the session has ended.", null, null)
					: error(401, "invalid_token", "unknown or expired access token");
		}
		switch (path) {
		case "auth/access_token":
			return accessToken(r);
		case "p360/code":
			return p360Code(r);
		case "p360/refresh":
			return refresh(r.param("refresh_token"));
		case "p360/user_me":
			if (me == null) return error(401, "invalid_token", "access token required");
			JSONObject o = new JSONObject();
			o.put("id", me.id);
			o.put("id_360", me.p360);
			o.put("name", me.username);
			o.put("nick", me.nickname);
			o.put("avatar", me.thumbnail);
			return json(200, o);
		case "p360/single_to_360id":
			return singleTo360Id(r);
		case "p360/multiple":
		case "p360/v2/multiple":
			if (path.startsWith("p360/v2") && me == null) return error(401, "invalid_token", "access token required");
			return multiple(r);
		case "p360/v2/single":
			return v2Single(r);
		case "auth/guestjoin":
			return redirect(r, newUser("guest_").id);
		case "auth/checknickname":
			return checkNickname(r.param("nickname"), null);
		case "auth/login":
			return login(r);
		case "auth/redirect/weibo":
			return weiboPage(r, r.param("action") == null ? "join" : r.param("action"), me, presentedToken(r));
		case "api/weibo_link":
			return weiboPage(r, "link", me, presentedToken(r));
		case "auth/weibo/client_callback":
			return weiboCallback(r, me);
		case "auth/sdkreturn":
			return html(200, "Moyo", "Done.", null, null);
		case "api/sdk_init":
			mDeviceReports++;
			return json(200, "{\"result\":\"ok\"}");
		case "api/get_app_sms_info":
		case "api/app_download_link":
			return appInfo(path, r.param("app_id"));
		case "api/item/product_id":
			JSONObject item = mItems.get(String.valueOf(r.param("product_id")));
			return item == null ? error(404, "not_found", "unknown product id") : json(200, item);
		case "pg/pg360/notify":
			return notify360(r);
		case "pg/pgsms/notify":
			return notifySms(r);
		case "pg/pg360/check_order":
			return checkOrder(m360Orders, r);
		case "pg/pgsms/check_order":
			return checkOrder(mSmsOrders, r);
		default:
			break;
		}
		if (!path.startsWith("api/") && !path.equals("auth/nickname")) {
			return error(404, "not_found", "no such path: " + path);
		}
		if (me == null) return error(401, "invalid_token", "access token required");
		return userCall(r, me);
	}

	private Response userCall(Request r, User me) throws JSONException {
		switch (r.path) {
		case "api/userinfo":
			User user = r.param("id") == null ? me : mUsers.get(parseLong(r.param("id")));
			return user == null ? error(404, "not_found", "unknown user") : json(200, userJson(user));
		case "api/friends":
		case "api/game_friends":
			List<User> friends = friendsOf(me);
			int cursor = r.param("cursor") == null ? 0 : Integer.parseInt(r.param("cursor"));
			int count = r.param("count") == null ? friends.size() : Integer.parseInt(r.param("count"));
			JSONArray page = new JSONArray();
			for (int i = cursor; i < friends.size() && i < cursor + count; i++) page.put(userJson(friends.get(i)));
			return json(200, friendPage(page, friends.size(), cursor, count));
		case "api/2/friends":
			JSONArray data = new JSONArray();
			for (User f : friendsOf(me)) data.put(userJson(f));
			return json(200, new JSONObject().put("data", data));
		case "api/invitable_friends":
		case "api/2/invitable_friends":
			if (me.weibo == null) return error(403, 30204, "weibo not linked");
			JSONArray list = new JSONArray();
			for (JSONObject w : invitableOf(me)) {
				JSONObject o = new JSONObject();
				o.put("id", Long.parseLong(w.getString("uid")));
				o.put("screen_name", w.optString("screen_name"));
				o.put("profile_image_url", text(w, "profile_image_url"));
				if (r.path.equals("api/invitable_friends")) {
					o.put("username", w.optString("screen_name"));
					o.put("nickname", w.optString("screen_name"));
					o.put("uid_weibo", w.getString("uid"));
					o.put("created_date", me.created);
					o.put("last_modified", me.created);
				}
				list.put(o);
			}
			return json(200, r.path.equals("api/2/invitable_friends") ? list : friendPage(list, list.length(), 0, list.length()));
		case "api/sendmessage":
			User target = mUsers.get(parseLong(r.param("target_uid")));
			if (target == null) return error(404, "not_found", "unknown target user");
			message(me, String.valueOf(target.id), r.param("message"), r.param("platform"));
			return json(200, "{\"result\":\"success\"}");
		case "api/2/sendmessage":
			if (me.weibo == null) return error(403, 30204, "weibo not linked");
			String to = r.param("target");
			if (to == null || !weiboFriendsOf(me.weibo).contains(to)) return error(400, 30001, "target is no Weibo friend");
			message(me, to, r.param("message"), "weibo");
			return plain(200, "success");
		case "auth/nickname":
			Response answer = checkNickname(r.param("nickname"), me);
			if (answer.status == 200) {
				me.nickname = r.param("nickname").trim();
				me.modified = mDateFormat.format(new Date());
			}
			return answer;
		default:
			return error(404, "not_found", "no such path: " + r.path);
		}
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static JSONObject friendPage(JSONArray page, int total, int cursor, int count) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("count", page.length());
		o.put("total_count", total);
		o.put("previous_cursor", Math.max(0, cursor - count));
		o.put("next_cursor", cursor + count < total ? cursor + count : 0);
		o.put("friends", page);
		return o;
	}

	private void message(User from, String to, String text, String platform) throws JSONException {
		JSONObject m = new JSONObject();
		m.put("from", from.id);
		m.put("to", to);
		m.put("message", text);
		m.put("platform", platform);
		mMessages.put(m);
	}

	private Response accessToken(Request r) throws JSONException {
		String grant = String.valueOf(r.param("grant_type"));
		if (grant.equals("authorization_code")) {
			Long user = r.param("code") == null ? null : mCodes.remove(r.param("code"));
			return user == null ? error(400, "invalid_grant", "unknown or used code") : json(200, issueToken(user));
		} else if (grant.equals("refresh_token")) {
			return refresh(r.param("refresh_token"));
		}
		return error(400, "unsupported_grant_type", "grant_type must be authorization_code or refresh_token");
	}

	private Response refresh(String refreshToken) throws JSONException {
		Long user = refreshToken == null ? null : mRefreshTokens.remove(refreshToken);
		return user == null ? error(400, "invalid_grant", "unknown refresh token") : json(200, issueToken(user));
	}

	/** A 360 auth code is "<360 id>:<nonce>", good once. */
	private Response p360Code(Request r) throws JSONException {
		String code = r.param("code");
		if (code == null || !code.matches("\\d+:.+") || !mUsed360Codes.add(code)) {
			return error(400, "invalid_grant", "unknown or used 360 code");
		}
		return json(200, issueToken(userOf360(code.substring(0, code.indexOf(':')), null).id));
	}

	private Response singleTo360Id(Request r) throws JSONException {
		String id = r.param("id") != null ? r.param("id") : r.param("moyo_id");
		User user = id == null ? null : mUsers.get(parseLong(id));
		if (user == null || user.p360 == null) return error(404, "not_found", "no 360 id for this user");
		JSONObject o = new JSONObject();
		o.put("id", user.id);
		o.put("id_360", Long.parseLong(user.p360));
		return json(200, o);
	}

	private Response multiple(Request r) throws JSONException {
		JSONArray out = new JSONArray();
		String data = r.param("data");
		if (data != null) {
			data = data.trim();
			JSONArray in = data.startsWith("[") ? new JSONArray(data) : new JSONObject(data).getJSONArray("data");
			for (int i = 0; i < in.length(); i++) {
				Object entry = in.get(i);
				JSONObject e = entry instanceof JSONObject ? (JSONObject) entry : null;
				String id = e != null ? e.getString(e.has("p360_id") ? "p360_id" : "qid") : entry.toString();
				out.put(userJson(userOf360(id, e == null ? null : text(e, "thumbnail_url"))));
			}
		} else if (r.param("ids") != null) {
			for (String id : r.param("ids").split(",")) {
				if (!id.trim().isEmpty()) out.put(userJson(userOf360(id.trim(), null)));
			}
		} else {
			return error(400, "invalid_request", "data or ids required");
		}
		return json(200, new JSONObject().put("data", out));
	}

	private Response v2Single(Request r) throws JSONException {
		String id = r.param("p360_id");
		if (id == null || !id.matches("\\d+")) return error(400, "invalid_request", "p360_id required");
		User user = userOf360(id, r.param("thumbnail"));
		JSONObject json = userJson(user);
		for (String name : new String[] { "nickname", "thumbnail_url" }) {
			if (!json.has(name)) json.put(name, JSONObject.NULL); // this caller wants the keys, null or not
		}
		JSONObject o = new JSONObject();
		o.put("user", json);
		o.put("token", issueToken(user.id));
		return json(200, o);
	}

	/** Why a nickname is refused (empty, or another user's), or null. */
	private String nicknameRefusal(String nickname, User me) {
		if (nickname == null || nickname.trim().isEmpty()) return "昵称不能为空";
		for (User u : mUsers.values()) {
			if (u != me && nickname.trim().equalsIgnoreCase(u.nickname)) return "昵称已被使用";
		}
		return null;
	}

	private Response checkNickname(String nickname, User me) throws JSONException {
		String reason = nicknameRefusal(nickname, me);
		JSONObject o = new JSONObject();
		o.put("success", reason == null ? "success" : "fail");
		o.put("reason", reason);
		return json(reason == null || me == null ? 200 : 400, o);
	}

	private Response login(Request r) throws JSONException {
		Map<String, String> hidden = keep(r, "client_id", "redirect_uri", "response_type");
		if (r.method.equals("POST")) {
			for (User u : mUsers.values()) {
				if (u.password != null && u.username.equals(r.param("username")) && u.password.equals(r.param("password"))) {
					return redirect(r, u.id);
				}
			}
			return html(200, "Moyo login", "Wrong username or password.", "/auth/login", hidden, "username", "password");
		}
		return html(200, "Moyo login", null, "/auth/login", hidden, "username", "password");
	}

	private Response weiboPage(Request r, String action, User me, String token) throws JSONException {
		if (action.equals("link") && me == null) return html(401, "Weibo", "Please log in first.", null, null);
		Map<String, String> hidden = keep(r, "client_id", "redirect_uri", "response_type");
		hidden.put("action", action);
		if (me != null) hidden.put("moyoat", token);
		return html(200, "Weibo", null, "/auth/weibo/client_callback", hidden, "uid", "password");
	}

	/** The Weibo form's target (and that of a Weibo SDK result): join or link with a Weibo account. */
	private Response weiboCallback(Request r, User me) throws JSONException {
		String uid = r.param("uid");
		JSONObject account = uid == null ? null : mWeiboUsers.get(uid.trim());
		Map<String, String> hidden = keep(r, "client_id", "redirect_uri", "response_type", "action", "moyoat");
		if (account == null || (r.param("password") != null && !r.param("password").equals(account.optString("password")))) {
			return html(403, "Weibo", "Wrong Weibo account or password.", "/auth/weibo/client_callback", hidden, "uid", "password");
		}
		uid = uid.trim();
		User linked = userOfWeibo(uid);
		if ("link".equals(r.param("action"))) {
			if (me == null) return html(401, "Weibo", "Please log in first.", null, null);
			if ((linked != null && linked != me) || (me.weibo != null && !me.weibo.equals(uid))) {
				return html(409, "Weibo", "This Weibo account or this user is linked already.", null, null);
			}
			me.weibo = uid;
			me.modified = mDateFormat.format(new Date());
			return redirect(r, me.id);
		}
		if (linked == null) {
			linked = newUser("weibo_");
			linked.weibo = uid;
			String name = text(account, "screen_name");
			if (nicknameRefusal(name, linked) == null) linked.nickname = name;
		}
		return redirect(r, linked.id);
	}

	private static Map<String, String> keep(Request r, String... names) {
		Map<String, String> kept = new LinkedHashMap<String, String>();
		for (String name : names) {
			if (r.param(name) != null) kept.put(name, r.param(name));
		}
		return kept;
	}

	private static Response html(int status, String title, String message, String action, Map<String, String> hidden, String... fields) {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>");
		sb.append(escape(title)).append("</title></head><body>\n<h1>").append(escape(title)).append("</h1>\n");
		if (message != null) sb.append("<p>").append(escape(message)).append("</p>\n");
		if (action != null) {
			sb.append("<form method=\"post\" action=\"").append(escape(action)).append("\">\n");
			for (Map.Entry<String, String> e : hidden.entrySet()) {
				sb.append("<input type=\"hidden\" name=\"").append(escape(e.getKey())).append("\" value=\"").append(escape(e.getValue())).append("\">\n");
			}
			for (String field : fields) {
				sb.append("<label>").append(field).append(" <input type=\"").append(field.equals("password") ? "password" : "text")
						.append("\" name=\"").append(field).append("\"></label><br>\n");
			}
			sb.append("<input type=\"submit\" value=\"OK\">\n</form>\n");
		}
		Response res = json(status, sb.append("</body></html>\n"));
		res.type = "text/html; charset=utf-8";
		return res;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private Response appInfo(String path, String appId) throws JSONException {
		JSONObject app = appId == null ? null : mApps.optJSONObject(appId);
		if (app == null) return error(404, "not_found", "unknown app");
		if (path.equals("api/app_download_link")) return json(200, new JSONObject().put("data", app.getString("download_link")));
		JSONObject o = new JSONObject();
		o.put("sms_app_id", app.getString("sms_app_id"));
		o.put("sms_app_key", app.getString("sms_app_key"));
		return json(200, o);
	}

	private JSONObject order(String orderId, String appId, String userId, JSONObject item, int money) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("log_id", mNextLogId++);
		o.put("order_id", orderId);
		o.put("app_order_id", orderId);
		o.put("moyo_app_id", appId);
		o.put("user_id", userId);
		o.put("product_id", item != null ? item.getString("product_id") : null);
		o.put("money", Integer.toString(money));
		o.put("status", "paid");
		return o;
	}

	/** "appId_userId_..." as the SDKs pass it with an order. */
	private static String[] ext(String ext) {
		String[] parts = ext == null ? new String[0] : ext.split("_");
		return new String[] { parts.length > 0 ? parts[0] : null, parts.length > 1 ? parts[1] : null };
	}

	private Response notify360(Request r) throws JSONException {
		String orderId = r.param("app_order_id");
		String flag = r.param("gateway_flag");
		if (orderId == null || (flag != null && !flag.equals("success"))) return plain(400, "error");
		String[] ext = ext(r.param("app_ext1") != null ? r.param("app_ext1") : r.param("app_ext_1"));
		String userId = r.param("app_uid") != null ? r.param("app_uid") : r.param("app_user_id");
		JSONObject item = mItems.get(String.valueOf(r.param("product_id")));
		int cents = (int) Math.max(0, parseLong(r.param("amount")));
		JSONObject o = order(orderId, ext[0], userId != null ? userId : ext[1], item, cents / 100);
		if (item == null) o.put("product_id", r.param("product_id"));
		m360Orders.putIfAbsent(orderId, o);
		return plain(200, "ok");
	}

	private Response notifySms(Request r) throws JSONException {
		String tradeId = r.param("trade_id") != null ? r.param("trade_id") : r.param("TradeID");
		JSONObject item = null;
		for (JSONObject i : mItems.values()) {
			if (i.optString("china_telecom_paycode").equals(r.param("paycode"))) item = i;
		}
		if (tradeId == null || item == null) return plain(400, "error");
		String[] ext = ext(r.param("data"));
		mSmsOrders.putIfAbsent(tradeId, order(tradeId, ext[0], ext[1], item, item.getInt("money")));
		return plain(200, "ok");
	}

	private Response checkOrder(Map<String, JSONObject> orders, Request r) throws JSONException {
		JSONObject o = orders.get(String.valueOf(r.param("app_order_id")));
		String appId = r.param("moyo_app_id");
		if (o == null || (appId != null && !o.isNull("moyo_app_id") && !appId.equals(o.getString("moyo_app_id")))) {
			JSONObject e = new JSONObject();
			e.put("error_no", 404);
			e.put("error_msg", "order not paid or unknown");
			return json(200, e);
		}
		return json(200, o);
	}
}
