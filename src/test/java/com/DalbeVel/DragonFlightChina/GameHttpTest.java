/*
 * startServers runs once for the class: it starts the Moyo server and a loopback HttpServer on a
 * free port that logs each request into received and answers with "answer to <path>". The tests
 * call the engine's static request methods, wait until the server has seen the requests, then use
 * finishRequests to drain AsyncTask's pool and the main looper before asserting. received is
 * static, so each test clears it first.
 */
package com.DalbeVel.DragonFlightChina;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.norvonex.testing.TestSupport;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine's HTTP requests (RequestGET, RequestPOST, RequestDownload) against a loopback server,
 * and one address that answers nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHttpTest {

	/**
	 * Shared by both tests; created in startServers and stopped in stopServer.
	 */
	private static HttpServer server;
	/**
	 * Holds the real port, which is known only after binding.
	 */
	private static String base;
	/** "METHOD path body" of each request the server received */
	private static final List<String> received = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void startServers() throws IOException {
		TestSupport.startMoyoServer();
		// Port 0 lets the system pick a free port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			InputStream in = exchange.getRequestBody();
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			String path = exchange.getRequestURI().toString();
			// The URI keeps its query, and a GET has an empty body, so a GET entry ends in a
			// space.
			received.add(exchange.getRequestMethod() + " " + path + " " + body);
			byte[] answer = ("answer to " + path).getBytes(StandardCharsets.UTF_8);
			// Paths starting with /missing answer 404 with the same body; all others answer 200.
			exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		// A delay of 0 stops at once without waiting for open exchanges.
		server.stop(0);
	}

	/** Waits until the requests have run, then lets their answers reach the engine. */
	private static void finishRequests() {
		// The cast assumes the shared pool is a ThreadPoolExecutor so it can read active and
		// queued counts.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		TestSupport.idleUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		// Idling the main looper runs the queued onPostExecute calls that hand results to the
		// engine.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void getAndPost() {
		// received is static, so entries from the other test are cleared first.
		received.clear();
		Robolectric.buildActivity(MainActivity.class).setup();
		// The argument orders differ: RequestGET takes (url, id), while RequestPOST takes (id,
		// url, body).
		MainActivity.RequestGET(base + "/rank?page=2", 11);
		MainActivity.RequestPOST(12, base + "/score", "user=7&score=900");
		// Both requests reaching the server is not enough: their answers still have to come back,
		// hence finishRequests.
		TestSupport.idleUntil(() -> received.size() == 2);
		finishRequests();
		// The trailing space is the empty GET body.
		assertEquals(true, received.contains("GET /rank?page=2 "));
		assertEquals(true, received.contains("POST /score user=7&score=900"));
	}

	@Test
	public void downloadSavesTheBodyOnlyWhenFound() throws IOException {
		received.clear();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		File saved = new File(activity.getCacheDir(), "data.bin");
		File missing = new File(activity.getCacheDir(), "none.bin");
		MainActivity.RequestDownload(21, base + "/files/data.bin", saved.getPath());
		MainActivity.RequestDownload(22, base + "/missing/none.bin", missing.getPath());
		// nothing listens on port 1: the engine hears a failure
		MainActivity.RequestGET("http://127.0.0.1:1/rank", 23);
		// The port-1 request never reaches the server, so only the two downloads count toward
		// received.
		TestSupport.idleUntil(() -> received.size() >= 2 && saved.exists());
		finishRequests();
		assertArrayEquals("answer to /files/data.bin".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(saved.toPath()));
		// The 404 answer still has a body, yet no file is written for it.
		assertFalse(missing.exists());
	}
}
