/*
 * Builds MoyoUserDataP360 objects from 360 SDK JSON for three kinds of record: the player's own
 * data, game friends and invitable friends. Platform-specific fields are kept in the inherited
 * extra JSON object. fromJsonObject picks a parser by data type, then tags the result with that
 * type so getUserDataType can report it later. The parsers share string-based helpers that turn
 * missing or empty values into 0 or false. Each accessor pair reads and writes one extra key, with
 * getters falling back to null, 0 or false when the key is absent.
 */
package com.norvonex.moyosdkp360;

import com.norvonex.moyosdk.moyodatatypes.MoyoUserData;
import com.norvonex.moyosdk.moyodatatypes.UserInviteGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class MoyoUserDataP360 extends MoyoUserData {

	
	/**
	 * Dispatches on data_type to one of the three parsers, then stores data_type in extra under
	 * "user_data_type". A JSONException from a parser is printed there and rethrown to the caller.
	 */
	public static MoyoUserDataP360 fromJsonObject(JSONObject jsonObject,UserP360DataType data_type) throws JSONException {
    	MoyoUserDataP360 return_object = null;
    	
    	switch (data_type) {
		case DATA_TYPE_MY_DATA:
			return_object = fromJsonObjectMydata(jsonObject);
			break;
		case DATA_TYPE_GAME_FRIEND_DATA:
			return_object = fromJsonObjectGameFriend(jsonObject);
			break;
		case DATA_TYPE_INVITABLE_FRINED_DATA:
			return_object = fromJsonObjectInvitableFriendData(jsonObject);
			break;
		}
    	
    	return_object.setUserDataType(data_type);
    	return return_object;
	}
	
	/**
	 * Reads param as a string and parses it as a long; a missing key or empty text gives 0, so
	 * "42" yields 42 and "" yields 0. Non-numeric text throws NumberFormatException from
	 * Long.parseLong, which is not caught here.
	 */
	static long parseLongFromJsonObject(JSONObject jsonObject, String param) throws JSONException {
		try {
			long value = 0;
			if(jsonObject.has(param)) {
				String text = jsonObject.getString(param);
				if(text.length()!=0 && !(text.equals(""))) {
					value = Long.parseLong(text);
				}
			}
			return value;
    	}catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Same rules as parseLongFromJsonObject but with Integer.parseInt, so "7" yields 7 and a
	 * missing key yields 0.
	 */
	static int parseIntFromJsonObject(JSONObject jsonObject, String param) throws JSONException {
		try {
			int value = 0;
			if(jsonObject.has(param)) {
				String text = jsonObject.getString(param);
				if(text.length()!=0 && !(text.equals(""))) {
					value = Integer.parseInt(text);
				}
			}
			return value;
    	}catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Only the exact text "1" counts as true; a missing key, "", "0" or "true" all give false.
	 */
	private static boolean parseBooleanFromJsonObject(JSONObject jsonObject, String param) throws JSONException {
		try {
			boolean result = false;
			if(jsonObject.has(param)) {
				String text = jsonObject.getString(param);
				if(text.length()!=0 && !(text.equals(""))) {
					if(text.equals("1")) result = true;
				}
			}
			return result;
    	}catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
	}
	

    /**
     * Parses the player's own record; every key is optional, and an absent key leaves its field at
     * the default.
     */
    protected static MoyoUserDataP360 fromJsonObjectMydata(JSONObject jsonObject) throws JSONException {
    	try {
    		MoyoUserDataP360 userObject = new MoyoUserDataP360();
        	
        	if(jsonObject.has("id")) {
        		
        		userObject.id = parseLongFromJsonObject(jsonObject, "id");
        	}
        	
        	// The JSON key id_360 is stored in extra under id_p360, which is where getId360 reads
        	// it back.
        	if(jsonObject.has("id_360")) {
        		userObject.setId360(parseLongFromJsonObject(jsonObject, "id_360"));
        	}
        	
        	if(jsonObject.has("name")) {
        		userObject.username = jsonObject.getString("name");
        	}
        	
        	if(jsonObject.has("nick")) {
        		userObject.nickname = jsonObject.getString("nick");
        	}
        	// The nickname falls back in order: nick, then name, then the id as decimal text. With
        	// nick "", no name and id 7, the nickname becomes "7".
        	if(userObject.nickname == null || userObject.nickname.length() == 0) {
        		userObject.nickname = userObject.username;
        	}
        	if(userObject.nickname == null || userObject.nickname.length() == 0) {
        		userObject.nickname = Long.toString(userObject.id);
        	}
        	
        	if(jsonObject.has("avatar")) {
        		userObject.thumbnailUrl = jsonObject.getString("avatar");
        	}
        	
        	return userObject;
    	}catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
	}
    
    /**
     * nick, avatar and phone are required here, because getString throws JSONException when a key
     * is missing. qid is parsed as a long.
     */
    protected static MoyoUserDataP360 fromJsonObjectGameFriend(JSONObject jsonObject) throws JSONException {
    	try {
    		MoyoUserDataP360 userObject = new MoyoUserDataP360();
        	
        	userObject.id = parseLongFromJsonObject(jsonObject, "qid");
   
        	userObject.nickname = jsonObject.getString("nick");
        	// A missing qid gives id 0, so a record with empty nick and no qid ends up with
        	// nickname "0".
        	if(userObject.nickname == null || userObject.nickname.length() == 0) {
        		userObject.nickname = Long.toString(userObject.id);
        	}

        	userObject.thumbnailUrl = jsonObject.getString("avatar");
        	userObject.setPhone(jsonObject.getString("phone"));
        	// is_played_this_game is optional and defaults to false through the boolean helper.
        	userObject.setPlayedThisGame(parseBooleanFromJsonObject(jsonObject, "is_played_this_game"));
        	
        	return userObject;
    	}catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
	}
    
    /**
     * Parses an invitable-friend record. As with game friends, nick, avatar and phone must be
     * present, and here last_invited_time and group are required too, since getString throws
     * JSONException for a missing key.
     */
    protected static MoyoUserDataP360 fromJsonObjectInvitableFriendData(JSONObject jsonObject) throws JSONException {
    	try {
    		MoyoUserDataP360 userObject = new MoyoUserDataP360();
        	
        	userObject.id = parseLongFromJsonObject(jsonObject, "qid");
   
        	userObject.nickname = jsonObject.getString("nick");
        	if(userObject.nickname == null || userObject.nickname.length() == 0) {
        		userObject.nickname = Long.toString(userObject.id);
        	}

        	userObject.thumbnailUrl = jsonObject.getString("avatar");
        	userObject.setPhone(jsonObject.getString("phone"));
        	if(jsonObject.has("weibonick")) { //only have-it case
        		userObject.setWeiboNickname(jsonObject.getString("weibonick"));
        	}
        	
        	if(jsonObject.has("uid")) { //only have-it case
        		// uid and last_invited_time are parsed with Long.parseLong directly, so an empty
        		// or non-numeric value throws NumberFormatException instead of defaulting to 0.
        		userObject.setWeiboUid(Long.parseLong(jsonObject.getString("uid")));
        	}

        	userObject.setFriend(parseBooleanFromJsonObject(jsonObject, "is_friend"));
        	userObject.setSortkey(parseIntFromJsonObject(jsonObject, "sortkey"));
        	userObject.setInvited(parseBooleanFromJsonObject(jsonObject, "is_invited"));
        	userObject.setLastInvitedTime(Long.parseLong(jsonObject.getString("last_invited_time")));
        	userObject.setPlayedThisGame(parseBooleanFromJsonObject(jsonObject, "is_played_this_game"));
        	
        	String group  = jsonObject.getString("group");
        	
        	// Group names match case-insensitively, so "Weibo" maps to INVITE_GROUP_WEIBO; any
        	// other value leaves inviteGroup unchanged.
        	if (group.equalsIgnoreCase("weibo")) {
        		userObject.inviteGroup = UserInviteGroup.INVITE_GROUP_WEIBO;
			} else if (group.equalsIgnoreCase("contacts")) {
				userObject.inviteGroup = UserInviteGroup.INVITE_GROUP_CONTACTS;
			} else if (group.equalsIgnoreCase("recommend")) {
				userObject.inviteGroup = UserInviteGroup.INVITE_GROUP_RECOMMENDED;
			}
        	
        	
        	return userObject;
    	}catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
    
    /**
     * Selects the parser in fromJsonObject; the constant names are also the exact strings stored
     * under "user_data_type".
     */
    public static enum UserP360DataType {
		DATA_TYPE_MY_DATA,
		DATA_TYPE_GAME_FRIEND_DATA,
		DATA_TYPE_INVITABLE_FRINED_DATA
	}
    /**
     * Returns null when no type has been stored; otherwise it restores the enum from its stored
     * name with valueOf.
     */
    public UserP360DataType getUserDataType() {
    	String userDataTypeString = extra.optString("user_data_type", null);
    	return userDataTypeString!=null?UserP360DataType.valueOf(userDataTypeString):null; 
	}
	/**
	 * do NOT to use this if you dont know what you are doing
	 */
	public void setUserDataType(UserP360DataType userDataType) {
		try {
			// A JSONException from put is printed and swallowed, as in every setter below, so the
			// previous value stays in place.
			extra.put("user_data_type", userDataType.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    
    public String getPhone() {
    	return extra.optString("phone", null);
	}
	public void setPhone(String phone) {
		try {
			extra.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * only have-it case: set for INVITABLE_FRIEND data when present
	 */
    public String getWeiboNickname() {
    	return extra.optString("weibo_nickname", null);
	}
	public void setWeiboNickname(String weiboNickname) {
		try {
			extra.put("weibo_nickname", weiboNickname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This field is the real 360-user ID
	 */
    public long getId360() {
    	// Returns 0 when no 360 id was stored, for example for friend records, which never set it.
    	return extra.optLong("id_p360", 0);
	}
	public void setId360(long id360) {
		try {
			extra.put("id_p360", id360);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * only have-it case: only for INVITABLE_FRINED_DATA
	 */
    public long getWeiboUid() {
    	return extra.optLong("weibo_uid", 0);
	}
	public void setWeiboUid(long weiboUid) {
		try {
			extra.put("weibo_uid", weiboUid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean isFriend() {
		return extra.optBoolean("is_friend", false);
	}
	public void setFriend(boolean isFriend) {
		try {
			extra.put("is_friend", isFriend);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public int getSortkey() {
		return extra.optInt("sortkey", 0);
	}
	public void setSortkey(int sortkey) {
		try {
			extra.put("sortkey", sortkey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isInvited() {
		return extra.optBoolean("is_invited", false);
	}
	public void setInvited(boolean isInvited) {
		try {
			extra.put("is_invited", isInvited);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds the long parsed from last_invited_time; 0 when it was never set.
	 */
	public long getLastInvitedTime() {
		return extra.optLong("last_invited_time", 0);
	}
	public void setLastInvitedTime(long lastInvitedTime) {
		try {
			extra.put("last_invited_time", lastInvitedTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isPlayedThisGame() {
		return extra.optBoolean("is_played_this_game", false);
	}
	public void setPlayedThisGame(boolean isPlayedThisGame) {
		try {
			extra.put("is_played_this_game", isPlayedThisGame);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
