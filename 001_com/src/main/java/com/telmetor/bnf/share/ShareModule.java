/*
 * Serializable carrier for one share action: public fields hold the link, title, text, music URL,
 * image path or bitmap, and the target channel, while WeiXinTpye picks one of the four TYPE_
 * constants for WeChat.
 */
package com.telmetor.bnf.share;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 分享数据实体类
 *
 */
public class ShareModule implements Serializable {

    /**微信控制分享图片*/
    public static final  int TYPE_IMG = 1;
    /**微信控制网页类型*/
    public static final  int TYPE_WEBPAGE = 2;
    /**微信控制分享视频*/
    public static final  int TYPE_VIDEO = 3;
    /**微信控制分享音乐*/
    public static final  int TYPE_MUSIC = 4;

	public String shareUrl;

	public int mShareChannel;

	public String title;

	public String content;

	public String musicDataUrl;

	public String imagePath;

    public Bitmap imgBm;

	/**
	 * Starts as a web page share until a caller sets another TYPE_ value.
	 */
	public int WeiXinTpye = TYPE_WEBPAGE; //微信默认为网页分享

    public ShareModule() {

    }

	/**
	 * Sets only title, content and URL; the other fields stay null or zero.
	 */
	public ShareModule(String shareTitle, String shareContent, String shareUrl) {
		this.title =shareTitle;
		this.content = shareContent;
		this.shareUrl=shareUrl;
	}



}
