/*
 * Polls the Moyo server in the background until it confirms a purchase order, then reports the
 * outcome to the listener. doInBackground repeatedly calls checkOrder, which posts the app id and
 * order id. When the reply carries no error number, checkOrder stores a PaymentData built from the
 * returned log id. The task's result is null on confirmation, or a Failure once the retries run
 * out, and onPostExecute turns that into onSuccess with the stored PaymentData or into onFailure.
 */
package com.norvonex.moyosdk.common.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.FailureType;
import com.norvonex.moyosdk.common.MoyoClient;
import com.norvonex.moyosdk.common.MoyoConfig;
import com.norvonex.moyosdk.common.MoyoConstants;
import com.norvonex.moyosdk.common.MoyoItem;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.PaymentType;
import com.norvonex.moyosdk.common.moyodata.PaymentData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Asynchronously checks for a purchase order. This task retries every 2 seconds,
 * giving up after 30 retries.
 */
public class CheckOrderAsyncTask extends AsyncTask<Void, Void, Failure> {

	private MoyoListener<PaymentData> mListener;
	private String mOrderId;
	private MoyoItem mItem;
	/**
	 * Set only by a successful checkOrder call; onPostExecute hands it to onSuccess, which runs
	 * only when doInBackground returned null right after such a call.
	 */
	private PaymentData mPaymentData;
	private String mCheckOrderPath;
	
	/**
	 * Instantiates a new CheckOrderAsyncTask instance.
	 *
	 * @param listener moyo listener to handle success / failure message
	 * @param orderId the order id to check
	 * @param item Moyo item entity
	 * @param checkOrderPath check order path, appended to the Moyo base url
	 */
	public CheckOrderAsyncTask( MoyoListener<PaymentData> listener, String orderId, MoyoItem item, String checkOrderPath ) {
		mListener = listener;
		mOrderId = orderId;
		mItem = item;
		mCheckOrderPath = checkOrderPath;
	}

	@Override
	protected Failure doInBackground(Void... params) {
		// With max_count 30, checkOrder runs at most 31 times, once for each count from 0 to 30,
		// with a two-second sleep after every failed try except the last, so about 60 seconds of
		// waiting pass before the Failure is returned.
		int max_count = 30;
		boolean success = false;
		int count = 0;

		while ( !success ) {
			success = checkOrder();
			if ( success ) continue;
			if ( count == max_count ) break;

			count += 1;
			try {
	            Thread.sleep(2 * 1000);
            } catch (InterruptedException e) {
            	// Clears the interrupt status, so an interruption only cuts one sleep short and
            	// the polling goes on.
            	Thread.interrupted();
	            e.printStackTrace();
            }
		}
		
		if ( success ) return null;
		return new Failure( FailureType.MOYO_SDK_LEVEL_ERROR, "tried " + max_count + " times of check order... and keep failing. please watch log cat for detail of errors" );
	}

	private boolean checkOrder() {
		try {
			MoyoConfig config = MoyoConfig.getInitConfig();
			int appId = config.getAppId();
			
			List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
			parameters.add( new BasicNameValuePair( "moyo_app_id", Integer.toString(appId) ) );
			parameters.add( new BasicNameValuePair( "app_order_id", mOrderId ) );

			HttpResponse response = MoyoUtility.postRequestWithFailure( MoyoConstants.moyoBaseUrl + mCheckOrderPath, parameters );
			String content = MoyoUtility.getContentOfHttpResponseWithFailure( response );
			Log.d( MoyoClient.LOGGING_TAG, "GetPaygateSyncTaskResult" + content );
			JSONObject json = new JSONObject( content );
			if ( json.has("error_no") ) { // error
				Log.w( MoyoClient.LOGGING_TAG, "sms check order has error, content:\n" + content );
				Log.w( MoyoClient.LOGGING_TAG, "retry in 2 seconds..." );
				return false;
			}
			else { // success
				long log_id = json.getLong("log_id");
				mPaymentData = new PaymentData( mOrderId, log_id, mItem, PaymentType.NORMAL_PG );
				return true;
			}
		} catch (Exception e) {
        	Log.w( MoyoClient.LOGGING_TAG, "exception occurred while check order" );
			Log.w( MoyoClient.LOGGING_TAG, "retry in 2 seconds..." );
        	e.printStackTrace();
        	return false;
        }
	}

	@Override
	protected void onPostExecute( Failure failure ) {
		if ( failure == null )
			mListener.onSuccess(mPaymentData);
		else
			mListener.onFailure(failure);
	}

}
