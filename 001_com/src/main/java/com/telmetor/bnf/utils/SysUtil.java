package com.telmetor.bnf.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class SysUtil {

	/**
	 * The status bar's height where the content is drawn under a translucent status bar, else 0.
	 */
	public static int getStatusHeight(Context context) {
		if (context instanceof Activity && (((Activity) context).getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
			return getStatusBarHeight(context);
		}
		return 0;
	}

	/** The status bar's height in px. */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** The height the app may use. */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** The whole screen's size, bars included. */
	public static int getAbsoluteScreenHeight(Context context) {
		return realMetrics(context).heightPixels;
	}

	public static int getAbsoluteScreenWidth(Context context) {
		return realMetrics(context).widthPixels;
	}

	private static DisplayMetrics realMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getRealMetrics(dm);
		return dm;
	}
}
