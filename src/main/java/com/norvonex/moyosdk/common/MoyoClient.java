package com.norvonex.moyosdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.norvonex.moyosdk.common.moyodata.MoyoBoolean;
import com.norvonex.moyosdk.common.moyodata.MoyoFriendList;
import com.norvonex.moyosdk.common.moyodata.MoyoNull;
import com.norvonex.moyosdk.common.moyodata.MoyoUser;
import com.norvonex.moyosdk.common.moyodata.PaymentData;
import com.norvonex.moyosdk.common.utils.AndroidUtility;
import com.norvonex.moyosdk.common.utils.MoyoListenerFailureRunnable;
import com.norvonex.moyosdk.common.utils.MoyoListenerSuccessRunnable;
import com.norvonex.moyosdk.common.utils.SmsPaymentUtility;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Interface for handling calls made to the SDK.
 * Each MoyoClient implementation provides the appropriate implementations
 * for the corresponding platform.
 */
public abstract class MoyoClient {
	
	public static String LOGGING_TAG = "MoyoSDK Common";
	
	private boolean mIsAppOnForeground = true;

	// Common initialization shared by the concrete implementations of init().
	// When SMS payment is used, the listener is notified by MoyoAppInfoInitAsyncTask; otherwise onSuccess is called directly.
	protected void initialize(Activity activity, MoyoConfig config, Platform platform, String moyoSdkVersion, String channelSdkVersion, MoyoListener<MoyoNull> listener) {
		// The platform is set on the config before MoyoOAuthClient.init so the OAuth client
		// receives a config that already carries it.
		config.setPlatform(platform);
		MoyoOAuthClient oauthClient = MoyoOAuthClient.getInstance();
		oauthClient.init(config);
		// Chooses the test or live base URL, which must be set before anything builds a request
		// from MoyoConstants.moyoBaseUrl.
		MoyoConstants.setConstants(config);
		MoyoConstants.moyoSdkVersion = moyoSdkVersion;
		MoyoConstants.channelSdkVersion = channelSdkVersion;
		// Sent once the base URL and the SDK version it reports are set.
		new SendDeviceInfoToMoyoServerAsyncTask(activity).execute();
		// With SMS payment, the listener is completed by MoyoAppInfoInitAsyncTask, so init does
		// not report success until that task finishes.
		if (config.isUsingSmsPg()) {
			Log.i(LOGGING_TAG, "USING SMS");
			new MoyoAppInfoInitAsyncTask(activity, config, platform, listener).execute();
		} else {
			// Without SMS payment there is no further setup, so success is reported at once on the
			// calling thread.
			listener.onSuccess(MoyoNull.VALUE);
		}
	}

	// Default login implementation
	protected void defaultLogin(Activity activity, MoyoListener<MoyoNull> listener){
		MoyoOAuthClient oauthClient = MoyoOAuthClient.getInstance();
		oauthClient.login(activity, listener);
	}

	// Default logout implementation
	protected void defaultLogout(Activity activity, MoyoListener<MoyoNull> listener) {
		MoyoOAuthClient oauthClient = MoyoOAuthClient.getInstance();
		oauthClient.logout(activity, listener);
	}

	// Default getUserData implementation. Returns stored MoyoUser object
	protected MoyoUser defaultGetUserData() {
		MoyoOAuthClient oauthClient = MoyoOAuthClient.getInstance();
		return oauthClient.getUserData();
	}
	
	/**
	 * Delegates to the shared OAuth client, like the other default account methods.
	 */
	protected void defaultCheckSinaWeiboBinded(Activity activity, MoyoListener<MoyoBoolean> listener) {
		MoyoOAuthClient oauthClient = MoyoOAuthClient.getInstance();
		oauthClient.checkSinaWeiboBinded(activity, listener);
	}
	
	protected void defaultBindSinaWeibo(Activity activity, MoyoListener<MoyoNull> listener) {
		MoyoOAuthClient oauthClient = MoyoOAuthClient.getInstance();
		oauthClient.bindSinaWeibo(activity, listener);
	}

	// Default refreshUserData implementation
	protected void defaultRefreshUserData(Activity activity, MoyoListener<MoyoNull> listener) {
		// Runs as an async task, so the listener is called later rather than before this method
		// returns.
		new RefreshUserDataAsyncTask(listener).execute();
	}

