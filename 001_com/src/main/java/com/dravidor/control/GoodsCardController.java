package com.dravidor.control;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravidor.model.AddFavorResult;
import com.dravidor.net.OpenApi;
import com.dravidor.views.GoodsHotpotLayout;
import com.telmetor.bnf.dl.video.model.GoodsItem;
import com.telmetor.bnf.dl.video.model.GoodsListModel;
import com.telmetor.bnf.dl.video.model.GoodsModel;
import com.telmetor.bnf.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商品卡控制器: the goods pieces of com.dravidor.goods.timeline.goodsListByVideoid, each a hotspot
 * in goods_root (GoodsHotpotLayout) from its startSeconds to its endSeconds. The favor button of a
 * goods card adds the goods to the favourites (com.dravidor.goods.favorites, type add): the tool
 * bar shows, the goods flies to the cart and joins the favourites list; on a favourite it cancels
 * (type cancel) and the goods leaves the list.
 */
public class GoodsCardController extends TimedCardController<GoodsModel> implements GoodsHotpotLayout.IGoodsListener {

    /** How long the tool bar (and with it the cart) stays up for an added goods, ms. */
    private static final int TOOL_DURATION = 3000;

    private GoodsHotpotLayout mGoodsLayout;
    private List<GoodsModel> mGoodsData;

    public GoodsCardController(Context context, ViewGroup goodsRoot) {
        super(context, goodsRoot);
        mGoodsLayout = (GoodsHotpotLayout) goodsRoot;
        mGoodsLayout.setIGoodsListener(this);
    }

    @Override
    protected List<GoodsModel> getPieces() {
        return mGoodsData;
    }

    @Override
    protected int startOf(GoodsModel piece) {
        return piece.startSeconds;
    }

    @Override
    protected int endOf(GoodsModel piece) {
        return piece.endSeconds;
    }

    @Override
    public void appendToScreen(GoodsModel data) {
        mGoodsLayout.showHotpot(data);
    }

    /**
     * Only the hotspot goes; open goods cards stay until the user closes them.
     */
    @Override
    public void removeFromScreen() {
        mGoodsLayout.removeHotpot();
    }

    @Override
    public void end() {
        super.end();
        mGoodsLayout.hideGoods();
    }

    @Override
    public void onGoodsShown() {
        if (iControllerCallback != null) {
            iControllerCallback.hideFavorCart();
        }
    }

    @Override
    public void onFavor(final GoodsItem item, final TextView favor, final ImageView logo) {
        final boolean add = !DataManager.getInstance(context).hasGoods(item._id);
        HashMap<String, String> bizMap = new HashMap<String, String>();
        bizMap.put(OpenApi.API_METHOD, OpenApi.ADD_FAVOR);
        bizMap.put("goodsid", item._id);
        bizMap.put("videoid", mChannel.videoid);
        bizMap.put("type", add ? "add" : "cancel");
        send(bizMap, AddFavorResult.class, new Answer<AddFavorResult>() {
            @Override
            public void onResponse(AddFavorResult response) {
                if (!response.success()) {
                    Utils.showToast(context, response.errormsg);
                } else if (add) {
                    DataManager.getInstance(context).addGoods(item);
                    favor.setText("已收藏");
                    toCart(item, logo);
                } else {
                    DataManager.getInstance(context).removeGoods(item._id);
                    favor.setText("收藏");
                    if (iControllerCallback != null) {
                        iControllerCallback.cancelGoods(item._id);
                    }
                }
            }
        });
    }

    private void toCart(final GoodsItem item, ImageView logo) {
        if (iControllerCallback != null) {
            iControllerCallback.showTools(TOOL_DURATION);
            mGoodsLayout.flyToCart(logo, iControllerCallback.getCartLocation(), new Runnable() {
                @Override
                public void run() {
                    if (iControllerCallback != null) {
                        List<GoodsItem> goods = new ArrayList<GoodsItem>();
                        goods.add(item);
                        iControllerCallback.onGoodsAdd(goods);
                    }
                }
            });
        }
    }

    @Override
    protected void loadPieces(final long progress) {
        HashMap<String, String> bizMap = new HashMap<String, String>();
        bizMap.put(OpenApi.API_METHOD, OpenApi.GOODS_TIMELINE);
        bizMap.put("videoid", mChannel.videoid);
        send(bizMap, GoodsListModel.class, new Answer<GoodsListModel>() {
            @Override
            public void onResponse(GoodsListModel response) {
                if (response.success() && response.data != null) {
                    mGoodsData = response.data;
                    setupCards(progress, false, true);
                }
            }
        });
    }
}
