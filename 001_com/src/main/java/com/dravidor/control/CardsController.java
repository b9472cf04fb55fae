/*
 * Shows at most one info card at a time: TimedCardController decides from the play position which
 * piece is current and calls appendToScreen and removeFromScreen, while this class builds,
 * animates and removes the card view. Answers are stored per video and card rid in DataManager
 * before being reported, so a card shown again opens with its choice and fetches counts at once.
 * The timeline is fetched lazily through loadPieces and then fed back into setupCards.
 */
package com.dravidor.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dravidor.R;
import com.dravidor.model.OptionResultModel;
import com.dravidor.model.ReportResultModel;
import com.dravidor.model.TimeLineData;
import com.dravidor.model.TimeLineModel;
import com.dravidor.model.TimeLinePiece;
import com.dravidor.net.OpenApi;
import com.dravidor.views.InfoCardView;
import com.telmetor.bnf.dl.video.model.GoodsItem;
import com.telmetor.bnf.utils.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * 信息卡片控制器: the PIC, QA, VOTE and VS pieces of com.dravidor.video.timeline.list, each shown in
 * card_root from its startSeconds to its endSeconds. A chosen option is sent with
 * com.dravidor.video.interact.reportData, whose option counts the card shows; a card answered
 * before, or whose answer is revealed unanswered, reads them with
 * com.dravidor.video.interact.dataCount. Goods that come with a report join the favourites.
 */
public class CardsController extends TimedCardController<TimeLinePiece> implements InfoCardView.ICardListener {

    /**
     * Null until the timeline response arrives, so getPieces gives null before then.
     */
    private TimeLineData mVideoData;
    /**
     * The card on screen, or null after removal.
     */
    private InfoCardView mCurrentView;

    public CardsController(Context context, ViewGroup cardRoot) {
        super(context, cardRoot);
    }

    @Override
    protected boolean accepts(TimeLinePiece piece) {
        // The type is matched ignoring case, so "pic" and "PIC" both count; any other type is
        // skipped here.
        return TimeLinePiece.TYPE_PIC.equalsIgnoreCase(piece.type) || TimeLinePiece.TYPE_QA.equalsIgnoreCase(piece.type)
                || TimeLinePiece.TYPE_VOTE.equalsIgnoreCase(piece.type) || TimeLinePiece.TYPE_VS.equalsIgnoreCase(piece.type);
    }

    @Override
    protected List<TimeLinePiece> getPieces() {
        return mVideoData == null ? null : mVideoData.timeline;
    }

    @Override
    protected int startOf(TimeLinePiece piece) {
        return piece.startSeconds;
    }

    @Override
    protected int endOf(TimeLinePiece piece) {
        return piece.endSeconds;
    }

    @Override
    protected void onTime(long currentSec) {
        if (mCurrentView != null) {
            mCurrentView.updateTime(currentSec);
        }
    }

    @Override
    public void appendToScreen(TimeLinePiece data) {
        // The stored answer for this video and rid is passed in, so a card answered earlier opens
        // with that choice.
        mCurrentView = InfoCardView.create(context, data, DataManager.getInstance(context).getAnswer(mChannel.videoid, data.rid), this);
        mCardRoot.addView(mCurrentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mCurrentView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.card_in));
        // An earlier choice means the counts are fetched at once instead of waiting for a new
        // selection.
        if (mCurrentView.getChosenId() != null) {
            requestResult(mCurrentView);
        }
    }

    /**
     * The shown card slides out and is removed.
     */
    @Override
    public void removeFromScreen() {
        if (mCurrentView != null) {
            final View view = mCurrentView;
            // The field is cleared before the slide-out, so a following card can be appended while
            // the old view is still animating.
            mCurrentView = null;
            Animation out = AnimationUtils.loadAnimation(context, R.anim.card_out);
            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal is posted so the view leaves its parent after the animation callback
                    // returns, not during it.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            mCardRoot.removeView(view);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(out);
        }
    }

    /**
     * The piece stays current, so a closed card does not come back before its end.
     */
    @Override
    public void onClose(InfoCardView card) {
        // A close from a card that was already replaced does nothing.
        if (card == mCurrentView) {
            removeFromScreen();
        }
    }

    @Override
    public void onSelect(final InfoCardView card, String optionId) {
        final TimeLinePiece piece = card.getPiece();
        // The choice is stored before the report, so it survives a failed request; it reaches the
        // preferences only when DataManager.save runs for this video.
        DataManager.getInstance(context).putAnswer(mChannel.videoid, piece.rid, optionId);
        HashMap<String, String> bizMap = new HashMap<String, String>();
        bizMap.put(OpenApi.API_METHOD, OpenApi.REPORT_DATA);
        bizMap.put("videoid", mChannel.videoid);
        bizMap.put("rid", piece.rid);
        bizMap.put("type", piece.type);
        bizMap.put("optionId", optionId);
        send(bizMap, ReportResultModel.class, new Answer<ReportResultModel>() {
            @Override
            public void onResponse(ReportResultModel response) {
                // Counts are shown only when the report succeeded and carried options; the
                // server's message goes with them.
                if (response.success() && response.getOptions() != null) {
                    card.showResult(new OptionResultModel(response.getOptions()), response.getMessage());
                    // Goods need a non-empty list and a callback; without a callback they are not
                    // added to the favourites at all.
                    if (response.getGoodsList() != null && response.getGoodsList().size() != 0 && iControllerCallback != null) {
                        for (GoodsItem item : response.getGoodsList()) {
                            DataManager.getInstance(context).addGoods(item);
                        }
                        iControllerCallback.onGoodsAdd(response.getGoodsList());
                    }
                } else {
                    Utils.showToast(context, response.errormsg);
                }
            }
        });
    }

    @Override
    public void requestResult(final InfoCardView card) {
        HashMap<String, String> bizMap = new HashMap<String, String>();
        bizMap.put(OpenApi.API_METHOD, OpenApi.DATA_COUNT);
        bizMap.put("videoid", mChannel.videoid);
        bizMap.put("rid", card.getPiece().rid);
        send(bizMap, OptionResultModel.class, new Answer<OptionResultModel>() {
            @Override
            public void onResponse(OptionResultModel response) {
                // A failed count request is silent and the card stays without counts.
                if (response.success() && response.data != null) {
                    card.showResult(response, null);
                }
            }
        });
    }

    /**
     * Only info pieces are kept; the position (ms) is the one the timeline was asked for.
     */
    @Override
    protected void loadPieces(final long progress) {
        HashMap<String, String> bizMap = new HashMap<String, String>();
        bizMap.put(OpenApi.API_METHOD, OpenApi.TIMELINE);
        bizMap.put("showid", mChannel.showid);
        bizMap.put("videoid", mChannel.videoid);
        send(bizMap, TimeLineModel.class, new Answer<TimeLineModel>() {
            @Override
            public void onResponse(TimeLineModel response) {
                if (response.success() && response.data != null) {
                    mVideoData = response.data.init();
                    // loadData false stops another fetch, and the seek flag rebuilds the queue for
                    // the position the timeline was asked for.
                    setupCards(progress, false, true);
                }
            }
        });
    }
}
