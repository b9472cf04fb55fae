package com.dravidor.push;

import android.content.Context;
import android.os.Build;

/**
 * Which push channel the phone takes: Xiaomi phones get MiPush, all others JPush.
 */
public class PushPhoneModel {
	private static PushPhoneModel mInstance;

	private PushPhoneModel() {
	}

	public static synchronized PushPhoneModel getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new PushPhoneModel();
		}
		return mInstance;
	}

	public boolean isXiaomi() {
		return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
