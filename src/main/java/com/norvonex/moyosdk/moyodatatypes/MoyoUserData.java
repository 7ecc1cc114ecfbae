/*
 * User record for the SDK's parsers and callers. fromJsonObject reads the server's user JSON,
 * turning uid_-prefixed keys into externalPlatformUids and checking the two date fields. serialize
 * and deserialize carry a user through a local JSON string under the external_platform_data and
 * invite_group keys. Equality and hashing use only id.
 */
package com.norvonex.moyosdk.moyodatatypes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MoyoUserData extends MoyoData {

	public long id;
	public String username;
	public String nickname;
	public String thumbnailUrl;
	
	public UserInviteGroup inviteGroup = null;
	
	public JSONObject extra = new JSONObject();
	public HashMap<String, String> externalPlatformUids = new HashMap<String, String>();

	public MoyoUserData() {
	}

	/**
	 * Two records with the same id are equal even when names or uids differ; hashCode hashes that
	 * same id, so hash-based collections agree with equals.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o == null) {
			result = false;
		} else if (o == this) {
			result = true;
		} else if (o instanceof MoyoUserData) {
			MoyoUserData other = (MoyoUserData) o;
			if (this.id == other.id) {
				result = true;
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public int hashCode() {
		return Long.valueOf(id).hashCode();
	}

    public static MoyoUserData fromJsonObject(JSONObject jsonObject) throws JSONException {
        MoyoUserData userData;
		try {
			userData = new MoyoUserData();
			// id, username, created_date and last_modified are required: a missing one makes
			// getLong or getString throw, and the method returns null.
			userData.id = jsonObject.getLong("id");
			userData.username = jsonObject.getString("username");
			userData.nickname = jsonObject
					.optString("nickname", null);
			// One-argument optString falls back to an empty string, unlike nickname, which falls
			// back to null.
			userData.thumbnailUrl = jsonObject
					.optString("thumbnail_url");
			userData.externalPlatformUids = new HashMap<String, String>();
			
	        Iterator<String> iter = jsonObject.keys();
	        while (iter.hasNext()) {
	            String key = iter.next();
	            // e.g. "uid_weibo": "123" is stored as "weibo" -> "123"; replace removes every
	            // occurrence of uid_, not only the prefix.
	            if (key.startsWith("uid_")) {
		            String platform = key.replace("uid_", "");
		            userData.externalPlatformUids.put(platform, jsonObject.getString(key));
	            }
	        }
	        
	        // Dates are only parsed to validate their format
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	        String created_date = jsonObject.getString("created_date");
	        formatter.parse(created_date);
	        String last_modified = jsonObject.getString("last_modified");
	        formatter.parse(last_modified);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		return userData;
    }

    /**
     * Writes the fields that deserialize reads back; returns null if a JSONException occurs.
     */
    public String serialize() {
    	String ret = null;
    	try {
    		JSONObject serialized = new JSONObject();
    		serialized.put("id", id);
    		serialized.put("username", username);
    		serialized.put("thumbnail_url", thumbnailUrl);
    		serialized.put("nickname", nickname);
    		serialized.put("extra", extra);
    		serialized.put("external_platform_data", new JSONObject(externalPlatformUids));
    		if (inviteGroup != null) {
    			serialized.put("invite_group", inviteGroup.toString());
    		} else {
    			// With org.json, putting a null value removes the key, so a user without an invite
    			// group serializes without invite_group; a null nickname or thumbnailUrl is
    			// dropped the same way.
    			serialized.put("invite_group", null);
    		}
    		
    		ret = serialized.toString();
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	return ret;
    }
    
    /**
     * Parses the string that serialize produced; fields missing from it get 0 or null, and text
     * that is not JSON yields null.
     */
    public static MoyoUserData deserialize(String raw_data) {
    	try {
			JSONObject jsonData = new JSONObject(raw_data);
			MoyoUserData userData = new MoyoUserData();
			
			userData.id = jsonData.optLong("id", 0);
			userData.username = jsonData.optString("username", null);
			userData.thumbnailUrl = jsonData.optString("thumbnail_url", null);
			userData.nickname = jsonData.optString("nickname", null);
			userData.extra = jsonData.optJSONObject("extra");
			
			JSONObject platformJsonObject = jsonData.optJSONObject("external_platform_data");
			
	        Iterator<String> iter = platformJsonObject.keys();
	        while (iter.hasNext()) {
	            String key = iter.next();
	            // serialize writes the platform names without the uid_ prefix.
	            userData.externalPlatformUids.put(key, platformJsonObject.getString(key));
	        }
	        String inviteGroupStr = jsonData.optString("invite_group", null);
	        // An absent or empty invite_group leaves inviteGroup null; otherwise the text must be
	        // a UserInviteGroup constant name, e.g. "INVITE_GROUP_WEIBO", for valueOf to accept
	        // it.
	        if(inviteGroupStr == null || inviteGroupStr.length() == 0) {
	        	userData.inviteGroup = null;
	        } else {
	        	userData.inviteGroup = UserInviteGroup.valueOf(inviteGroupStr);
	        }
			return userData;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
    }
    
}
