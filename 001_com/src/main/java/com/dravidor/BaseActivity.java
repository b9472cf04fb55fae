/*
 * Base activity with swipe-back support that implements the host callbacks used by shared views.
 * Each navigation callback opens a detail, list, video, web or gallery activity and passes its
 * model as an intent extra. The other callbacks cover login checks, sharing, Weibo, HTTP loading
 * through CommonDataLoader, push toggling and registering closable layouts for the back key. The
 * share panel is built by generatorShareLayout, which must run before manageShareLayout or
 * dismissShareLayout, because both use the view fields it sets.
 */
package com.dravidor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.dravidor.activity.CategoryListActivity;
import com.dravidor.activity.CharacterActivity;
import com.dravidor.activity.CharacterGalleryActivity;
import com.dravidor.activity.WapActivity;
import com.dravidor.net.GewaraJSONRequest;
import com.dravidor.push.PushSetting;
import com.dravidor.share.ShareUtil;
import com.dravidor.share.WeiboUtil;
import com.dravidor.utils.BitmapUtils;
import com.dravidor.utils.WxUtil;
import com.dravidor.video.PlayActivity;
import com.dravidor.views.preview.ImagePreviewActivityHelper;
import com.telmetor.bnf.CanCloseLayout;
import com.telmetor.bnf.OnHostClickListener;
import com.telmetor.bnf.OnShareChannelSelected;
import com.telmetor.bnf.model.CategorySimple;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.model.Picture;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.share.ShareModule;
import com.telmetor.bnf.utils.AppUtil;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.UserUtil;
import com.ryg.dynamicload.DLProxyFragmentActivity;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;

