package com.dravidor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravidor.R;
import com.telmetor.bnf.dl.video.model.GoodsItem;
import com.telmetor.bnf.net.CommonDataLoader;

import java.util.List;

/**
 * 收藏列表 of the player: a cart icon with the number of favourite goods (shown once there is one)
 * that opens a list of them (item_goods) above it, no higher than the bottom of the anchor (the
 * top tool bar). A goods row opens the goods page.
 */
public class FavorList extends LinearLayout {

    public interface ICartClickListener {
        /** The cart icon was tapped. */
        void onClicked();

        /** The list opens: open goods cards should close. */
        void hideGoods();
    }

    private View mAnchor;
    private View mTool;
    private ImageView mIcon;
    private TextView mBadge;
    private View mListBg;
    private TextView mDes;
    private ViewGroup mContent;
    private ICartClickListener mListener;

    public FavorList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_card_goodslist, this);
        mTool = findViewById(R.id.list_tool);
        mIcon = (ImageView) findViewById(R.id.list_icon);
        mBadge = (TextView) findViewById(R.id.list_badge);
        mListBg = findViewById(R.id.list_bg);
        mDes = (TextView) findViewById(R.id.list_des);
        mContent = (ViewGroup) findViewById(R.id.list_content);
        mTool.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    hideList();
                } else {
                    showList();
                }
                mListener.onClicked();
            }
        });
        updateCount();
    }

    public void setAnchor(View anchor) {
        mAnchor = anchor;
    }

    public void initClickEvent(ICartClickListener listener) {
        mListener = listener;
    }

    private void showList() {
        mListener.hideGoods();
        int[] anchor = new int[2];
        int[] tool = new int[2];
        mAnchor.getLocationInWindow(anchor);
        mTool.getLocationInWindow(tool);
        int room = tool[1] - anchor[1] - mAnchor.getHeight();
        mListBg.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mListBg.getLayoutParams().height = mListBg.getMeasuredHeight() > room ? room : LayoutParams.WRAP_CONTENT;
        mListBg.setVisibility(VISIBLE);
        mIcon.setImageResource(R.drawable.icon_cart_2);
    }

    public boolean isShowing() {
        return mListBg.getVisibility() == VISIBLE;
    }

    public void hideList() {
        mListBg.setVisibility(GONE);
        mIcon.setImageResource(R.drawable.icon_cart_1);
    }

    /**
     * With the tool bar: visible or gone, the list closed first when resetList is set.
     */
    public void manageVisible(boolean resetList, boolean visible) {
        if (resetList) {
            hideList();
        }
        setVisibility(visible ? VISIBLE : GONE);
    }

    public int getIconWidth() {
        return mIcon.getWidth();
    }

    public void addItems(List<GoodsItem> items, boolean anim) {
        for (GoodsItem item : items) {
            addItem(item, anim);
        }
    }

    /**
     * A goods already in the list is not added again; anim bounces the count.
     */
    public void addItem(final GoodsItem item, boolean anim) {
        if (mContent.findViewWithTag(item._id) == null) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.item_goods, mContent, false);
            row.setTag(item._id);
            CommonDataLoader.getInstance(getContext()).startImageLoader((ImageView) row.findViewById(R.id.goods_logo), item.picurl);
            ((TextView) row.findViewById(R.id.goods_des)).setText(item.tlTitle);
            ((TextView) row.findViewById(R.id.goods_operator)).setText(item.goodstypedesc);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodsHotpotLayout.openGoodsPage(getContext(), item);
                }
            });
            mContent.addView(row);
            updateCount();
            if (anim) {
                mBadge.animate().scaleX(1.6f).scaleY(1.6f).setDuration(150).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mBadge.animate().scaleX(1).scaleY(1).setDuration(150);
                    }
                });
            }
        }
    }

    public void remove(String goodsId) {
        mContent.removeView(mContent.findViewWithTag(goodsId));
        updateCount();
    }

    /**
     * The cart shows only with goods in it; the first row has no divider.
     */
    private void updateCount() {
        int count = mContent.getChildCount();
        for (int i = 0; i < count; i++) {
            mContent.getChildAt(i).findViewById(R.id.goods_divider).setVisibility(i == 0 ? GONE : VISIBLE);
        }
        mBadge.setText(String.valueOf(count));
        mDes.setText("我的收藏 (" + count + ")");
        mTool.setVisibility(count > 0 ? VISIBLE : GONE);
        if (count == 0) {
            hideList();
        }
    }
}
