package com.dravidor.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;

public class AnimatorUtil {

	/**
	 * Starts a ValueAnimator from one float to another over the duration, with the given update and
	 * state listeners.
	 */
	public static ValueAnimator animFloat(long duration, float from, float to,
			ValueAnimator.AnimatorUpdateListener updateListener, Animator.AnimatorListener listener) {
		ValueAnimator animator = ValueAnimator.ofFloat(from, to);
		animator.setDuration(duration);
		animator.addUpdateListener(updateListener);
		animator.addListener(listener);
		animator.start();
		return animator;
	}
}
