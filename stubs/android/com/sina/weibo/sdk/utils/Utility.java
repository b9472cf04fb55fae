// Stand-in for the Sina Weibo SDK: its helpers.
package com.sina.weibo.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.UUID;

public class Utility {
	public static final String WEIBO_PACKAGE = "com.sina.weibo";

	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}

	/** Whether the Weibo app is installed on the device. */
	public static boolean isWeiboAppInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
