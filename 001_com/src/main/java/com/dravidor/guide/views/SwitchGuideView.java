package com.dravidor.guide.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravidor.R;
import com.dravidor.guide.AnimationFactory;
import com.dravidor.guide.AnimationListener;
import com.dravidor.guide.GuideConstants;
import com.dravidor.guide.OnGuidePerformedListener;
import com.dravidor.guide.PreferencesManager;
import com.dravidor.guide.RectBorder;
import com.dravidor.guide.Target;
import com.dravidor.guide.ViewTarget;

/**
 * 切换导航视图
 * 
 * @ClassName: SwitchGuideView
 * 
 * 
 */
public class SwitchGuideView extends RelativeLayout
{

	private String switchGuideViewId;
	private PreferencesManager preferencesManager;
	private Bitmap bitmap;
	private Canvas canvas;
	private RectBorder rectShape;
	private int maskColor;
	private long delayMillis;
	private Paint eraser;
	private boolean isFadeAnimationEnabled;
	private boolean isLayoutCompleted;
	private long fadeAnimationDuration;
	private boolean isReady;
	private Handler handler;
	private Target targetView;
	private boolean isPerformClick;
	private int padding;
	private int width;
	private int height;
	private boolean dismissOnTouch;
	private View infoView;
	private ImageView imageView;
	private boolean isInfoEnabled;
	private int imageRes;
	private View breathView;
	private OnGuidePerformedListener mPerformedListener;
	private int displayTime = 0;

	/**
	 * A constructor
	 * 
	 * @param context
	 */
	public SwitchGuideView(Context context)
	{
		this(context, null);
	}

	/**
	 * A constructor
	 * 
	 * @param context
	 * @param attr
	 */
	public SwitchGuideView(Context context, AttributeSet attr)
	{
		this(context, attr, 0);
	}

	/**
	 * A constructor
	 * 
	 * @param context
	 * @param attr
	 * @param defStyle
	 */
	public SwitchGuideView(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
		init(context);
	}

