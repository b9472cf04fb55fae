/*
 * Process-wide singleton that forwards room lookup, logout, teardown and text sending to an
 * IMHelper, and does nothing while that helper is null. The TYPE enum and the type field name the
 * IM backend choice.
 */
package com.dravidor.message;

import android.app.Activity;

public class ChatroomHelper {
	
	private static ChatroomHelper mHelper;
	private IMHelper mIMHelper;
	private TYPE type = TYPE.HX;
	
	private ChatroomHelper(Activity activity, IDanmuFeedback iDanmuFeedback) {
	}

	/**
	 * Not synchronized; only the first call's arguments reach the constructor, and later calls
	 * return the existing instance and ignore theirs.
	 */
	public static ChatroomHelper getInstance(Activity mContext, IDanmuFeedback iDanmuFeedback) {
		if (mHelper == null) {
			mHelper = new ChatroomHelper(mContext, iDanmuFeedback);
		}
		return mHelper;
	}

	public void requestRoomId(String videoId) {
		if (mIMHelper != null) {
			mIMHelper.requestRoomId(videoId);
		}
	}
	
	public void logout() {
		if (mIMHelper != null) {
			mIMHelper.logout();
		}
	}
	
	public void onDestroy() {
		if (mIMHelper != null ) {
			mIMHelper.onDestroy();
		}
	}

	public void sendText(String content) {
		if (mIMHelper != null ) {
			mIMHelper.sendText(content);
		}
	}

	public enum TYPE {
		HX,RONGYUN
	}
}
