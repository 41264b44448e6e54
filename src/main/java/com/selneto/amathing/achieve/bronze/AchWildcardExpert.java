/*
 * Keeps a running total of wildcard-modified tiles used in equalities, stored as one integer
 * preference so it lasts across levels and sessions. Each call adds this equality's wildcards to
 * the stored total, writes the total back, and completes once it reaches 30.
 */
package com.selneto.amathing.achieve.bronze;

import android.content.SharedPreferences;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.Tile;

public class AchWildcardExpert extends Achievement {
    private static final String ACH_PREF = "ACH_WILDCARD_EXPERT";

    @Override
    public String getTitle() {
        return context_.getString(R.string.game_center_wildcard_expert);
    }

    @Override
    public String getDescBefore() {
        return context_.getString(R.string.game_center_use_30_wildcard_tiles);
    }

    @Override
    public String getDescAfter() {
        return context_.getString(R.string.game_center_you_have_used_30_wildcards);
    }

    @Override
    public boolean onEqualityDone(Formula equality, Board board, int points, int combo) {
        boolean achieved = false;

        SharedPreferences.Editor sp = prefs_.edit();
        int curr = prefs_.getInt(ACH_PREF, 0);

        for (int i = 0; i < equality.getNumTiles(); ++i) {
            Tile t = equality.getTile(i, board);

            if (t.getModifier() == Tile.TileModifier.TILE_MODIFIER_WILDCARD) {
                ++curr;
            }
        }

        // The total is written even when this equality added nothing, and it has no cap, so it
        // keeps growing past 30.
        sp.putInt(ACH_PREF, curr);
        sp.commit();

        // Example: a stored 28 plus an equality with two wildcards gives 30 and completes. Every
        // later call also returns true, because the total never falls.
        if (curr >= 30) {
            setCompletion(100);
            achieved = true;
        }
		
		return achieved;
    }
}
