/*
 * Installs WeChat and Weibo packages so their share targets resolve, builds the home screen and
 * checks the Intent each share starts. sentToWeChat and sentToWeibo take the next started
 * activity, assert its package and unpack the serialized request. The first share goes through the
 * channel panel, whose callback sets mShareChannel and calls doShare. Later shares call doShare or
 * the Weibo helpers directly, with mShareChannel and WeiXinTpye choosing the message. Each sentTo
 * call consumes one started activity, so calls must match shares one to one and in order.
 */
package com.dravidor.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.dravidor.R;
import com.dravidor.StandInServerRule;
import com.dravidor.activity.PluginMainActivity;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.telmetor.bnf.OnShareChannelSelected;
import com.telmetor.bnf.share.ShareModule;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A plug-in's share on the home screen: the channel panel, then the message the WeChat or Weibo app
 * is handed for each kind of content.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Rule
	public StandInServerRule server = new StandInServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = 10351;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private SendMessageToWX.Req sentToWeChat() {
		// getNextStartedActivity removes the Intent it returns, so the next call sees the
		// following share.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.tencent.mm", intent.getPackage());
		// The cast fails if the extra is not a WeChat send request, which would mean the wrong
		// kind of message was built.
		return (SendMessageToWX.Req) intent.getSerializableExtra(BaseReq.EXTRA);
	}

	private WeiboMultiMessage sentToWeibo() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.sina.weibo", intent.getPackage());
		return ((SendMultiMessageToWeiboRequest) intent.getSerializableExtra(BaseRequest.EXTRA)).multiMessage;
	}

	@Test
	public void buildsTheMessageOfEachChannelAndType() throws Exception {
		install("com.tencent.mm");
		install("com.sina.weibo");
		final PluginMainActivity home = Robolectric.buildActivity(PluginMainActivity.class).setup().get();
		// The 300 by 300 bitmap serves as the page thumbnail here, and later as the image data of
		// the image share.
		final Bitmap thumb = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		final ShareModule page = new ShareModule("Aube 视频", "多机位", server.url("/page/share"));
		page.imgBm = thumb;
		home.showShareLayout(new OnShareChannelSelected() {
			@Override
			public void onSelected(int channel) {
				page.mShareChannel = channel;
				home.doShare(page);
			}
		});
		// Running the main looper lets the panel finish showing, so the click below reaches its
		// buttons.
		shadowOf(Looper.getMainLooper()).idle();
		// The timeline button must yield WXSceneTimeline, and the page share must carry the
		// module's title and URL plus a thumbnail taken from imgBm.
		home.findViewById(R.id.share_timeline).performClick();
		SendMessageToWX.Req req = sentToWeChat();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("Aube 视频", req.message.title);
		assertEquals(server.url("/page/share"), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertNotNull(req.message.thumbData);

		ShareModule module = new ShareModule("第一期", "幕后", server.url("/video/v1.mp4"));
		// Channel 1 gives WXSceneSession, as asserted below.
		module.mShareChannel = 1;
		module.WeiXinTpye = ShareModule.TYPE_VIDEO;
		home.doShare(module);
		req = sentToWeChat();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(server.url("/video/v1.mp4"), ((WXVideoObject) req.message.mediaObject).videoUrl);
		// The same module is reused; only WeiXinTpye and the field that type reads change, so each
		// share yields a different WeChat media object.
		module.WeiXinTpye = ShareModule.TYPE_MUSIC;
		module.musicDataUrl = server.url("/audio/a1.mp3");
		home.doShare(module);
		assertEquals(server.url("/audio/a1.mp3"), ((WXMusicObject) sentToWeChat().message.mediaObject).musicDataUrl);
		module.WeiXinTpye = ShareModule.TYPE_IMG;
		// The image share needs imgBm set; its image data is expected to be non-empty.
		module.imgBm = thumb;
		home.doShare(module);
		assertTrue(((WXImageObject) sentToWeChat().message.mediaObject).imageData.length > 0);

		// Channel 3 sends the page to Weibo, with the module's second constructor argument as the
		// text and its URL as the webpage actionUrl.
		page.mShareChannel = 3;
		home.doShare(page);
		WeiboMultiMessage weibo = sentToWeibo();
		assertEquals("多机位", weibo.textObject.text);
		assertEquals(server.url("/page/share"), ((WebpageObject) weibo.mediaObject).actionUrl);
		home.shareWeiboVideo("第一期", server.url("/video/v1.mp4"), thumb);
		weibo = sentToWeibo();
		assertEquals("第一期", weibo.textObject.text);
		assertEquals(server.url("/video/v1.mp4"), ((VideoObject) weibo.mediaObject).actionUrl);
		// The image path is expected to reach the Weibo image object unchanged.
		home.shareWeiboImg("剧照", "/sdcard/qianzu/photo.jpg");
		weibo = sentToWeibo();
		assertEquals("剧照", weibo.textObject.text);
		assertEquals("/sdcard/qianzu/photo.jpg", weibo.imageObject.imagePath);
	}
}
