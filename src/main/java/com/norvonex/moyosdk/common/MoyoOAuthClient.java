/*
 * Process-wide singleton that holds the SDK's login state: the current user, the OAuth token, the
 * config and the listeners waiting for results. login either refreshes a token saved on external
 * storage through GetAccessTokenAsyncTask or opens LoginMethodSelectActivity; the refresh path
 * reports back through loginCallback, which calls the stored listener and then clears it.
 * Authenticated API calls all go through sendHttpRequestToMopyaWithToken, which adds SDK channel
 * and version parameters, checks that a token exists and has not expired, and sets the
 * Authorization header. init must run before anything that reads mConfig. The network methods
 * block their thread and report errors by throwing Failure.
 */
package com.norvonex.moyosdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.norvonex.moyosdk.common.moyodata.MoyoBoolean;
import com.norvonex.moyosdk.common.moyodata.MoyoFriendList;
import com.norvonex.moyosdk.common.moyodata.MoyoNull;
import com.norvonex.moyosdk.common.moyodata.MoyoUser;
import com.norvonex.moyosdk.common.moyodata.PaymentData;
import com.norvonex.moyosdk.common.utils.AndroidUtility;
import com.norvonex.moyosdk.common.utils.MoyoListenerFailureRunnable;
import com.norvonex.moyosdk.common.utils.MoyoListenerSuccessRunnable;
import com.norvonex.moyosdk.common.utils.MoyoUtility;
import com.norvonex.moyosdk.common.utils.Requests;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OAuth用のクライアント。 内部から使用される。Singleton。
 */
class MoyoOAuthClient {
	/**
	 * Replaced as a whole by refeshUserData or setUserFromChannel and set to null by
	 * clearUserData, so references taken earlier from getUserData can go stale.
	 */
	private MoyoUser mUser;
	/**
	 * Login state depends only on this being non-null; expiry is checked later, per request, in
	 * sendHttpRequestToMopyaWithToken.
	 */
	private Token mToken;
	/**
	 * Stored by login until loginCallback uses it; while it is non-null, isDoingLogin returns
	 * true.
	 */
	private MoyoListener<MoyoNull> mLoginListener;
	/**
	 * Stored by bindSinaWeibo and used once by sinaWeiboBindCallback, which then clears it.
	 */
	private MoyoListener<MoyoNull> mSinaWeiboBindListener;
	/**
	 * Null until init runs; geustJoin, submitNickname, getAccessToken and
	 * sendHttpRequestToMopyaWithToken all dereference it.
	 */
	private MoyoConfig mConfig;
	/**
	 * Gates smsPaymentStart; it changes only through setIsSmsInitialized.
	 */
	private boolean mIsSmsInitialized = false;

	private MoyoOAuthClient() {

	}

	/**
	 * Holder idiom: the JVM initializes this nested class on the first getInstance call, so
	 * exactly one instance is created lazily and without explicit locking.
	 */
	private static class SingletonHolder {
		static MoyoOAuthClient _instance = new MoyoOAuthClient();
	}

	public static MoyoOAuthClient getInstance() {
		return SingletonHolder._instance;
	}

	public void init(MoyoConfig config) {
		mConfig = config;
	}

	/**
	 * ログインを行う。
	 * 
	 * @param activity
	 *            呼び出しの主体であるactivity。
	 * @param listener
	 *            ログイン結果が通知されるリスナー。
	 */
	public void login(Activity activity, MoyoListener<MoyoNull> listener) {
		// Stored before branching because the refresh path finishes in loginCallback, which reads
		// this field.
		mLoginListener = listener;
		Token savedToken = null;
		// A load error is logged and treated like having no saved token, so the user falls through
		// to the interactive login screen.
		try {
			savedToken = Token.loadTokenFromExternalStorage(activity);
		} catch (Exception e) {
			Log.w(MoyoClient.LOGGING_TAG, "Failed to load saved token");
			e.printStackTrace();
		}
		if (savedToken != null) {
			// Routes the refresh result into loginCallback: success passes null, and failure
			// passes the Failure through.
			MoyoListener<MoyoNull> refreshTokenListener = new MoyoListener<MoyoNull>() {
				@Override
				public void onSuccess(MoyoNull nothing) {
					getInstance().loginCallback(null);
				}

				@Override
				public void onFailure(Failure f) {
					getInstance().loginCallback(f);
				}
			};
			GetAccessTokenAsyncTask getTokenTask = new GetAccessTokenAsyncTask(
					activity, refreshTokenListener, GrantType.REFRESH_TOKEN,
					savedToken.getRefreshToken());
			getTokenTask.execute();
		} else {
			String packageName = activity.getPackageName();
			Intent intent = new Intent(activity,
					LoginMethodSelectActivity.class);
			intent.putExtra("package_name", packageName);
			activity.startActivity(intent);
		}
	}

