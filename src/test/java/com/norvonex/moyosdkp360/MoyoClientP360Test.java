/*
 * Calls MoyoClientP360 as a game does, one feature per test, against the Moyo server and the
 * Matrix class under stubs, and waits for each callback through a Recorder. The client is a
 * process-wide singleton, so setUp inits and logs in only while isInitialized is false, and every
 * later test reuses that session. Several tests restore what they change in finally blocks: the
 * per-page friend count, the tokens, the refresh URL, the paid switches and the signed-in session.
 * Matrix's static flags (paid, signed in, Weibo bound) persist from test to test within the JVM.
 */
package com.norvonex.moyosdkp360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.norvonex.moyosdk.MessageType;
import com.norvonex.moyosdk.MoyoConfig;
import com.norvonex.moyosdk.Platform;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.moyodatatypes.MoyoBoolean;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;
import com.norvonex.moyosdk.moyodatatypes.MoyoGetFriendResult;
import com.norvonex.moyosdk.moyodatatypes.MoyoUserData;
import com.norvonex.moyosdk.moyodatatypes.PaymentData;
import com.norvonex.moyosdk.moyodatatypes.UserInviteGroup;
import com.norvonex.moyosdk.version.Version_1_0_11;
import com.norvonex.testing.Recorder;
import com.norvonex.testing.TestSupport;
import com.qihoo.gamecenter.sdk.buildin.Matrix;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

import mm.sms.purchasesdk.SMSPurchase;
import moyoserver.MoyoServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * SDK line A's 360 channel as a game calls it, with the 360 stand-in and the Moyo server
 * stand-in. The client is a singleton: the first test inits and logs in, the others reuse it.
 */
@RunWith(RobolectricTestRunner.class)
public class MoyoClientP360Test {

	private static MoyoServer server;
	private final MoyoClientP360 client = MoyoClientP360.getInstance();
	private Activity activity;

	@Before
	public void setUp() {
		// Started lazily on first use rather than once per test, so all tests in the class share
		// one server.
		if (server == null) {
			server = TestSupport.startMoyoServer();
		}
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Only the first test in the JVM takes this branch; later tests find the singleton already
		// initialized and logged in.
		if (!client.isInitialized()) {
			MoyoConfig config = new MoyoConfig();
			config.platform = Platform.platform360Market;
			config.moyoAppId = 2;
			config.appName = "test game";
			config.smsAppId = "300008000002";
			config.smsAppkey = "5F6CB6574717EFA5";
			Recorder<MoyoData> init = new Recorder<>();
			MoyoClientP360.init(activity, config, init);
			init.ok();
			login();
		}
	}

	private void login() {
		Recorder<MoyoData> login = new Recorder<>();
		client.login(activity, login);
		login.ok();
	}

	/**
	 * start is an index into the friend list, not a page number; count is how many friends to
	 * return from there.
	 */
	private MoyoGetFriendResult page(int start, int count) {
		Recorder<MoyoGetFriendResult> page = new Recorder<>();
		client.getGameFriendPerPage(activity, page, start, count);
		return page.ok();
	}

	/**
	 * Fetches the whole invitable list and returns the first friend in the given group, cast to
	 * MoyoUserDataP360; the cast throws if the client hands back a plain MoyoUserData.
	 */
	private MoyoUserDataP360 invitable(UserInviteGroup group) {
		Recorder<MoyoGetFriendResult> friends = new Recorder<>();
		client.getInvitableFriend(activity, friends);
		for (MoyoUserData friend : friends.ok().friends) {
			if (friend.inviteGroup == group) {
				return (MoyoUserDataP360) friend;
			}
		}
		throw new AssertionError("no invitable friend in " + group);
	}

	@Test
	public void loginGivesTokenAndOwnDataThatSurvivesSerializing() throws Exception {
		assertNotNull(client.getAccessToken());
		assertNotNull(client.getRefreshToken());
		MoyoUserDataP360 me = client.getMyData();
		assertTrue(me.id > 0);
		assertEquals(10001, me.getId360());
		assertNotNull(me.nickname);

		// The deserialized object is read as MoyoUserData, so the 360 ID is checked inside extra,
		// under id_p360.
		MoyoUserData stored = MoyoUserData.deserialize(me.serialize());
		assertEquals(me.id, stored.id);
		assertEquals(me.nickname, stored.nickname);
		assertEquals(10001, stored.extra.getLong("id_p360"));
		// A second round trip, with a user that has only a Weibo UID, checks that
		// externalPlatformUids survives serializing too.
		MoyoUserData weiboUser = new MoyoUserData();
		weiboUser.externalPlatformUids.put("weibo", "5001");
		assertEquals("5001", MoyoUserData.deserialize(weiboUser.serialize()).externalPlatformUids.get("weibo"));
		assertEquals("1.0.11", new Version_1_0_11().getVersion());
	}

