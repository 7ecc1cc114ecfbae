/*
 * Calls MainActivity's static entry points on a running activity and checks the Android state they
 * leave behind. That state covers the GL view's render mode, the wake lock, shown dialogs, started
 * intents, media players and package queries. Each test first builds the screen with start() and
 * only then calls into it. idle() drains the main looper so that work posted by clicks and cancels
 * has run before the next assertion. The Moyo server is started once, before any test builds an
 * activity.
 */
package com.DalbeVel.DragonFlightChina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.norvonex.testing.TestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

/**
 * The game shell's own jobs, called as the engine calls them: start and its life cycle, dialogs,
 * links, text images, sound and music, queries.
 */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

	/**
	 * Runs once before every test of the class, so each activity built later finds the server
	 * already running.
	 */
	@BeforeClass
	public static void startMoyoServer() {
		TestSupport.startMoyoServer();
	}

	/**
	 * setup() carries the activity through create, start and resume and makes it visible, so every
	 * test begins with a resumed screen; the render-mode and wake-lock checks rely on that.
	 */
	private static ActivityController<MainActivity> start() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private static void idle() {
		// Executes the tasks queued on the main looper; without this, listeners posted by a click
		// or a cancel would not have run when the test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The looper is drained after the click because the dialog's dismissal and its listener's
	 * effects are checked right afterwards.
	 */
	private static void clickPositive(Dialog dialog) {
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void startPauseResumeBackAndDestroy() {
		ActivityController<MainActivity> controller = start();
		MainActivity activity = controller.get();
		// The GL view is the first child of the content frame, so the activity must install it
		// directly as its content view.
		GLSurfaceView view = (GLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(view instanceof DemoGLSurfaceView);
		assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(DemoRenderer.ms_isAlive);

		// Pausing must switch the view to on-demand rendering and release the wake lock, and
		// resuming restores both; StopRendering and StartRendering toggle the render mode the same
		// way.
		controller.pause();
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.resume();
		assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		MainActivity.StopRendering();
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
		MainActivity.StartRendering();
		assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());

		// Back goes to the engine; the screen stays
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// dispatchKeyEvent returning true means the key was consumed, so the activity must not
		// start finishing.
		assertFalse(activity.isFinishing());

		// The dialog shows the first argument as its title, and pressing Yes must dismiss it.
		MainActivity.showCloseDialog("Quit?", "Leave the game", "Yes", "No");
		AlertDialog close = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit?", shadowOf(close).getTitle().toString());
		clickPositive(close);
		assertFalse(close.isShowing());

		// After destroy the renderer's alive flag is cleared and the wake lock is no longer held.
		controller.pause().stop().destroy();
		assertFalse(DemoRenderer.ms_isAlive);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Comparing the count of shown dialogs before and after proves that showCloseDialog shows
		// nothing once the activity is destroyed.
		int shown = ShadowDialog.getShownDialogs().size();
		MainActivity.showCloseDialog("Quit?", "Leave the game", "Yes", "No");
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void dialogs() {
		start();
		// The plain message box is not cancelable, so only its button closes it.
		MainActivity.OpenMessageBox("Notice", "Saved", "OK");
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Saved", shadowOf(box).getMessage().toString());
		assertFalse(shadowOf(box).isCancelable());
		clickPositive(box);
		assertFalse(box.isShowing());

		// IsOpenModalMessageBox reads 1 while m_modalDialog is up; both the positive button and a
		// cancel bring it back to 0, and the cancel case needs idle() for its listener to run.
		MainActivity.OpenModalMessageBox("Wait", "Loading", "OK");
		assertEquals(1, MainActivity.IsOpenModalMessageBox());
		clickPositive(MainActivity.m_modalDialog);
		assertEquals(0, MainActivity.IsOpenModalMessageBox());
		MainActivity.OpenModalMessageBox("Wait", "Loading", "OK");
		MainActivity.m_modalDialog.cancel();
		idle();
		assertEquals(0, MainActivity.IsOpenModalMessageBox());

		// The text starts empty, and what is typed into the layout's edit field is returned after
		// OK; after the later reopen and the negative click it reads empty again.
		MainActivity.OpenInputDialog("Name", "Your name", "OK", "Cancel");
		assertEquals("", MainActivity.GetInputDialogText());
		assertEquals(1, MainActivity.IsOpenInputDialog());
		Dialog input = MainActivity.m_inputDialog;
		((EditText) input.findViewById(R.id.editTextDialogUserInput)).setText("Dragon");
		clickPositive(input);
		assertEquals("Dragon", MainActivity.GetInputDialogText());
		assertEquals(0, MainActivity.IsOpenInputDialog());
		MainActivity.OpenInputDialog("Name", "Your name", "OK", "Cancel");
		MainActivity.m_inputDialog.cancel();
		idle();
		assertEquals(0, MainActivity.IsOpenInputDialog());
		MainActivity.OpenInputDialog("Name", "Your name", "OK", "Cancel");
		((AlertDialog) MainActivity.m_inputDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(0, MainActivity.IsOpenInputDialog());
		assertEquals("", MainActivity.GetInputDialogText());

		// The quit box cannot be cancelled either, and its OK button kills the app's own process,
		// which ShadowProcess records instead of really exiting.
		MainActivity.OpenQuitMessageBox("Bye", "The game ends", "OK");
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(quit).isCancelable());
		clickPositive(quit);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void links() {
		MainActivity activity = start().get();
		// getNextStartedActivity pops the oldest started intent, so each later check consumes
		// exactly one intent from the queue.
		MainActivity.OpenURL("http://127.0.0.1/news");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1/news", intent.getDataString());

		// The first argument of OpenTwitter does not appear in the URL; only the profile name is
		// appended to the web address.
		MainActivity.OpenTwitter(7, "dragon");
		assertEquals("http://www.twitter.com/dragon", shadowOf(activity).getNextStartedActivity().getDataString());
		MainActivity.OpenFacebook("dragon");
		assertEquals("http://www.facebook.com/dragon", shadowOf(activity).getNextStartedActivity().getDataString());
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(activity.getPackageManager()).installPackage(facebook);
		MainActivity.OpenFacebook("dragon");
		assertEquals("fb://profile/dragon", shadowOf(activity).getNextStartedActivity().getDataString());

		// OpenURLByPage opens URLActivity inside the app; its layout puts the back button with the
		// given label first and the WebView loading the URL second.
		MainActivity.OpenURLByPage("Help", "Back", "http://127.0.0.1/help");
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(URLActivity.class.getName(), intent.getComponent().getClassName());
		URLActivity page = Robolectric.buildActivity(URLActivity.class, intent).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		WebView webView = (WebView) layout.getChildAt(1);
		assertEquals("http://127.0.0.1/help", shadowOf(webView).getLastLoadedUrl());
		Button back = (Button) layout.getChildAt(0);
		assertEquals("Back", back.getText().toString());
		// Pressing the back button finishes the page.
		back.performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void createTextImage() {
		start();
		// A non-empty text yields 1 and an empty string yields 0.
		assertEquals(1, MainActivity.CreateTextImage("Score 100", "sans-serif", 24));
		assertEquals(0, MainActivity.CreateTextImage("", "sans-serif", 24));
	}

	@Test
	public void soundAndMusic() {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every source reports a 500 ms duration with no preparation delay, so preparing completes
		// at once; the create listener collects each MediaPlayer in creation order.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ActivityController<MainActivity> controller = start();

		// A known asset plays through the sound pool, while an asset that does not exist yields 0.
		MainActivity.playSoundPool("silence.wav");
		assertEquals(0, MainActivity.playSoundPool("missing.wav"));

		// Loading creates and prepares exactly one player, and playing the same file afterwards
		// reuses that player instead of creating another.
		MainActivity.loadMediaPlayer("silence.wav");
		assertEquals(1, players.size());
		assertTrue(shadowOf(players.get(0)).isPrepared());
		MainActivity.playMediaPlayer("silence.wav");
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		// Music is started looping, and the volume setter reaches the left channel.
		assertTrue(players.get(0).isLooping());
		MainActivity.setMediaPlayerVolume(0.5f);
		assertEquals(0.5f, shadowOf(players.get(0)).getLeftVolume(), 0.0f);
		MainActivity.pauseMediaPlayer();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(players.get(0)).getState());
		MainActivity.playMediaPlayer("silence.wav");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		// Stop releases the player into the END state, so the next play must create a second
		// player.
		MainActivity.stopMediaPlayer();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

		// a new player after stop keeps the volume, and the screen's end releases it
		MainActivity.playMediaPlayer("silence.wav");
		assertEquals(2, players.size());
		assertEquals(0.5f, shadowOf(players.get(1)).getLeftVolume(), 0.0f);
		// Destroying the activity releases the second player.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
	}

	@Test
	public void queries() {
		MainActivity activity = start().get();
		// The language comes from the default locale, so setting CHINA yields zh.
		Locale.setDefault(Locale.CHINA);
		assertEquals("zh", MainActivity.GetCurrentLanguage());
		assertEquals("1.0", MainActivity.GetCurrentVersion());

		// The result equals the hashCode of the planted Signature, which makes the value
		// predictable.
		Signature signature = new Signature(new byte[] {1, 2, 3, 4});
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
				new Signature[] {signature};
		assertEquals(signature.hashCode(), MainActivity.GetAndroidPackageSignature());

		// Only mounted, writable storage counts: MEDIA_MOUNTED gives 1 and MEDIA_MOUNTED_READ_ONLY
		// gives 0.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(1, MainActivity.IsExistSDCard());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertEquals(0, MainActivity.IsExistSDCard());
		// The directory is the external cache directory turned into a string; concatenation would
		// turn a null directory into "null".
		assertEquals("" + activity.getExternalCacheDir(), MainActivity.GetExternalStorageDirectory());

		// IsExistApp matches on part of a name: an installed package whose name contains the query
		// gives 1, and an unmatched query gives 0.
		PackageInfo app = new PackageInfo();
		app.packageName = "com.tencent.mm";
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		app.applicationInfo.processName = app.packageName;
		shadowOf(activity.getPackageManager()).installPackage(app);
		assertEquals(1, MainActivity.IsExistApp("tencent"));
		assertEquals(0, MainActivity.IsExistApp("nothing.installed"));

		// A missing key gives 0, and an int or a long are both accepted (the long 5L becomes 5); a
		// string value gives 0.
		Bundle bundle = new Bundle();
		assertEquals(0, MainActivity.getResponseCodeFromBundle(bundle));
		bundle.putInt("RESPONSE_CODE", 3);
		assertEquals(3, MainActivity.getResponseCodeFromBundle(bundle));
		bundle.putLong("RESPONSE_CODE", 5L);
		assertEquals(5, MainActivity.getResponseCodeFromBundle(bundle));
		bundle.putString("RESPONSE_CODE", "7");
		assertEquals(0, MainActivity.getResponseCodeFromBundle(bundle));
	}
}
