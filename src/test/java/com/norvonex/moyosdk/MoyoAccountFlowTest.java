/*
 * Drives the SMS-platform Moyo client end to end against the Moyo server that TestSupport starts.
 * The flows covered are web and guest login, failed and cancelled logins, Weibo binding, friends,
 * push messages and session reuse. Screens are built by hand from the intents the client starts,
 * and TestSupport submits the page's form. The redirect the server answers with is then reported
 * to the WebView client as a page start. Results go back to the chooser through receiveResult, and
 * idleUntil waits until the listener's Recorder holds an answer. The client is a process-wide
 * singleton that is initialized once and logged out before each test, so every test starts signed
 * out.
 */
package com.norvonex.moyosdk;

import static com.norvonex.testing.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.DalbeVel.DragonFlightChina.R;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.moyodatatypes.MoyoBoolean;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;
import com.norvonex.moyosdk.moyodatatypes.MoyoGetFriendResult;
import com.norvonex.moyosdk.moyodatatypes.MoyoUserData;
import com.norvonex.moyosdk.smspg.MoyoClientSMS;
import com.norvonex.testing.Recorder;
import com.norvonex.testing.TestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import moyoserver.MoyoServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Moyo account's own flow, with MoyoClientSMS as the base client and the Moyo server
 * stand-in; the test plays the browser for the WebView screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MoyoAccountFlowTest {

	/**
	 * Shared by all tests; it is started before the first test and stopped after the last.
	 */
	private static MoyoServer server;
	/**
	 * The singleton keeps its state from one test to the next, which is why setUp logs out.
	 */
	private final MoyoClientSMS client = MoyoClientSMS.getInstance();
	private Activity activity;

	@BeforeClass
	public static void startServer() {
		server = TestSupport.startMoyoServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// init runs only in the first test, since the singleton stays initialized; the logout that
		// follows clears the session and the saved login left by an earlier test.
		if (!client.isInitialized()) {
			MoyoConfig config = new MoyoConfig();
			config.platform = Platform.platformSMSOnly;
			config.moyoAppId = 2;
			MoyoClientSMS.init(activity, config, new Recorder<>());
		}
		client.logout(activity, new Recorder<>());
	}

	private NativeLoginActivity openLoginScreen(Recorder<MoyoData> login) {
		// With no saved session, login starts NativeLoginActivity, and the captured intent is used
		// to build that screen as the system would.
		client.login(activity, login);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NativeLoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(NativeLoginActivity.class, intent).setup().get();
	}

	/** The WebView of a WebView screen (child of its root layout). */
	private static WebView webViewOf(Activity screen) {
		ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		return (WebView) root.getChildAt(0);
	}

	/** Lets the browser reach the server's redirect in a WebView screen. */
	private static void browse(Activity screen, Map<String, String> fields) throws Exception {
		WebView webView = webViewOf(screen);
		// The server answers an accepted form with a redirect location; null means the form was
		// rejected.
		String location = TestSupport.submitForm(shadowOf(webView).getLastLoadedUrl(), null, fields);
		assertNotNull("the server answered the form without a redirect", location);
		// Reporting the redirect as a page start is how the screen sees the return URL, after
		// which it must finish itself.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, location, null);
		assertTrue(screen.isFinishing());
	}

	private void webLogin(Recorder<MoyoData> login, int button, Map<String, String> fields) throws Exception {
		NativeLoginActivity chooser = openLoginScreen(login);
		// Tapping a login method starts MoyoLoginActivity; the page's result code and intent are
		// handed back to the chooser, which completes the login and finishes.
		chooser.findViewById(button).performClick();
		Intent intent = shadowOf(chooser).getNextStartedActivity();
		MoyoLoginActivity page = Robolectric.buildActivity(MoyoLoginActivity.class, intent).setup().get();
		browse(page, fields);
		shadowOf(chooser).receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		// Login completes on background work, so the test waits until the recorder has heard an
		// answer.
		idleUntil(login::done);
		assertEquals(1, login.successes.size());
		assertTrue(chooser.isFinishing());
	}

	private void loginAsTester() throws Exception {
		// The server knows user 1001, nicknamed Tester, with this password.
		webLogin(new Recorder<>(), R.id.moyo_login_button, Map.of("username", "tester", "password", "pass1001"));
	}

	@Test
	public void loginByMoyoPage() throws Exception {
		loginAsTester();
		assertEquals(1001, client.getMyData().id);
		assertEquals("Tester", client.getMyData().nickname);
	}

	@Test
	public void loginByWeiboPage() throws Exception {
		webLogin(new Recorder<>(), R.id.sina_weibo_button, Map.of("uid", "5004", "password", "weibo5004"));
		assertEquals("5004", client.getMyData().externalPlatformUids.get("weibo"));
		assertEquals("WeiboOther", client.getMyData().nickname);
	}

	private static AlertDialog submitNickname(AlertDialog dialog, String nickname) {
		// The nickname field is found by its tag inside the dialog's window.
		EditText nick = (EditText) dialog.getWindow().getDecorView().findViewWithTag("moyo_nick");
		nick.setText(nickname);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	@Test
	public void guestLoginAsksForNicknameUntilOneIsAccepted() {
		Recorder<MoyoData> login = new Recorder<>();
		NativeLoginActivity chooser = openLoginScreen(login);
		chooser.findViewById(R.id.guest_login_button).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The name Tester is rejected: the client shows a toast and a new dialog, and the listener
		// hears nothing until a valid name is submitted.
		AlertDialog first = submitNickname(ShadowAlertDialog.getLatestAlertDialog(), "Tester");
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		assertEquals("昵称不符合规范，请重新输入", ShadowToast.getTextOfLatestToast());
		assertTrue(login.successes.isEmpty());
		submitNickname(ShadowAlertDialog.getLatestAlertDialog(), "GuestHero");
		idleUntil(login::done);
		assertEquals(1, login.successes.size());
		assertTrue(login.failures.isEmpty());
		assertEquals("GuestHero", client.getMyData().nickname);
	}

	/** The login page returns with the query given; returns what the listener heard. */
	private Recorder<MoyoData> failedWebLogin(String query) {
		Recorder<MoyoData> login = new Recorder<>();
		NativeLoginActivity chooser = openLoginScreen(login);
		chooser.findViewById(R.id.moyo_login_button).performClick();
		Intent intent = shadowOf(chooser).getNextStartedActivity();
		MoyoLoginActivity page = Robolectric.buildActivity(MoyoLoginActivity.class, intent).setup().get();
		WebView webView = webViewOf(page);
		// Skips the form and reports the server's return URL with the given query directly as the
		// page's next load.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, Constants.moyoBaseUrl + "auth/sdkreturn?" + query, null);
		shadowOf(chooser).receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		idleUntil(login::done);
		assertTrue(chooser.isFinishing());
		return login;
	}

	@Test
	public void deniedOrFailedLoginIsReportedOnce() {
		// An error query reaches the listener with the error text as its message, and an unknown
		// code fails at the token exchange; neither leaves a user behind.
		Recorder<MoyoData> denied = failedWebLogin("error=access_denied");
		assertEquals(1, denied.failures.size());
		assertEquals("access_denied", denied.failures.get(0).message);
		Recorder<MoyoData> badCode = failedWebLogin("code=unknown");
		assertEquals(1, badCode.failures.size());
		assertEquals(FailureType.failedToGetAccessTokenFromMoyoServer, badCode.failures.get(0).type);
		assertNull(client.getMyData());
	}

	@Test
	public void leavingTheLoginScreenReportsUserCanceled() {
		Recorder<MoyoData> login = new Recorder<>();
		// what the Back key does on this screen, which is no task root
		openLoginScreen(login).finish();
		assertTrue(login.successes.isEmpty());
		// Finishing the chooser without a result is reported as userCanceled.
		assertEquals(FailureType.userCanceled, login.failures.get(0).type);
		assertNull(client.getMyData());
	}

	@Test
	public void bindSinaWeiboLinksTheUserAndOpensWeiboFriends() throws Exception {
		loginAsTester();
		Recorder<MoyoBoolean> before = new Recorder<>();
		// Before binding, the check is false and invitable friends fail with failedToRetrieveData.
		client.checkSinaWeiboBinded(activity, before);
		assertFalse(before.successes.get(0).value());
		Recorder<MoyoGetFriendResult> noWeibo = new Recorder<>();
		client.getInvitableFriend(activity, noWeibo);
		idleUntil(noWeibo::done);
		assertEquals(FailureType.failedToRetrieveData, noWeibo.failures.get(0).type);

		Recorder<MoyoData> bind = new Recorder<>();
		// bindSinaWeibo starts MoyoWeiboLinkActivity from the host; once its form is submitted,
		// the user's Weibo uid is recorded.
		client.bindSinaWeibo(activity, bind);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		browse(Robolectric.buildActivity(MoyoWeiboLinkActivity.class, intent).setup().get(), Map.of("uid", "5001", "password", "weibo5001"));
		idleUntil(bind::done);
		assertEquals(1, bind.successes.size());
		assertEquals("5001", client.getMyData().externalPlatformUids.get("weibo"));
		Recorder<MoyoBoolean> after = new Recorder<>();
		client.checkSinaWeiboBinded(activity, after);
		assertTrue(after.successes.get(0).value());

		Recorder<MoyoGetFriendResult> invitable = new Recorder<>();
		client.getInvitableFriend(activity, invitable);
		idleUntil(invitable::done);
		List<String> names = new ArrayList<>();
		for (MoyoUserData friend : invitable.successes.get(0).friends) {
			names.add(friend.nickname);
		}
		// The list of names is the assertion message, so a failure shows what the server returned.
		assertTrue(names.toString(), names.contains("WeiboInvitee"));

		Recorder<MoyoData> again = new Recorder<>();
		// Binding an account that is already bound is refused with unexpectedRequest.
		client.bindSinaWeibo(activity, again);
		assertEquals(FailureType.unexpectedRequest, again.failures.get(0).type);
	}

	@Test
	public void gameFriendsAndPushMessageByMoyoId() throws Exception {
		loginAsTester();
		Recorder<MoyoGetFriendResult> friends = new Recorder<>();
		client.getGameFriend(activity, friends);
		idleUntil(friends::done);
		MoyoUserData friend = null;
		// Keeps the last friend in the list whose nickname is FriendB.
		for (MoyoUserData f : friends.successes.get(0).friends) {
			friend = f.nickname.equals("FriendB") ? f : friend;
		}
		assertNotNull(friend);

		Recorder<MoyoData> sent = new Recorder<>();
		client.pushMessage(activity, "hello", friend.id, MessageType.MSG_TYPE_CHAT, sent);
		idleUntil(sent::done);
		assertEquals(1, sent.successes.size());
		// Only the newest entry in the server's message log is checked.
		assertEquals("hello", server.messages().getJSONObject(server.messages().length() - 1).getString("message"));

		Recorder<MoyoData> unknown = new Recorder<>();
		// Pushing to an id the server does not know fails.
		client.pushMessage(activity, "hello", 99999, MessageType.MSG_TYPE_CHAT, unknown);
		idleUntil(unknown::done);
		assertEquals(1, unknown.failures.size());
	}

	@Test
	public void savedSessionIsReusedUntilLogout() throws Exception {
		loginAsTester();
		Recorder<MoyoData> again = new Recorder<>();
		// With a saved session, login answers without starting any screen.
		client.login(activity, again);
		idleUntil(again::done);
		assertEquals(1, again.successes.size());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The session lives in the file named by Constants.ssoDataFilename; logout deletes it and
		// clears the user, so the next login opens the chooser again.
		assertTrue(activity.getFileStreamPath(Constants.ssoDataFilename).exists());
		Recorder<MoyoData> logout = new Recorder<>();
		client.logout(activity, logout);
		assertEquals(1, logout.successes.size());
		assertFalse(activity.getFileStreamPath(Constants.ssoDataFilename).exists());
		assertNull(client.getMyData());
		openLoginScreen(new Recorder<>());
	}
}
