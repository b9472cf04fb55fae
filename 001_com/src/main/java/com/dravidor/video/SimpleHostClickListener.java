/*
 * Implements OnHostClickListener on behalf of a PlayActivity, which is the context for every call.
 * Navigation callbacks build an Intent to a target activity, put the model or values under fixed
 * extra keys, and start it from that activity. The other callbacks delegate to PlayActivity,
 * UserUtil, ShareUtil, PushSetting, the plugin manager or CommonDataLoader. The receiving
 * activities must read the same extra keys used here.
 */
package com.dravidor.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.dravidor.AubeApplication;
import com.dravidor.activity.CategoryListActivity;
import com.dravidor.activity.CharacterActivity;
import com.dravidor.activity.CharacterGalleryActivity;
import com.dravidor.activity.WapActivity;
import com.dravidor.net.GewaraJSONRequest;
import com.dravidor.push.PushSetting;
import com.dravidor.share.ShareUtil;
import com.dravidor.utils.BitmapUtils;
import com.dravidor.views.preview.ImagePreviewActivityHelper;
import com.telmetor.bnf.CanCloseLayout;
import com.telmetor.bnf.OnHostClickListener;
import com.telmetor.bnf.OnShareChannelSelected;
import com.telmetor.bnf.model.CategorySimple;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.model.Picture;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.share.ShareModule;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.UserUtil;
import com.ryg.dynamicload.DLProxyFragmentActivity;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;

import java.util.HashMap;
import java.util.List;

public class SimpleHostClickListener implements OnHostClickListener {

	private PlayActivity mPlayActivity;
	
	public SimpleHostClickListener(PlayActivity act) {
		mPlayActivity = act;
	}
	
	@Override
	public void onClickToGallery(CategorySimple categorySimple) {
		// The category is passed under "GALLERY" and, in onClickToList, under "CATEGORY";
		// characters use "ACTOR" and videos "CHANNEL_ITEM".
		Intent intent = new Intent(mPlayActivity, CharacterGalleryActivity.class);
		intent.putExtra("GALLERY", categorySimple);
		mPlayActivity.startActivity(intent);
	}

	@Override
	public void onClickToCharacter(com.telmetor.bnf.model.Character character) {
		Intent intent = new Intent(mPlayActivity, CharacterActivity.class);
		intent.putExtra("ACTOR", character);
		mPlayActivity.startActivity(intent);
	}

	@Override
	public void onClickToVideo(ChannelDetail channelDetail) {
		Intent intent = new Intent(mPlayActivity, PlayActivity.class);
		intent.putExtra("CHANNEL_ITEM", channelDetail);
		mPlayActivity.startActivity(intent);
	}

	/**
	 * The fullscreen flag travels under the WEB_POST key, so WapActivity must read that key to get
	 * it.
	 */
	@Override
	public void onClickToWap(String title, String url, boolean fullscreen) {
		Intent intent = new Intent(mPlayActivity, WapActivity.class);
		intent.putExtra("WEB_TITLE", title);
		intent.putExtra("WEB_URL", url);
		intent.putExtra("WEB_POST", fullscreen);
		mPlayActivity.startActivity(intent);
	}

	/**
	 * Forwards both values unchanged to the activity's own reporting method.
	 */
	@Override
	public void reportUmengEvent(String value1, String value2) {
		mPlayActivity.reportUmengEvent(value1, value2);
	}

	@Override
	public void onClickToList(CategorySimple category) {
		Intent intent = new Intent(mPlayActivity, CategoryListActivity.class);
		intent.putExtra("CATEGORY", category);
		mPlayActivity.startActivity(intent);
	}

	@Override
	public void onCLickToPreview(ImageView mainView, List<Picture> picList,
			int index, boolean animation) {
		// The tapped view's current bitmap is passed with it for the preview transition, and the
		// animation flag becomes 1 for true or 0 for false.
		Bitmap bitmap = BitmapUtils.getDrawableBitmap(mainView);
		ImagePreviewActivityHelper.startActivity(mPlayActivity 
				,mainView
				, picList
				, bitmap
				, index, (animation? 1: 0));
	}

	@Override
	public void openPluginActivity(DLIntent intent) {
		// Starts the plugin's activity through DLPluginManager, with DLProxyFragmentActivity as
		// the hosting proxy.
		DLPluginManager.getInstance(mPlayActivity).startPluginActivity(mPlayActivity, intent,
				DLProxyFragmentActivity.class);
	}

	@Override
	public void endGuide() {
	}

	@Override
	public boolean isUserLogin() {
		return UserUtil.isUserLogin(); 
	}

	@Override
	public void doUserLogin() {
		
	}

	@Override
	public void doShare(ShareModule shareModule) {
		
	}

	@Override
	public boolean isWxInstalled() {
		return ShareUtil.isWXAppInstalled();
	}

	@Override
	public void shareWeiboVideo(String videoId,
			String msg, Bitmap thumb) {
		
	}

	@Override
	public void shareWeiboImg(String imgUrl, String msg) {
		
	}

	@Override
	public void exeHttpRequest(HashMap<String, String> map, Class c, String tag, Response.Listener listener) {
		// Builds a raw GewaraJSONRequest from the caller's map and response class. The tag is set
		// only when not blank, so callers can group requests by it. This path uses startHttpLoader
		// rather than the startCacheLoader used by the other helpers.
		GewaraJSONRequest request = new GewaraJSONRequest(c, map, listener);
		if (StringUtils.isNotBlank(tag)) {
			request.setTag(tag);
		}
		CommonDataLoader.getInstance(mPlayActivity).startHttpLoader(request);
	}

	@Override
	public void showShareLayout(OnShareChannelSelected listener) {
		
	}

	@Override
	public void registToReceiveKeyBackGroup(CanCloseLayout struct) {
		
	}

	@Override
	public View getRootView() {
		return mPlayActivity.getBaseRootView();
	}

	@Override
	public void tooglePush() {
		// Toggles push. When it is on, it unregisters. When it is off, it registers with the
		// MiPush id and key from AubeApplication, and does nothing if the application is some
		// other class.
		if (PushSetting.isPushOn(mPlayActivity)) {
			PushSetting.unregistPush(mPlayActivity);
		}else {
			if (mPlayActivity.getApplication() instanceof AubeApplication) {
				String miPushId = ((AubeApplication)mPlayActivity.getApplication()).getMiPushId();
				String miPushKey = ((AubeApplication)mPlayActivity.getApplication()).getMiPushKey();
				PushSetting.registPush(mPlayActivity, miPushId, miPushKey);
			}
			
		}
	}

	@Override
	public boolean isPushOn() {
		return PushSetting.isPushOn(mPlayActivity);
	}
}
