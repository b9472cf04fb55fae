package com.dravidor.activity;

/**
 * Keeps the definition code the user chose, so every player created afterwards plays it. A code
 * of 0 or below means none was chosen; the player screen sets 0 when it closes.
 */
public class ResolutionHelper {

	private static ResolutionHelper mInstance;
	private int mCode = 0;

	public static synchronized ResolutionHelper getInstance() {
		if (mInstance == null) {
			mInstance = new ResolutionHelper();
		}
		return mInstance;
	}

	public void updateCode(int code) {
		mCode = code;
	}

	public int getCode() {
		return mCode;
	}
}
