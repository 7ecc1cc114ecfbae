/*
 * Checks a remote server for a newer "pro" plugin package, then downloads, verifies and installs
 * it for use on the next app start. checkUpgrade either shows a dialog for a tip stored earlier or
 * posts device and version info to the upgrade URL. The reply comes back through UpgradeCallback
 * to handleUpgradeResponse, which either stores a tip for the next checkUpgrade or starts a
 * PackageCheckTask. That task and AddressDownloadListener verify files with checkPackageFiles,
 * fetch them through downloadPackages and downloadWithRetry, and finish with installFromSdCard or
 * copyPackageFiles plus saveUpgradeRecord. All state is static and shared: one FileDownloader,
 * per-URL retry counts and several flags.
 */
package com.qihoo.gamecenter.sdk.buildin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.buildin.utils.LogUtil;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpgradeManager
{
	/**
	 * A project "prompt" equal to this value makes handleUpgradeResponse ask the user through a
	 * stored tip instead of downloading silently.
	 */
	static String promptShowTip = "showtip";
	/**
	 * Number of download attempts per URL before downloadWithRetry stops retrying and reports the
	 * file as finished anyway.
	 */
	private static int maxDownloadRetries = 3;
	/**
	 * Number of entries pruneOldPackages leaves in the package directory.
	 */
	static int maxKeptPackages = 3;
	/**
	 * Zero means the value has not yet been read from preferences.
	 */
	private static int cachedProVersionCode = 0;
	static boolean upgradeTipPending = true;
	static boolean checkingInProgress = false;
	private static AlertDialog upgradeDialog = null;
	private static FileDownloader downloaderInstance = null;
	/**
	 * Maps each file URL to its count of failed attempts; an entry exists only while that URL is
	 * being retried.
	 */
	private static Hashtable retryCounts = new Hashtable();

	/**
	 * Reads the stored code once and caches it, defaulting to 149; if preferences hold 0, the
	 * cache stays at 0 and preferences are read again on every call.
	 */
	static int currentProVersionCode(Context context) {
		if (cachedProVersionCode == 0) {
			cachedProVersionCode = SharedPrefs.getInt(context, "current_pro_vercode", 149);
		}
		return cachedProVersionCode;
	}

	// Collects the package files that are missing or whose md5 does not match the expected one.
	static DownloadBatch checkPackageFiles(Context context, int versionCode, Map addressMd5Map, boolean onSdCard) {
		DownloadBatch downloadBatch = new DownloadBatch();
		String pluginMd5 = (String) addressMd5Map.get("qihoo_plugin.jar");
		String resZipMd5 = (String) addressMd5Map.get("res.zip");
		String packagePath;
		if (onSdCard)
			packagePath = UpgradePaths.sdCardPackagePath(versionCode);
		else
			packagePath = UpgradePaths.internalPackagePath(context, versionCode);
		String resZipPath;
		if (onSdCard)
			resZipPath = UpgradePaths.sdCardResPath(versionCode);
		else
			resZipPath = UpgradePaths.internalResPath(context, versionCode);
		File packageFile = new File(packagePath);
		File resZipFile = new File(resZipPath);
		// Both names are added together whenever either file is absent, has no expected md5 or
		// hashes differently, so an empty batch means both files exist and match; the md5 keys are
		// the lowercased names from parseAddressMd5s.
		if ((!packageFile.exists()) || (!resZipFile.exists()) || (pluginMd5 == null) || (!pluginMd5.equals(FileMd5.md5(packagePath))) || (resZipMd5 == null) || (!resZipMd5.equals(FileMd5.md5(resZipPath))))
		{
			downloadBatch.add("qihoo_plugin.jar");
			downloadBatch.add("res.zip");
		}
		return downloadBatch;
	}

	/**
	 * Maps each address entry's lowercased name to its md5, so a name of "Res.Zip" becomes the key
	 * "res.zip". Every exception is swallowed, so bad or missing data yields the entries read so
	 * far, or an empty map.
	 */
	static Map parseAddressMd5s(JSONObject upgradeInfo) {
		Map map = new HashMap();
		try {
			JSONArray addresses = upgradeInfo.getJSONArray("addresses");
			if ((addresses == null) || (addresses.length() == 0)) {
				return map;
			}
			for (int i = 0; i < addresses.length(); ++i) {
				String md5 = addresses.getJSONObject(i).getString("md5");
				map.put(addresses.getJSONObject(i).getString("name").toLowerCase(), md5);
			}
		} catch (Exception e) {
		}
		return map;
	}

	/**
	 * Clears the shared downloader's callback and all retry counts; checkUpgrade sets a fresh
	 * callback before its next query.
	 */
	public static void resetState() {
		if (downloaderInstance != null) {
			downloaderInstance.callback = null;
		}
		retryCounts.clear();
	}

	/**
	 * Does one of two things per call. If an earlier handleUpgradeResponse stored a tip, it shows
	 * the upgrade dialog, or drops the tip when the default package versions are not 149 and 15.
	 * If no tip is stored, it sends a new upgrade query unless one is already running. callback
	 * gets onFinished(null) right away on every path except the shown dialog, whose listeners
	 * receive it instead.
	 */
	public static void checkUpgrade(final Activity activity, boolean isWebview, IDispatcherCallback callback) {
		UpgradeTipInfo tipInfo = UpgradeTipInfo.load(activity);
		if (tipInfo != null) {
			int defaultProPackageVersion = SharedPrefs.getInt(activity, "default_pro_package_ver", 0);
			int defaultBuildinPackageVersion = SharedPrefs.getInt(activity, "default_buildin_package_ver", 0);
			boolean isMergedPackage = (defaultProPackageVersion == 149) && (defaultBuildinPackageVersion == 15);
			if (!isMergedPackage) {
				UpgradeTipInfo.clear(activity);
				if (callback != null)
					callback.onFinished(null);
			}
			else 
			{
				// A finishing activity or a dialog already on screen ends the call without
				// clearing the tip, so a later call can still show it.
				if ((activity.isFinishing()) || ((upgradeDialog != null) && (upgradeDialog.isShowing()))) {
					if (callback != null)
						callback.onFinished(null);
					return;
				}
				upgradeTipPending = false;

				String appName = null;
				try {
					appName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).applicationInfo.loadLabel(activity.getPackageManager()).toString();
				} catch (Exception e) {
				}
				int pro_version_code = tipInfo.versionCode;
				String pro_version_name = tipInfo.versionName;
				final JSONObject pro_project = tipInfo.upgradeInfo;
				
				int titlePadding = FileUtil.dpToPx(activity, 6);

				LinearLayout titleLayout = new LinearLayout(activity);
				titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				titleLayout.setOrientation(LinearLayout.VERTICAL);
				titleLayout.setPadding(0, titlePadding, 0, titlePadding);

				TextView titleTextView = new TextView(activity);
				titleTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				titleTextView.setText("《" + appName + "》升级提示");
				titleTextView.setSingleLine();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
				titleTextView.setTextColor(activity.getResources().getColor(android.R.color.primary_text_dark));
				titleLayout.addView(titleTextView);

				long size = 0L;
				try {
					// size is multiplied by 1024 before formatting, so 2048 becomes 2,097,152; a
					// missing or unreadable size shows as 0.
					size = pro_project.getLong("size") * 1024L;
				} catch (Exception e) {
				}
				TextView titleSecondTextView = new TextView(activity);
				titleSecondTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				titleSecondTextView.setText("升级包大小(" + FileUtil.formatSize(size) + ")");
				titleSecondTextView.setSingleLine();
				titleSecondTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
				titleSecondTextView.setTextColor(activity.getResources().getColor(android.R.color.secondary_text_dark));
				titleLayout.addView(titleSecondTextView);

				TextView titleThirdTextView = new TextView(activity);
				titleThirdTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				titleThirdTextView.setText("(下次启动应用时生效)");
				titleThirdTextView.setSingleLine();
				titleThirdTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
				titleThirdTextView.setTextColor(activity.getResources().getColor(android.R.color.secondary_text_dark));
				titleLayout.addView(titleThirdTextView);

				LinearLayout contentLayout = new LinearLayout(activity);
				// In the webview layout the content fills its parent instead of wrapping its
				// children.
				if (isWebview)
					contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				else
					contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				contentLayout.setOrientation(LinearLayout.VERTICAL);

				ScrollView scrollView = new ScrollView(activity);
				float scrollHeightDp = 180.0f;
				if (isWebview)
					scrollHeightDp = 95.0f;
				int scrollViewHeight = FileUtil.dpToPx(activity, scrollHeightDp);

				// Each feature string becomes one line of text; a missing or malformed "feature"
				// array leaves the list empty or partly filled.
				StringBuilder featureText = new StringBuilder();
				try {
					JSONArray feature = pro_project.getJSONArray("feature");
					for (int j = 0; j < feature.length(); ++j) {
						featureText.append(feature.getString(j)).append("\n");
					}
				} catch (Exception e) {
				}
				int pxPaddingLeft = FileUtil.dpToPx(activity, 15);
				int pxPaddingTop = FileUtil.dpToPx(activity, 10);
				int pxLineSpacing = FileUtil.dpToPx(activity, 3);
				contentLayout.setPadding(pxPaddingLeft, pxPaddingTop, pxPaddingLeft, 0);
				LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// Weight 1 gives the scroll area the height left over above the checkbox.
				scrollLayoutParams.weight = 1.0f;

				TextView featureTextView = new TextView(activity);
				featureTextView.setText(featureText.toString());
				featureTextView.setLineSpacing(pxLineSpacing, 1.0f);
				featureTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
				featureTextView.setTextColor(activity.getResources().getColor(android.R.color.secondary_text_dark));
				scrollView.addView(featureTextView);

				final CheckBox checkBox = new CheckBox(activity);
				checkBox.setText("不再提示本次升级");
				checkBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
				checkBox.setTextColor(activity.getResources().getColor(android.R.color.secondary_text_dark));
				checkBox.setDuplicateParentStateEnabled(true);
				contentLayout.addView(scrollView, scrollLayoutParams);
				contentLayout.addView(checkBox);

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setCustomTitle(titleLayout);
				builder.setView(contentLayout);
				// The positive button reads "later" and the negative one "upgrade in background";
				// both listeners receive the checkbox, the offered version and the caller's
				// callback.
				builder.setPositiveButton("下次再说", new PositiveClickListener(checkBox, activity, pro_version_code, callback));
				builder.setNegativeButton("后台升级", new NegativeClickListener(checkBox, activity, pro_version_code, pro_version_name, pro_project, callback));
				builder.setOnCancelListener(new CancelListener(callback));
				builder.setCancelable(true);
				upgradeDialog = builder.create();
				upgradeDialog.show();

				// The stored tip is cleared once the dialog is shown, so one stored tip yields one
				// dialog.
				UpgradeTipInfo.clear(activity);
			}
		} else {
			UpgradeCallback upgradeCallback = new UpgradeCallback(activity);
			try {
				// checkingInProgress stops overlapping queries; UpgradeCallback clears it on a
				// reply or an error, and the catch below clears it if building or starting the
				// request throws.
				if (!checkingInProgress) {
					checkingInProgress = true;
					JSONObject mobileInfo = new JSONObject();
					mobileInfo.put("appid", Matrix.getAppKey(activity));
					String device = FileUtil.getImei(activity);
					// An empty or missing IMEI falls back to another device id, so the "imei"
					// field always has a value.
					if ((device == null) || ("".equals(device)))
						device = FileUtil.getFallbackId(activity);
					mobileInfo.put("imei", device);
					mobileInfo.put("screen", ScreenSize.width + "," + ScreenSize.height);
					mobileInfo.put("product", Build.PRODUCT);
					mobileInfo.put("sdk", String.valueOf(Build.VERSION.SDK_INT));

					JSONObject in = new JSONObject();
					// "in" describes this built-in SDK (code 15) and "outs" the installed pro
					// package, whose name and code come from preferences with the defaults
					// "E1.1.1" and 149.
					in.put("version_name", "1.2");
					in.put("version_code", String.valueOf(15));
					mobileInfo.put("in", in);

					JSONArray outs = new JSONArray();
					JSONObject project = new JSONObject();
					project.put("version_name", SharedPrefs.getString(activity, "current_pro_vername", "E1.1.1"));
					project.put("version_code", String.valueOf(currentProVersionCode(activity)));
					project.put("project", "pro");
					outs.put(0, project);

					mobileInfo.put("outs", outs);
					ArrayList params = new ArrayList();
					params.add(new BasicNameValuePair("mobileInfo", mobileInfo.toString()));
					FileDownloader fileDownloader = getDownloader(activity);
					fileDownloader.callback = upgradeCallback;
					DownloadListener downloadListener = new DownloadListener(fileDownloader);
					// The query runs on its own thread, so the callback below fires without
					// waiting for the reply.
					new DownloadThread(fileDownloader, "https://relation.gamebox.360.cn/system/upgrade", params, downloadListener).start();
				}
			} catch (Exception e) {
				checkingInProgress = false;
			}
			if (callback != null)
				callback.onFinished(null);
		}
	}

	// Copies the downloaded package from the SD card to internal storage and unpacks its resources.
	static void installFromSdCard(Context context, int versionCode, String versionName) {
		File baseDir = new File(UpgradePaths.baseDir(context) + versionCode);
		if (!baseDir.exists()) {
			baseDir.mkdirs();
		}
		File internalPackageFile = new File(UpgradePaths.internalPackagePath(context, versionCode));
		if (internalPackageFile.exists()) {
			internalPackageFile.delete();
		}
		// The jar is copied first and its modification time captured before the resources are
		// copied; any failed copy deletes the whole versioned directory, so no partly installed
		// version remains.
		if (FileUtil.copy(new File(UpgradePaths.sdCardPackagePath(versionCode)), internalPackageFile)) {
			long lastModified = internalPackageFile.lastModified();
			if (copyPackageFiles(context, versionCode, true)) {
				saveUpgradeRecord(context, versionCode, versionName, new File(UpgradePaths.resDir(context, versionCode)).lastModified(), lastModified);
			} else {
				FileUtil.delete(baseDir);
			}
		} else {
			FileUtil.delete(baseDir);
		}
	}

	/**
	 * Works with handleUpgradeResponse: when a later offer has this same version code, ignore set
	 * to true skips the package check and false lets it run without a dialog.
	 */
	static void saveIgnoreChoice(Context context, int versionCode, boolean ignore) {
		SharedPrefs.putInt(context, "ignore_pro_vercodea", versionCode);
		SharedPrefs.putBoolean(context, "ignore_pro_upgrade", ignore);
	}

	/**
	 * Files go to the SD card only when external storage is mounted and has room for the reported
	 * size times 1024; otherwise they go to internal storage. The target directory is deleted
	 * first so leftovers from an earlier attempt do not mix in. One AddressDownloadListener serves
	 * all addresses so it can count completions across them.
	 */
	static void downloadPackages(Context context, DownloadBatch downloadBatch, int versionCode, String versionName, JSONObject upgradeInfo) {
		long size = 0L;
		try {
			size = upgradeInfo.getLong("size") * 1024L;
		} catch (Exception e) {
		}
		boolean onSdCard;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && FileUtil.hasEnoughSpace(size))
			onSdCard = true;
		else
			onSdCard = false;
		String dir;
		if (onSdCard)
			dir = UpgradePaths.sdCardDir(versionCode);
		else
			dir = UpgradePaths.internalDir(context, versionCode);
		File file = new File(dir);
		if (file.exists()) {
			FileUtil.delete(file);
		}
		AddressDownloadListener addressDownloadListener = new AddressDownloadListener(downloadBatch, context, versionCode, upgradeInfo, onSdCard, versionName, dir);
		try
		{
			JSONArray jsonArray = upgradeInfo.getJSONArray("addresses");
			for (int i = 0; i < jsonArray.length(); ++i) {
				String url = jsonArray.getJSONObject(i).getString("url");
				String md5 = jsonArray.getJSONObject(i).getString("md5");
				// Each file is saved under its lowercased name, the same key checkPackageFiles
				// uses to look up its md5.
				downloadWithRetry(context, url, dir, jsonArray.getJSONObject(i).getString("name").toLowerCase(), md5, addressDownloadListener);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * For a URL that keeps failing, the count goes 0, 1, 2, 3 through recursive calls; at 3 the
	 * entry is removed and runnable runs, so three attempts happen before the listener is told.
	 * Success and exceptions also remove the count and run runnable, so the listener counts the
	 * file either way and its md5 check decides the outcome.
	 */
	static void downloadWithRetry(Context context, String fileUrl, String dir, String filename, String md5, Runnable runnable) {
		try {
			if (!retryCounts.containsKey(fileUrl)) {
				retryCounts.put(fileUrl, Integer.valueOf(0));
			}
			if (((Integer) retryCounts.get(fileUrl)).intValue() >= maxDownloadRetries) {
				retryCounts.remove(fileUrl);
				runnable.run();
			} else {
				LogUtil.debug("Matrix.UpgradeManager", fileUrl);
				FileDownloader fileDownloader = getDownloader(context);
				if (fileDownloader.download(fileUrl, dir, filename)) {
					retryCounts.remove(fileUrl);
					runnable.run();
				} else {
					Integer retryCount = (Integer) retryCounts.get(fileUrl);
					if (retryCount != null) {
						retryCounts.put(fileUrl, Integer.valueOf(retryCount.intValue() + 1));
						downloadWithRetry(context, fileUrl, dir, filename, md5, runnable);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.error("Matrix.UpgradeManager.down", e.toString());
			retryCounts.remove(fileUrl);
			runnable.run();
		}
	}

	static void handleUpgradeResponse(Context context, JSONObject response) {
		try {
			// Handling continues only when the top-level and "pro" update fields are not "no" and
			// the version code is positive and differs from the installed one; a missing field
			// throws JSONException and ends handling.
			if ((response != null) && (!"no".equals(response.getString("update")))) {
				JSONObject json = response.getJSONObject("projects");
				if (json != null) {
					JSONObject pro_project = json.getJSONObject("pro");
					if ((pro_project != null)
							&& (!"no".equals(pro_project.getString("update")))) {
						int remote_version_code = pro_project.getInt("version_code");
						String version_name = pro_project.getString("version_name");
						String prompt = pro_project.getString("prompt");
						if ((remote_version_code > 0) && (remote_version_code != currentProVersionCode(context)) && (version_name != null)) {
							if (promptShowTip.equals(prompt))
							{
								int ignore_pro_vercodea = SharedPrefs.getInt(context, "ignore_pro_vercodea", 0);
								boolean ignore_pro_upgrade = SharedPrefs.getBoolean(context, "ignore_pro_upgrade");
								upgradeTipPending = false;
								// When the user's saved choice is for this exact version, the
								// package is checked silently unless that choice was to ignore it.
								if (remote_version_code == ignore_pro_vercodea) {
									if (!ignore_pro_upgrade) {
										startPackageCheck(context, remote_version_code, version_name, pro_project);
									}
								} else {
									// A new version is saved to preferences as a tip, which the
									// next checkUpgrade call turns into the dialog.
									UpgradeTipInfo upgradeTipInfo = new UpgradeTipInfo((byte)0);
									upgradeTipInfo.versionCode = remote_version_code;
									upgradeTipInfo.versionName = version_name;
									upgradeTipInfo.upgradeInfo = pro_project;
									SharedPrefs.putInt(context, "upgrade_tip_version_code", upgradeTipInfo.versionCode);
									SharedPrefs.putString(context, "upgrade_tip_version_name", upgradeTipInfo.versionName);
									SharedPrefs.putString(context, "upgrade_tip_data", upgradeTipInfo.upgradeInfo.toString());
								}
							} else {
								// Without the showtip prompt, the package is checked and
								// downloaded without asking the user.
								upgradeTipPending = true;
								startPackageCheck(context, remote_version_code, version_name, pro_project);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates one FileDownloader on first use and shares it between the upgrade query and all
	 * package downloads; the first Context passed is the one it keeps.
	 */
	private static FileDownloader getDownloader(Context context) {
		if (downloaderInstance == null) {
			downloaderInstance = new FileDownloader(context);
		}
		return downloaderInstance;
	}

	/**
	 * Records the installed version together with the modification times of its resource directory
	 * and package file.
	 */
	static void saveUpgradeRecord(Context context, int versionCode, String versionName, long resLastModified, long proLastModified) {
		SharedPrefs.putInt(context, "upgrade_sdk_version_code", versionCode);
		SharedPrefs.putString(context, "upgrade_sdk_version_name", versionName);
		SharedPrefs.putLong(context, "upgrade_res_lastmodify", resLastModified);
		SharedPrefs.putLong(context, "upgrade_pro_lastmodify", proLastModified);
	}

	static void startPackageCheck(Context context, int versionCode, String versionName, JSONObject upgradeInfo) {
		new Thread(new PackageCheckTask(context, versionCode, upgradeInfo, versionName)).start();
	}

	/**
	 * The resource directory is emptied or created before copying so files from an earlier copy do
	 * not remain; callers use the returned copy result to choose between saving a record and
	 * deleting files.
	 */
	static boolean copyPackageFiles(Context context, int versionCode, boolean fromSdCard) {
		String resDir = UpgradePaths.resDir(context, versionCode);
		File resDirFile = new File(resDir);
		if (resDirFile.exists()) {
			FileUtil.clearDir(resDirFile);
		} else {
			resDirFile.mkdirs();
		}
		String fromDir;
		if (fromSdCard)
			fromDir = UpgradePaths.sdCardResPath(versionCode);
		else {
			fromDir = UpgradePaths.internalResPath(context, versionCode);
		}
		return FileUtil.copy(fromDir, resDir);
	}

	// Keeps the newest maxKeptPackages entries of the package directory and deletes the others.
	static void pruneOldPackages() {
		File[] baseDirFiles = new File(UpgradePaths.baseDir()).listFiles();
		int length = baseDirFiles.length;
		if (length > maxKeptPackages) {
			// Partial selection sort that fills only the first maxKeptPackages slots, newest
			// first; with 5 entries and a limit of 3, slots 0 to 2 hold the three newest and slots
			// 3 and 4 are deleted, and nothing is deleted when there are 3 entries or fewer.
			for (int i = 0; i < maxKeptPackages; ++i) {
				for (int j = i + 1; j < length; ++j) {
					if (baseDirFiles[i].lastModified() < baseDirFiles[j].lastModified()) {
						File tmp = baseDirFiles[i];
						baseDirFiles[i] = baseDirFiles[j];
						baseDirFiles[j] = tmp;
					}
				}
			}
			for (int j = maxKeptPackages; j < length; ++j) {
				FileUtil.delete(baseDirFiles[j]);
			}
		}
	}
}
