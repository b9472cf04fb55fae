/*
 * Overlay that shows the seek direction, the target time against the total and a ProgressView
 * while a swipe adjusts playback. It fades in on the first update and out on hide, and mVisible
 * records whether the fade-in has already run.
 */
package com.dravidor.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravidor.R;
import com.telmetor.bnf.utils.PlayerUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 手指下滑时提示当前进度
 */
public class TouchableProgress extends LinearLayout {
    private ImageView mImg;
    private View mRoot;
    private TextView mText;
    private ProgressView mProgress;
    private AtomicBoolean mVisible = new AtomicBoolean(false);
    private int mForegroundColor = 0xFFFFFFFF;

    public TouchableProgress(Context context) {
        this(context, null);
    }

    public TouchableProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchableProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mRoot = LayoutInflater.from(getContext()).inflate(R.layout.layout_progress, this);
        mImg = (ImageView) mRoot.findViewById(R.id.progress_img);
        mText = (TextView) mRoot.findViewById(R.id.progress_txt);
        mProgress = (ProgressView) mRoot.findViewById(R.id.progress_view);
        mForegroundColor = getResources().getColor(R.color.progress_color);
    }

    /**
     * The text uses total * progressRatio as the target time, while the marker uses current /
     * total; e.g. total 600000 ms, ratio 0.25 and current 300000 fill a quarter of the track and
     * put the marker at the half.
     */
    public void updateProgress(boolean forward, float progressRatio, long current, long total) {
        show();
        mImg.setImageResource(forward ? R.drawable.icon_forward : R.drawable.icon_backward);
        String totalTime = PlayerUtil.millsecondsToMinutes(total);
        String currentTime = PlayerUtil.millsecondsToMinutes((long) (total * progressRatio));
        String text = currentTime + " / " + totalTime;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Colours only the target time before the separator.
        builder.setSpan(new ForegroundColorSpan(mForegroundColor), 0, currentTime.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mText.setText(builder);
        mProgress.updateProgress(progressRatio, (float) (current * 1.0 / total));
    }

    /**
     * Fades in only when hidden, so repeated updates during one drag do not restart the animation.
     */
    private void show() {
        if (!mVisible.get()) {
            mVisible.set(true);
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 0, 1.f);
            animator.setDuration(200);
            animator.start();
        }
    }

    /**
     * Always runs the fade-out and clears the flag, so the next updateProgress fades in again.
     */
    public void hide() {
        mVisible.set(false);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1.f, 0);
        animator.setDuration(200);
        animator.start();
    }
}
