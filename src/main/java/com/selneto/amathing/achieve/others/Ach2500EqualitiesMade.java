/*
 * Counts each reported equality in a stored preference and marks the achievement complete once the
 * total reaches 2500. Each call reads the count, increments it and commits it before testing it.
 */
package com.selneto.amathing.achieve.others;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;

/**
 * An achievement involving equality checking.
 */
public class Ach2500EqualitiesMade extends Achievement {

    private static int REQUIRED_EQUALITIES = 2500;
    /**
     * Evaluates to "ACH_2500_EQUALITIES_MADE", so each threshold class keeps its own tally under a
     * separate key.
     */
    private static final String ACH_PREF = String.format("ACH_%d_EQUALITIES_MADE", REQUIRED_EQUALITIES);

    @Override
    public String getTitle() {
        return context_.getString(R.string.game_center_competent);
    }

    @Override
    public String getDescBefore() {
        return String.format(context_.getString(R.string.game_center_make_n_equalities), REQUIRED_EQUALITIES);
    }

    @Override
    public String getDescAfter() {
        return String.format(context_.getString(R.string.game_center_you_have_made_n_equalities), REQUIRED_EQUALITIES);
    }

    @Override
    public boolean onEqualityDone(Formula equality, Board board, int points, int chained) {
        boolean result = false;
        
        // A missing key reads as 0, so the first equality stores 1.
        int equalities = prefs_.getInt(ACH_PREF, 0);
        equalities++;
        prefs_.edit().putInt(ACH_PREF, equalities).commit();
        
        // A stored 2499 becomes 2500 here and completes; every later call also passes and sets 100
        // again.
        if (equalities >= REQUIRED_EQUALITIES)
        {
            result = true;
            setCompletion(100);
        }
        
        return result;
    }
}