	@Test
	public void friendRecordsKeepAQidBeyondTheIntRange() throws Exception {
		// 3000000001 is above Integer.MAX_VALUE (2147483647), so a qid parsed into an int would
		// overflow; both parsers must keep it as a long.
		String record = "{\"qid\":\"3000000001\",\"nick\":\"Far\",\"avatar\":\"a.png\",\"phone\":\"1\",\"last_invited_time\":\"0\",\"group\":\"contacts\"}";
		assertEquals(3000000001L, MoyoUserDataP360.fromJsonObjectGameFriend(new JSONObject(record)).id);
		assertEquals(3000000001L, MoyoUserDataP360.fromJsonObjectInvitableFriendData(new JSONObject(record)).id);
	}

	@Test
	public void gameFriendsArriveOverSeveralPagesWithMoyoAnd360Ids() {
		// With two friends per page, the five game friends take three requests (2 + 2 + 1), which
		// tests how getGameFriend joins pages; the static field is reset in finally.
		MoyoClientP360.game_friend_count_per_page = 2;
		try {
			Recorder<MoyoGetFriendResult> all = new Recorder<>();
			client.getGameFriend(activity, all);
			Set<Long> ids360 = new HashSet<>();
			Set<Long> moyoIds = new HashSet<>();
			for (MoyoUserData friend : all.ok().friends) {
				ids360.add(((MoyoUserDataP360) friend).getId360());
				moyoIds.add(friend.id);
			}
			assertEquals(Set.of(10002L, 10003L, 10004L, 10005L, 10006L), ids360);
			// Five distinct Moyo IDs, none of them 0, show that every friend got an ID of its own.
			assertEquals(5, moyoIds.size());
			assertFalse(moyoIds.contains(0L));
			assertEquals(5, all.ok().totalCount);
		} finally {
			MoyoClientP360.game_friend_count_per_page = 100;
		}
		// With the friends in the order 10002 to 10006, start 1 skips 10002, and count 2 returns
		// 10003 and 10004.
		MoyoGetFriendResult second = page(1, 2);
		assertEquals(2, second.friends.size());
		assertEquals(10003, ((MoyoUserDataP360) second.friends.get(0)).getId360());
		assertEquals(10004, ((MoyoUserDataP360) second.friends.get(1)).getId360());
	}

	@Test
	public void invitableFriendsCarryTheirInviteGroupAndInviteBySms() {
		MoyoUserDataP360 contact = invitable(UserInviteGroup.INVITE_GROUP_CONTACTS);
		assertEquals(10012, contact.getId360());
		assertEquals("13800000012", contact.getPhone());
		assertTrue(contact.id > 0);
		assertEquals(10013, invitable(UserInviteGroup.INVITE_GROUP_RECOMMENDED).getId360());

		Recorder<MoyoData> invite = new Recorder<>();
		// Inviting a contact goes by SMS; Matrix refuses an SMS invite whose phones extra is
		// empty, so this success also depends on the phone number reaching it.
		client.inviteFriend(activity, contact, "come and play", invite);
		invite.ok();
	}

	@Test
	public void weiboPostsNeedABindingAndInviteWeiboFriends() {
		Recorder<MoyoBoolean> before = new Recorder<>();
		// Weibo starts unbound because Matrix reads weibo_bound from its account file only once;
		// only bindSinaWeibo sets it, and nothing in this class unbinds it.
		client.checkSinaWeiboBinded(activity, before);
		assertFalse(before.ok().value());
		Recorder<MoyoData> refused = new Recorder<>();
		client.postSinaWeibo(activity, "hello", refused);
		assertEquals(FailureType.p360SdkReturnedError, refused.failed());

		Recorder<MoyoData> bind = new Recorder<>();
		client.bindSinaWeibo(activity, bind);
		bind.ok();
		Recorder<MoyoBoolean> after = new Recorder<>();
		client.checkSinaWeiboBinded(activity, after);
		assertTrue(after.ok().value());
		Recorder<MoyoData> post = new Recorder<>();
		client.postSinaWeibo(activity, "hello", post);
		post.ok();
		Recorder<MoyoData> invite = new Recorder<>();
		// The Weibo-group invite is tried only after binding has succeeded.
		client.inviteFriend(activity, invitable(UserInviteGroup.INVITE_GROUP_WEIBO), "come and play", invite);
		invite.ok();
	}

