package com.norvonex.moyosdk.p360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvonex.moyosdk.common.MoyoConstants;
import com.norvonex.testing.TestSupport;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The demo app starts and inits the SDK from the Moyo server.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoStartTest {

	@Test
	public void startsWithTheAppInfoOfTheServer() {
		DemoScreen.start();
		// the download link that invitations carry came from api/app_download_link
		assertEquals("http://download.example/app/2", MoyoConstants.DOWNLOAD_URL);
		// and the device was reported to api/sdk_init
		TestSupport.idleUntil(() -> DemoScreen.server.deviceReports() == 1);
	}

	@Test
	public void initFailsWhenTheServerRefuses() throws IOException {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String console = DemoScreen.startAt("http://127.0.0.1:" + port + "/").console();
		assertTrue(console, console.startsWith("init failed:\nFailure [failureType=NATIVE_EXCEPTION"));
	}
}
