/*
 * Dims the whole activity with a mask color and cuts a circular hole around one target view,
 * optionally placing an image beside the hole, then removes itself on touch or after a timeout.
 * The nested Builder configures a fresh instance through private setters, builds a Circle from the
 * target and padding, and hands it to show. show adds the view to the window's decor view only
 * when PreferencesManager has not recorded the usage id as displayed. Nothing is drawn until
 * setReady(true), and dismiss records the id, fades out, detaches the view and notifies the
 * listener.
 */
package com.dravidor.guide.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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
import com.dravidor.guide.Circle;
import com.dravidor.guide.GuideConstants;
import com.dravidor.guide.OnGuidePerformedListener;
import com.dravidor.guide.PreferencesManager;
import com.dravidor.guide.Target;
import com.dravidor.guide.ViewTarget;

public class ZoomInGuideView extends RelativeLayout {
	private long delayMillis;
	private Target targetView;
	private int maskColor;
	/**
	 * Gates onDraw: nothing is painted until show sets this true.
	 */
	private boolean isReady;
	private Circle circleShape;
	private int padding;
	private boolean isFadeAnimationEnabled;
	private boolean dismissOnTouch;
	private boolean isInfoEnabled;
	/**
	 * Off-screen mask buffer and its canvas, sized to the measured view and reused across draws
	 * once created.
	 */
	private Canvas canvas;
	private Bitmap bitmap;
	private View infoView;
	private ImageView imageView;
	private PreferencesManager preferencesManager;
	private long fadeAnimationDuration;
	private Paint eraser;
	private Handler handler;
	private String zoomInGuideViewId;
	private int width;
	private int height;
	/**
	 * Set once the info image has been placed, so the layout listener stops scheduling another
	 * placement.
	 */
	private boolean isLayoutCompleted;
	private int imageRes;
	private OnGuidePerformedListener mPerformedListener;
	private boolean isPerformClick;

	/** Auto-dismiss delay after showing, in milliseconds; 0 disables it. */
	private int displayTime = 0;

	public ZoomInGuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ZoomInGuideView(Context context) {
		this(context, null);
	}

