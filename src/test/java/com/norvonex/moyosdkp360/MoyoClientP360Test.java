package com.norvonex.moyosdkp360;

import static com.norvonex.testing.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.norvonex.moyosdk.MessageType;
import com.norvonex.moyosdk.MoyoConfig;
import com.norvonex.moyosdk.Platform;
import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoBoolean;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;
import com.norvonex.moyosdk.moyodatatypes.MoyoGetFriendResult;
import com.norvonex.moyosdk.moyodatatypes.MoyoUserData;
import com.norvonex.moyosdk.moyodatatypes.PaymentData;
import com.norvonex.moyosdk.moyodatatypes.UserInviteGroup;
import com.norvonex.moyosdk.version.Version_1_0_11;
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

	static class Result<T extends MoyoData> extends MoyoListener<T> {
		T value;
		Failure failure;

		@Override
		public void onSuccess(T returnValue) {
			value = returnValue;
		}

		@Override
		public void onFailure(Failure reason) {
			failure = reason;
		}

		Result<T> await() {
			idleUntil(() -> value != null || failure != null);
			return this;
		}

		T ok() {
			await();
			assertNull(failure == null ? null : failure.toString(), failure);
			return value;
		}

		FailureType failed() {
			await();
			assertNull(value);
			return failure.type;
		}
	}

	private static MoyoServer server;
	private final MoyoClientP360 client = MoyoClientP360.getInstance();
	private Activity activity;

	@Before
	public void setUp() {
		if (server == null) {
			server = MoyoServer.start();
			System.setProperty("moyo.base.url", server.baseUrl());
			System.setProperty("mm.sms.notify.url", server.baseUrl() + "pg/pgsms/notify");
		}
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		if (!client.isInitialized()) {
			MoyoConfig config = new MoyoConfig();
			config.platform = Platform.platform360Market;
			config.moyoAppId = 2;
			config.appName = "test game";
			config.smsAppId = "300008000002";
			config.smsAppkey = "5F1A2B3C4D5E6F70";
			Result<MoyoData> init = new Result<>();
			MoyoClientP360.init(activity, config, init);
			init.ok();
			login();
		}
	}

	private void login() {
		Result<MoyoData> login = new Result<>();
		client.login(activity, login);
		login.ok();
	}

	private MoyoGetFriendResult page(int start, int count) {
		Result<MoyoGetFriendResult> page = new Result<>();
		client.getGameFriendPerPage(activity, page, start, count);
		return page.ok();
	}

	private MoyoUserDataP360 invitable(UserInviteGroup group) {
		Result<MoyoGetFriendResult> friends = new Result<>();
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

		MoyoUserData stored = MoyoUserData.deserialize(me.serialize());
		assertEquals(me.id, stored.id);
		assertEquals(me.nickname, stored.nickname);
		assertEquals(10001, stored.extra.getLong("id_p360"));
		assertEquals("1.0.11", new Version_1_0_11().getVersion());
	}

	@Test
	public void gameFriendsArriveOverSeveralPagesWithMoyoAnd360Ids() {
		MoyoClientP360.game_friend_count_per_page = 2;
		try {
			Result<MoyoGetFriendResult> all = new Result<>();
			client.getGameFriend(activity, all);
			Set<Long> ids360 = new HashSet<>();
			Set<Long> moyoIds = new HashSet<>();
			for (MoyoUserData friend : all.ok().friends) {
				ids360.add(((MoyoUserDataP360) friend).getId360());
				moyoIds.add(friend.id);
			}
			assertEquals(Set.of(10002L, 10003L, 10004L, 10005L, 10006L), ids360);
			assertEquals(5, moyoIds.size());
			assertFalse(moyoIds.contains(0L));
			assertEquals(5, all.value.totalCount);
		} finally {
			MoyoClientP360.game_friend_count_per_page = 100;
		}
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

		Result<MoyoData> invite = new Result<>();
		client.inviteFriend(activity, contact, "come and play", invite);
		invite.ok();
	}

	@Test
	public void weiboPostsNeedABindingAndInviteWeiboFriends() {
		Result<MoyoBoolean> before = new Result<>();
		client.checkSinaWeiboBinded(activity, before);
		assertFalse(before.ok().value());
		Result<MoyoData> refused = new Result<>();
		client.postSinaWeibo(activity, "hello", refused);
		assertEquals(FailureType.p360SdkReturnedError, refused.failed());

		Result<MoyoData> bind = new Result<>();
		client.bindSinaWeibo(activity, bind);
		bind.ok();
		Result<MoyoBoolean> after = new Result<>();
		client.checkSinaWeiboBinded(activity, after);
		assertTrue(after.ok().value());
		Result<MoyoData> post = new Result<>();
		client.postSinaWeibo(activity, "hello", post);
		post.ok();
		Result<MoyoData> invite = new Result<>();
		client.inviteFriend(activity, invitable(UserInviteGroup.INVITE_GROUP_WEIBO), "come and play", invite);
		invite.ok();
	}

	@Test
	public void pushMessageReachesAFriendByObjectAndByMoyoId() {
		MoyoUserData friend = page(0, 1).friends.get(0);
		Result<MoyoData> byObject = new Result<>();
		client.pushMessage(activity, "a gift", (MoyoUserDataP360) friend, MessageType.MSG_TYPE_GIFT, byObject);
		byObject.ok();
		Result<MoyoData> byId = new Result<>();
		client.pushMessage(activity, "hello", friend.id, MessageType.MSG_TYPE_CHAT, byId);
		byId.ok();
	}

	@Test
	public void uploadScoreIsAccepted() {
		Result<MoyoData> upload = new Result<>();
		client.uploadScore(activity, 1234, upload);
		upload.ok();
	}

	@Test
	public void refreshTokenReplacesBothTokens() {
		String access = client.getAccessToken();
		String refresh = client.getRefreshToken();
		Result<MoyoData> renewed = new Result<>();
		client.refreshToken(renewed);
		renewed.ok();
		assertNotEquals(access, client.getAccessToken());
		assertNotEquals(refresh, client.getRefreshToken());
		assertEquals(1, page(0, 1).friends.size());
	}

	@Test
	public void paymentFailsUnpaidAndReturnsTheConfirmedOrderWhenPaid() throws Exception {
		Result<PaymentData> unpaid = new Result<>();
		client.paymentStart(activity, 6, "100 gems", "a_dfc_product_1", unpaid);
		assertEquals(FailureType.p360SdkReturnedError, unpaid.failed());

		Matrix.setPaid(true);
		try {
			Result<PaymentData> paid = new Result<>();
			client.paymentStart(activity, 6, "100 gems", "a_dfc_product_1", paid);
			PaymentData order = paid.ok();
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
		Result<PaymentData> unpaid = new Result<>();
		client.smsPaymentStart(activity, "30000800000201", unpaid);
		assertEquals(FailureType.unexpectedRequest, unpaid.failed());
		assertEquals("order not paid", unpaid.failure.message);

		SMSPurchase.setPaid(true);
		try {
			Result<PaymentData> paid = new Result<>();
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
			Result<MoyoData> logout = new Result<>();
			client.logout(activity, logout);
			logout.ok();
			Result<MoyoGetFriendResult> after = new Result<>();
			client.getGameFriendPerPage(activity, after, 0, 1);
			assertEquals(FailureType.accessTokenExpired, after.failed());
		} finally {
			login();
		}
	}

	@Test
	public void unknownTokensAndRefused360AndServerAnswersFail() throws Exception {
		String access = client.getAccessToken();
		String refresh = client.getRefreshToken();
		try {
			client.setAccessToken("unknown-token");
			Result<MoyoGetFriendResult> friends = new Result<>();
			client.getGameFriendPerPage(activity, friends, 0, 2);
			assertEquals(FailureType.accessTokenExpired, friends.failed());
			client.setRefreshToken("unknown-token");
			Result<MoyoData> renewed = new Result<>();
			client.refreshToken(renewed);
			assertEquals(FailureType.p360SdkReturnedNullData, renewed.failed());
		} finally {
			client.setAccessToken(access);
			client.setRefreshToken(refresh);
		}

		// 360 refuses a push message to someone who is no 360 friend (errno 4002)
		Result<MoyoData> notFriend = new Result<>();
		client.pushMessage(activity, "hello", client.getMyData().id, MessageType.MSG_TYPE_CHAT, notFriend);
		assertEquals(FailureType.p360SdkReturnedError, notFriend.failed());

		HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		html.createContext("/", exchange -> {
			byte[] page = "<html>down for maintenance</html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		html.start();
		String refreshUrl = ConstantsP360.refreshTokenRequestUrl;
		try {
			ConstantsP360.refreshTokenRequestUrl = "http://127.0.0.1:" + html.getAddress().getPort() + "/p360/refresh";
			Result<MoyoData> notJson = new Result<>();
			client.refreshToken(notJson);
			assertEquals(FailureType.localCodeThrewException, notJson.failed());
			assertEquals(access, client.getAccessToken());
		} finally {
			ConstantsP360.refreshTokenRequestUrl = refreshUrl;
			html.stop(0);
		}
	}
}
