/*
 * Draws a rounded bar: a background rectangle over the whole view, then a fill whose extent is the
 * fraction of the width between two `space` insets, plus one inset. With setRight the fill is
 * anchored to the right edge; otherwise it starts at the left. Progress arrives as an int over max
 * or as a float fraction, optionally animated over 300 ms. The animation's from/to fractions are
 * kept so onDraw can bend the fill edge near 0 or 1. A single listener receives each animated
 * value and the animation end.
 */
package com.dravidor.views.vote;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dravidor.R;
import com.telmetor.bnf.utils.SysUtil;
import com.telmetor.bnf.utils.Utils;

/**
 * 进度条
 */
public class VoteProgressBar extends View {
    private Paint paint;
    private int progressColor;// 进度颜色
    private int max = 100;
    private int progress = 0;
    private float percent;// 百分比
    /**
     * Corner radius of the background and of the fill's outer corners.
     */
    private int conorRadius;
    private RectF rectF = new RectF();
    private int backgroundColor = 0;// 背景颜色
    private Path path;
    /**
     * Checked before fromLeft in onDraw, so it wins when both are set.
     */
    private boolean fromRight = false;
    private boolean fromLeft = false;
    private static final int DURATION = 300;
    /**
     * Held only here, because setSelected does not call the View implementation; onDraw reads it
     * only when both kept fractions are 1 (right-anchored) or 0 (left-anchored).
     */
    private boolean isSelected = false;
    private int space;

    public VoteProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public VoteProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoteProgressBar(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        conorRadius = context.getResources().getDimensionPixelOffset(
                R.dimen.option_conor);// 默认
        paint = new Paint();
        path = new Path();
    }

    @Override
    public void setSelected(boolean selected) {
        // No invalidate, so the change shows on the next draw.
        this.isSelected = selected;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public void setProgressColorRes(int resId) {
        setProgressColor(getContext().getResources().getColor(resId));
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Stores the color for onDraw's rounded rectangle instead of setting the View background;
        // no redraw is requested.
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundColorRes(int resId) {
        setBackgroundColor(getContext().getResources().getColor(resId));
    }

    public void setSpace(int space) {
        this.space = space;
    }

    public int getSpace() {
        return space;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        percent = (float) progress / (float) max;
        invalidate();
    }

    /**
     * Maps a fraction to the share of the full width the drawn fill covers. With width 500, space
     * 10 and 0.2: (480*0.2+10)/500 = 0.212. Before layout, the width is the screen width minus
     * 60dp.
     */
    public float changePercentFromSpace(float percent, int space) {
        int width = 0;
        if (getWidth() > 0) {
            width = getWidth();
        } else {
            int screenWidth = SysUtil.getScreenWidth(getContext());
            int sideSpace = Utils.dip2px(getContext(), 60.0F);
            width = screenWidth - sideSpace;
        }

        return ((width - (space << 1)) * percent + space) / width;
    }

    /**
     * from and to are fractions. mFrom and mTo change only on the animated path, so a non-animated
     * call still draws with the previous pair.
     */
    public void setProgress(float from, float to, boolean animate) {
        if (animate) {
            this.mFrom = from;
            this.mTo = to;
            ValueAnimator va = ValueAnimator.ofFloat(from, to)
                    .setDuration(DURATION);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animateValue = (Float) animation.getAnimatedValue();
                    if (mListener != null) {
                        mListener.updateProgress(animateValue);
                    }
                    // Float argument, so the float overload runs.
                    setProgress(animateValue);
                }
            });
            va.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mListener != null) {
                        mListener.animEnd();
                    }
                }
            });
            va.start();
        } else {
            setProgress(to);
        }
    }
    private float mFrom = 0;
    private float mTo = 0;
    public IProgressListener mListener;
    
    public void setIProgressListener(IProgressListener mListener) {
        // Only the first listener is kept; later calls are ignored.
        if (this.mListener == null) {
            this.mListener = mListener;
        }
    }

    public  interface IProgressListener {
        void updateProgress(float percent);
        void animEnd();
    }

    public void setProgress(float percent) {
        // The int progress is truncated: 0.456 with max 100 gives 45.
        this.progress = (int) (max * percent);
        this.percent = percent;
        invalidate();
    }

    public float getPercent() {
        return percent;
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }

    public void setRight(boolean right) {
        fromRight = right;
    }

    public void setLeft(boolean left) {
        fromLeft = left;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(backgroundColor);
        rectF.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rectF, conorRadius, conorRadius, paint);
        path.reset();
        // Inner width between the two insets.
        int width = getWidth() - (space << 1);
        float progressWidth = width * percent + space;
        
        if (fromRight) {
            float left = progressWidth;
            if (mFrom == 1 && mTo < 1) {
                // Interpolates so the fill reaches the view edge at full. Width 480, space 10, mTo
                // 0.5: percent 1 gives left 500 = getWidth(), percent 0.5 gives 250.
                left = width * percent + space * (percent + mFrom - 2 * mTo) / (mFrom - mTo);
            } else if (mTo == 1 && mFrom < 1){
                left = width * percent + space * (percent + mTo - 2 * mFrom) / (mTo - mFrom);
            } else if (mTo == 1 && mFrom == 1){
                if (isSelected) {
                    left = getWidth() - space;
                } else {
                    left = getWidth();
                }
            }
            
            rectF.set(left, 0, getWidth(), getHeight());
            // Radii are four x/y pairs clockwise from top-left, so only the right corners are
            // rounded.
            path.addRoundRect(rectF, new float[] { 0, 0, conorRadius,
                    conorRadius, conorRadius, conorRadius, 0, 0 },
                    Path.Direction.CW);
        } else if (fromLeft) {
            float right = progressWidth;
            
            if (mFrom == 0 && mTo > 0) {
                // Scales the inset with progress, so at 0 the fill has zero width, not one inset.
                // At percent equal to mTo it ends at width*mTo + space.
                right = width * percent + space * percent / mTo;
            } else if (mTo == 0 && mFrom > 0){
                right = width * percent + space * percent / mFrom;
            } else if (mTo == 0 && mFrom == 0){
                if (isSelected) {
                    right = space;
                } else {
                    right = 0;
                }
            }
            
            rectF.set(0, 0, right, getHeight());
            // Only the left corners are rounded.
            path.addRoundRect(
                    rectF,
                    new float[] { conorRadius, conorRadius, 0, 0, 0, 0,
                            conorRadius, conorRadius }, Path.Direction.CW);
        } else {
            // No endpoint adjustment; at 0 the fill is still one inset wide.
            rectF.set(0, 0, progressWidth, getHeight());
            path.addRoundRect(
                    rectF,
                    new float[] { conorRadius, conorRadius, 0, 0, 0, 0,
                            conorRadius, conorRadius }, Path.Direction.CW);
        }

        // Drawn after the background so the fill sits on top.
        paint.setColor(progressColor);
        canvas.drawPath(path, paint);
    }

}
