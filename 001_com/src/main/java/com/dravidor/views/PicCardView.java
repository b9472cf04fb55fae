/*
 * Builds the picture card: it loads detail.pic.picurl into the image and wires only the close
 * button, without the header setup of initHeader.
 */
package com.dravidor.views;

import android.content.Context;
import android.widget.ImageView;

import com.dravidor.R;
import com.dravidor.model.OptionResultModel;
import com.dravidor.model.TimeLinePiece;
import com.telmetor.bnf.net.CommonDataLoader;

/**
 * 图片卡片: the piece's main picture (detail.pic) with a close button.
 */
public class PicCardView extends InfoCardView {

    public PicCardView(Context context, TimeLinePiece piece, ICardListener listener) {
        super(context, piece, listener, R.layout.layout_card_pic);
        CommonDataLoader.getInstance(context).startImageLoader((ImageView) findViewById(R.id.card_pic_img), piece.detail.pic.picurl);
        initClose(R.id.card_pic_close);
    }

    /**
     * A picture card has no options, so any option counts it receives are ignored.
     */
    @Override
    public void showResult(OptionResultModel result, String message) {
    }
}
