package com.norvonex.moyosdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoBoolean;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;
import com.norvonex.moyosdk.moyodatatypes.MoyoGetFriendResult;
import com.norvonex.moyosdk.moyodatatypes.MoyoUserData;
import com.norvonex.moyosdk.moyodatatypes.PaymentData;
import com.norvonex.moyosdk.smspg.SMSPGManager;
import com.norvonex.utils.L;

/**
 * Base of the channel clients. Its account calls are the Moyo account's own flow
 * (MoyoOAuthClient and its screens); a channel client overrides the calls its channel serves.
 * Refusals are reported to the listener before the call returns.
 */
public abstract class AbstractMoyoClient {
	
	private boolean mInitialized = false;
	private MoyoConfig mConfig;
	
	protected AbstractMoyoClient() {
	}
	
	public boolean isInitialized() {
		return mInitialized;
	}
	
	protected abstract boolean checkLoggedIn();
	
	/**
	 * Returns false, with the reason appended to errorMessage, when a file the channel needs is
	 * missing.
	 */
	protected abstract boolean checkPlatformFileExists(StringBuilder errorMessage);
	
	/**
	 * Common start of every client. Success is reported here for the platforms that have no
	 * channel SDK of their own (Moyo only, SMS only); a channel client whose SDK starts later
	 * reports it itself.
	 */
	protected void initialize(Activity activity, MoyoConfig config, String sdkVersion, String channelLibraryVersion, MoyoListener<MoyoData> listener) {
		DebugLog.enabled = config.enablePrintLog;
		StringBuilder errorMessage = new StringBuilder();
		if (!checkPlatformFileExists(errorMessage)) {
			listener.onFailure(new Failure(FailureType.cannotReadplatformLibrary, errorMessage.toString()));
			return;
		}
		mConfig = config;
		MoyoOAuthClient.init(config);
		Constants.setDebug(config.isDebug);
		Constants.moyoSDKVersion = sdkVersion;
		L.d("moyo sdk " + sdkVersion + ", channel library " + channelLibraryVersion);
		new SendDeviceInfoToMoyoServerAsyncTask(activity).execute();
		if (config.isUsingSmsPg) {
			SMSPGManager.getInstance().init(activity, config.smsAppId, config.smsAppkey);
		}
		mInitialized = true;
		if (config.platform == Platform.platformSMSOnly || config.platform == Platform.platformMoyoOnly) {
			listener.onSuccess(new MoyoData());
		}
	}
	
	public MoyoConfig getConfig() {
		return mConfig;
	}
	
	public MoyoUserData getMyData() {
		return MoyoOAuthClient.getInstance().getMyUser();
	}
	
	public String getUserID() {
		return Long.toString(getMyData().id);
	}
	
	/**
	 * For a game with accounts of its own: the user that SMS orders are made for.
	 */
	protected void _setUserID(long userId) {
		MoyoUserData user = new MoyoUserData();
		user.id = userId;
		MoyoOAuthClient.getInstance().setMyUser(user);
	}
	
	/**
	 * Calls that reach the Moyo server also need its token.
	 */
	private boolean checkLogin(boolean needsMoyoToken, MoyoListener<?> listener) {
		if (checkLoggedIn() && (!needsMoyoToken || MoyoOAuthClient.getInstance().isLoggedIn())) {
			return true;
		}
		listener.onFailure(new Failure(FailureType.userNotLoggedInOrFailedToGetAccessToken, "not logged in"));
		return false;
	}
	
	/**
	 * A saved session is renewed by its refresh token; without one, or when renewal fails, the
	 * login screen opens and reports to the listener.
	 */
	public void login(final Context c, final MoyoListener<MoyoData> listener) {
		MoyoOAuthClient.getInstance().mLoginListener = listener;
		final Token savedToken = Token.loadTokenFromExternalStorage(c);
		if (savedToken == null) {
			startNativeLoginActivity(c);
			return;
		}
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				MoyoOAuthClient client = MoyoOAuthClient.getInstance();
				Token token = client.getAccessTokenFromRefreshToken(savedToken);
				if (token != null) {
					client.mToken = token;
					client.setMyUser(client.getUserInfo());
					if (client.getMyUser() != null) {
						token.saveTokenIntoExternalStorage(c);
						return true;
					}
					client.mToken = null;
				}
				return false;
			}
			
