package com.norvonex.moyosdk.common.utils;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.FailureType;
import com.norvonex.moyosdk.common.MoyoConstants;
import com.norvonex.moyosdk.common.MoyoItem;
import com.norvonex.moyosdk.common.Platform;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class consists exclusively of static methods to support Moyo SDK.
 */
public class MoyoUtility {
	
	/**
	 * Gets short platform name corresponding to this platform
	 * when it came to Moyo server, e.g. "monly" for Moyo payment.
	 *
	 * @param platform the platform
	 * @return the short platform name corresponding to this platform
	 * when it came to Moyo server, e.g. "monly" for Moyo payment
	 */
	public static String getPlatformNameString(Platform platform) {
		// Platforms without a case return null; a null platform makes the switch throw
		// NullPointerException.
		String platformName = null;
		switch ( platform ) {
		case platformMoyoOnly:
			platformName = "monly";
			break;
		case platformSMSOnly:
			platformName = "sonly";
			break;
		case platformXiaomi:
			platformName = "xiaomi";
			break;
		case platform91hiapk:
			platformName = "pg91";
			break;
		case platform360Market:
			platformName = "pg360";
			break;
		default:
			break;
		}
		
		return platformName;
	}

	/**
	 * To get string content of a response of Apache http client.</br>
	 * Read errors, 4xx, 5xx and other non 2xx / 3xx status codes result in Failure exception.
	 *
	 * @param response http response
	 * @return the http message string
	 * @throws Failure Moyo client failure object
	 */
	public static String getContentOfHttpResponseWithFailure( HttpResponse response ) throws Failure {
		// get content
		String content = getContentOfHttpResponseWithFailureEvenIfStautsCodeNotOk(response);

		// get status code
		int status = response.getStatusLine().getStatusCode();
		// The body is read before the status check so that failure messages can include it. 3xx
		// responses count as success and their body is returned as is.
		if ( 200 <= status && status < 400 ) {
			return content;
		} else if ( 400 <= status && status < 500 ) {
			throw new Failure( FailureType.MALFORMED_REQUEST_ERROR, "Bad request, http response body:\n" + content );
		} else if ( 500 <= status && status < 600 ) {
			throw new Failure( FailureType.INTERNAL_SERVER_ERROR, "Internal server error, http response body:\n" + content );
		} else {
			// Covers 1xx and anything from 600 up.
			throw new Failure( FailureType.UNKNOWN, "unknown status, status code: " + status + ", http response body:\n" + content );
		}
	}

	/**
	 * To get string content of a response of Apache http client.</br>
	 * Unlike getContentOfHttpResponseWithFailure, it will not complain if status code is not 2xx or 3xx.
	 *
	 * @param response the http response
	 * @return the http message string
	 * @throws Failure Moyo client failure object
	 */
	public static String getContentOfHttpResponseWithFailureEvenIfStautsCodeNotOk( HttpResponse response ) throws Failure {
		String content = null;
		
		try {
	        // The response must carry an entity; its content is returned as UTF-8 text.
	        InputStream instream = response.getEntity().getContent();
	        content = IOUtils.inputStreamToString(instream);
        } catch (IOException e) {
	        e.printStackTrace();
	        throw new Failure( FailureType.NATIVE_EXCEPTION, "io exception while getting content of http req" );
        }
		return content;
	}

	/**
	 * A wrapper of Requests.get() to handles Moyo client failure objects.
	 *
	 * @param requestUri request URI
	 * @param params request parameters
	 * @return the http response
	 * @throws Failure Moyo SDK Failure Objects
	 */
	public static HttpResponse getRequestWithFailure( String requestUri, List<BasicNameValuePair> params ) throws Failure {
		try {
	        // Both I/O and security exceptions become NATIVE_EXCEPTION with the cause attached, so
	        // callers handle a single Failure type.
	        return Requests.get( requestUri, params );
        } catch (IOException e) {
	        e.printStackTrace();
			throw new Failure( FailureType.NATIVE_EXCEPTION, "io exception while http req", e );
        } catch (GeneralSecurityException e) {
			e.printStackTrace();
			throw new Failure( FailureType.NATIVE_EXCEPTION, "security exception while http req", e );
		}
	}

