// Stand-in for the SwipeBackLayout library's layout (a working replacement): it takes the activity's
// window content into itself; a drag that starts at the tracked left edge slides the content with the
// finger, and a release past the threshold slides it out and finishes the activity (otherwise it
// slides back).
package me.imid.swipebacklayout.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {

	public static final int EDGE_LEFT = 1;

	public static final int STATE_IDLE = 0;
	public static final int STATE_DRAGGING = 1;
	public static final int STATE_SETTLING = 2;

	/** Released beyond this part of the width, the activity finishes. */
	private static final float SCROLL_THRESHOLD = 0.3f;
	private static final int EDGE_SIZE_DP = 20;
	private static final int SETTLE_DURATION = 250;

	public interface SwipeListener {
		void onScrollStateChange(int state, float scrollPercent);

		void onEdgeTouch(int edgeFlag);

		void onScrollOverThreshold();
	}

	private Activity mActivity;
	private View mContentView;
	private final List<SwipeListener> mListeners = new ArrayList<SwipeListener>();
	private boolean mEnable = true;
	private int mEdgeFlags = EDGE_LEFT;
	private final int mEdgeSize;
	private final int mTouchSlop;
	private boolean mTracking;
	private boolean mDragging;
	private boolean mOverThreshold;
	private float mDownX;

	public SwipeBackLayout(Context context) {
		super(context);
		mEdgeSize = (int) (EDGE_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addSwipeListener(SwipeListener listener) {
		mListeners.add(listener);
	}

	public void setEdgeTrackingEnabled(int edgeFlags) {
		mEdgeFlags = edgeFlags;
	}

	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}

	/** Moves the window's content into this layout, which takes its place in the decor view. */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		mContentView = decor.getChildAt(0);
		decor.removeView(mContentView);
		addView(mContentView);
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mEnable && track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mEnable) {
			return super.onTouchEvent(ev);
		}
		// the down event was already seen by onInterceptTouchEvent
		if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
			track(ev);
		}
		return mTracking;
	}

	/** Follows one gesture; true while the content is being dragged. */
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDragging = false;
				mTracking = (mEdgeFlags & EDGE_LEFT) != 0 && ev.getX() <= mEdgeSize;
				if (mTracking) {
					mDownX = ev.getX();
					for (SwipeListener listener : mListeners) {
						listener.onEdgeTouch(EDGE_LEFT);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mTracking) {
					float dx = ev.getX() - mDownX;
					if (!mDragging && dx > mTouchSlop) {
						mDragging = true;
					}
					if (mDragging) {
						scrollContent(Math.max(0, dx), STATE_DRAGGING);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				boolean dragged = mDragging;
				if (dragged) {
					settle(ev.getActionMasked() == MotionEvent.ACTION_UP
							&& mContentView.getTranslationX() > getWidth() * SCROLL_THRESHOLD);
				}
				mTracking = false;
				mDragging = false;
				return dragged;
		}
		return mDragging;
	}

	private void scrollContent(float left, int state) {
		mContentView.setTranslationX(left);
		float percent = left / getWidth();
		for (SwipeListener listener : mListeners) {
			listener.onScrollStateChange(state, percent);
		}
		if (percent < SCROLL_THRESHOLD) {
			mOverThreshold = false;
		} else if (!mOverThreshold) {
			mOverThreshold = true;
			for (SwipeListener listener : mListeners) {
				listener.onScrollOverThreshold();
			}
		}
	}

	/** Slides the content out (and finishes the activity) or back. */
	private void settle(final boolean finish) {
		ValueAnimator animator = ValueAnimator.ofFloat(mContentView.getTranslationX(), finish ? getWidth() : 0);
		animator.setDuration(SETTLE_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollContent((Float) animation.getAnimatedValue(), STATE_SETTLING);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				for (SwipeListener listener : mListeners) {
					listener.onScrollStateChange(STATE_IDLE, mContentView.getTranslationX() / getWidth());
				}
				if (finish) {
					mActivity.finish();
					mActivity.overridePendingTransition(0, 0);
				}
			}
		});
		animator.start();
	}
}
