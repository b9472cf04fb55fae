/*
 * Wraps the private "aube_pref" preferences file. Each getInstance call builds a new wrapper over
 * it, using the application context so that a passed activity is not kept.
 */
package com.telmetor.bnf.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtil {
	private static final String NAME = "aube_pref";
	private final SharedPreferences mPref;

	private SharedPrefUtil(Context context) {
		mPref = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** A view of the app's one preferences file. */
	public static SharedPrefUtil getInstance(Context context) {
		return new SharedPrefUtil(context);
	}

	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String def) {
		return mPref.getString(key, def);
	}

	public void putString(String key, String value) {
		// commit writes to storage before it returns, unlike apply.
		mPref.edit().putString(key, value).commit();
	}
}