	// Default getGameFriend implementation
	protected void defaultGetGameFriend(Activity activity, MoyoListener<MoyoFriendList> listener) {
		new GetGameFriendAsyncTask(listener).execute();
	}

	// Default getInvitableFriend implementation
	protected void defaultGetInvitableFriend(Activity activity, MoyoListener<MoyoFriendList> listener) {
		new GetInvitableFriendAsyncTask(activity, listener).execute();
	}

	// Default sendMessage implementation
	protected void defaultSendMessage(Activity activity, MoyoMessage message, MoyoListener<MoyoNull> listener) {
		new SendMessageAsyncTask(activity, message, listener).execute();
	}
	
	// Default sendPushMessage implementation
	protected void defaultSendPushMessage(Activity activity, MoyoMessage message, MoyoListener<MoyoNull> listener) {
		// Push messages are unsupported by default; the failure is posted to the UI thread so
		// listeners always run there.
		Failure failure = new Failure(FailureType.MALFORMED_REQUEST_ERROR, "send push message unavailable on this moyo client");
		activity.runOnUiThread(new MoyoListenerFailureRunnable<MoyoNull>(listener, failure));
	}

	// Default paymentStart implementation
	protected void defaultPaymentStart(Activity activity, String productID, MoyoListener<PaymentData> listener) {
		// Normal payment is unsupported by default and always fails with MALFORMED_REQUEST_ERROR.
		Failure failure = new Failure(FailureType.MALFORMED_REQUEST_ERROR, "normal payment not available for this type of client");
		activity.runOnUiThread(new MoyoListenerFailureRunnable<PaymentData>(listener, failure));
	}

	// Default isSmsPaymentAvailable implementation
	protected boolean defaultIsSmsPaymentAvailable(Activity activity) {
		// A null network type means no usable SIM was found and is treated as unavailable.
		String networkType = SmsPaymentUtility.getNetworkType(activity);
		StringBuilder sb = new StringBuilder();
		sb.append("Network Type: " + networkType);
		if (networkType == null) {
			sb.append("\ncheck if USIM card is valid");
			Log.w(LOGGING_TAG, sb.toString());
			return false;
		} else if (networkType.equals("China Mobile")) {
			Log.i(LOGGING_TAG, sb.toString());
			return true;
		} else if (networkType.equals("Korea")) {
			Log.i(LOGGING_TAG, sb.toString());
			return true;
		} else {
			sb.append("\nsms payment not available");
			Log.w(LOGGING_TAG, sb.toString());
			return false;
		}
	}

	// Default smsPaymentStart implementation
	protected void defaultSmsPaymentStart(Activity activity, String productID, MoyoListener<PaymentData> listener) {
		// Callers are expected to have checked isSmsPaymentAvailable first.
		MoyoOAuthClient oauthClient = MoyoOAuthClient.getInstance();
		oauthClient.smsPaymentStart(activity, productID, listener);
	}

	// Default smsPaymentStartTestFailure implementation
	protected void defaultSmsPaymentStartTestFailure(Activity activity, String productID, MoyoListener<PaymentData> listener) {
		// Always fails, so callers can exercise their failure path without sending an SMS.
		Failure failure = new Failure(FailureType.MALFORMED_REQUEST_ERROR, "Testing sms payment failure");
		activity.runOnUiThread(new MoyoListenerFailureRunnable<PaymentData>(listener, failure));
	}

	// Default smsPaymentStartTestSuccess implementation
	protected void defaultSmsPaymentStartTestSuccess(Activity activity, String productID, MoyoListener<PaymentData> listener) {
		MoyoItem item = new MoyoItem("test item", "test_item_1", 0, "12345678", "foo.bar.12");
		// Always succeeds with a fixed order id and item and no real charge, for testing the
		// success path.
		PaymentData result = new PaymentData("test_order", 1, item, PaymentType.SMS_PG);
		activity.runOnUiThread(new MoyoListenerSuccessRunnable<PaymentData>(listener, result));
	}

	// Default showExitPage implementation
	protected void defaultShowExitPage(Activity activity, MoyoListener<MoyoNull> listener) {
		// There is no exit page by default; the listener simply succeeds on the UI thread.
		activity.runOnUiThread(new MoyoListenerSuccessRunnable<MoyoNull>(listener, MoyoNull.VALUE));
	}

