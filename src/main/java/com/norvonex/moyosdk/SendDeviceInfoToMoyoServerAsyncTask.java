/*
 * Posts the device's build details, the SDK version and the IMEI to api/sdk_init in the background
 * and ignores the response. Nothing runs on completion.
 */
package com.norvonex.moyosdk;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.norvonex.utils.Requests;

import java.util.HashMap;

public class SendDeviceInfoToMoyoServerAsyncTask extends AsyncTask<Void, Void, Void>
{
	private Activity mActivity;

	public SendDeviceInfoToMoyoServerAsyncTask(Activity activity)
	{
		mActivity = activity;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			// Everything sits in one try, so any exception, including one from getDeviceId or from
			// the post, is printed and dropped, and the caller never learns whether the send
			// happened.
			TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("api", Build.VERSION.SDK);
			parameters.put("release", Build.VERSION.RELEASE);
			parameters.put("brand", Build.BRAND);
			parameters.put("device", Build.DEVICE);
			parameters.put("display", Build.DISPLAY);
			parameters.put("model", Build.MODEL);
			parameters.put("moyo_sdk_version", Constants.moyoSDKVersion);
			parameters.put("imei", telephonyManager.getDeviceId());
			String requestUri = Constants.moyoBaseUrl + "api/sdk_init";
			Requests.post(requestUri, parameters);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
