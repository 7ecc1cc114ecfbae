/*
 * HTTP callback for the upgrade query sent by UpgradeManager.checkUpgrade; both outcomes clear
 * checkingInProgress so a later checkUpgrade can send a new query.
 */
package com.qihoo.gamecenter.sdk.buildin;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.buildin.interfaces.HttpCallback;

import org.json.JSONObject;

final class UpgradeCallback
	implements HttpCallback
{
	final Activity activity;

	UpgradeCallback(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onError(String message)
	{
		UpgradeManager.checkingInProgress = false;
	}

	@Override
	public final void onLoad(JSONObject response)
	{
		UpgradeManager.handleUpgradeResponse(activity, response);
		UpgradeManager.checkingInProgress = false;
	}
}
