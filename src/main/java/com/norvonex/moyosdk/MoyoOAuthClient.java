/*
 * Holds the SDK's single shared OAuth session: the config, the current token, the signed-in user
 * and the pending login and Weibo-bind listeners all live on one lazily created instance. The
 * token methods post form fields to the access_token endpoint and parse a Token only from an HTTP
 * 200 reply. The data calls (user info, friends) all go through sendHttpRequestToMoyoServer, which
 * sends nothing unless an unexpired token is held and adds that token's Authorization header. The
 * public overloads that take a listener start async tasks with the same arguments. The
 * package-private overloads without a listener make the blocking request and return null on any
 * failure. init must run before any token request, since those read mConfig directly.
 */
package com.norvonex.moyosdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;
import com.norvonex.moyosdk.moyodatatypes.MoyoGetFriendResult;
import com.norvonex.moyosdk.moyodatatypes.MoyoUserData;
import com.norvonex.utils.IOUtils;
import com.norvonex.utils.L;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class MoyoOAuthClient {
	
	/**
	 * Listener for the login in progress. init and logout clear it, and NativeLoginActivity sets
	 * it to null after reporting a failure so its finish() does not report a second time.
	 */
	MoyoListener<MoyoData> mLoginListener;
	/**
	 * Set by bindSinaWeibo just before the link activity starts. Neither init nor logout clears
	 * it.
	 */
	MoyoListener<MoyoData> mBindSinaWeiboListener;
	
	enum HttpMethod{
		GET,
		POST
	}
	
	/**
	 * Set only through setMyUser and cleared by logout. bindSinaWeibo reads it directly, so a user
	 * must be set before binding.
	 */
	private MoyoUserData myUser;

	MoyoConfig mConfig;
	/**
	 * Null means logged out. isLoggedIn and sendHttpRequestToMoyoServer both test it, and init and
	 * logout reset it.
	 */
	public Token mToken;
	
	private MoyoOAuthClient() {
		
	}
	
	/**
	 * Holder idiom: the JVM creates _instance the first time getInstance touches this class, so
	 * creation is lazy and happens once without explicit locking.
	 */
	private static class MoyoOAuthClientHolder {
		static MoyoOAuthClient _instance = new MoyoOAuthClient();
	}
	
	
	public static MoyoOAuthClient getInstance() {
		return MoyoOAuthClientHolder._instance;
	}
	
	/**
	 * Replaces the config and drops any token and login listener, but leaves myUser and the bind
	 * listener as they were.
	 */
	public static void init(MoyoConfig config) {
		MoyoOAuthClient.getInstance().mToken = null;
		MoyoOAuthClient.getInstance().mConfig = config;
		MoyoOAuthClient.getInstance().mLoginListener = null;
	}
	
	
	public boolean isLoggedIn() {
		if (mToken != null) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Clears the in-memory session, every WebView cookie and the token stored by Token, then
	 * reports success with an empty MoyoData. Nothing here reports failure, and listener must be
	 * non-null.
	 */
	public void logout(Context context, MoyoListener<MoyoData> listener) {
		MoyoOAuthClient.getInstance().myUser = null;
		MoyoOAuthClient.getInstance().mToken = null;
		MoyoOAuthClient.getInstance().mLoginListener = null;
		
		CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
		
		Token.removeExternalStorageTokenData(context);
		listener.onSuccess(new MoyoData());
	}
	
	
	/**
	 * Builds the authorization_code grant form. The result is null if the server answers anything
	 * but 200 or the request throws.
	 */
	public Token getAccessTokenFromAuthorizationCode(String code) {
		List<BasicNameValuePair> httpPostParameters = new ArrayList<BasicNameValuePair>();
		httpPostParameters.add(new BasicNameValuePair("grant_type", "authorization_code"));
		httpPostParameters.add(new BasicNameValuePair("code", code));
		httpPostParameters.add(new BasicNameValuePair("client_id", Integer.toString(MoyoOAuthClient.getInstance().mConfig.moyoAppId)));
		httpPostParameters.add(new BasicNameValuePair("client_secret", MoyoOAuthClient.getInstance().mConfig.moyoAppSecret));
		return getAccessToken(httpPostParameters);
	}
	
	
	/**
	 * Same form as the code grant, but it carries the saved refresh token instead, so savedToken
	 * must be non-null.
	 */
	public Token getAccessTokenFromRefreshToken(Token savedToken) {
		List<BasicNameValuePair> httpPostParameters = new ArrayList<BasicNameValuePair>();
		httpPostParameters.add(new BasicNameValuePair("grant_type", "refresh_token"));
		httpPostParameters.add(new BasicNameValuePair("refresh_token", savedToken.getRefreshToken()));
		httpPostParameters.add(new BasicNameValuePair("client_id", Integer.toString(MoyoOAuthClient.getInstance().mConfig.moyoAppId)));
		httpPostParameters.add(new BasicNameValuePair("client_secret", MoyoOAuthClient.getInstance().mConfig.moyoAppSecret));
		return getAccessToken(httpPostParameters);
	}
	
	
	/**
	 * Posts the form URL-encoded to auth/access_token using a new client per call. Only a 200
	 * reply yields a parsed Token. Any exception is logged with the file and line of each stack
	 * frame and becomes null, so callers see a single failure value.
	 */
	private Token getAccessToken(List<BasicNameValuePair> httpPostParameters) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(Constants.moyoBaseUrl + "auth/access_token");
			httpPost.setEntity(new UrlEncodedFormEntity(httpPostParameters));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpResponseEntity = httpResponse.getEntity();
			InputStream inputStream = httpResponseEntity.getContent();
			
			String content = IOUtils.inputStreamToString(inputStream);
			
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return (Token.fromJsonString(content));
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			StackTraceElement[] stackTraceElements = e.getStackTrace();
			for (StackTraceElement stackTraceElement : stackTraceElements) {
				Log.d("moyosdk common", stackTraceElement.getFileName()+"::"+Integer.toString(stackTraceElement.getLineNumber()));
			}
			String errMsg = String.valueOf(e.getMessage());
			Log.e("moyosdk common", errMsg);
			return null;
		}
		return null;
	}
	
	public void getUserInfo(MoyoListener<MoyoUserData> listener) {
		new GetUserInfoAsyncTask(listener).execute();
	}
	
	/**
	 * Blocking. Returns null when no usable token is held, the body is not JSON or anything
	 * throws. When sendHttpRequestToMoyoServer returns null, the getEntity call below throws and
	 * is caught here rather than reaching the caller.
	 */
	MoyoUserData getUserInfo() {
		MoyoUserData moyoUserData = null;
		try {
			String path = "api/userinfo";
			
			HttpResponse response = sendHttpRequestToMoyoServer(path, HttpMethod.GET, null);
			String responseString = IOUtils.inputStreamToString(response.getEntity().getContent());
			if (responseString != null) {
				try {
					JSONObject resultObj = new JSONObject(responseString);
					moyoUserData = MoyoUserData.fromJsonObject(resultObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return moyoUserData;
	}
	
	public void getUserInfo(MoyoListener<MoyoUserData> listener, long uid) {
		new GetUserInfoAsyncTask(listener).execute(uid);
	}
	
	/**
	 * Same as the no-argument form but asks for a given user through the id query parameter, e.g.
	 * uid 42 requests api/userinfo?id=42.
	 */
	MoyoUserData getUserInfo(long uid) {
		MoyoUserData moyoUserData = null;
		try {
			String path = "api/userinfo";
			
			List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
			parameters.add(new BasicNameValuePair("id", Long.toString(uid)));
			
			HttpResponse response = sendHttpRequestToMoyoServer(path, HttpMethod.GET, parameters);
			String responseString = IOUtils.inputStreamToString(response.getEntity().getContent());
			if (responseString != null) {
				try {
					JSONObject resultObj = new JSONObject(responseString);
					moyoUserData = MoyoUserData.fromJsonObject(resultObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return moyoUserData;
	}
	
	public void getFriend(MoyoListener<MoyoGetFriendResult> listener) {
		new GetFriendAsyncTask(listener).execute();
	}
	
	/**
	 * Defaults to cursor 0 and count 100.
	 */
	MoyoGetFriendResult getFriend() {
		return getFriend(0,100);
	}
	
	public void getFriend(MoyoListener<MoyoGetFriendResult> listener, int count) {
		new GetFriendAsyncTask(listener).execute(count);
	}
	
	/**
	 * First page of the given size, starting at cursor 0.
	 */
	MoyoGetFriendResult getFriend(int count) {
		return getFriend(0,count);
	}
	
	public void getFriend(MoyoListener<MoyoGetFriendResult> listener, int cursor, int count) {
		new GetFriendAsyncTask(listener).execute(cursor, count);
	}
	
	
	/**
	 * Sends cursor and count as query parameters, e.g. cursor 100 and count 50 request
	 * api/friends?cursor=100&count=50. Like getUserInfo, it returns null on any failure.
	 */
	MoyoGetFriendResult getFriend(int cursor, int count) {
		MoyoGetFriendResult moyoGetFriendResult = null;
		try {
			String path = "api/friends";
			
			List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
			parameters.add(new BasicNameValuePair("cursor", Integer.toString(cursor)));
			parameters.add(new BasicNameValuePair("count", Integer.toString(count)));
			
			HttpResponse response = sendHttpRequestToMoyoServer(path, HttpMethod.GET, parameters);
			String responseString = IOUtils.inputStreamToString(response.getEntity().getContent());
			if (responseString != null) {
				try {
					JSONObject resultObj = new JSONObject(responseString);
					moyoGetFriendResult = MoyoGetFriendResult.fromJsonObject(resultObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
		} catch(Exception e) {
			e.printStackTrace();
			L.d("exception occured");
		}
		return moyoGetFriendResult;
	}
	
	/**
	 * Blocks the calling thread and parses the reply into the same MoyoGetFriendResult shape as
	 * getFriend, returning null on any failure.
	 */
	public MoyoGetFriendResult getGameFriend() {
		MoyoGetFriendResult moyoGetFriendResult = null;
		try {
			String path = "api/game_friends";
			
			HttpResponse response = sendHttpRequestToMoyoServer(path, HttpMethod.GET, null);
			String responseString = IOUtils.inputStreamToString(response.getEntity().getContent());
			if (responseString != null) {
				try {
					JSONObject resultObj = new JSONObject(responseString);
					moyoGetFriendResult = MoyoGetFriendResult.fromJsonObject(resultObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
		} catch(Exception e) {
			e.printStackTrace();
			L.d("exception occured");
		}
		return moyoGetFriendResult;
	}
	
	/**
	 * Same flow as getGameFriend, against api/invitable_friends.
	 */
	public MoyoGetFriendResult getInvitableFriend() {
		MoyoGetFriendResult moyoGetFriendResult = null;
		try {
			String path = "api/invitable_friends";
			
			HttpResponse response = sendHttpRequestToMoyoServer(path, HttpMethod.GET, null);
			String responseString = IOUtils.inputStreamToString(response.getEntity().getContent());
			if (responseString != null) {
				try {
					JSONObject resultObj = new JSONObject(responseString);
					moyoGetFriendResult = MoyoGetFriendResult.fromJsonObject(resultObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
		} catch(Exception e) {
			e.printStackTrace();
			L.d("exception occured");
		}
		return moyoGetFriendResult;
	}
	
	
	/**
	 * Central request path for the data calls. It returns null without sending when no token is
	 * held or the current time is past the token's expiration date. Otherwise it builds a GET with
	 * a query string or a POST with a form body, adds the Authorization header and executes with a
	 * fresh client. Exceptions are printed and also give null, so callers must handle a null
	 * response.
	 */
	static HttpResponse sendHttpRequestToMoyoServer(String path, HttpMethod method, List<BasicNameValuePair> parameters) {
		HttpResponse httpResponse = null;
		try {
			Date now = new Date();
			if (MoyoOAuthClient.getInstance().mToken == null) {
				Log.e("moyosdk common", "not logged in yet");
				return null;
			}
			if (now.after(MoyoOAuthClient.getInstance().mToken.getExpirationDate())){
				Log.e("moyosdk common", "token expired");
				return null;
			}
			HttpClient httpClient = new DefaultHttpClient();
			
			HttpUriRequest httpUriRequest = null;
			
			String requestUri = Constants.moyoBaseUrl+path;
			if (method == HttpMethod.GET) {
				httpUriRequest = buildHttpGetRequestWithQueryString(requestUri, parameters);
			} else if (method == HttpMethod.POST) {
				httpUriRequest = buildHttpPostRequestWithPostBodyData(requestUri, parameters);
			}
			
			httpUriRequest.setHeader("Authorization", MoyoOAuthClient.getInstance().mToken.getAuthorization());
			httpResponse = httpClient.execute(httpUriRequest);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpResponse;
	}
	
	/**
	 * Joins name=value pairs with & in list order, e.g. [(cursor,0),(count,100)] becomes
	 * basePath?cursor=0&count=100. Values are appended as given, so they must already be URL-safe.
	 * A null or empty list gives the bare path.
	 */
	private static HttpGet buildHttpGetRequestWithQueryString(String basePath, List<BasicNameValuePair> parameters) {
		String queryString = new String();
		if ((parameters != null) && (parameters.size() != 0)) {
			for (BasicNameValuePair param : parameters) {
				String key = param.getName();
				String value = param.getValue();
				queryString += queryString.length() == 0 ? key+"="+value : "&"+key+"="+value;
			}
			String completeQueryString = basePath + "?" + queryString;
			return new HttpGet(completeQueryString);
		} else {
			return new HttpGet(basePath);
		}
		
	}
	
	/**
	 * Null parameters give a POST with no body. If the form entity cannot be encoded, the method
	 * returns null.
	 */
	private static HttpPost buildHttpPostRequestWithPostBodyData(String basePath, List<BasicNameValuePair> parameters) {
		HttpPost httpPost = null;
		if (parameters != null) {
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
			httpPost = new HttpPost(basePath);
			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}} else {
			httpPost = new HttpPost(basePath);
		}
		return httpPost;
	}

	/**
	 * Refuses with unexpectedRequest when myUser already has a Weibo uid that is non-empty and not
	 * the text "null". Otherwise it stores the listener and opens the link activity with the app
	 * id as client_id. The outcome arrives later through bindDone.
	 */
	public void bindSinaWeibo(Context ctx, MoyoListener<MoyoData> listener) {
		if (myUser.externalPlatformUids.containsKey("weibo") && (myUser.externalPlatformUids.get("weibo") != null) && (myUser.externalPlatformUids.get("weibo").length() != 0) && (!myUser.externalPlatformUids.get("weibo").equals("null"))) {
			L.d(myUser.serialize());
			listener.onFailure(new Failure(FailureType.unexpectedRequest, "already binded"));
		} else {
			mBindSinaWeiboListener = listener;
			Intent intent = new Intent(ctx, MoyoWeiboLinkActivity.class);
			intent.putExtra("client_id", Integer.toString(MoyoOAuthClient.getInstance().mConfig.moyoAppId));
			ctx.startActivity(intent);
		}
	}

	/**
	 * Called from MoyoWeiboLinkActivity.finish. The async task receives the success flag and the
	 * failure, which may be null.
	 */
	public void bindDone(boolean bResult, Failure error) {
		new WeiboBindAsyncTask(bResult, error).execute();
	}
	
	private boolean isNullOrEmpty(String s) {
		if (s == null || s.length() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Stores the user and fills a blank nickname, first from username and then from the numeric
	 * id. When both names are blank the id fallback applies, since Long.toString never yields an
	 * empty string, e.g. nickname "" and username null with id 7 give nickname "7". A null
	 * argument leaves the current user in place.
	 */
	public void setMyUser(MoyoUserData u) {
		if (u != null) {
			this.myUser = u;

			if (isNullOrEmpty(this.myUser.nickname) && !isNullOrEmpty(this.myUser.username)) {
				this.myUser.nickname = this.myUser.username; 
			}
			if (isNullOrEmpty(this.myUser.nickname) && !isNullOrEmpty(Long.toString(this.myUser.id))) {
				this.myUser.nickname = Long.toString(this.myUser.id);
			}
		}
	}
	
	public MoyoUserData getMyUser() {
		return this.myUser;
	}
	
}
