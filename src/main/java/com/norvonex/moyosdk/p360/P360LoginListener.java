/*
 * Processes the channel SDK's login result and starts the Moyo user conversion. processLogin
 * rejects null or empty data and any nonzero errno. It then pulls the access token, qid and avatar
 * out of the nested reply and runs a P360ConvertUserInfoAsyncTask with them. Any Failure raised
 * before that task starts is posted to the listener on the UI thread; once started, the task
 * reports to the listener itself.
 */
package com.norvonex.moyosdk.p360;

import android.app.Activity;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.FailureType;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.MoyoNull;
import com.norvonex.moyosdk.common.utils.MoyoListenerFailureRunnable;
import com.norvonex.moyosdk.common.utils.MoyoUtility;
import com.norvonex.moyosdk.common.utils.StringUtility;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONException;
import org.json.JSONObject;

class P360LoginListener implements IDispatcherCallback{

	private Activity mActivity;
	private MoyoListener<MoyoNull> mListener;
	
	public P360LoginListener(Activity activity, MoyoListener<MoyoNull> listener){
		mActivity = activity;
		mListener = listener;
	}
	
	@Override
	
	/*
	 * The data format that 360 callback to us:
	  {
	    "errno": 0,
	    "error": "Success!",
	    "data": {
	        "authorize_code": "xxxx",
	        "data_freshness_token": "xxxx",
	        "data_freshness_sign": "xxx",
	        "expires_in": "7200",
	        "access_token": "xxx",
	        "gift_url": "xxx",
	        "user_login_res": {
	            "errorno": "0",
	            "errortype": "",
	            "errmsg": "",
	            "errorid": "",
	            "data": {},
	        },
	        "screen_name": "xxx",
	        "user_login_type": "qt"
	    }
	 }

	 */
	public void onFinished(String data) {
		try {
			processLogin(data);
			
		} catch (Failure f) {
			mActivity.runOnUiThread(new MoyoListenerFailureRunnable<MoyoNull>(mListener, f));
		}
	}
	
	public void processLogin(String data) throws Failure{
		// Checked before parsing, so an empty reply gets a clear message instead of a JSON parse
		// error.
		if(StringUtility.isNullOrEmpty(data)){
			Failure f = new Failure(
					FailureType.CHANNEL_SDK_LEVEL_ERROR, 
					"360 gave null string. refused to log in.");
			throw f;
		}
		
		try {
			JSONObject dataJson = new JSONObject(data);
			int errno = dataJson.getInt("errno");
			// Only the top-level errno is checked; the nested user_login_res.errorno is not
			// inspected.
			if(errno != 0){
				Failure e = new Failure(
						FailureType.CHANNEL_SDK_LEVEL_ERROR, 
						"360 errno not 0");
				throw e;
			}
		
			JSONObject dataJsonData = dataJson.getJSONObject("data");
			String accessToken = dataJsonData.getString("access_token");
			// The token is wrapped here but used only after the conversion task finishes, when it
			// is passed on to singleP360UidConvertCompleteCallback.
			P360Token token = new P360Token(accessToken);
			
			JSONObject userDataJson = 
					dataJsonData.getJSONObject("user_login_res")
					.getJSONObject("data");
			// Every object along data.user_login_res.data.accessinfo.user_me must be present, or a
			// JSONException follows; the avatar value itself is read through
			// getStringConsideringNull.
			String thumbnailUrl = MoyoUtility.getStringConsideringNull(
					userDataJson.getJSONObject("accessinfo").getJSONObject("user_me"), "avatar");
			// qid is read as a string even if the JSON holds a number, since JSONObject.getString
			// coerces the value.
			String p360Id = userDataJson.getString("qid");
			
			P360ConvertUserInfoAsyncTask task =
					new P360ConvertUserInfoAsyncTask(mActivity, thumbnailUrl, p360Id, token, mListener);
			task.execute();
			
		}catch (JSONException e) {
			e.printStackTrace();
			
			Failure f = new Failure
					(FailureType.CHANNEL_SDK_LEVEL_ERROR, 
					"incomprehensible json data",
						e);
				throw f;
		}
	}
}
