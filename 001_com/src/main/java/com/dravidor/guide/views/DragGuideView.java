/*
 * Runs one drag guide overlay from construction to removal. Builder creates the view, forwards
 * settings to private setters, and build wraps the target and main view in a DoubleRect. show
 * checks the usage id against preferences, attaches the view to the activity's decor view, and
 * schedules a fade-in and an optional auto-dismiss on a Handler. A global layout listener keeps
 * the DoubleRect in step with layout and places the hint image once the target is placed. dismiss
 * records the usage id, fades out, detaches the view and reports the id to the listener.
 */
package com.dravidor.guide.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravidor.R;
import com.dravidor.guide.AnimationFactory;
import com.dravidor.guide.AnimationListener;
import com.dravidor.guide.DoubleRect;
import com.dravidor.guide.GuideConstants;
import com.dravidor.guide.OnGuidePerformedListener;
import com.dravidor.guide.PreferencesManager;
import com.dravidor.guide.Target;
import com.dravidor.guide.ViewTarget;

/**
 * Mask added to the decor view. It cuts out the target and main view, shows a hint image left of
 * the target, and by default dismisses on the first touch.
 */
public class DragGuideView extends RelativeLayout {

	private View infoView;
	private ImageView imageView;
	/**
	 * isLayoutCompleted makes the hint placement happen once; isInfoEnabled becomes true only when
	 * a non-zero image resource is given.
	 */
	private boolean isFadeAnimationEnabled, dismissOnTouch, isLayoutCompleted, isInfoEnabled, isPerformClick;

	private int padding, height, width, imageRes, maskColor;

	private Handler handler;
	private long delayMillis, fadeAnimationDuration;
	private DoubleRect rectShape;
	private Target targetView;
	private Target mainView;
	/**
	 * Set by show after attaching; until then onDraw paints no mask.
	 */
	private boolean isReady;
	private Paint eraser;
	/**
	 * Offscreen mask bitmap and its canvas, created on the first ready draw and reused for every
	 * later frame.
	 */
	private Bitmap bitmap;
	private Canvas canvas;
	private PreferencesManager preferencesManager;
	private String dragGuideViewId;
	private OnGuidePerformedListener mPerformedListener;
	/**
	 * Milliseconds the guide stays after fading in before dismissing itself; 0 or less schedules
	 * no timer.
	 */
	private int displayTime = 0;

	public DragGuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DragGuideView(Context context) {
		this(context, null);
	}

	public DragGuideView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressWarnings("deprecation")
	private void init(Context context) {
		// A ViewGroup skips onDraw by default; clearing this flag lets the mask drawing run.
		setWillNotDraw(false);
		// Starts invisible so it stays hidden between being attached in show and the delayed
		// fade-in.
		setVisibility(View.INVISIBLE);
		maskColor = GuideConstants.DEFAULT_MASK_COLOR;
		delayMillis = GuideConstants.DEFAULT_DELAY_MILLIS;
		fadeAnimationDuration = GuideConstants.DEFAULT_FADE_DURATION;
		padding = GuideConstants.DEFAULT_TARGET_PADDING;
		isReady = false;
		isFadeAnimationEnabled = true;
		dismissOnTouch = true;
		isLayoutCompleted = false;
		isInfoEnabled = false;
		isPerformClick = false;
		// Bound to the constructing thread's looper. Fade-in, auto-dismiss and hint placement all
		// go through it, so dismiss can cancel them at once.
		handler = new Handler();
		preferencesManager = new PreferencesManager(context);
		eraser = new Paint();
		eraser.setColor(0xFFFFFFFF);
		// CLEAR mode makes every shape drawn with this paint fully transparent, which is how the
		// shapes cut holes in the mask.
		eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		eraser.setFlags(Paint.ANTI_ALIAS_FLAG);
		// Inflated without a parent; setInfoLayout attaches the hint view later.
		View infoLayout = LayoutInflater.from(getContext()).inflate(R.layout.guide_layout, null);
		infoView = infoLayout.findViewById(R.id.guide_layout);
		imageView = (ImageView) infoLayout.findViewById(R.id.guide_imageview);

		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Runs on every layout pass so the cut-out shapes follow the target and main view
				// as they move.
				if (rectShape != null) {
					rectShape.reCalculateAll();
				}
				// A zero centre y counts as not yet laid out. Once it is non-zero, the hint is
				// placed (if an image was given) and the listener removes itself, so later
				// refreshes come only from draw, which re-reads positions.
				if (rectShape != null && rectShape.getPoint().y != 0 && !isLayoutCompleted) {
					if (isInfoEnabled) {
						setInfoLayout();
					}
					removeOnGlobalLayoutListener(DragGuideView.this, this);
				}
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {

		// removeOnGlobalLayoutListener exists only from API 16, so older devices need the
		// deprecated method name.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		} else {
			v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Stored for sizing the offscreen bitmap in onDraw.
		width = getMeasuredWidth();
		height = getMeasuredHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isReady) {
			// Allocated when missing, which is on the first ready frame, using the size from the
			// latest onMeasure.
			if (bitmap == null || this.canvas == null) {
				if (bitmap != null) {
					bitmap.recycle();
				}
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				this.canvas = new Canvas(bitmap);
			}
			// Each frame wipes the bitmap to transparent and refills it with the mask colour, so
			// holes from the previous frame do not remain. DoubleRect then clears the main view
			// and target areas and outlines the target.
			this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			this.canvas.drawColor(maskColor);
			rectShape.draw(this.canvas, eraser, padding);
			// Building the mask in its own bitmap means CLEAR removes only mask pixels; the result
			// is then composited over the view in one draw.
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// A touch-down dismisses when dismissOnTouch is set. Returning false leaves the gesture
		// unconsumed, so its later move and up events are not delivered here.
		case MotionEvent.ACTION_DOWN: {
			if (dismissOnTouch) {
				dismiss();
			}
			return false;
		}
		}
		return super.onTouchEvent(event);
	}

