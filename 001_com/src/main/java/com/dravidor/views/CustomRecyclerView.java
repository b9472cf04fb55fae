package com.dravidor.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that tells when the staggered entry animation of its first page is over. Its owner
 * starts the items of the first page ITEM_DELAY ms one after the other; end() comes once as many
 * steps have passed as the first layout with items showed, or at once when the user starts
 * dragging, so that items scrolled in from then on need no delay.
 */
public class CustomRecyclerView extends RecyclerView {

	/** The delay between the entry animations of neighbouring items (CategoryListActivity's step). */
	private static final int ITEM_DELAY = 200;

	public interface IAutoAnimEndCallback {
		void end();
	}

	private IAutoAnimEndCallback mCallback;
	private boolean mTimerStarted;
	private final Runnable mEnd = new Runnable() {
		@Override
		public void run() {
			// end() is called once
			if (mCallback != null) {
				IAutoAnimEndCallback callback = mCallback;
				mCallback = null;
				callback.end();
			}
		}
	};

	public CustomRecyclerView(Context context) {
		super(context);
	}

	public CustomRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setITimerResetCallback(IAutoAnimEndCallback callback) {
		mCallback = callback;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!mTimerStarted && getChildCount() > 0) {
			mTimerStarted = true;
			postDelayed(mEnd, getChildCount() * ITEM_DELAY);
		}
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (state == SCROLL_STATE_DRAGGING) {
			removeCallbacks(mEnd);
			mEnd.run();
		}
	}
}
