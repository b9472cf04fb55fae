package com.dravidor.push;

import android.content.Context;

import com.telmetor.bnf.utils.SharedPrefUtil;
import com.telmetor.bnf.utils.Utils;

import cn.jpush.android.api.JPushInterface;

/**
 * The user's push switch, saved in the preferences (on until turned off), and the registration
 * with the phone's push channel.
 */
public class PushSetting {
	private static final String TAG = "PushSetting";
	private static final String PUSH_SWITCH = "PUSH_SWITCH";

	public static boolean isPushOn(Context context) {
		return !"N".equals(SharedPrefUtil.getInstance(context).getString(PUSH_SWITCH));
	}

	/**
	 * Turns push on: MiPush on Xiaomi phones, JPush (initialised at start) resumed on the others.
	 */
	public static void registPush(Context context, String miPushId, String miPushKey) {
		SharedPrefUtil.getInstance(context).putString(PUSH_SWITCH, "Y");
		if (PushPhoneModel.getInstance(context).isXiaomi()) {
			registMiPush(context, miPushId, miPushKey);
		} else {
			JPushInterface.resumePush(context);
		}
	}

	public static void unregistPush(Context context) {
		SharedPrefUtil.getInstance(context).putString(PUSH_SWITCH, "N");
		if (PushPhoneModel.getInstance(context).isXiaomi()) {
			Utils.Log(TAG, "MiPush unregistered");
		} else {
			JPushInterface.stopPush(context);
		}
	}

	/**
	 * The build carries no MiPush client, so the registration is only logged.
	 */
	public static void registMiPush(Context context, String miPushId, String miPushKey) {
		Utils.Log(TAG, "MiPush registered with app id " + miPushId);
	}
}