	/**
	 * ログアウトを行う。
	 * 
	 * @param activity
	 *            呼び出しの主体であるActivity。
	 * @param listener
	 *            ログアウト完了時に呼び出されるコールバック。UIスレッドから呼び出される。
	 */
	public void logout(Activity activity, MoyoListener<MoyoNull> listener) {
		// In-memory state and the stored token file are both cleared, and the listener always gets
		// success; there is no failure path.
		clearUserData();
		clearAutoLoginData(activity);
		activity.runOnUiThread(new MoyoListenerSuccessRunnable<MoyoNull>(
				listener, MoyoNull.VALUE));
	}

	private void clearAutoLoginData(Activity activity) {
		Token.removeExternalStorageTokenData(activity);
	}

	/**
	 * 新浪微博の連携がなされているかどうかをチェックする。 ログインしていない場合は失敗する
	 * 
	 * @param activity
	 *            呼び出し主体のActivity。
	 * @param listener
	 *            UIスレッドから呼び出される。
	 */
	public void checkSinaWeiboBinded(Activity activity,
			MoyoListener<MoyoBoolean> listener) {
		MoyoUser user = getUserData();
		if(isLoggedIn()){
			String weiboUid = user.getExternalPlatformUid("weibo");
			// A uid that is null or the literal text "null" is reported as unbound (FALSE); any
			// other value is reported as TRUE.
			if (weiboUid == null || weiboUid.equals("null")) {
				activity.runOnUiThread(new MoyoListenerSuccessRunnable<MoyoBoolean>(
						listener, MoyoBoolean.FALSE));
			} else {
				activity.runOnUiThread(new MoyoListenerSuccessRunnable<MoyoBoolean>(
						listener, MoyoBoolean.TRUE));
			}
		} else {
			Failure failure = new Failure(FailureType.MALFORMED_REQUEST_ERROR,
					"user not logged in");
			activity.runOnUiThread(new MoyoListenerFailureRunnable<MoyoBoolean>(
					listener, failure));
		}
	}

	/**
	 * 新浪微博をバインドする。
	 * 
	 * @param activity
	 *            呼び出し主体のActivity。
	 * @param listener
	 *            バインド結果が通知されるリスナー。
	 */
	public void bindSinaWeibo(Activity activity, MoyoListener<MoyoNull> listener) {
		// Unlike checkSinaWeiboBinded, a not-logged-in failure is delivered straight to the
		// listener on the calling thread, not through runOnUiThread.
		try {
			throwErrorIfNotLoggedIn();
		} catch (Failure f) {
			listener.onFailure(f);
			return;
		}
		// Must be set before branching, because the already-bound branch below calls
		// sinaWeiboBindCallback at once, and that method dereferences this field.
		mSinaWeiboBindListener = listener;
		String weiboUid = mUser.getExternalPlatformUid("weibo");
		if (weiboUid == null || weiboUid.equals("null")) {
			Intent intent = new Intent(activity, MoyoWeiboLinkActivity.class);
			activity.startActivity(intent);
		} else {
			Failure failure = new Failure(FailureType.MALFORMED_REQUEST_ERROR,
					"weibo already binded");
			sinaWeiboBindCallback(failure);
		}
	}

