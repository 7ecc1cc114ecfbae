/*
 * Sends GET or POST with a string map of form parameters, using a new DefaultHttpClient for each
 * call, and returns the response with its entity unread for the caller to consume.
 */
package com.norvonex.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Plain HTTP requests with form parameters. Redirects are not followed, so a caller can read the
 * Location header of a redirect itself.
 */
public class Requests {

	public static HttpResponse get(String url, Map<String, String> parameters) throws IOException {
		if (parameters != null && !parameters.isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(toPairs(parameters), "UTF-8");
		}
		return execute(new HttpGet(url));
	}
	
	public static HttpResponse post(String url, Map<String, String> parameters) throws IOException {
		HttpPost httpPost = new HttpPost(url);
		// A null map sends no body; an empty map sends an empty form body.
		if (parameters != null) {
			httpPost.setEntity(new UrlEncodedFormEntity(toPairs(parameters), "UTF-8"));
		}
		return execute(httpPost);
	}
	
	/**
	 * Pair order follows the map's iteration order, which a HashMap does not fix.
	 */
	private static List<BasicNameValuePair> toPairs(Map<String, String> parameters) {
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return pairs;
	}
	
	private static HttpResponse execute(HttpUriRequest request) throws IOException {
		// The request's parameters are replaced by a fresh set holding only this flag, so a 3xx
		// response is returned as it is.
		HttpParams noRedirectParams = new BasicHttpParams();
		noRedirectParams.setParameter("http.protocol.handle-redirects", false);
		request.setParams(noRedirectParams);
		return new DefaultHttpClient().execute(request);
	}
}
