/*
 * Handles the channel SDK's game-friend callback by parsing its JSON string into a list of
 * P360UserData and passing that list, with the listener, to a P360ConvertFriendsDataAsyncTask. A
 * parse failure instead posts the Failure to the listener on the UI thread through the activity.
 */
package com.norvonex.moyosdk.p360;

import android.app.Activity;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.FailureType;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.MoyoFriendList;
import com.norvonex.moyosdk.common.utils.MoyoListenerFailureRunnable;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class P360GetGameFriendListener implements IDispatcherCallback{
	private Activity mActivity;
	private MoyoListener<MoyoFriendList> mListener;
	
	public P360GetGameFriendListener(Activity activity, MoyoListener<MoyoFriendList> listener){
		mActivity = activity;
		mListener = listener;
	}

	@Override
	public void onFinished(String data) {
		try{
			List<P360UserData> p360GameFriendList = processGameFriendData(data);
			
			P360ConvertFriendsDataAsyncTask task = new P360ConvertFriendsDataAsyncTask(mListener, p360GameFriendList);
			
			
		    // The task is started from whatever thread delivered the callback; this listener posts
		    // no success of its own and leaves the listener to the task.
		    task.execute();
		}catch(Failure f){
			Runnable action = new MoyoListenerFailureRunnable<MoyoFriendList>(mListener, f);
			mActivity.runOnUiThread(action);
		}
	}
	
	/**
	 * Each element of the top-level "data" array is converted in order by
	 * P360Utility.getP360UserGameFriend, and an empty array yields an empty list. A missing "data"
	 * key or a non-object element raises JSONException, which is rethrown as a
	 * CHANNEL_SDK_LEVEL_ERROR Failure with the cause attached.
	 */
	public List<P360UserData> processGameFriendData(String str) throws Failure{
		try{
			JSONObject obj = new JSONObject(str);
			List<P360UserData> result = new ArrayList<P360UserData>();
			JSONArray p360FriendDataArray = obj.getJSONArray("data");
			int friendDataArrayLength = p360FriendDataArray.length();
			
			for(int i = 0;i < friendDataArrayLength;i++){
				JSONObject p360FriendData = p360FriendDataArray.getJSONObject(i);
				
				P360UserData p360UserData = P360Utility.getP360UserGameFriend(p360FriendData);
				result.add(p360UserData);
			}
			
			return result;
		}catch(JSONException e){
			e.printStackTrace();
			Failure f = new Failure
					(FailureType.CHANNEL_SDK_LEVEL_ERROR, 
					"incomprehensible json data",
					e);
			throw f;
		}	
	}
	
}
