/*
 * Turns the SDK's game-friend list answer into user objects and passes them on for ID conversion.
 * After checkErrorFromReturnContent screens the raw result, errmsg "ok" means each element of the
 * data array is parsed as game-friend data. Any other errmsg, including "no data found", leaves
 * the list empty. Either way the list and the listener go to ConvertFriendMoyoIDAsyncTask; this
 * class never calls onSuccess itself. A parse error reports a localCodeThrewException failure.
 */
package com.norvonex.moyosdkp360;

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoGetFriendResult;
import com.norvonex.utils.L;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGameFriendCallback implements IDispatcherCallback {
	private MoyoListener<MoyoGetFriendResult> mListener;

	public GetGameFriendCallback(MoyoListener<MoyoGetFriendResult> listener) {
		mListener = listener;
	}

	@Override
	public void onFinished(String result) {
		L.d(result);
		if(P360Callback.checkErrorFromReturnContent(result, mListener))
			return;
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			// getString throws when errmsg is absent, which sends the call to the catch block
			// instead of the conversion.
			String errmsg = jsonObject.getString("errmsg");
			
			
			ArrayList<MoyoUserDataP360> friendsList = new ArrayList<MoyoUserDataP360>();
			if(errmsg.equals("ok")){
				JSONArray friendsDataArray = jsonObject.getJSONArray("data");
				int count = friendsDataArray.length();
				
				// Sizes the list once to the array length, so adding count entries needs no
				// regrowth.
				friendsList.ensureCapacity(count);
				
				for(int i = 0; i < count; i++){
					JSONObject friendData = friendsDataArray.getJSONObject(i);
					
					MoyoUserDataP360 userObject = MoyoUserDataP360.fromJsonObject(
							friendData,
							MoyoUserDataP360.UserP360DataType.DATA_TYPE_GAME_FRIEND_DATA
						);
					
					friendsList.add(userObject);
				}
				
			}
			else if (errmsg.equals("no data found")){
				L.d("ERROR" + errmsg);
			}

			// Runs even with an empty list, so "no data found" reaches the conversion step rather
			// than a failure.
			new P360Utility.ConvertFriendMoyoIDAsyncTask(mListener, friendsList)
				.execute();
		}  catch (Exception e){
			L.d("ERROR" + e.getMessage());
			e.printStackTrace();
			
			String errorMessage = 
					e.getClass().toString() + (e.getMessage() == null? "" : (" " + e.getMessage()));
			Failure failureInfo = new Failure(FailureType.localCodeThrewException, errorMessage);
			
			mListener.onFailure(failureInfo);
		}

	}


}
