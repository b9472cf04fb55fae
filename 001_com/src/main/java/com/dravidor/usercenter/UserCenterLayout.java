/*
 * Drives the user-centre screen of an activity: binds its views by id, routes every click through
 * one id switch, and slides the settings, share and collections panels in over the user layout and
 * back out. A panel enters as the user layout and icon move left by the user layout's width while
 * the panel moves in from the right, and leaves by the reverse. Panel visibility is set on
 * animation start or end, and onBackPressed reads it to decide which panel to close. Login state
 * drives the avatar, name and exit button through update.
 */
package com.dravidor.usercenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.activity.WapActivity;
import com.dravidor.share.ShareUtil;
import com.dravidor.utils.ForceLoginHelper;
import com.telmetor.bnf.model.AppShare;
import com.telmetor.bnf.model.MemberModel;
import com.telmetor.bnf.net.BitmapListener;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.share.ShareModule;
import com.telmetor.bnf.share.ShareType;
import com.telmetor.bnf.utils.SysUtil;
import com.telmetor.bnf.utils.UserUtil;
import com.telmetor.bnf.utils.Utils;

import java.io.File;

public class UserCenterLayout implements View.OnClickListener {
	private Activity mActivity;
	private View mRoot;
	private View mIcon;
	private View mUserLayout;
	private View mSettingLayout;
	private View mShareLayout;
	private View mShareBack;
	private CollectionsLayout mCollectionsLayout;

	private ImageView mImg;
	private TextView mName;
	private View mCollection;
	private View mAbout;
	private View mApp;
	private View mFeedback;
	private View mSetting;
	private View mBack;
	private TextView mTitle;
	private TextView mCacheSize;
	private View mPraise;
	private View mClearCache;
	private View mExit;
	private View mShareWechat;
	private View mShareTimeline;

	private static final int DURATION = 300;

	private ForceLoginHelper mLoginHelper;
	