	@Test
	public void pushMessageReachesAFriendByObjectAndByMoyoId() {
		MoyoUserData friend = page(0, 1).friends.get(0);
		Recorder<MoyoData> byObject = new Recorder<>();
		client.pushMessage(activity, "a gift", (MoyoUserDataP360) friend, MessageType.MSG_TYPE_GIFT, byObject);
		byObject.ok();
		Recorder<MoyoData> byId = new Recorder<>();
		// The same friend again, this time given only by Moyo ID rather than by the user object.
		client.pushMessage(activity, "hello", friend.id, MessageType.MSG_TYPE_CHAT, byId);
		byId.ok();
	}

	@Test
	public void uploadScoreIsAccepted() {
		Recorder<MoyoData> upload = new Recorder<>();
		client.uploadScore(activity, 1234, upload);
		upload.ok();
	}

	@Test
	public void refreshTokenReplacesBothTokens() {
		String access = client.getAccessToken();
		String refresh = client.getRefreshToken();
		Recorder<MoyoData> renewed = new Recorder<>();
		client.refreshToken(renewed);
		renewed.ok();
		// Both tokens must change, and the friend page fetched afterwards shows that the new
		// access token is accepted.
		assertNotEquals(access, client.getAccessToken());
		assertNotEquals(refresh, client.getRefreshToken());
		assertEquals(1, page(0, 1).friends.size());
	}

	@Test
	public void paymentFailsUnpaidAndReturnsTheConfirmedOrderWhenPaid() throws Exception {
		Recorder<PaymentData> unpaid = new Recorder<>();
		// Matrix answers unpaid until setPaid(true) is called, and the client reports that as
		// p360SdkReturnedError.
		client.paymentStart(activity, 6, "100 gems", "a_dfc_product_1", unpaid);
		assertEquals(FailureType.p360SdkReturnedError, unpaid.failed());

		// Matrix first posts a paid order to the intent's notify_uri and answers an error unless
		// that post gets HTTP 200, so this success needs the Moyo server to accept the
		// notification.
		Matrix.setPaid(true);
		try {
			Recorder<PaymentData> paid = new Recorder<>();
			client.paymentStart(activity, 6, "100 gems", "a_dfc_product_1", paid);
			PaymentData order = paid.ok();
			// The order ID must begin with 2U, then the player's Moyo ID and an underscore, and
			// the content JSON must repeat it under order_id.
			assertTrue(order.orderID, order.orderID.startsWith("2U" + client.getMyData().id + "_"));
			assertEquals("a_dfc_product_1", order.productID);
			assertEquals(6, order.money);
			assertEquals(order.orderID, new JSONObject(order.content).getString("order_id"));
			assertTrue(new JSONObject(order.content).has("log_id"));
		} finally {
			Matrix.setPaid(false);
		}
	}

	@Test
	public void smsPaymentFailsUnpaidAndReturnsTheTradeWhenPaid() {
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setNetworkOperator("46000");
		assertTrue(client.isSmsPaymentAvailable(activity));
		Recorder<PaymentData> unpaid = new Recorder<>();
		// Under 46000, SMS payment is available but SMSPurchase has not been set to paid, so
		// billing answers unpaid.
		client.smsPaymentStart(activity, "30000800000201", unpaid);
		assertEquals(FailureType.unexpectedRequest, unpaid.failed());
		assertEquals("order not paid", unpaid.failures.get(0).message);

		SMSPurchase.setPaid(true);
		try {
			Recorder<PaymentData> paid = new Recorder<>();
			client.smsPaymentStart(activity, "30000800000201", paid);
			PaymentData order = paid.ok();
			assertTrue(order.isSMSPG);
			assertTrue(order.orderID, order.orderID.startsWith("MM"));
			assertEquals("a_dfc_product_1", order.productID);
			assertEquals(6, order.money);
		} finally {
			SMSPurchase.setPaid(false);
		}
	}

