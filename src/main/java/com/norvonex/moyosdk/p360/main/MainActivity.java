/*
 * Hosts a demo screen for the Moyo client. onCreate inflates activity_main, looks up a console
 * text view and 22 buttons, attaches a separate click-listener object to each button, and then
 * builds a MoyoConfig and starts client initialization. Each listener gets the console, and all
 * but one also get this activity, so it can report the outcome of its client call by replacing the
 * console text. The toolbar, gameFriend and invitableFriend fields are package-private so that
 * listeners in the same package can read and overwrite them between clicks.
 */
package com.norvonex.moyosdk.p360.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.MoyoConfig;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.MoyoToolbar;
import com.norvonex.moyosdk.common.moyodata.MoyoFriendList;
import com.norvonex.moyosdk.common.moyodata.MoyoNull;
import com.norvonex.moyosdk.p360.MoyoClientP360;
import com.norvonex.moyosdk.p360.R;

public class MainActivity extends Activity {

    static String LOGGING_TAG = "Moyo only demo";
    /**
     * Shared output area for the init callback and for the listeners given it. They write with
     * setText, so each new result replaces the previous one instead of appending to it.
     */
    private TextView consoleTextView;

    private Button loginButton;
    private Button logoutButton;

    private Button getUserDataButton;

    private Button checkSinaWeiboBindedButton;
    private Button bindSinaWeiboButton;

    private Button refreshUserDataButton;

    private Button getGameFriendButton;
    private Button getInvitableFriendButton;

    private Button sendMessageButton;

    private Button sendPushMessageButton;

    private Button paymentStartButton;

    private Button isSmsPaymentAvailableButton;
    private Button smsPaymentStartButton;
    private Button smsPaymentStartTestFailureButton;
    private Button smsPaymentStartTestSuccessButton;

    private Button showExitPageButton;
    private Button showPausePageButton;

    private Button getToolbarButton;
    private Button showToolbarButton;
    private Button hideToolbarButton;
    private Button recycleToolbarButton;
    /**
     * Toolbar shared with the toolbar listeners. It starts null, and the recycle listener sets it
     * back to null after recycling. The show and recycle listeners handle a null value by catching
     * the resulting NullPointerException and asking for getToolbar first.
     */
    MoyoToolbar toolbar;

    private Button destroyButton;
    /**
     * Friend lists shared with the listeners. The send-message and send-push listeners read
     * invitableFriend, print a hint while it is null, and otherwise pass it directly as the list
     * behind their selection dialog's adapter.
     */
    MoyoFriendList gameFriend;
    MoyoFriendList invitableFriend;

