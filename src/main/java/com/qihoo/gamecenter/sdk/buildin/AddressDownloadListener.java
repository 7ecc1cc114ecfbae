package com.qihoo.gamecenter.sdk.buildin;

import android.content.Context;

import java.io.File;

import org.json.JSONObject;

/**
 * Completion counter shared by every file download of one upgrade batch. Each finished or
 * abandoned download calls run, and only the call that brings completedCount up to the batch size
 * checks the files' md5s. When they match, an SD-card download is installed and old packages
 * pruned, and an internal download has its resources copied and its record saved. A failed check
 * or copy deletes the download directory held in tempPath.
 */
final class AddressDownloadListener
	implements Runnable
{
	final DownloadBatch batch;
	final Context context;
	final int versionCode;
	final JSONObject upgradeInfo;
	final boolean onSdCard;
	final String versionName;
	final String tempPath;
	int completedCount;

	AddressDownloadListener(DownloadBatch downloadBatch, Context context, int versionCode, JSONObject upgradeInfo, boolean onSdCard, String versionName, String tempPath)
	{
		batch = downloadBatch;
		this.context = context;
		this.versionCode = versionCode;
		this.upgradeInfo = upgradeInfo;
		this.onSdCard = onSdCard;
		this.versionName = versionName;
		this.tempPath = tempPath;
		completedCount = 0;
	}

	@Override
	public final void run() {
		++completedCount;
		// With two batch items, the first run raises completedCount to 1 and returns; the second
		// raises it to 2 and starts the check.
		if (batch.items.size() == completedCount) {
			if (UpgradeManager.checkPackageFiles(context, versionCode, UpgradeManager.parseAddressMd5s(upgradeInfo), onSdCard).isEmpty()) {
				if (onSdCard) {
					UpgradeManager.installFromSdCard(context, versionCode, versionName);
					UpgradeManager.pruneOldPackages();
				} else if (UpgradeManager.copyPackageFiles(context, versionCode, false)) {
					// Both modification times are read after the copy so the saved record matches
					// the files now in place.
					long resDirLastModified = new File(UpgradePaths.resDir(context, versionCode)).lastModified();
					long internalPackageLastModified = new File(UpgradePaths.internalPackagePath(context, versionCode)).lastModified();
					UpgradeManager.saveUpgradeRecord(context, versionCode, versionName, resDirLastModified, internalPackageLastModified);
				} else {
					FileUtil.delete(new File(tempPath));
				}
			}
			else FileUtil.delete(new File(tempPath));
		}
	}
}
