/*
 * Custom seek bar that draws a rounded track with buffered and played segments, optional highlight
 * markers and a round thumb, all positioned as percentages of the view width. Once
 * enableSeek(true) is called, touches become percentages that updateProgress passes to the
 * OnSeekChangeListener. A release near a highlight reports that highlight's time through
 * onLocateProgress instead. Outside code drives the bar with setProgress, setSecondaryProgress and
 * showHighlightPoints, each of which redraws, and only touch-driven changes reach the listener.
 */
package com.dravidor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.dravidor.R;
import com.dravidor.model.VideoHighlightItem;
import com.telmetor.bnf.dl.video.ISeekable;

import java.util.ArrayList;
import java.util.List;

/**
 * 带有点播标记点的进度条
 */
public class PlayerSeekBar extends View implements ISeekable {

    /**
     * Colour for highlight markers at or behind the played percentage; markers ahead of it use
     * mHighlightColorGray.
     */
    private int mHighlightColorRed = 0xFF663333;

    private int mHighlightColorGray = 0xFFCCCCCC;

    private int mBufferColor = 0xFF5F5F5F;

    private int mNormalColor = 0x805F5F5F;

    /**
     * Loaded from a colour resource in init and used for both the played segment and the round
     * thumb.
     */
    private int mPlayedColor;

    /**
     * Played position as a percentage from 0 to 100, matching getMax.
     */
    private int mProgress = 0;

    /**
     * Buffered position as a percentage; at 99 or more onDraw fills the whole track.
     */
    private int mBuffer = 0;

    /**
     * Gates both touch handling and the drawing of highlight markers; it starts false, so the bar
     * ignores touches until enableSeek(true).
     */
    private boolean mEnabled = false;

    private OnSeekChangeListener mOnSeekBarChangeListener;

    private int mVideoLength = 0;

    /**
     * Highlight times in the same unit as mVideoLength; showHighlightPoints replaces the list
     * rather than appending to it.
     */
    private List<Integer> mHighlights;

    private Paint mPaint;


    public PlayerSeekBar(Context context) {
        this(context, null);
    }

