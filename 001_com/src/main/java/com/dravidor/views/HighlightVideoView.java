/*
 * Overlays highlight markers on a video progress bar. setupViews builds, for each highlight, an
 * optional small bubble and a hidden large preview card, tags both with the highlight's time, and
 * stores that time as a percentage of the duration. onLayout centres each tip horizontally at that
 * percentage of the Target's rect and rests its bottom edge on the rect's top. While the user
 * drags, startUpdateProgress fades in cards near the drag position and hides their bubbles,
 * keeping only one card when several overlap. onStartTrackingTouch seeds the drag direction before
 * a drag, and endUpdateProgress restores the resting state after it.
 */
package com.dravidor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.guide.Target;
import com.dravidor.model.VideoHighlightItem;
import com.telmetor.bnf.net.BitmapListener;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighlightVideoView extends RelativeLayout {

    /**
     * Half-width, in percent of the duration, of the window around a highlight inside which its
     * large card is shown.
     */
    private static final int RANGE = 5;
    /**
     * A prefix plus the highlight time gives each view a tag that findViewWithTag can look up;
     * onLayout strips the prefix to get the time back.
     */
    private static final String TAG_BIG = "TAG_BIG_";
    private static final String TAG_SMALL = "TAG_SMALL_";
    private Target targetView;
    private List<View> mSmallTipViews;
    private List<View> mBigTipViews;
    private Context mContext;
    /**
     * Previous drag position and last drag direction, which startUpdateProgress uses to pick one
     * card when several overlap.
     */
    private int mLastProgress = 0;
    private boolean mToRight = true;
    /**
     * Maps a highlight time string to its position as a percentage of the duration, so times
     * inside the video fall between 0 and 100.
     */
    private HashMap<String, Float> mViewPosMaps;

    public HighlightVideoView(Context context) {
        this(context, null);
    }

    public HighlightVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighlightVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    /**
     * super.onLayout is not called, so RelativeLayout rules place nothing and only the tips in the
     * two lists get positioned, and only after setupViews has supplied a Target. Example: rect
     * left 100, right 500 and a stored 25.0 give x = 100 + 400 * 25 / 100 = 200, so a 60-px-wide
     * tip spans 170 to 230 with its bottom at rect.top.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (targetView != null) {
            Rect rect = targetView.getRect();
            int y = rect.top;
            if (mSmallTipViews != null) {
                for (View child : mSmallTipViews) {
                    // The tag is the prefix followed by the time, so dropping the prefix gives the
                    // key into mViewPosMaps.
                    String time = ((String) child.getTag()).substring(TAG_SMALL.length());
                    int width = child.getMeasuredWidth();
                    int height = child.getMeasuredHeight();
                    float l = rect.left;
                    float w = rect.right - rect.left;
                    int x = (int) (l + (w * mViewPosMaps.get(time) / 100));
                    child.layout(x - width / 2, y - height, x + width / 2, y);
                }
            }
            if (mBigTipViews != null) {
                for (View child : mBigTipViews) {
                    String time = ((String) child.getTag()).substring(TAG_BIG.length());
                    int width = child.getMeasuredWidth();
                    int height = child.getMeasuredHeight();
                    float l = rect.left;
                    float w = rect.right - rect.left;
                    int x = (int) (l + (w * mViewPosMaps.get(time) / 100));
                    child.layout(x - width / 2, y - height, x + width / 2, y);
                }
            }
        }
    }

    /**
     * 开始拖动接口
     *
     * @param pos 当前进度
     */
    public void startUpdateProgress(int pos) {
        // pos is compared with the stored percentages, so it must be on the same 0 to 100 scale.
        // Each highlight within RANGE of pos hides its bubble and shows its card; every other
        // highlight shows its bubble and hides its card. Keys near pos are collected in l for the
        // overlap pass.
        if (mViewPosMaps != null) {
            List<String> l = new ArrayList<>();
            for (Map.Entry<String, Float> entry : mViewPosMaps.entrySet()) {
                // v is null for highlights whose bubbleurl was blank, because no small view was
                // made for them; every highlight has a large card, so that lookup is used without
                // a null check.
                View v = findViewWithTag(TAG_SMALL + entry.getKey());
                if (entry.getValue() - RANGE <= pos && pos <= entry.getValue() + RANGE) {
                    if (v != null) {
                        v.setAlpha(0);
                    }
                    // Alpha falls linearly with distance. A distance of 0 gives 1, 2.5 gives 0.5,
                    // and 5 gives 0.
                    float percent = (RANGE - Math.abs(pos - entry.getValue())) * 1f / RANGE;
                    findViewWithTag(TAG_BIG + entry.getKey()).setAlpha(percent);
                    l.add(entry.getKey());
                } else {
                    if (v != null) {
                        v.setAlpha(1);
                    }
                    findViewWithTag(TAG_BIG + entry.getKey()).setAlpha(0);
                }
            }

            // 如果重叠，则保留其中一个显示
            if (l.size() >= 2) {
                String time = null;
                float pre = 0f;
                // The direction changes only when pos actually moves, so an unchanged pos keeps
                // the previous direction.
                if (pos > mLastProgress) {
                    mToRight = true;
                } else if (pos < mLastProgress) {
                    mToRight = false;
                }
                // When both are below pos the larger wins, and when both are above pos the smaller
                // wins, so the card closest to pos on that side stays. Example at pos 50: 46 and
                // 48 give 48; 52 and 54 give 52; 47 and 53 give 53 when dragging right and 47 when
                // dragging left.
                for (String t : l) {
                    float tmp = mViewPosMaps.get(t);
                    // time == null means no candidate has been picked yet.
                    if (time == null) {
                        time = t;
                        pre = tmp;
                        continue;
                    }
                    // 否则进行比较大小
                    if (pre < pos && tmp < pos) {
                        // 如果都小于当前位置，需要更加新的，即数值大的
                        if (tmp > pre) {
                            time = t;
                            pre = tmp;
                        }
                        continue;
                    } else if (pre > pos && tmp > pos) {
                        // 都大于当前位置，需要更加旧的
                        if (tmp < pre) {
                            time = t;
                            pre = tmp;
                        }
                        continue;
                    }

                    // 分处当前位置两侧时，按拖动方向选择
                    if (mToRight) {
                        if (tmp > pre) {
                            time = t;
                            pre = tmp;
                            continue;
                        }
                    } else {
                        if (tmp < pre) {
                            time = t;
                            pre = tmp;
                        }
                    }
                }

                // 只保留选中的大图，其余恢复小图
                if (StringUtils.isNotBlank(time)) {
                    // Every candidate except the winner goes back to bubble visible and card
                    // hidden; the match is case-insensitive.
                    for (String t : l) {
                        if (t.equalsIgnoreCase(time)) {
                            continue;
                        }
                        View v = findViewWithTag(TAG_SMALL + t);
                        if (v != null) {
                            v.setAlpha(1);
                        }
                        findViewWithTag(TAG_BIG + t).setAlpha(0);
                    }
                }
            }
        }
        // Recorded on every call, even with no highlights, so the next call can tell the drag
        // direction.
        mLastProgress = pos;
    }

    public void onStartTrackingTouch(long pos) {
        // Resets the direction to rightward so the first overlap decision of a new drag ignores
        // the previous drag's direction.
        mLastProgress = (int) pos;
        mToRight = true;
    }

    /**
     * 结束拖动接口
     */
    public void endUpdateProgress() {
        // Hides every card and shows every bubble, whatever the last position was.
        if (mBigTipViews != null) {
            for (View view : mBigTipViews) {
                view.setAlpha(0);
            }
        }
        if (mSmallTipViews != null) {
            for (View view : mSmallTipViews) {
                view.setAlpha(1);
            }
        }
    }

    /**
     * 添加高亮列表
     */
    public void setupViews(final Target targetView, List<VideoHighlightItem> videoHighlightList, int duration) {
        // Returns without changes when either argument is null, so any earlier setup stays in
        // place.
        if (videoHighlightList == null || targetView == null) {
            return;
        }
        this.targetView = targetView;
        mSmallTipViews = new ArrayList<>();
        mBigTipViews = new ArrayList<>();
        mViewPosMaps = new HashMap<>();
        for (VideoHighlightItem item : videoHighlightList) {
            // A small bubble is created only when there is a bubble image; the large card below is
            // created for every item.
            if (StringUtils.isNotBlank(item.bubbleurl)) {
                View smallItemView = LayoutInflater.from(mContext).inflate(R.layout.item_video_tip_small, null);
                mSmallTipViews.add(smallItemView);
                addView(smallItemView);
                smallItemView.setTag(TAG_SMALL + item.time);
                final ImageView mTipSmall = (ImageView) smallItemView.findViewById(R.id.video_tip_small);
                CommonDataLoader.getInstance(mContext).startImageRequest(item.bubbleurl, new BitmapListener() {
                    @Override
                    public void onResponse(Bitmap response) {
                        // The bitmap is applied only when a non-null one arrives; otherwise the
                        // bubble keeps the image from its layout.
                        if (response != null) {
                            mTipSmall.setImageBitmap(response);
                        }
                    }
                });
            }

            RelativeLayout.LayoutParams lp;
            View item_video_tip_big = LayoutInflater.from(mContext).inflate(R.layout.item_video_tip_big, null);
            // The card is 400 px wide plus 5 dp on each side, and the image inside is set to 400
            // by 225 px below.
            lp = new RelativeLayout.LayoutParams(Utils.dip2px(mContext, 5) * 2 + 400, LayoutParams.WRAP_CONTENT);
            mBigTipViews.add(item_video_tip_big);
            addView(item_video_tip_big, lp);
            item_video_tip_big.setTag(TAG_BIG + item.time);
            ImageView mTipBig = (ImageView) item_video_tip_big.findViewById(R.id.video_tip_big);
            CommonDataLoader.getInstance(mContext).startImageLoader(mTipBig, item.picurl, 400, 400);
            TextView mTipDes = (TextView) item_video_tip_big.findViewById(R.id.video_tip_des);
            mTipDes.setText(item.title);
            LinearLayout.LayoutParams mLP = (LinearLayout.LayoutParams) mTipBig.getLayoutParams();
            mLP.width = 400;
            mLP.height = 225;
            // item.time must parse as an integer, or parseInt throws NumberFormatException.
            // Example: time "150" with duration 600 gives 150 * 100 / 600 = 25.0 percent.
            float per = Integer.parseInt(item.time) * 100f / duration;
            mViewPosMaps.put(item.time, per);
            // Cards start invisible and become visible only through startUpdateProgress.
            item_video_tip_big.setAlpha(0);
        }
        // Raising every card after all views have been added makes the cards draw above every
        // bubble.
        for (View view : mBigTipViews) {
            view.bringToFront();
        }
        // Triggers onLayout so the new tips are placed over the Target.
        requestLayout();
    }
}