	// Default showPausePage implementation
	protected void defaultShowPausePage(Activity activity, MoyoListener<MoyoNull> listener) {
		activity.runOnUiThread(new MoyoListenerSuccessRunnable<MoyoNull>(listener, MoyoNull.VALUE));
	}

	// Default onStop implementation
	protected void defaultOnStop(Activity activity) {
		// save the state that currently app is in background
		if (!AndroidUtility.isAppOnForeground(activity)) {
			mIsAppOnForeground = false;
		}
	}

	// Default onResume implementation
	protected void defaultOnResume(Activity activity) {
		// show pause page if app was formerly in background
		if (!mIsAppOnForeground) {
			// The pause page is shown at most once per background period, because the flag is
			// reset right after. A SilentListener is used because no caller waits for the result.
			showPausePage(activity, new SilentListener<MoyoNull>());
			mIsAppOnForeground = true;
		}
	}

	protected MoyoToolbar defaultGetToolbar(Activity activity, MoyoToolbarPlace moyoToolbarPlace) {
		// Returns a NullToolbar instead of null, so callers never need a null check.
		return new NullToolbar();
	}
	
	// Default destroy implementation
	protected void defaultDestroy(Activity activity) {
		Log.i(LOGGING_TAG, "default destroy does nothing :)");
	}
	
	/////////////// Public interface /////////////////
	///// Subclasses must implement these ///////////// 

	/**
	 * Initializes the SDK with the given configuration.
	 * @param activity - the parent activity
	 * @param config - the configuration to initialize with
	 */
	public abstract void init(Activity activity, MoyoConfig config, MoyoListener<MoyoNull> listener);

	/**
	 * By default, this method calls defaultLogin.
	 * @param activity - the parent activity
	 */
	public abstract void login(Activity activity, MoyoListener<MoyoNull> listener);

	/**
	 * By default, this method calls logout method in MoyoOAuthClient.
	 * @param activity - the parent activity
	 */
	public abstract void logout(Activity activity, MoyoListener<MoyoNull> listener);

	/**
	 * Returns the user object in the proper implementation.
	 * @return MoyoUser object
	 */
	public abstract MoyoUser getUserData();
	
	/**
	 * Checks if current user is binded with sina weibo.
	 * @param activity - the parent activity
	 */
	public abstract void checkSinaWeiboBinded(Activity activity, MoyoListener<MoyoBoolean> listener);
	
	/**
	 * Bind sina weibo to current user.
	 * @param activity - the parent activity
	 */
	public abstract void bindSinaWeibo(Activity activity, MoyoListener<MoyoNull> listener);

	/**
	 * By default, this method calls defaultRefreshUserData.
	 * @param activity - the parent activity
	 */
	public abstract void refreshUserData(Activity activity, MoyoListener<MoyoNull> listener);
	
	/**
	 * By default, this method calls defaultGetGameFriend.
	 * @param activity - the parent activity
	 */
	public abstract void getGameFriend(Activity activity, MoyoListener<MoyoFriendList> listener);
	
	/**
	 * By default, this method calls defaultGetInvitableFriend.
	 * @param activity - the parent activity
	 */
	public abstract void getInvitableFriend(Activity activity, MoyoListener<MoyoFriendList> listener);
	
	/**
	 * By default, this method calls defaultSendMessage.
	 * 
	 * @param activity - the parent activity
	 */
	public abstract void sendMessage(Activity activity, MoyoMessage message, MoyoListener<MoyoNull> listener);
	
	/**
	 * By default, this method calls defaultSendPushMessage
	 * @param activity
	 * @param message
	 * @param listener
	 */
	public abstract void sendPushMessage(Activity activity, MoyoMessage message, MoyoListener<MoyoNull> listener);
	
	/**
	 * By default, this method calls defaultPaymentStart
	 * @param activity - the parent activity
	 */
	public abstract void paymentStart(Activity activity, String productID, MoyoListener<PaymentData> listener);
	
	/**
	 * By default, this method calls defaultIsSmsPaymentAvailable.
	 * 
	 * See SmsPaymentUtility.getNetworkType() for valid values of String type.
	 * 
	 * @param activity - The parent activity
	 * @return true if SMS payment is available for the particular region.
	 */
	public abstract boolean isSmsPaymentAvailable(Activity activity);
	
