/*
 * Builds Intents for ContainerActivity, each carrying a function_code extra plus that call's
 * extras, with numbers sent as decimal strings. It also runs two AsyncTasks that call the Moyo
 * server through requestWithToken in doInBackground and deliver the outcome to a MoyoListener in
 * onPostExecute, on the UI thread. requestWithToken returns either the response body as a String
 * or a Failure, and each caller branches on instanceof. getLoginIntent records the login context
 * and orientation in static fields shared with later calls.
 */
package com.norvonex.moyosdkp360;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.norvonex.moyosdk.MessageType;
import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoGetFriendResult;
import com.norvonex.moyosdk.moyodatatypes.MoyoPrimitive;
import com.norvonex.moyosdk.moyodatatypes.MoyoUserData;
import com.norvonex.moyosdk.moyodatatypes.UserInviteGroup;
import com.norvonex.utils.IOUtils;
import com.norvonex.utils.L;
import com.norvonex.utils.Requests;
import com.qihoo.gamecenter.sdk.buildin.Matrix;
import com.qihoo.gamecenter.sdk.buildin.activity.ContainerActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the intents handed to Matrix (each tagged with its 360 function_code) and converts ids
 * between Moyo users and 360 users on the Moyo server.
 */
public class P360Utility {
	/**
	 * Set by getLoginIntent; the add-friend call after login runs with them.
	 */
	public static Context mLoginContext;
	/**
	 * Overwritten on every getLoginIntent call, so only the latest login's values are kept.
	 */
	public static boolean mLoginLandScape;

	/**
	 * Values for the function_code extra that selects the action ContainerActivity runs; every
	 * intent built here carries exactly one of them.
	 */
	static final int FUNCTION_LOGIN = 1;
	static final int FUNCTION_PAY = 2;
	static final int FUNCTION_GET_GAME_FRIEND = 16;
	static final int FUNCTION_SMS_INVITE = 19;
	static final int FUNCTION_GET_INVITABLE_FRIEND = 25;
	static final int FUNCTION_POST_WEIBO = 26;
	static final int FUNCTION_BIND_WEIBO = 28;
	static final int FUNCTION_PUSH_MESSAGE = 32;
	static final int FUNCTION_LOGOUT = 36;
	static final int FUNCTION_UPLOAD_SCORE = 41;
	static final int FUNCTION_ADD_FRIEND = 42;
	static final int FUNCTION_CHECK_WEIBO_BINDED = 58;

	/**
	 * Every builder starts here, so all intents target ContainerActivity with function_code
	 * already set.
	 */
	private static Intent newIntent(Context c, int functionCode) {
		Intent intent = new Intent(c, ContainerActivity.class);
		intent.putExtra("function_code", functionCode);
		return intent;
	}

	public static Intent getLoginIntent(Context c, boolean isLandscape, boolean isBgTransparent, boolean showCloseIcon) {
		mLoginContext = c;
		mLoginLandScape = isLandscape;
		Intent intent = newIntent(c, FUNCTION_LOGIN);
		// Orientation goes in as a boolean under screen_orientation; the two login-only flags
		// follow it.
		intent.putExtra("screen_orientation", isLandscape);
		intent.putExtra("login_bg_transparent", isBgTransparent);
		intent.putExtra("login_show_close_icon", showCloseIcon);
		return intent;
	}

	public static Intent getLogoutIntent(Context c) {
		return newIntent(c, FUNCTION_LOGOUT);
	}

	public static Intent getAddFriendIntent(Context c, boolean isLandscape) {
		Intent intent = newIntent(c, FUNCTION_ADD_FRIEND);
		intent.putExtra("screen_orientation", isLandscape);
		return intent;
	}

	/**
	 * No range check is made; start 0 and count 20 are sent as "0" and "20".
	 */
	public static Intent getGetGameFriendIntent(Context c, int start, int count) {
		Intent intent = newIntent(c, FUNCTION_GET_GAME_FRIEND);
		intent.putExtra("start", Integer.toString(start));
		intent.putExtra("count", Integer.toString(count));
		return intent;
	}

	public static Intent getGetInvitableFriendIntent(Context c, boolean isLandscape) {
		Intent intent = newIntent(c, FUNCTION_GET_INVITABLE_FRIEND);
		intent.putExtra("screen_orientation", isLandscape);
		return intent;
	}

