/*
 * Builds one clickable row per option of the piece, each with its label and a left-anchored bar in
 * option_extra. A tap on a row passes that option's id to choose. onChosen and showResult then
 * walk the options again by index, so row i of mOptions must belong to option i.
 */
package com.dravidor.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.model.OptionItem;
import com.dravidor.model.OptionResultModel;
import com.dravidor.model.TimeLinePiece;
import com.dravidor.views.vote.VoteProgressBar;

import java.util.List;

/**
 * 投票卡片: one row per option (item_label_vote). After the vote each row's bar grows to the
 * option's share of the votes, the chosen one in option_selected.
 */
public class VoteCardView extends InfoCardView {

    private ViewGroup mOptions;

    public VoteCardView(Context context, TimeLinePiece piece, ICardListener listener) {
        super(context, piece, listener, R.layout.layout_card_vote_new);
        initHeader(R.id.card_vote_logo, R.id.card_vote_title, R.id.card_vote_collapse, R.id.card_vote_root, R.id.card_vote_close);
        // mOptions must hold only the rows added below, in option order, because later lookups
        // find a row by the option's index.
        mOptions = (ViewGroup) findViewById(R.id.card_vote);
        for (final OptionItem option : piece.getOptions()) {
            // The row is inflated against mOptions but not attached, so it gets that parent's
            // layout params; addView attaches it below.
            View row = LayoutInflater.from(context).inflate(R.layout.item_label_vote, mOptions, false);
            ((TextView) row.findViewById(R.id.label_text)).setText(option.optionValue);
            VoteProgressBar bar = (VoteProgressBar) row.findViewById(R.id.progressBar);
            bar.setLeft(true);
            bar.setProgressColorRes(R.color.option_extra);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(option.optionId);
                }
            });
            mOptions.addView(row);
        }
    }

    @Override
    protected void onChosen() {
        List<OptionItem> options = mPiece.getOptions();
        for (int i = 0; i < options.size(); i++) {
            // Ids are compared ignoring case, and every matching row gets option_selected and the
            // selected state; other rows are left as they are.
            if (options.get(i).optionId.equalsIgnoreCase(mChosenId)) {
                VoteProgressBar bar = (VoteProgressBar) mOptions.getChildAt(i).findViewById(R.id.progressBar);
                bar.setProgressColorRes(R.color.option_selected);
                bar.setSelected(true);
            }
        }
    }

    @Override
    public void showResult(OptionResultModel result, String message) {
        List<OptionItem> options = mPiece.getOptions();
        for (int i = 0; i < options.size(); i++) {
            View row = mOptions.getChildAt(i);
            // Element 1 of the answer result is read as the percentage: 40 gives progress 0.4 and
            // the label "40%".
            int percent = result.getAnswerResult(options.get(i).optionId)[1];
            ((VoteProgressBar) row.findViewById(R.id.progressBar)).setProgress(0, percent / 100f, true);
            TextView ratio = (TextView) row.findViewById(R.id.label_ratio);
            ratio.setText(percent + "%");
            ratio.setVisibility(VISIBLE);
        }
    }
}
