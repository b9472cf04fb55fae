/*
 * Header whose title and play icon start fully transparent until startAnimIn reveals them.
 * fillData uses the header type to decide whether they are shown and which listener call a click
 * makes.
 */
package com.dravidor.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.utils.DataConvertUtil;
import com.telmetor.bnf.OnHostClickListener;

/**
 * 滑动隐藏的header
 */
public class ScrollHeader extends FrameLayout {
    private Context context;
    private TextView mTitle;
    private View mPlayIcon;

    public ScrollHeader(Context context) {
        this(context, null);
    }

    public ScrollHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.item_header, this);
        mTitle = (TextView) findViewById(R.id.header_title);
        mPlayIcon = findViewById(R.id.header_play);
        // Both start invisible so that startAnimIn can fade them in from 0.
        mPlayIcon.setAlpha(0);
        mTitle.setAlpha(0);
    }

    public void fillData(final DataConvertUtil.SimpleIndexHeader header, final OnHostClickListener listener) {
        // The type check ignores case. Only "video" shows the title and icon and sends clicks to
        // onClickToVideo with the channel; every other type hides them and passes the title and
        // url to onClickToWap.
        if (header.type.equalsIgnoreCase("video")) {
            mTitle.setText(header.title);
            mTitle.setVisibility(View.VISIBLE);
            mPlayIcon.setVisibility(View.VISIBLE);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickToVideo(header.channel);
                    }
                }
            });
        } else {
            mTitle.setVisibility(View.GONE);
            mPlayIcon.setVisibility(View.GONE);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickToWap(header.title, header.url, true);
                    }
                }
            });
        }
    }

    public void startAnimIn() {
        // Read once when the animation starts; if the title has not been laid out yet, its width
        // is 0 and it does not slide.
        final int maxOffset = mTitle.getWidth();
        // Over 500 ms the icon fades in, grows from zero scale and turns one full rotation. The
        // title fades in and slides left from half its width to its place, e.g. at 0.5 it sits a
        // quarter of its width right of its place.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1.f);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                mPlayIcon.setAlpha(alpha);
                mPlayIcon.setRotation((int) (360 * alpha));
                mPlayIcon.setScaleX(alpha);
                mPlayIcon.setScaleY(alpha);

                mTitle.setAlpha(alpha);
                mTitle.setTranslationX((1 - alpha) * maxOffset / 2);
            }
        });
        valueAnimator.start();
    }
}
