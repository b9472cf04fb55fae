/*
 * Question card: row i is built from option i of getOptions(), and a tap passes the first choice
 * to InfoCardView.choose. The reveal comes from updateTime once the countdown is over, if a reveal
 * time after the start exists, and otherwise from onChosen. reveal marks the right option and a
 * wrong choice, writes the result line, and shows shares from mCounts, which showResult may fill
 * before or after the reveal.
 */
package com.dravidor.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.model.OptionItem;
import com.dravidor.model.OptionResultModel;
import com.dravidor.model.TimeLinePiece;
import com.telmetor.bnf.utils.StringUtils;

import java.util.List;

/**
 * 问答卡片: one row per option (item_label). The answer is revealed when the video reaches
 * detail.revealTheAnswer, counted down in card_qa_countdown: the right option gets icon_right, a
 * wrong choice icon_wrong, and each row its share of the answers.
 */
public class QaCardView extends InfoCardView {

    private ViewGroup mOptions;
    private TextView mCountdown;
    private TextView mResult;
    /**
     * Set only by reveal; it blocks further choices and makes reveal run at most once.
     */
    private boolean mRevealed = false;
    /**
     * Stays null until showResult delivers counts; reveal then either waits for them or requests
     * them.
     */
    private OptionResultModel mCounts;

    public QaCardView(Context context, TimeLinePiece piece, ICardListener listener) {
        super(context, piece, listener, R.layout.layout_card_qa_new);
        initHeader(R.id.card_qa_logo, R.id.card_qa_title, R.id.card_qa_collapse, R.id.card_qa_root, R.id.card_qa_close);
        mOptions = (ViewGroup) findViewById(R.id.card_qa);
        mCountdown = (TextView) findViewById(R.id.card_qa_countdown);
        mResult = (TextView) findViewById(R.id.card_qa_result);
        for (final OptionItem option : piece.getOptions()) {
            View row = LayoutInflater.from(context).inflate(R.layout.item_label, mOptions, false);
            ((TextView) row.findViewById(R.id.label_text)).setText(option.optionValue);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mRevealed) {
                        choose(option.optionId);
                    }
                }
            });
            mOptions.addView(row);
        }
    }

    /**
     * Without a reveal time after the start the answer is revealed once an option is chosen.
     */
    private boolean timedReveal() {
        // For example, startSeconds 30 with revealTheAnswer 45 gives a timed reveal, while 0 or 30
        // makes the answer show right after the choice.
        return mPiece.detail.revealTheAnswer > mPiece.startSeconds;
    }

    @Override
    public void updateTime(long second) {
        super.updateTime(second);
        // While the countdown is positive, each tick rewrites the countdown text. The first tick
        // at zero reveals a timed card, and reveal's guard ignores the ticks after that.
        int countDown = mPiece.getCountDownTime();
        if (countDown > 0) {
            mCountdown.setText(mPiece.getNote() + countDown + "秒后揭晓答案");
            mCountdown.setVisibility(VISIBLE);
        } else if (timedReveal()) {
            reveal();
        }
    }

    @Override
    protected void onChosen() {
        List<OptionItem> options = mPiece.getOptions();
        for (int i = 0; i < options.size(); i++) {
            // Rows are coloured by index, comparing option ids case-insensitively with the choice.
            // create also calls this for a card that was answered before.
            mOptions.getChildAt(i).setBackgroundResource(options.get(i).optionId.equalsIgnoreCase(mChosenId)
                    ? R.color.qa_selected : R.color.qa_unselected);
        }
        if (!timedReveal()) {
            reveal();
        }
    }

    /**
     * The counts of a chosen card come with the report (or are loaded with the card); an
     * unanswered card asks for them here.
     */
    private void reveal() {
        if (mRevealed) {
            return;
        }
        mRevealed = true;
        mCountdown.setVisibility(GONE);
        List<OptionItem> options = mPiece.getOptions();
        String result = "";
        for (int i = 0; i < options.size(); i++) {
            OptionItem option = options.get(i);
            ImageView answer = (ImageView) mOptions.getChildAt(i).findViewById(R.id.label_answer);
            boolean chosen = option.optionId.equalsIgnoreCase(mChosenId);
            if (option.isRightAnswer()) {
                answer.setImageResource(R.drawable.icon_right);
                answer.setVisibility(VISIBLE);
                // Without a choice, this line names the right answer; with one, it says right or
                // wrong. If several options are marked right, the last one wins.
                result = mChosenId == null ? "正确答案：" + option.optionValue : (chosen ? "回答正确" : "回答错误");
            } else if (chosen) {
                answer.setImageResource(R.drawable.icon_wrong);
                answer.setVisibility(VISIBLE);
            }
        }
        mResult.setText(result);
        mResult.setVisibility(VISIBLE);
        // Counts already delivered are shown at once. A chosen card just waits for showResult, and
        // only an unanswered card asks the listener.
        if (mCounts != null) {
            showRatios();
        } else if (mChosenId == null) {
            mListener.requestResult(this);
        }
    }

    private void showRatios() {
        List<OptionItem> options = mPiece.getOptions();
        for (int i = 0; i < options.size(); i++) {
            TextView ratio = (TextView) mOptions.getChildAt(i).findViewById(R.id.label_ratio);
            // Element 1 of the getAnswerResult array is printed with a percent sign.
            ratio.setText(mCounts.getAnswerResult(options.get(i).optionId)[1] + "%");
            ratio.setVisibility(VISIBLE);
        }
    }

    /**
     * Before the reveal only the server's message is shown; the shares wait for the reveal.
     */
    @Override
    public void showResult(OptionResultModel result, String message) {
        // The counts are kept in every case so that a later reveal can show them. A blank message
        // leaves the result line as it was.
        mCounts = result;
        if (mRevealed) {
            showRatios();
        } else if (StringUtils.isNotBlank(message)) {
            mResult.setText(message);
            mResult.setVisibility(VISIBLE);
        }
    }
}
