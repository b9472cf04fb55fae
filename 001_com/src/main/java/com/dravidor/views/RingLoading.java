/*
 * Spinner view that draws a faint full ring and a bright quarter arc. The arc's start angle comes
 * from the animation clock, and onDraw itself schedules the next frame.
 */
package com.dravidor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.dravidor.R;

/**
 * Loading spinner: a quarter arc turning once a second around a faint ring, in ring_loading_color.
 * It turns while it is drawn, so a hidden spinner costs nothing.
 */
public class RingLoading extends View {

	private static final int TURN_DURATION = 1000;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public RingLoading(Context context) {
		this(context, null);
	}

	public RingLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		mPaint.setColor(getResources().getColor(R.color.ring_loading_color));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke width is subtracted so that the stroke, which is centred on the oval's edge,
		// stays inside the smaller side. The oval is centred in the view.
		float size = Math.min(getWidth(), getHeight()) - mPaint.getStrokeWidth();
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		mOval.set(left, top, left + size, top + size);
		mPaint.setAlpha(64);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setAlpha(255);
		// For example, at a clock of 123456 ms the remainder is 456, which gives an angle of about
		// 164 degrees; one full turn takes TURN_DURATION ms.
		float angle = AnimationUtils.currentAnimationTimeMillis() % TURN_DURATION * 360f / TURN_DURATION;
		canvas.drawArc(mOval, angle, 90, false, mPaint);
		postInvalidateOnAnimation();
	}
}