	public ZoomInGuideView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context) {
		// RelativeLayout skips onDraw by default, so clearing this flag lets the mask be painted.
		// Starting INVISIBLE keeps it hidden until the delayed fade-in in show.
		setWillNotDraw(false);
		setVisibility(INVISIBLE);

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
		handler = new Handler();

		preferencesManager = new PreferencesManager(context);
		eraser = new Paint();
		eraser.setColor(0xFFFFFFFF);
		// CLEAR mode makes whatever the eraser paints fully transparent, which is how the circle
		// punches a hole through the mask.
		eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		eraser.setFlags(Paint.ANTI_ALIAS_FLAG);

		// The inflated layout is not attached here; setInfoLayout detaches infoView from this
		// parent and adds it to the guide.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.guide_layout, null);
		infoView = view.findViewById(R.id.guide_layout);
		imageView = (ImageView) view.findViewById(R.id.guide_imageview);

		// Runs on each layout pass and recalculates the circle. Once the circle's center has a
		// non-zero y and info has not been placed, the info image is laid out and the listener
		// unregisters itself. While y stays 0 the listener stays attached.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						circleShape.reCalculateAll();
						if (circleShape != null
								&& circleShape.getPoint().y != 0
								&& !isLayoutCompleted) {
							// Refresh layout
							if (isInfoEnabled) {
								setInfoLayout();
							}
							removeOnGlobalLayoutListener(ZoomInGuideView.this,
									this);
							return;
						}
					}
				});
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void removeOnGlobalLayoutListener(View view,
			ViewTreeObserver.OnGlobalLayoutListener listener) {
		// Before API 16 only the older removeGlobalOnLayoutListener name exists.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		} else {
			view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Cached for onDraw, which sizes the mask bitmap from these values.
		width = getMeasuredWidth();
		height = getMeasuredHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isReady) {
			if (bitmap == null || canvas == null) {
				if (bitmap != null) {
					bitmap.recycle();
				}
				// ARGB_8888 keeps an alpha channel, so the erased circle stays transparent when
				// the buffer is drawn onto the screen canvas.
				bitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				this.canvas = new Canvas(bitmap);
			}

			// Each frame clears the buffer first, then fills the mask color and erases the padded
			// circle, so a moved circle leaves no trace.
			this.canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
			this.canvas.drawColor(maskColor);
			circleShape.draw(this.canvas, eraser, padding);
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret;
		switch (event.getAction()) {
		// A touch-down dismisses when dismissOnTouch is set. Returning false leaves the down
		// unconsumed, so the rest of the gesture is not delivered here and can reach views beneath.
		case MotionEvent.ACTION_DOWN:
			if (dismissOnTouch) {
				dismiss();
			}
			ret = false;
			break;
		default:
			ret = super.onTouchEvent(event);
			break;
		}

		return ret;
	}

	private void show(final Activity activity) {
		// A guide whose usage id is already recorded is not shown again; dismiss is what records
		// it.
		if (!preferencesManager.isDisplayed(zoomInGuideViewId)) {
			ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
			decor.addView(this);
			setReady(true);
			// The view is attached at once but stays invisible until delayMillis passes; with
			// fading on, it becomes visible when the fade-in animation starts.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isFadeAnimationEnabled) {
						AnimationFactory.animateFadeIn(ZoomInGuideView.this,
								fadeAnimationDuration,
								new AnimationListener.OnAnimationStartListener() {

									@Override
									public void onAnimationStart() {
										setVisibility(VISIBLE);
									}
								});
					} else {
						setVisibility(VISIBLE);
					}
				}
			}, delayMillis);

			// Auto-dismiss counts from the moment the view appears: with delayMillis 500 and
			// displayTime 3000, dismiss runs 3500 ms after show.
			if (displayTime > 0) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						dismiss();
					}
				}, delayMillis + displayTime);
			}
		}
	}

	public void dismiss() {
		// Dropping all pending posts keeps a queued fade-in or auto-dismiss from firing after a
		// touch dismissal.
		handler.removeCallbacksAndMessages(null);
		preferencesManager.setDisplayed(zoomInGuideViewId);
		AnimationFactory.animateFadeOut(this, fadeAnimationDuration, new AnimationListener.OnAnimationEndListener() {

			@Override
			public void onAnimationEnd() {
				// The listener is told only after the fade-out ends and the view is detached.
				setVisibility(GONE);
				removeMaterialView();

				if (mPerformedListener != null) {
					mPerformedListener.onPerformed(zoomInGuideViewId);
				}

			}
		});
	}

	private void removeMaterialView() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	private void setInfoLayout() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Setting the flag first stops the global layout listener from scheduling another
				// placement.
				isLayoutCompleted = true;
				// The info view must leave its inflated parent, because addView throws if the
				// child already has a parent.
				if (infoView.getParent() != null) {
					((ViewGroup) infoView.getParent()).removeView(infoView);
				}
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						imageRes);
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				// The info view is sized to the image's pixel size.
				LayoutParams rlp = new LayoutParams(width, height);
				// Places the image below and to the left of the circle: center (400, 600), radius
				// 100 and a 200-wide image give a top margin of 700 and a left margin of 100.
				int topMargin = circleShape.getPoint().y
						+ circleShape.getRadius();
				rlp.setMargins(circleShape.getPoint().x
						- circleShape.getRadius() - width, topMargin, 0, 0);
				infoView.setLayoutParams(rlp);
				infoView.postInvalidate();
				addView(infoView);
				imageView.setImageBitmap(bitmap);
				infoView.setVisibility(View.VISIBLE);
			}
		});

	}

	private void setMaskColor(int maskColor) {
		this.maskColor = maskColor;
	}

	private void setDelay(int delay) {
		this.delayMillis = delay;
	}

	private void enableFadeAnimation(boolean enable) {
		this.isFadeAnimationEnabled = enable;
	}

	private void setReady(boolean ready) {
		isReady = ready;
	}

	private void setTarget(Target target) {
		this.targetView = target;
	}

	private void setCircle(Circle shape) {
		this.circleShape = shape;
	}

	private void setPadding(int padding) {
		this.padding = padding;
	}

	private void setDismissOnTouch(boolean dismissOnTouch) {
		this.dismissOnTouch = dismissOnTouch;
	}

	private void enableInfoDialog(boolean bool) {
		this.isInfoEnabled = bool;
	}

	private void setImageRes(int resId) {
		this.imageRes = resId;
	}

	private void setUsageId(String usageId) {
		this.zoomInGuideViewId = usageId;
	}

	private void setListener(OnGuidePerformedListener listener) {
		this.mPerformedListener = listener;
	}

	private void setPerformClick(boolean bool) {
		this.isPerformClick = bool;
	}

	private void setCanAudoDismiss(int time) {
		this.displayTime = time;
	}

	/**
	 * Every setter writes straight into the single ZoomInGuideView created in the constructor, so
	 * one Builder yields one instance.
	 */
	public static class Builder {
		private Activity activity;
		private ZoomInGuideView zoomInGuideView;

		public Builder(Activity activity) {
			this.activity = activity;
			zoomInGuideView = new ZoomInGuideView(activity);
		}

		public Builder setMaskColor(int maskColor) {
			zoomInGuideView.setMaskColor(maskColor);
			return this;
		}

		public Builder setDelayMillis(int millis) {
			zoomInGuideView.setDelay(millis);
			return this;
		}

		public Builder enableFadeAnimation(boolean enabled) {
			zoomInGuideView.enableFadeAnimation(enabled);
			return this;
		}

		public Builder setTarget(View view) {
			zoomInGuideView.setTarget(new ViewTarget(view));
			return this;
		}

		public Builder setTargetPadding(int padding) {
			zoomInGuideView.setPadding(padding);
			return this;
		}

		public Builder dismissOnTouch(boolean dismissOnTouch) {
			zoomInGuideView.setDismissOnTouch(dismissOnTouch);
			return this;
		}

		public Builder setUsageId(String usageId) {
			zoomInGuideView.setUsageId(usageId);
			return this;
		}

		public Builder setImageRes(int ImageRes) {
			// A resource id of 0 is ignored, leaving the info image disabled.
			if (ImageRes != 0) {
				zoomInGuideView.enableInfoDialog(true);
				zoomInGuideView.setImageRes(ImageRes);
			}
			return this;
		}

		public Builder setListener(OnGuidePerformedListener listener) {
			zoomInGuideView.setListener(listener);
			return this;
		}

		public Builder performClick(boolean bool) {
			zoomInGuideView.setPerformClick(bool);
			return this;
		}

		public Builder setCanAudoDismiss(int time) {
			zoomInGuideView.setCanAudoDismiss(time);
			return this;
		}

		public ZoomInGuideView build() {
			Resources resources = activity.getResources();

			// By default circle shape is chosen
			int themeColor = resources.getColor(R.color.theme);
			// The Circle takes the target and padding at this point, so setTarget and
			// setTargetPadding must come before build; an unset target is passed as null.
			Circle shape = new Circle(zoomInGuideView.targetView,
					zoomInGuideView.padding, themeColor);
			zoomInGuideView.setCircle(shape);
			return zoomInGuideView;
		}

		/**
		 * Returns the view even when show skipped it because its usage id was already displayed.
		 */
		public ZoomInGuideView show() {
			build().show(activity);
			return zoomInGuideView;
		}
	}

}
