/*
 * Refreshes the current user after the channel SDK returns user info. It reads face and user_id
 * from data.userinfo and takes the stored P360Token from MoyoClientP360. It then reruns
 * P360ConvertUserInfoAsyncTask, so the Moyo user is rebuilt through the same path as login.
 * Malformed JSON posts a Failure to the listener on the UI thread.
 */
package com.norvonex.moyosdk.p360;

import android.app.Activity;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.FailureType;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.MoyoNull;
import com.norvonex.moyosdk.common.utils.MoyoListenerFailureRunnable;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONException;
import org.json.JSONObject;

class P360RefrehUserDataListener implements IDispatcherCallback{
	private Activity mActivity;
	private MoyoListener<MoyoNull> mListener;
	
	public P360RefrehUserDataListener(Activity activity, MoyoListener<MoyoNull> listener){
		mActivity = activity;
		mListener = listener;
	}

	@Override
	public void onFinished(String data) {
		try {
			JSONObject json = new JSONObject(data);
			JSONObject dataJson = json.getJSONObject("data");
			JSONObject userInfoJson = dataJson.getJSONObject("userinfo");
			
			// Unlike login, the thumbnail is read with getString, so a missing face field fails
			// the whole refresh.
			String thumbnailUrl = userInfoJson.getString("face");
			String p360Id = userInfoJson.getString("user_id");
			
			MoyoClientP360 client = MoyoClientP360.getInstance();
			// Reuses the token held by the client, because nothing in this reply is read as a
			// token.
			P360Token p360Token = client.getToken();
			
			P360ConvertUserInfoAsyncTask task =
					new P360ConvertUserInfoAsyncTask(mActivity, thumbnailUrl, p360Id, p360Token, mListener);
			task.execute();
			
		} catch (JSONException e) {
			e.printStackTrace();
			Failure f = new Failure(FailureType.CHANNEL_SDK_LEVEL_ERROR, "incomprehensible json data", e);
			mActivity.runOnUiThread(new MoyoListenerFailureRunnable<MoyoNull>(mListener, f));
		}
	}
}
