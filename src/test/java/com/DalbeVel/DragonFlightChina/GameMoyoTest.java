/*
 * Exercises the engine's static MF_* calls after a real login. The calls travel through
 * MoyoClientP360 and the Moyo server, and the tests read results back through the static flags and
 * getters. Each test builds its own activity and logs in via startAndLogin, then waits on
 * completion flags with TestSupport.idleUntil before asserting. friends() goes straight to the
 * client with its own listener to get ids to target, and awaitSend waits on the shared send flags.
 */
package com.DalbeVel.DragonFlightChina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoGetFriendResult;
import com.norvonex.moyosdk.moyodatatypes.MoyoUserData;
import com.norvonex.moyosdk.moyodatatypes.UserInviteGroup;
import com.norvonex.moyosdkp360.MoyoClientP360;
import com.norvonex.testing.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The engine's SDK calls (MF_*), through the 360 stand-in and the Moyo server stand-in, read back
 * through the flags and getters the engine polls.
 */
@RunWith(RobolectricTestRunner.class)
public class GameMoyoTest {

	@BeforeClass
	public static void startMoyoServer() {
		// The server is started once for all tests in the class.
		TestSupport.startMoyoServer();
	}

	/**
	 * Returns only after MF_IsLoggedIn reports 1, so later calls run with a logged-in user.
	 */
	private static MainActivity startAndLogin() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.MF_Login();
		TestSupport.idleUntil(() -> MainActivity.MF_IsLoggedIn() == 1);
		return activity;
	}

	/** The game friends, or the invitable ones, as the SDK hands them to the game. */
	private static List<MoyoUserData> friends(MainActivity activity, boolean invitable) {
		final List<MoyoUserData> friends = new ArrayList<MoyoUserData>();
		// A one-element array lets the anonymous listener set the flag that the wait lambda reads.
		final boolean[] done = {false};
		MoyoListener<MoyoGetFriendResult> listener = new MoyoListener<MoyoGetFriendResult>() {
			@Override
			public void onSuccess(MoyoGetFriendResult result) {
				friends.addAll(result.friends);
				done[0] = true;
			}

			@Override
			public void onFailure(Failure reason) {
				// Throwing makes any failure from the client fail the test instead of leaving the
				// wait to spin.
				throw new AssertionError(reason.message);
			}
		};
		if (invitable) {
			MoyoClientP360.getInstance().getInvitableFriend(activity, listener);
		} else {
			MoyoClientP360.getInstance().getGameFriend(activity, listener);
		}
		TestSupport.idleUntil(() -> done[0]);
		return friends;
	}

	/**
	 * Consecutive sends can be told apart only if each send clears m_isCompletedToSendMessage
	 * before its answer arrives; the success flag is then read as 1 or 0.
	 */
	private static int awaitSend() {
		TestSupport.idleUntil(() -> MainActivity.m_isCompletedToSendMessage == 1);
		return MainActivity.m_isSucceedToSendMessage;
	}

	@Test
	public void loginHandsOwnProfileToTheGame() {
		startAndLogin();
		MoyoUserData me = MoyoClientP360.getInstance().getMyData();
		// A Moyo id of 0 would mean the login produced no mapped user.
		assertNotEquals(0, me.id);
		assertNotNull(me.nickname);
	}

	@Test
	public void invitableFriendsAndWeiboLink() {
		startAndLogin();
		MainActivity.MF_RequestInvitableFriends();
		TestSupport.idleUntil(() -> MainActivity.MF_IsCompleteToRequestInvitableFriends() == 1);
		// Before linking, the invitable-friends request reports no Weibo link.
		assertEquals(0, MainActivity.MF_IsLinkedWeibo());

		MainActivity.MF_LinkWeibo();
		TestSupport.idleUntil(() -> MainActivity.MF_IsCompleteToLinkWeibo() == 1);
		assertEquals(1, MainActivity.MF_IsSucceedToLinkWeibo());
		assertEquals(1, MainActivity.MF_IsLinkedWeibo());

		MainActivity.MF_RequestInvitableFriends();
		// Checked straight after the call: the completion flag must be cleared synchronously, so
		// the wait that follows cannot be met by the earlier run.
		assertEquals(0, MainActivity.MF_IsCompleteToRequestInvitableFriends());
		TestSupport.idleUntil(() -> MainActivity.MF_IsCompleteToRequestInvitableFriends() == 1);
		assertEquals(1, MainActivity.MF_IsLinkedWeibo());
	}

	@Test
	public void sendMessageAndGiftWaitForTheAnswer() {
		MainActivity activity = startAndLogin();
		// The first game friend's Moyo id, narrowed to int for the engine's call.
		int friendId = (int) friends(activity, false).get(0).id;

		MainActivity.MF_SendMessage(friendId, "hello");
		assertEquals(1, awaitSend());
		MainActivity.MF_SendGift(friendId, "a gift");
		assertEquals(1, awaitSend());
		// -1 matches no friend, so the send must complete with success 0.
		MainActivity.MF_SendMessage(-1, "nobody");
		assertEquals(0, awaitSend());
	}

	@Test
	public void inviteFriend() {
		MainActivity activity = startAndLogin();
		// a contact: invited by SMS
		String friendId = null;
		// There is no break, so the last contact in the list is used; friendId stays null if there
		// is none.
		for (MoyoUserData friend : friends(activity, true)) {
			if (friend.inviteGroup == UserInviteGroup.INVITE_GROUP_CONTACTS) {
				friendId = Long.toString(friend.id);
			}
		}

		MainActivity.MF_InviteFriend(friendId, "come fly", "come fly with me");
		assertEquals(1, awaitSend());
		// "-1" matches no invitable friend and must fail.
		MainActivity.MF_InviteFriend("-1", "come fly", "come fly with me");
		assertEquals(0, awaitSend());
	}

	@Test
	public void unpaidPurchase() {
		startAndLogin();
		MainActivity.MF_Purchase(6, "a_dfc_product_1", "100 gems", "");
		TestSupport.idleUntil(() -> MainActivity.MF_IsCompleteToPurchase() == 1);
		// The purchase completes but is not paid, so both order and log ids stay empty strings.
		assertEquals(0, MainActivity.MF_IsSucceedToPurchase());
		assertEquals("", MainActivity.MF_GetPurchaseOrderID());
		assertEquals("", MainActivity.MF_GetPurchaseLogID());
	}

	@Test
	public void smsPurchaseOnlyForChinaMobileAndUnpaid() {
		MainActivity activity = startAndLogin();
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// With this operator MF_IsChinaMobileUser reports 0, and the SMS purchase completes at
		// once, without waiting, as unsuccessful.
		shadowOf(phone).setNetworkOperator("46001");
		assertEquals(0, MainActivity.MF_IsChinaMobileUser());
		MainActivity.MF_PurchaseBySMS("30000800000201");
		assertEquals(1, MainActivity.MF_IsCompleteToPurchase());
		assertEquals(0, MainActivity.MF_IsSucceedToPurchase());

		shadowOf(phone).setNetworkOperator("46000");
		assertEquals(1, MainActivity.MF_IsChinaMobileUser());
		MainActivity.MF_PurchaseBySMS("30000800000201");
		// With the China Mobile operator the purchase runs asynchronously, so the test waits; it
		// still ends unpaid.
		TestSupport.idleUntil(() -> MainActivity.MF_IsCompleteToPurchase() == 1);
		assertEquals(0, MainActivity.MF_IsSucceedToPurchase());
	}

	@Test
	public void logoutSignsOutOf360() {
		MainActivity activity = startAndLogin();
		int friendId = (int) friends(activity, false).get(0).id;
		MainActivity.MF_Logout();
		// Continues only after the "Moderato" log tag shows "succeed to login".
		TestSupport.idleUntil(() -> ShadowLog.getLogsForTag("Moderato").stream()
				.anyMatch(log -> log.msg.equals("succeed to login")));
		MainActivity.MF_SendMessage(friendId, "hello");
		// After logout, sends and Weibo linking to the same friend fail, and no link is reported.
		assertEquals(0, awaitSend());
		MainActivity.MF_LinkWeibo();
		TestSupport.idleUntil(() -> MainActivity.MF_IsCompleteToLinkWeibo() == 1);
		assertEquals(0, MainActivity.MF_IsSucceedToLinkWeibo());
		assertEquals(0, MainActivity.MF_IsLinkedWeibo());
	}
}
