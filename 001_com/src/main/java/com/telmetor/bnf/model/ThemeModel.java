/*
 * Theme response exposing its data with defaults when data is missing.
 */
package com.telmetor.bnf.model;

import android.graphics.Color;

import com.telmetor.bnf.utils.StringUtils;

/**
 * 主题数据
 */
public class ThemeModel extends BaseModel{
	
	public ThemeData data;
	
	public int getThemeColor() {
		// Gives 0 when data or the color is missing or blank; otherwise Color.parseColor, which
		// throws IllegalArgumentException on an unparsable string.
		return data == null || StringUtils.isBlank(data.themeColor) ? 0 : Color.parseColor(data.themeColor);
	}
	
	public String getFeedBackUrl() {
		return data == null ? "" : data.feedbackUrl;
	}
	
	public String getAboutMeUrl() {
		return data == null ? "" : data.aboutmeUrl;
	}
	
	public AppShare getAppShare() {
		return data == null ? null : data.appShare;
	}
}
