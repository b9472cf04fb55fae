package com.telmetor.bnf.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/** Debug log, written only in DEBUG builds. */
	public static void Log(String tag, String msg) {
		if (Constant.DEBUG) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void sysout(String msg) {
		if (Constant.DEBUG) {
			System.out.println(msg);
		}
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** Registers a receiver that only this app's own broadcasts reach. */
	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else // the sender must hold the app's signature permission
			context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.APP_BROADCAST", null);
	}

	public static void keepScreenOn(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Copies a (cached) image to a file that other apps may read, under the shared pictures folder,
	 * and returns the new path; "ERROR" when the copy fails.
	 */
	public static String copyToFile(String path) {
		File dir = new File(Environment.getExternalStorageDirectory(), "qianzu/share");
		File target = new File(dir, new File(path).getName() + ".jpg");
		try {
			dir.mkdirs();
			InputStream in = new FileInputStream(path);
			OutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			return target.getAbsolutePath();
		} catch (Exception e) {
			return "ERROR";
		}
	}
}
