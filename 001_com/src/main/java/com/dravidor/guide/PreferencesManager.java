package com.dravidor.guide;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records which guides have been shown. The file name is fixed, so a guide view (with its
 * Activity) and GuideConstants (with the application context) read the same records.
 */
public class PreferencesManager {

	private static final String PREFERENCES_NAME = "guide_preferences";

	private final SharedPreferences sharedPreferences;

	public PreferencesManager(Context context) {
		sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public boolean isDisplayed(String id) {
		return sharedPreferences.getBoolean(id, false);
	}

	public void setDisplayed(String id) {
		sharedPreferences.edit().putBoolean(id, true).apply();
	}
}
