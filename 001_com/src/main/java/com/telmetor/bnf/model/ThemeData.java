/*
 * Theme extras: share info, picture, color string, about and feedback URLs.
 */
package com.telmetor.bnf.model;

import java.io.Serializable;

/**
 * 主题其它数据
 * aboutmeUrl, appShare, picInfo, feedbackUrl
 */
public class ThemeData implements Serializable{
	
	public AppShare appShare;
	public PicItem picInfo;
	public String themeColor;
	public String aboutmeUrl;
	public String feedbackUrl;
	
}
