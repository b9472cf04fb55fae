/*
 * Reports analytics events through the Umeng MobclickAgent. The string constants are event ids
 * that callers pass to reportUmengEvent, with or without a label. appendLabels builds one
 * comma-joined label from several values.
 */
package com.dravidor.utils;

import android.content.Context;

import com.telmetor.bnf.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class UmengUtils {
	// ===============================此处申明统计ID======================================//

	public static final String SEE_CHARACTER_DESC = "SEE_CHARACTER_DESC";

	public static final String PLUGIN_UPDATE = "PLUGIN_UPDATE";

	public final static String OPEN_APP = "OPEN_APP";

	public final static String TO_CHARACTER = "TO_CHARACTER";

	/**
	 * 首页 到 视频
	 */
	public final static String FROM_HOME_TO_VIDEO = "FROM_HOME_TO_VIDEO";

	/**
	 * 人物 到 视频
	 */
	public static final String FROM_CHARACTER_TO_VIDEO = "FROM_CHARACTER_TO_VIDEO";

	public final static String TO_FULL_SCREEN = "TO_FULL_SCREEN";

	public final static String LOGIN_BEFORE_DANMU = "LOGIN_BEFORE_DANMU";

	public final static String SEND_DANMU = "SEND_DANMU";

	public final static String SHARE_VIA_WEIBO = "SHARE_VIA_WEIBO";

	public final static String EVENT_SWITCH_VIDEO_IN_MIDDLE_SCREEN = "EVENT_SWITCH_VIDEO_IN_MIDDLE_SCREEN";

	/**
	 * 视频进度手势调节
	 */
	public final static String TO_PROCEED_OR_RECEDE_BY_GESTURE = "TO_PROCEED_OR_RECEDE_BY_GESTURE";

	public final static String EVENT_SWITCH_VIDEO_IN_FULL_SCREEN = "EVENT_SWITCH_VIDEO_IN_FULL_SCREEN";

	/**
	 * 视频进度拖动调节
	 */
	public final static String TO_PROCEED_OR_RECEDE_BY_SEEKBAR = "TO_PROCEED_OR_RECEDE_BY_SEEKBAR";

	public final static String TO_VIDEO_SETTING = "TO_VIDEO_SETTING";

	public final static String CLICK_GOODS = "CLICK_GOODS";

  public final static String DRAG_VIDEO_TO_MIDDLE = "DRAG_VIDEO_TO_MIDDLE";

	public static final String SHOW_PK = "SHOW_PK";

	public final static String SHOW_VOTE = "SHOW_VOTE";

	public final static String SHOW_QA = "SHOW_QA";

	public static final String SHOW_MULTIVIDEO = "SHOW_MULTIVIDEO";

	public final static String ADD_TO_CART = "ADD_TO_CART";

	public static final String TO_PK = "TO_PK";

	public final static String TO_VOTE = "TO_VOTE";

	public final static String TO_QA = "TO_QA";

  public final static String CLICK_CART = "CLICK_CART";

	/**
	 * Sends the event with arg as its label unless StringUtils.isBlank(arg), in which case it is
	 * sent without a label. Any Exception from the SDK is printed and not rethrown, so a reporting
	 * failure does not reach the caller.
	 */
	public static void reportUmengEvent(Context context, String eventId,
			String arg) {
		try {
			if (StringUtils.isBlank(arg)) {
				MobclickAgent.onEvent(context, eventId);
			} else {
				MobclickAgent.onEvent(context, eventId, arg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Label-less form of the call above, with the same catch-and-print handling.
	 */
	public static void reportUmengEvent(Context context, String eventId) {
		try {
			MobclickAgent.onEvent(context, eventId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将多个String组成一个String
	 * 
	 * @param label
	 * @return 用","分割的String
	 */
	public static String appendLabels(String... label) {
		String text = "";
		// A null or zero-length array gives "" straight away.
		if (label == null || label.length == 0) {
			return text;
		}
		// Puts "," between values and none after the last one, so ("home", "video") gives
		// "home,video". A null element is appended as the text "null" by StringBuffer.
		StringBuffer sf = new StringBuffer();
		for (int i = 0; i < label.length; i++) {
			sf.append(label[i]);
			if (i != label.length - 1)
				sf.append(",");
		}
		text = new String(sf);
		return text;
	}

}