	/**
	 * A wrapper of Requests.post() to handles Moyo client failure objects.
	 *
	 * @param requestUri request URI
	 * @param params request parameters
	 * @return the http response
	 * @throws Failure Moyo SDK Failure Objects
	 */
	public static HttpResponse postRequestWithFailure( String requestUri, List<BasicNameValuePair> params ) throws Failure {
		try {
	        return Requests.post( requestUri, params );
        } catch (IOException e) {
	        e.printStackTrace();
			throw new Failure( FailureType.NATIVE_EXCEPTION, "io exception while http req", e );
        } catch (GeneralSecurityException e) {
			e.printStackTrace();
			throw new Failure( FailureType.NATIVE_EXCEPTION, "security exception while http req", e );
		}
	}

	/**
	 * To get a json string, considering the possibility of given key not containing a string.</br>
	 * Instead of returning "null" string, when targeted value json is NULL, this method
	 * will return null.
	 *
	 * @param jsonRef target json object reference
	 * @param name the name mapping the string
	 * @return the string mapped by name, or null if target value is null (not "null")
	 * @throws JSONException the json exception
	 */
	public static String getStringConsideringNull( JSONObject jsonRef, String name ) throws JSONException {
		// The has() check is needed because isNull is also true for a missing key; without it a
		// missing name would return null instead of throwing JSONException.
		if ( jsonRef.has(name) && jsonRef.isNull(name) )
			return null;
		else
			return jsonRef.getString(name);
	}
	
	/**
	 * Likewise getStringConsideringNull, but this is an opt version of it.
	 *
	 * @param jsonRef target json object reference
	 * @param name string name
	 * @param fallback the default value to be returned in case of non-existent
	 * @return the string mapped by name, or null if target value is null (not "null"),
	 * or fallback if name is non-existent
	 */
	public static String optStringConsideringNull( JSONObject jsonRef, String name, String fallback ) {
		// Same has() guard: a missing name falls through to optString and yields fallback, while a
		// JSON null yields null.
		if ( jsonRef.has(name) && jsonRef.isNull(name) )
			return null;
		else
			return jsonRef.optString(name, fallback);
	}
	
	/**
	 * Queries the Moyo server for the item information of the given product id.
	 *
	 * @param appId the app id
	 * @param platform the platform, sent as the channel
	 * @param productId the product id
	 * @return the item information corresponding to productId
	 * @throws Failure the failure
	 */
	public static MoyoItem getMoyoItemInfo( int appId, Platform platform, String productId) throws Failure {
		MoyoItem result = null;
	
		//http request
		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		parameters.add(new BasicNameValuePair("product_id", productId));
		// The channel is sent as platform.toString(), not the short name from
		// getPlatformNameString.
		parameters.add(new BasicNameValuePair("channel", platform.toString() ) );
		// The app id goes out under the name "client_id".
		parameters.add(new BasicNameValuePair("client_id", Integer.toString(appId) ));
	
		String requestUri = MoyoConstants.moyoBaseUrl + "api/item/product_id";

		try {
			HttpResponse response = getRequestWithFailure( requestUri, parameters);
			
			// error status codes have already raised a Failure here
			String content = getContentOfHttpResponseWithFailure( response );
			JSONObject jsonObjectRef = new JSONObject(content);
	
			// "name" and "money" are required; both paycode keys must be present but may be JSON
			// null.
			String name = jsonObjectRef.getString("name");
			int money = jsonObjectRef.getInt("money");
			String china_telecom_paycode = getStringConsideringNull( jsonObjectRef, "china_telecom_paycode");
			String xiaomi_paycode = getStringConsideringNull( jsonObjectRef, "xiaomi_paycode");

			result = new MoyoItem(productId, name, money, china_telecom_paycode, xiaomi_paycode);

		} catch (JSONException ec) {
			ec.printStackTrace();
			throw new Failure( FailureType.MOYO_SDK_LEVEL_ERROR, "incomprehensible json data", ec );
		} catch ( Failure f) {
			throw f;
		}
	
		return result;
	}
	
	/**
	 * An util method of linear search.</br></br>
	 * 
	 * Returns the first element for which the comparator reports equality with the target, or null.
	 *
	 * @param strings the elements to search
	 * @param target the element to find
	 * @param selector the comparator deciding equality
	 * @return the first matching element, or null
	 */
	public static <T> T linearSearch( Iterable<T> strings, T target, Comparator<T> selector ) {
		// The comparator is only tested for 0, so any ordering works. The matching element from
		// the collection is returned, not target. A null result cannot tell a missing match from a
		// matching null element.
		for ( T str : strings ) {
			int result = selector.compare(str, target);
			if ( result == 0 )
				return str;
		}
		return null;
	}

}
