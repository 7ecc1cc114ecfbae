/*
 * Full-screen login chooser offering Moyo account, Sina Weibo and guest login. The first two start
 * MoyoLoginActivity for a result, with the "weibo" extra choosing the mode, and an authorization
 * code returned with RESULT_OK is exchanged for a token by GetAccessTokenAsyncTask; guest login
 * runs GuestJoinAsyncTask. Outcomes are reported through MoyoOAuthClient.loginCallback, and
 * finish() itself reports USER_CANCELLED while a login is still under way, so leaving the screen
 * early still answers the caller.
 */
package com.norvonex.moyosdk.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.norvonex.moyosdk.common.moyodata.MoyoNull;
import com.norvonex.moyosdk.common.utils.AndroidUtility;

public class LoginMethodSelectActivity extends Activity
{
    private Button moyoLoginButton;
    private Button sinaWeiboLoginButton;
    private Button guestLoginButton;
    /**
     * Stops a second login from starting while one is pending; any button click sets it, and it is
     * cleared only when MoyoLoginActivity returns, because the guest path ends by finishing the
     * activity.
     */
    private boolean mRequesting;

    @Override
    public void finish()
    {
        MoyoOAuthClient client = MoyoOAuthClient.getInstance();

        // Cancellation is reported only when the client is not logged in but a login is under way;
        // in any other state finish() sends no callback.
        if (!client.isLoggedIn() && client.isDoingLogin())
        {
            // login was not completed
            client.loginCallback(new Failure(FailureType.USER_CANCELLED, "user canceled login"));
        }

        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        MoyoConfig config = MoyoConfig.getInitConfig();

        // Orientation follows the app's init config, e.g. a landscape game gets a landscape
        // chooser.
        if (config.isLandscape())
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must run before setContentView, because Android rejects window features that are
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mRequesting = false;

        // The layout and view IDs are resolved by name under the package named in the
        // "package_name" extra, not through compiled R constants.
        String packageName = getIntent().getStringExtra("package_name");

        this.setContentView(AndroidUtility.getResourseIdByName(packageName, "layout", "moyo_activity_native_login"));

        moyoLoginButton = (Button)findViewById(AndroidUtility.getResourseIdByName(packageName, "id", "moyo_login_button"));
        sinaWeiboLoginButton = (Button)findViewById(AndroidUtility.getResourseIdByName(packageName, "id", "sina_weibo_button"));
        guestLoginButton = (Button)findViewById(AndroidUtility.getResourseIdByName(packageName, "id", "guest_login_button"));

        moyoLoginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!mRequesting)
                {
                    mRequesting = true;

                    Intent intent = new Intent(LoginMethodSelectActivity.this, MoyoLoginActivity.class);
                    // false selects the Moyo account login; the Weibo button passes true.
                    intent.putExtra("weibo", false);

                    LoginMethodSelectActivity.this.startActivityForResult(intent, MoyoConstants.activityRequestCode);
                }
            }
        });

        sinaWeiboLoginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!mRequesting)
                {
                    mRequesting = true;

                    Intent intent = new Intent(LoginMethodSelectActivity.this, MoyoLoginActivity.class);
                    intent.putExtra("weibo", true);

                    LoginMethodSelectActivity.this.startActivityForResult(intent, MoyoConstants.activityRequestCode);
                }
            }
        });

        guestLoginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!mRequesting)
                {
                    mRequesting = true;

                    // MUST attempt client login asynchronously !
                    new GuestJoinAsyncTask(LoginMethodSelectActivity.this).execute();
                }
            }
        });
    }

    // Handles the result of the moyo login activity.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are ignored and leave mRequesting set.
        if (requestCode == MoyoConstants.activityRequestCode)
        {
            mRequesting = false;

            if (resultCode == Activity.RESULT_OK)
            {
                // The authorization code from MoyoLoginActivity is exchanged for an access token;
                // both outcomes report to loginCallback and then close this screen.
                String code = data.getStringExtra("code");

                MoyoListener<MoyoNull> listener = new MoyoListener<MoyoNull>()
                {
                    @Override
                    public void onSuccess(MoyoNull moyoResult)
                    {
                        MoyoOAuthClient client = MoyoOAuthClient.getInstance();
                        client.loginCallback(null);
                        
                        LoginMethodSelectActivity.this.finish();
                    }

                    @Override
                    public void onFailure(Failure reason)
                    {
                        MoyoOAuthClient client = MoyoOAuthClient.getInstance();
                        client.loginCallback(reason);
                        
                        LoginMethodSelectActivity.this.finish();
                    }
                };

                new GetAccessTokenAsyncTask(this, listener, GrantType.AUTHORIZATION_CODE, code).execute();
            }
            else
            {
                // Any non-OK result, including a cancel, is reported as MOYO_SDK_LEVEL_ERROR, with
                // the returned "error" text as the message.
                String error = data.getStringExtra("error");
                
                MoyoOAuthClient client = MoyoOAuthClient.getInstance();
                client.loginCallback(new Failure(FailureType.MOYO_SDK_LEVEL_ERROR, error));
                
                // loginCallback has already run here, so the USER_CANCELLED report in finish()
                // fires only if the client still counts as doing login.
                this.finish();
            }
        }
    }
}
