/*
 * Sends a fixed invitation message to one friend the user picks. On click, if MainActivity's
 * invitableFriend is set, it builds a MoyoUserAdapter over that list and shows it in an
 * AlertDialog. The dialog's item clicks go to a TargetSelectListener, along with an action that
 * sends the message to the given MoyoUser through the client. While the list is still null, the
 * click only prints a hint on the console.
 */
package com.norvonex.moyosdk.p360.main;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.MessageType;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.MoyoMessage;
import com.norvonex.moyosdk.common.moyodata.MoyoNull;
import com.norvonex.moyosdk.common.moyodata.MoyoUser;
import com.norvonex.moyosdk.p360.MoyoClientP360;

class SendMessageButtonOnClickListener implements View.OnClickListener {

    private MainActivity mActivity;
    private TextView mConsoleTextView;

    public SendMessageButtonOnClickListener(MainActivity activity, TextView consoleTextView) {
        mActivity = activity;
        mConsoleTextView = consoleTextView;
    }

    @Override
    public void onClick(View v) {
        if (mActivity.invitableFriend != null) {
            MoyoUserAdapter adapter = new MoyoUserAdapter(mActivity, mActivity.invitableFriend);
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle("select target user");
            // setAdapter registers TargetSelectListener as the dialog's item-click listener, which
            // Android's DialogInterface.OnClickListener requires. It is given the activity, the
            // console, this same adapter, and the sending action.
            builder.setAdapter(adapter, new TargetSelectListener(mActivity, mConsoleTextView, adapter, new IMoyoFriendAction() {
                @Override
                public void doAction(MainActivity activity, TextView textView, MoyoUser target) {
                    MoyoClientP360 client = MoyoClientP360.getInstance();
                    // Each message has the same text and the INVITATION type; only the target
                    // changes with the selection.
                    MoyoMessage message = new MoyoMessage("Hello, World!", target, MessageType.INVITATION);
                    // The callbacks write to this listener's own console field, not to the
                    // textView argument passed into doAction.
                    client.sendMessage(mActivity, message, new MoyoListener<MoyoNull>() {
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
            // show only opens the picker; the send call lives in the action above and does not run
            // at this point.
            builder.show();
        } else {
            mConsoleTextView.setText("call getFriend first!");
        }
    }
}
