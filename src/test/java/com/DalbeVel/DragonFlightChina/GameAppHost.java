/*
 * Both methods build activities under Robolectric, drive them through the same static calls the
 * engine uses, and print what they observe instead of asserting. Each starts the Moyo server
 * first, then polls state with TestSupport.idleUntil between asynchronous steps, so the output
 * follows the order of the steps.
 */
package com.DalbeVel.DragonFlightChina;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norvonex.moyosdk.moyodatatypes.MoyoUserData;
import com.norvonex.moyosdkp360.MoyoClientP360;
import com.norvonex.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the game app under Robolectric as its host, with the 360 stand-in, the Moyo server
 * stand-in and the engine stand-in (which prints each call it receives to stderr). Not a test:
 * mvn -q process-test-classes surefire:test@default-test -Dtest=GameAppHost#game
 * SDK line A's test screen, started and logged in, its text and buttons printed:
 * mvn -q process-test-classes surefire:test@default-test -Dtest=GameAppHost#sdkTestScreen
 */
@RunWith(RobolectricTestRunner.class)
public class GameAppHost {

	@Test
	public void sdkTestScreen() {
		TestSupport.startMoyoServer();
		// the phone's network operator: China Mobile
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkOperator("46000");
		// Fully qualified because this package has its own MainActivity, which game() uses.
		com.norvonex.moyosdkp360.MainActivity screen = Robolectric.buildActivity(com.norvonex.moyosdkp360.MainActivity.class).setup().get();
		// Waits for the login toast so the printed text reflects a logged-in screen.
		TestSupport.idleUntil(() -> ShadowToast.showedToast("login success"));
		System.out.println("test screen shows: " + ((TextView) screen.findViewById(R.id.textView1)).getText());
		// The buttons are found as siblings of the login view, under its parent.
		ViewGroup buttons = (ViewGroup) ((TextView) screen.findViewById(R.id.login)).getParent();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			// Only Button children are printed; other views in the same parent are skipped.
			if (buttons.getChildAt(i) instanceof Button) {
				System.out.println("  [" + ((Button) buttons.getChildAt(i)).getText() + "]");
			}
		}
	}

	@Test
	public void game() {
		TestSupport.startMoyoServer();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Prints the first child of the content view, the root of the game's layout.
		System.out.println("screen: " + ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));

		MainActivity.MF_Login();
		// The login completes asynchronously, so the profile is read only after the flag turns 1.
		TestSupport.idleUntil(() -> MainActivity.MF_IsLoggedIn() == 1);
		MoyoUserData me = MoyoClientP360.getInstance().getMyData();
		System.out.println("logged in as " + me.nickname + " (Moyo id " + me.id + ")");

		MainActivity.MF_RequestInvitableFriends();
		TestSupport.idleUntil(() -> MainActivity.MF_IsCompleteToRequestInvitableFriends() == 1);
		System.out.println("invitable friends requested, linked with Weibo: " + MainActivity.MF_IsLinkedWeibo());

		// Arguments follow the engine's call: amount 6, product id, product name and an empty
		// final string.
		MainActivity.MF_Purchase(6, "a_dfc_product_1", "100 gems", "");
		TestSupport.idleUntil(() -> MainActivity.MF_IsCompleteToPurchase() == 1);
		System.out.println("purchase succeeded: " + MainActivity.MF_IsSucceedToPurchase());

		System.out.println("text image made: " + MainActivity.CreateTextImage("Score 100", "sans-serif", 24));
		MainActivity.OpenMessageBox("Notice", "Welcome back, " + me.nickname, "OK");
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + shadowOf(box).getTitle() + " / " + shadowOf(box).getMessage());
		// Clicking the positive button and then waiting until the box stops showing proves that
		// the click closes it.
		box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(() -> !box.isShowing());
	}
}
