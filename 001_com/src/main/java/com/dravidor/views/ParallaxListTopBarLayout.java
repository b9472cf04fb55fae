/*
 * Header bar with a back button and a single-line title that moves from the bottom of a taller
 * header up into the bar as content scrolls. The back icon sits in the bar below the status bar.
 * The title starts mTitleOffsetX from the left, centred in the bottom mTopbarHeight of the view.
 * updateTitleTranslation lifts the title by the scroll offset and slides it right in proportion,
 * and the new offsetX also narrows the title's measured width on the next layout pass.
 */
package com.dravidor.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravidor.R;
import com.telmetor.bnf.utils.SysUtil;

public class ParallaxListTopBarLayout extends ViewGroup {

    private TextView mTitle;
    private ImageView mBack;
    private int space = 40;
    private int mTitleOffsetX = 0;
    private int mTitleOffsetY = 0;
    /**
     * Set in onMeasure to the back button's width plus a margin on each side, which is where the
     * title's left edge ends up after its full shift.
     */
    private int MAX_OFFSET_X = 0;
    private int mTopbarHeight = 0;
    private int statusBarHeight = 0;

    private Context context;

    public ParallaxListTopBarLayout(Context context) {
        this(context, null);
    }

    public ParallaxListTopBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParallaxListTopBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.space = getResources().getDimensionPixelOffset(R.dimen.widget_margin);
        this.mTopbarHeight = getResources().getDimensionPixelOffset(R.dimen.actionbar_height);
        this.mTitleOffsetX = getResources().getDimensionPixelOffset(R.dimen.widget_margin);
        statusBarHeight = SysUtil.getStatusHeight(context);
        setupData();
    }

    private void setupData() {
        mBack = new ImageView(context);
        mBack.setScaleType(ImageView.ScaleType.CENTER);
        mBack.setImageResource(R.drawable.icon_new_back);
        addView(mBack);

        mTitle = new TextView(context);
        mTitle.setTextSize(20);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        addView(mTitle);
    }

    private int offsetX = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A zero spec is UNSPECIFIED, so the back icon measures at its natural size. The title
        // width is the view width minus the current horizontal shift and one margin, and its
        // height is unspecified.
        mBack.measure(0, 0);
        int bwidth = mBack.getMeasuredWidth();
        int mw = getMeasuredWidth();
        MAX_OFFSET_X = bwidth + (space * 2);
        mw = getMeasuredWidth() - offsetX - space;
        mTitle.measure(MeasureSpec.makeMeasureSpec(mw, MeasureSpec.EXACTLY), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int bt = statusBarHeight + (mTopbarHeight - mBack.getMeasuredHeight()) / 2;
        mBack.layout(space + l, bt + t, space + l + mBack.getMeasuredWidth(), bt + t
                + mBack.getMeasuredHeight());
        // Centres the title in the bottom mTopbarHeight of this view.
        mTitleOffsetY = (getHeight() - mTopbarHeight + (mTopbarHeight - mTitle.getMeasuredHeight()) / 2);
        mTitle.layout(mTitleOffsetX + l, mTitleOffsetY + t, mTitleOffsetX + l
                + mTitle.getMeasuredWidth(), mTitleOffsetY + t + mTitle.getMeasuredHeight());
    }

    public void updateTitleOffset(int offset) {
        updateTitleTranslation(offset);
    }

    public void updateTitleTranslation(int offset) {
        // The shift grows linearly with offset and reaches MAX_OFFSET_X - mTitleOffsetX when
        // offset equals the height above the bar and the status bar. Example: MAX_OFFSET_X 80,
        // mTitleOffsetX 16, height 300, bar 56 and status 24 give 110 * 64 / 220 = 32 for an
        // offset of 110.
        offsetX = (int) (1f * offset * (MAX_OFFSET_X - mTitleOffsetX)
                / (getHeight() - mTopbarHeight - statusBarHeight));
        mTitle.setTranslationX(offsetX);
        mTitle.setTranslationY(-offset);
        // requestLayout re-runs onMeasure so the title width shrinks by the new offsetX.
        requestLayout();
    }


    public void setTopbarHeight(int mTopbarHeight) {
        this.mTopbarHeight = mTopbarHeight;
        requestLayout();
    }

    public void updateTitle(String name) {
        mTitle.setText(name);
        // The back button finishes the host context, which must be an Activity or the cast throws
        // ClassCastException.
        mBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });
    }

}
