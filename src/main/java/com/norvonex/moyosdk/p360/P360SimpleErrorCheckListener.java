/*
 * Turns a channel SDK reply into a plain success or failure for a MoyoListener<MoyoNull>.
 * processData accepts the reply only when its errmsg is exactly "ok", and onFinished posts the
 * matching success or Failure on the UI thread.
 */
package com.norvonex.moyosdk.p360;

import android.app.Activity;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.FailureType;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.MoyoNull;
import com.norvonex.moyosdk.common.utils.MoyoListenerFailureRunnable;
import com.norvonex.moyosdk.common.utils.MoyoListenerSuccessRunnable;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class P360SimpleErrorCheckListener implements IDispatcherCallback{

		private Activity mActivity; 
		private MoyoListener<MoyoNull> mListener;
		
		/**
		 * 构造函数
		 * @param activity 当前活动的Activity
		 */
		public P360SimpleErrorCheckListener(Activity activity, MoyoListener<MoyoNull> listener) {

			mActivity = activity;
			mListener = listener;
		}
		
		
		@Override
		public void onFinished(String data) {
			try{
				processData(data);
				// Reached only when processData returned without throwing, so success is posted
				// only after the errmsg check passes.
				mActivity.runOnUiThread(new MoyoListenerSuccessRunnable<MoyoNull>(mListener, MoyoNull.VALUE));
				
			}catch(Failure f){
				mActivity.runOnUiThread(new MoyoListenerFailureRunnable<MoyoNull>(mListener, f));
			}
		}
		
		private void processData(String str) throws Failure{
			try {
				JSONObject json = new JSONObject(str);
				
				String errmsg = json.getString("errmsg");
				if(errmsg.equals("ok")){
					
				}
				else{
					// The full raw reply is appended after a newline, so the Failure message shows
					// exactly what the channel returned.
					throw new Failure(FailureType.CHANNEL_SDK_LEVEL_ERROR, "360 failed to send share weibo, content:\n" + str);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				throw new Failure(FailureType.CHANNEL_SDK_LEVEL_ERROR, "uncomprehensible json data", e);
			}
		}

}
