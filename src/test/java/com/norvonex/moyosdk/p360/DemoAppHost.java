package com.norvonex.moyosdk.p360;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norvonex.moyosdk.p360.main.MainActivity;
import com.norvonex.testing.TestSupport;

import moyoserver.MoyoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the demo app for a look at it (not a test; its name keeps normal runs from picking it up):
 * starts the Moyo server stand-in and the demo screen under Robolectric, lets it run a few
 * seconds, then prints what the screen shows. Run it with
 * mvn -q process-test-classes surefire:test@demo -Dtest=DemoAppHost
 */
@RunWith(RobolectricTestRunner.class)
public class DemoAppHost {

	@Test
	public void run() throws InterruptedException {
		MoyoServer server = TestSupport.startMoyoServer();
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			StringBuilder screen = new StringBuilder("Demo app (").append(activity.getTitle()).append(")\n");
			screen.append("Console: ").append(((TextView) activity.findViewById(R.id.consoleTextView)).getText()).append('\n');
			screen.append("Buttons:\n");
			listButtons(activity.getWindow().getDecorView(), screen);
			System.out.print(screen);
		} finally {
			server.stop();
		}
	}

	private static void listButtons(View view, StringBuilder screen) {
		if (view instanceof Button) {
			screen.append("  [").append(((Button) view).getText()).append("]\n");
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				listButtons(group.getChildAt(i), screen);
			}
		}
	}
}