	/**
	 * Weibo friends are invited by a Weibo post that names them; contacts and recommended users by
	 * SMS to their phone.
	 */
	public static Intent getInviteFriendIntent(Context c, boolean isLandscape, MoyoUserDataP360 target, String message) {
		// The Weibo branch returns the post intent, which takes no orientation; nickname "abc"
		// with message "hi" posts "@abc hi".
		if (target.inviteGroup == UserInviteGroup.INVITE_GROUP_WEIBO) {
			return getPostSinaWeiboIntent(c, "@" + target.getWeiboNickname() + " " + message);
		}
		Intent intent = newIntent(c, FUNCTION_SMS_INVITE);
		// The SMS invite carries the client's current access token and the app key that Matrix
		// reads from the context.
		intent.putExtra("access_token", MoyoClientP360.getInstance().getAccessToken());
		intent.putExtra("app_key", Matrix.getAppKey(c));
		intent.putExtra("phones", target.getPhone());
		intent.putExtra("sms", message);
		intent.putExtra("qid", Long.toString(target.getId360()));
		// Weibo extras are added only when the nickname is non-null; the uid is sent as a decimal
		// string.
		if (target.getWeiboNickname() != null) {
			intent.putExtra("weibo_nick", target.getWeiboNickname());
			intent.putExtra("weibo_uid", Long.toString(target.getWeiboUid()));
		}
		intent.putExtra("screen_orientation", isLandscape);
		return intent;
	}

	public static Intent getUploadScoreIntent(Context c, int score) {
		Intent intent = newIntent(c, FUNCTION_UPLOAD_SCORE);
		intent.putExtra("score", Integer.toString(score));
		return intent;
	}

	/**
	 * The amount is sent in cents; the 360 server reports the paid order to pgNotifyUri.
	 */
	public static Intent getPaymentStartIntent(Context c, boolean isLandscape, int amount, String productName, String productID, String orderId) {
		MoyoClientP360 client = MoyoClientP360.getInstance();
		// A logged-in user is required: if getMyData returned null, the first field read below
		// would throw NullPointerException.
		MoyoUserDataP360 user = client.getMyData();
		Intent intent = newIntent(c, FUNCTION_PAY);
		intent.putExtra("screen_orientation", isLandscape);
		// Integer multiplication: an amount of 6 is sent as "600".
		intent.putExtra("amount", Integer.toString(amount * 100));
		intent.putExtra("rate", ConstantsP360.gameMoneyExchageRate);
		intent.putExtra("notify_uri", ConstantsP360.pgNotifyUri);
		intent.putExtra("product_name", productName);
		intent.putExtra("product_id", productID);
		intent.putExtra("app_user_name", user.nickname);
		// app_user_id carries the Moyo id, while qihoo_user_id carries the 360 id of the same
		// user.
		intent.putExtra("app_user_id", Long.toString(user.id));
		intent.putExtra("qihoo_user_id", Long.toString(user.getId360()));
		intent.putExtra("app_name", client.getConfig().appName);
		intent.putExtra("app_order_id", orderId);
		// With moyoAppId 12 and user id 345 this is "12_345".
		intent.putExtra("app_ext_1", client.getConfig().moyoAppId + "_" + user.id);
		return intent;
	}

	public static Intent getSinaWeiboBindedCheckingIntent(Context c) {
		return newIntent(c, FUNCTION_CHECK_WEIBO_BINDED);
	}

	public static Intent getSinaWeiboBindIntent(Context c, boolean isLandscape) {
		Intent intent = newIntent(c, FUNCTION_BIND_WEIBO);
		intent.putExtra("screen_orientation", isLandscape);
		return intent;
	}

	public static Intent getPostSinaWeiboIntent(Context c, String content) {
		Intent intent = newIntent(c, FUNCTION_POST_WEIBO);
		intent.putExtra("weibo_content", content);
		return intent;
	}

	/**
	 * Returns null for a message type that 360 has no name for.
	 */
	public static Intent getPushMessageIntent(Context c, String content, long target360Id, MessageType type) {
		// Only a null type gives null; any non-null type other than MSG_TYPE_GIFT is sent as
		// "chat".
		if (type == null) {
			return null;
		}
		Intent intent = newIntent(c, FUNCTION_PUSH_MESSAGE);
		intent.putExtra("content", content);
		intent.putExtra("qid", Long.toString(target360Id));
		intent.putExtra("type", type == MessageType.MSG_TYPE_GIFT ? "gift" : "chat");
		return intent;
	}

	/**
	 * count and totalCount both equal the list size and nextCursor is 0, so the result is reported
	 * as one complete page; an empty list gives counts of 0.
	 */
	public static MoyoGetFriendResult generateMoyoGetFriendResult(ArrayList<MoyoUserDataP360> friends) {
		MoyoGetFriendResult result = new MoyoGetFriendResult();
		result.friends = new ArrayList<MoyoUserData>(friends);
		result.count = friends.size();
		result.totalCount = friends.size();
		result.nextCursor = 0;
		return result;
	}