	/**
	 * ゲーム中の友達リストを取得する。 ログインが必要。 内部ではHttp通信処理を行うので、UIスレッドから呼び出しては行けない。
	 * 
	 * @return 友達リスト。
	 * @throws Failure
	 *             ネットワーク例外やログインされていない場合に発生する。
	 */
	public MoyoFriendList getGameFriend() throws Failure {
		throwErrorIfNotLoggedIn();
		String requestPath = "api/2/friends";
		// Steps: login check, authenticated GET, then the body is parsed as a single JSON object
		// into MoyoFriendList; a parse error becomes MOYO_SDK_LEVEL_ERROR.
		HttpResponse response = sendHttpRequestToMopyaWithToken(requestPath,
				HttpMethod.GET, null);
		String contentString = MoyoUtility
				.getContentOfHttpResponseWithFailure(response);
		try {
			JSONObject json = new JSONObject(contentString);
			MoyoFriendList userList = MoyoFriendList.fromJsonObject(json);
			return userList;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new Failure(FailureType.MOYO_SDK_LEVEL_ERROR,
					"unabled to parse json from mopya response", e);
		}
	}

	/**
	 * 招待可能な友達リストを取得する。 ログインが必要。 内部ではHttp通信処理を行うので、UIスレッドから呼び出しては行けない。
	 * 
	 * @return 招待可能な友達リスト。
	 * @throws Failure
	 *             ネットワーク例外やログインされていない場合に発生する。
	 */
	public MoyoFriendList getInvitableFriend() throws Failure {
		throwErrorIfNotLoggedIn();
		String requestPath = "api/2/invitable_friends";
		HttpResponse response = sendHttpRequestToMopyaWithToken(requestPath,
				HttpMethod.GET, null);
		// The body is read whatever the status code, because an error reply carries a JSON error
		// object that is parsed further down.
		String contentString = MoyoUtility
				.getContentOfHttpResponseWithFailureEvenIfStautsCodeNotOk(response);
		try {
			// The success shape is a JSON array of Weibo users. For example,
			// {"id":12,"screen_name":"a"} becomes MoyoUser(12) with nickname "a", weibo uid "12"
			// and a null thumbnail when profile_image_url is absent.
			JSONArray weiboFriendUserList = new JSONArray(contentString);
			int size = weiboFriendUserList.length();
			MoyoFriendList list = new MoyoFriendList();
			for (int i = 0; i < size; i++) {
				JSONObject weiboUserData = weiboFriendUserList.getJSONObject(i);
				MoyoUser moyoUser = new MoyoUser(weiboUserData.getLong("id"));
				moyoUser.setNickname(weiboUserData.getString("screen_name"));
				moyoUser.putExternalPlatformUid("weibo",
						Long.toString(moyoUser.getId()));
				moyoUser.setThumbnailUrl(weiboUserData.optString(
						"profile_image_url", null));
				list.add(moyoUser);
			}
			return list;

		} catch (JSONException e) {

		}
		// for error, try mopya json
		try {
			// Reached when the body is not an array, or when an array element lacks a required
			// field. An object with error 30204 maps to NOT_DONE_YET; any other object, or text
			// that is not JSON, maps to MOYO_SDK_LEVEL_ERROR.
			JSONObject json = new JSONObject(contentString);
			if (json.has("error") && json.getInt("error") == 30204) {
				throw new Failure(FailureType.NOT_DONE_YET, "");
			} else {
				throw new Failure(FailureType.MOYO_SDK_LEVEL_ERROR,
						"uncomprehensible data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new Failure(FailureType.MOYO_SDK_LEVEL_ERROR,
					"uncomprehensible data");
		}
	}

	/**
	 * ユーザーデータの再取得を行う。 ログインが必要。 内部ではHttp通信処理を行うので、UIスレッドから呼び出しては行けない。
	 * 
	 * @throws Failure
	 *             ネットワーク例外やログインされていない場合に発生する。
	 */
	public void refeshUserData() throws Failure {
		throwErrorIfNotLoggedIn();
		String requestPath = "api/userinfo";
		HttpResponse response = sendHttpRequestToMopyaWithToken(requestPath,
				HttpMethod.GET, null);
		String contentString = MoyoUtility
				.getContentOfHttpResponseWithFailure(response);
		try {
			JSONObject json = new JSONObject(contentString);
			// mUser is replaced only after a successful parse; when a Failure is thrown, the
			// previous user object is kept.
			mUser = MoyoUser.fromJsonObject(json);
		} catch (JSONException e) {
			throw new Failure(FailureType.MOYO_SDK_LEVEL_ERROR,
					"JSONException while parsing user data", e);
		}
	}

	/**
	 * ユーザーデータを取得する。ログインしていない場合は呼び出しの結果がnullになる。
	 * 
	 * @return MoyoUserのインスタンス。ただし同一インスタンスであることは保証されない。
	 */
	public MoyoUser getUserData() {
		return mUser;
	}

	/**
	 * 新浪微博経由でメッセージを送信する。 内部ではHttp通信処理を行うので、UIスレッドから呼び出しては行けない。
	 * 
	 * @param message
	 *            送信するメッセージ。中身を検証するのを忘れずに。
	 * @throws Failure
	 *             ネットワーク例外やログインされていない場合に発生する。
	 */
	public void sendMessage(Activity activity, MoyoMessage message,
			MoyoListener<MoyoNull> listener) throws Failure {

		throwErrorIfNotLoggedIn();
		List<BasicNameValuePair> additionalParams = new ArrayList<BasicNameValuePair>();
		// Invitation messages get the download URL appended after a space; other types are sent as
		// they are.
		String messageText = getMessageContent(message);
		String targetWeiboId = message.getTarget().getExternalPlatformUid(
				"weibo");
		additionalParams.add(new BasicNameValuePair("message", messageText));
		additionalParams.add(new BasicNameValuePair("target", targetWeiboId));
		HttpResponse response = sendHttpRequestToMopyaWithToken(
				"api/2/sendmessage", HttpMethod.POST, additionalParams);
		String contentString = MoyoUtility
				.getContentOfHttpResponseWithFailureEvenIfStautsCodeNotOk(response);
		// The reply is read the other way round: a JSON object means an error, and the plain text
		// "success" means the message was sent. For example, body "success" fails to parse and
		// returns normally; {"error":30204} gives NOT_DONE_YET; {"error":1} gives
		// MOYO_SDK_LEVEL_ERROR with the body as its message; an object without "error" fails
		// getInt and, not being "success", also fails.
		try {
			JSONObject json = new JSONObject(contentString);
			int errorCode = json.getInt("error");
			if (errorCode == 30204) {
				throw new Failure(FailureType.NOT_DONE_YET,
						"token expired, bind retry");
			} else {
				throw new Failure(FailureType.MOYO_SDK_LEVEL_ERROR,
						contentString);
			}
		} catch (JSONException e) {
			if (!contentString.equals("success")) {
				throw new Failure(FailureType.MOYO_SDK_LEVEL_ERROR,
						contentString, e);
			}
		}
	}

	private String getMessageContent(MoyoMessage message) {
		if (message.getMessageType() == MessageType.INVITATION) {
			// For example, content "Join us" becomes "Join us " followed by
			// MoyoConstants.DOWNLOAD_URL.
			return message.getContent() + " " + MoyoConstants.DOWNLOAD_URL;
		} else {
			return message.getContent();
		}
	}

	/**
	 * SMS決済を開始する。SMS決済の初期化が完了していなければ失敗する。
	 * 
	 * @param activity
	 *            呼び出し主体のActivity。
	 */
	public void smsPaymentStart(Activity activity, String itemId,
			MoyoListener<PaymentData> listener) {
		// The flag is set from outside through setIsSmsInitialized; until then the failure is
		// posted to the UI thread instead of starting the item lookup task.
		if (mIsSmsInitialized) {
			new SmsPurchaseGetItemInfoAsyncTask(activity, itemId, listener)
					.execute();
		} else {
			Failure failure = new Failure(FailureType.MALFORMED_REQUEST_ERROR,
					"SMS PG init not complete");
			activity.runOnUiThread(new MoyoListenerFailureRunnable<PaymentData>(
					listener, failure));
		}
	}

	/**
	 * Precondition: a login started by login must still be pending, because mLoginListener is
	 * dereferenced here. On failure, user and token are wiped before the listener runs; in both
	 * cases the listener is then released, so isDoingLogin turns false.
	 */
	void loginCallback(Failure failure) {
		if (failure == null) {
			mLoginListener.onSuccess(MoyoNull.VALUE);
		} else {
			clearUserData();
			mLoginListener.onFailure(failure);
		}
		mLoginListener = null;
	}

	/**
	 * ゲストユーザーとして加入する。
	 * 
	 * @param activity
	 *            呼び出し主体のActivity
	 * @throws Failure
	 *             SDK内部のエラーが起きた場合に投げられる。
	 */
	void geustJoin(Activity activity) throws Failure {
		// Guest flow: POST the app credentials with response_type=code; the server answers with a
		// redirect whose Location query holds an authorization code, and that code is then
		// exchanged for a token.
		String requestUrl = MoyoConstants.moyoBaseUrl + "auth/guestjoin";
		int clientId = mConfig.getAppId();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("client_id", Integer
				.toString(clientId)));
		params.add(new BasicNameValuePair("client_secret", mConfig.getAppKey()));
		params.add(new BasicNameValuePair("redirect_uri", "/auth/sdkreturn"));
		params.add(new BasicNameValuePair("response_type", "code"));
		HttpResponse response = MoyoUtility.postRequestWithFailure(requestUrl,
				params);
		Header locationHeader = response.getFirstHeader("Location");
		if (locationHeader == null) {
			throw new Failure(FailureType.MOYO_SDK_LEVEL_ERROR,
					"mopya didn't returned redirect location");
		}
		String location = locationHeader.getValue();
		// Query parsing, for example "/auth/sdkreturn?code=abc&state=x" gives {code=abc, state=x};
		// values are used exactly as received, without URL decoding.
		String urlParamString = (location.split("\\?"))[1];
		String[] nameValues = urlParamString.split("&");
		HashMap<String, String> map = new HashMap<String, String>();
		for (String nameValue : nameValues) {
			String name = (nameValue.split("="))[0];
			String value = (nameValue.split("="))[1];
			map.put(name, value);
		}
		// now map should have name-value map
		if (!map.containsKey("code")) {
			throw new Failure(FailureType.MOYO_SDK_LEVEL_ERROR,
					"response redirect location doesn't contain code");
		}

		String code = map.get("code");
		// Order: exchange the code, save the token to storage, set mToken, then load the user. If
		// any step throws, mToken is reset so that isLoggedIn reports false.
		try {
			Token token = Token.getAccessToken(GrantType.AUTHORIZATION_CODE,
					code, mConfig.getAppId(), mConfig.getAppKey());
			Token.saveTokenIntoExternalStorage(activity, token);
			mToken = token;
			refeshUserData();
		} catch (Failure f) {
			mToken = null;
			throw f;
		}
	}