import java.util.HashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BaseActivity extends SwipeBackActivity implements OnHostClickListener{

	/**
	 * Null until generatorShareLayout inflates the panel; manageShareLayout dereferences all four
	 * without checks.
	 */
	public View mShareWechat,mShareTimeline,mShareWeibo,mShareLayout;
	private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setTranslucentStatus(this, true);
    }

	@Override
	public void onResume() {
		super.onResume();
		initSwipe();
	}

	private void initSwipe(){
		// The listener is added on the first resume only, so resumes do not pile up listeners.
		boolean firstInit = mSwipeBackLayout == null;
		mSwipeBackLayout = getSwipeBackLayout();
		if (firstInit) mSwipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {

			@Override
			public void onScrollStateChange(int state, float scrollPercent) {
			}

			@Override
			public void onEdgeTouch(int edgeFlag) {
			}

			@Override
			public void onScrollOverThreshold() {
			}
		});

		// Checked on every resume, so a subclass whose enableSwipeAction result changes takes
		// effect at the next resume.
		if(enableSwipeAction()){
			mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
			mSwipeBackLayout.setEnableGesture(true);
		}else{
			mSwipeBackLayout.setEnableGesture(false);
		}
	}

	/**
	 * Subclasses return false to turn off the left-edge swipe-to-close gesture.
	 */
	protected boolean enableSwipeAction() {
		return true;
	}

	@Override
	public void onClickToGallery(CategorySimple gallery) {
		Intent intent = new Intent(this, CharacterGalleryActivity.class);
		// The model goes into the intent under "GALLERY", so CategorySimple must be Serializable
		// or Parcelable for this putExtra overload.
		intent.putExtra("GALLERY", gallery);
		startActivity(intent);
	}

	@Override
	public void onClickToCharacter(com.telmetor.bnf.model.Character stars) {
		Intent intent = new Intent(this, CharacterActivity.class);
		intent.putExtra("ACTOR", stars);
		startActivity(intent);
	}

	@Override
	public void onClickToVideo(ChannelDetail videoModel) {
		Intent intent = new Intent(this, PlayActivity.class);
		intent.putExtra("CHANNEL_ITEM", videoModel);
		startActivity(intent);
	}

	@Override
	public void onClickToWap(String title, String url, boolean showShareOnAction) {
		Intent intent = new Intent(this, WapActivity.class);
		intent.putExtra("WEB_TITLE", title);
		intent.putExtra("WEB_URL", url);
		// The showShareOnAction flag travels under the key WEB_POST.
		intent.putExtra("WEB_POST", showShareOnAction);
		startActivity(intent);
	}

	@Override
	public void onClickToList(CategorySimple category) {
		Intent intent = new Intent(this, CategoryListActivity.class);
		intent.putExtra("CATEGORY", category);
		startActivity(intent);
	}

	@Override
	public void onCLickToPreview(ImageView startView,List<Picture> resourceList, int position, boolean hasDelAction) {
		// Passes the bitmap currently shown by startView together with the list and position; the
		// boolean is converted to 1 or 0 for the helper.
		ImagePreviewActivityHelper.startActivity(this, startView, resourceList, BitmapUtils.getDrawableBitmap(startView), position, hasDelAction?1:0);
	}

	@Override
	public void openPluginActivity(DLIntent intent) {
		// Plugin activities are launched through DLPluginManager and hosted in
		// DLProxyFragmentActivity.
		DLPluginManager.getInstance(this).startPluginActivity(this, intent, DLProxyFragmentActivity.class);
	}

	@Override
	public void endGuide() {

	}

	/**
	 * Has a side effect: when no user is logged in it also shows the login overlay before
	 * returning false, so calling it only to read state still opens the overlay.
	 */
	@Override
	public boolean isUserLogin() {
		if (UserUtil.isUserLogin()) return true;
		else showLoginLayout();
		return false;
	}

	@Override
	public void doUserLogin() {
		WxUtil.wxLoginRequest(this);
	}

	@Override
	public void doShare(ShareModule shareParms) {
		ShareUtil.startShare(this, shareParms);
	}

	@Override
	public void shareWeiboVideo(String title, String playurl, Bitmap thumb) {
		WeiboUtil.getInstance(this).startShareVideo(this, title, playurl, thumb);
	}

	@Override
	public void shareWeiboImg(String title, String imgUrl) {
		WeiboUtil.getInstance(this).startShareImg(this, imgUrl, title);
	}

	@Override
	public boolean isWxInstalled() {
		return ShareUtil.isWXAppInstalled();
	}

	@Override
	public void showShareLayout(OnShareChannelSelected onShareChannel) {
	}

	/**
	 * Returns true only when the panel exists and is visible; it then starts the hide animation,
	 * which suits back-key handling.
	 */
	public boolean dismissShareLayout() {
		if (mShareLayout != null && mShareLayout.getVisibility() == View.VISIBLE) {
			manageShareLayout(false);
			return true;
		}
		return false;
	}

	public View generatorShareLayout() {
		// Each call inflates a new panel and replaces all four fields, so earlier references stop
		// being animated; the caller must attach the returned view.
		mShareLayout = View.inflate(this, R.layout.share_channel_layout, null);
		mShareWechat = mShareLayout.findViewById(R.id.share_wechat);
		mShareTimeline = mShareLayout.findViewById(R.id.share_timeline);
		mShareWeibo = mShareLayout.findViewById(R.id.share_weibo);
		return mShareLayout;
	}

	/**
	 * Fades the panel and its three buttons over 400 ms, from 0 to 1 when showing and 1 to 0 when
	 * hiding. When showing, the buttons also slide up from one button height below: at value 0.25
	 * with a height of 80 px, ypos = 0.75 * 80 = 60.
	 */
	public void manageShareLayout(final boolean show) {
		ValueAnimator va = ValueAnimator.ofFloat(show ? 0f : 1f, show ? 1f : 0f);
		va.setDuration(400);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float curValue = (Float) animation.getAnimatedValue();
                mShareLayout.setAlpha(curValue);
                mShareWechat.setAlpha(curValue);
                mShareWeibo.setAlpha(curValue);
                mShareTimeline.setAlpha(curValue);
				if(show){
					float ypos = (1-curValue)*mShareWechat.getHeight();
					mShareWechat.setTranslationY(ypos);
					mShareWeibo.setTranslationY(ypos);
					mShareTimeline.setTranslationY(ypos);
				}
            }
        });
        va.addListener(new AnimatorListenerAdapter() {

        	@Override
        	public void onAnimationStart(Animator animation) {
        		if(show){
	                // Alpha is reset to 0 before the panel becomes visible, so it does not flash
	                // at full opacity before the first frame.
	                mShareLayout.setAlpha(0f);
	                mShareWechat.setAlpha(0f);
	                mShareWeibo.setAlpha(0f);
	                mShareTimeline.setAlpha(0f);
	                mShareLayout.setVisibility(View.VISIBLE);
        		}
            }
        	@Override
        	public void onAnimationEnd(Animator animation) {
        		if (!show) {
        			// GONE is set only after the hide animation ends, so the fade-out stays
        			// visible.
        			mShareLayout.setVisibility(View.GONE);
        		}
            }
        });
        va.start();
	}

	@Override
	public void exeHttpRequest(HashMap<String, String> params, Class clazz,
			String cacheKey, Response.Listener listener) {
		GewaraJSONRequest gsonRequest = new GewaraJSONRequest(clazz, params, listener);

		// The cache key becomes the request tag only when it is non-blank; otherwise the request
		// goes out untagged.
		if(StringUtils.isNotBlank(cacheKey)){
			gsonRequest.setTag(cacheKey);
		}

		CommonDataLoader.getInstance(this).startHttpLoader(gsonRequest);
	}

	@Override
	public View getRootView() {
		// Returning null makes getBaseRootView null, so showLoginLayout does nothing unless a
		// subclass overrides this.
		return null;
	}

	@Override
	public View getBaseRootView() {
		return getRootView();
	}

	@Override
	public void tooglePush() {
		// Push on: unregister. Push off: register again with the MiPush id and key stored on
		// AubeApplication; under any other Application class nothing happens.
		if(PushSetting.isPushOn(this)){
			PushSetting.unregistPush(this);
		}else{
			if (getApplication() instanceof AubeApplication) {
				PushSetting.registPush(this, ((AubeApplication)getApplication()).getMiPushId(),
						((AubeApplication)getApplication()).getMiPushKey());
			}
		}
	}

	@Override
	public boolean isPushOn() {
		return PushSetting.isPushOn(this);
	}

	@Override
	public void registToReceiveKeyBackGroup(CanCloseLayout layout){
		// Layouts added here are asked in registration order to handle the back key, through
		// keyCodeBackPressed.
		registToGroup(layout);
	}

}