	/**
	 * Sends one request with the Moyo access token and returns the body of a 200 answer, else a
	 * Failure: 401 means the token is expired or unknown.
	 */
	static Object requestWithToken(String url, HashMap<String, String> params, boolean isPost) {
		// This writes into the caller's map, replacing any access_token already there.
		params.put("access_token", MoyoClientP360.getInstance().getAccessToken());
		try {
			HttpResponse response = isPost ? Requests.post(url, params) : Requests.get(url, params);
			int status = response.getStatusLine().getStatusCode();
			// The body is read before the status check so both failure kinds carry the server's
			// text; only IOException is caught, and other exceptions reach the caller.
			String content = IOUtils.inputStreamToString(response.getEntity().getContent());
			// 401 is tested first so it maps to accessTokenExpired rather than the generic server
			// error.
			if (status == HttpStatus.SC_UNAUTHORIZED) {
				return new Failure(FailureType.accessTokenExpired, content);
			}
			if (status != HttpStatus.SC_OK) {
				return new Failure(FailureType.MoyoSDKServerError, "MOYO SDK return : " + status + " " + content);
			}
			return content;
		} catch (IOException e) {
			L.d("ERROR" + e.getMessage());
			return new Failure(FailureType.failedToRetrieveData, e.getClass().toString() + " " + e.getMessage());
		}
	}

	static Failure exceptionFailure(Exception e) {
		L.d("ERROR" + e.getMessage());
		// A JSONException with message "x" gives "class org.json.JSONException x"; a null message
		// leaves just the class string.
		String message = e.getClass().toString() + (e.getMessage() == null ? "" : (" " + e.getMessage()));
		return new Failure(FailureType.localCodeThrewException, message);
	}

	/**
	 * Looks up the 360 id of one Moyo user (ConstantsP360.MoyoIDTo360IDConvertUrl).
	 */
	public static class ConvertMoyoIDTo360IDAsyncTask extends AsyncTask<Void, Void, Object> {
		long mMoyoId;
		MoyoListener<MoyoPrimitive<Long>> mListener;

		public ConvertMoyoIDTo360IDAsyncTask(long moyoId, MoyoListener<MoyoPrimitive<Long>> listener) {
			mMoyoId = moyoId;
			mListener = listener;
		}

		@Override
		protected Object doInBackground(Void... args) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("moyo_id", Long.toString(mMoyoId));
			// GET with moyo_id as a decimal string; a Failure from the request is passed on
			// unchanged.
			Object content = requestWithToken(ConstantsP360.MoyoIDTo360IDConvertUrl, params, false);
			if (content instanceof Failure) {
				return content;
			}
			try {
				// A body that is not JSON or lacks id_360 throws here and becomes a
				// localCodeThrewException failure.
				return new JSONObject((String) content).getLong("id_360");
			} catch (Exception e) {
				return exceptionFailure(e);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread; result is either a Failure or the Long returned above.
			if (result instanceof Failure) {
				mListener.onFailure((Failure) result);
			} else {
				mListener.onSuccess(new MoyoPrimitive<Long>((Long) result));
			}
		}
	}

	/**
	 * Replaces each friend's id (the 360 id that 360 gave) with the Moyo id the server maps it to,
	 * and keeps the 360 id with setId360 (ConstantsP360.friendsIDConvertUrl).
	 */
	public static class ConvertFriendMoyoIDAsyncTask extends AsyncTask<Void, Void, Failure> {
		MoyoListener<MoyoGetFriendResult> mListener;
		ArrayList<MoyoUserDataP360> mFriends;

		public ConvertFriendMoyoIDAsyncTask(MoyoListener<MoyoGetFriendResult> listener, ArrayList<MoyoUserDataP360> friends) {
			mListener = listener;
			mFriends = friends;
		}

		@Override
		protected Failure doInBackground(Void... args) {
			// An empty list sends no request; null means success, so the listener gets an empty
			// result.
			if (mFriends.isEmpty()) {
				return null;
			}
			StringBuilder ids = new StringBuilder();
			for (MoyoUserDataP360 friend : mFriends) {
				// The comma goes before every id except the first, so ids 11 and 22 give "11,22".
				ids.append(ids.length() == 0 ? "" : ",").append(friend.id);
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ids", ids.toString());
			Object content = requestWithToken(ConstantsP360.friendsIDConvertUrl, params, true);
			if (content instanceof Failure) {
				return (Failure) content;
			}
			try {
				JSONArray data = new JSONObject((String) content).getJSONArray("data");
				HashMap<Long, Long> moyoIds = new HashMap<Long, Long>();
				for (int i = 0; i < data.length(); i++) {
					JSONObject pair = data.getJSONObject(i);
					// Maps each 360 id to its Moyo id; if id_360 repeats, the last pair wins.
					moyoIds.put(pair.getLong("id_360"), pair.getLong("id"));
				}
				for (MoyoUserDataP360 friend : mFriends) {
					// The lookup and setId360 must run before id is overwritten, because id still
					// holds the 360 id here; friends the server did not map end with id 0. The
					// objects in the caller's list are changed in place.
					Long moyoId = moyoIds.get(friend.id);
					friend.setId360(friend.id);
					friend.id = moyoId == null ? 0 : moyoId;
				}
				return null;
			} catch (Exception e) {
				return exceptionFailure(e);
			}
		}

		@Override
		protected void onPostExecute(Failure result) {
			// null from doInBackground means every id was converted, or there was nothing to
			// convert.
			if (result == null) {
				mListener.onSuccess(generateMoyoGetFriendResult(mFriends));
			} else {
				mListener.onFailure(result);
			}
		}
	}
}