	/**
	 * ゲストユーザーとして加入する際の加入のニックネームの入力するダイアログを作る。
	 */
	AlertDialog getNicknameDialog(Activity activity,
			MoyoListener<MoyoNull> listener) {
		String packageName = activity.getPackageName();
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		// The layout is looked up by name in the host package at runtime, and the nickname field
		// is found by the tag "moyo_nick", not by id.
		View view = layoutInflater.inflate(AndroidUtility
				.getResourseIdByName(packageName, "layout",
						"moyo_nickname_dialog"), null);
		EditText nickNameEditText = (EditText) view
				.findViewWithTag("moyo_nick");

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("请输入昵称");
		// The dialog cannot be cancelled, so it is closed only through the confirm button, whose
		// handler gets the EditText and the listener.
		builder.setCancelable(false);
		builder.setPositiveButton("确认",
				new NicknameSubmitButtonOnClickListener(activity,
						nickNameEditText, listener));

		AlertDialog dialog = builder.create();
		dialog.setView(view);
		return dialog;
	}

	/**
	 * サーバーに対してニックネームの送信を行う。
	 * 
	 * @throws Failure
	 *             ニックネームが受け付けられなかった場合や通信エラーの場合に投げられる。
	 */
	void submitNickname(Activity activity, String nick,
			MoyoListener<MoyoNull> listener) throws Failure {
		// Two steps: an unauthenticated validity check at auth/checknickname, then an
		// authenticated POST to auth/nickname. Only after a 200 reply is the cached user's
		// nickname changed.
		String requestUrl = MoyoConstants.moyoBaseUrl + "auth/checknickname";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		int moyoAppId = mConfig.getAppId();
		params.add(new BasicNameValuePair("nickname", nick));
		params.add(new BasicNameValuePair("client_id", Integer
				.toString(moyoAppId)));
		HttpResponse response = MoyoUtility.postRequestWithFailure(requestUrl,
				params);
		String contentString = MoyoUtility
				.getContentOfHttpResponseWithFailureEvenIfStautsCodeNotOk(response);
		JSONObject responseJson;
		try {
			responseJson = new JSONObject(contentString);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new Failure(FailureType.MOYO_SDK_LEVEL_ERROR,
					"json parse failed", e);
		}
		// Outcomes: {"success":"success"} goes on to the second request; another success value
		// gives NOT_DONE_YET with "reason" or the default message; no success key gives
		// MOYO_SDK_LEVEL_ERROR.
		String success = responseJson.optString("success", null);
		if (success != null) {
			if (success.equals("success")) {

				List<BasicNameValuePair> params2 = new ArrayList<BasicNameValuePair>();
				params2.add(new BasicNameValuePair("nickname", nick));
				HttpResponse response2 = sendHttpRequestToMopyaWithToken(
						"auth/nickname", HttpMethod.POST, params2);
				if (response2.getStatusLine().getStatusCode() == 200) {
					// The cached user is updated in place, so a user object must already be loaded
					// at this point.
					MoyoUser user = getUserData();
					user.setNickname(nick);
				} else {
					throw new Failure(FailureType.NOT_DONE_YET,
							"昵称不符合规范，请重新输入");
				}
			} else {
				String reason = responseJson.optString("reason", "昵称不符合规范，请重新输入");
				throw new Failure(FailureType.NOT_DONE_YET, reason);
			}
		} else {
			throw new Failure(FailureType.MOYO_SDK_LEVEL_ERROR,
					"incomprehensive json values");
		}

	}

