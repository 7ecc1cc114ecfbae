/*
 * Connects the Moyo client API to the 360 channel's Matrix SDK, as a single shared client. Most
 * calls fill an Intent with a function code and extras, then hand it to Matrix.execute or
 * Matrix.invokeActivity along with a P360 listener, which reports back to the caller's
 * MoyoListener. State is shared across calls. mConfig is set by init and read later for
 * orientation and app name. mToken is stored by singleP360UidConvertCompleteCallback and cleared
 * by logoutCompleteCallback. So init must run before the other calls, and sending SMS invites
 * needs a stored token. Calls with no channel-specific behaviour delegate to the base class's
 * default methods.
 */
package com.norvonex.moyosdk.p360;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.FailureType;
import com.norvonex.moyosdk.common.HttpMethod;
import com.norvonex.moyosdk.common.MessageType;
import com.norvonex.moyosdk.common.MoyoClient;
import com.norvonex.moyosdk.common.MoyoConfig;
import com.norvonex.moyosdk.common.MoyoConstants;
import com.norvonex.moyosdk.common.MoyoItem;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.MoyoMessage;
import com.norvonex.moyosdk.common.MoyoToolbar;
import com.norvonex.moyosdk.common.MoyoToolbarPlace;
import com.norvonex.moyosdk.common.Platform;
import com.norvonex.moyosdk.common.moyodata.MoyoBoolean;
import com.norvonex.moyosdk.common.moyodata.MoyoFriendList;
import com.norvonex.moyosdk.common.moyodata.MoyoNull;
import com.norvonex.moyosdk.common.moyodata.MoyoUser;
import com.norvonex.moyosdk.common.moyodata.PaymentData;
import com.norvonex.moyosdk.common.utils.AndroidUtility;
import com.norvonex.moyosdk.common.utils.IPaymentAction;
import com.norvonex.moyosdk.common.utils.MoyoItemAsyncTask;
import com.norvonex.moyosdk.common.utils.MoyoListenerFailureRunnable;
import com.qihoo.gamecenter.sdk.buildin.Matrix;
import com.qihoo.gamecenter.sdk.buildin.activity.ContainerActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MoyoClientP360 extends MoyoClient {
    
    static String LOGGING_TAG = "MoyoSDK P360";
    
    /**
     * The instance is created once, when getInstance first touches this holder class and the JVM
     * initializes it.
     */
    private static class SingletonHolder {
        static MoyoClientP360 _instance = new MoyoClientP360();
    }
    
    public static MoyoClientP360 getInstance() {
        return SingletonHolder._instance;
    }
    
    /**
     * Null until init runs, so login, bindSinaWeibo, getInvitableFriend, sendMessage and
     * p360PaymentStart would throw before then.
     */
    private MoyoConfig mConfig;
    /**
     * Holds the 360 token from the last completed login; sendMessage reads its access token on the
     * SMS path.
     */
    private P360Token mToken;
    
    /**
     * Private so that getInstance is the only way to get a client.
     */
    private MoyoClientP360() { }

    @Override
    public void init(Activity parentActivity, MoyoConfig config, MoyoListener<MoyoNull> listener) {
        // Stored before Matrix.init so that later calls can read orientation and app name; init
        // completion is reported through P360InitListener.
        mConfig = config;
        Matrix.init(parentActivity, false, new P360InitListener(parentActivity, config, listener));
    }

    @Override
    public void login(Activity parentActivity, MoyoListener<MoyoNull> listener) {
        // Unlike most calls here, this one uses invokeActivity, which launches the SDK's login
        // screen inside ContainerActivity.
        Intent intent = new Intent(parentActivity, ContainerActivity.class);
        intent.putExtra("function_code", 1);
        intent.putExtra("screen_orientation", mConfig.isLandscape());
        intent.putExtra("login_bg_transparent", false);
        intent.putExtra("login_show_close_icon", false);
        intent.putExtra("support_offline", false);
        intent.putExtra("show_autologin_switch", true);
        intent.putExtra("autologin_noui", true);
        Matrix.invokeActivity(parentActivity, intent, new P360LoginListener(parentActivity, listener));
    }
    
    @Override
    public void logout(Activity parentActivity, MoyoListener<MoyoNull> listener) {
        Intent intent = new Intent();
        intent.putExtra("function_code", 36);
        Matrix.execute(parentActivity, intent, new P360LogoutListener(parentActivity, listener));
    }

    @Override
    public MoyoUser getUserData() {
        return defaultGetUserData();
    }

    @Override
    public void checkSinaWeiboBinded(Activity parentActivity, MoyoListener<MoyoBoolean> listener) {
        Intent intent = new Intent(parentActivity, ContainerActivity.class);
        intent.putExtra("function_code", 58);
        Matrix.execute(parentActivity, intent, new P360CheckSinaWeiboBindedListener(parentActivity, listener));
    }

    @Override
    public void bindSinaWeibo(Activity parentActivity, MoyoListener<MoyoNull> listener) {
        Intent intent = new Intent(parentActivity, ContainerActivity.class);
        intent.putExtra("function_code", 28);
        intent.putExtra("screen_orientation", mConfig.isLandscape());
        Matrix.execute(parentActivity, intent, new P360BindSinaWeiboListener(parentActivity, listener));
    }

    @Override
    public void refreshUserData(Activity parentActivity, MoyoListener<MoyoNull> listener) {
        // The 360 uid of the currently stored user is sent as "qid"; refreshUserCallback then
        // replaces the stored user with the result.
        String p360Id = getUserData().getExternalPlatformUid(P360Constants.EXTERNAL_PLATFORM_NAME);
        Intent intent = new Intent();
        intent.putExtra("function_code", 70);
        intent.putExtra("qid", p360Id);
        Matrix.execute(parentActivity, intent, new P360RefrehUserDataListener(parentActivity, listener));
    }

    @Override
    public void getGameFriend(Activity parentActivity, MoyoListener<MoyoFriendList> listener) {
        Intent intent = new Intent();
        intent.putExtra("function_code", 16);
        Matrix.execute(parentActivity, intent, new P360GetGameFriendListener(parentActivity, listener));
    }

    @Override
    public void getInvitableFriend(Activity parentActivity, MoyoListener<MoyoFriendList> listener) {
        Intent intent = new Intent(parentActivity, ContainerActivity.class);
        intent.putExtra("function_code", 25);
        intent.putExtra("screen_orientation", mConfig.isLandscape());
        Matrix.execute(parentActivity, intent, new P360GetInvitableFriendListener(parentActivity, listener));
    }
    
    @Override
    public void sendMessage(Activity parentActivity, MoyoMessage message, MoyoListener<MoyoNull> listener) {
        // The target must come from getInvitableFriend: its extra JSON carries the data source,
        // invite group, phone and optional weibo fields that pick the delivery path.
        MoyoUser target = message.getTarget();
        JSONObject extra = target.getExtra();
        // DATA_SOURCE must hold the exact name of a P360UserDataSource constant, or valueOf
        // throws. A user without it gets the failure below.
        String dataSourceName = extra.optString(P360UserKeys.DATA_SOURCE, null);
        P360UserDataSource dataSource = (dataSourceName == null) ? null : P360UserDataSource.valueOf(dataSourceName);
        MessageType messageType = message.getMessageType();
        
        // A null data source (key absent) also fails here, and the failure goes to the listener on
        // the UI thread.
        if (dataSource != P360UserDataSource.INVITABLE_FRIEND) {
            Failure f = new Failure(FailureType.MALFORMED_REQUEST_ERROR,
                    "target user must be from getInvitableFriend method");
            parentActivity.runOnUiThread(new MoyoListenerFailureRunnable<MoyoNull>(listener, f));
        } else {
            P360InviteGroup inviteGroup = P360InviteGroup.valueOf(extra.optString(P360UserKeys.INVITE_GROUP, null));
            // CONTACTS and RECOMMEND are sent as SMS to the stored phone; WEIBO is posted as a
            // weibo mention; any other group is rejected.
            if (inviteGroup == P360InviteGroup.CONTACTS || inviteGroup == P360InviteGroup.RECOMMEND) {
                try {
                    boolean isLandscape = mConfig.isLandscape();
                    // getString throws if PHONE is absent, so the catch below turns a missing
                    // phone into MALFORMED_REQUEST_ERROR.
                    String phone = extra.getString(P360UserKeys.PHONE);
                    StringBuilder smsBuilder = new StringBuilder();
                    smsBuilder.append(message.getContent());
                    // For content "hi", an INVITATION becomes "hi " plus DOWNLOAD_URL; other
                    // message types send the content alone.
                    if (messageType == MessageType.INVITATION) {
                        smsBuilder.append(" ").append(MoyoConstants.DOWNLOAD_URL);
                    }
                    Intent intent = new Intent(parentActivity, ContainerActivity.class);
                    intent.putExtra("function_code", 19);
                    // mToken is set only after login, so this path relies on a completed login.
                    intent.putExtra("access_token", mToken.getAccessToken());
                    intent.putExtra("app_key", Matrix.getAppKey(parentActivity));
                    intent.putExtra("phones", phone);
                    intent.putExtra("sms", smsBuilder.toString());
                    intent.putExtra("qid", target.getExternalPlatformUid(P360Constants.EXTERNAL_PLATFORM_NAME));
                    // WEIBO_UID is read only when WEIBO_NICK is present; if the nick exists
                    // without the uid, getString throws and the catch reports it.
                    if (extra.has(P360UserKeys.WEIBO_NICK)) {
                        intent.putExtra("weibo_nick", extra.getString(P360UserKeys.WEIBO_NICK));
                        intent.putExtra("weibo_uid", extra.getString(P360UserKeys.WEIBO_UID));
                    }
                    intent.putExtra("screen_orientation", isLandscape);
                    Matrix.execute(parentActivity, intent, new P360SimpleErrorCheckListener(parentActivity, listener));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Failure f = new Failure(FailureType.MALFORMED_REQUEST_ERROR,
                            "target user lacks some required data", e);
                    parentActivity.runOnUiThread(new MoyoListenerFailureRunnable<MoyoNull>(listener, f));
                }
            } else if (inviteGroup == P360InviteGroup.WEIBO) {
                String targetWeiboNick = extra.optString(P360UserKeys.WEIBO_NICK, null);
                StringBuilder contentBuilder = new StringBuilder();
                // For nick "abc" and content "hi", this builds "@abc hi", with the download URL
                // appended for invitations.
                contentBuilder.append("@").append(targetWeiboNick).append(" ").append(message.getContent());
                if (messageType == MessageType.INVITATION) {
                    contentBuilder.append(" ").append(MoyoConstants.DOWNLOAD_URL);
                }
                Intent intent = new Intent(parentActivity, ContainerActivity.class);
                intent.putExtra("function_code", 26);
                intent.putExtra("weibo_content", contentBuilder.toString());
                Matrix.execute(parentActivity, intent, new P360SimpleErrorCheckListener(parentActivity, listener));
            } else {
                Failure f = new Failure(FailureType.MALFORMED_REQUEST_ERROR,
                        "where did you get this moyo user object from?");
                parentActivity.runOnUiThread(new MoyoListenerFailureRunnable<MoyoNull>(listener, f));
            }
        }
    }
    
    @Override
    public void sendPushMessage(Activity parentActivity, MoyoMessage message, MoyoListener<MoyoNull> listener) {
        MoyoUser target = message.getTarget();
        String p360Id = target.getExternalPlatformUid(P360Constants.EXTERNAL_PLATFORM_NAME);
        
        // The content is built before the type check, but nothing is sent unless the type maps to
        // "chat" or "gift".
        MessageType type = message.getMessageType();
        StringBuilder contentBuilder = new StringBuilder();
        contentBuilder.append(message.getContent());
        if (type == MessageType.INVITATION) {
            contentBuilder.append(" ").append(MoyoConstants.DOWNLOAD_URL);
        }
        Intent intent = new Intent(parentActivity, ContainerActivity.class);
        intent.putExtra("function_code", 32);
        intent.putExtra("content", contentBuilder.toString());
        intent.putExtra("qid", p360Id);
        if (type == MessageType.INVITATION || type == MessageType.NORMAL) {
            intent.putExtra("type", "chat");
        } else if (type == MessageType.GIFT) {
            intent.putExtra("type", "gift");
        } else {
            // This covers a null type and any type other than INVITATION, NORMAL or GIFT; the
            // early return keeps Matrix.execute from running.
            Failure f = new Failure(FailureType.MALFORMED_REQUEST_ERROR, "message type null");
            parentActivity.runOnUiThread(new MoyoListenerFailureRunnable<MoyoNull>(listener, f));
            return;
        }
        
        Matrix.execute(parentActivity, intent, new P360SimpleErrorCheckListener(parentActivity, listener));
    }

    @Override
    public void paymentStart(final Activity parentActivity, String productId, MoyoListener<PaymentData> listener) {
        // The payment step is deferred: MoyoItemAsyncTask gets the product id and this action, and
        // doPayment receives a MoyoItem. doPayment asks Matrix for a pay auth code, and
        // P360GetPayAuthCodeListener carries the item and listener forward.
        IPaymentAction paymentAction = new IPaymentAction() {
            @Override
            public void doPayment(Activity parentActivity, MoyoItem item, MoyoListener<PaymentData> listener) {
                Intent intent = new Intent();
                intent.putExtra("function_code", 60);
                Matrix.execute(parentActivity, intent, new P360GetPayAuthCodeListener(parentActivity, item, listener));
            }
        };
        MoyoItemAsyncTask task = new MoyoItemAsyncTask(parentActivity, productId, listener, paymentAction);
        task.execute();
    }
    
    /**
     * The SMS payment, exit and pause pages, lifecycle hooks and toolbar all use the base class
     * defaults unchanged.
     */
    @Override
    public boolean isSmsPaymentAvailable(Activity parentActivity) {
        return defaultIsSmsPaymentAvailable(parentActivity);
    }

    @Override
    public void smsPaymentStart(Activity parentActivity, String productId, MoyoListener<PaymentData> listener) {
        defaultSmsPaymentStart(parentActivity, productId, listener);
    }
    
    @Override
    public void smsPaymentStartTestFailure(Activity parentActivity, String productId, MoyoListener<PaymentData> listener) {
        defaultSmsPaymentStartTestFailure(parentActivity, productId, listener);
    }

    @Override
    public void smsPaymentStartTestSuccess(Activity parentActivity, String productId, MoyoListener<PaymentData> listener) {
        defaultSmsPaymentStartTestSuccess(parentActivity, productId, listener);
    }
    
    @Override
    public void showExitPage(Activity parentActivity, MoyoListener<MoyoNull> listener) {
        defaultShowExitPage(parentActivity, listener);
    }
    
    @Override
    public void showPausePage(Activity parentActivity, MoyoListener<MoyoNull> listener) {
        defaultShowPausePage(parentActivity, listener);
    }

    @Override
    public void onStop(Activity mainActivity) {
        defaultOnStop(mainActivity);
    }

    @Override
    public void onResume(Activity mainActivity) {
        defaultOnResume(mainActivity);
    }

    @Override
    public MoyoToolbar getToolbar(Activity mainActivity, MoyoToolbarPlace toolbarPlace) {
        return defaultGetToolbar(mainActivity, toolbarPlace);
    }

    @Override
    public void destroy(Activity mainActivity) {
        // Releases Matrix resources for the given activity; this client's stored config, token and
        // user data are left as they are.
        Matrix.destroy(mainActivity);
    }
    
    
    /**
     * Opens the 360 payment screen for a resolved item, using an auth token that is passed in
     * rather than mToken.
     */
    void p360PaymentStart(Activity parentActivity, MoyoItem item, String token, MoyoListener<PaymentData> listener) {
        int money = item.getMoney();
        
        // The notify URI is the Moyo base URL plus "pg/pg360/notify".
        String notifyUri = new StringBuilder(String.valueOf(MoyoConstants.moyoBaseUrl)).append("pg/pg360/notify").toString();
        MoyoUser user = getUserData();
        String p360Uid = user.getExternalPlatformUid(P360Constants.EXTERNAL_PLATFORM_NAME);
        
        // The order id is generated once and goes both into the intent and into
        // P360PaymentCallback, so the callback refers to the same order.
        String orderId = generateOrderId();
        MoyoConfig config = MoyoConfig.getInitConfig();
        // ext1 joins app id, Moyo user id and the device IP with underscores, for example
        // "1001_42_" followed by the IP address.
        String ext1 = new StringBuilder(String.valueOf(config.getAppId())).append("_").append(user.getId()).append("_").append(
                AndroidUtility.getIPAddress()).toString();
        
        Intent intent = new Intent(parentActivity, ContainerActivity.class);
        intent.putExtra("function_code", 2);
        intent.putExtra("screen_orientation", mConfig.isLandscape());
        // item money is multiplied by 100 and sent as a string, so money 6 becomes "600".
        intent.putExtra("amount", Integer.toString(money * 100)); // unit cent
        intent.putExtra("rate", 1);
        intent.putExtra("notify_uri", notifyUri);
        intent.putExtra("product_name", item.getName());
        intent.putExtra("product_id", item.getProductId());
        intent.putExtra("access_token", token);
        intent.putExtra("app_user_name", user.getNickname());
        intent.putExtra("app_user_id", Long.toString(user.getId()));
        intent.putExtra("qihoo_user_id", p360Uid);
        intent.putExtra("app_name", mConfig.getAppName());
        intent.putExtra("app_order_id", orderId);
        intent.putExtra("app_ext_1", ext1);
        // invokeActivity launches the payment UI, and P360PaymentCallback receives the result
        // together with the order id and item.
        Matrix.invokeActivity(parentActivity, intent, new P360PaymentCallback(parentActivity, orderId, item, listener));
    }
    
    
    /**
     * Completes init through the base initialize, passing the 360 market platform, this adapter's
     * SDK version string and the Matrix SDK version.
     */
    void p360InitCallback(Activity parentActivity, MoyoConfig config, MoyoListener<MoyoNull> listener) {
        initialize(parentActivity, config, Platform.platform360Market, P360Constants.moyoSdkVersion,
                Matrix.getVersion(parentActivity), listener);
    }
    
    MoyoConfig getConfig() {
        return mConfig;
    }
    
    P360Token getToken() {
        return mToken;
    }
    
    /**
     * Clears the token and then the stored user, so sendMessage's SMS path cannot use a token from
     * a logged-out session.
     */
    void logoutCompleteCallback() {
        mToken = null;
        clearUserData();
    }
    
    /**
     * Replaces the stored user and then calls onSuccess directly on the calling thread, without
     * posting to the UI thread.
     */
    void refreshUserCallback(MoyoUser user, MoyoListener<MoyoNull> listener) {
        setUserFromChannel(user);
        listener.onSuccess(MoyoNull.VALUE);
    }
    
    private String generateOrderId() {
        /*
         * app id + "U" + user id + "_" + timestamp + two random digits,
         * cut to at most 32 characters
         */
        MoyoUser user = getUserData();
        StringBuilder orderIdBuilder = new StringBuilder();
        orderIdBuilder.append(mConfig.getAppId()).append("U").append(user.getId()).append("_");
        Date date = new Date();
        // The timestamp always has 12 digits, so app id 1001 and user 42 give "1001U42_" plus 12
        // digits plus 2 random digits, 22 characters in all.
        DateFormat df = new SimpleDateFormat("yyMMddHHmmss");
        orderIdBuilder.append(df.format(date));
        Random random = new Random();
        orderIdBuilder.append(random.nextInt(10)).append(random.nextInt(10));
        
        // The cut applies only when app id and user id together push the length past 32; the
        // trailing random digits are lost first.
        if (orderIdBuilder.length() > 32) {
            return orderIdBuilder.substring(0, 32);
        } else {
            return orderIdBuilder.toString();
        }
    }
    
    /**
     * Finishes login after the 360 uid has been converted to a Moyo user and token, and completes
     * the listener either directly or through a nickname dialog.
     */
    void singleP360UidConvertCompleteCallback(Activity parentActivity, MoyoUser moyoUser, P360Token token,
            JSONObject moyoTokenJson, MoyoListener<MoyoNull> listener) {
        // The 360 token is stored first and stays set even if the Moyo token or user below fails
        // with a Failure.
        mToken = token;
        try {
            setTokenFromChannel(moyoTokenJson);
            setUserFromChannel(moyoUser);
            // A user without a nickname gets the nickname dialog, and SubmitNicknameListener then
            // decides when the listener completes; otherwise success is reported at once.
            if (moyoUser.getNickname() == null) {
                Dialog dialog = getNicknameDialog(parentActivity, new MoyoClient.SubmitNicknameListener(listener));
                dialog.show();
            } else {
                listener.onSuccess(MoyoNull.VALUE);
            }
        } catch (Failure f) {
            listener.onFailure(f);
        }
    }

    /**
     * Gives package classes such as P360ConvertFriendsDataAsyncTask access to the base class's
     * token-authenticated request; any Failure propagates to the caller.
     */
    HttpResponse p360SendHttpRequestToMopyaWithToken(String requestPath, HttpMethod method,
            List<BasicNameValuePair> params) throws Failure {
        return sendHttpRequestToMopyaWithToken(requestPath, method, params);
    }

}