			@Override
			protected void onPostExecute(Boolean loggedIn) {
				if (loggedIn) {
					listener.onSuccess(new MoyoData());
				} else {
					startNativeLoginActivity(c);
				}
			}
		}.execute();
	}
	
	private void startNativeLoginActivity(Context c) {
		Intent intent = new Intent(c, NativeLoginActivity.class);
		intent.putExtra("package_name", c.getPackageName());
		intent.putExtra("moyo_app_id", Integer.toString(getConfig().moyoAppId));
		c.startActivity(intent);
	}
	
	public void logout(Context c, MoyoListener<MoyoData> listener) {
		MoyoOAuthClient.getInstance().logout(c, listener);
	}
	
	public void getGameFriend(Context c, MoyoListener<MoyoGetFriendResult> listener) {
		if (!checkLogin(true, listener)) {
			return;
		}
		new GetFriendAsyncTask(listener) {
			@Override
			protected MoyoGetFriendResult doInBackground(Integer... params) {
				return MoyoOAuthClient.getInstance().getGameFriend();
			}
		}.execute();
	}
	
	public void getInvitableFriend(Context c, MoyoListener<MoyoGetFriendResult> listener) {
		if (!checkLogin(true, listener)) {
			return;
		}
		new GetFriendAsyncTask(listener) {
			@Override
			protected MoyoGetFriendResult doInBackground(Integer... params) {
				return MoyoOAuthClient.getInstance().getInvitableFriend();
			}
		}.execute();
	}
	
	public void inviteFriend(Context c, MoyoUserData target, String inviteMessage, MoyoListener<MoyoData> listener) {
		listener.onFailure(new Failure(FailureType.unexpectedRequest, "inviting is not served by the Moyo account"));
	}
	
	public void paymentStart(Context c, int amount, String productName, String productID, MoyoListener<PaymentData> listener) {
		listener.onFailure(new Failure(FailureType.unsupportedPaymentMethod, "payment is not served by the Moyo account, use SMS payment"));
	}
	
	public void checkSinaWeiboBinded(Context c, MoyoListener<MoyoBoolean> listener) {
		if (!checkLogin(true, listener)) {
			return;
		}
		String weiboUid = getMyData().externalPlatformUids.get("weibo");
		listener.onSuccess(new MoyoBoolean(weiboUid != null && weiboUid.length() != 0 && !weiboUid.equals("null")));
	}
	
	public void bindSinaWeibo(Context c, MoyoListener<MoyoData> listener) {
		if (!checkLogin(true, listener)) {
			return;
		}
		MoyoOAuthClient.getInstance().bindSinaWeibo(c, listener);
	}
	
	public void postSinaWeibo(Context c, String weiboContent, MoyoListener<MoyoData> listener) {
		listener.onFailure(new Failure(FailureType.unexpectedRequest, "posting to Weibo is not served by the Moyo account"));
	}
	
	public void pushMessage(Context c, String content, long targetMoyoId, MessageType type, MoyoListener<MoyoData> listener) {
		if (!checkLogin(true, listener)) {
			return;
		}
		new SendMessageAsyncTask(targetMoyoId, content, listener).execute();
	}
	
	public boolean isSmsPaymentAvailable(Context c) {
		return SMSPGManager.getInstance().isSmsPaymentAvailable(c);
	}
	
	public void smsPaymentStart(Context c, String paycode, MoyoListener<PaymentData> listener) {
		if (!checkLogin(false, listener)) {
			return;
		}
		SMSPGManager.getInstance().smsOrder(c, paycode, listener, Integer.toString(getConfig().moyoAppId),
				PlatformHelper.getPlatformNameString(getConfig().platform), getUserID());
	}
}