	private void show(Activity activity) {
		// When the usage id is already recorded as displayed, the guide is never attached and no
		// listener call follows.
		if (preferencesManager.isDisplayed(dragGuideViewId)) {
			return;
		}
		((ViewGroup) activity.getWindow().getDecorView()).addView(this);
		// The view now sits in the decor view and covers the whole window, in the same window
		// coordinates ViewTarget reports, so drawing can start.
		setReady(true);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isFadeAnimationEnabled) {
					AnimationFactory.animateFadeIn(DragGuideView.this, fadeAnimationDuration, new AnimationListener.OnAnimationStartListener() {
						@Override
						public void onAnimationStart() {
							setVisibility(View.VISIBLE);
						}
					});
				} else {
					setVisibility(View.VISIBLE);
				}
			}
		}, delayMillis);
		// The timer is counted from show, so it fires delayMillis + displayTime later; with the
		// GuideConstants defaults that is 100 + 5000 = 5100 ms.
		if (displayTime > 0) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			}, delayMillis + displayTime);
		}

	}

	public void dismiss() {
		// Cancels every pending runnable on this handler (fade-in, auto-dismiss, hint placement),
		// so none of them runs once dismissal starts.
		handler.removeCallbacksAndMessages(null);
		// Recorded at the start of dismissal, before the fade-out completes.
		preferencesManager.setDisplayed(dragGuideViewId);
		AnimationFactory.animateFadeOut(DragGuideView.this, fadeAnimationDuration, new AnimationListener.OnAnimationEndListener() {
			@Override
			public void onAnimationEnd() {
				setVisibility(View.GONE);
				// The listener is told only after the view has left its parent, and it receives
				// the usage id as the tag.
				removeMaterialView();
				if (mPerformedListener != null) {
					mPerformedListener.onPerformed(dragGuideViewId);
				}
			}
		});

	}

	private void removeMaterialView() {
		if (getParent() != null) {
			ViewGroup parent = (ViewGroup) getParent();
			parent.removeView(DragGuideView.this);
		}
	}

	private void setInfoLayout() {
		// Posted rather than run inside the layout callback, so the view tree changes after the
		// current layout pass.
		handler.post(new Runnable() {
			@Override
			public void run() {
				isLayoutCompleted = true;
				// Detaching first lets addView succeed, because addView rejects a child that
				// already has a parent.
				if (infoView.getParent() != null) {
					((ViewGroup) infoView.getParent()).removeView(infoView);
				}
				// The decoded bitmap's own pixel size sets the hint view's size.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageRes);
				int imageViewWidth = bitmap.getWidth();
				int imageViewHeight = bitmap.getHeight();

				// place the hint image left of the target, vertically centered on it
				Rect rect = rectShape.getRect();
				LayoutParams layoutParams = new LayoutParams(imageViewWidth, imageViewHeight);
				// Target bounds left 300, top 200 and bottom 300 with an 80x40 image give
				// topMargin 250 - 20 = 230 and left margin 300 - 80 = 220, so the image's right
				// edge meets the target's left edge.
				int topMargin = (rect.bottom + rect.top) / 2 - imageViewHeight / 2;
				layoutParams.setMargins(rect.left - imageViewWidth, topMargin, 0, 0);
				infoView.setLayoutParams(layoutParams);
				infoView.postInvalidate();
				addView(infoView);
				imageView.setImageBitmap(bitmap);
				infoView.setVisibility(View.VISIBLE);
			}
		});
	}

	public static class Builder {
		private Activity activity;
		private DragGuideView dragGuideView;

		public Builder(Activity activity) {
			this.activity = activity;
			this.dragGuideView = new DragGuideView(activity);
		}

		public Builder setMaskColor(int maskColor) {
			dragGuideView.setMaskColor(maskColor);
			return this;
		}

		public Builder setDelayMillis(int delayMillis) {
			dragGuideView.setDelay(delayMillis);
			return this;
		}

		public Builder enableFadeAnimation(boolean enable) {
			dragGuideView.enableFadeAnimation(enable);
			return this;
		}

		public Builder setTarget(View view) {
			dragGuideView.setTarget(new ViewTarget(view));
			return this;
		}

		public Builder setMainView(View mainView) {
			dragGuideView.setMainView(new ViewTarget(mainView));
			return this;
		}

		public Builder setTargetPadding(int padding) {
			dragGuideView.setPadding(padding);
			return this;
		}

		public Builder dismissOnTouch(boolean dismissOnTouch) {
			dragGuideView.setDismissOnTouch(dismissOnTouch);
			return this;
		}

		public Builder setUsageId(String usageId) {
			dragGuideView.setUsageId(usageId);
			return this;
		}

		public Builder setImageRes(int imageRes) {
			// A zero resource leaves the hint disabled, so no image is placed.
			if (imageRes != 0) {
				dragGuideView.enableInfoDialog(true);
				dragGuideView.setImageRes(imageRes);
			}
			return this;
		}

		public Builder setListener(OnGuidePerformedListener performedListener) {
			dragGuideView.setListener(performedListener);
			return this;
		}

		public Builder performClick(boolean isClick) {
			dragGuideView.setPerformClick(isClick);
			return this;
		}

		public Builder setCanAudoDismiss(int displayTime) {
			dragGuideView.setCanAudoDismiss(displayTime);
			return this;
		}

		/**
		 * Reads the target, main view and padding as they are at this moment, so their setters
		 * only take effect if called before build. DoubleRect reads both targets in its
		 * constructor, so both must be set.
		 */
		public DragGuideView build() {
			// The target outline takes its colour from the theme colour resource.
			int mStrokeColor = activity.getResources().getColor(R.color.theme);
			DoubleRect rect = new DoubleRect(dragGuideView.targetView, dragGuideView.mainView, dragGuideView.padding, mStrokeColor);
			dragGuideView.setRect(rect);
			return dragGuideView;
		}

		/**
		 * Builds and shows in one step; dismiss detaches the returned view again.
		 */
		public DragGuideView show() {
			build().show(activity);
			return dragGuideView;
		}
	}

	private void setMaskColor(int maskColor) {
		this.maskColor = maskColor;
	}

	private void setDelay(int delayMillis) {
		this.delayMillis = delayMillis;
	}

	private void enableFadeAnimation(boolean enable) {
		isFadeAnimationEnabled = enable;
	}

	private void setReady(boolean isReady) {
		this.isReady = isReady;
	}

	private void setTarget(Target target) {
		targetView = target;
	}

	private void setMainView(Target main) {
		mainView = main;
	}

	private void setRect(DoubleRect rect) {
		rectShape = rect;
	}

	private void setPadding(int padding) {
		this.padding = padding;
	}

	private void setDismissOnTouch(boolean dismissOnTouch) {
		this.dismissOnTouch = dismissOnTouch;
	}

	private void enableInfoDialog(boolean isInfoEnabled) {
		this.isInfoEnabled = isInfoEnabled;
	}

	private void setImageRes(int imageRes) {
		this.imageRes = imageRes;
	}

	private void setUsageId(String actionKey) {
		dragGuideViewId = actionKey;
	}

	private void setListener(OnGuidePerformedListener performedListener) {
		mPerformedListener = performedListener;
	}

	private void setPerformClick(boolean isPerformClick) {
		this.isPerformClick = isPerformClick;
	}

	public void setCanAudoDismiss(int displayTime) {
		this.displayTime = displayTime;
	}
}
