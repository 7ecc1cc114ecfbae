/*
 * Checks how the P360 and SMS clients answer init, and that both refuse calls made before login. A
 * config a client cannot serve is refused at once with invalidParams and leaves it uninitialized.
 * An accepted config reports success, counted only after settle() has given a late duplicate
 * report time to arrive.
 */
package com.norvonex.moyosdk;

import static com.norvonex.testing.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;
import com.norvonex.moyosdk.moyodatatypes.MoyoGetFriendResult;
import com.norvonex.moyosdk.smspg.MoyoClientSMS;
import com.norvonex.moyosdkp360.MoyoClientP360;
import com.norvonex.testing.Recorder;
import com.norvonex.testing.TestSupport;

import moyoserver.MoyoServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starting SDK line A as a game does, through MoyoClientP360 and MoyoClientSMS. */
@RunWith(RobolectricTestRunner.class)
public class MoyoClientInitTest {

	private static MoyoServer server;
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
	}

	/**
	 * Every config uses app id 2; the platform and the SMS-payment flag decide whether init
	 * accepts it.
	 */
	private static MoyoConfig config(Platform platform, boolean usingSmsPg) {
		MoyoConfig config = new MoyoConfig();
		config.platform = platform;
		config.moyoAppId = 2;
		config.isUsingSmsPg = usingSmsPg;
		return config;
	}

	/** Idles a little longer, so that a second report would have arrived. */
	private static void settle() throws InterruptedException {
		// Ten rounds of idling with 20 ms pauses give background threads time to post a second
		// report before the test counts reports.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void p360InitReportsSuccessOnceAndRefusesOtherPlatforms() throws Exception {
		Recorder<MoyoData> refused = new Recorder<>();
		// The P360 client refuses a platform it does not serve and stays uninitialized.
		MoyoClientP360.init(activity, config(Platform.platformXiaomi, true), refused);
		assertEquals(FailureType.invalidParams, refused.failures.get(0).type);
		assertFalse(MoyoClientP360.getInstance().isInitialized());

		Recorder<MoyoData> started = new Recorder<>();
		MoyoClientP360.init(activity, config(Platform.platform360Market, true), started);
		idleUntil(() -> !started.successes.isEmpty());
		settle();
		assertEquals(1, started.successes.size());
		assertTrue(started.failures.isEmpty());
	}

	@Test
	public void smsInitReportsSuccessOnceAndNeedsSmsPayment() throws Exception {
		Recorder<MoyoData> refused = new Recorder<>();
		// The SMS client refuses a config that has SMS payment turned off.
		MoyoClientSMS.init(activity, config(Platform.platformSMSOnly, false), refused);
		assertEquals(FailureType.invalidParams, refused.failures.get(0).type);
		assertFalse(MoyoClientSMS.getInstance().isInitialized());

		Recorder<MoyoData> started = new Recorder<>();
		MoyoClientSMS.init(activity, config(Platform.platformSMSOnly, true), started);
		// Here the wait ends on the server's count of device reports rather than on the recorder,
		// and settle() follows before the successes are counted.
		idleUntil(() -> server.deviceReports() > 0);
		settle();
		assertEquals(1, started.successes.size());
		assertTrue(started.failures.isEmpty());
	}

	@Test
	public void callsBeforeLoginAreRefused() {
		// No user is logged in here, so friend lookups on both clients fail with
		// userNotLoggedInOrFailedToGetAccessToken.
		Recorder<MoyoGetFriendResult> p360 = new Recorder<>();
		MoyoClientP360.getInstance().getGameFriend(activity, p360);
		assertEquals(FailureType.userNotLoggedInOrFailedToGetAccessToken, p360.failures.get(0).type);
		Recorder<MoyoGetFriendResult> sms = new Recorder<>();
		MoyoClientSMS.getInstance().getGameFriend(activity, sms);
		assertEquals(FailureType.userNotLoggedInOrFailedToGetAccessToken, sms.failures.get(0).type);
	}
}
