/*
 * Drives the demo screen through DemoScreen, logged in first, and checks the Sina Weibo binding
 * and user data calls by the console text each button leaves.
 */
package com.norvonex.moyosdk.p360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.FailureType;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.MoyoBoolean;
import com.norvonex.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The signed-in user's Sina Weibo binding and user data.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoAccountTest {

	@Test
	public void bindsSinaWeibo() {
		DemoScreen screen = DemoScreen.start();
		screen.login();
		// The check runs before and after binding, so within one test the same button must answer
		// false and then true.
		assertEquals("check sina weibo success, result: false", screen.tap(R.id.checkSinaWeiboBindedButton));
		assertEquals("bind sina weibo success", screen.tap(R.id.bindSinaWeiboButton));
		assertEquals("check sina weibo success, result: true", screen.tap(R.id.checkSinaWeiboBindedButton));

		// 360 may answer with no data: a failure, not a crash
		Failure[] failed = new Failure[1];
		// The listener is built directly and handed a null result. The one-element array lets the
		// anonymous callback store the failure for the wait below.
		new P360CheckSinaWeiboBindedListener(screen.activity, new MoyoListener<MoyoBoolean>() {
			public void onSuccess(MoyoBoolean bound) {}
			public void onFailure(Failure f) { failed[0] = f; }
		}).onFinished(null);
		TestSupport.idleUntil(() -> failed[0] != null);
		assertEquals(FailureType.CHANNEL_SDK_LEVEL_ERROR, failed[0].getFailureType());
	}

	@Test
	public void refreshesUserDataFromTheServer() {
		DemoScreen screen = DemoScreen.start();
		screen.login();
		String user = screen.tap(R.id.getUserDataButton);
		assertTrue(user, user.contains("thumbnailUrl=http://127.0.0.1/avatar/10001.png"));
		// Refresh must report exactly the text getUserData showed, so a refresh that changes any
		// field fails here.
		assertEquals("refresh user data success: " + user, screen.tap(R.id.refreshUserDataButton));
	}
}
