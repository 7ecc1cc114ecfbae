/*
 * Value object for one P360 user parsed from channel data, keeping the raw source string next to
 * the parsed fields. Every field is set only in the constructor and read through getters.
 */
package com.norvonex.moyosdk.p360;

import org.json.JSONException;
import org.json.JSONObject;

class P360UserData {
	private long mP360Id;
	private String mNickname;
	private String mThumbnailUrl;
	private String mPhone;
	private boolean mIsPlayedThisGame;
	
	private String mOriginalData;
	
	public P360UserData(
			long p360Id,
			String nickname,
			String thumbnailUrl,
			String phone,
			boolean isPlayedThisGame,
			String originalData
			){
		
		mP360Id = p360Id;
		mNickname = nickname;
		mThumbnailUrl = thumbnailUrl;
		mPhone = phone;
		mIsPlayedThisGame = isPlayedThisGame;
		
		mOriginalData = originalData;
	}
	
	public long getP360Id(){
		return mP360Id;
	}
	
	public String getNicknme(){
		return mNickname;
	}
	
	public String getThumbnailUrl(){
		return mThumbnailUrl;
	}
	
	public String getPhone(){
		return mPhone;
	}
	
	public boolean isPlayedThisGame(){
		return mIsPlayedThisGame;
	}
	
	public String getOriginalData(){
		return mOriginalData;
	}
	
	/**
	 * Serialises only the id and thumbnail URL; nickname, phone, the played flag and the original
	 * data are left out. For example, id 42 with thumbnail "x" gives
	 * {"p360_id":42,"thumbnail_url":"x"}, and a null thumbnail drops that key, since
	 * JSONObject.put removes a mapping for null.
	 */
	public JSONObject toJSONObject() throws JSONException{
		JSONObject data = new JSONObject();
		data.put("p360_id", mP360Id);
		data.put("thumbnail_url", mThumbnailUrl);
		
		return data;
	}

}
