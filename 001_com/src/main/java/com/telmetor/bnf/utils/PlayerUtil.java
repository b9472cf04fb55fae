package com.telmetor.bnf.utils;

public class PlayerUtil {

	/** "mm:ss" of a time in ms; minutes grow past 59. */
	public static String millsecondsToMinutes(long ms) {
		long seconds = Math.max(0, ms) / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
