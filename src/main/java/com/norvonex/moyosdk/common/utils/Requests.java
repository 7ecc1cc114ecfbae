package com.norvonex.moyosdk.common.utils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Plain HTTP requests with form parameters. Redirects are not followed: callers read the
 * Location header themselves. The response is returned unread.
 */
public class Requests {

	/**
	 * Sends the parameters URL-encoded in the query string.
	 */
	public static HttpResponse get(String url, List<BasicNameValuePair> params) throws IOException, GeneralSecurityException {
		if (params != null && !params.isEmpty()) {
			url = url + "?" + URLEncodedUtils.format(params, "UTF-8");
		}
		return execute(new HttpGet(url));
	}

	/**
	 * Sends the parameters as a UTF-8 form body.
	 */
	public static HttpResponse post(String url, List<BasicNameValuePair> params) throws IOException, GeneralSecurityException {
		HttpPost request = new HttpPost(url);
		if (params != null) {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		}
		return execute(request);
	}

	private static HttpResponse execute(HttpUriRequest request) throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		client.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
		return client.execute(request);
	}
}
