/*
 * Draws a thin horizontal track with a filled portion and a one-pixel vertical marker, both placed
 * at ratios of the view width that updateProgress sets.
 */
package com.dravidor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dravidor.R;

public class ProgressView extends View {

    private float mProgressRatio = 0f;
    private float mCurrentRatio = 0.5f;
    private int mProgressColor = 0xFFCC0000;
    private int mDefaultColor = 0xFF5F5F5F;
    private int mCurrentColor = 0xFFCCCCCC;
    /**
     * Track thickness in pixels, centred vertically.
     */
    private int mProgressHeight = 4;

    private final Paint paint = new Paint();

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        mProgressColor = getResources().getColor(R.color.progress_color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Ratios are expected in 0..1 and are not clamped here; e.g. width 300 and ratio 0.5 put
        // the edge at x 150.
        int currentW = (int) (viewWidth * mCurrentRatio);
        int progressW = (int) (viewWidth * mProgressRatio);
        int progressTop = (viewHeight - mProgressHeight) / 2;
        int progressBottom = (viewHeight + mProgressHeight) / 2;


        paint.setColor(mDefaultColor);
        canvas.drawRect(0, progressTop, viewWidth, progressBottom, paint);
        paint.setColor(mProgressColor);
        canvas.drawRect(0, progressTop, progressW, progressBottom, paint);
        paint.setColor(mCurrentColor);
        // Drawn last so the marker sits on top of the track and spans the full view height.
        canvas.drawLine(currentW, 0, currentW + 1, viewHeight, paint);
    }


    public void updateProgress(float progressRatio, float currentRatio) {
        mProgressRatio = progressRatio;
        mCurrentRatio = currentRatio;
        invalidate();
    }
}
