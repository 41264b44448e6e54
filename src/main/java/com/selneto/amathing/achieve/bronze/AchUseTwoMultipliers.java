/*
 * Counts TILE_TYPE_MULT tiles in one equality and completes when there are at least two. The count
 * starts at zero on every call, so multipliers spread across separate equalities never add up.
 */
package com.selneto.amathing.achieve.bronze;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.Tile;

public class AchUseTwoMultipliers extends Achievement {

    @Override
    public String getTitle() {
        return context_.getString(R.string.game_center_two_multiplier_tiles);
    }

    @Override
    public String getDescBefore() {
        return context_.getString(R.string.game_center_use_two_multiplier_tiles_in_an_equality);
    }

    @Override
    public String getDescAfter() {
        return context_.getString(R.string.game_center_you_used_two_multiplier_tiles_in_an_equality);
    }

    @Override
    public boolean onEqualityDone(Formula equality, Board board, int points, int combo) {
        boolean achieved = false;

        int numMult = 0;

        for (int i = 0; i < equality.getNumTiles(); ++i) {
            Tile t = equality.getTile(i, board);

            if (t.getType() == Tile.TileType.TILE_TYPE_MULT) {
                ++numMult;
            }
        }

        // Two or more qualifies, so an equality with three multipliers also completes, while a
        // single multiplier gives false.
        if (numMult >= 2) {
            setCompletion(100);
            achieved = true;
        }

        return achieved;
    }
}
