/*
 * Runs the default-flow methods of SDK line B's MoyoClient through ExampleClient, which forwards
 * each public call to its default method. Each test gets a fresh Moyo server. setUp clears the
 * shared OAuth client's user data, initializes the adapter and waits until SMS initialization is
 * done. Each reply is caught by an Answer, whose await() idles the looper until a reply arrives.
 * WebView screens are built from captured intents, and their form is submitted with any
 * Authorization header the page loaded with. The server's redirect is then reported to the WebView
 * client as a page start. Tests cover login kinds, saved tokens, logout, Weibo binding, friends,
 * messages, SMS payment and the pause page.
 */
package com.norvonex.moyosdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.norvonex.moyosdk.common.moyodata.MoyoBoolean;
import com.norvonex.moyosdk.common.moyodata.MoyoData;
import com.norvonex.moyosdk.common.moyodata.MoyoFriendList;
import com.norvonex.moyosdk.common.moyodata.MoyoNull;
import com.norvonex.moyosdk.common.moyodata.MoyoUser;
import com.norvonex.moyosdk.common.moyodata.PaymentData;
import com.norvonex.testing.TestSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import mm.sms.purchasesdk.SMSPurchase;
import moyoserver.MoyoServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * SDK line B's default Moyo-account flows, run by a channel adapter that keeps every default, the
 * way a library caller writes one, against the Moyo server stand-in. The test plays the browser for
 * the WebView screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MoyoClientDefaultFlowTest {

	/** A channel adapter whose channel adds nothing: every call takes the default flow. */
	static class ExampleClient extends MoyoClient {
		/**
		 * Counts showPausePage calls, so the background test can see when the default onResume
		 * asks for a pause page.
		 */
		int pausePages;

		/**
		 * The adapter fixes the platform to Moyo-only and passes 1.0.0 for both version arguments.
		 */
		public void init(Activity a, MoyoConfig config, MoyoListener<MoyoNull> l) { initialize(a, config, Platform.platformMoyoOnly, "1.0.0", "1.0.0", l); }
		public void login(Activity a, MoyoListener<MoyoNull> l) { defaultLogin(a, l); }
		public void logout(Activity a, MoyoListener<MoyoNull> l) { defaultLogout(a, l); }
		public MoyoUser getUserData() { return defaultGetUserData(); }
		public void checkSinaWeiboBinded(Activity a, MoyoListener<MoyoBoolean> l) { defaultCheckSinaWeiboBinded(a, l); }
		public void bindSinaWeibo(Activity a, MoyoListener<MoyoNull> l) { defaultBindSinaWeibo(a, l); }
		public void refreshUserData(Activity a, MoyoListener<MoyoNull> l) { defaultRefreshUserData(a, l); }
		public void getGameFriend(Activity a, MoyoListener<MoyoFriendList> l) { defaultGetGameFriend(a, l); }
		public void getInvitableFriend(Activity a, MoyoListener<MoyoFriendList> l) { defaultGetInvitableFriend(a, l); }
		public void sendMessage(Activity a, MoyoMessage m, MoyoListener<MoyoNull> l) { defaultSendMessage(a, m, l); }
		public void sendPushMessage(Activity a, MoyoMessage m, MoyoListener<MoyoNull> l) { defaultSendPushMessage(a, m, l); }
		public void paymentStart(Activity a, String id, MoyoListener<PaymentData> l) { defaultPaymentStart(a, id, l); }
		public boolean isSmsPaymentAvailable(Activity a) { return defaultIsSmsPaymentAvailable(a); }
		public void smsPaymentStart(Activity a, String id, MoyoListener<PaymentData> l) { defaultSmsPaymentStart(a, id, l); }
		public void smsPaymentStartTestFailure(Activity a, String id, MoyoListener<PaymentData> l) { defaultSmsPaymentStartTestFailure(a, id, l); }
		public void smsPaymentStartTestSuccess(Activity a, String id, MoyoListener<PaymentData> l) { defaultSmsPaymentStartTestSuccess(a, id, l); }
		public void showExitPage(Activity a, MoyoListener<MoyoNull> l) { defaultShowExitPage(a, l); }
		/**
		 * The count goes up before delegating, so every request is counted whether or not a page
		 * is then shown.
		 */
		public void showPausePage(Activity a, MoyoListener<MoyoNull> l) { pausePages++; defaultShowPausePage(a, l); }
		public void onStop(Activity a) { defaultOnStop(a); }
		public void onResume(Activity a) { defaultOnResume(a); }
		public MoyoToolbar getToolbar(Activity a, MoyoToolbarPlace p) { return defaultGetToolbar(a, p); }
		public void destroy(Activity a) { defaultDestroy(a); }
	}

	/** Records the one answer a call gives. */
	static class Answer<T extends MoyoData> implements MoyoListener<T> {
		/**
		 * calls counts successes and failures together, so a second reply to one call would show
		 * as 2.
		 */
		T data;
		Failure failure;
		int calls;
		public void onSuccess(T d) { data = d; calls++; }
		public void onFailure(Failure f) { failure = f; calls++; }
		/**
		 * Idles until at least one reply has arrived, then returns the same Answer so that its
		 * fields can be read directly.
		 */
		Answer<T> await() { TestSupport.idleUntil(() -> calls > 0); return this; }
	}

	private MoyoServer server;
	private ExampleClient client;
	private Activity host;

	@Before
	public void setUp() {
		// A new server per test keeps message logs and expired tokens from carrying over, and
		// clearing the OAuth singleton's user data does the same for the client side.
		server = TestSupport.startMoyoServer();
		MoyoOAuthClient.getInstance().clearUserData();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		client = new ExampleClient();
		Answer<MoyoNull> init = new Answer<MoyoNull>();
		// init must answer without a failure; SMS initialization then finishes in the background
		// and is awaited before the test body runs.
		client.init(host, new MoyoConfig(2, "YOUR_APP_KEY", "example", false, true, false), init);
		assertNull(init.await().failure);
		TestSupport.idleUntil(() -> MoyoOAuthClient.getInstance().isSmsInitialized());
	}

	@After
	public void tearDown() {
		// Clears the paid flag that the payment test sets, so the next test starts unpaid.
		SMSPurchase.setPaid(false);
		server.stop();
	}

	private static WebView webViewOf(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	/** The browser's part: fill the page's form, then show the page the server redirected to. */
	private static void browse(Activity screen, Map<String, String> typed) {
		WebView webView = webViewOf(screen);
		// A page that loaded with an Authorization header forwards it with the form, so pages that
		// need the logged-in user's token can submit it.
		Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
		String authorization = headers == null ? null : headers.get("Authorization");
		String location = TestSupport.submitForm(shadowOf(webView).getLastLoadedUrl(), authorization, typed);
		shadowOf(webView).getWebViewClient().onPageStarted(webView, location, null);
	}

	/** Taps a login method on the chooser that defaultLogin opened; returns the chooser. */
	private LoginMethodSelectActivity openChooser(Answer<MoyoNull> answer) {
		client.login(host, answer);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(LoginMethodSelectActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LoginMethodSelectActivity.class, intent).setup().get();
	}

	private Answer<MoyoNull> webLogin(String button, Map<String, String> typed) {
		Answer<MoyoNull> answer = new Answer<MoyoNull>();
		LoginMethodSelectActivity chooser = openChooser(answer);
		// Button ids are looked up by name at run time from the chooser's resources.
		chooser.findViewById(chooser.getResources().getIdentifier(button, "id", chooser.getPackageName())).performClick();
		// The page is started for a result, so its intent is taken from the for-result queue.
		Intent intent = shadowOf(chooser).getNextStartedActivityForResult().intent;
		shadowOf(chooser).getNextStartedActivity(); // one list of started screens for all of them
		MoyoLoginActivity page = Robolectric.buildActivity(MoyoLoginActivity.class, intent).setup().get();
		browse(page, typed);
		assertTrue(page.isFinishing());
		// The chooser receives the page's result, completes the login and finishes itself.
		shadowOf(chooser).receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		answer.await();
		assertTrue(chooser.isFinishing());
		return answer;
	}

	private Answer<MoyoNull> testerLogin() {
		return webLogin("moyo_login_button", Map.of("username", "tester", "password", "pass1001"));
	}

	/**
	 * Creates a fresh Answer, runs the call with it and waits for the reply; callers give the type
	 * argument explicitly where the lambda alone cannot fix it.
	 */
	private <T extends MoyoData> Answer<T> call(java.util.function.Consumer<Answer<T>> call) {
		Answer<T> answer = new Answer<T>();
		call.accept(answer);
		return answer.await();
	}

	@Test
	public void loginByMoyoPageIsSavedForTheNextStart() {
		assertNull(testerLogin().failure);
		assertEquals("Tester", client.getUserData().getNickname());

		// next start: the saved token logs in without a screen
		MoyoOAuthClient.getInstance().clearUserData();
		// clearUserData drops only the in-memory user, and the id check shows that the token still
		// resolves to user 1001.
		Answer<MoyoNull> again = call(a -> client.login(host, a));
		assertNull(again.failure);
		assertNull(shadowOf(host).getNextStartedActivity());
		assertEquals(1001, client.getUserData().getId());
	}

	@Test
	public void wrongPasswordKeepsThePageAndBackCancels() {
		Answer<MoyoNull> answer = new Answer<MoyoNull>();
		LoginMethodSelectActivity chooser = openChooser(answer);
		chooser.findViewById(chooser.getResources().getIdentifier("moyo_login_button", "id", chooser.getPackageName())).performClick();
		Intent intent = shadowOf(chooser).getNextStartedActivityForResult().intent;
		String url = shadowOf(webViewOf(Robolectric.buildActivity(MoyoLoginActivity.class, intent).setup().get())).getLastLoadedUrl();
		// A wrong password gets no redirect from the server, so the page stays where it is.
		assertNull(TestSupport.submitForm(url, null, Map.of("username", "tester", "password", "wrong")));
		// Finishing the chooser without a result is reported as USER_CANCELLED and leaves no user.
		chooser.finish();
		assertEquals(FailureType.USER_CANCELLED, answer.await().failure.getFailureType());
		assertNull(client.getUserData());
	}

	@Test
	public void deniedLoginFailsWithTheServersError() {
		Answer<MoyoNull> answer = new Answer<MoyoNull>();
		LoginMethodSelectActivity chooser = openChooser(answer);
		chooser.findViewById(chooser.getResources().getIdentifier("moyo_login_button", "id", chooser.getPackageName())).performClick();
		Intent intent = shadowOf(chooser).getNextStartedActivityForResult().intent;
		MoyoLoginActivity page = Robolectric.buildActivity(MoyoLoginActivity.class, intent).setup().get();
		WebView webView = webViewOf(page);
		// A return URL carrying an error ends the page with RESULT_CANCELED, and the chooser
		// passes the server's error text on as the failure message.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, MoyoConstants.moyoBaseUrl + "auth/sdkreturn?error=access_denied", null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
		shadowOf(chooser).receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertEquals("access_denied", answer.await().failure.getMessage());
		assertNull(client.getUserData());
	}

	@Test
	public void loginByWeiboPage() {
		assertNull(webLogin("sina_weibo_button", Map.of("uid", "5001", "password", "weibo5001")).failure);
		assertEquals("WeiboTester", client.getUserData().getNickname());
		assertEquals("5001", client.getUserData().getExternalPlatformUid("weibo"));
		// A Weibo login also counts as a bound Weibo account.
		assertTrue(this.<MoyoBoolean>call(a -> client.checkSinaWeiboBinded(host, a)).data.getValue());
	}

	@Test
	public void guestLoginAsksForAFreeNickname() {
		Answer<MoyoNull> answer = new Answer<MoyoNull>();
		LoginMethodSelectActivity chooser = openChooser(answer);
		chooser.findViewById(chooser.getResources().getIdentifier("guest_login_button", "id", chooser.getPackageName())).performClick();
		// FriendA is already taken: a toast appears, a new dialog replaces the first, and the
		// listener has not been called yet.
		AlertDialog dialog = nicknameDialog(null);
		submitNickname(dialog, "FriendA");
		dialog = nicknameDialog(dialog);
		assertEquals("昵称已被使用", ShadowToast.getTextOfLatestToast());
		assertEquals(0, answer.calls);

		submitNickname(dialog, "NewGuest");
		assertNull(answer.await().failure);
		assertTrue(chooser.isFinishing());
		assertEquals("NewGuest", client.getUserData().getNickname());
		// A refresh from the server keeps the chosen nickname.
		assertNull(this.<MoyoNull>call(a -> client.refreshUserData(host, a)).failure);
		assertEquals("NewGuest", client.getUserData().getNickname());
	}

	private static AlertDialog nicknameDialog(AlertDialog previous) {
		// Waits for a dialog other than the previous one, since a rejected nickname opens a new
		// dialog.
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != previous);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void submitNickname(AlertDialog dialog, String nickname) {
		((EditText) shadowOf(dialog).getView().findViewWithTag("moyo_nick")).setText(nickname);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void logoutForgetsTheUserAndTheSavedToken() {
		testerLogin();
		assertNull(this.<MoyoNull>call(a -> client.logout(host, a)).failure);
		assertNull(client.getUserData());
		// After logout, a call that needs a user fails with MALFORMED_REQUEST_ERROR, and login
		// shows the chooser again.
		assertEquals(FailureType.MALFORMED_REQUEST_ERROR, this.<MoyoFriendList>call(a -> client.getGameFriend(host, a)).failure.getFailureType());
		client.login(host, new Answer<MoyoNull>());
		assertEquals(LoginMethodSelectActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bindSinaWeiboThroughTheLinkPage() {
		testerLogin();
		assertFalse(this.<MoyoBoolean>call(a -> client.checkSinaWeiboBinded(host, a)).data.getValue());

		Answer<MoyoNull> bound = new Answer<MoyoNull>();
		client.bindSinaWeibo(host, bound);
		// The link page opened from the host binds uid 5001 once its form is submitted.
		linkWeibo("5001");
		assertNull(bound.await().failure);

		// After a refresh the Weibo uid is present and the check reads true; a second bind fails
		// with MALFORMED_REQUEST_ERROR.
		assertNull(this.<MoyoNull>call(a -> client.refreshUserData(host, a)).failure);
		assertEquals("5001", client.getUserData().getExternalPlatformUid("weibo"));
		assertTrue(this.<MoyoBoolean>call(a -> client.checkSinaWeiboBinded(host, a)).data.getValue());
		assertEquals(FailureType.MALFORMED_REQUEST_ERROR, this.<MoyoNull>call(a -> client.bindSinaWeibo(host, a)).failure.getFailureType());
	}

	private void linkWeibo(String uid) {
		// The link page must be the next screen started from the host.
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(MoyoWeiboLinkActivity.class.getName(), intent.getComponent().getClassName());
		MoyoWeiboLinkActivity page = Robolectric.buildActivity(MoyoWeiboLinkActivity.class, intent).setup().get();
		browse(page, Map.of("uid", uid, "password", "weibo" + uid));
		assertTrue(page.isFinishing());
	}

	@Test
	public void refreshWithAnExpiredTokenFails() {
		testerLogin();
		// Once the server expires its tokens, refreshing the user fails.
		server.expireTokens();
		assertEquals(FailureType.MALFORMED_REQUEST_ERROR, this.<MoyoNull>call(a -> client.refreshUserData(host, a)).failure.getFailureType());
	}

	@Test
	public void gameFriendsAreTheUsersMoyoFriends() {
		testerLogin();
		MoyoFriendList friends = this.<MoyoFriendList>call(a -> client.getGameFriend(host, a)).data;
		// Tester has exactly one game friend, FriendB with id 1003.
		assertEquals(1, friends.size());
		assertEquals(1003, friends.get(0).getId());
		assertEquals("FriendB", friends.get(0).getNickname());
	}

	@Test
	public void invitableFriendsBindWeiboFirst() {
		testerLogin();
		Answer<MoyoFriendList> answer = new Answer<MoyoFriendList>();
		client.getInvitableFriend(host, answer);
		// Without a bound Weibo account the call first opens the link page, and the friend list
		// arrives only after linking.
		TestSupport.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
		linkWeibo("5001");
		assertEquals(List.of("WeiboInvitee", "WeiboOther"), nicknames(answer.await().data));
	}

	private static List<String> nicknames(MoyoFriendList list) {
		List<String> names = new ArrayList<String>();
		for (MoyoUser user : list) {
			names.add(user.getNickname());
		}
		// Sorting makes the comparison independent of the order the server returns.
		Collections.sort(names);
		return names;
	}

	@Test
	public void sendMessageInvitesAWeiboFriend() throws Exception {
		webLogin("sina_weibo_button", Map.of("uid", "5001", "password", "weibo5001"));
		MoyoUser target = this.<MoyoFriendList>call(a -> client.getInvitableFriend(host, a)).data.get(0);
		assertNull(this.<MoyoNull>call(a -> client.sendMessage(host, new MoyoMessage("Come play", target, MessageType.INVITATION), a)).failure);
		JSONObject sent = server.messages().getJSONObject(0);
		// The invitation is addressed to the friend's Weibo uid, and the app's download link is
		// appended to the message text.
		assertEquals(target.getExternalPlatformUid("weibo"), sent.getString("to"));
		assertEquals("Come play http://download.example/app/2", sent.getString("message"));
	}

	@Test
	public void smsPaymentIsConfirmedOnlyWhenPaid() {
		testerLogin();
		// Without a paid purchase the SMS flow fails at channel level; once SMSPurchase reports
		// paid, the payment data carries an order id, log id 1 and the product id.
		Answer<PaymentData> unpaid = call(a -> client.smsPaymentStart(host, "12345678", a));
		assertEquals(FailureType.CHANNEL_SDK_LEVEL_ERROR, unpaid.failure.getFailureType());

		SMSPurchase.setPaid(true);
		Answer<PaymentData> paid = call(a -> client.smsPaymentStart(host, "12345678", a));
		assertNull(paid.failure);
		assertTrue(paid.data.toString(), paid.data.toString().matches(".*orderId=MM\\d+, logId=1, .*mProductId=12345678.*"));
	}

	@Test
	public void pausePageAfterComingBackFromTheBackground() {
		ActivityManager manager = (ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE);
		// While the process is in the foreground, stop and resume show no pause page; once it is
		// reported as cached, the first resume after stop asks for one page and the second resume
		// asks for none.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(host.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(manager).setProcesses(List.of(process));
		client.onStop(host);
		client.onResume(host);
		assertEquals(0, client.pausePages);

		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(manager).setProcesses(List.of(process));
		client.onStop(host);
		client.onResume(host);
		client.onResume(host);
		assertEquals(1, client.pausePages);
	}
}
