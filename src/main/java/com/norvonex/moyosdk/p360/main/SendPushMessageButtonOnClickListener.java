/*
 * Sends a fixed invitation as a push message to one friend the user picks. On click, if
 * MainActivity's invitableFriend is set, it shows that list through a MoyoUserAdapter in an
 * AlertDialog. The dialog's item clicks go to a TargetSelectListener, along with an action that
 * pushes the message to the given MoyoUser. While the list is still null, only a console hint is
 * printed.
 */
package com.norvonex.moyosdk.p360.main;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.MessageType;
import com.norvonex.moyosdk.common.MoyoClient;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.MoyoMessage;
import com.norvonex.moyosdk.common.moyodata.MoyoNull;
import com.norvonex.moyosdk.common.moyodata.MoyoUser;
import com.norvonex.moyosdk.p360.MoyoClientP360;

class SendPushMessageButtonOnClickListener implements View.OnClickListener {

    private MainActivity mActivity;
    private TextView mConsoleTextView;

    public SendPushMessageButtonOnClickListener(MainActivity activity, TextView consoleTextView) {
        mActivity = activity;
        mConsoleTextView = consoleTextView;
    }

    @Override
    public void onClick(View v) {
        if (mActivity.invitableFriend != null) {
            MoyoUserAdapter adapter = new MoyoUserAdapter(mActivity, mActivity.invitableFriend);
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle("select target user");
            // The adapter passed to TargetSelectListener is the same one the dialog shows, so both
            // work from the invitableFriend list.
            builder.setAdapter(adapter, new TargetSelectListener(mActivity, mConsoleTextView, adapter, new IMoyoFriendAction() {
                @Override
                public void doAction(MainActivity activity, TextView textView, MoyoUser target) {
                    // The variable is typed as the common MoyoClient, so sendPushMessage is
                    // reached through that base type rather than through MoyoClientP360.
                    MoyoClient client = MoyoClientP360.getInstance();
                    // Same fixed text and INVITATION type for every target; only the selected user
                    // varies.
                    MoyoMessage message = new MoyoMessage("Hello, World!", target, MessageType.INVITATION);
                    client.sendPushMessage(mActivity, message, new MoyoListener<MoyoNull>() {
                        @Override
                        public void onSuccess(MoyoNull result) {
                            mConsoleTextView.setText("send message success");
                        }

                        @Override
                        public void onFailure(Failure failure) {
                            mConsoleTextView.setText("send message failed:\n" + failure.toString());
                        }
                    });
                }
            }));
            // Opening the dialog sends nothing yet; the push call sits inside the action above.
            builder.show();
        } else {
            // Reached whenever invitableFriend is null, so no dialog is built and no client call
            // is made.
            mConsoleTextView.setText("call getFriend first!");
        }
    }
}
