/*
 * Holds shared guide defaults and the static entry points that build and show each guide overlay,
 * and records which guides have been shown under string tags. Every show method chains the same
 * builder settings (delay, fade, click, target, listener, auto-dismiss time, usage tag) and
 * differs in view class and hint image. The switch and drag entry points consult the shown-record
 * first and skip when it is set. The is...Showed and ...Performed helpers all go through
 * isGuideShowed and guidePerformed, which share one lazily created PreferencesManager.
 */
package com.dravidor.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.dravidor.R;
import com.dravidor.guide.views.DragGuideView;
import com.dravidor.guide.views.SwitchGuideView;
import com.dravidor.guide.views.VRGestureGuideView;
import com.dravidor.guide.views.VrMotionGuideView;
import com.dravidor.guide.views.ZoomInGuideView;

public class GuideConstants {

	/**
	 * Created on first use and reused by every later call; it is given the application context
	 * rather than the Activity passed in.
	 */
	private static PreferencesManager mPreferencesManager;

	/**
	 * Materialshowcaseview的部分属性
	 */
	public static int DEFAULT_MASK_COLOR = 0x70000000;
	/**
	 * DragGuideView starts from this delay, but every show method here replaces it through
	 * setDelayMillis(DEFAULT_DELAY_DURATION).
	 */
	public static long DEFAULT_DELAY_MILLIS = 0;
	/**
	 * Length in ms that DragGuideView uses for both its fade-in and its fade-out.
	 */
	public static long DEFAULT_FADE_DURATION = 700;

	/**
	 * 高亮部分离边界的距离
	 */
	public static int DEFAULT_TARGET_PADDING = 0;

	/**
	 * 提示文字的颜色
	 */
	public static int DEFAULT_COLOR_TEXTVIEW_INFO = Color.BLACK;

	/**
	 * 引导图标的大小
	 */
	public static int DEFAULT_DOT_SIZE = 55;

	/**
	 * 引导页面自动消失前的显示时长，小于等于0时不自动消失
	 */
	public static int DEFAULT_AOTO_DISMISS_DURATION = 5000; // ms
	/**
	 * 引导图层开始显示前的延迟时间
	 */
	public static int DEFAULT_DELAY_DURATION = 100;

	// tag
	public static final String PLAY_SCALE = "PLAY_SCALE";
	/**
	 * Each tag serves both as the usage id handed to a builder and as the key for that guide's
	 * shown-record.
	 */
	public static final String PLAY_SWITCH = "PLAY_SWITCH";
	public static final String PLAY_DRAG = "PLAY_DRAG";
	public static final String PLAY_VR_GESTURE = "PLAY_VR_GESTURE";
	public static final String PLAY_VR_MOTION = "PLAY_VR_MOTION";

	/**
	 * Scale引导的显示方法
	 * 
	 * @param activity
	 * @param target
	 * @param listener
	 */
	public static void showScaleGuide(final Activity activity, final View target, OnGuidePerformedListener listener) {
		// No shown-record check is made before building here.
		new ZoomInGuideView.Builder(activity)
				.setDelayMillis(DEFAULT_DELAY_DURATION)
				.enableFadeAnimation(true).performClick(true).setTarget(target).setListener(listener)
				.setCanAudoDismiss(GuideConstants.DEFAULT_AOTO_DISMISS_DURATION).setUsageId(PLAY_SCALE)
				.setImageRes(R.drawable.guide_scale).setMaskColor(0x0000000).show();
	}

	/**
	 * switch引导的显示方法
	 * 
	 * @param activity
	 * @param target
	 * @param listener
	 * @return 如果提示已显示一次就会自动返回false
	 */
	public static boolean showSwitchGuide(final Activity activity, final View target, OnGuidePerformedListener listener) {
		if (isSwitchGuideShowed(activity)) {
			return false;
		}
		new SwitchGuideView.Builder(activity)
				.setDelayMillis(DEFAULT_DELAY_DURATION)
				.enableFadeAnimation(true).performClick(true).setTarget(target).setListener(listener)
				.setCanAudoDismiss(GuideConstants.DEFAULT_AOTO_DISMISS_DURATION).setUsageId(PLAY_SWITCH)
				.setImageRes(R.drawable.guide_touch).show();
		return true;
	}

