/*
 * Parses the SDK's invitable-friend list and hands it on for ID conversion. Once
 * checkErrorFromReturnContent has passed the raw result, errmsg "ok" turns every entry of the data
 * array into a user of invitable-friend type. Other errmsg values leave the list empty, and "no
 * data found" is also logged. The list, empty or not, then goes with the listener to
 * ConvertFriendMoyoIDAsyncTask. Exceptions while parsing become a localCodeThrewException failure.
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

public class GetInvitableFriendCallback implements IDispatcherCallback {
	private MoyoListener<MoyoGetFriendResult> mListener;

	public GetInvitableFriendCallback(MoyoListener<MoyoGetFriendResult> listener) {
		mListener = listener;
	}

	@Override
	public void onFinished(String result) {
		L.d(result);
		
		if(P360Callback.checkErrorFromReturnContent(result, mListener))
			return;
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A missing errmsg key throws here, so such an answer fails instead of yielding an
			// empty list.
			String errmsg = jsonObject.getString("errmsg");
			
			ArrayList<MoyoUserDataP360> friends = new ArrayList<MoyoUserDataP360>();
			if(errmsg.equals("ok")){
				JSONArray friendsDataArray = jsonObject.getJSONArray("data");
				int count = friendsDataArray.length();
				for(int i = 0; i < count; i++){
					// Throws if an entry is not an object, which aborts the whole list rather than
					// skipping that entry.
					JSONObject friendData = friendsDataArray.getJSONObject(i);
					
					MoyoUserDataP360 user = MoyoUserDataP360.fromJsonObject(
							friendData, MoyoUserDataP360.UserP360DataType.DATA_TYPE_INVITABLE_FRINED_DATA
					);
					
					friends.add(user);
				}
			}
			else if (errmsg.equals("no data found")){
				L.d("ERROR" + errmsg);
			}

			
			new P360Utility.ConvertFriendMoyoIDAsyncTask(mListener, friends)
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
