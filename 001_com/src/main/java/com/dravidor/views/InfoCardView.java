package com.dravidor.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.model.OptionResultModel;
import com.dravidor.model.TimeLinePiece;
import com.telmetor.bnf.net.CommonDataLoader;

/**
 * 时间线信息卡片 (PIC, QA, VOTE, VS) shown in card_root while the video is inside the piece's time.
 * The header has a logo, the title, a collapse arrow over the card body and a close button.
 */
public abstract class InfoCardView extends FrameLayout {

    public interface ICardListener {
        /** The user picked an option; the controller reports it. */
        void onSelect(InfoCardView card, String optionId);

        /** The card needs the option counts (its answer is revealed, or it was answered before). */
        void requestResult(InfoCardView card);

        void onClose(InfoCardView card);
    }

    protected TimeLinePiece mPiece;
    protected ICardListener mListener;
    protected String mChosenId;
    private View mBody;
    private ImageView mCollapse;

    /**
     * @param piece a PIC, QA, VOTE or VS piece
     * @param chosenId the option chosen on this card before, or null
     */
    public static InfoCardView create(Context context, TimeLinePiece piece, String chosenId, ICardListener listener) {
        InfoCardView card;
        if (TimeLinePiece.TYPE_PIC.equalsIgnoreCase(piece.type)) {
            card = new PicCardView(context, piece, listener);
        } else if (TimeLinePiece.TYPE_QA.equalsIgnoreCase(piece.type)) {
            card = new QaCardView(context, piece, listener);
        } else if (TimeLinePiece.TYPE_VOTE.equalsIgnoreCase(piece.type)) {
            card = new VoteCardView(context, piece, listener);
        } else {
            card = new VsCardView(context, piece, listener);
        }
        if (chosenId != null) {
            card.mChosenId = chosenId;
            card.onChosen();
        }
        return card;
    }

    protected InfoCardView(Context context, TimeLinePiece piece, ICardListener listener, int layout) {
        super(context);
        mPiece = piece;
        mListener = listener;
        LayoutInflater.from(context).inflate(layout, this);
    }

    /**
     * The logo is the piece's "tag" picture. A folded piece (thumbnailCard Y) starts collapsed.
     */
    protected void initHeader(int logoId, int titleId, int collapseId, int bodyId, int closeId) {
        CommonDataLoader.getInstance(getContext()).startImageLoader((ImageView) findViewById(logoId), mPiece.getImgTag());
        ((TextView) findViewById(titleId)).setText(mPiece.title);
        mBody = findViewById(bodyId);
        mCollapse = (ImageView) findViewById(collapseId);
        mCollapse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse(mBody.getVisibility() == VISIBLE);
            }
        });
        collapse(mPiece.isCardFold());
        initClose(closeId);
    }

    protected void initClose(int closeId) {
        findViewById(closeId).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClose(InfoCardView.this);
            }
        });
    }

    public void collapse(boolean collapse) {
        mBody.setVisibility(collapse ? GONE : VISIBLE);
        mCollapse.setImageResource(collapse ? R.drawable.icon_arrowdown : R.drawable.icon_arrowup);
    }

    public boolean isCollapsed() {
        return mBody.getVisibility() != VISIBLE;
    }

    public TimeLinePiece getPiece() {
        return mPiece;
    }

    public String getChosenId() {
        return mChosenId;
    }

    /**
     * Called with the play position (seconds) while it is inside the piece.
     */
    public void updateTime(long second) {
        mPiece.timePassed = second - mPiece.startSeconds;
    }

    /**
     * Only the first choice counts.
     */
    protected void choose(String optionId) {
        if (mChosenId == null) {
            mChosenId = optionId;
            onChosen();
            mListener.onSelect(this, optionId);
        }
    }

    /** Marks mChosenId on the card. */
    protected void onChosen() {
    }

    /**
     * The option counts from reportData or dataCount, and the server's message (may be null).
     */
    public abstract void showResult(OptionResultModel result, String message);
}
