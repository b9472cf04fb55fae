package com.dravidor.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.activity.WapActivity;
import com.dravidor.control.DataManager;
import com.telmetor.bnf.dl.video.model.GoodsItem;
import com.telmetor.bnf.dl.video.model.GoodsModel;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.utils.Utils;

/**
 * 商品热点层 over the video: the hotspot of the current goods piece at (percentageX %,
 * percentageY %) of the layout, a dot with the guide text (beforeDesc + goods title + afterDesc)
 * in the large size. A tap on the hotspot opens the goods cards (layout_card_goods, one per goods)
 * on the right; a tap on a card opens the goods page, its favor button adds or cancels the
 * favourite.
 */
public class GoodsHotpotLayout extends FrameLayout {

    public interface IGoodsListener {
        /** The goods cards were opened. */
        void onGoodsShown();

        /** The favor button of a card: favor shows the state, logo is where the goods flies from. */
        void onFavor(GoodsItem item, TextView favor, ImageView logo);
    }

    private IGoodsListener mListener;
    private GoodsModel mHotpotData;
    private TextView mHotpot;
    private LinearLayout mGoodsCards;
    private boolean mEnlarge = true;
    private boolean mDisplay = true;

    public GoodsHotpotLayout(Context context) {
        super(context);
    }

    public GoodsHotpotLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIGoodsListener(IGoodsListener listener) {
        mListener = listener;
    }

    public static void openGoodsPage(Context context, GoodsItem item) {
        Intent intent = new Intent(context, WapActivity.class);
        intent.putExtra("WEB_TITLE", item.tlTitle);
        intent.putExtra("WEB_URL", item.goodsURL);
        intent.putExtra("WEB_POST", true);
        context.startActivity(intent);
    }

    public void showHotpot(final GoodsModel data) {
        removeHotpot();
        mHotpotData = data;
        mHotpot = new TextView(getContext());
        mHotpot.setTextColor(0xFFFFFFFF);
        mHotpot.setCompoundDrawablePadding(Utils.dip2px(getContext(), 6));
        mHotpot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showGoods(data);
            }
        });
        updateHotpot();
        addView(mHotpot, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void removeHotpot() {
        if (mHotpot != null) {
            removeView(mHotpot);
            mHotpot = null;
        }
    }

    /**
     * The large hotspot has its guide text, the small one only a smaller dot.
     */
    private void updateHotpot() {
        int size = Utils.dip2px(getContext(), mEnlarge ? 16 : 10);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(getResources().getColor(R.color.theme));
        dot.setStroke(Utils.dip2px(getContext(), 2), 0xFFFFFFFF);
        dot.setSize(size, size);
        mHotpot.setCompoundDrawablesWithIntrinsicBounds(dot, null, null, null);
        mHotpot.setText(mEnlarge ? mHotpotData.beforeDesc + mHotpotData.getName() + mHotpotData.afterDesc : "");
        mHotpot.setVisibility(mDisplay ? VISIBLE : GONE);
    }

    public void switchSize(boolean enlarge) {
        mEnlarge = enlarge;
        if (mHotpot != null) {
            updateHotpot();
        }
    }

    /**
     * Hotspots belong to the main video: they are hidden while another camera is the main one.
     */
    public void diaplayHotpot(boolean display) {
        mDisplay = display;
        if (mHotpot != null) {
            updateHotpot();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHotpot != null) {
            // the centre of the dot sits on the goods
            int x = (int) ((right - left) * mHotpotData.percentageX / 100) - mHotpot.getCompoundDrawables()[0].getBounds().width() / 2;
            int y = (int) ((bottom - top) * mHotpotData.percentageY / 100) - mHotpot.getMeasuredHeight() / 2;
            mHotpot.layout(x, y, x + mHotpot.getMeasuredWidth(), y + mHotpot.getMeasuredHeight());
        }
    }

    public void showGoods(GoodsModel data) {
        hideGoods();
        mGoodsCards = new LinearLayout(getContext());
        mGoodsCards.setOrientation(LinearLayout.VERTICAL);
        for (final GoodsItem item : data.getGoods()) {
            View card = LayoutInflater.from(getContext()).inflate(R.layout.layout_card_goods, mGoodsCards, false);
            final ImageView logo = (ImageView) card.findViewById(R.id.card_goods_logo);
            CommonDataLoader.getInstance(getContext()).startImageLoader(logo, item.picurl);
            ((TextView) card.findViewById(R.id.card_goods_title)).setText(item.tlTitle);
            ((TextView) card.findViewById(R.id.card_goods_content)).setText(item.tlDesc);
            int priceIndex = item.getPriceIndex();
            ((TextView) card.findViewById(R.id.card_goods_price)).setText(priceIndex < 0 ? item.price : Html.fromHtml(item.parsePrice(priceIndex)));
            final TextView favor = (TextView) card.findViewById(R.id.card_goods_favor);
            favor.setText(DataManager.getInstance(getContext()).hasGoods(item._id) ? "已收藏" : "收藏");
            favor.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onFavor(item, favor, logo);
                }
            });
            card.findViewById(R.id.card_goods_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGoodsPage(getContext(), item);
                }
            });
            mGoodsCards.addView(card);
        }
        addView(mGoodsCards, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        mListener.onGoodsShown();
    }

    public void hideGoods() {
        if (mGoodsCards != null) {
            removeView(mGoodsCards);
            mGoodsCards = null;
        }
    }

    /**
     * A tap on the player closes open goods cards first: false when it did, so the tap does not
     * also toggle the tool bar.
     */
    public boolean goodsViewRemoveable() {
        if (mGoodsCards != null) {
            hideGoods();
            return false;
        }
        return true;
    }

    /**
     * A copy of the goods logo flies from the card to the cart (window coordinates), then end
     * runs.
     */
    public void flyToCart(ImageView logo, int[] cart, final Runnable end) {
        int[] from = new int[2];
        int[] self = new int[2];
        logo.getLocationInWindow(from);
        getLocationInWindow(self);
        final ImageView fly = new ImageView(getContext());
        fly.setImageDrawable(logo.getDrawable());
        fly.setX(from[0] - self[0]);
        fly.setY(from[1] - self[1]);
        addView(fly, new LayoutParams(logo.getWidth(), logo.getHeight()));
        fly.animate().x(cart[0] - self[0]).y(cart[1] - self[1]).scaleX(0.3f).scaleY(0.3f).setDuration(600)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(fly);
                        end.run();
                    }
                });
    }
}
