package com.dravidor.views.vote;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dravidor.R;

public class AnimatorHelper {

	private static final int ALPHA_DURATION = 300;

	public static void alphaAnim(View view, float from, float to) {
		alphaAnim(view, from, to, true);
	}

	/**
	 * Fades the view's alpha from one value to the other. With changeVisibility a fade in makes the
	 * view VISIBLE as it starts and a fade out makes it GONE when it ends; without, the visibility
	 * stays as the caller set it.
	 */
	public static void alphaAnim(final View view, final float from, final float to, final boolean changeVisibility) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to);
		animator.setDuration(ALPHA_DURATION);
		if (changeVisibility) {
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					if (to > from) {
						view.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (to < from) {
						view.setVisibility(View.GONE);
					}
				}
			});
		}
		animator.start();
	}

	/**
	 * The vote icon shrinks (scale_out), then pops back (scale_in). The listener follows the pop, so
	 * an icon it swaps at its start appears as it grows, and its end is the end of the whole vote.
	 */
	public static void voteAnimation(final ImageView view, final Animation.AnimationListener listener) {
		Animation out = AnimationUtils.loadAnimation(view.getContext(), R.anim.scale_out);
		out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Animation in = AnimationUtils.loadAnimation(view.getContext(), R.anim.scale_in);
				in.setAnimationListener(listener);
				view.startAnimation(in);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		view.startAnimation(out);
	}
}
