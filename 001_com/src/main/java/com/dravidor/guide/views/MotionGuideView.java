/*
 * Draws one arrow bitmap four times, rotated to face each edge, with a shared alpha that pulses
 * over time, plus a tips bitmap centred above the bottom arrow. Each onDraw derives alpha from a
 * frame counter, builds each edge's matrix on first use, then bumps the counter and invalidates so
 * drawing repeats continuously.
 */
package com.dravidor.guide.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dravidor.R;

/**
 * Draws four pulsing arrows along the edges plus a tips image near the bottom.
 */
public class MotionGuideView extends View
{

	private int counter = 0;
	private Bitmap mBitmap;
	private Bitmap mTips;
	private Paint mPaint;
	private static final int PADDING = 30;
	private Matrix mMatrixTop, mMatrixRight, mMatrixBottom, mMatrixLeft;
	
	public MotionGuideView(Context context)
	{
		this(context, null);
	}

	public MotionGuideView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MotionGuideView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_jt);
		mTips = BitmapFactory.decodeResource(getResources(), R.drawable.vr_tips);
		mPaint = new Paint();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		int width = getWidth();
		int height = getHeight();

		int bmwidth = mBitmap.getWidth();
		int bmheight = mBitmap.getHeight();

		int alpha = calAlpha();
		mPaint.setAlpha(alpha);

		// Matrices are built once from the size seen on the first draw and reused on every later
		// frame.
		if(mMatrixTop == null){
			mMatrixTop = new Matrix();
			mMatrixTop.reset();
			mMatrixTop.postTranslate((width - bmwidth) / 2, PADDING);
		}
		canvas.drawBitmap(mBitmap, mMatrixTop, mPaint);

		if(mMatrixRight == null){
			mMatrixRight = new Matrix();
			mMatrixRight.reset();
			mMatrixRight.postRotate(90);
			// Rotating 90 about the origin puts the bitmap at x in [-bmheight, 0] and y in [0,
			// bmwidth], so this shift leaves its outer edge PADDING from the right and centres it
			// vertically.
			mMatrixRight.postTranslate(width - PADDING, (height - bmwidth) / 2);
		}
		canvas.drawBitmap(mBitmap, mMatrixRight, mPaint);

		if(mMatrixBottom == null){
			mMatrixBottom = new Matrix();
			mMatrixBottom.reset();
			mMatrixBottom.postRotate(180);
			// After a 180 rotation the bitmap spans [-bmwidth, 0] by [-bmheight, 0]; this shift
			// centres it horizontally with its bottom PADDING above the edge.
			mMatrixBottom.postTranslate((width + bmwidth) / 2, height - PADDING);
		}
		canvas.drawBitmap(mBitmap, mMatrixBottom, mPaint);

		if(mMatrixLeft == null){
			mMatrixLeft = new Matrix();
			mMatrixLeft.reset();
			mMatrixLeft.postRotate(-90);
			mMatrixLeft.postTranslate(PADDING, (height + bmwidth) / 2);
		}
		canvas.drawBitmap(mBitmap, mMatrixLeft, mPaint);

		mPaint.setAlpha(255);
		// The tips image's bottom sits 60 plus one arrow height above the view's bottom.
		canvas.drawBitmap(mTips, (width - mTips.getWidth()) / 2, height - 60 - mTips.getHeight() - mBitmap.getHeight(), mPaint);
		counter++;
		invalidate();
	}

	private int calAlpha()
	{
		// Sine over 0 to 99 hundredths of pi gives a 100-frame cycle: counter 0 gives alpha 0, 25
		// gives 180, 50 gives 255.
		double c = Math.sin((counter % 100) * Math.PI / 100);
		return (int) (c * 255);

	}

}
