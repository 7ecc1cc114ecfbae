package com.norvonex.moyosdk.p360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import com.norvonex.moyosdk.p360.main.MainActivity;
import com.norvonex.testing.TestSupport;

import moyoserver.MoyoServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The demo screen as its user sees it: started against the Moyo server stand-in, its buttons
 * tapped, its console read, its dialogs answered.
 */
final class DemoScreen {
	static MoyoServer server;

	final MainActivity activity;

	private DemoScreen(String baseUrl) {
		System.setProperty("moyo.base.url", baseUrl);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.idleUntil(() -> !console().startsWith("Moyo Client Initializing"));
	}

	/** Starts the demo against a server at baseUrl and waits for init to answer. */
	static DemoScreen startAt(String baseUrl) {
		return new DemoScreen(baseUrl);
	}

	/** Starts the demo against the Moyo server stand-in; init must succeed. */
	static DemoScreen start() {
		if (server == null) {
			server = TestSupport.startMoyoServer();
		}
		DemoScreen screen = new DemoScreen(server.baseUrl());
		assertEquals("init success", screen.console());
		return screen;
	}

	String console() {
		return ((TextView) activity.findViewById(R.id.consoleTextView)).getText().toString();
	}

	/** Taps a button and returns what the console shows once the call has answered. */
	String tap(int buttonId) {
		((TextView) activity.findViewById(R.id.consoleTextView)).setText("");
		activity.findViewById(buttonId).performClick();
		TestSupport.idleUntil(() -> console().length() > 0);
		return console();
	}

	/** Taps a button that opens a dialog, and returns that dialog. */
	AlertDialog tapForDialog(int buttonId) {
		Dialog before = ShadowDialog.getLatestDialog();
		((TextView) activity.findViewById(R.id.consoleTextView)).setText("");
		activity.findViewById(buttonId).performClick();
		return newDialog(before);
	}

	/** Waits for a dialog other than before to show, or for the console to answer (then null). */
	AlertDialog newDialog(Dialog before) {
		TestSupport.idleUntil(() -> console().length() > 0 || ShadowDialog.getLatestDialog() != before);
		Dialog latest = ShadowDialog.getLatestDialog();
		return latest != before && latest.isShowing() ? (AlertDialog) latest : null;
	}

	/** Types a nickname into the nickname dialog and confirms; returns the next dialog, if any. */
	AlertDialog enterNickname(AlertDialog dialog, String nickname) {
		((EditText) dialog.getWindow().getDecorView().findViewWithTag("moyo_nick")).setText(nickname);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return newDialog(dialog);
	}

	/** Logs in, answering the nickname dialog if the server knows no nickname yet. */
	void login() {
		AlertDialog dialog = tapForDialog(R.id.loginButton);
		if (dialog != null) {
			assertTrue(enterNickname(dialog, "Flyer") == null);
		}
		assertEquals("login success", console());
	}

	/** Picks the row that shows text in the target picker, and returns the console's answer. */
	String pick(AlertDialog picker, String text) {
		Adapter rows = shadowOf(picker).getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i).toString().contains(text)) {
				shadowOf(picker).clickOnItem(i);
				TestSupport.idleUntil(() -> console().length() > 0);
				return console();
			}
		}
		throw new AssertionError("no row shows " + text);
	}
}