    /**
     * 活动创建时调用：绑定控件和监听器，并初始化 Moyo 客户端。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below; otherwise the lookups find
        // no views and return null.
        setContentView(R.layout.activity_main);

        // 1. 绑定控件
        consoleTextView = (TextView) findViewById(R.id.consoleTextView);
        consoleTextView.setMovementMethod(new ScrollingMovementMethod());   // 设置textview可滚动

        // findViewById returns null for an id that activity_main lacks, and that would only show
        // up as a NullPointerException when the listener is attached below. The ids here and in
        // the layout must therefore stay in step.
        loginButton = (Button) findViewById(R.id.loginButton);
        logoutButton = (Button) findViewById(R.id.logoutButton);

        getUserDataButton = (Button) findViewById(R.id.getUserDataButton);

        checkSinaWeiboBindedButton = (Button) findViewById(R.id.checkSinaWeiboBindedButton);
        bindSinaWeiboButton = (Button) findViewById(R.id.bindSinaWeiboButton);

        refreshUserDataButton = (Button) findViewById(R.id.refreshUserDataButton);

        getGameFriendButton = (Button) findViewById(R.id.getGameFriendButton);
        getInvitableFriendButton = (Button) findViewById(R.id.getInvitableFriendButton);

        sendMessageButton = (Button) findViewById(R.id.sendMessageButton);

        sendPushMessageButton = (Button) findViewById(R.id.sendPushMessageButton);

        paymentStartButton = (Button) findViewById(R.id.paymentStartButton);

        isSmsPaymentAvailableButton = (Button) findViewById(R.id.isSmsPaymentAvailableButton);
        smsPaymentStartButton = (Button) findViewById(R.id.smsPaymentStartButton);
        smsPaymentStartTestFailureButton = (Button) findViewById(R.id.smsPaymentStartTestFailureButton);
        smsPaymentStartTestSuccessButton = (Button) findViewById(R.id.smsPaymentStartTestSuccessButton);

        showExitPageButton = (Button) findViewById(R.id.showExitPageButton);
        showPausePageButton = (Button) findViewById(R.id.showPausePageButton);

        getToolbarButton = (Button) findViewById(R.id.getToolbarButton);
        showToolbarButton = (Button) findViewById(R.id.showToolbarButton);
        hideToolbarButton = (Button) findViewById(R.id.hideToolbarButton);
        recycleToolbarButton = (Button) findViewById(R.id.recycleToolbarButton);

        destroyButton = (Button) findViewById(R.id.destroyButton);

        // 2. 绑定监听器
        loginButton.setOnClickListener(new LoginButtonOnClickListener(this, consoleTextView));
        logoutButton.setOnClickListener(new LogoutButtonOnClickListener(this, consoleTextView));

        // Unlike the others, this listener is built from the console alone and gets no activity
        // reference.
        getUserDataButton.setOnClickListener(new GetUserDataButtonOnClickListener(consoleTextView));

        checkSinaWeiboBindedButton.setOnClickListener(new CheckSinaWeiboBindedButtonOnClickListener(this, consoleTextView));
        bindSinaWeiboButton.setOnClickListener(new BindSinaWeiboButtonOnClickListener(this, consoleTextView));

        refreshUserDataButton.setOnClickListener(new RefreshUserDataButtonOnClickListener(this, consoleTextView));

        getGameFriendButton.setOnClickListener(new GetGameFriendButtonOnClickListener(this, consoleTextView));
        getInvitableFriendButton.setOnClickListener(new GetInvitableFriendButtonOnClickListener(this, consoleTextView));

        sendMessageButton.setOnClickListener(new SendMessageButtonOnClickListener(this, consoleTextView));

        sendPushMessageButton.setOnClickListener(new SendPushMessageButtonOnClickListener(this, consoleTextView));

        paymentStartButton.setOnClickListener(new PaymentStartButtonOnClickListener(this, consoleTextView));

        isSmsPaymentAvailableButton.setOnClickListener(new IsSmsPaymentAvailableButtonOnClickListener(this, consoleTextView));
        smsPaymentStartButton.setOnClickListener(new SmsPaymentStartButtonOnClickListener(this, consoleTextView));
        smsPaymentStartTestFailureButton.setOnClickListener(new SmsPaymentStartTestFailureButtonOnClickListener(this, consoleTextView));
        smsPaymentStartTestSuccessButton.setOnClickListener(new SmsPaymentStartTestSuccessButtonOnClickListener(this, consoleTextView));

        showExitPageButton.setOnClickListener(new ShowExitPageButtonOnClickListener(this, consoleTextView));
        showPausePageButton.setOnClickListener(new ShowPausePageButtonOnClickListener(this, consoleTextView));

        // The toolbar listeners receive this MainActivity, not just an Activity, so they can read
        // and clear its toolbar field.
        getToolbarButton.setOnClickListener(new GetToolbarButtonOnClickListener(this, consoleTextView));
        showToolbarButton.setOnClickListener(new ShowToolbarButtonOnClickListener(this, consoleTextView));
        hideToolbarButton.setOnClickListener(new HideToolbarButtonOnClickListener(this, consoleTextView));
        recycleToolbarButton.setOnClickListener(new RecycleToolbarButtonOnClickListener(this, consoleTextView));

        destroyButton.setOnClickListener(new DestroyButtonOnClickListener(this, consoleTextView));


        // 3. 初始化
        int appId = 2;
        String appKey = "YOUR_APP_KEY";
        String appName = "df_360";
        boolean isLandscape = false;
        boolean isUsingSmsPg = true;
        boolean isUsingTestServer = false;
        // MoyoConfig takes these six values by position, so swapping two of the booleans would
        // still compile but silently change the configuration.
        MoyoConfig config = new MoyoConfig(appId, appKey, appName, isLandscape, isUsingSmsPg, isUsingTestServer);

        MoyoClientP360 client = MoyoClientP360.getInstance();
        MoyoListener<MoyoNull> listener = new MoyoListener<MoyoNull>() {
            @Override
            public void onSuccess(MoyoNull result) {
                // onSuccess carries only the empty MoyoNull result, so a fixed message is shown.
                consoleTextView.setText("init success");
            }

            @Override
            public void onFailure(Failure failure) {
                // The Failure's toString text is shown under the heading, replacing the progress
                // message.
                consoleTextView.setText("init failed:\n" + failure.toString());
            }
        };

        // The progress text is set before init is called, so a callback that fires during init is
        // not overwritten by this message afterwards.
        consoleTextView.setText("Moyo Client Initializing...");
        // init is called last, after every button already has its listener, so the buttons are
        // wired while initialization is still under way.
        client.init(this, config, listener);
    }
}
