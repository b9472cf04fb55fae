package com.dravidor.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dravidor.R;
import com.dravidor.utils.BlurUtil;

/**
 * Shows a blurred copy of the part of another view (the blurred view) that lies under it: the
 * blurred view is drawn into a bitmap downsampled by the downsample factor, blurred, scaled back up
 * to where the blurred view is, and covered with the overlay colour. The owner invalidates it when
 * the blurred view or the position of this view changes.
 */
public class BlurringView extends View {

	private View mBlurredView;
	private int mBlurRadius;
	private int mDownsampleFactor;
	private int mOverlayColor;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final int[] mLocation = new int[2];
	private final int[] mBlurredLocation = new int[2];

	public BlurringView(Context context) {
		this(context, null);
	}

	public BlurringView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PxBlurringView);
		mBlurRadius = a.getInt(R.styleable.PxBlurringView_blurRadius, res.getInteger(R.integer.default_blur_radius));
		mDownsampleFactor = a.getInt(R.styleable.PxBlurringView_downsampleFactor,
				res.getInteger(R.integer.default_downsample_factor));
		mOverlayColor = a.getColor(R.styleable.PxBlurringView_overlayColor, res.getColor(R.color.default_overlay_color));
		a.recycle();
	}

	public void setBlurredView(View blurredView) {
		mBlurredView = blurredView;
		invalidate();
	}

	public void setOverlayColor(int color) {
		mOverlayColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// nothing to copy before the blurred view has been laid out
		if (mBlurredView.getWidth() == 0 || mBlurredView.getHeight() == 0) {
			return;
		}
		int width = Math.max(1, mBlurredView.getWidth() / mDownsampleFactor);
		int height = Math.max(1, mBlurredView.getHeight() / mDownsampleFactor);
		if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			mCanvas.scale(1f / mDownsampleFactor, 1f / mDownsampleFactor);
		}
		mBitmap.eraseColor(Color.TRANSPARENT);
		mBlurredView.draw(mCanvas);
		Bitmap blurred = BlurUtil.blur(mBitmap, mBlurRadius);

		// window positions include the translations the owner animates
		getLocationInWindow(mLocation);
		mBlurredView.getLocationInWindow(mBlurredLocation);
		canvas.save();
		canvas.translate(mBlurredLocation[0] - mLocation[0], mBlurredLocation[1] - mLocation[1]);
		canvas.scale(mDownsampleFactor, mDownsampleFactor);
		canvas.drawBitmap(blurred, 0, 0, mPaint);
		canvas.restore();
		canvas.drawColor(mOverlayColor);
	}
}
