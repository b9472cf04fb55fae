/*
 * Shows a full-screen login overlay with WeChat and Weibo buttons over a blurred view, and hides
 * it with an animation. The first showLoginLayout call builds the overlay, adds it to the activity
 * content and animates it in. Later calls only replay the entry animation on the same view. Any
 * click on the overlay dismisses it, first starting the chosen login if a login button was hit.
 */
package com.dravidor.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dravidor.BaseFragmentActivity;
import com.dravidor.R;
import com.dravidor.views.BlurringView;
import com.ryg.dynamicload.DLProxyFragmentActivity;

public class ForceLoginHelper implements View.OnClickListener{
	private View mRoot;
	private BlurringView mBlur;
	private View mBlurRoot;
	private View mLayout;
	private Activity mActivity;
	private View mLoginWechat, mLoginWeibo;
	private final static int ANIM_DURATION = 400;
	private View closeBtn;

	/**
	 * If either argument is null, showLoginLayout does nothing.
	 */
	public ForceLoginHelper(Activity activity, View blurRoot){
		mActivity = activity;
		mBlurRoot = blurRoot;
	}

	public void showLoginLayout(){
		if(mActivity == null || mBlurRoot == null){
			return;
		}
		if(mRoot == null){
			// Inside the plugin proxy activity, the layout XML is read from getSuperResources()
			// through inflate below.
			if(mActivity instanceof DLProxyFragmentActivity){
				mRoot = inflate(LayoutInflater.from(mActivity), ((DLProxyFragmentActivity)mActivity).getSuperResources(), R.layout.layout_login);
			}else{
				mRoot = LayoutInflater.from(mActivity).inflate(R.layout.layout_login,null);
			}
			mActivity.addContentView(mRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			findViews(mRoot);
		}else{
			animIn();
		}
	}

	/**
	 * Inflates from the layout parser of an explicit Resources object and closes the parser even
	 * if inflation throws.
	 */
	public View inflate(LayoutInflater inflater, Resources res, int id) {
		XmlResourceParser parser = res.getLayout(id);
		try {
			return inflater.inflate(parser, null, false);
		} finally {
			parser.close();
		}
	}
	
	private void findViews(View root) {
		// The root, content box and close button share this listener, so a tap on any of them ends
		// in dismiss.
		root.setOnClickListener(this);
		LinearLayout contentBox = (LinearLayout) root.findViewById(R.id.dialog_flow_content);
		contentBox.setOnClickListener(this);
		mLayout = root.findViewById(R.id.dialog_layout);
		mLoginWeibo = root.findViewById(R.id.login_weibo);
		mLoginWeibo.setOnClickListener(this);
		mLoginWechat = root.findViewById(R.id.login_wechat);
		mLoginWechat.setOnClickListener(this);
		closeBtn = root.findViewById(R.id.dialog_flow_close);
		closeBtn.setOnClickListener(this);
		mBlur = (BlurringView) root.findViewById(R.id.dialog_blur);
		mBlur.setBlurredView(mBlurRoot);
		animIn();
	}
	
	/**
	 * Both parts run for 400 ms at the same time: alpha goes from 0 to 1, and the dialog's scale
	 * goes from 0 to 1.2 and back to 1.
	 */
	private void animIn() {
		mRoot.setAlpha(0);
		mRoot.setVisibility(View.VISIBLE);
		ObjectAnimator oaAlpha = ObjectAnimator.ofFloat(mRoot, "alpha", 0, 1);
		oaAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator arg0) {
				// The blur is redrawn on every alpha frame so it follows the fading overlay.
				mBlur.invalidate();
			}
		});
		oaAlpha.setDuration(ANIM_DURATION);
		ValueAnimator oaScale = ValueAnimator.ofFloat(0, 1.2f, 1);
		oaScale.setDuration(ANIM_DURATION);
		oaScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float scale = (Float) animation.getAnimatedValue();
				mLayout.setScaleX(scale);
				mLayout.setScaleY(scale);
			}
		});
		AnimatorSet aset = new AnimatorSet();
		aset.playTogether(oaAlpha, oaScale);
		aset.start();
	}

	@Override
	public void onClick(View view) {
		// Branches compare view ids. The Weibo path needs the activity to be a
		// BaseFragmentActivity, or the cast throws.
		if(view.getId() == mLoginWechat.getId()){
			WxUtil.wxLoginRequest(mActivity);
		}else if(view.getId() == mLoginWeibo.getId()){
			((BaseFragmentActivity)mActivity).weiboLogin();
		}
		dismiss();
	}
	
	private void dismiss(){
		ObjectAnimator alpha = ObjectAnimator.ofFloat(mRoot, "alpha", 1, 0);
		alpha.setDuration(ANIM_DURATION);
		alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator arg0) {
				mBlur.invalidate();
			}
		});
		alpha.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Visibility becomes GONE only after the fade ends, so dismissLayout still reports
				// the overlay as showing while it fades.
				mRoot.setVisibility(View.GONE);
			}
		});
		ValueAnimator animator = ValueAnimator.ofFloat(1f, 1.2f, 0.0f);
		animator.setDuration(ANIM_DURATION);
		//Add Listeners
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float scale = (Float) animation.getAnimatedValue();
				mLayout.setScaleX(scale);
				mLayout.setScaleY(scale);
			}
		});
		AnimatorSet aset = new AnimatorSet();
		aset.playTogether(alpha, animator);
		aset.start();
	}
	
	public boolean dismissLayout(){
		boolean isShowLayout = mRoot != null && mRoot.getVisibility() == View.VISIBLE;
		if(isShowLayout){
			dismiss();
		}
		return isShowLayout;
	}

}
