package com.norvonex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: waits for work on background threads and the main looper.
 */
public final class TestSupport {

	/** Idles the main looper until the condition holds; fails after 20 s. */
	public static void idleUntil(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Starts the Moyo server stand-in and points the SDKs (moyo.base.url) and the SMS billing
	 * stand-in's notify address (mm.sms.notify.url) at it.
	 */
	public static moyoserver.MoyoServer startMoyoServer() {
		moyoserver.MoyoServer server = moyoserver.MoyoServer.start();
		System.setProperty("moyo.base.url", server.baseUrl());
		System.setProperty("mm.sms.notify.url", server.baseUrl() + "pg/pgsms/notify");
		return server;
	}

	/**
	 * Plays the browser on a stand-in server page: loads it (with the Authorization header when
	 * given), posts its form with the hidden fields plus the typed ones, and returns the redirect's
	 * Location (null when the server answered with a page instead).
	 */
	public static String submitForm(String pageUrl, String authorization, java.util.Map<String, String> typed) {
		try {
			java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(pageUrl).openConnection();
			if (authorization != null) {
				page.setRequestProperty("Authorization", authorization);
			}
			String html = new String(page.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
			java.util.regex.Matcher action = java.util.regex.Pattern.compile("<form method=\"post\" action=\"([^\"]*)\"").matcher(html);
			if (!action.find()) {
				throw new AssertionError("no form on " + pageUrl + ":\n" + html);
			}
			java.util.Map<String, String> fields = new java.util.LinkedHashMap<String, String>();
			java.util.regex.Matcher hidden = java.util.regex.Pattern.compile("type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(html);
			while (hidden.find()) {
				fields.put(hidden.group(1), hidden.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
			}
			fields.putAll(typed);
			StringBuilder body = new StringBuilder();
			for (java.util.Map.Entry<String, String> field : fields.entrySet()) {
				body.append(body.length() == 0 ? "" : "&").append(java.net.URLEncoder.encode(field.getKey(), "UTF-8"))
						.append('=').append(java.net.URLEncoder.encode(field.getValue(), "UTF-8"));
			}
			java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(new java.net.URL(pageUrl), action.group(1)).openConnection();
			post.setInstanceFollowRedirects(false);
			post.setRequestMethod("POST");
			post.setDoOutput(true);
			post.getOutputStream().write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
			post.getResponseCode();
			return post.getHeaderField("Location");
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
