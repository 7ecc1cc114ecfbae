/*
 * Taps the page, toolbar and destroy buttons of the demo screen and checks each console answer.
 * The page and toolbar checks run without logging in.
 */
package com.norvonex.moyosdk.p360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Exit and pause pages, the toolbar, destroy.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoPagesTest {

	@Test
	public void showsExitAndPausePages() {
		DemoScreen screen = DemoScreen.start();
		assertEquals("show exit page success", screen.tap(R.id.showExitPageButton));
		assertEquals("show pause page success", screen.tap(R.id.showPausePageButton));
	}

	@Test
	public void toolbarWorksOnlyBetweenGetAndRecycle() {
		DemoScreen screen = DemoScreen.start();
		// The toolbar exists only after getToolbar. Recycle discards it, so hide afterwards gets
		// the same null message as show before get.
		assertEquals("toolbar is null. call getToolbar first", screen.tap(R.id.showToolbarButton));
		assertEquals("get toolbar success", screen.tap(R.id.getToolbarButton));
		assertEquals("show toolbar success", screen.tap(R.id.showToolbarButton));
		assertEquals("hide toolbar success", screen.tap(R.id.hideToolbarButton));
		assertEquals("recycle toolbar success", screen.tap(R.id.recycleToolbarButton));
		assertEquals("toolbar is null. call getToolbar first", screen.tap(R.id.hideToolbarButton));
	}

	@Test
	public void destroyEndsThe360Session() {
		DemoScreen screen = DemoScreen.start();
		screen.login();
		// Destroy is checked by its effect: a refresh after it must fail, though the same refresh
		// succeeds after a plain login.
		assertEquals("destroy called", screen.tap(R.id.destroyButton));
		// 360 has signed the user out: the refresh is refused, and the console says so
		String refresh = screen.tap(R.id.refreshUserDataButton);
		assertTrue(refresh, refresh.startsWith("refresh user data failed:\n"));
	}
}
