package com.norvonex.moyosdk.p360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Friend lists, and messages to a friend picked from the invitable list.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoFriendsTest {

	@Test
	public void listsGameFriendsAsMoyoUsers() {
		DemoScreen screen = DemoScreen.start();
		screen.login();
		String[] lines = screen.tap(R.id.getGameFriendButton).split("\n");
		assertEquals("get game friend success:", lines[0]);
		assertEquals(6, lines.length);
		assertTrue(lines[1], lines[1].contains("nickname=Second Player") && lines[1].contains("p360=10002")
				&& lines[1].contains("\"DATA_SOURCE\":\"GAME_FRIEND\""));
	}

	@Test
	public void sendsMessagesToPickedFriends() {
		DemoScreen screen = DemoScreen.start();
		screen.login();
		assertEquals("call getFriend first!", screen.tap(R.id.sendMessageButton));
		assertEquals("call getFriend first!", screen.tap(R.id.sendPushMessageButton));

		String[] lines = screen.tap(R.id.getInvitableFriendButton).split("\n");
		assertEquals("get invitable friend success:", lines[0]);
		assertEquals(4, lines.length);
		assertTrue(lines[1], lines[1].contains("nickname=Weibo Friend") && lines[1].contains("\"INVITE_GROUP\":\"WEIBO\""));

		// a contact is invited by SMS
		assertEquals("send message success", screen.pick(screen.tapForDialog(R.id.sendMessageButton), "Contact Friend"));
		// a Weibo post needs the user's Weibo account bound first
		String unbound = screen.pick(screen.tapForDialog(R.id.sendMessageButton), "Weibo Friend");
		assertTrue(unbound, unbound.startsWith("send message failed:\nFailure [failureType=CHANNEL_SDK_LEVEL_ERROR"));
		assertEquals("bind sina weibo success", screen.tap(R.id.bindSinaWeiboButton));
		assertEquals("send message success", screen.pick(screen.tapForDialog(R.id.sendMessageButton), "Weibo Friend"));

		// a push message reaches 360 friends only
		assertEquals("send message success", screen.pick(screen.tapForDialog(R.id.sendPushMessageButton), "Contact Friend"));
		String notFriend = screen.pick(screen.tapForDialog(R.id.sendPushMessageButton), "Weibo Friend");
		assertTrue(notFriend, notFriend.startsWith("send message failed:\n"));
	}
}
