/*
 * Turns the channel SDK's invitable-friend callback into a MoyoFriendList and delivers it, or a
 * Failure, to the listener on the UI thread. processInvitableFriendData branches on the reply's
 * "errmsg" field and converts each "data" entry with P360Utility.getP360UserInvitableFriend.
 */
package com.norvonex.moyosdk.p360;

import android.app.Activity;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.FailureType;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.MoyoFriendList;
import com.norvonex.moyosdk.common.moyodata.MoyoUser;
import com.norvonex.moyosdk.common.utils.MoyoListenerFailureRunnable;
import com.norvonex.moyosdk.common.utils.MoyoListenerSuccessRunnable;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class P360GetInvitableFriendListener implements IDispatcherCallback {
private Activity mActivity;
	
	private MoyoListener<MoyoFriendList> mListener;
	
	public P360GetInvitableFriendListener(final Activity activity, final MoyoListener<MoyoFriendList> listener){
		mActivity = activity;
		mListener = listener;
	}

	@Override
	public void onFinished(String data) {
		try{
			MoyoFriendList result = processInvitableFriendData(data);
			
			Runnable successRunnable = new MoyoListenerSuccessRunnable<MoyoFriendList>(mListener, result);
			// Both the success and the Failure are posted through runOnUiThread, so the listener
			// runs on the main thread whichever thread the callback arrived on.
			mActivity.runOnUiThread(successRunnable);
		}catch(Failure e){
			Runnable failureRunnable = new MoyoListenerFailureRunnable<MoyoFriendList>(mListener, e);
		    mActivity.runOnUiThread(failureRunnable);
		}
	}
	
	private MoyoFriendList processInvitableFriendData(String str) throws Failure{
		try{
			JSONObject content = new JSONObject(str);
			
			// errmsg is required: a reply without it fails as malformed JSON rather than as a
			// channel error carrying the channel's message.
			String errmsg = content.getString("errmsg");
			MoyoFriendList result = new MoyoFriendList();
			
			// Only "ok" reads the data array, and "no data found" is also treated as success. For
			// example, a user with no invitable friends gets an empty MoyoFriendList, not a
			// failure. Any other errmsg becomes the Failure message as it stands.
			if(errmsg.equals("ok")){
				JSONArray friendsDataArray = content.getJSONArray("data");
				
				int count = friendsDataArray.length();
				for(int i = 0;i < count;i++){					
					JSONObject friendData = friendsDataArray.getJSONObject(i);
					
					MoyoUser user = P360Utility.getP360UserInvitableFriend(friendData);
					
					result.add(user);					
				}
			}
			else if(errmsg.equals("no data found")){
				
			}
			else{
				throw new Failure(FailureType.CHANNEL_SDK_LEVEL_ERROR, errmsg);
			}
			return result;
						
		}catch(JSONException e){
			e.printStackTrace();
			throw new Failure
			(FailureType.CHANNEL_SDK_LEVEL_ERROR, 
			"incomprehensible json data",
			e);
		}
	}
}