	@Test
	public void logoutSucceedsAndEndsThe360Session() {
		try {
			Recorder<MoyoData> logout = new Recorder<>();
			// Logout clears Matrix's signed-in flag, after which it answers every request it
			// handles except sign-in with errno 4001. The client maps that to accessTokenExpired
			// for friends and binding, but to p360SdkReturnedError for the score upload.
			client.logout(activity, logout);
			logout.ok();
			Recorder<MoyoGetFriendResult> after = new Recorder<>();
			client.getGameFriendPerPage(activity, after, 0, 1);
			assertEquals(FailureType.accessTokenExpired, after.failed());
			Recorder<MoyoData> score = new Recorder<>();
			client.uploadScore(activity, 1234, score);
			assertEquals(FailureType.p360SdkReturnedError, score.failed());
			Recorder<MoyoData> bind = new Recorder<>();
			client.bindSinaWeibo(activity, bind);
			assertEquals(FailureType.accessTokenExpired, bind.failed());
		} finally {
			// Logs back in whatever happened, since the other tests assume a signed-in client and
			// their order is not fixed.
			login();
		}
	}

	@Test
	public void unknownTokensAndRefused360AndServerAnswersFail() throws Exception {
		String access = client.getAccessToken();
		String refresh = client.getRefreshToken();
		try {
			client.setAccessToken("unknown-token");
			Recorder<MoyoGetFriendResult> friends = new Recorder<>();
			client.getGameFriendPerPage(activity, friends, 0, 2);
			assertEquals(FailureType.accessTokenExpired, friends.failed());
			client.setRefreshToken("unknown-token");
			Recorder<MoyoData> renewed = new Recorder<>();
			client.refreshToken(renewed);
			// An unknown refresh token gives no data rather than an error answer.
			assertEquals(FailureType.p360SdkReturnedNullData, renewed.failed());

			// the server keeps refusing: a few retries, then one failure
			Recorder<MoyoData> info = new Recorder<>();
			new GetMyInfoAsyncTask(info).execute("unknown-token");
			// failed() returns at the first failure report; the wait below then catches any second
			// report that a retry might add.
			assertEquals(FailureType.p360SdkReturnedNullData, info.failed());
			Recorder<MoyoData> token = new Recorder<>();
			new GetAccessTokenAsyncTask(token).execute("unknown-code");
			assertEquals(FailureType.p360SdkReturnedNullData, token.failed());
			// 1.5 s after the first failures, each task must still have reported exactly once.
			long settled = System.currentTimeMillis() + 1500;
			TestSupport.idleUntil(() -> System.currentTimeMillis() > settled);
			assertEquals(1, info.failures.size());
			assertEquals(1, token.failures.size());
		} finally {
			client.setAccessToken(access);
			client.setRefreshToken(refresh);
		}

		// 360 refuses a push message to someone who is no 360 friend (errno 4002)
		Recorder<MoyoData> notFriend = new Recorder<>();
		// Matrix checks the target qid against the game friends and against the invitable friends
		// whose is_friend is not 0; the player's own qid matches none of them.
		client.pushMessage(activity, "hello", client.getMyData().id, MessageType.MSG_TYPE_CHAT, notFriend);
		assertEquals(FailureType.p360SdkReturnedError, notFriend.failed());

		HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers every path with HTTP 200 and an HTML page, so the refresh gets a success status
		// with a body that is not JSON.
		html.createContext("/", exchange -> {
			byte[] page = "<html>down for maintenance</html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		html.start();
		String refreshUrl = ConstantsP360.refreshTokenRequestUrl;
		try {
			// refreshTokenRequestUrl is static, so it is pointed at the HTML server only inside
			// this try and put back in finally.
			ConstantsP360.refreshTokenRequestUrl = "http://127.0.0.1:" + html.getAddress().getPort() + "/p360/refresh";
			Recorder<MoyoData> notJson = new Recorder<>();
			client.refreshToken(notJson);
			assertEquals(FailureType.localCodeThrewException, notJson.failed());
			// A refresh whose answer cannot be parsed must leave the current access token as it
			// was.
			assertEquals(access, client.getAccessToken());
		} finally {
			ConstantsP360.refreshTokenRequestUrl = refreshUrl;
			html.stop(0);
		}
	}
}
