/*
 * Exchange tutorial: the player gets nine swaps of neighbouring tiles and must clear two
 * equalities. A pick that is not adjacent opens an explanatory dialog. Each finished exchange
 * lowers the shown counter and searches for equalities. After a refill with the goal met, a
 * completion dialog is started for a result.
 */
package com.selneto.amathing.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selneto.amathing.R;
import com.selneto.amathing.common.AcceptDialog;
import com.selneto.amathing.game.TileView;
import com.selneto.amathing.model.GameFactory;

public class TutorialPlayerExchange extends TutorialPlayer {
    protected int exchangesLeft_;
    protected TextView exchangeRemaining_;

    public TutorialPlayerExchange(Activity activity) {
        super(activity);
    }

    public void createGame(View scorer) {
        TileView.setShowCorner(false);
        board_ = new GameFactory().createFromCSV(5, 4, " , , , ,3,1,+,2,=, , , , , , ,5,=, ,5,  ");
        super.createGame(scorer);
    }

    @Override
    public void onTwoTilesSelected(int col1, int row1, int col2, int row2) {
        // exchangesLeft_ is 0 until TRANSITION_STARTED sets it, so selections made before the
        // board starts, or after the ninth exchange, are ignored.
        if (exchangesLeft_ > 0) {
            if ((Math.abs(col1 - col2) <= 1) && (Math.abs(row1 - row2) <= 1)) {
                boardView_.executeExchange(col1, row1, col2, row2);

            } else {
                // Tiles more than one row or column apart: the hint uses plain startActivity,
                // unlike the completion dialog, and the counter is left unchanged.
                Bundle args = new Bundle();
                args.putString("header_text", activity_.getString(R.string.tutorial_tutorial));
                args.putString("body_text", activity_.getString(R.string.tutorial_exchange_the_exchange_only_works));
                activity_.startActivity(new Intent(getContext(), AcceptDialog.class).putExtras(args));

            }
        }
    }

    @Override
    public void onBoardReady(BoardViewTransition transitionType) {
        switch (transitionType) {
            case TRANSITION_STARTED:
                exchangeRemaining_ = (TextView) scorer_.findViewById(R.id.tutorial_exchange_remaining);
                exchangeRemaining_.setText(String.valueOf(exchangesLeft_ = 9));
                break;

            case TRANSITION_EXEC_EXCHANGE:
                // Lowered only when an exchange animation completes, so a rejected pick costs
                // nothing; 9 reaches 0 after nine swaps.
                exchangeRemaining_.setText(String.valueOf(--exchangesLeft_));
                findEqualities();
                break;

            case TRANSITION_EXEC_FILLIN:
                // The goal of two equalities is compared each time the board finishes refilling.
                if (equalitiesTotal_ >= 2) {
                    Bundle args = new Bundle();
                    args.putString("header_text", activity_.getString(R.string.tutorial_tutorial));
                    args.putString("body_text", activity_.getString(R.string.tutorial_exchange_very_good));
                    activity_.startActivityForResult(new Intent(getContext(), AcceptDialog.class).putExtras(args), TUTORIAL_PLAY_DONE);
                }
                break;

            default:
                super.onBoardReady(transitionType);
                break;
        }
    }
}
