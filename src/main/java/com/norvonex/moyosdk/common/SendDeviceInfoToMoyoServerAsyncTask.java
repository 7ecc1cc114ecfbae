/*
 * Posts device details to the Moyo server's api/sdk_init endpoint from a background thread. The
 * details are the API level, release, brand, device, display, model, SDK version and the phone's
 * device ID.
 */
package com.norvonex.moyosdk.common;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.norvonex.moyosdk.common.utils.Requests;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

class SendDeviceInfoToMoyoServerAsyncTask extends AsyncTask<Void, Void, Void> {

	private Activity mActivity;

	public SendDeviceInfoToMoyoServerAsyncTask(Activity activity) {
		mActivity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			TelephonyManager manager = (TelephonyManager) mActivity
					.getSystemService(Context.TELEPHONY_SERVICE);
			List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			postData.add(new BasicNameValuePair("api",
					Build.VERSION.SDK));
			postData.add(new BasicNameValuePair("release",
					Build.VERSION.RELEASE));
			postData.add(new BasicNameValuePair("brand",
					Build.BRAND));
			postData.add(new BasicNameValuePair("device",
					Build.DEVICE));
			postData.add(new BasicNameValuePair("display",
					Build.DISPLAY));
			postData.add(new BasicNameValuePair("model",
					Build.MODEL));
			postData.add(new BasicNameValuePair("moyo_sdk_version",
					MoyoConstants.moyoSdkVersion));
			// getDeviceId needs the phone state permission; a SecurityException here, a missing
			// telephony service or a network error is caught below.
			postData.add(new BasicNameValuePair("imei", manager.getDeviceId()));

			// send data in a separate thread
			String url = MoyoConstants.moyoBaseUrl + "api/sdk_init";
			Requests.post(url, postData);

		} catch (Exception e) {
			// Every failure is only printed; the task returns null and reports nothing to its
			// caller.
			e.printStackTrace();
		}
		return null;
	}
}
