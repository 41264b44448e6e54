/*
 * Marks the achievement fully complete when the engine reports an equality whose chained count is
 * above one; any other call reports no change. The title and both descriptions are fixed localized
 * strings read through the inherited context_.
 */
package com.selneto.amathing.achieve.golden;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;

/**
 * An achievement involving equality checking.
 */
public class AchThreeSimultaneousEqualities extends Achievement {

    @Override
    public String getTitle() {
        return context_.getString(R.string.game_center_three_simultaneous_equalities);
    }

    @Override
    public String getDescBefore() {
        return context_.getString(R.string.game_center_make_three_equalities_simultaneously);
    }

    @Override
    public String getDescAfter() {
        return context_.getString(R.string.game_center_you_did_three_equalities_simultaneously);
    }

    @Override
    public boolean onEqualityDone(Formula equality, Board board, int points, int chained) {
        boolean result = false;
        
        // Completion goes straight to 100, with no partial progress. For example, a chained value
        // of 2 completes the achievement and returns true, and every later call with a chain of 2
        // or more sets 100 again.
        if (chained > 1)
        {
            result = true;
            setCompletion(100);
        }
        
        // Returns false and leaves completion untouched when chained is 1 or less.
        return result;
    }
}
