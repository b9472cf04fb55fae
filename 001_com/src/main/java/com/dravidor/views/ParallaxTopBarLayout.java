/*
 * Collapsing header bar with a back button, a scrolling title and a favor counter on the right.
 * onMeasure sizes the title to fit between the back button and the favor view. onLayout puts the
 * back icon in the bar below the status bar, and the title and favor view in the bottom
 * mTopbarHeight of the view. updateTitleTranslation lifts the title and favor view by the scroll
 * offset and slides the title right during the last bar height of scroll. updateContent binds a
 * character, registers with an ActorStateAsyncHelper and wires the favor tap, which asks the user
 * to log in first; onDestroy unregisters from the helper.
 */
package com.dravidor.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.utils.DataConvertUtil;
import com.dravidor.utils.ForceLoginHelper;
import com.dravidor.views.vote.AnimatorHelper;
import com.telmetor.bnf.statesync.ActorStateAsyncHelper;
import com.telmetor.bnf.statesync.IDataObserver;
import com.telmetor.bnf.utils.SysUtil;
import com.telmetor.bnf.utils.UserUtil;

public class ParallaxTopBarLayout extends ViewGroup implements IDataObserver {

    private TextView mTitle;
    private ImageView mBack;
    private TextView mFavorCount;
    private ImageView mFavorImg;
    private View mFavor;
    private int space = 40;
    private int mTitleOffsetX = 0;
    private int mTitleOffsetY = 0;
    private int MAX_OFFSET_X = 0;
    private int mTopbarHeight = 0;
    /**
     * Local favor state, which drives the icon and flips on every tap by a logged-in user.
     */
    private boolean isFavored = false;
    private int statusBarHeight = 0;

    private Context context;
    /**
     * Shared favor-state source, set only when updateContent receives a non-null helper.
     */
    private ActorStateAsyncHelper mHelper;

    public ParallaxTopBarLayout(Context context) {
        this(context, null);
    }

