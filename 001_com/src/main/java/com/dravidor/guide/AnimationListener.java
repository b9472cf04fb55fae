/*
 * Callbacks invoked when an animation starts or when it ends.
 */
package com.dravidor.guide;

public interface AnimationListener {
    interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    interface OnAnimationStartListener {
        void onAnimationStart();
    }
}
