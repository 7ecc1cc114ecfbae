package com.DalbeVel.DragonFlightChina;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;

import com.norvonex.moyosdk.moyodatatypes.MoyoUserData;
import com.norvonex.moyosdkp360.MoyoClientP360;
import com.norvonex.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the game app under Robolectric as its host, with the 360 stand-in, the Moyo server
 * stand-in and the engine stand-in (which prints each call it receives to stderr). Not a test:
 * mvn -q test-compile surefire:test@default-test -Dtest=GameAppHost
 */
@RunWith(RobolectricTestRunner.class)
public class GameAppHost {

	@Test
	public void run() {
		TestSupport.startMoyoServer();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("screen: " + ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));

		MainActivity.MF_Login();
		TestSupport.idleUntil(() -> MainActivity.MF_IsLoggedIn() == 1);
		MoyoUserData me = MoyoClientP360.getInstance().getMyData();
		System.out.println("logged in as " + me.nickname + " (Moyo id " + me.id + ")");

		MainActivity.MF_RequestInvitableFriends();
		TestSupport.idleUntil(() -> MainActivity.MF_IsCompleteToRequestInvitableFriends() == 1);
		System.out.println("invitable friends requested, linked with Weibo: " + MainActivity.MF_IsLinkedWeibo());

		MainActivity.MF_Purchase(6, "a_dfc_product_1", "100 gems", "");
		TestSupport.idleUntil(() -> MainActivity.MF_IsCompleteToPurchase() == 1);
		System.out.println("purchase succeeded: " + MainActivity.MF_IsSucceedToPurchase());

		System.out.println("text image made: " + MainActivity.CreateTextImage("Score 100", "sans-serif", 24));
		MainActivity.OpenMessageBox("Dragon Flight", "Welcome back, " + me.nickname, "OK");
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + shadowOf(box).getTitle() + " / " + shadowOf(box).getMessage());
		box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(() -> !box.isShowing());
	}
}
