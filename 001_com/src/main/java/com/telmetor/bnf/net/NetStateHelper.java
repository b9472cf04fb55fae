package com.telmetor.bnf.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStateHelper {
	/**
	 * 检查网络是否连接
	 * 
	 * @param context
	 *            上下文实例
	 * @return net connected, or not
	 */
	public static boolean isNetConnected(Context context) {

		// getNetworkInfo returns null for a network type the device lacks (a Wi-Fi-only tablet has
		// no mobile type); a missing type counts as not connected. True when either is CONNECTED.
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mWifi = wifiInfo == null ? null : wifiInfo.getState();
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();

		if (null != mWifi || null != mobile) {
			if (NetworkInfo.State.CONNECTED == mWifi || NetworkInfo.State.CONNECTED == mobile) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 检测WLAN是否连接
	 * 
	 * @param context
	 *            Context
	 * @return true 表示WLAN已连接
	 */
	public static boolean isWifiConnected(Context context) {

		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State mWifi = wifiInfo == null ? null : wifiInfo.getState();
		// Only CONNECTED counts; a connecting or suspended state returns false.
		if (null != mWifi) {
			if (NetworkInfo.State.CONNECTED == mWifi) {
				return true; // 网络当前连接可用
			}
		}

		return false;
	}
}