	HttpResponse sendHttpRequestToMopyaWithToken(String requestPath,
			HttpMethod method, List<BasicNameValuePair> additionalParams)
			throws Failure {
		// The caller's list is changed in place: the three SDK parameters are appended to it. A
		// null list is replaced first, so a POST always carries a form body.
		if (additionalParams == null) {
			additionalParams = new ArrayList<BasicNameValuePair>();
		}
		String platform = mConfig.getPlatform().toString();
		// add sdk common-related parameters
		additionalParams.add(new BasicNameValuePair("sdk_channel", platform));
		additionalParams.add(new BasicNameValuePair("sdk_common_version",
				MoyoConstants.moyoCommonSdkVersion));
		additionalParams.add(new BasicNameValuePair("sdk_channel_version",
				MoyoConstants.moyoSdkVersion));

		// Only presence and expiry are checked; an expired token is rejected with
		// MALFORMED_REQUEST_ERROR and is not refreshed here.
		Date now = new Date();
		if (mToken == null) {
			Log.w(MoyoClient.LOGGING_TAG, "not logged in yet");
			throw new Failure(FailureType.MALFORMED_REQUEST_ERROR,
					"not logged in yet");
		} else if (now.after(mToken.getExpirationDate())) {
			Log.w(MoyoClient.LOGGING_TAG, "token expired");
			throw new Failure(FailureType.MALFORMED_REQUEST_ERROR,
					"token expired");
		}
		// A new DefaultHttpClient is created for each call.
		HttpClient client = new DefaultHttpClient();
		String requestUrl = MoyoConstants.moyoBaseUrl + requestPath;

		HttpUriRequest request;

		if (method == HttpMethod.GET) {
			request = buildHttpGetRequest(requestUrl, additionalParams);
		} else if (method == HttpMethod.POST) {
			request = buildHttpPostRequest(requestUrl, additionalParams);
		} else {
			// Any HttpMethod other than GET or POST is rejected before the header is set.
			throw new Failure(FailureType.MALFORMED_REQUEST_ERROR,
					"unknown http method");
		}
		request.setHeader("Authorization", mToken.getAuthorization());

		try {
			// The response is returned with its body unread; callers read it through MoyoUtility.
			// Protocol and IO errors both become NATIVE_EXCEPTION.
			HttpResponse response = client.execute(request);
			return response;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new Failure(FailureType.NATIVE_EXCEPTION,
					"security exception while http request", e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new Failure(FailureType.NATIVE_EXCEPTION,
					"IO exception while http request", e);
		}

	}

	private HttpUriRequest buildHttpGetRequest(String requestUrl,
			List<BasicNameValuePair> params) {
		if (params == null || params.size() == 0) {
			return new HttpGet(requestUrl);
		} else {
			// Pairs are joined as name=value with '&' and no URL encoding, unlike the POST path.
			// For example, [sdk_channel=X, sdk_common_version=1] gives
			// url?sdk_channel=X&sdk_common_version=1. The buffer is sized with +1 for the '?'.
			StringBuilder sb = new StringBuilder();
			for (BasicNameValuePair nameValuePair : params) {
				String name = nameValuePair.getName();
				String value = nameValuePair.getValue();
				if (sb.length() != 0) {
					sb.append("&");
				}
				sb.append(name);
				sb.append("=");
				sb.append(value);
			}
			StringBuilder urlBuffer = new StringBuilder(requestUrl.length()
					+ sb.length() + 1);
			urlBuffer.append(requestUrl);
			urlBuffer.append("?");
			urlBuffer.append(sb.toString());
			return new HttpGet(urlBuffer.toString());
		}
	}

	private HttpUriRequest buildHttpPostRequest(String requestUrl,
			List<BasicNameValuePair> params) throws Failure {
		HttpPost request = new HttpPost(requestUrl);
		if (params != null) {
			try {
				// The parameters are sent as an application/x-www-form-urlencoded body encoded in
				// UTF-8.
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						params, "UTF-8");
				request.setEntity(formEntity);
			} catch (UnsupportedEncodingException e) {
				throw new Failure(FailureType.NATIVE_EXCEPTION,
						"utf-8 not supported", e);
			}
		}
		return request;
	}

