/*
 * Sends a text message to one user, chosen by uid, through MoyoOAuthClient and reports the outcome
 * to a listener. doInBackground posts the message and maps the HTTP status to a Failure, where
 * null means success. onPostExecute then calls the listener on the UI thread with either an empty
 * MoyoData or that Failure.
 */
package com.norvonex.moyosdk;

import android.os.AsyncTask;

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;

public class SendMessageAsyncTask extends AsyncTask<Void, Void, Failure>
{
	private String mMessage;
	private long mTargetUserUid;
	/**
	 * Must be non-null, because onPostExecute calls it in both branches.
	 */
	private MoyoListener<MoyoData> mListener;

	public SendMessageAsyncTask(long uid, String msg, MoyoListener<MoyoData> listener)
	{
		mTargetUserUid = uid;
		mMessage = msg;
		mListener = listener;
	}

	@Override
	protected void onPostExecute(Failure error)
	{
		if (error == null)
		{
			mListener.onSuccess(new MoyoData());
		}
		else
		{
			mListener.onFailure(error);
		}
	}

	@Override
	protected Failure doInBackground(Void... params)
	{
    	List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
    	parameters.add(new BasicNameValuePair("message", mMessage));
    	// platform is always "weibo" and insert_dl is always "false", so only the message and the
    	// target uid change between calls.
    	parameters.add(new BasicNameValuePair("platform", "weibo"));
    	parameters.add(new BasicNameValuePair("target_uid", Long.toString(mTargetUserUid)));
    	parameters.add(new BasicNameValuePair("insert_dl", "false"));
    	HttpResponse response = MoyoOAuthClient.sendHttpRequestToMoyoServer("api/sendmessage", MoyoOAuthClient.HttpMethod.POST, parameters);
    	Failure result;
    	// Only the status code is checked and the body is not read, so any status other than 200,
    	// such as 201, counts as a failure.
    	if(response.getStatusLine().getStatusCode()!=HttpStatus.SC_OK)
    	{
    		result = new Failure(FailureType.failedToGetAccessTokenFromMoyoServer, "status not 200");
    	}
    	else
    	{
    		result = null;
    	}
        
    	return result;
	}
}
