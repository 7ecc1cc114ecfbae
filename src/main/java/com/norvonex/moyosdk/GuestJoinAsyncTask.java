/*
 * Signs a guest up with the Moyo server in the background, then turns the redirect's authorization
 * code into a token that is stored and installed on the shared MoyoOAuthClient. doInBackground
 * returns null for success and a Failure for every other outcome, and onPostExecute branches on
 * that on the UI thread. On failure it reports to the client's login listener and closes the
 * activity. On success it shows a nickname dialog whose button passes the entered text to
 * NicknameProcessListener.
 */
package com.norvonex.moyosdk;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.utils.AndroidUtility;
import com.norvonex.utils.Requests;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

class GuestJoinAsyncTask extends AsyncTask<String, Void, Failure> {
	private NativeLoginActivity mNativeLoginActivity;

	
	public GuestJoinAsyncTask(NativeLoginActivity nativeLoginActivity) {
		mNativeLoginActivity = nativeLoginActivity;

	}
	
	@Override
	protected Failure doInBackground(String... params) {	
		// The activity's requesting flag is raised before the network call and is not lowered
		// anywhere in this task.
		mNativeLoginActivity.requesting = true;

		// The client id must be the first argument, and it is read before the try, so executing
		// with no argument throws instead of returning a Failure.
		String clientId = params[0];
		try {
			
			String requestUri = Constants.moyoBaseUrl + "auth/guestjoin";
			Map<String, String> httpParams = new HashMap<String, String>();
			httpParams.put("client_id", clientId);
			httpParams.put("redirect_uri", "/auth/sdkreturn");
			httpParams.put("response_type", "code");
			HttpResponse response = Requests.post(requestUri, httpParams);
			
			// The code comes from the redirect's Location header, so a response without that
			// header ends the join as a failure.
			Header h = response.getFirstHeader("Location");
			String location = (h == null) ? null : h.getValue();
			
			if(location == null) {
				return new Failure(FailureType.failedToGetAccessTokenFromMoyoServer, "http req failed");
			}
			// Example: Location "/auth/sdkreturn?code=abc&x=1" gives {code=abc, x=1}. Values are
			// not URL-decoded. A Location without '?' or a pair without '=' throws, ending in the
			// catch as localCodeThrewException.
			String rawQueryString = location.split("\\?")[1];
			String[] queryStrings = rawQueryString.split("&");
			HashMap<String, String> query = new HashMap<String, String>();
			for (String queryString : queryStrings) {
				String key = queryString.split("=")[0];
				String value = queryString.split("=")[1];
				query.put(key, value);
			}
			
			if(query.containsKey("code")) {
				String code = query.get("code");
				if(code != null) {
					MoyoOAuthClient client = MoyoOAuthClient.getInstance();
					// On success the token is saved to storage and set on the client before the
					// user info is fetched and cached with setMyUser. A null user still fails the
					// join, even though the token has already been saved.
					Token token = client.getAccessTokenFromAuthorizationCode(code);
					if(token != null) {
						token.saveTokenIntoExternalStorage(mNativeLoginActivity);
						client.mToken = token;
						client.setMyUser(client.getUserInfo());
						if (client.getMyUser() == null) {
							return new Failure(FailureType.failedToRetrieveData, "failed to get user info");
						} else {
							return null;
						}
						
					} else {
						return new Failure(FailureType.failedToGetAccessTokenFromMoyoServer, "failed to get access token");
					}
				} else {
					return new Failure(FailureType.failedToGetAccessTokenFromMoyoServer, "authorization code is null");
				}
			} else {
				return new Failure(FailureType.failedToGetAccessTokenFromMoyoServer, "query param doesn't contains \"code \"");
			}

		} catch (Exception e) {
			e.printStackTrace();
			return new Failure(FailureType.localCodeThrewException, "Exception occurred");
		}
	}
	
	
	/**
	 * The layout is looked up by name inside the package given in the intent's "package_name"
	 * extra, and the text field is found by its tag. The dialog cannot be cancelled, so leaving it
	 * means pressing the positive button.
	 */
	public static AlertDialog getNicknameDialog(NativeLoginActivity nativeLoginActivity) {
		String packageName = nativeLoginActivity.getIntent().getStringExtra("package_name");
		LayoutInflater inflater = nativeLoginActivity.getLayoutInflater();
		View nicknameDialogView = inflater.inflate(
				AndroidUtility.getResourseIdByName(packageName, "layout", "moyo_nickname_dialog"), null);
		EditText nickEditText = (EditText) nicknameDialogView.findViewWithTag("moyo_nick");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(nativeLoginActivity);
		builder.setMessage("玩家您好");
		builder.setCancelable(false);
		builder.setPositiveButton("输入", new NicknameProcessListener(nativeLoginActivity, nickEditText));
		AlertDialog nicknameDialog = builder.create();
		nicknameDialog.setView(nicknameDialogView);
		return nicknameDialog;
	}

	@Override
	protected void onPostExecute(Failure result) {

		
		// The listener is notified and then cleared on failure only. On success the activity stays
		// open so the nickname dialog can be shown on it.
		if(result != null) {
			MoyoOAuthClient.getInstance().mLoginListener.onFailure(result);
			MoyoOAuthClient.getInstance().mLoginListener = null;
			mNativeLoginActivity.finish();
		} else {
			AlertDialog nicknameDialog = getNicknameDialog(mNativeLoginActivity);
			nicknameDialog.show();
		}  
	}
	
}
