/*
 * Two-sided vote card whose titles and vote areas come from options 0 and 1 of the piece. A tap on
 * either area passes that option's id to choose. onChosen and showResult then update the red left
 * bar, the blue right bar and their rate labels.
 */
package com.dravidor.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.model.OptionResultModel;
import com.dravidor.model.TimeLinePiece;
import com.dravidor.views.vote.VoteProgressBar;

/**
 * PK卡片: option 0 is the red side, option 1 the blue side. After the vote the red bar grows from
 * the left and the blue bar from the right to their shares of the votes.
 */
public class VsCardView extends InfoCardView {

    private VoteProgressBar mRedBar;
    private VoteProgressBar mBlueBar;
    private TextView mRedRate;
    private TextView mBlueRate;

    public VsCardView(Context context, TimeLinePiece piece, ICardListener listener) {
        super(context, piece, listener, R.layout.layout_card_vs_new);
        initHeader(R.id.card_vs_logo, R.id.card_vs_title, R.id.card_vs_collapse, R.id.card_vs, R.id.card_vs_close);
        ((TextView) findViewById(R.id.text_title_red)).setText(piece.getOptionValue(0));
        ((TextView) findViewById(R.id.text_title_blue)).setText(piece.getOptionValue(1));
        mRedRate = (TextView) findViewById(R.id.text_rate_red);
        mBlueRate = (TextView) findViewById(R.id.text_rate_blue);
        mRedBar = (VoteProgressBar) findViewById(R.id.progressBarLeft);
        mRedBar.setLeft(true);
        mRedBar.setProgressColorRes(R.color.vote_red);
        mBlueBar = (VoteProgressBar) findViewById(R.id.progressBarRight);
        mBlueBar.setRight(true);
        mBlueBar.setProgressColorRes(R.color.vote_blue);
        // The blue bar starts at full progress, and its result value in showResult is counted down
        // from 1.
        mBlueBar.setProgress(1f);
        findViewById(R.id.btn_vote_red_area).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(mPiece.getOptionId(0));
            }
        });
        findViewById(R.id.btn_vote_blue_area).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(mPiece.getOptionId(1));
            }
        });
    }

    @Override
    protected void onChosen() {
        // Each bar is selected only when the chosen id's index is its own; an index other than 0
        // or 1 unselects both.
        mRedBar.setSelected(mPiece.getOptionIndex(mChosenId) == 0);
        mBlueBar.setSelected(mPiece.getOptionIndex(mChosenId) == 1);
    }

    @Override
    public void showResult(OptionResultModel result, String message) {
        int red = result.getAnswerResult(mPiece.getOptionId(0))[1];
        int blue = result.getAnswerResult(mPiece.getOptionId(1))[1];
        mRedBar.setProgress(0, red / 100f, true);
        // With red 70 and blue 30, the red bar gets 0.7 and the blue bar gets 1 - 0.3 = 0.7, while
        // the labels show the raw percentages.
        mBlueBar.setProgress(1, 1 - blue / 100f, true);
        mRedRate.setText(red + "%");
        mBlueRate.setText(blue + "%");
    }
}
