/*
 * Tiles tutorial: the same flow as the exchange lesson with its own 5 by 4 board. Nine swaps are
 * counted in the tiles points field, and three equalities are needed before the completion dialog
 * is started for a result. Picks that are not adjacent are ignored silently.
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

public class TutorialPlayerTiles extends TutorialPlayer {
    protected int exchangesLeft_;
    protected TextView exchangeRemaining_;

    public TutorialPlayerTiles(Activity activity) {
        super(activity);
    }

    public void createGame(View scorer) {
        // Static TileView setting, applied before the board and its view are created.
        TileView.setShowCorner(false);
        board_ = new GameFactory().createFromCSV(5, 4, "4, , ,5, ,=, ,=,0,5, ,4, , ,6,1,6,=,1,  ");
        super.createGame(scorer);
    }

    @Override
    public void onTwoTilesSelected(int col1, int row1, int col2, int row2) {
        // Zero before TRANSITION_STARTED and after nine exchanges, so selections do nothing in
        // both cases.
        if (exchangesLeft_ > 0) {
            if ((Math.abs(col1 - col2) <= 1) && (Math.abs(row1 - row2) <= 1)) {
                boardView_.executeExchange(col1, row1, col2, row2);

            }
        }
    }

    @Override
    public void onBoardReady(BoardViewTransition transitionType) {
        switch (transitionType) {
            case TRANSITION_STARTED:
                exchangeRemaining_ = (TextView) scorer_.findViewById(R.id.tutorial_tiles_points);
                exchangeRemaining_.setText(String.valueOf(exchangesLeft_ = 9));
                break;

            case TRANSITION_EXEC_EXCHANGE:
                // Pre-decrement, so the label shows the count still left, 8 after the first swap.
                exchangeRemaining_.setText(String.valueOf(--exchangesLeft_));
                findEqualities();
                break;

            case TRANSITION_EXEC_FILLIN:
                // Three equalities are needed, checked only once the refill after a chain has
                // finished.
                if (equalitiesTotal_ >= 3) {
                    Bundle args = new Bundle();
                    args.putString("header_text", activity_.getString(R.string.tutorial_tutorial));
                    args.putString("body_text", activity_.getString(R.string.tutorial_battery_perfect));
                    activity_.startActivityForResult(new Intent(getContext(), AcceptDialog.class).putExtras(args), TUTORIAL_PLAY_DONE);
                }
                break;

            default:
                super.onBoardReady(transitionType);
                break;
        }
    }
}
