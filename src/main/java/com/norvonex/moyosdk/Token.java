/*
 * Holds an access token, refresh token, token type and absolute expiry, and moves them between
 * three forms: the server's JSON, this object, and an encrypted JSON file in app-private storage.
 * fromJsonString builds a token from a server reply, saveTokenIntoExternalStorage writes the file,
 * loadTokenFromExternalStorage reads it back and removeExternalStorageTokenData deletes it. The
 * saved JSON differs from the server's, because it holds a formatted expiration_date instead of a
 * relative expires_in.
 */
package com.norvonex.moyosdk;

import android.content.Context;

import com.norvonex.moyosdk.common.CipherHelper;
import com.norvonex.utils.IOUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class Token
{
	public static Token fromJsonString(String jsonSerializedTokenString) throws JSONException
	{
		JSONObject jsonObject = new JSONObject(jsonSerializedTokenString);

		String accessToken = jsonObject.getString("access_token");
		// expires_in is relative and is added to the current time, so 3600 read at 10:00:00 gives
		// an expiry of 11:00:00.
		int seconds  = jsonObject.getInt("expires_in"); 
		Date expirationDate = new Date(); 
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(expirationDate);
		// Note, it is "seconds", not "milliseconds"
		calendar.add(Calendar.SECOND, seconds);
		expirationDate = calendar.getTime();
		String refreshToken = jsonObject.getString("refresh_token");
		String tokenType = jsonObject.getString("token_type");
		return new Token(accessToken, refreshToken, tokenType, expirationDate);
	}

	/**
	 * Shared by save and load. The pattern has no zone or milliseconds, so a saved expiry is read
	 * back in the device's default time zone and cut to whole seconds.
	 */
	private static final DateFormat rfc3399 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * Returns null on any failure, such as a missing file, failed decryption, bad JSON, a missing
	 * key or an unparsable date, because every exception is swallowed.
	 */
	public static Token loadTokenFromExternalStorage(Context context)
	{
		Token token = null;
		try
		{
			InputStream inputStream = context.openFileInput(Constants.ssoDataFilename);
	        byte[] tokenByteData = IOUtils.inputStreamToByteArray(inputStream);
	        inputStream.close();
	        
	        
	        String jsonSerializedTokenString = CipherHelper.Decrypt(tokenByteData);
			JSONObject jsonObject = new JSONObject(jsonSerializedTokenString);
			String accessToken = jsonObject.getString("access_token");
			String refreshToken = jsonObject.getString("refresh_token");
			String tokenType = jsonObject.getString("token_type");
			String expirationDateString = jsonObject.getString("expiration_date");
			Date expirationDate = rfc3399.parse(expirationDateString);
			token = new Token(accessToken, refreshToken, tokenType, expirationDate);
		}
		catch (Exception e) {}
		
		return token;
	}
	
	public static boolean removeExternalStorageTokenData(Context context)
	{
		// Returns true only if the file existed and was deleted.
		return context.deleteFile(Constants.ssoDataFilename);
	}
	
	private String mAccessToken;
	private Date mExpirationDate;
	private String mRefreshToken;
	private String mTokenType;

	public Token(String accessToken, String refreshToken, String tokenType, Date expiration)
	{
		mAccessToken = accessToken;
		mExpirationDate = expiration;
		mRefreshToken = refreshToken;
		mTokenType = tokenType;
	}

	/**
	 * @return the accessToken
	 */
	public final String getAccessToken()
	{
		return mAccessToken;
	}
	
	public String getAuthorization()
	{
		// Builds a header-style value, so type "Bearer" with token "abc" gives "Bearer abc". A
		// null field appears as the text "null".
		return mTokenType + " " + mAccessToken;
	}

	/**
	 * @return the expirationDate
	 */
	public final Date getExpirationDate()
	{
		return mExpirationDate;
	}

	/**
	 * @return the refreshToken
	 */
	public final String getRefreshToken()
	{
		return mRefreshToken;
	}

	/**
	 * @return the tokenType
	 */
	public final String getTokenType()
	{
		return mTokenType;
	}

	/**
	 * Serializes and encrypts the token's parameters into the app's private file storage
	 * @param context current Android context
	 */
	public void saveTokenIntoExternalStorage(Context context)
	{

		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("access_token", mAccessToken);
			String expirationDateString = rfc3399.format(mExpirationDate);
			jsonObject.put("expiration_date", expirationDateString);
			jsonObject.put("token_type", mTokenType);
			jsonObject.put("refresh_token", mRefreshToken);
			
			String jsonSerializedTokenString = jsonObject.toString();
			byte[] tokenByteData = CipherHelper.Encrypt(jsonSerializedTokenString);
			// MODE_PRIVATE replaces any earlier file, so only the most recently saved token is
			// kept.
			FileOutputStream fileOutputStream = context.openFileOutput(Constants.ssoDataFilename, Context.MODE_PRIVATE);
			fileOutputStream.write(tokenByteData);
			fileOutputStream.close();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			// Errors are printed and not rethrown, so a caller cannot tell whether the save
			// worked.
			e.printStackTrace();
		}
	}
}
