/*
 * Checks game and invitable friend lists, then messages to friends picked from the invitable list,
 * by tapping demo buttons and reading the console. The picks depend on the invitable list being
 * fetched first and on the Weibo binding made partway through. A direct client call and a direct
 * JSON parse cover the cases the screen cannot reach.
 */
package com.norvonex.moyosdk.p360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.FailureType;
import com.norvonex.moyosdk.common.MessageType;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.MoyoMessage;
import com.norvonex.moyosdk.common.moyodata.MoyoNull;
import com.norvonex.moyosdk.common.moyodata.MoyoUser;
import com.norvonex.testing.TestSupport;

import org.json.JSONObject;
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
		// The console holds a header line, then one line per friend, so 6 lines means five game
		// friends. lines[1] is the first friend and carries its 360 id under p360 and its source
		// in the JSON extras.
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
		// Both send buttons refuse before any invitable list has been fetched.
		assertEquals("call getFriend first!", screen.tap(R.id.sendMessageButton));
		assertEquals("call getFriend first!", screen.tap(R.id.sendPushMessageButton));

		String[] lines = screen.tap(R.id.getInvitableFriendButton).split("\n");
		assertEquals("get invitable friend success:", lines[0]);
		// A header plus three invitable friends.
		assertEquals(4, lines.length);
		assertTrue(lines[1], lines[1].contains("nickname=Weibo Friend") && lines[1].contains("\"INVITE_GROUP\":\"WEIBO\""));

		// a contact is invited by SMS
		assertEquals("send message success", screen.pick(screen.tapForDialog(R.id.sendMessageButton), "Contact Friend"));
		// a Weibo post needs the user's Weibo account bound first
		String unbound = screen.pick(screen.tapForDialog(R.id.sendMessageButton), "Weibo Friend");
		// Only the prefix and failure type are fixed. The bind in the next step lets the same
		// Weibo pick succeed afterwards.
		assertTrue(unbound, unbound.startsWith("send message failed:\nFailure [failureType=CHANNEL_SDK_LEVEL_ERROR"));
		assertEquals("bind sina weibo success", screen.tap(R.id.bindSinaWeiboButton));
		assertEquals("send message success", screen.pick(screen.tapForDialog(R.id.sendMessageButton), "Weibo Friend"));

		// a push message reaches 360 friends only
		assertEquals("send message success", screen.pick(screen.tapForDialog(R.id.sendPushMessageButton), "Contact Friend"));
		String notFriend = screen.pick(screen.tapForDialog(R.id.sendPushMessageButton), "Weibo Friend");
		assertTrue(notFriend, notFriend.startsWith("send message failed:\n"));

		// a user from no friend list is refused, not a crash
		Failure[] refused = new Failure[1];
		// This is sent straight through the client singleton with user id 1, which is in neither
		// fetched list, so the call must report MALFORMED_REQUEST_ERROR rather than throw.
		MoyoClientP360.getInstance().sendMessage(screen.activity, new MoyoMessage("hi", new MoyoUser(1), MessageType.NORMAL), new MoyoListener<MoyoNull>() {
			public void onSuccess(MoyoNull nothing) {}
			public void onFailure(Failure f) { refused[0] = f; }
		});
		TestSupport.idleUntil(() -> refused[0] != null);
		assertEquals(FailureType.MALFORMED_REQUEST_ERROR, refused[0].getFailureType());

		// 360 refuses the list once signed out: a failure, not an empty list
		assertEquals("logout success", screen.tap(R.id.logoutButton));
		assertTrue(screen.tap(R.id.getInvitableFriendButton).startsWith("get invitable friend failed:\n"));
	}

	@Test
	public void invitableFriendKeepsAQidBeyondTheIntRange() throws Exception {
		// 3000000001 is above Integer.MAX_VALUE (2147483647), so the qid must be parsed as a long
		// for getId and kept verbatim as the p360 platform uid.
		MoyoUser user = P360Utility.getP360UserInvitableFriend(new JSONObject("{\"qid\":\"3000000001\",\"group\":\"contacts\"}"));
		assertEquals(3000000001L, user.getId());
		assertEquals("3000000001", user.getExternalPlatformUid("p360"));
	}
}
