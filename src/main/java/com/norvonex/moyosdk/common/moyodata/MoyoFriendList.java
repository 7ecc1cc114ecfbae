package com.norvonex.moyosdk.common.moyodata;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of users, as the friend calls return it.
 */
public class MoyoFriendList extends ArrayList<MoyoUser> implements MoyoData {
	private static final long serialVersionUID = 1L;

	/**
	 * Reads {"data": [user, ...]}, each user in the form MoyoUser.fromJsonObject reads.
	 */
	public static MoyoFriendList fromJsonObject(JSONObject jsonObject) throws JSONException {
		MoyoFriendList list = new MoyoFriendList();
		JSONArray users = jsonObject.getJSONArray("data");
		for (int i = 0; i < users.length(); i++) {
			list.add(MoyoUser.fromJsonObject(users.getJSONObject(i)));
		}
		return list;
	}
}
