/*
 * Fills a vertical list with one row per favourite goods taken from a map iterator. Each row shows
 * the goods picture, the title and an operator label whose tap opens the goods page through
 * GoodsHotpotLayout.openGoodsPage. The title shows the row count, and fill reports whether any row
 * was added.
 */
package com.dravidor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravidor.R;
import com.telmetor.bnf.dl.video.model.GoodsItem;
import com.telmetor.bnf.net.CommonDataLoader;

import java.util.Iterator;
import java.util.Map;

/**
 * 收藏购物车, shown at the end of play: the favourite goods (item_cart), each opening its goods page.
 */
public class FavorCart extends FrameLayout {

    private TextView mTitle;
    private ViewGroup mList;

    public FavorCart(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_favorcart, this);
        mTitle = (TextView) findViewById(R.id.cart_title);
        mList = (ViewGroup) findViewById(R.id.cart_list);
    }

    /**
     * @return true when there is a goods to show
     */
    public boolean fill(Iterator<Map.Entry<String, GoodsItem>> iterator) {
        // Old rows are dropped first, so calling fill again replaces the list rather than
        // appending to it. The iterator is consumed, and only the map values are used.
        mList.removeAllViews();
        while (iterator.hasNext()) {
            final GoodsItem item = iterator.next().getValue();
            View row = LayoutInflater.from(getContext()).inflate(R.layout.item_cart, mList, false);
            // This is checked before addView, so the count is 0 only for the first row: that row
            // hides its divider, and every later row shows one.
            row.findViewById(R.id.cart_divider).setVisibility(mList.getChildCount() == 0 ? GONE : VISIBLE);
            CommonDataLoader.getInstance(getContext()).startImageLoader((ImageView) row.findViewById(R.id.cart_logo), item.picurl);
            ((TextView) row.findViewById(R.id.cart_des)).setText(item.tlTitle);
            TextView operator = (TextView) row.findViewById(R.id.cart_operator);
            operator.setText(item.goodstypedesc);
            operator.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodsHotpotLayout.openGoodsPage(getContext(), item);
                }
            });
            mList.addView(row);
        }
        mTitle.setText("我的收藏 (" + mList.getChildCount() + ")");
        // An empty iterator leaves the list empty and returns false.
        return mList.getChildCount() > 0;
    }
}
