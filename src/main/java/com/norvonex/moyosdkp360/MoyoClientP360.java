/*
 * Adapts the shared Moyo client to the 360 platform SDK (Matrix). Each operation builds an Intent
 * through P360Utility and passes it to Matrix.execute or Matrix.invokeActivity, together with a
 * callback object that reports to the caller's listener. A single lazily created instance holds
 * the config, login state (user data, access and refresh tokens) and the Weibo flags.
 * checkLoggedIn reads that state, and most social and payment calls fail with
 * userNotLoggedInOrFailedToGetAccessToken until a token and a nonzero user id are both set. Full
 * friend fetches keep their paging progress in static fields, so only one can run at a time.
 */
package com.norvonex.moyosdkp360;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norvonex.moyosdk.AbstractMoyoClient;
import com.norvonex.moyosdk.MessageType;
import com.norvonex.moyosdk.MoyoConfig;
import com.norvonex.moyosdk.Platform;
import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoBoolean;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;
import com.norvonex.moyosdk.moyodatatypes.MoyoGetFriendResult;
import com.norvonex.moyosdk.moyodatatypes.MoyoPrimitive;
import com.norvonex.moyosdk.moyodatatypes.MoyoUserData;
import com.norvonex.moyosdk.moyodatatypes.PaymentData;
import com.norvonex.utils.L;
import com.qihoo.gamecenter.sdk.buildin.Matrix;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class MoyoClientP360 extends AbstractMoyoClient {

	private MoyoUserDataP360 myUser;
	private boolean mWeiboCheckedCalled;
	private boolean mWeiboCheckedFinished;
	private String mAccessToken;
	private String mRefreshToken;
	private MoyoConfig config;
	/**
	 * Read and written only through getOrderId and setOrderId; the paymentStart overloads keep
	 * their ids in locals of the same name.
	 */
	private String mOrderId;
	
	/**
	 * Class initialization of the holder creates the instance exactly once, even if several
	 * threads make the first call together.
	 */
	public static MoyoClientP360 getInstance() {
		//singleton approach ensures MoyoClient class is only initialize when getInstance called for the first time
		 return MoyoClientHolder._instance;
    }
	
	/**
	 * Releases only the Matrix SDK; the tokens and user data on this client are left as they are.
	 */
	public static void destroy(Context c) {
		//360 sdk Clean up
		Matrix.destroy(c);
	}
	
	@Override
	public String getUserID() {
		// id is a long, so it is converted to text; before setMyData has run, this returns null
		// instead of throwing.
		return (getMyData() == null) ? null : Long.toString(getMyData().id);
	}

	@Override
	protected boolean checkLoggedIn() {
		// Both a token and a user with a nonzero id are required; either one alone still counts as
		// logged out.
		if (getAccessToken() == null) {
			return false;
		}
		if (getMyData() == null || getMyData().id == 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Reports the first missing piece of login state to the listener, with the token checked
	 * before the user data. A false result tells the caller to return at once, because the
	 * listener has already been notified.
	 */
	private boolean checkLoginWithListenerCallback(MoyoListener callbackListener) {
		if (!checkLoggedIn()) {
			String m = "not login yet";
			if (getAccessToken() == null) {
				m = "access token is null, which means user not logged in, or logged in but failed to get access token from moyo server";
			} else if (getMyData() == null || getMyData().id == 0) {
				m = "User info is null, wait login complete";
			}
			Failure f = new Failure(FailureType.userNotLoggedInOrFailedToGetAccessToken, m);
			callbackListener.onFailure(f);
			return false;
		}
		return true;
	}

	@Override
	protected boolean checkPlatformFileExists(StringBuilder errorMessage) {
		// No necessary file for p360
		return true;
	}
	
	/**
	 * A second call returns silently, without notifying the listener. The final outcome of a first
	 * call arrives asynchronously through InitCallback once Matrix.init completes.
	 */
	public static void init(Activity mainActivity, MoyoConfig config, MoyoListener<MoyoData> callbackListener) {
		MoyoClientP360 client = MoyoClientP360.getInstance();
		if (client.isInitialized()) {
			return;
		}
		// check param
		if (config.platform == null) {
			L.d("config.platform is not 360, please set config.platform = Platform.platform360Market");
			// A null platform is defaulted to the 360 market, so only an explicit different
			// platform is rejected below.
			config.platform = Platform.platform360Market;
		}
		if (config.platform != null && config.platform != Platform.platform360Market) {
			Failure f = new Failure(FailureType.invalidParams,
					"config.platform is not 360");
			callbackListener.onFailure(f);
			return;
		}
		// Stored before the other setup steps, because login, payment, invite and Weibo calls
		// later read isLandscape from this config.
		client.config = config;
		String nativeLibraryVersion = Matrix.getVersion(mainActivity);
		client.initialize(mainActivity, config, "1.1.3", nativeLibraryVersion, callbackListener);
		
		ConstantsP360.setDebug(config.isDebug);
		Matrix.init(mainActivity, false, new InitCallback(callbackListener));
		
	}
	
	@Override
	public MoyoConfig getConfig() {
		return this.config;
	}
	
	/**
	 * Tokens start null, so checkLoggedIn is false until login state has been filled in through
	 * the setters.
	 */
	protected MoyoClientP360() {
		setWeiboCheckedCalled(false);
		setWeiboCheckedFinished(false);
		setAccessToken(null);
		setRefreshToken(null);
	}
	
	/**
	 * The static paging state below is shared by every getGameFriend call and is reset when each
	 * fetch starts and finishes.
	 */
	static MoyoListener<MoyoGetFriendResult> game_friend_client_listener = null;
	static MoyoListener<MoyoGetFriendResult> game_friend_recursive_callback = null;
	static ArrayList<MoyoUserDataP360> game_friend_total_friends = null;
	static boolean game_friend_processing = false;
	static int game_friend_start_num = 0;
	/**
	 * Page size; a page that returns fewer entries than this ends the fetch.
	 */
	static int game_friend_count_per_page = 100;
	static Context game_friend_context = null;
	static Intent game_friend_intent = null;
	
	/**
	 * Reuses the single recursive listener, so every page feeds the same accumulator.
	 */
	private static void _get_game_friend(Context c, Intent i) {
		Matrix.execute(c, i, new GetGameFriendCallback(game_friend_recursive_callback));
	}
	
	@Override
	public void getGameFriend(Context c, MoyoListener<MoyoGetFriendResult> callbackListener) {
		if(!checkLoginWithListenerCallback(callbackListener)) {
			return;
		}
		// Guard against a second fetch, because a concurrent run would overwrite the shared static
		// state.
		if (game_friend_processing) {
			Failure f = new Failure(FailureType.unexpectedRequest, "Get Friend is Processing already.");
			callbackListener.onFailure(f);
			return;
		}
		L.d("get Game Friend Start " + callbackListener.toString());
		game_friend_processing = true;
		game_friend_start_num = 0;
		game_friend_client_listener = callbackListener;
		game_friend_total_friends = new ArrayList<>();
		game_friend_context = c;
		// Appends each page and advances the start offset by the page size. For example, pages of
		// 100, 100 and 37 request offsets 0, 100 and 200, then deliver 237 friends in one
		// onSuccess. With exactly 200 friends, a third request returns 0 entries and ends the
		// fetch.
		game_friend_recursive_callback = new MoyoListener<MoyoGetFriendResult>() {
			@Override
			public void onSuccess(MoyoGetFriendResult result) {
				
				int current_count = result.friends.size();
				if (current_count > 0) {
					ArrayList<MoyoUserDataP360> friends_p360 = new ArrayList<>(result.friends.size());
					for (MoyoUserData i : result.friends) {
						// Each entry must be a MoyoUserDataP360, or this cast throws
						// ClassCastException.
						friends_p360.add((MoyoUserDataP360)i);
					}
					game_friend_total_friends.addAll(friends_p360);
				}
				game_friend_start_num += current_count;
				
				if (current_count < game_friend_count_per_page) {
					L.d("get Game Friend End, total friend : "
							+ Integer.toString(game_friend_total_friends.size()));
					game_friend_processing = false;
					game_friend_start_num = 0;
					game_friend_client_listener.onSuccess(P360Utility.generateMoyoGetFriendResult(game_friend_total_friends));
					return;
				}
				Intent next_intent = P360Utility.getGetGameFriendIntent(game_friend_context, game_friend_start_num, game_friend_count_per_page);
				L.d("get Game Friend read more friend : " + Integer.toString(game_friend_start_num));
				_get_game_friend(game_friend_context, next_intent);
			}

			@Override
			public void onFailure(Failure failure) {
				game_friend_processing = false;
				// A failure after at least one non-empty page still reports success with the
				// friends gathered so far. Only a failure before any friend was read reaches
				// onFailure.
				if (game_friend_start_num > 0 && game_friend_client_listener != null) {
					L.d("get Game Friend FAIL, but readed friend return : " + Integer.toString(game_friend_total_friends.size()));
					game_friend_start_num = 0;
					game_friend_client_listener.onSuccess(P360Utility.generateMoyoGetFriendResult(game_friend_total_friends));
				} else {
					L.d("get Game Friend FAIL " + failure.message);
					game_friend_client_listener.onFailure(failure);
				}
				
			}
		};
		Intent intent = P360Utility.getGetGameFriendIntent(c, game_friend_start_num, game_friend_count_per_page);
		Matrix.execute(c, intent, new GetGameFriendCallback(game_friend_recursive_callback));
	}
	
	/**
	 * Fetches one page of game friends, starting at start_num and reading at most count_per entries.
	 */
	public void getGameFriendPerPage(Context c, MoyoListener<MoyoGetFriendResult> callbackListener, int start_num, int count_per) {
		if(!checkLoginWithListenerCallback(callbackListener)) {
			return;
		}
		Intent intent = P360Utility.getGetGameFriendIntent(c, start_num, count_per);
		Matrix.execute(c, intent, new GetGameFriendCallback(callbackListener));
	}
	
	/**
	 * 获取可以邀请的好友列表<br/>
	 */
	@Deprecated
	public void getInvitableFriend(Context c, boolean bIsLandscape, MoyoListener<MoyoGetFriendResult> callbackListener){
		getInvitableFriend(c, callbackListener);
	}
	
	@Override
	public void getInvitableFriend(Context c, MoyoListener<MoyoGetFriendResult> callbackListener){
		if(!checkLoginWithListenerCallback(callbackListener)) {
			return;
		}
		Intent intent = P360Utility.getGetInvitableFriendIntent(c, getInstance().config.isLandscape);
		Matrix.execute(c, intent, new GetInvitableFriendCallback(callbackListener));
	}
	
	/**
	 * 邀请指定的好友<br/>
	 */
	@Deprecated
	public void inviteFriend(Context c, boolean bIsLandscape, MoyoUserData moyoTargetUserData, String inviteMessage, MoyoListener<MoyoData> callbackListener){
		inviteFriend(c, moyoTargetUserData, inviteMessage, callbackListener);
	}
	
	@Override
	public void inviteFriend(Context c, MoyoUserData moyoTargetUserData, String inviteMessage, MoyoListener<MoyoData> callbackListener){
		// Casting null succeeds, so a null target still reaches the explicit check below.
		MoyoUserDataP360 m360TargetUserData = (MoyoUserDataP360) moyoTargetUserData;
		if(!checkLoginWithListenerCallback(callbackListener)) {
			return;
		}
		if (moyoTargetUserData == null) {
			Failure f = new Failure(FailureType.invalidParams,
					"Target user is Null");
			callbackListener.onFailure(f);
			return;
		}
		Intent intent = P360Utility.getInviteFriendIntent(c, getInstance().config.isLandscape, m360TargetUserData, inviteMessage);
		Matrix.execute(c, intent, new InviteFriendCallback(callbackListener));
	}

	/**
	 * upload score<br/>
	 */
	@Deprecated
	public void UploadScore(final Context c, final int score, final MoyoListener<MoyoData> callbackListener) {
		uploadScore(c, score, callbackListener);
	}
	
	/**
	 * Makes no login check, unlike most calls here; the request goes straight to Matrix.
	 */
	public void uploadScore(final Context c, final int score, final MoyoListener<MoyoData> callbackListener) {
		Intent i = P360Utility.getUploadScoreIntent(c, score);
		Matrix.execute(c, i, new UploadScoreCallback(callbackListener));
	}

	@Deprecated
	public void login(Context c, boolean bIsLandscape, MoyoListener<MoyoData> callbackListener) {
		login(c, callbackListener);
	}
	
	@Override
	public void login(Context c, MoyoListener<MoyoData> callbackListener) {
		// invokeActivity opens the 360 login UI; the outcome reaches the listener through
		// LoginCallback.
		Intent loginIntent = P360Utility.getLoginIntent(c, getInstance().config.isLandscape, false, false);
		LoginCallback loginCallback = new LoginCallback(callbackListener);
		L.d(loginCallback.toString());
		Matrix.invokeActivity(c, loginIntent, loginCallback);
	}
	
	@Deprecated
	public void logout(Context c, boolean bIsLandscape, MoyoListener<MoyoData> callbackListener) {
		logout(c, callbackListener);
	}
	
	@Override
	public void logout(Context c, MoyoListener<MoyoData> callbackListener) {
		
		Intent i = P360Utility.getLogoutIntent(c);
		// The tokens and user data held here are not cleared by this method.
		Matrix.execute(c, i, new LogoutCallback(callbackListener));
	}

	/////////////////////////////////// Pay
	
	private String generateOrderId(){
		// Builds appId + "U" + user id + "_" + a 12-digit yyMMddHHmmss timestamp + two random
		// digits, capped at 32 characters. With a 5-character appId and user id 678, the result is
		// 5+1+3+1+12+2 = 24 characters. getMyData must be non-null, which the login checks in the
		// callers ensure.
		MoyoClientP360 moyoClient = MoyoClientP360.getInstance();
		final int padding = 32;

		// 32 is only the initial capacity; the length limit is applied below.
		StringBuilder valueStr = new StringBuilder(padding);

		valueStr.append(moyoClient.config.moyoAppId);
		valueStr.append("U");
		valueStr.append(moyoClient.getMyData().id);
		valueStr.append("_");
		Date nowDate = new Date();
		DateFormat df = new SimpleDateFormat("yyMMddHHmmss");
		valueStr.append(df.format(nowDate));
		Random randomObject = new Random();
		// Two digits from 0 to 9, so ids for one user within the same second differ in only 100
		// combinations.
		valueStr.append(randomObject.nextInt(10));
		valueStr.append(randomObject.nextInt(10));
		// Longer values are cut from the end, so the random digits and then the timestamp are lost
		// first.
		if (valueStr.length() > 32) {
			return valueStr.substring(0, 32);
		}
		return valueStr.toString();
	}

	@Override
	public void paymentStart(Context c, int mAmount, String mProductName, String mProductID, MoyoListener<PaymentData> callbackListener) {
		if(!checkLoginWithListenerCallback(callbackListener)) {
			return;
		}
		String mOrderId = generateOrderId();
		Intent paymentIntent = P360Utility.getPaymentStartIntent(c, getInstance().config.isLandscape, mAmount, mProductName, mProductID, mOrderId);
		Matrix.invokeActivity(c, paymentIntent, new PaymentCallback(callbackListener));
	}
	
	@Deprecated
	public void paymentStart(Context c, boolean bIsLandscape, int mAmount, String mProductName, String mProductID, MoyoListener<PaymentData> callbackListener) {
		paymentStart(c, mAmount, mProductName, mProductID, callbackListener);
	}
	
	@Deprecated
	public void paymentStart(Context c, boolean bIsLandscape, int mAmount, String mProductName, String mProductID, String orderId, MoyoListener<PaymentData> callbackListener) {
		if(!checkLoginWithListenerCallback(callbackListener)) {
			return;
		}
		String mOrderId = null;
		// A caller-supplied id is used unless it is null or empty. This overload also uses its
		// bIsLandscape argument instead of the config.
		if (orderId != null && !orderId.equals("")) {
			mOrderId = orderId;
		} else {
			mOrderId = generateOrderId();
		}
		Intent paymentIntent = P360Utility.getPaymentStartIntent(c, bIsLandscape, mAmount, mProductName, mProductID, mOrderId);
		Matrix.invokeActivity(c, paymentIntent, new PaymentCallback(callbackListener));
	}

	/////////////////////////////////// Pay end
	
	/**
	 * Check Sina Weibo binding status
	 */
	@Override
	public void checkSinaWeiboBinded(Context c, MoyoListener<MoyoBoolean> callbackListener) {
		if(!checkLoginWithListenerCallback(callbackListener)) {
			return;
		}
		Intent i = P360Utility.getSinaWeiboBindedCheckingIntent(c);

		MoyoClientP360 moyoClient = MoyoClientP360.getInstance();
		// Records that a Weibo request has been issued; within this class, only the constructor
		// sets the flag back to false.
		moyoClient.setWeiboCheckedCalled(true);
		Matrix.execute(c, i, new CheckSinaWeiboBindingStatusCallback(callbackListener));
	}
	
	/**
	 *@desc bind user to Sina Weibo
	 */
	@Deprecated
	public void bindSinaWeibo(Context c, boolean bIsLandscape, MoyoListener<MoyoData> callbackListener) {
		bindSinaWeibo(c, callbackListener);
	}
	
	@Override
	public void bindSinaWeibo(Context c, MoyoListener<MoyoData> callbackListener) {
		if(!checkLoginWithListenerCallback(callbackListener)) {
			return;
		}
		Intent i = P360Utility.getSinaWeiboBindIntent(c, getInstance().config.isLandscape);
		MoyoClientP360 moyoClient = MoyoClientP360.getInstance();
		moyoClient.setWeiboCheckedCalled(true);
		Matrix.execute(c, i, new SinaWeiboBindCallback(callbackListener));
	}
	
	@Override
	public void postSinaWeibo(Context c, String weiboContent, MoyoListener<MoyoData> callbackListener) {
		if(!checkLoginWithListenerCallback(callbackListener)) {
			return;
		}
		Intent i = P360Utility.getPostSinaWeiboIntent(c, weiboContent);
		Matrix.execute(c, i, new PostSinaWeiboCallback(callbackListener, weiboContent));
	}
	
	public void refreshToken(MoyoListener<MoyoData> callbackListener) {
		// Sends whatever refresh token is currently stored, which is null if none has been set.
		new RefreshTokenAsyncTask(callbackListener).execute(MoyoClientP360.getInstance().getRefreshToken());
	}
	
	public void pushMessage(final Context c, final String content, MoyoUserData target, final MessageType type, final MoyoListener<MoyoData> callbackListener) {
		
		// Converts the Moyo id to a 360 id on a background task before sending, and a conversion
		// failure goes straight to the caller's listener. The login check happens only afterwards,
		// in _pushMessage.
		new P360Utility.ConvertMoyoIDTo360IDAsyncTask(target.id, new MoyoListener<MoyoPrimitive<Long>>(){
			
			@Override
			public void onSuccess(MoyoPrimitive<Long> moyoData) {
				_pushMessage(c, content, moyoData.value(), type, callbackListener);
				
			}
			
			@Override
			public void onFailure(Failure failure) {
				callbackListener.onFailure(failure);
				
			}
		}).execute();
		
	}
	
	public void pushMessage(final Context c, final String content, MoyoUserDataP360 target, final MessageType type, final MoyoListener<MoyoData> callbackListener) {
		// A 360 user already carries its 360 id, so no conversion is needed.
		_pushMessage(c, content, target.getId360(), type, callbackListener);
	}
	
	@Override
	@Deprecated
	public void pushMessage(final Context c, final String content, final long target_moyo_id, final MessageType type, final MoyoListener<MoyoData> callbackListener) {
		// Wraps the bare id in a MoyoUserData so the conversion path above can be reused.
		MoyoUserData target = new MoyoUserData();
		target.id = target_moyo_id;
		pushMessage(c, content, target, type, callbackListener);
	}
	
	void _pushMessage(final Context c, final String content, final long target_360_id, final MessageType type, final MoyoListener<MoyoData> callbackListener) {
		if(!checkLoginWithListenerCallback(callbackListener)) {
			return;
		}
		// A 360 id of 0 is rejected here, before any intent is built.
		if (target_360_id == 0) {
			Failure f = new Failure(FailureType.invalidParams,
					"Target id is 0");
			callbackListener.onFailure(f);
			return;
		}

		final Intent i = P360Utility.getPushMessageIntent(c, content, target_360_id, type);
		// P360Utility signals an intent it could not build with null, which is reported as invalid
		// parameters.
		if (i == null) {
			Failure f = new Failure(FailureType.invalidParams,
					"getPushMessageIntent failed");
			callbackListener.onFailure(f);
			return;
		}
		Matrix.execute(c, i, new PushMessageCallback(callbackListener));
	}
	
	
	private static class MoyoClientHolder {
		static final MoyoClientP360 _instance = new MoyoClientP360();
	}
	
	public String getAccessToken() {
		return mAccessToken;
	}
	
	
	/**
	 * A null token makes checkLoggedIn return false.
	 */
	public void setAccessToken(String mAccessToken) {
		this.mAccessToken = mAccessToken;
	}
	
	
	public String getRefreshToken() {
		return mRefreshToken;
	}
	
	
	public void setRefreshToken(String mRefreshToken) {
		this.mRefreshToken = mRefreshToken;
	}


	public boolean isWeiboCheckedCalled() {
		return mWeiboCheckedCalled;
	}


	public void setWeiboCheckedCalled(boolean mWeiboCheckedCalled) {
		this.mWeiboCheckedCalled = mWeiboCheckedCalled;
	}


	public boolean isWeiboCheckedFinished() {
		return mWeiboCheckedFinished;
	}


	public void setWeiboCheckedFinished(boolean mWeiboCheckedFinished) {
		this.mWeiboCheckedFinished = mWeiboCheckedFinished;
	}


	public String getOrderId() {
		return mOrderId;
	}


	public void setOrderId(String mOrderId) {
		this.mOrderId = mOrderId;
	}


	@Override
	public MoyoUserDataP360 getMyData() {
		return myUser;
	}
	
	/**
	 * A user whose id is 0 still counts as not logged in.
	 */
	public void setMyData(MoyoUserDataP360 user) {
		myUser = user;
	}

}