	MoyoConfig getConfig() {
		return mConfig;
	}

	/**
	 * Login状況を返す。
	 * 
	 * @return ログインされていればtrue。
	 */
	boolean isLoggedIn() {
		// Checks only that a token exists, so an expired token still counts as logged in.
		return mToken != null;
	}

	/**
	 * ログインがされていなかったらFailureを投げる。
	 * 
	 * @throws Failure
	 *             ログインがされていない場合に投げられる。
	 */
	void throwErrorIfNotLoggedIn() throws Failure {
		if (!isLoggedIn()) {
			throw new Failure(FailureType.MALFORMED_REQUEST_ERROR,
					"user not logged in");
		}
	}

	void getAccessToken(Activity activity, GrantType grantType,
			String codeOrRefreshToken) throws Failure {
		// Same sequence as in geustJoin, except that here mToken stays set if refeshUserData
		// throws.
		Token token = Token.getAccessToken(grantType, codeOrRefreshToken,
				mConfig.getAppId(), mConfig.getAppKey());
		Token.saveTokenIntoExternalStorage(activity, token);
		mToken = token;
		refeshUserData();
	}

	void clearUserData() {
		// Only memory is cleared; the token file on external storage stays unless
		// clearAutoLoginData also runs, as it does in logout.
		mUser = null;
		mToken = null;
	}

	void sinaWeiboBindCallback(Failure failure) {
		// Precondition: a bind started by bindSinaWeibo is pending; the listener is used once and
		// then released.
		if (failure == null) {
			mSinaWeiboBindListener.onSuccess(MoyoNull.VALUE);
		} else {
			mSinaWeiboBindListener.onFailure(failure);
		}
		mSinaWeiboBindListener = null;
	}

	Token getToken() {
		return mToken;
	}

	boolean isSmsInitialized() {
		return mIsSmsInitialized;
	}

	void setIsSmsInitialized(boolean mIsSmsInitialized) {
		this.mIsSmsInitialized = mIsSmsInitialized;
	}

	void setTokenFromChannel(JSONObject tokenJson) throws Failure {
		try {
			// The token is rebuilt from the JSON text; the user is not fetched here and is
			// supplied separately through setUserFromChannel.
			mToken = Token.fromJsonString(tokenJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			throw new Failure(FailureType.MOYO_SDK_LEVEL_ERROR,
					"json incomprehensible", e);
		}
	}

	public void setUserFromChannel(MoyoUser mUser) {
		this.mUser = mUser;
	}

	public boolean isDoingLogin() {
		// True from login until loginCallback runs.
		return mLoginListener != null;
	}
}
