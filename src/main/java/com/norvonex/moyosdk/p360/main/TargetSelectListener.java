/*
 * Turns a tap on a row of the target picker into an IMoyoFriendAction call on the user at that
 * row, passing the stored activity and console view along.
 */
package com.norvonex.moyosdk.p360.main;

import android.content.DialogInterface;
import android.widget.TextView;

/**
 * The target picker's row click: runs the action on the user of the tapped row.
 */
class TargetSelectListener implements DialogInterface.OnClickListener {

    private MainActivity mActivity;
    private TextView mConsoleTextView;
    private MoyoUserAdapter mAdapter;
    private IMoyoFriendAction mAction;

    public TargetSelectListener(MainActivity activity, TextView consoleTextView, MoyoUserAdapter adapter, IMoyoFriendAction action) {
        mActivity = activity;
        mConsoleTextView = consoleTextView;
        mAdapter = adapter;
        mAction = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row's position and is used directly as the adapter index.
        mAction.doAction(mActivity, mConsoleTextView, mAdapter.getItem(which));
    }
}
