package com.dravidor.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Fades for the guide views.
 */
public class AnimationFactory {

	/**
	 * Alpha 0 to 1; the listener hears the start, where the view becomes visible.
	 */
	public static void animateFadeIn(View view, long duration, final AnimationListener.OnAnimationStartListener onAnimationStartListener) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
		animator.setDuration(duration);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				onAnimationStartListener.onAnimationStart();
			}
		});
		animator.start();
	}

	/**
	 * Alpha 1 to 0; the listener hears the end, where the view removes itself.
	 */
	public static void animateFadeOut(View view, long duration, final AnimationListener.OnAnimationEndListener onAnimationEndListener) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
		animator.setDuration(duration);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				onAnimationEndListener.onAnimationEnd();
			}
		});
		animator.start();
	}
}
