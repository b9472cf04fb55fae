package com.telmetor.bnf.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

public class AppUtil {

	/** The manifest meta-data that names the distribution channel. */
	private static final String CHANNEL_KEY = "UMENG_CHANNEL";

	public static void setTranslucentStatus(Activity activity, boolean on) {
		int flag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			activity.getWindow().addFlags(flag);
		} else {
			activity.getWindow().clearFlags(flag);
		}
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** The channel named by the manifest's meta-data, "" when there is none. */
	public static String getMetaData(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(CHANNEL_KEY) != null) {
				return String.valueOf(info.metaData.get(CHANNEL_KEY));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// no channel
		}
		return "";
	}

	/** The phone's IMEI where the app may read it, else "". */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAPPVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Closes the app from this screen: with closeOthers the APP_CLOSE broadcast first asks the other
	 * open screens to close too.
	 */
	public static void exitApp(Activity activity, boolean closeOthers) {
		if (closeOthers) {
			activity.sendBroadcast(new Intent("APP_CLOSE"));
		}
		activity.finish();
	}
}
