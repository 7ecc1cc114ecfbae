/*
 * Checks 360 payment and SMS payment through the demo buttons. The Matrix paid flag and the
 * shadowed network operator are switched to steer which outcome the console reports.
 */
package com.norvonex.moyosdk.p360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.qihoo.gamecenter.sdk.buildin.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 360 payment, confirmed by the server only once paid, and SMS payment.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoPaymentTest {

	@Test
	public void paymentIsConfirmedOnlyOncePaid() {
		DemoScreen screen = DemoScreen.start();
		screen.login();
		// While Matrix is not set paid, the server does not confirm, and the exact failure text is
		// expected.
		assertEquals("payment failed:\nFailure [failureType=CHANNEL_SDK_LEVEL_ERROR, message=360 failed for pay request]",
				screen.tap(R.id.paymentStartButton));

		String user = screen.tap(R.id.getUserDataButton);
		// The id is cut from the user text between the first "id=" and the first comma, so id must
		// be printed before any comma. For "id=7, nickname=..." this yields "7".
		String userId = user.substring(user.indexOf("id=") + 3, user.indexOf(','));
		Matrix.setPaid(true);
		try {
			String paid = screen.tap(R.id.paymentStartButton);
			assertTrue(paid, paid.startsWith("payment success:\nPaymentData [orderId=2U" + userId + "_"));
			assertTrue(paid, paid.contains("item=MoyoItem [mProductId=a_dfc_product_1, mName=100 gems, mMoney=6,")
					&& paid.endsWith("paymentType=NORMAL_PG]"));
		} finally {
			// The flag is reset in finally so a failed assertion cannot leave later tests paid.
			Matrix.setPaid(false);
		}
	}

	@Test
	public void smsPaymentByOperatorAndUnpaid() {
		DemoScreen screen = DemoScreen.start();
		TelephonyManager telephony = screen.activity.getSystemService(TelephonyManager.class);
		// Operator 46001 gives false and 46000 gives true, so availability follows the operator
		// set on TelephonyManager.
		shadowOf(telephony).setNetworkOperator("46001");
		assertEquals("is sms payment available :false", screen.tap(R.id.isSmsPaymentAvailableButton));
		shadowOf(telephony).setNetworkOperator("46000");
		assertEquals("is sms payment available :true", screen.tap(R.id.isSmsPaymentAvailableButton));

		// Before login the SMS call is refused as a malformed request. After login it reaches the
		// SMS module and fails there as unpaid.
		assertEquals("sms payment failed:\nFailure [failureType=MALFORMED_REQUEST_ERROR, message=user not logged in]",
				screen.tap(R.id.smsPaymentStartButton));
		screen.login();
		String unpaid = screen.tap(R.id.smsPaymentStartButton);
		assertTrue(unpaid, unpaid.startsWith("sms payment failed:\nFailure [failureType=CHANNEL_SDK_LEVEL_ERROR, message=sms module returned "));

		// The two test buttons give canned results: a fixed failure message, and order test_order
		// with logId 1.
		assertEquals("sms payment failed:\nFailure [failureType=MALFORMED_REQUEST_ERROR, message=Testing sms payment failure]",
				screen.tap(R.id.smsPaymentStartTestFailureButton));
		String test = screen.tap(R.id.smsPaymentStartTestSuccessButton);
		assertTrue(test, test.startsWith("sms payment success:\nPaymentData [orderId=test_order, logId=1, item=MoyoItem [mProductId=test item"));
	}
}
