/*
 * Offers three ways to log in and turns each into a token stored on MoyoOAuthClient. The Moyo and
 * Weibo buttons both open MoyoLoginActivity for a result and differ only in the weibo extra. A
 * returned code is exchanged for a token in the background, and the login listener is told the
 * outcome before this activity closes. The guest button starts a guest-join task unless a request
 * is flagged as in progress. Layout and view ids are looked up by name in the package given by the
 * package_name extra.
 */
package com.norvonex.moyosdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;
import com.norvonex.utils.AndroidUtility;

/**
 * Login chooser. Its finish() reports userCanceled whenever no token is held and no failure was
 * reported, so every success path must store the token before this activity finishes.
 */
public class NativeLoginActivity extends Activity{
	
	private Button  moyoLoginButton, guestLoginButton, sinaWeiboLoginButton;
	
	/**
	 * Checked before a guest join is started. The failure branch of onActivityResult sets it back
	 * to false.
	 */
	boolean requesting = false;
	
	@Override
	public void finish() {
		MoyoOAuthClient moyoOAuthClient = MoyoOAuthClient.getInstance();
		// A failure already reported clears the listener, so it is not told again.
		if (!(moyoOAuthClient.isLoggedIn()) && moyoOAuthClient.mLoginListener != null) {
			moyoOAuthClient.mLoginListener.onFailure(new Failure(FailureType.userCanceled, "user canceled login"));
		}
		super.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, which is why these calls lead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = getIntent();
		String packageName = intent.getStringExtra("package_name");
		
        super.onCreate(savedInstanceState);
        // Resources are resolved by name at run time, so the host app must ship a layout and ids
        // with exactly these names.
        setContentView(AndroidUtility.getResourseIdByName(packageName,"layout","moyo_activity_native_login"));
        moyoLoginButton = (Button) findViewById(AndroidUtility.getResourseIdByName(packageName, "id", "moyo_login_button"));
        sinaWeiboLoginButton = (Button) findViewById(AndroidUtility.getResourseIdByName(packageName, "id", "sina_weibo_button"));
        guestLoginButton = (Button) findViewById(AndroidUtility.getResourseIdByName(packageName, "id", "guest_login_button"));
        moyoLoginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NativeLoginActivity.this, MoyoLoginActivity.class);
				// The app id travels as a string extra and is passed through unchanged as
				// client_id.
				intent.putExtra("client_id", getIntent().getStringExtra("moyo_app_id"));
				intent.putExtra("weibo", "false");
				startActivityForResult(intent, Constants.activityRequestCode);
			}
		});
        sinaWeiboLoginButton.setOnClickListener(new OnClickListener() {
        	@Override
			public void onClick(View v) {
				Intent intent = new Intent(NativeLoginActivity.this, MoyoLoginActivity.class);
				intent.putExtra("client_id", getIntent().getStringExtra("moyo_app_id"));
				intent.putExtra("weibo", "true");
				startActivityForResult(intent, Constants.activityRequestCode);
			}
		});
        
        guestLoginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!requesting) {
                	new GuestJoinAsyncTask(NativeLoginActivity.this).execute(getIntent().getStringExtra("moyo_app_id"));
                }
            }
        });
	}
	
		@Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);

	        // Only results for Constants.activityRequestCode are handled. Any result code other
	        // than RESULT_OK goes to the failure branch, which reads the error extra from data.
	        if (requestCode == Constants.activityRequestCode) {
	            if (resultCode == MoyoLoginActivity.RESULT_OK) {
	            	String code = data.getStringExtra("code");
	            	
	            	// Wraps the app's listener so this screen closes after either outcome. On
	            	// failure the listener is cleared after it is told, so the following finish()
	            	// sends no second userCanceled report. On success it is kept, and finish stays
	            	// quiet only if the task has already stored a token.
	            	MoyoListener<MoyoData> out = new MoyoListener<MoyoData>() {

						@Override
						public void onSuccess(MoyoData moyoResult) {
							MoyoOAuthClient.getInstance().mLoginListener.onSuccess(moyoResult);
			            	NativeLoginActivity.this.finish();
						}

						@Override
						public void onFailure(Failure reason) {
							MoyoOAuthClient.getInstance().mLoginListener.onFailure(reason);
							MoyoOAuthClient.getInstance().mLoginListener = null;
			            	NativeLoginActivity.this.finish();
						}
	            		
	            	};
	            	
	            	// Runs the code exchange in the background, given this activity and the
	            	// wrapper above.
	            	new GetAccessTokenFromAuthorizationCodeAsyncTask(NativeLoginActivity.this, out).execute(code);
	            } else {
	            	String errDesc = data.getStringExtra("error");
	            	requesting = false;
	            	// Reported as failedToGetAccessTokenFromMoyoServer with the login screen's
	            	// error text. The listener is then cleared before finish for the same reason
	            	// as in the wrapper.
	            	MoyoOAuthClient.getInstance().mLoginListener.onFailure(new Failure(FailureType.failedToGetAccessTokenFromMoyoServer, errDesc));
	            	MoyoOAuthClient.getInstance().mLoginListener = null;
	            	this.finish();
	            }
	        }
	    }
}