	/**
	 * drag引导的显示方法，已显示过则不再显示
	 * 
	 * @param activity
	 * @param target
	 * @param mainView
	 * @param listener
	 */
	public static void showDragGuide(final Activity activity, final View target, final View mainView, OnGuidePerformedListener listener) {
		// Returns silently when PLAY_DRAG is already recorded; DragGuideView.show repeats the same
		// check through its own PreferencesManager.
		if (isDragGuideShowed(activity)) {
			return;
		}
		new DragGuideView.Builder(activity)
				.setDelayMillis(DEFAULT_DELAY_DURATION)
				.enableFadeAnimation(true).performClick(true).setTarget(target).setMainView(mainView).setListener(listener)
				.setCanAudoDismiss(GuideConstants.DEFAULT_AOTO_DISMISS_DURATION).setUsageId(PLAY_DRAG)
				.setImageRes(R.drawable.guide_move).show();
	}

	/**
	 * VR引导的显示方法
	 * 
	 * @param activity
	 * @param target
	 * @param posture
	 * @param listener
	 */
	public static void showVrGuide(final Activity activity, final View target, boolean posture, OnGuidePerformedListener listener) {
		// A true posture picks the motion guide, which is built with no hint image; false picks
		// the gesture guide with guide_vr.
		if (posture) {
			showVrMotionGuide(activity, target, listener);
		} else {
			showVrGestureGuide(activity, target, listener);
		}
	}

	private static void showVrGestureGuide(final Activity activity, final View target, OnGuidePerformedListener listener) {
		new VRGestureGuideView.Builder(activity)
				.setDelayMillis(DEFAULT_DELAY_DURATION)
				.enableFadeAnimation(true).performClick(true).setTarget(target).setListener(listener)
				.setCanAudoDismiss(GuideConstants.DEFAULT_AOTO_DISMISS_DURATION).setUsageId(PLAY_VR_GESTURE)
				.setImageRes(R.drawable.guide_vr).show();
	}

	private static void showVrMotionGuide(final Activity activity, final View target, OnGuidePerformedListener listener) {
		new VrMotionGuideView.Builder(activity)
				.setDelayMillis(DEFAULT_DELAY_DURATION)
				.enableFadeAnimation(true).performClick(true).setTarget(target).setListener(listener)
				.setCanAudoDismiss(GuideConstants.DEFAULT_AOTO_DISMISS_DURATION).setUsageId(PLAY_VR_MOTION)
				.show();
	}

	/**
	 * 该引导是否已显示过
	 * 
	 * @param context
	 */
	public static boolean isScaleGuideShowed(Context context) {
		return isGuideShowed(context, PLAY_SCALE);
	}

	public static void scaleGuidePerformed(Context context) {
		guidePerformed(context, PLAY_SCALE);
	}

	public static boolean isSwitchGuideShowed(Context context) {
		return isGuideShowed(context, PLAY_SWITCH);
	}

	public static void switchGuidePerformed(Context context) {
		guidePerformed(context, PLAY_SWITCH);
	}

	public static boolean isDragGuideShowed(Context context) {
		return isGuideShowed(context, PLAY_DRAG);
	}

	public static void dragGuidePerformed(Context context) {
		guidePerformed(context, PLAY_DRAG);
	}

	/**
	 * The VR tags have no matching is...Showed helper; call isGuideShowed with PLAY_VR_GESTURE or
	 * PLAY_VR_MOTION instead.
	 */
	public static void vrGestureGuidePerformed(Context context) {
		guidePerformed(context, PLAY_VR_GESTURE);
	}

	public static void vrMotionGuidePerformed(Context context) {
		guidePerformed(context, PLAY_VR_MOTION);
	}

	/**
	 * Either this or guidePerformed may run first. Whichever does creates the shared manager, and
	 * the other reuses it.
	 */
	public static boolean isGuideShowed(Context context, String action) {
		if (mPreferencesManager == null) {
			mPreferencesManager = new PreferencesManager(context.getApplicationContext());
		}
		return mPreferencesManager.isDisplayed(action);
	}

	/**
	 * Marks the tag through setDisplayed on the shared manager, which isGuideShowed reads back
	 * with isDisplayed.
	 */
	public static void guidePerformed(Context context, String action) {
		if (mPreferencesManager == null) {
			mPreferencesManager = new PreferencesManager(context.getApplicationContext());
		}
		mPreferencesManager.setDisplayed(action);
	}

}
