/*
 * Completes when a single equality scores at least POINTS_TO_REACH points; only the points
 * argument is read, and nothing is stored between calls.
 */
package com.selneto.amathing.achieve.golden;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;

public class AchHughPlay extends Achievement {
    private static final int POINTS_TO_REACH = 200;

    @Override
    public String getTitle() {
        return context_.getString(R.string.game_center_huge_play);
    }

    @Override
    public String getDescBefore() {
        // String.format puts POINTS_TO_REACH into the localized text, so the displayed goal
        // matches the threshold tested below.
        return String.format(context_.getString(R.string.game_center_get_points_in_a_single_equality), POINTS_TO_REACH);
    }

    @Override
    public String getDescAfter() {
        return String.format(context_.getString(R.string.game_center_you_got_points_in_a_single_equality), POINTS_TO_REACH);
    }

    @Override
    public boolean onEqualityDone(Formula equality, Board board, int points, int combo) {
        boolean achieved = false;

        // The test is inclusive: exactly 200 points completes, and 199 does not.
        if (points >= POINTS_TO_REACH) {
            setCompletion(100);
            achieved = true;
        }

        return achieved;
    }
}
