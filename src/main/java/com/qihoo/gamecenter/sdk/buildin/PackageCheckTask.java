/*
 * Background job started by UpgradeManager.startPackageCheck. It checks the SD-card copies of the
 * plugin jar and res.zip against the md5s in the upgrade info. It installs straight from the SD
 * card when both match, and otherwise hands the missing batch to downloadPackages.
 */
package com.qihoo.gamecenter.sdk.buildin;

import android.content.Context;

import org.json.JSONObject;

final class PackageCheckTask
	implements Runnable
{
	final Context context;
	final int versionCode;
	final JSONObject upgradeInfo;
	final String versionName;

	PackageCheckTask(Context context, int versionCode, JSONObject upgradeInfo, String versionName)
	{
		this.context = context;
		this.versionCode = versionCode;
		this.upgradeInfo = upgradeInfo;
		this.versionName = versionName;
	}

	@Override
	public final void run() {
		DownloadBatch downloadBatch = UpgradeManager.checkPackageFiles(context, versionCode, UpgradeManager.parseAddressMd5s(upgradeInfo), true);

		if (downloadBatch.isEmpty())
		{
			UpgradeManager.installFromSdCard(context, versionCode, versionName);
		}
		else
		{
			UpgradeManager.downloadPackages(context, downloadBatch, versionCode, versionName, upgradeInfo);
		}
	}
}
