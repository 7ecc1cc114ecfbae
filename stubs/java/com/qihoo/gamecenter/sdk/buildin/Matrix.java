// Stand-in for the 360 game SDK (sign-in, social and billing service): answers each request by
// its intent's function_code with the JSON the callers parse, for one signed-in 360 user whose
// account and friend lists come from stubs/data/p360-account.json (system property
// p360.account.data names another file). Payment answers unpaid unless a test called
// setPaid(true); a paid order is first reported to the intent's notify_uri.
package com.qihoo.gamecenter.sdk.buildin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Matrix {
	private static JSONObject sAccount;
	private static boolean sSignedIn;
	private static boolean sWeiboBound;
	private static boolean sPaid;
	private static final AtomicLong sSerial = new AtomicLong(System.currentTimeMillis());

	/**
	 * Test switch: only a test's own call makes payments answer paid.
	 */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public static void init(Activity activity, boolean isLandscape, IDispatcherCallback callback) {
		try {
			load();
			answer(callback, "{\"errno\":0,\"errmsg\":\"ok\"}");
		} catch (Exception e) {
			answer(callback, "{\"errno\":-1,\"errmsg\":\"account data: " + e.getMessage() + "\"}");
		}
	}

	public static String getVersion(Context context) {
		return "stand-in";
	}

	public static String getAppKey(Context context) {
		return sAccount == null ? null : sAccount.optString("app_key", null);
	}

	public static void destroy(Context context) {
		sSignedIn = false;
	}

	/**
	 * Requests that would show a 360 screen: the stand-in acts as the user who confirms it.
	 */
	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		execute(context, intent, callback);
	}

	/**
	 * Works out the answer off the UI thread and hands it to the callback on the main thread.
	 */
	public static void execute(Context context, final Intent intent, final IDispatcherCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				try {
					result = handle(intent).toString();
				} catch (Exception e) {
					result = "{\"errno\":-1,\"errmsg\":\"" + e + "\"}";
				}
				answer(callback, result);
			}
		}).start();
	}

	private static void answer(final IDispatcherCallback callback, final String result) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFinished(result);
			}
		});
	}

	private static synchronized void load() throws Exception {
		if (sAccount == null) {
			String path = System.getProperty("p360.account.data", "stubs/data/p360-account.json");
			sAccount = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
			sWeiboBound = sAccount.getJSONObject("user").optBoolean("weibo_bound");
		}
	}

	private static JSONObject result(int errno, String errmsg) throws JSONException {
		return new JSONObject().put("errno", errno).put("errmsg", errmsg);
	}

	private static JSONObject ok(Object data) throws JSONException {
		return result(0, "ok").put("data", data);
	}

	private static JSONObject status(boolean on) throws JSONException {
		return new JSONObject().put("status", on ? 1 : 0);
	}

	/**
	 * A 360 friend: a game friend, or an invitable friend marked is_friend.
	 */
	private static JSONObject findFriend(String qid) throws JSONException {
		for (String list : new String[] {"game_friends", "invitable_friends"}) {
			JSONArray friends = sAccount.getJSONArray(list);
			for (int i = 0; i < friends.length(); i++) {
				JSONObject friend = friends.getJSONObject(i);
				if (friend.getString("qid").equals(qid) && !"0".equals(friend.optString("is_friend"))) {
					return friend;
				}
			}
		}
		return null;
	}

	private static synchronized JSONObject handle(Intent intent) throws Exception {
		load();
		JSONObject user = sAccount.getJSONObject("user");
		String qid = user.getString("qid");
		int function = intent.getIntExtra("function_code", 0);
		if (function == 1) {
			sSignedIn = true;
			String code = qid + ":" + Long.toHexString(sSerial.incrementAndGet());
			JSONObject loginData = new JSONObject().put("qid", qid)
					.put("accessinfo", new JSONObject().put("user_me", user));
			return new JSONObject().put("errno", 0).put("error", "Success!").put("data", new JSONObject()
					.put("code", code).put("authorize_code", code).put("expires_in", "7200")
					.put("access_token", "360-" + Long.toHexString(sSerial.incrementAndGet()))
					.put("user_login_res", new JSONObject().put("errorno", "0").put("data", loginData)));
		}
		if (!sSignedIn) {
			return result(4001, "not logged in").put("error_code", 4001).put("error_msg", "not logged in");
		}
		switch (function) {
		case 36:
			sSignedIn = false;
			return result(0, "ok");
		case 2:
			return pay(intent);
		case 60:
			return new JSONObject().put("error_code", 0).put("error_msg", "OK").put("content",
					new JSONObject().put("code", qid + ":" + Long.toHexString(sSerial.incrementAndGet())));
		case 70:
			return ok(new JSONObject().put("userinfo", new JSONObject().put("user_id", qid)
					.put("name", user.optString("name")).put("face", user.optString("avatar"))));
		case 16: {
			JSONArray friends = sAccount.getJSONArray("game_friends");
			int start = Integer.parseInt(stringExtra(intent, "start", "0"));
			int count = Integer.parseInt(stringExtra(intent, "count", Integer.toString(friends.length())));
			JSONArray page = new JSONArray();
			for (int i = start; i < friends.length() && i < start + count; i++) {
				page.put(friends.get(i));
			}
			return result(0, page.length() == 0 ? "no data found" : "ok").put("data", page);
		}
		case 25:
			return ok(sAccount.getJSONArray("invitable_friends"));
		case 19:
			if (stringExtra(intent, "phones", "").length() == 0) {
				return result(400, "fail to send sms: no phone").put("data", status(false));
			}
			return ok(status(true));
		case 26:
			if (!sWeiboBound) {
				return result(400, "weibo not binded");
			}
			return ok(status(true));
		case 28:
			sWeiboBound = true;
			return ok(status(true));
		case 58:
			return ok(status(sWeiboBound));
		case 32:
			if (findFriend(stringExtra(intent, "qid", "")) == null) {
				return result(4002, "target is not a friend");
			}
			return ok(status(true));
		case 41:
			Integer.parseInt(stringExtra(intent, "score", ""));
			return ok(status(true));
		case 42:
			return ok(status(true));
		default:
			return result(400, "unknown function_code " + function);
		}
	}

	private static String stringExtra(Intent intent, String name, String fallback) {
		String value = intent.getStringExtra(name);
		return value == null ? fallback : value;
	}

	private static JSONObject pay(Intent intent) throws Exception {
		if (!sPaid) {
			return new JSONObject().put("error_code", 1).put("error_msg", "unpaid");
		}
		String orderId = "360" + sSerial.incrementAndGet();
		String[][] fields = {
				{"app_order_id", intent.getStringExtra("app_order_id")}, {"order_id", orderId},
				{"product_id", intent.getStringExtra("product_id")}, {"product_name", intent.getStringExtra("product_name")},
				{"amount", intent.getStringExtra("amount")}, {"app_uid", intent.getStringExtra("app_user_id")},
				{"user_id", sAccount.getJSONObject("user").getString("qid")},
				{"app_ext1", intent.getStringExtra("app_ext_1")}, {"gateway_flag", "success"}};
		StringBuilder body = new StringBuilder();
		for (String[] field : fields) {
			body.append(body.length() == 0 ? "" : "&").append(field[0]).append('=')
					.append(URLEncoder.encode(field[1] == null ? "" : field[1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(intent.getStringExtra("notify_uri")).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		int code = connection.getResponseCode();
		connection.disconnect();
		if (code != 200) {
			return new JSONObject().put("error_code", -2).put("error_msg", "notify failed: " + code);
		}
		return new JSONObject().put("error_code", 0).put("error_msg", "paid").put("content",
				new JSONObject().put("app_order_id", intent.getStringExtra("app_order_id")).put("order_id", orderId));
	}
}
