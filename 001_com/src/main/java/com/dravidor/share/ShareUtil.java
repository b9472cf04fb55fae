package com.dravidor.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.telmetor.bnf.share.ShareModule;
import com.telmetor.bnf.share.ShareType;
import com.telmetor.bnf.utils.Constant;
import com.telmetor.bnf.utils.Utils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 分享: WeChat chat or timeline through the WeChat API registered once at start, Weibo through
 * WeiboUtil.
 */
public class ShareUtil {
	/** WeChat's thumbnails are small; the shared bitmap is scaled to this square. */
	private static final int THUMB_SIZE = 150;

	private static IWXAPI mWXApi;

	/**
	 * Called once by the application: registers the app with WeChat.
	 */
	public static void initContext(Context context) {
		mWXApi = WXAPIFactory.createWXAPI(context, Constant.APP_ID, false);
		mWXApi.registerApp(Constant.APP_ID);
	}

	public static boolean isWXAppInstalled() {
		return mWXApi.isWXAppInstalled();
	}

	/**
	 * Channel 3 (Weibo) shares the module as a web page and needs an Activity. Channels 1 and 2 send
	 * a WeChat message of the module's WeiXinTpye (image, web page, video or music) to a chat or
	 * to the timeline; the module's bitmap, if any, is its thumbnail.
	 */
	public static void startShare(Context context, ShareModule module) {
		if (module.mShareChannel == ShareType.WEIBO) {
			WeiboUtil.getInstance((Activity) context).startShare(context, module);
			return;
		}
		if (!mWXApi.isWXAppInstalled()) {
			Utils.showToast(context, "您未安装最新版微信！");
			return;
		}
		WXMediaMessage message = new WXMediaMessage();
		message.title = module.title;
		message.description = module.content;
		switch (module.WeiXinTpye) {
			case ShareModule.TYPE_IMG:
				WXImageObject image = module.imgBm != null ? new WXImageObject(module.imgBm) : new WXImageObject();
				image.imagePath = module.imagePath;
				message.mediaObject = image;
				break;
			case ShareModule.TYPE_VIDEO:
				WXVideoObject video = new WXVideoObject();
				video.videoUrl = module.shareUrl;
				message.mediaObject = video;
				break;
			case ShareModule.TYPE_MUSIC:
				WXMusicObject music = new WXMusicObject();
				music.musicUrl = module.shareUrl;
				music.musicDataUrl = module.musicDataUrl;
				message.mediaObject = music;
				break;
			default:
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = module.shareUrl;
				message.mediaObject = webpage;
				break;
		}
		if (module.imgBm != null) {
			message.setThumbImage(Bitmap.createScaledBitmap(module.imgBm, THUMB_SIZE, THUMB_SIZE, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = message;
		req.scene = module.mShareChannel == ShareType.TIMELINE ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		mWXApi.sendReq(req);
	}
}
