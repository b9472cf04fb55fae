/*
 * Checks the server for a newer app build and drives the upgrade. upGrade posts the request,
 * dealUpGrade turns the reply into no action, an optional dialog or a forced dialog, and downFile
 * hands the APK to the system DownloadManager. The download id, target file, DownloadManager,
 * DownloadUtil and completion receiver are instance fields set by downFile and read later by
 * CompleteReceiver and install. The same UpgradeUtil instance must therefore stay reachable until
 * the download ends. Only an optional upgrade registers the receiver that installs automatically.
 */
package com.dravidor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.R;
import com.dravidor.model.Upgrade;
import com.dravidor.model.UpgradeModel;
import com.dravidor.net.GewaraJSONRequest;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.net.NetStateHelper;
import com.telmetor.bnf.utils.Constant;
import com.telmetor.bnf.utils.StorageUtil;

import java.io.File;
import java.util.HashMap;

public class UpgradeUtil {

	/**
	 * Action of the broadcast sent when the forced-upgrade dialog is cancelled.
	 */
	public final static String APP_CLOSE = "APP_CLOSE";

	public static void showTip(Context context, String tip) {
		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
	}

	public static void showTip(Context context, int id) {
		Toast.makeText(context, context.getResources().getString(id),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sends the query with fixed tag and method parameters and a 5000 ms timeout. A null or
	 * unsuccessful reply and any network error are dropped silently, so showToast only matters
	 * once a valid reply arrives.
	 */
	public void upGrade(final Activity context, final boolean showToast) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tag", "android");
		params.put("method", "com.dravidor.app.upgrade");
		GewaraJSONRequest<UpgradeModel> gewaraRequest = new GewaraJSONRequest<UpgradeModel>(
				UpgradeModel.class, params,
				new Response.Listener<UpgradeModel>() {
					@Override
					public void onResponse(UpgradeModel response) {
						if (response == null || !response.success()) {
							return;
						}
						dealUpGrade(context, response.data, showToast);
					}

					@Override
					public void onErrorResponse(VolleyError error) {

					}

					@Override
					public void onStart() {

					}
				});
		gewaraRequest.setTimeOut(5000);
		CommonDataLoader loader = CommonDataLoader.getInstance(context);
		loader.startCacheLoader("", gewaraRequest, true);
	}

	/**
	 * Picks the upgrade type in three steps. forceUpd equal to "Y" in any case gives 2, otherwise
	 * 1. A local version not older than curAppVersion drops it to 0, and a forced upgrade without
	 * Wi-Fi is relaxed to 1. Example: local "1.9" against server "1.10" with forceUpd "y" on
	 * mobile data ends as optional.
	 */
	private void dealUpGrade(final Activity activity, final Upgrade upGrade,
			boolean showToast) {
		// 2: 强制升级, 1: 可选升级, 0: 无需升级
		int upType = "Y".equalsIgnoreCase(upGrade.forceUpd) ? 2 : 1;

		if (compareVersion(Constant.APP_VERSION, upGrade.curAppVersion) >= 0) {
			upType = 0;
		}
		if (upType == 2
				&& !NetStateHelper.isWifiConnected(activity)) {
			upType = 1;
		}
		if (upType == 0) {
			if (showToast) {
				showTip(activity, "已经是最新版");
			}
			return;
		}
		// Forced path: there is only a confirm button, which downloads without a completion
		// receiver and finishes the activity. Cancelling the dialog, for example with back,
		// broadcasts APP_CLOSE instead.
		if (upType == 2) {
			new AlertDialog.Builder(activity, R.style.AlertDialog)
					.setMessage(upGrade.updDesc)
					.setPositiveButton("立即升级",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface arg0, int arg1) {
									downFile(upGrade, activity, false);
									activity.finish();
								}
							})
					.show()
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(final DialogInterface arg0) {
							activity.sendBroadcast(new Intent(APP_CLOSE));
						}
					});
		} else if (upType == 1) {
			// Optional path: the negative button only dismisses. Confirming downloads with
			// needCallback true, so a successful download is installed automatically.
			new AlertDialog.Builder(activity, R.style.AlertDialog)
					.setMessage(upGrade.updDesc)
					.setNegativeButton("以后再说",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface arg0, int arg1) {
									arg0.dismiss();
								}
							})
					.setPositiveButton("立即升级",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface arg0, int arg1) {
									downFile(upGrade, activity, true);
								}
							}).show();
		}
	}

	/** Compares dotted versions by their numeric parts, so 1.10 is after 1.9; a missing part counts as 0. */
	public static int compareVersion(String a, String b) {
		// Splitting on literal dots and looping to the longer length makes "2.0" equal "2",
		// because the missing part reads as 0. The first unequal part decides the sign.
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < pa.length || i < pb.length; i++) {
			int diff = Long.compare(versionPart(pa, i), versionPart(pb, i));
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	/** The leading digits of part i, or 0 when there are none. */
	private static long versionPart(String[] parts, int i) {
		// The regex deletes from the first non-digit onward, so "3beta" gives 3 and "rc1" gives 0.
		// A digit run too long for a long makes parseLong throw NumberFormatException.
		String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}

	private long downloadId;

	private File downloadFile;

	private CompleteReceiver completeReceiver;

	private DownloadUtil downloadUtil;

	private static final String DOWNLOAD_FOLDER_NAME = "download";
	private static final String DOWNLOAD_FILE_PREFIX = "AubeV";
	private static final String DOWNLOAD_FILE_TYPE = ".apk";

	/**
	 * Unregisters the completion receiver first so it acts once. It then opens the file through
	 * the DownloadManager's Uri for this download id with the package-archive MIME type.
	 * FLAG_ACTIVITY_NEW_TASK is set because the context may not be an Activity. Any exception
	 * shows a tip pointing the user to the notification instead.
	 */
	public void install(Context context) {

		try {
			if (completeReceiver != null) {
				context.unregisterReceiver(completeReceiver);
			}

			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(
					downloadManager.getUriForDownloadedFile(downloadId),
					"application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(install);
		} catch (Exception e) {
			e.printStackTrace();
			showTip(context, "自动安装失败, 请点击<通知栏>项目进行安装");
		}
	}

	private DownloadManager downloadManager;

	void downFile(Upgrade upgrade, Context context, boolean needCallback) {

		downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		downloadUtil = new DownloadUtil(downloadManager);
		completeReceiver = new CompleteReceiver();

		boolean hasSD = StorageUtil.checkSDWritePermission(context);
		File sdCardDir = Environment.getExternalStorageDirectory();
		// Uses "qianzu/download" under external storage when it exists and StorageUtil reports
		// write permission, otherwise the app's internal files dir. The file name is AubeV plus
		// the server version plus .apk, so version "2.1" gives "AubeV2.1.apk".
		if (sdCardDir.exists() && hasSD) {
			downloadFile = new File(sdCardDir + "/" + "qianzu" + "/"
					+ DOWNLOAD_FOLDER_NAME, DOWNLOAD_FILE_PREFIX
					+ upgrade.curAppVersion + DOWNLOAD_FILE_TYPE);
		} else {
			downloadFile = new File(context.getFilesDir(),
					DOWNLOAD_FILE_PREFIX + upgrade.curAppVersion
							+ DOWNLOAD_FILE_TYPE);
		}

		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(upgrade.url));
		request.setDestinationUri(Uri.fromFile(downloadFile));
		request.setTitle(context.getString(R.string.app_name));
		request.setDescription(context.getString(R.string.downloading));
		// The notification stays visible during and after the download, and the entry is hidden
		// from the system Downloads UI.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setVisibleInDownloadsUi(false);
		downloadId = downloadManager.enqueue(request);

		// Registered on the application context so the receiver outlives the activity that started
		// the download.
		if (needCallback)
			context.getApplicationContext().registerReceiver(completeReceiver, new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	/**
	 * ACTION_DOWNLOAD_COMPLETE is broadcast for every download, so this acts only when the id
	 * matches downloadId. On STATUS_SUCCESSFUL it calls install, which unregisters it. On any
	 * other status it unregisters itself without installing.
	 */
	class CompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			long completeDownloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (completeDownloadId == downloadId) {
				if (downloadUtil.getStatusById(downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
					install(context);
				} else {
					context.unregisterReceiver(this);
				}
			}
		}

	}
}
