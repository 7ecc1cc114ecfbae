/*
 * Exchanges a P360 user id for a Moyo user and Moyo token on a background thread, then hands the
 * result back on the UI thread. doInBackground runs exchangeP360Id. That method sends the id, the
 * app id and key from the init config, and an optional thumbnail through
 * MoyoUtility.getRequestWithFailure, then parses the reply into mUser and mMoyoTokenJson.
 * onPostExecute reads those two fields only when no Failure was returned, passing them with the
 * P360 token and listener to MoyoClientP360.singleP360UidConvertCompleteCallback; otherwise the
 * listener gets the Failure directly.
 */
package com.norvonex.moyosdk.p360;

import android.app.Activity;
import android.os.AsyncTask;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.FailureType;
import com.norvonex.moyosdk.common.MoyoConfig;
import com.norvonex.moyosdk.common.MoyoConstants;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.MoyoNull;
import com.norvonex.moyosdk.common.moyodata.MoyoUser;
import com.norvonex.moyosdk.common.utils.MoyoUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class P360ConvertUserInfoAsyncTask extends AsyncTask<Void, Void, Failure>{
	private Activity mActivity;
	private String mThumbnailUrl;
	private String mP360Id;
	private P360Token mP360Token;
	private MoyoListener<MoyoNull> mListener;
	
	/**
	 * Set on the background thread by exchangeP360Id and read in onPostExecute; it stays null when
	 * the exchange throws before reaching the assignment.
	 */
	private MoyoUser mUser;
	private JSONObject mMoyoTokenJson;
	
	public P360ConvertUserInfoAsyncTask(Activity activity, String thumbnailUrl, String p360Id, P360Token p360Token, MoyoListener<MoyoNull> listener){
		mActivity = activity;
		mThumbnailUrl = thumbnailUrl;
		mP360Id = p360Id;
		mP360Token = p360Token;
		mListener = listener;
	}
	
	protected Failure doInBackground(Void... params) {
		// Null signals success, and onPostExecute uses that to choose between the completion
		// callback and onFailure.
		Failure errorToReport = null;
		try{
			exchangeP360Id();
			
		}catch(Failure failure){
			errorToReport = failure;
		}
		
		return errorToReport;
	}
	
	// 在服务器交换moyo和360用户信息
	private void exchangeP360Id() throws Failure{
		String requestUri = MoyoConstants.moyoBaseUrl + "p360/v2/single";
		
		MoyoConfig config = MoyoConfig.getInitConfig();
		int moyoAppId = config.getAppId();
		String moyoAppKey = config.getAppKey();
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("p360_id", mP360Id));
		params.add(new BasicNameValuePair("response_type", "code"));
		params.add(new BasicNameValuePair("client_id", Integer.toString(moyoAppId)));
		params.add(new BasicNameValuePair("client_secret", moyoAppKey));
		params.add(new BasicNameValuePair("redirect_uri", "/auth/sdkreturn"));
		// The thumbnail parameter is added only when a URL is known, so a null thumbnail leaves
		// the key out of the request entirely.
		if(mThumbnailUrl != null) params.add(new BasicNameValuePair("thumbnail", mThumbnailUrl));
		
		HttpResponse response = MoyoUtility.getRequestWithFailure(requestUri, params);
		String contentString = MoyoUtility.getContentOfHttpResponseWithFailure(response);
		try{
			JSONObject contentJson = new JSONObject(contentString);
			JSONObject userJson = contentJson.getJSONObject("user");
			
			// A missing user id, user object or token object raises JSONException, which becomes a
			// MOYO_SDK_LEVEL_ERROR Failure; nickname and thumbnail_url are read through
			// MoyoUtility.getStringConsideringNull.
			Long userId = userJson.getLong("id");
			String nickname = MoyoUtility.getStringConsideringNull(userJson, "nickname");
			String thumbnailUrl = MoyoUtility.getStringConsideringNull(userJson, "thumbnail_url");
			
			MoyoUser user = new MoyoUser();
			user.setId(userId);
			user.setNickname(nickname);
			user.setThumbnailUrl(thumbnailUrl);
			// Stores the P360 id under the external platform name, so the Moyo user carries its
			// channel identity.
			user.putExternalPlatformUid(P360Constants.EXTERNAL_PLATFORM_NAME, mP360Id);
			
			mUser = user;
			
			mMoyoTokenJson = contentJson.getJSONObject("token");
			

		}catch(JSONException e){
			e.printStackTrace();
			throw new Failure(FailureType.MOYO_SDK_LEVEL_ERROR, "incomprehensible json data");
		}
	}
	
	@Override
	protected void onPostExecute(Failure result){
		// Runs on the UI thread after doInBackground, so the listener and the completion callback
		// are both invoked there.
		if(result == null){
			MoyoClientP360.getInstance().singleP360UidConvertCompleteCallback(mActivity, mUser, mP360Token, mMoyoTokenJson, mListener);
		}
		else{
			mListener.onFailure(result);
		}
	}
	
}
