/*
 * Checks a nickname the user typed and, if the server accepts it, saves it on the server and on
 * the local user, then ends the native login activity. doInBackground calls auth/checknickname and
 * then posts to auth/nickname, turning a failure at each stage into a Failure, where null means
 * both steps succeeded. onPostExecute branches on that result. Success reports to the shared login
 * listener and finishes the activity, an unexpectedRequest failure reopens the nickname dialog for
 * another try, and any other failure reports to the listener and finishes.
 */
package com.norvonex.moyosdk;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;
import com.norvonex.utils.IOUtils;
import com.norvonex.utils.Requests;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NicknameProcessAsyncTask extends AsyncTask<Void, Void, Failure>
{
	private NativeLoginActivity mNativeLoginActivity;
	private String mNickname;

	public NicknameProcessAsyncTask(NativeLoginActivity nativeLoginActivity, String nickname)
	{
		this.mNativeLoginActivity = nativeLoginActivity;
		this.mNickname = nickname;
	}

	protected Failure doInBackground(Void... param)
	{
		Failure failure = null;
    	String requestUri = Constants.moyoBaseUrl + "auth/checknickname";
    	HashMap<String, String> parameters = new HashMap<String, String>();
    	parameters.put("nickname", mNickname);
    	// client_id comes from the "moyo_app_id" extra of the activity's intent, so the activity
    	// must have been started with that extra.
    	parameters.put("client_id", mNativeLoginActivity.getIntent().getStringExtra("moyo_app_id"));
    	HttpResponse response;
    	try
    	{
			response = Requests.post(requestUri, parameters);
		}
    	catch (IOException e1)
    	{
			e1.printStackTrace();
			failure = new Failure(FailureType.failedToRetrieveData, "check nickname failed");
			return  failure;
		}
    	String bodyString;
    	try
    	{
			bodyString = IOUtils.inputStreamToString(response.getEntity().getContent());
		}
    	catch (Exception e)
    	{
			e.printStackTrace();
			failure = new Failure(FailureType.localCodeThrewException, "http body parse failed");
			return failure;
		}
    	JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(bodyString);
		} catch (JSONException e1) {
			e1.printStackTrace();
			failure = new Failure(FailureType.MoyoSDKServerError, "json parse failed");
			return failure;
		}
    	// Only an absent "success" key gives null here, and that case ends login with a failure
    	// instead of asking for another nickname.
    	String value = jsonObject.optString("success", null);
    	if (value == null)
    	{
    		failure = new Failure(FailureType.unknown, "incomprehensive json values");
    	}
    	else if (value.equals("success"))
    	{
    		List<BasicNameValuePair> parameters2 = new ArrayList<BasicNameValuePair>();
    		parameters2.add(new BasicNameValuePair("nickname", mNickname));
    		// The local nickname is set only when the server stored it; otherwise the dialog asks again.
    		HttpResponse response2 = MoyoOAuthClient.sendHttpRequestToMoyoServer("auth/nickname", MoyoOAuthClient.HttpMethod.POST, parameters2);
    		if (response2 != null && response2.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
    			MoyoOAuthClient.getInstance().getMyUser().nickname = mNickname;
    		} else {
    			failure = new Failure(FailureType.unexpectedRequest, "retry");
    		}
    	}
    	else
    	{
    		// Any other "success" value counts as a rejected nickname and gets the same
    		// unexpectedRequest type as a failed save, so both cases reopen the dialog.
    		failure = new Failure(FailureType.unexpectedRequest, "retry");
    	}
    	return failure;
	}

	@Override
	protected void onPostExecute(Failure result)
	{
		if (result == null)
		{
			MoyoOAuthClient.getInstance().mLoginListener.onSuccess(new MoyoData());
			mNativeLoginActivity.finish();
		}
		else if (result.type == FailureType.unexpectedRequest)
		{
			// The activity is not finished on this branch, so the reopened dialog stays over it
			// and the user can try again.
			Dialog nicknameDialog = GuestJoinAsyncTask.getNicknameDialog(mNativeLoginActivity);
			nicknameDialog.show();
			Toast.makeText(mNativeLoginActivity, "昵称不符合规范，请重新输入", Toast.LENGTH_LONG).show();
		}
		else
		{
			MoyoOAuthClient.getInstance().mLoginListener.onFailure(result);
			// The listener is dropped right after it is told of the failure.
			MoyoOAuthClient.getInstance().mLoginListener = null;
			mNativeLoginActivity.finish();
		}
	}
}
