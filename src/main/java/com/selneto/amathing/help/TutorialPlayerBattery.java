/*
 * Battery tutorial: the player swaps neighbouring tiles with no move limit. Each cleared equality
 * drains a counter that starts at 35 by 10, and the battery image's level follows it. Once four
 * equalities are cleared and the board has refilled, a completion dialog is started for a result.
 */
package com.selneto.amathing.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selneto.amathing.R;
import com.selneto.amathing.common.AcceptDialog;
import com.selneto.amathing.game.TileView;
import com.selneto.amathing.model.GameFactory;

public class TutorialPlayerBattery extends TutorialPlayer {
    protected static final int pointsForBatteryFull_ = 35;
    protected int pointsToReload_;
    protected TextView batteryPoints_;
    protected ImageView batteryImage_;

    public TutorialPlayerBattery(Activity activity) {
        super(activity);
    }

    public void createGame(View scorer) {
        // Static TileView setting, applied before the board and its view are created.
        TileView.setShowCorner(false);
        board_ = new GameFactory().createFromCSV(5, 4, "3,=, ,3,7,1, ,=,1,=,4,=, ,4, ,5,=, ,5,7 ");
        super.createGame(scorer);
    }

    @Override
    public void onTwoTilesSelected(int col1, int row1, int col2, int row2) {
        // Both offsets at most 1 accepts orthogonal and diagonal neighbours, e.g. (1,1) with (2,2)
        // but not (0,0) with (2,1); other pairs are dropped without a message.
        if ((Math.abs(col1 - col2) <= 1) && (Math.abs(row1 - row2) <= 1)) {
            boardView_.executeExchange(col1, row1, col2, row2);
        }
    }

    @Override
    public void onBoardReady(BoardViewTransition transitionType) {
        switch (transitionType) {
            case TRANSITION_STARTED:
                batteryPoints_ = (TextView) scorer_.findViewById(R.id.tutorial_battery_points);
                // The counter is reset to full when the board starts, not in createGame.
                batteryPoints_.setText(String.valueOf(pointsToReload_ = pointsForBatteryFull_));
                batteryImage_ = (ImageView) scorer_.findViewById(R.id.tutorial_battery_image);
                break;

            case TRANSITION_EXEC_EQUALITY:
                pointsToReload_ -= 10;
                // Clamped so that the fourth equality, taking 5 to -5, shows 0.
                if (pointsToReload_ < 0)
                    pointsToReload_ = 0;

                {
                    int batteryExchangeImage = 11;
                    if (pointsToReload_ > 0) {
                        // The level grows with the points used: 35 to 25 gives (int)(10*10/35)=2,
                        // then 15 gives 5 and 5 gives 8; at 0 the fixed level 11 is used instead.
                        batteryExchangeImage = (int)(10 * (pointsForBatteryFull_-(float)pointsToReload_) / (float)pointsForBatteryFull_);
                    }
                    batteryImage_.setImageLevel(batteryExchangeImage);
                    batteryPoints_.setText(String.valueOf(pointsToReload_));
                }

                // The counter is updated first, then the base class removes the tiles and plays
                // the next formula or starts the refill.
                super.onBoardReady(transitionType);
                break;

            case TRANSITION_EXEC_EXCHANGE:
                findEqualities();
                break;

            case TRANSITION_EXEC_FILLIN:
                // Checked only after a refill, so the dialog waits until the whole chain has
                // settled.
                if (equalitiesTotal_ >= 4) {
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
