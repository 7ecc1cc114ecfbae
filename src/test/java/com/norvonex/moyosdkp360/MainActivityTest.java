/*
 * Taps buttons on MainActivity and waits for the toast each action shows, with one Moyo server
 * shared by the whole class through the class-level setup and teardown. Each test gets a fresh
 * screen, but the client singleton lives on. setUp therefore checks isInitialized before it builds
 * the screen: the first screen inits and logs in by itself, while a later one needs the login
 * button. The first screen's text is kept in a static field, so the start test can check it
 * whatever order the tests run in.
 */
package com.norvonex.moyosdkp360;

import static com.norvonex.testing.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.DalbeVel.DragonFlightChina.R;
import com.norvonex.testing.TestSupport;

import moyoserver.MoyoServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * SDK line A's test screen, tapped as a user does, with the 360 SDK stand-in and the Moyo server
 * stand-in. The SDK starts once a JVM: the first screen inits and logs in by itself, later screens
 * log in by their login button.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static MoyoServer server;
	/**
	 * Set only by the first setUp, before any test has tapped anything, so it still holds the
	 * first screen's text when the start test runs later.
	 */
	private static String startText;
	private MainActivity screen;

	@BeforeClass
	public static void startServer() {
		server = TestSupport.startMoyoServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static void setOperator(String operator) {
		// Changes the network operator that code asking the application's TelephonyManager sees;
		// for example, 46000 shows on the first screen as mcc 460 and mnc 00.
		TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		shadowOf(tm).setNetworkOperator(operator);
	}

	@Before
	public void setUp() {
		// Set before the screen is built, because the payment test switches to 46001 and later
		// tests expect the start operator again.
		setOperator("46000");
		// Must be read before the screen is built, since the first screen's own start inits the
		// client and would make isInitialized true.
		boolean first = !MoyoClientP360.getInstance().isInitialized();
		screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (!first) {
			tap(R.id.login);
		}
		waitForToast("login success");
		if (first) {
			startText = text();
		}
	}

	private void tap(int button) {
		screen.findViewById(button).performClick();
	}

	private void type(String message) {
		((EditText) screen.findViewById(R.id.editText)).setText(message);
	}

	private String text() {
		return ((TextView) screen.findViewById(R.id.textView1)).getText().toString();
	}

	private static void waitForToast(String expected) {
		// Idles the main looper until a toast with exactly this text has been shown, failing after
		// TestSupport's 20 s limit.
		idleUntil(() -> ShadowToast.showedToast(expected));
	}

	@Test
	public void startInitsThenLogsInAndShowsTheOperator() {
		assertEquals("mcc: 460 mnc: 00", startText);
		assertTrue(MoyoClientP360.getInstance().getMyData().id != 0);
	}

	@Test
	public void optionsMenuOpens() {
		assertTrue(screen.onCreateOptionsMenu(new RoboMenu(screen)));
	}

	@Test
	public void inviteBeforeAnyFriendListIsRefused() {
		// A fresh screen has fetched no friends, so there is no target to invite.
		tap(R.id.inviteFriend);
		waitForToast("invitation failed Target user is Null");
	}

	@Test
	public void gameFriendsThenInviteAndPushToTheLastOne() {
		tap(R.id.getFriendsList);
		waitForToast("get game friend success");
		assertTrue(text(), text().startsWith("friend num : "));
		assertTrue(text(), text().contains("Sixth Player"));
		tap(R.id.inviteFriend);
		waitForToast("good invitation");
		tap(R.id.pushMessage);
		// The toast joins its fixed prefix and the sent message with no separator; before anything
		// is typed, the message is push test message.
		waitForToast("push message successpush test message");
		type("typed hello");
		tap(R.id.pushMessage);
		waitForToast("push message successtyped hello");
	}

	@Test
	public void invitableFriendsShowTheirGroups() {
		tap(R.id.getInvitableFriend);
		waitForToast("get invitable friends success");
		assertTrue(text(), text().contains("[W]Weibo Friend"));
		assertTrue(text(), text().contains("[C]Contact Friend"));
		assertTrue(text(), text().contains("[R]Recommended Friend"));
	}

	@Test
	public void paymentsAnswerUnpaidAndSmsNeedsChinaMobile() {
		tap(R.id.startPayment);
		// This failure is checked through the moyosdk log tag, not through a toast.
		idleUntil(() -> ShadowLog.getLogsForTag("moyosdk").stream().anyMatch(l -> l.msg.startsWith("pay failed:")));
		tap(R.id.startSmsPayment);
		waitForToast("order not paid");
		// Under 46001 the SMS payment is refused as unavailable, unlike under 46000, where it
		// reached billing and came back unpaid.
		setOperator("46001");
		tap(R.id.startSmsPayment);
		waitForToast("not available type");
	}

	@Test
	public void weiboCheckBindAndPost() {
		tap(R.id.checkSinaWeiboBinding);
		waitForToast("checkSinaWeiboBinding success, result: false");
		tap(R.id.bindSinaWeiboBinding);
		waitForToast("bindSinaWeiboBinding success");
		tap(R.id.checkSinaWeiboBinding);
		waitForToast("checkSinaWeiboBinding success, result: true");
		type("typed weibo post");
		tap(R.id.postSinaWeibo);
		waitForToast("postSinaWeiboButton success");
	}

	@Test
	public void logout() {
		tap(R.id.logOut);
		waitForToast("logout success");
	}
}
