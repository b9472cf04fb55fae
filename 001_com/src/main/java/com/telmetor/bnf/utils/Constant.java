package com.telmetor.bnf.utils;

import android.graphics.Bitmap;

public class Constant {

	/** Debug build: router from the API_PATH preference, debug settings, logs. */
	public static boolean DEBUG = true;

	public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;

	/** Filled by AubeApplication at start and sent with every request. */
	public static String APP_MOBILETYPE = "";
	public static String APP_DEVICEID = "";
	public static String APP_SOURCE = "";
	public static String APP_VERSION = "";
	public static String APP_IMEI = "";

	/** The open API's app key. */
	public static final String APP_KEY = "aube_android";
	/** The WeChat app id. */
	public static final String APP_ID = "wx_aube_app";

	private static final String PRIVATE_KEY = "aube_open_api_secret";
	private static final String PLUGIN_DIR = "/qianzu/plugin";

	/** The secret that signs every router request. */
	public static String getPrivateKey() {
		return PRIVATE_KEY;
	}

	/** The folder of the plug-in packages under external storage. */
	public static String getPluginDir() {
		return PLUGIN_DIR;
	}
}