	/**
	 * By default, this method calls defaultSmsPaymentStart. Initiates the sms payment process.
	 * <br />
	 * You must first check if sms payment is available.
	 * <br />
	 * @param activity - The parent activity
	 * @param productID - productID of the product
	 */
	public abstract void smsPaymentStart(Activity activity, String productID, MoyoListener<PaymentData> listener);
	
	/**
	 * By default, this method calls defaultSmsPaymentStartTestFailure. For internal testing only.
	 * 
	 * @param activity - The parent activity
	 * @param productID - productID of the product
	 */
	public abstract void smsPaymentStartTestFailure(Activity activity, String productID, MoyoListener<PaymentData> listener);
	

	/**
	 * By default, this method calls defaultSmsPaymentStartTestSuccess. For internal testing only.
	 */
	public abstract void smsPaymentStartTestSuccess(Activity activity, String productID, MoyoListener<PaymentData> listener);

	/**
	 * By default, this method calls defaultShowExitPage.
	 * @param activity - The parent activity
	 */
	public abstract void showExitPage(Activity activity, MoyoListener<MoyoNull> listener);
	
	/**
	 * By default, this method calls defaultShowPausePage.
	 * @param activity - The parent activity
	 */
	public abstract void showPausePage(Activity activity, MoyoListener<MoyoNull> listener);

	/**
	 * By default, this method calls defaultOnStop.
	 * @param activity - The parent activity
	 */
	public abstract void onStop(Activity activity);
	
	/**
	 * By default, this method calls defaultOnResume.
	 * @param activity - The parent activity
	 */
	public abstract void onResume(Activity activity);
		
	/**
	 * Returns a toolbar for the particular SDK.
	 * 
	 * By default, this method calls defaultGetToolbar and returns a null toolbar.
	 * @param activity - The parent activity
	 */
	public abstract MoyoToolbar getToolbar(Activity activity, MoyoToolbarPlace moyoToolbarPlace);
	
	/**
	 * By default, this method calls defaultDestroy which does nothing.
	 * @param activity - The parent activity
	 */
	public abstract void destroy(Activity activity);
	
	//////////////////// Helpers for subclasses ///////////////////////
	protected void setTokenFromChannel(JSONObject tokenJson) throws Failure {
		// May throw Failure if the channel token JSON cannot be applied.
		MoyoOAuthClient oauthClient = MoyoOAuthClient.getInstance();
		oauthClient.setTokenFromChannel(tokenJson);
	}
	
	protected void setUserFromChannel(MoyoUser user) {
		MoyoOAuthClient oauthClient = MoyoOAuthClient.getInstance();
		oauthClient.setUserFromChannel(user);
	}
	
	protected AlertDialog getNicknameDialog(Activity activity, MoyoListener<MoyoNull> listener){
		return MoyoOAuthClient.getInstance().getNicknameDialog(activity, listener);
	}
	
	protected void clearUserData() {
		MoyoOAuthClient oauthClient = MoyoOAuthClient.getInstance();
		oauthClient.clearUserData();
	}
	
	/**
	 * Sends an authenticated request through the shared OAuth client and passes any Failure on to
	 * the caller.
	 */
	protected HttpResponse sendHttpRequestToMopyaWithToken(String path, HttpMethod method, List<BasicNameValuePair> postData) throws Failure {
		MoyoOAuthClient oauthClient = MoyoOAuthClient.getInstance();
		return oauthClient.sendHttpRequestToMopyaWithToken(path, method, postData);
	}
	
	/**
	 * Wraps a listener for the nickname dialog. On failure the stored user data is cleared before
	 * the wrapped listener is told, so it sees the cleared state.
	 */
	public class SubmitNicknameListener implements MoyoListener<MoyoNull> {
		private MoyoListener<MoyoNull> mListener;
		public SubmitNicknameListener(MoyoListener<MoyoNull> listener) {
			this.mListener = listener;
		}
		@Override
		public void onSuccess(MoyoNull data) {
			this.mListener.onSuccess(data);
		}

		@Override
		public void onFailure(Failure failure) {
			clearUserData();
			this.mListener.onFailure(failure);
		}
	}

}