	/**
	 * initialization this views
	 * 初始化
	 * 
	 * @param context
	 */
	private void init(Context context)
	{
		// A ViewGroup skips onDraw unless this flag is cleared. The view stays invisible until the
		// delayed runnable in show reveals it.
		setWillNotDraw(false);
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
		handler = new Handler();
		preferencesManager = new PreferencesManager(context);
		eraser = new Paint();
		eraser.setColor(0xFFFFFFFF);
		// CLEAR mode makes whatever the eraser draws transparent in the mask bitmap.
		eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		eraser.setFlags(Paint.ANTI_ALIAS_FLAG);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.guide_layout_with_breath, null);
		infoView = view.findViewById(R.id.guide_layout);
		imageView = (ImageView) view.findViewById(R.id.guide_imageview);
		breathView = view.findViewById(R.id.guide_breath);
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				if (rectShape != null)
				{
					rectShape.reCalculateAll();
					// A y of 0 is taken to mean the target has no position yet. The listener keeps
					// waiting and is removed only after a non-zero y.
					if (rectShape.getPoint().y != 0)
					{
						if (!isLayoutCompleted)
						{
							if (isInfoEnabled)
							{
								setInfoLayout();
							}
							removeOnGlobalLayoutListener(SwitchGuideView.this, this);
						}

					}

				}
			}
		});
	}

	/**
	 * Clean listener when this is off
	 * 
	 * 清除监听
	 * 
	 * @param view
	 * @param listener
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener)
	{
		// Before API 16 the removal method had the older name.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		} else
		{
			view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getMeasuredWidth();
		// The cached measured size is what onDraw uses for the mask bitmap.
		height = getMeasuredHeight();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (isReady)
		{
			// The mask bitmap is created when missing, at the measured size, and any previous one
			// is recycled first. rectShape then redraws onto the same bitmap every frame.
			if (bitmap == null || canvas == null)
			{
				if (bitmap != null)
				{
					bitmap.recycle();
				}
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				this.canvas = new Canvas(bitmap);
			}
			rectShape.draw(this.canvas, eraser, padding, maskColor);
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent)
	{
		switch (motionEvent.getAction())
		{
			// A press dismisses the guide when dismissOnTouch is set. Returning false declines the
			// rest of the gesture, so move and up events are not delivered here.
			case MotionEvent.ACTION_DOWN:
			{
				if (dismissOnTouch)
				{
					dismiss();
				}
				return false;
			}
			default:
			{
				return super.onTouchEvent(motionEvent);
			}
		}
	}

	/**
	 * Display this view
	 */
	private void show(Activity activity)
	{
		// The guide shows only if this usage id has not been marked displayed. It is added to the
		// decor view so it covers the whole window.
		if (!preferencesManager.isDisplayed(switchGuideViewId))
		{
			((ViewGroup) activity.getWindow().getDecorView()).addView(this);
			setReady(true);
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (isFadeAnimationEnabled)
					{
						AnimationFactory.animateFadeIn(SwitchGuideView.this, fadeAnimationDuration, new AnimationListener.OnAnimationStartListener()
						{
							@Override
							public void onAnimationStart()
							{
								setVisibility(View.VISIBLE);
							}
						});
					} else
					{
						setVisibility(View.VISIBLE);
					}
				}
			}, delayMillis);

			// Auto-dismiss is scheduled only when displayTime is positive, and the time is counted
			// from show. For example, delay 500 and displayTime 3000 dismiss after 3500 ms.
			if (displayTime > 0)
				handler.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						dismiss();
					}
				}, delayMillis + displayTime);
		}
	}

	/**
	 * Dismiss this view
	 */
	public void dismiss()
	{
		// Pending show and auto-dismiss runnables are cancelled, so neither fires after this
		// point.
		handler.removeCallbacksAndMessages(null);
		// The id is marked displayed immediately, before the fade-out ends.
		preferencesManager.setDisplayed(switchGuideViewId);

		AnimationFactory.animateFadeOut(SwitchGuideView.this, fadeAnimationDuration, new AnimationListener.OnAnimationEndListener()
		{
			@Override
			public void onAnimationEnd()
			{
				// The view is detached first, and the listener is told only after that, with the
				// usage id.
				setVisibility(View.GONE);
				removeMaterialView();
				if (null != mPerformedListener)
					mPerformedListener.onPerformed(switchGuideViewId);
			}
		});

	}

	/**
	 * Remove this view
	 */
	private void removeMaterialView()
	{
		if (getParent() != null)
		{
			((ViewGroup) getParent()).removeView(this);
		}
	}

	/**
	 * Custom layout
	 * 定义布局
	 */
	private void setInfoLayout()
	{
		// Posting defers the work until after the current layout pass. isLayoutCompleted is set
		// only when the runnable runs.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{

				isLayoutCompleted = true;
				// A view can have only one parent, so any earlier parent must release infoView
				// before addView.
				if (infoView.getParent() != null)
				{
					((ViewGroup) infoView.getParent()).removeView(infoView);
				}
				Rect rect = rectShape.getRect();
				int rWidth = rect.right - rect.left;
				int rHeight = rect.bottom - rect.top;
				LayoutParams layoutParams = new LayoutParams(rWidth, rHeight);

				// Size and margins match the border rect, so infoView sits exactly over the target
				// area.
				layoutParams.setMargins(rect.left, rect.top, 0, 0);
				infoView.setLayoutParams(layoutParams);
				infoView.postInvalidate();
				addView(infoView);
				imageView.setImageResource(imageRes);

				Animation breathAnim = AnimationUtils.loadAnimation(getContext(), R.anim.breath_anim_repeat);
				breathView.startAnimation(breathAnim);
				infoView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Sets mask color.
	 * 
	 * @param maskColor
	 *            the color of parent view
	 */
	private void setMaskColor(int maskColor)
	{
		this.maskColor = maskColor;
	}

	/**
	 * Sets delay.
	 * 
	 * @param delayMillis
	 *            the duration of delay.
	 */
	private void setDelay(int delayMillis)
	{
		this.delayMillis = delayMillis;
	}

	/**
	 * Enable fade animation.
	 * 
	 * @param isFadeAnimationEnabled
	 *            true or false.
	 */
	private void enableFadeAnimation(boolean isFadeAnimationEnabled)
	{
		this.isFadeAnimationEnabled = isFadeAnimationEnabled;
	}

	private void setReady(boolean state)
	{
		isReady = state;
	}

	/**
	 * Sets target.
	 * 
	 * @param target
	 *            the target object.
	 */
	private void setTarget(Target target)
	{
		this.targetView = target;
	}

	/**
	 * Sets shape RectBorder.
	 * 
	 * @param rectShape
	 *            the RectBorder shape.
	 */
	private void setRect(RectBorder rectShape)
	{
		this.rectShape = rectShape;
	}

	/**
	 * Sets padding.
	 * 
	 * @param padding
	 *            the padding value.
	 */
	private void setPadding(int padding)
	{
		this.padding = padding;
	}

	/**
	 * Dismiss this view on touch
	 */
	private void setDismissOnTouch(boolean dismissOnTouch)
	{
		this.dismissOnTouch = dismissOnTouch;
	}

	/**
	 * Set info dialog enabled.
	 * 
	 * @param enabled
	 *            is enable.
	 */
	private void enableInfoDialog(boolean enabled)
	{
		this.isInfoEnabled = enabled;
	}

	/**
	 * 设置图片资源
	 * 
	 * @param imageRes
	 */
	private void setImageRes(int imageRes)
	{
		this.imageRes = imageRes;
	}

	/**
	 * 设置ID
	 * 
	 * @param switchGuideViewId
	 */
	private void setUsageId(String switchGuideViewId)
	{
		this.switchGuideViewId = switchGuideViewId;
	}

	/**
	 * 设置完成监听
	 * 
	 * @param mPerformedListener
	 */
	private void setListener(OnGuidePerformedListener mPerformedListener)
	{
		this.mPerformedListener = mPerformedListener;
	}

	/**
	 * 设置执行点击
	 * 
	 * @param isPerformClick
	 */
	private void setPerformClick(boolean isPerformClick)
	{
		this.isPerformClick = isPerformClick;
	}

	/**
	 * 可以在多少时间后自动隐藏
	 * 
	 * @param displayTime
	 */
	public void setCanAudoDismiss(int displayTime)
	{
		this.displayTime = displayTime;
	}

	/**
	 *SwitchGuideView对象生成类
	 * 
	 *
	 */
	public static class Builder
	{

		private Activity activity;
		private SwitchGuideView materialGuideView;

		/**
		 * A constructor
		 * 
		 * @param activity
		 */
		public Builder(Activity activity)
		{
			this.activity = activity;
			materialGuideView = new SwitchGuideView(activity);
		}

		/**
		 * Set mask color
		 * 
		 * @param color
		 *            mask color.
		 * @return this object.
		 */
		public Builder setMaskColor(int color)
		{
			materialGuideView.setMaskColor(color);
			return this;
		}

		/**
		 * Set delay time millisecond.
		 * 
		 * @param millisecond
		 *            delay time in millisecond.
		 * @return this object.
		 */
		public Builder setDelayMillis(int millisecond)
		{
			materialGuideView.setDelay(millisecond);
			return this;
		}

		/**
		 * Enable fade animation.
		 * 
		 * @param enable
		 *            is enable.
		 * @return this object.
		 */
		public Builder enableFadeAnimation(boolean enable)
		{
			materialGuideView.enableFadeAnimation(enable);
			return this;
		}

		/**
		 * Set target view.
		 * 
		 * @param view
		 *            the target view.
		 * @return this object.
		 */
		public Builder setTarget(View view)
		{
			materialGuideView.setTarget(new ViewTarget(view));
			return this;
		}

		/**
		 * Set the padding value.
		 * 
		 * @param padding
		 * @return this object.
		 */
		public Builder setTargetPadding(int padding)
		{
			materialGuideView.setPadding(padding);
			return this;
		}

		/**
		 * Set true if you want to dismiss this on touch.
		 * 
		 * @param dismiss
		 * @return this object.
		 */
		public Builder dismissOnTouch(boolean dismiss)
		{
			materialGuideView.setDismissOnTouch(dismiss);
			return this;
		}

		/**
		 * 唯一ID
		 * 
		 * @param usageId
		 * @return
		 */
		public Builder setUsageId(String usageId)
		{
			materialGuideView.setUsageId(usageId);
			return this;
		}

		public Builder setImageRes(int resId)
		{

			//空就不设置对话框
			if (resId != 0)
			{
				materialGuideView.enableInfoDialog(true);
				materialGuideView.setImageRes(resId);
			}
			return this;
		}

		public Builder setListener(OnGuidePerformedListener mPerformedListener)
		{
			materialGuideView.setListener(mPerformedListener);
			return this;
		}

		public Builder performClick(boolean isPerformClick)
		{
			materialGuideView.setPerformClick(isPerformClick);
			return this;
		}

		/**
		 * 可以在多少时间后自动隐藏
		 * 
		 * @param displayTime
		 *            自动隐藏的时间
		 * @return
		 */
		public Builder setCanAudoDismiss(int displayTime)
		{
			materialGuideView.setCanAudoDismiss(displayTime);
			return this;
		}

		/**
		 * Create this object with parameters has been set.
		 * 
		 * @return the custom view object.
		 */
		public SwitchGuideView build()
		{
			// The RectBorder takes the target and padding set so far. setTarget and
			// setTargetPadding must therefore be called before build, and later changes do not
			// reach the border.
			int color = activity.getResources().getColor(R.color.theme);
			RectBorder rectBorder = new RectBorder(materialGuideView.targetView, materialGuideView.padding, color);
			materialGuideView.setRect(rectBorder);
			return materialGuideView;
		}

		/**
		 * Show this view.
		 * 
		 * @return the custom view object.
		 */
		public SwitchGuideView show()
		{
			// show runs build, so a new RectBorder replaces any one made by an earlier build call.
			build().show(activity);
			return materialGuideView;
		}

	}

}
