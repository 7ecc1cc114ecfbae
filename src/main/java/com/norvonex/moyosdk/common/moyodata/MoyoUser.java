package com.norvonex.moyosdk.common.moyodata;

import com.norvonex.moyosdk.common.utils.MoyoUtility;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User data.
 */
public class MoyoUser implements MoyoData {
	private long mId;
	private String mUsername;
	private String mNickname;
	private String mThumbnailUrl;
	private HashMap<String, String> mExternalPlatformUids = new HashMap<String, String>(); // platformName <-> uid
	private JSONObject mExtra = new JSONObject(); // never filled, stays an empty json object

	public MoyoUser() {
	}
	
	/**
	 * Instantiates a new moyo user.
	 *
	 * @param id the moyo id
	 */
	public MoyoUser(long id) {
		this();
		mId = id;
	}

	/**
	 * Parses a json object into MoyoUser instance.</br></br>
	 *
	 * The json format is like the following ("id" and "username" are required, the rest optional):</br>
	 * {</br>
	 * <i>"id"</i></br>
	 * <i>"username"</i></br>
	 * <i>"nickname"</i></br>
	 * <i>"thumbnail_url"</i></br>
	 * <i>...</i></br>
	 * <i>("uid_" + platform_name)</i>: <i>"uid"</i></br>
	 * <i>...</i></br>
	 * }</br>
	 *
	 * @param jsonObject the json object
	 * @return the moyo user
	 * @throws JSONException the json exception
	 */
	public static MoyoUser fromJsonObject(JSONObject jsonObject) throws JSONException {
		// "id" must be present or getLong throws JSONException; "username" must be present but may
		// be JSON null, which gives a null username.
		MoyoUser user = new MoyoUser();
		user.mId = jsonObject.getLong("id");
		user.mUsername = MoyoUtility.getStringConsideringNull(jsonObject, "username");
		// Nickname and thumbnail become null both when the key is missing and when it holds JSON
		// null.
		user.mNickname = MoyoUtility.optStringConsideringNull(jsonObject, "nickname", null);
		user.mThumbnailUrl = MoyoUtility.optStringConsideringNull(jsonObject, "thumbnail_url", null);

		// A fresh map, so only the "uid_" keys of this JSON object end up in the user.
		user.mExternalPlatformUids = new HashMap<String, String>();
		for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext();) {
			String key = iterator.next();
			// Keys holding JSON null are skipped, so they read back as null, the same as platforms
			// that never appeared.
			if (key.startsWith("uid_") && !jsonObject.isNull(key)) {
				// replace removes every "uid_" in the key, not only the prefix; "uid_xiaomi" gives
				// "xiaomi".
				String platformName = key.replace("uid_", "");
				user.mExternalPlatformUids.put(platformName, jsonObject.getString(key));
			}
		}
		
		return user;
	}

	// getters & setters
	
	public long getId() {
		return mId;
	}

	public String getUsername() {
		return mUsername;
	}

	public String getNickname() {
		return mNickname;
	}

	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}

	/**
	 * Boxed parameter: passing null throws NullPointerException on unboxing.
	 */
	public void setId(Long value) {
		mId = value;
	}

	public void setUsername(String value) {
		mUsername = value;
	}

	public void setNickname(String value) {
		mNickname = value;
	}

	public void setThumbnailUrl(String value) {
		mThumbnailUrl = value;
	}

	public String getExternalPlatformUid(String platformName) {
		return mExternalPlatformUids.containsKey(platformName) ? mExternalPlatformUids.get(platformName) : null;
	}

	public void putExternalPlatformUid(String platformName, String platformUid) {
		mExternalPlatformUids.put(platformName, platformUid);
	}
	
	/**
	 * Gets the extra data.</br>
	 * Currently always an empty json object.
	 *
	 * @return the extra
	 */
	public JSONObject getExtra() {
		return mExtra;
	}

	@Override
	public String toString() {
		return "MoyoUser [id=" + mId + ", username=" + mUsername + ", nickname=" + mNickname + ", thumbnailUrl=" + mThumbnailUrl + ", externalPlatformUids=" + mExternalPlatformUids + ", extra=" + mExtra + "]";
	}

}
