/*
 * One action applied to a chosen MoyoUser, reporting into the given console view.
 */
package com.norvonex.moyosdk.p360.main;

import android.widget.TextView;

import com.norvonex.moyosdk.common.moyodata.MoyoUser;

interface IMoyoFriendAction {
    void doAction(MainActivity mainActivity, TextView consoleTextView, MoyoUser moyoUser);
}
