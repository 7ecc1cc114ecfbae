/*
 * Drives MoyoClientSMS end to end in one test method, because each step changes shared state that
 * the next step relies on. It starts the Moyo server, inits the SMS-only client, and checks
 * payment availability against a table of network operator codes. A payment then fails without a
 * user ID, fails while SMSPurchase answers unpaid, and succeeds once setPaid(true) is called.
 * Last, it fails once the base URL points at a server that answers 503.
 */
package com.norvonex.moyosdk.smspg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.norvonex.moyosdk.Constants;
import com.norvonex.moyosdk.MoyoConfig;
import com.norvonex.moyosdk.Platform;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;
import com.norvonex.moyosdk.moyodatatypes.PaymentData;
import com.norvonex.testing.Recorder;
import com.norvonex.testing.TestSupport;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import mm.sms.purchasesdk.SMSPurchase;
import moyoserver.MoyoServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SMS payment for a game with accounts of its own, through MoyoClientSMS. */
@RunWith(RobolectricTestRunner.class)
public class MoyoClientSMSTest {

	@Test
	public void operatorDecidesAndPaidOrdersAreConfirmedForTheGamesUser() throws Exception {
		MoyoServer server = TestSupport.startMoyoServer();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MoyoConfig config = new MoyoConfig();
		config.platform = Platform.platformSMSOnly;
		config.moyoAppId = 2;
		config.smsAppId = "300008000002";
		config.smsAppkey = "5F6CB6574717EFA5";
		Recorder<MoyoData> init = new Recorder<>();
		// ok() idles the main looper until init answers and fails the test on any failure, so the
		// singleton is ready before getInstance is called.
		MoyoClientSMS.init(activity, config, init);
		init.ok();
		MoyoClientSMS client = MoyoClientSMS.getInstance();

		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Each pair holds an operator code and the expected availability; the empty code must give
		// false.
		String[][] operators = { { "46000", "true" }, { "46007", "true" }, { "45005", "true" },
				{ "46001", "false" }, { "46003", "false" }, { "31026", "false" }, { "", "false" } };
		for (String[] operator : operators) {
			shadowOf(phone).setNetworkOperator(operator[0]);
			assertEquals(operator[0], Boolean.parseBoolean(operator[1]), client.isSmsPaymentAvailable(activity));
		}

		Recorder<PaymentData> noUser = new Recorder<>();
		// No user ID has been set yet, and the expected failure type names exactly that case.
		client.smsPaymentStart(activity, "30000800000202", noUser);
		assertEquals(FailureType.userNotLoggedInOrFailedToGetAccessToken, noUser.failed());

		client.setUserID(1001);
		Recorder<PaymentData> unpaid = new Recorder<>();
		client.smsPaymentStart(activity, "30000800000202", unpaid);
		assertEquals(FailureType.unexpectedRequest, unpaid.failed());

		SMSPurchase.setPaid(true);
		Recorder<PaymentData> paid = new Recorder<>();
		client.smsPaymentStart(activity, "30000800000202", paid);
		PaymentData order = paid.ok();
		assertTrue(order.isSMSPG);
		assertTrue(order.orderID.startsWith("MM"));
		assertEquals("12345678", order.productID);
		assertEquals(2, order.money);
		// The content JSON carries the ID given to setUserID(1001), as a string.
		assertEquals("1001", new JSONObject(order.content).getString("user_id"));

		// the order check answers an error status: one failure
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		down.createContext("/", exchange -> {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		down.start();
		// Constants.moyoBaseUrl is a static field, so from here on every Moyo request in this JVM
		// goes to the 503 server.
		Constants.moyoBaseUrl = "http://127.0.0.1:" + down.getAddress().getPort() + "/";
		Recorder<PaymentData> unchecked = new Recorder<>();
		client.smsPaymentStart(activity, "30000800000202", unchecked);
		assertEquals(FailureType.MoyoSDKServerError, unchecked.failed());
		// Waits 2.5 s past the first failure so any retries can run out; exactly one failure must
		// have been reported, not one per attempt.
		long settled = System.currentTimeMillis() + 2500;
		TestSupport.idleUntil(() -> System.currentTimeMillis() > settled);
		assertEquals(1, unchecked.failures.size());
		down.stop(0);
		server.stop();
	}
}
