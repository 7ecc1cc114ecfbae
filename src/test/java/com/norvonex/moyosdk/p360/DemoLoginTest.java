package com.norvonex.moyosdk.p360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Login through 360 (a user new to Moyo picks a nickname), get user data, logout.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoLoginTest {

	@Test
	public void newUserPicksNicknameAndLogoutForgetsTheUser() {
		DemoScreen screen = DemoScreen.start();
		assertEquals("login first!", screen.tap(R.id.getUserDataButton));

		AlertDialog dialog = screen.tapForDialog(R.id.loginButton);
		assertNotNull("the 360 user is new to Moyo: nickname dialog", dialog);
		// another user has this nickname: the server refuses it, the dialog asks again
		AlertDialog again = screen.enterNickname(dialog, "tester");
		assertEquals("昵称已被使用", ShadowToast.getTextOfLatestToast());
		assertNotNull(again);
		assertNull(screen.enterNickname(again, "Dragon Rider"));
		assertEquals("login success", screen.console());

		String user = screen.tap(R.id.getUserDataButton);
		assertTrue(user, user.contains("nickname=Dragon Rider") && user.contains("{p360=10001}"));

		assertEquals("logout success", screen.tap(R.id.logoutButton));
		assertEquals("login first!", screen.tap(R.id.getUserDataButton));

		// the server keeps the 360 id's user and nickname: no dialog this time
		assertNull(screen.tapForDialog(R.id.loginButton));
		assertEquals("login success", screen.console());
		assertEquals(user, screen.tap(R.id.getUserDataButton));
	}
}
