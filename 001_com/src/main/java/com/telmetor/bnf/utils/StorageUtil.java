package com.telmetor.bnf.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class StorageUtil {
	public static final int SDK_INT = Build.VERSION.SDK_INT;

	/** Creates the app's folders on external storage (plug-ins, downloads) when it is writable. */
	public static void initDiskCacheDir(Context context) {
		context.getCacheDir().mkdirs();
		if (checkSDWritePermission(context)) {
			new File(Environment.getExternalStorageDirectory(), Constant.getPluginDir()).mkdirs();
			new File(Environment.getExternalStorageDirectory(), "qianzu/download").mkdirs();
		}
	}

	/** External storage is mounted and the app may write to it. */
	public static boolean checkSDWritePermission(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		return SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED;
	}
}
