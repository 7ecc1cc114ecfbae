/*
 * Takes SMS purchases through the SMSPurchase SDK and confirms each with the Moyo server. init
 * registers the app credentials with the SDK and sets isInitialized when the SDK reports that init
 * finished; smsOrder fails fast until then. When billing ends with code 1001 or 1214 and a result
 * map, smsOrder starts a GetPaygateSyncTask, which polls the check_order endpoint in the
 * background and delivers a PaymentData or a Failure to the caller's listener. getNetworkType and
 * isSmsPaymentAvailable classify the current network from its operator code.
 */
package com.norvonex.moyosdk.smspg;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.norvonex.moyosdk.Constants;
import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.PaymentData;
import com.norvonex.utils.IOUtils;
import com.norvonex.utils.L;
import com.norvonex.utils.Requests;

import java.io.IOException;
import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class SMSPGManager {

	/**
	 * Set from the SDK's onInitFinish callback whatever code it reports; smsOrder reads it and
	 * fails fast while it is false.
	 */
	private boolean isInitialized = false;
	
	private static class SMSPGManagerHolder {
		static final SMSPGManager _instance = new SMSPGManager();
	}
	
	public static SMSPGManager getInstance() {
		return SMSPGManagerHolder._instance;
	}
	
	
	/**
	 * Splits the network operator string into MCC (the first three digits) and MNC (the rest) and
	 * maps them to a name; e.g. "46002" gives mcc 460, mnc 2 and "China Mobile".
	 */
	public String getNetworkType(Context sContext) {
		
		TelephonyManager telephonyManager=(TelephonyManager)sContext.getSystemService(Context.TELEPHONY_SERVICE);
	    String operator = telephonyManager.getNetworkOperator();
	    if ( !operator.equals("") ) {
	        int mcc = Integer.parseInt(operator.substring(0, 3));
	        int mnc = Integer.parseInt(operator.substring(3));
	        Log.d("moyosdk common","mnc " +Integer.toString(mcc) + " mnc " + Integer.toString(mnc) );
	        if ( mcc == 460) {
		        switch (mnc) {
		        // China Telecom
		        case 3:
		        case 5:
		        	return "China Telecom";

		        //China Unicom
		        case 1:
	            case 6:
	            	return "China Unicom";
	            	
	            //China Mobile
	            case 0:
	            case 2:
	            case 7:
	            	return "China Mobile";
	            	
	            // China Tietong
	            case 20:
	            	return "China Tietong";

		        // An MNC under 460 that is not listed above, e.g. 11, yields null.
		        default:
		            return null;
		        }
	        }
	        
	        // Any MNC under 450 counts as Korea; other MCC values fall through to null.
	        if ( mcc == 450) {
	        	return "Korea";
	        }
	    }
	    return null;
	}
	/**
	 * True only for the "China Mobile" and "Korea" results; other carriers, an unknown network or
	 * null return false.
	 */
	public boolean isSmsPaymentAvailable(Context sContext) {
		
		String type = getNetworkType(sContext);
		if (type != null)
		{
			if (type.equals("China Mobile")) {
				return true;
			} else if (type.equals("Korea")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Must run, and the SDK must call onInitFinish, before smsOrder can proceed; the billing
	 * callback on this listener only logs.
	 */
	public void init(Activity activity, String smsAppId, String smsAppkey) {
		// Set up information according to your application
		SMSPurchase purchase = SMSPurchase.getInstance();
		purchase.setAppInfo(smsAppId, smsAppkey);                                                                             
		
		purchase.smsInit(activity, new OnSMSPurchaseListener() {
			
			@Override
			public void onInitFinish(int code) {
				SMSPGManager.this.isInitialized = true;
				L.d("SMS onInitFinish init with code " + Integer.toString(code));
			}
			
			@Override
			public void onBillingFinish(int code, HashMap returnObject) {
				L.d("SMS onBillingFinish called unexpected way");
			}
			});

	}
	
	/**
	 * Holds the paycode and trade ID read from the billing result map; only tradeID is passed on,
	 * as the order ID for the sync task.
	 */
	class SMSPaymentData {
		public String paycode = null;
		public String tradeID = null;
		public String message;
	}
	
	/**
	 * Polls the check_order endpoint on a background thread until the order is confirmed, the
	 * server answers with a non-200 status, an exception occurs or the retry limit passes. It then
	 * reports through mListener from onPostExecute.
	 */
	public class GetPaygateSyncTask extends AsyncTask<String, Void, Failure> {
		
		MoyoListener<PaymentData> mListener = null;
		String orderId = null;
		String mMoyoAppId = null;
		String mPaygateSyncRequestUrl = null;
		String mSyncResult = null;
		Failure mServerFailure = null;
		int retryCnt = 0;
		
		public GetPaygateSyncTask(MoyoListener<PaymentData> listener, 
					String moyoAppId, String paygateSyncRequestUrl) {
			super();
			this.mListener = listener;
			mMoyoAppId = moyoAppId;
			mPaygateSyncRequestUrl = paygateSyncRequestUrl;
			retryCnt = 0;
		}
		
		@Override
		protected Failure doInBackground(String... params) {
			// Only the first argument is used, as the order ID sent to the server.
			if (params.length > 0 && params[0] != null) {
				orderId = params[0];
			}
			
			boolean checkOrderSuccess = false;
			Failure failure = null;
			while(!checkOrderSuccess) {
				try {
					// The check comes before the increment, so checkOrder runs at most 31 times
					// (retryCnt 0 through 30) before the too-many-retry failure, with about 62
					// seconds of sleeping.
					if (retryCnt > 30)
					{
						failure = new Failure(FailureType.localCodeThrewException, "too many retry orderID " + orderId);
						checkOrderSuccess = true;
						break;
					}
					retryCnt++;
					checkOrderSuccess = checkOrder();
					// The 2-second sleep also runs after a successful check, so a confirmed order
					// still waits two seconds before the loop ends.
					Thread.sleep(2000);
					continue;
				} catch (Exception e) {
					e.printStackTrace();
					checkOrderSuccess = true;
					failure = new Failure(FailureType.localCodeThrewException, 
							"exception thrown while checking order");
					break;
				}
			}
			
			// A local failure takes precedence; otherwise this returns the non-200 failure set by
			// checkOrder, or null when the order was confirmed.
			return (failure != null) ? failure : mServerFailure;
		}
		
		/**
		 * Returns true to stop polling and false to retry. A 200 with an empty body or an error_no
		 * key retries, any other 200 body confirms the order, and a non-200 status stops with
		 * mServerFailure set.
		 */
		boolean checkOrder() throws IOException, JSONException {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("moyo_app_id", mMoyoAppId);
			parameters.put("app_order_id", orderId);
			L.d("GetPaygateSyncTaskResult" + orderId + " " + mMoyoAppId);
			HttpResponse response = Requests.post(mPaygateSyncRequestUrl, parameters);
			int httpCode = response.getStatusLine().getStatusCode();
			if (httpCode == 200) {
				mSyncResult = IOUtils.inputStreamToString(response.getEntity().getContent());
				L.d("GetPaygateSyncTaskResult" + mSyncResult);
				if (mSyncResult == null || mSyncResult.length() == 0) {
					L.d("ERROR" + "GetPaygateSyncTask failed - return null, retry ! " + Integer.toString(retryCnt));
					return false;
				} else {
					boolean ret;
					// A 200 body that is not JSON throws JSONException, which doInBackground turns
					// into a failure without retrying.
					JSONObject jsonObject = new JSONObject(mSyncResult);
					
					if (jsonObject.has("error_no")) {
						L.d("ERROR" + "GetPaygateSyncTask failed - not exist, retry ! " + Integer.toString(retryCnt));
						ret = false;
					} else {
						ret = true;
					}
					return ret;
				}
			} else {
				// Reported once, by onPostExecute.
				mServerFailure = new Failure(FailureType.MoyoSDKServerError, "MOYO SDK return : " + Integer.toString(httpCode));
				return true;
			}
			
		}
		
		/**
		 * Runs on the UI thread after doInBackground. On success the stored body is parsed, and a
		 * null from PaymentData.fromString surfaces as an exception in the catch below.
		 */
		@Override
		protected void onPostExecute(Failure failure) {
			super.onPostExecute(failure);
			if (failure != null) {
				mListener.onFailure(failure);
			} else {
				PaymentData paymentData;
				try {
					paymentData = PaymentData.fromString(mSyncResult);
					paymentData.isSMSPG = true;
					mListener.onSuccess(paymentData);
				} catch (Exception e) {
					L.d("ERROR" + e.getMessage());
					e.printStackTrace();
					String message = e.getClass().toString() + (e.getMessage() != null ? " "+e.getMessage() : "");
					mListener.onFailure(new Failure(FailureType.localCodeThrewException, message));
				}
			}
		}
	}
	
	

	/**
	 * Starts an SMS purchase for paycode, tagged with data built from the app ID, user ID and
	 * platform name. The billing callback then either starts server confirmation or reports a
	 * failure to listener.
	 */
	public void smsOrder(Context context, String paycode, MoyoListener<PaymentData> listener,
			final String moyoAppId, final String platformName, final String user_id) {
		final MoyoListener<PaymentData> mListener = listener;
		final String mMoyoAppId = moyoAppId;
		final String paygateSyncRequestUrl = Constants.moyoBaseUrl + "pg/pgsms/check_order";
		
		if (!isInitialized) {            
			L.d("SMS is not initialized yet.");
			listener.onFailure(new Failure(FailureType.smsInitializationIsNotFinished, "SMS is not initialized yet."));
			return;
		}
		
		// e.g. app ID "A", user "7" and platform "P" give "A_7_P".
		String data = moyoAppId + "_" + user_id + "_" + platformName;
		L.d("SMS paycode : " + paycode +" data : " + data);
		SMSPurchase purchase = SMSPurchase.getInstance();
		purchase.smsOrder(context, paycode, 
				new OnSMSPurchaseListener() 
				{ 
				  @Override 
				  public void onInitFinish(int code) {
					  L.d("SMS onInitFinish called unexpected way");
				  } 
				 
				  @SuppressWarnings("rawtypes") 
				  @Override 
				  public void onBillingFinish(int code, HashMap returnObject) {
					  String result = "Success";
					  // Only code 1001 or 1214 with a non-null result map starts server
					  // confirmation; every other case reports unexpectedRequest to the listener,
					  // with SMSPurchase.getReason(code) as the message for other codes.
					  if(code==1001 || code==1214) {                                         
						 if(returnObject != null) {
						  
						 SMSPaymentData paymentData = new SMSPaymentData();
						  paymentData.paycode = (String) returnObject.get("Paycode");
						  paymentData.tradeID = (String) returnObject.get("TradeID");
						  
						GetPaygateSyncTask getPaygateSyncTask
							= new GetPaygateSyncTask(mListener, mMoyoAppId, paygateSyncRequestUrl);
						// The SDK's trade ID becomes the app_order_id that checkOrder posts.
						getPaygateSyncTask.execute(paymentData.tradeID);
						return;
					 	} 
				 	}else { 
					  result = SMSPurchase.getReason(code);
					} 
					L.d(result);
					mListener.onFailure(new Failure(FailureType.unexpectedRequest, result));
				} 
			  },data);
	}

}
