/*
 * Builds one page of a friends list from a JSON response. fromJsonObject returns null when a
 * required field is missing or the friends array is shorter than count; the JSONException is only
 * printed.
 */
package com.norvonex.moyosdk.moyodatatypes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoyoGetFriendResult extends MoyoData {
	
	public int count;
	public int totalCount;
	public int previousCursor;
	public Integer nextCursor;
	public ArrayList<MoyoUserData> friends;

    public static MoyoGetFriendResult fromJsonObject(JSONObject result) {
    	MoyoGetFriendResult getFriendData = new MoyoGetFriendResult();
        try {
			getFriendData.count = result.getInt("count");
			getFriendData.totalCount = result.getInt("total_count");
			getFriendData.previousCursor = result.getInt("previous_cursor");
			// optInt gives 0 when next_cursor is missing, so nextCursor from this method is never
			// null.
			getFriendData.nextCursor = result.optInt("next_cursor");
			
			JSONArray jsonArray = result.getJSONArray("friends");
			ArrayList<MoyoUserData> friends = new ArrayList<MoyoUserData>();
			// Reads exactly count entries; e.g. count 3 with a two-element friends array throws on
			// index 2, and the whole result becomes null.
			for (int i=0; i<getFriendData.count; i++) {
				friends.add(MoyoUserData.fromJsonObject(jsonArray.getJSONObject(i)));
			}
			getFriendData.friends = friends;
			return getFriendData;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
    }

}
