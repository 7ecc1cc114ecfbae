/*
 * Trades the pay auth code for a pay access token and then starts the channel payment.
 * doInBackground posts the code, the app id from the init config and scope "pay" to the p360/code
 * endpoint, then stores access_token in mAccessToken. On the UI thread, onPostExecute calls
 * MoyoClientP360.p360PaymentStart with the item, token and listener when no Failure was returned.
 * Otherwise it passes the Failure to onFailure.
 */
package com.norvonex.moyosdk.p360;

import android.app.Activity;
import android.os.AsyncTask;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.FailureType;
import com.norvonex.moyosdk.common.MoyoConfig;
import com.norvonex.moyosdk.common.MoyoConstants;
import com.norvonex.moyosdk.common.MoyoItem;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.PaymentData;
import com.norvonex.moyosdk.common.utils.MoyoUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 用二次code换取用户的accesstoken
 */

class P360GetPayTokenAsyncTask extends AsyncTask<Void, Void, Failure> {
	
	private Activity mActivity;
	private MoyoItem mItem;
	private String mCode;
	/**
	 * Written on the background thread and read in onPostExecute; AsyncTask runs those two steps
	 * in that order.
	 */
	private String mAccessToken;
	private MoyoListener<PaymentData> mListener;
	
	public P360GetPayTokenAsyncTask(Activity activity, MoyoItem item, String code, MoyoListener<PaymentData> listener){
		mActivity = activity;
		mItem = item;
		mCode = code;
		mListener = listener;
	}

	protected Failure doInBackground(Void... arg0) {
		Failure failure = null;
		
		try{
			processGetAuthToken();
		}
		catch(Failure f){
			failure = f;
		}
		
		return failure;
	}	
	
	/**
	 * doInBackground ignores the boolean result, which is always true when returned; failure is
	 * signalled only by the thrown Failure.
	 */
	private boolean processGetAuthToken() throws Failure{
		MoyoConfig config = MoyoConfig.getInitConfig();
		int moyoAppId = config.getAppId();
		
		String requestUrl = MoyoConstants.moyoBaseUrl 
				+ "p360/code";
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("code", mCode));
		params.add(new BasicNameValuePair("client_id", Integer.toString(moyoAppId)));
		params.add(new BasicNameValuePair("scope", "pay"));
		
		HttpResponse response = MoyoUtility.postRequestWithFailure(requestUrl, params);
		String str = MoyoUtility.getContentOfHttpResponseWithFailure(response);
		try{
			JSONObject json = new JSONObject(str);
			// A reply that lacks access_token or is not JSON at all becomes a MOYO_SDK_LEVEL_ERROR
			// Failure with the cause attached.
			mAccessToken = json.getString("access_token");
			return true;
		}catch(JSONException e){
			e.printStackTrace();
			throw new Failure(FailureType.MOYO_SDK_LEVEL_ERROR, "failed to get pay token", e);
		}
	}
	
	@Override
	protected void onPostExecute(Failure result){
		if(result == null){
		    MoyoClientP360.getInstance()
			.p360PaymentStart(mActivity, mItem, mAccessToken, mListener);
		}
		else{
			mListener.onFailure(result);
		}
	}

}