	/**
	 * Views are looked up in the activity, so its content must already hold these ids; root is
	 * kept only for the login helper. The collections back button is wired to exitCollections, and
	 * update runs last so the header shows the current login state.
	 */
	public UserCenterLayout(Activity activity, View root) {
		mActivity = activity;
		mRoot = root;
		mIcon = findViewById(R.id.usercenter_img);
		mUserLayout = findViewById(R.id.user_layout);
		mSettingLayout = findViewById(R.id.user_setting_layout);
		mShareLayout = findViewById(R.id.user_share_layout);
		mShareBack = findViewById(R.id.share_back);

		mCollectionsLayout = (CollectionsLayout) findViewById(R.id.user_collecion_layout);
		mImg = (ImageView) findViewById(R.id.user_avatar);
		mName = (TextView) findViewById(R.id.user_name);
		mCollection = findViewById(R.id.user_collecion);
		mAbout = findViewById(R.id.user_about);
		mApp = findViewById(R.id.user_recommend);
		mFeedback = findViewById(R.id.user_feedback);
		mSetting = findViewById(R.id.user_setting);
		mBack = findViewById(R.id.topbar_back);
		mTitle = (TextView) findViewById(R.id.topbar_title);
		mCacheSize = (TextView) findViewById(R.id.cache_size);
		mPraise = findViewById(R.id.to_praiseus);
		mClearCache = findViewById(R.id.to_managecache);
		mExit = findViewById(R.id.to_exit);
		mShareWechat = findViewById(R.id.share_wechat);
		mShareTimeline = findViewById(R.id.share_timeline);

		mShareBack.setOnClickListener(this);
		mImg.setOnClickListener(this);
		mName.setOnClickListener(this);
		mCollection.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		mApp.setOnClickListener(this);
		mSetting.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mPraise.setOnClickListener(this);
		mFeedback.setOnClickListener(this);
		mClearCache.setOnClickListener(this);
		mExit.setOnClickListener(this);
		mShareWechat.setOnClickListener(this);
		mShareTimeline.setOnClickListener(this);

		mTitle.setText("设置");
		mTitle.setTextColor(0xffffffff);
		// Top padding by the status bar height keeps the settings and share panel content below
		// the status bar; a height of 0 or less leaves padding untouched.
		int statusBarHeight = SysUtil.getStatusHeight(mActivity);
		if (statusBarHeight > 0) {
			mSettingLayout.setPadding(0, statusBarHeight, 0, 0);
			mShareBack.setPadding(0, statusBarHeight, 0, 0);
		}

		mCollectionsLayout.init(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitCollections();
			}
		});

		update();
	}

	/**
	 * Logged in with a member fills avatar and nickname and shows exit; logged in with no member
	 * leaves the views as they were; logged out shows the default avatar and login prompt and
	 * hides exit.
	 */
	public void update() {
		if (UserUtil.isUserLogin()) {
			MemberModel member = UserUtil.getMember();
			if (member != null) {
				CommonDataLoader.getInstance(mActivity)
						.startImageLoaderWithDefaultImg(mImg, member.headPic);
				mName.setText(member.nickname);
				mExit.setVisibility(View.VISIBLE);
			}
		} else {
			mImg.setImageResource(R.drawable.loginmr);
			mName.setText("点击登录");
			mExit.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks ids up across the whole activity, not under root.
	 */
	private View findViewById(int id) {
		return mActivity.findViewById(id);
	}

	@Override
	public void onClick(View view) {
		clickView(view.getId());
	}

	/**
	 * Dispatches by comparing against each bound view's id in turn; an id matching none does
	 * nothing. Avatar or name taps only open login when no user is logged in.
	 */
	private void clickView(int vid) {
		if (vid == mAbout.getId()) {
			Intent intent = new Intent(mActivity, WapActivity.class);
			intent.putExtra("WEB_URL", UserUtil.getAboutMeUrl());
			mActivity.startActivity(intent);
		} else if (vid == mApp.getId()) {
			toShare();
		} else if (vid == mSetting.getId()) {
			toSetting();
		} else if (vid == mFeedback.getId()) {
			sendFeedback();
		} else if (vid == mBack.getId()) {
			exitSetting();
		} else if (vid == mPraise.getId()) {
			toPraiseUs();
		} else if (vid == mClearCache.getId()) {
			clearCache();
		} else if (vid == mExit.getId()) {
			logout();
		} else if (vid == mShareWechat.getId()) {
			toShare(false);
		} else if (vid == mShareTimeline.getId()) {
			toShare(true);
		} else if (vid == mImg.getId() || vid == mName.getId()) {
			// 处理用户登录
			if (!UserUtil.isUserLogin()) {
				showLoginLayout();
			}
		} else if (vid == mShareBack.getId()) {
			exitShare();
		} else if (vid == mCollection.getId()) {
			showCollections();
		}
	}

	/**
	 * Creates the login helper on first use and keeps it, so onBackPressed can later ask it to
	 * dismiss its layout.
	 */
	private void showLoginLayout() {
		if(mLoginHelper==null) {
			mLoginHelper = new ForceLoginHelper(mActivity, mRoot);
		}
		mLoginHelper.showLoginLayout();
	}

	/**
	 * Opens the app's own store page through a market URI; when no app handles it, startActivity
	 * throws and the user gets a toast instead.
	 */
	public void toPraiseUs() {
		try {
			Uri uri = Uri.parse("market://details?id="
					+ mActivity.getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mActivity.startActivity(intent);
		} catch (Exception e) {
			Utils.showToast(mActivity, "手机没有安装应用市场，暂时无法评分");
		}
	}

	public void sendFeedback() {
		Intent intent = new Intent(mActivity, WapActivity.class);
		intent.putExtra("WEB_URL", UserUtil.getFeedBackUrl());
		intent.putExtra("WEB_POST", true);
		mActivity.startActivity(intent);
	}

	/**
	 * Clears the volley folder under the app cache directory, then refreshes the shown size; if
	 * deletion throws, the failure is only logged and no toast appears.
	 */
	public void clearCache() {
		try {
			deleteFile(new File(mActivity.getCacheDir(),
					"volley"));
			Utils.showToast(mActivity, "缓存清理完成");
			getCacheSize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sums the volley cache folder and shows it formatted, such as 1.2 MB; if the sum throws, for
	 * instance when the folder is missing, the size view is hidden.
	 */
	private void getCacheSize() {
		try {
			long size = getFileSize(new File(mActivity.getCacheDir(),
					"volley"));
			mCacheSize.setText(Formatter.formatFileSize(mActivity, size));
			mCacheSize.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
			mCacheSize.setVisibility(View.GONE);
		}
	}

	/**
	 * Recursively adds the byte length of every file under dir. File.listFiles returns null when
	 * dir is not a readable directory, and the loop then throws a NullPointerException for the
	 * caller to handle.
	 */
	private long getFileSize(File dir) throws Exception {
		File[] files = dir.listFiles();
		long size = 0;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				size += getFileSize(files[i]);
			} else {
				size += files[i].length();
			}
		}
		return size;
	}

	/**
	 * A plain file is deleted directly; for a directory every file in the tree is deleted while
	 * the directories themselves stay. A missing directory throws the same way as in getFileSize.
	 */
	private void deleteFile(File dir) throws Exception {

		if (dir.isFile()) {
			dir.delete();
		} else {
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteFile(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
	}

	/**
	 * Offsets use mUserLayout's width at call time; with a width of 1080 px the user layout and
	 * icon go from 0 to -1080 while the panel goes from 1080 to 0 over DURATION ms.
	 */
	private void showCollections() {
		ObjectAnimator animator = ObjectAnimator.ofFloat(mUserLayout,
				"translationX", 0, -mUserLayout.getWidth()).setDuration(
				DURATION);
		ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(mIcon,
				"translationX", 0, -mUserLayout.getWidth()).setDuration(
				DURATION);
		ObjectAnimator settingAnimator = ObjectAnimator.ofFloat(
				mCollectionsLayout, "translationX", mUserLayout.getWidth(), 0)
				.setDuration(DURATION);
		// Made visible at start so the panel is seen sliding in. The load also starts here, and
		// each opening lists the favourites afresh from the first page.
		settingAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				mCollectionsLayout.setVisibility(View.VISIBLE);
				mCollectionsLayout.reload();
			}
		});
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animator, settingAnimator, iconAnimator);
		set.start();
	}

	/**
	 * The reverse of showCollections; the panel is set GONE only when its slide ends, so it stays
	 * visible while moving and onBackPressed no longer sees it as open afterwards.
	 */
	private void exitCollections() {
		ObjectAnimator settingAnimator = ObjectAnimator.ofFloat(
				mCollectionsLayout, "translationX", 0, mUserLayout.getWidth())
				.setDuration(DURATION);
		settingAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mCollectionsLayout.setVisibility(View.GONE);
			}
		});
		ObjectAnimator animator = ObjectAnimator.ofFloat(mUserLayout,
				"translationX", -mUserLayout.getWidth(), 0).setDuration(
				DURATION);
		ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(mIcon,
				"translationX", -mUserLayout.getWidth(), 0).setDuration(
				DURATION);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(settingAnimator, animator, iconAnimator);
		set.start();
	}

	/**
	 * Slides the settings panel out to the right and brings the user layout and icon back to 0;
	 * logout also calls this.
	 */
	public void exitSetting() {
		ObjectAnimator settingAnimator = ObjectAnimator.ofFloat(mSettingLayout,
				"translationX", 0, mUserLayout.getWidth()).setDuration(DURATION);
		settingAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mSettingLayout.setVisibility(View.GONE);
			}
		});
		ObjectAnimator animator = ObjectAnimator.ofFloat(mUserLayout,
				"translationX", -mUserLayout.getWidth(), 0).setDuration(
				DURATION);
		ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(mIcon,
				"translationX", -mUserLayout.getWidth(), 0).setDuration(
				DURATION);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(settingAnimator, animator, iconAnimator);
		set.start();
	}

	public void toSetting() {
		// Cache size is measured before the panel appears so the settings show a current figure.
		getCacheSize();
		ObjectAnimator animator = ObjectAnimator.ofFloat(mUserLayout,
				"translationX", 0, -mUserLayout.getWidth()).setDuration(
				DURATION);
		ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(mIcon,
				"translationX", 0, -mUserLayout.getWidth()).setDuration(
				DURATION);
		ObjectAnimator settingAnimator = ObjectAnimator.ofFloat(mSettingLayout,
				"translationX", mUserLayout.getWidth(), 0).setDuration(
				DURATION);
		settingAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				mSettingLayout.setVisibility(View.VISIBLE);
			}
		});
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animator, settingAnimator, iconAnimator);
		set.start();
	}

	/**
	 * The same exit pattern for the share panel, hidden with GONE when the slide ends.
	 */
	public void exitShare() {
		ObjectAnimator shareAnimator = ObjectAnimator.ofFloat(mShareLayout,
				"translationX", 0, mUserLayout.getWidth()).setDuration(DURATION);
		shareAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mShareLayout.setVisibility(View.GONE);
			}
		});
		ObjectAnimator animator = ObjectAnimator.ofFloat(mUserLayout,
				"translationX", -mUserLayout.getWidth(), 0).setDuration(
				DURATION);
		ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(mIcon,
				"translationX", -mUserLayout.getWidth(), 0).setDuration(
				DURATION);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(shareAnimator, animator, iconAnimator);
		set.start();
	}

	/**
	 * Opens the share panel; its channel buttons then call toShare(boolean).
	 */
	public void toShare() {
		ObjectAnimator animator = ObjectAnimator.ofFloat(mUserLayout,
				"translationX", 0, -mUserLayout.getWidth()).setDuration(
				DURATION);
		ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(mIcon,
				"translationX", 0, -mUserLayout.getWidth()).setDuration(
				DURATION);
		ObjectAnimator shareAnimator = ObjectAnimator.ofFloat(mShareLayout,
				"translationX", mUserLayout.getWidth(), 0).setDuration(
				DURATION);
		shareAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				mShareLayout.setVisibility(View.VISIBLE);
			}
		});
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animator, shareAnimator, iconAnimator);
		set.start();
	}

	/**
	 * Clears login through UserUtil, resets name and avatar directly rather than through update,
	 * and slides the settings panel out.
	 */
	public void logout() {
		UserUtil.logout(mActivity);
		mName.setText("点击登陆");
		mImg.setImageResource(R.drawable.loginmr);
		exitSetting();
	}

	/**
	 * Nothing happens without a stored AppShare. Otherwise the share picture is fetched first, and
	 * only in its callback does sharing start with title, content, url and that bitmap; isTimeline
	 * picks the timeline channel, false the chat channel.
	 */
	public void toShare(final boolean isTimeline) {
		final AppShare appShare = UserUtil.getAppShare();
		if (appShare != null) {
			CommonDataLoader.getInstance(mActivity)
					.startImageRequestWithoutSize(appShare.picurl,
							new BitmapListener() {
								@Override
								public void onResponse(Bitmap img) {
									ShareModule shareDate = new ShareModule(
											appShare.title, appShare.content,
											appShare.url);
									shareDate.imgBm = img;
									shareDate.mShareChannel = isTimeline ? ShareType.TIMELINE
											: ShareType.WECHAT;
									ShareUtil.startShare(mActivity, shareDate);
								}
							});
		}
	}
	
	/**
	 * Returns true when the back press was consumed. It checks the login layout first, if the
	 * helper exists and reports a dismissal, then the settings, share and collections panels by
	 * visibility, closing the first one visible; false means nothing was open.
	 */
	public boolean onBackPressed(){
		boolean r = true;
		// The branch is empty because the dismissal is itself the handling, and r stays true.
		if(mLoginHelper!=null&&mLoginHelper.dismissLayout()){
		}else if (mSettingLayout.getVisibility() == View.VISIBLE) {
			exitSetting();
		} else if (mShareLayout.getVisibility() == View.VISIBLE) {
			exitShare();
		} else if (mCollectionsLayout.getVisibility() == View.VISIBLE) {
			exitCollections();
		}else{
			r = false;
		}
		return r;
	}
}