    public PlayerSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPlayedColor = getResources().getColor(R.color.play_progress_color);
    }

    public void enableSeek(boolean enable) {
        this.mEnabled = enable;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // When seeking is disabled the method returns false, so the gesture goes to other views.
        // Otherwise the parent is told not to intercept, so a scrolling container cannot take over
        // the drag, and UP or CANCEL releases that lock.
        if (mEnabled) {
            final ViewParent parent = getParent();
            parent.requestDisallowInterceptTouchEvent(true);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handled = true;
                    onStartTrackingTouch();
                    updateOnTouch(event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    handled = true;
                    updateOnTouch(event);
                    break;

                case MotionEvent.ACTION_UP:
                    handled = true;
                    // A release within 3% of a highlight reports onLocateProgress instead of
                    // onStopTrackingTouch, so the listener gets one of the two, not both.
                    if (!jumpToNearestHighlight(event)) {
                        onStopTrackingTouch();
                    }
                    setPressed(false);
                    parent.requestDisallowInterceptTouchEvent(false);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    handled = true;
                    onStopTrackingTouch();
                    setPressed(false);
                    parent.requestDisallowInterceptTouchEvent(false);
                    break;

                default:
                    handled = true;
                    break;
            }
        }
        return handled;
    }

    private void updateOnTouch(MotionEvent event) {
        if (!ignoreTouch(event.getX(), event.getY())) {
            setPressed(true);
            final int width = getWidth();
            // Maps x to a whole percentage, e.g. x 100 on a 400 px bar gives 25; touches left of 0
            // or past the width give values outside 0..100, which updateProgress drops.
            onProgressRefresh((int) (event.getX() * 100 / width), true);
        }
    }

    /**
     * Compares the release point, as a fraction of the width, with each highlight's fraction of
     * mVideoLength and stops at the first match within 0.03 in list order. For example, with
     * length 200 a highlight at 60 sits at 0.30, so a tap at 0.32 matches and the listener
     * receives 60000.
     */
    private boolean jumpToNearestHighlight(MotionEvent event) {
        if (mVideoLength <= 0 || mHighlights == null || mHighlights.size() <= 0) {
            return false;
        }
        float clickX = event.getX();
        float barWidth = getWidth();
        float clickPercent = clickX / barWidth;
        for (Integer time : mHighlights) {
            float distance = Math.abs(clickPercent - time * 1.0F / mVideoLength);
            if (distance <= 0.03) {
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onLocateProgress(time * 1000);
                }
                return true;
            }
        }
        return false;
    }


    /**
     * Uses the same 3% match as the touch version but takes a fraction from 0 to 1 from the
     * caller; it returns the first matching time times 1000, or -1 when none matches or no
     * highlights are set.
     */
    public int jumpToNearestHighlight(float playPercent) {
        if (mVideoLength <= 0 || mHighlights == null || mHighlights.size() <= 0) {
            return -1;
        }
        for (Integer time : mHighlights) {
            float distance = Math.abs(playPercent - time * 1.0F / mVideoLength);
            if (distance <= 0.03) {
                return time * 1000;
            }
        }
        return -1;
    }


    private void onStartTrackingTouch() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    private void onStopTrackingTouch() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    /**
     * Always returns false, so every touch updates the progress.
     */
    private boolean ignoreTouch(float xPos, float yPos) {
        return false;
    }

    private void onProgressRefresh(int progress, boolean fromUser) {
        updateProgress(progress, fromUser);
    }

    /**
     * Unlike setProgress, this path reports to the listener with the fromUser flag, and it rejects
     * out-of-range values instead of clamping them.
     */
    private void updateProgress(int progress, boolean fromUser) {
        if (progress < 0 || progress > 100) {
            return;
        }
        mProgress = progress;
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    public void setOnSeekChangeListener(OnSeekChangeListener onSeekBarChangeListener) {
        this.mOnSeekBarChangeListener = onSeekBarChangeListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // The track is a quarter of the view height thick and centred vertically; e.g. height 40
        // gives a track from y 15 to 25 with corner radius 5.
        int backgroundHeight = viewHeight / 4;
        mPaint.setColor(mNormalColor);
        RectF barBackgorund = new RectF(0, (viewHeight - backgroundHeight) / 2, viewWidth, (viewHeight + backgroundHeight) / 2);
        canvas.drawRoundRect(barBackgorund, backgroundHeight / 2, backgroundHeight / 2, mPaint);
        //画缓冲进度
        mPaint.setColor(mBufferColor);
        // At 99 percent or more the buffer reuses the rounded background shape; below that, a
        // square-cornered rectangle starts half a track height in from the left edge and ends at
        // the buffered fraction of the width.
        if (mBuffer >= 99) {
            canvas.drawRoundRect(barBackgorund, backgroundHeight / 2, backgroundHeight / 2, mPaint);
        } else {
            Rect rect = new Rect(backgroundHeight / 2, (viewHeight - backgroundHeight) / 2, viewWidth * mBuffer / 100, (viewHeight + backgroundHeight) / 2);
            canvas.drawRect(rect, mPaint);
        }
        //画播放进度
        mPaint.setColor(mPlayedColor);
        RectF progress = new RectF(0, (viewHeight - backgroundHeight) / 2, viewWidth * mProgress / 100, (viewHeight + backgroundHeight) / 2);
        canvas.drawRoundRect(progress, backgroundHeight / 2, backgroundHeight / 2, mPaint);

        //画标记点
        if (mEnabled && mHighlights != null && mVideoLength > 0) {
            // Each marker is a circle one track height across, centred at time / mVideoLength of
            // the width; it is grey while its truncated percentage is above mProgress and red
            // otherwise.
            for (Integer time : mHighlights) {
                int percent = time * 100 / mVideoLength;
                int left = time * viewWidth / mVideoLength;
                mPaint.setColor(percent > mProgress ? mHighlightColorGray : mHighlightColorRed);
                RectF redpoint = new RectF(left - backgroundHeight / 2, (viewHeight - backgroundHeight) / 2, left + backgroundHeight / 2, (viewHeight + backgroundHeight) / 2);
                canvas.drawOval(redpoint, mPaint);
            }
        }
        //画播放进度端点
        int pos = viewWidth * mProgress / 100;
        // The thumb is a circle as tall as the view, centred on the played position and shifted to
        // stay inside the view; e.g. progress 0 with height 40 gives left -20, which is moved to
        // span 0..40.
        int left = pos - viewHeight / 2;
        int right = pos + viewHeight / 2;

        if (left < 0) {
            left = 0;
            right = viewHeight;
        }
        if (right > viewWidth) {
            right = viewWidth;
            left = right - viewHeight;
        }
        mPaint.setColor(mPlayedColor);
        RectF oval = new RectF(left, 0, right, viewHeight);
        canvas.drawOval(oval, mPaint);
    }


    /**
     * Clamps to 0..100 and redraws only on change; it does not notify the listener, so updates
     * made in code stay apart from user drags.
     */
    public void setProgress(int progress) {
        if (progress >= 100) {
            progress = 100;
        }
        if (progress <= 0) {
            progress = 0;
        }
        if (progress != mProgress) {
            mProgress = progress;
            invalidate();
        }
    }


    /**
     * Fixed at 100 because every position here is a percentage.
     */
    @Override
    public int getMax() {
        return 100;
    }


    public int getProgress() {
        return mProgress;
    }


    /**
     * 更新缓冲的进度
     */
    public void setSecondaryProgress(int secondaryProgress) {
        // Clamps to 0..100 the same way setProgress does and redraws only when the value changes.
        if (secondaryProgress >= 100) {
            secondaryProgress = 100;
        }

        if (secondaryProgress <= 0) {
            secondaryProgress = 0;
        }
        if (secondaryProgress != mBuffer) {
            mBuffer = secondaryProgress;
            invalidate();
        }
    }


    /**
     * Returns early when highlights is null or the length is not positive, which keeps earlier
     * highlights in place. Otherwise each item's time string goes through Integer.parseInt, so a
     * non-numeric time throws NumberFormatException.
     */
    public void showHighlightPoints(List<VideoHighlightItem> highlights, int videoLength) {
        if (highlights == null || videoLength <= 0) {
            return;
        }
        this.mVideoLength = videoLength;
        mHighlights = new ArrayList<>();
        for (VideoHighlightItem itemData : highlights) {
            int time = Integer.parseInt(itemData.time);
            mHighlights.add(time);
        }
        invalidate();
    }

    /**
     * onLocateProgress receives a highlight time multiplied by 1000; onProgressChanged receives a
     * percentage from 0 to 100.
     */
    public interface OnSeekChangeListener {

        public void onStartTrackingTouch(PlayerSeekBar seekBar);

        public void onLocateProgress(int millseconds);

        public void onStopTrackingTouch(PlayerSeekBar seekBar);

        public void onProgressChanged(PlayerSeekBar seekBar, int progress, boolean fromUser);
    }
}