    public ParallaxTopBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParallaxTopBarLayout(Context context, AttributeSet attrs, int defStyle) {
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
        mTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        addView(mTitle);

        mFavor = LayoutInflater.from(context).inflate(R.layout.item_favor, null);
        mFavorCount = (TextView) mFavor.findViewById(R.id.favor_count);
        mFavorImg = (ImageView) mFavor.findViewById(R.id.favor_icon);
        addView(mFavor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mBack.measure(0, 0);
        // The favor view is measured exactly mTopbarHeight tall, so the centring in onLayout makes
        // it fill the bar's height.
        mFavor.measure(0, MeasureSpec.makeMeasureSpec(mTopbarHeight, MeasureSpec.EXACTLY));
        int bwidth = mBack.getMeasuredWidth();
        int fwidth = mFavor.getMeasuredWidth();
        int mw = getMeasuredWidth();
        MAX_OFFSET_X = bwidth + (space * 2);
        // Example: width 720, back icon 48 and space 16 give MAX_OFFSET_X 80; with a 100-px favor
        // view the title gets 720 - 80 - 32 - 100 = 508 px.
        mw = getMeasuredWidth() - MAX_OFFSET_X - (space * 2) - fwidth;
        mTitle.measure(MeasureSpec.makeMeasureSpec(mw, MeasureSpec.EXACTLY), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int bt = statusBarHeight + (mTopbarHeight - mBack.getMeasuredHeight()) / 2;
        mBack.layout(space + l, bt + t, space + l + mBack.getMeasuredWidth(), bt + t
                + mBack.getMeasuredHeight());
        // The title and favor view are each centred vertically in the bottom mTopbarHeight of this
        // view.
        mTitleOffsetY =
                (getHeight() - mTopbarHeight + (mTopbarHeight - mTitle.getMeasuredHeight()) / 2);
        mTitle.layout(mTitleOffsetX + l, mTitleOffsetY + t - offsety, mTitleOffsetX + l
                + mTitle.getMeasuredWidth(), mTitleOffsetY + t + mTitle.getMeasuredHeight() - offsety);
        int tt = (getHeight() - mTopbarHeight + (mTopbarHeight - mFavor.getMeasuredHeight()) / 2);
        // The favor view's right edge goes at r, the right coordinate passed into onLayout.
        mFavor.layout(r - mFavor.getMeasuredWidth(), tt + t, r, tt + t + mFavor.getMeasuredHeight());
    }

    public void updateTitleOffset(int offset) {
        updateTitleTranslation(offset);
    }

    private int offsety = 0;

    public void updateTitleTranslation(int offset) {
        // There is no horizontal shift until offset reaches the height minus two bar heights and
        // the status bar. Past that point the shift grows by MAX_OFFSET_X - mTitleOffsetX per bar
        // height of scroll. Example: height 300, bar 56 and status 24 give a threshold of 164, and
        // an offset of 192 with a 64-px span gives 28 * 64 / 56 = 32.
        if (offset >= getHeight() - mTopbarHeight * 2 - statusBarHeight) {
            int change =
                    getHeight() - mTopbarHeight * 2 - statusBarHeight;
            int offsetX = (int) ((offset - change) * 1f * (MAX_OFFSET_X - mTitleOffsetX) / mTopbarHeight);
            mTitle.setTranslationX(offsetX);
        } else {
            mTitle.setTranslationX(0);
        }
        // Only translations change here, so no layout pass is requested.
        mTitle.setTranslationY(-offset);
        mFavor.setTranslationY(-offset);
    }

    public void setTopbarHeight(int mTopbarHeight) {
        this.mTopbarHeight = mTopbarHeight;
        requestLayout();
    }

    private ForceLoginHelper mLoginHelper;

    public void updateContent(final DataConvertUtil.SimpleCharacter character, ActorStateAsyncHelper helper, final View root) {
        if (helper != null) {
            mHelper = helper;
            // The helper gets the character's current state before this view registers as its
            // observer.
            mHelper.updateactor(character.relatedId, character.praiseCount, character.isPraised());
            mHelper.registObserver(this);
        }
        // The local state, icon and count come from the character even when there is no helper.
        isFavored = character.isPraised();
        mTitle.setText(character.actorName);
        setFavorCount(character.praiseCount);
        mFavorImg.setImageResource(isFavored ? R.drawable.icon_thumbfb : R.drawable.icon_thumbfw);
        mFavor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果未登录，显示登录层
                if (!UserUtil.isUserLogin()) {
                    showLoginLayout((Activity) context, root);
                } else {
                    // isFavored flips at the tap, so a second tap before the animation ends
                    // switches back from the state the first one set.
                    isFavored = !isFavored;
                    // Without a helper the icon still toggles, but the count text stays as
                    // updateContent set it.
                    if (mHelper != null) {
                        mHelper.operate(character.relatedId);
                        setFavorCount(mHelper.getFavorCount(character.relatedId, character.praiseCount, isFavored));
                    }
                    AnimatorHelper.voteAnimation(mFavorImg, new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The icon swaps at animation start to the state set at the tap.
                            mFavorImg.setImageResource(isFavored ? R.drawable.icon_thumbfb : R.drawable.icon_thumbfw);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }

            }
        });
        // The back button finishes the host context, so that context must be an Activity.
        mBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });
    }

    private void setFavorCount(int count) {
        // Zero or negative counts show an empty label instead of a number.
        if (count > 0) {
            mFavorCount.setText(count + "");
        } else {
            mFavorCount.setText("");
        }
    }

    /**
     * The observer callback is empty, so helper updates do not refresh this view.
     */
    @Override
    public void stateUpdate() {
    }

    private void showLoginLayout(Activity context, View v) {
        // The login helper is created once and keeps the first Activity and root view it was
        // given.
        if (mLoginHelper == null) {
            mLoginHelper = new ForceLoginHelper(context, v);
        }
        mLoginHelper.showLoginLayout();
    }

    /**
     * 关闭登录页面
     */
    public boolean dismissLogin() {
        // Returns false when no login layer was ever created; otherwise returns the helper's
        // result.
        if (mLoginHelper == null) {
            return false;
        } else {
            return mLoginHelper.dismissLayout();
        }
    }

    public void onDestroy() {
        // Pairs with registObserver in updateContent and does nothing if no helper was supplied.
        if (mHelper != null) {
            mHelper.unregistObserver(this);
        }
    }

}
