/*
 * Holds an OAuth token from the Moyo server and moves it between the network, memory and an
 * encrypted app-private file. getAccessToken posts a code or refresh token to auth/access_token,
 * and fromJsonString turns the 200 reply into a Token with an absolute expiry time.
 * saveTokenIntoExternalStorage and loadTokenFromExternalStorage write and read the same four JSON
 * keys through CipherHelper. Both share one date format, so a token must be saved before it can be
 * loaded, and removeExternalStorageTokenData discards it.
 */
package com.norvonex.moyosdk.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.norvonex.moyosdk.common.utils.IOUtils;
import com.norvonex.moyosdk.common.utils.MoyoUtility;
import com.norvonex.moyosdk.common.utils.Requests;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class Token {

	/**
	 * Shared formatter for the saved expiration date; it keeps whole seconds in the default time
	 * zone, so a saved and reloaded date loses its milliseconds.
	 */
	private final static DateFormat rfc3399 = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");

	/**
	 * Serialises the four fields to JSON, encrypts the string and overwrites the app-private file;
	 * any error is only logged, so callers cannot tell whether the save worked.
	 */
	public static void saveTokenIntoExternalStorage(Activity activity,
			Token token) {
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("access_token", token.mAccessToken);

			String dateString = rfc3399.format(token.mExpirationDate);
			jObject.put("expiration_date", dateString);

			jObject.put("token_type", token.mTokenType);
			jObject.put("refresh_token", token.mRefreshToken);

			// real writing
			String jsonString = jObject.toString();
			byte[] encryptedDataAsByteArray = CipherHelper.Encrypt(jsonString);

			FileOutputStream fos = activity.openFileOutput(
					MoyoConstants.ssoDataFilename, Context.MODE_PRIVATE);

			fos.write(encryptedDataAsByteArray);
			fos.close();
		} catch (Exception e) {
			Log.w(MoyoClient.LOGGING_TAG, "failed to save token");
			e.printStackTrace();
		}

	}

	/**
	 * Reads the whole private file, decrypts it and requires all four keys. A missing file
	 * surfaces as IOException, a missing key as JSONException, and an unreadable date as
	 * ParseException.
	 */
	public static Token loadTokenFromExternalStorage(Activity activity)
			throws IOException, JSONException, ParseException {
		InputStream ins;

		ins = activity.openFileInput(MoyoConstants.ssoDataFilename);
		byte[] readData = IOUtils.inputStreamToByteArray(ins);
		ins.close();

		String jsonString = CipherHelper.Decrypt(readData);
		JSONObject jObject = new JSONObject(jsonString);
		String accessToken = jObject.getString("access_token");
		String refreshToken = jObject.getString("refresh_token");
		String tokenType = jObject.getString("token_type");
		String expireDateString = jObject.getString("expiration_date");
		Date expireDate = rfc3399.parse(expireDateString);

		Token ret = new Token(accessToken, refreshToken, tokenType, expireDate);

		return ret;
	}

	/**
	 * Returns false when the file could not be deleted, for example when none was saved.
	 */
	public static boolean removeExternalStorageTokenData(Activity activity) {
		return activity.deleteFile(MoyoConstants.ssoDataFilename);
	}

	private String mAccessToken;
	private String mRefreshToken;
	private Date mExpirationDate;
	private String mTokenType;

	public Token(String accessToken, String refreshToken, String tokenType,
			Date expirationDate) {
		mAccessToken = accessToken;
		mRefreshToken = refreshToken;
		mTokenType = tokenType;
		mExpirationDate = expirationDate;
	}

	/**
	 * AUTHORIZATION_CODE sends grant_type authorization_code under the key code; any other value,
	 * null included, sends refresh_token as both the grant and the key.
	 */
	public static Token getAccessToken(GrantType grantType,
			String codeOrRefreshToken, int cliendId, String appKey)
			throws Failure {
		String grant = "";
		String grantKey = "";
		if (grantType == GrantType.AUTHORIZATION_CODE) {
			grant = "authorization_code";
			grantKey = "code";
		} else {
			grant = "refresh_token";
			grantKey = "refresh_token";
		}

		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("grant_type", grant));
		postData.add(new BasicNameValuePair(grantKey, codeOrRefreshToken));
		postData.add(new BasicNameValuePair("client_id", Integer
				.toString(cliendId)));
		postData.add(new BasicNameValuePair("client_secret", appKey));
		postData.add(new BasicNameValuePair("redirect_uri",
				MoyoConstants.moyoBaseUrl + "auth/sdkretrun"));

		try {

			String url = MoyoConstants.moyoBaseUrl + "auth/access_token";
			HttpResponse httpResponse = Requests.post(url, postData);

			int statusCode = httpResponse.getStatusLine().getStatusCode();

			String responseString = MoyoUtility
					.getContentOfHttpResponseWithFailureEvenIfStautsCodeNotOk(httpResponse);

			// A 200 reply is parsed into a Token. A 400–499 reply becomes MOYO_SDK_LEVEL_ERROR
			// with the code and body in the message, so 404 gives "code: 404, content: …". A
			// 500–599 reply becomes INTERNAL_SERVER_ERROR, and anything else, such as 302, becomes
			// UNKNOWN.
			if (statusCode == 200) {
				Token ret = fromJsonString(responseString);

				return ret;
			} else if (400 <= statusCode && statusCode < 500) {

				StringBuilder sb = new StringBuilder();
				sb.append("http status code not 200,\n");
				sb.append("code: ");
				sb.append(statusCode);
				sb.append(", content:\n");
				sb.append(responseString);
				throw new Failure(FailureType.MOYO_SDK_LEVEL_ERROR, sb.toString());

			} else if (500 <= statusCode && statusCode < 600) {

				StringBuilder sb = new StringBuilder();
				sb.append("http status code not 200,\n");
				sb.append("code: ");
				sb.append(statusCode);
				sb.append(", content:\n");
				sb.append(responseString);
				throw new Failure(FailureType.INTERNAL_SERVER_ERROR, "mopya internal server error");

			} else {
				throw new Failure(FailureType.UNKNOWN, "what????");
			}
		} catch (IOException e) {
			// Transport errors are wrapped with the cause kept; a 200 body missing a field lands
			// in the JSONException branch below.
			e.printStackTrace();
			throw new Failure(FailureType.NATIVE_EXCEPTION, "IO Exception while http req", e);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			throw new Failure(FailureType.NATIVE_EXCEPTION, "Security Exception http req", e);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new Failure(FailureType.MOYO_SDK_LEVEL_ERROR, "uncomprehensible json", e);
		}
	}

	/**
	 * expires_in is relative seconds turned into an absolute time from the device clock, so a
	 * reply with expires_in 3600 at 10:00:00 expires at 11:00:00. A missing key or a non-numeric
	 * expires_in throws JSONException.
	 */
	public static Token fromJsonString(String jsonString) throws JSONException {
		JSONObject jObject = new JSONObject(jsonString);
		String accessToken = jObject.getString("access_token");
		int secondBeforeExprire = jObject.getInt("expires_in");
		Date now = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		calendar.add(Calendar.SECOND, secondBeforeExprire);
		Date expiredTime = calendar.getTime();
		String refreshToken = jObject.getString("refresh_token");
		String tokenType = jObject.getString("token_type");
		Token ret = new Token(accessToken, refreshToken, tokenType,
				expiredTime);
		return ret;
	}


	public String getRefreshToken() {
		return mRefreshToken;
	}

	public Date getExpirationDate() {
		return mExpirationDate;
	}

	/**
	 * The type and the access token joined by one space; type Bearer and token abc give "Bearer
	 * abc".
	 */
	public String getAuthorization() {
		return mTokenType + " " + mAccessToken;
	}
}
