/*
 * Counts tiles with the TILE_MODIFIER_STUCK modifier in a single equality and completes when there
 * are three or more; the count restarts at zero on every call.
 */
package com.selneto.amathing.achieve.golden;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.Tile;

public class AchThreeBrokenTiles extends Achievement {
    @Override
    public String getTitle() {
        return context_.getString(R.string.game_center_three_broken_tiles);
    }

    @Override
    public String getDescBefore() {
        return context_.getString(R.string.game_center_use_three_broken_tiles_in_an_equality);
    }

    @Override
    public String getDescAfter() {
        return context_.getString(R.string.game_center_you_have_used_three_broken_tiles_in_an_equality);
    }

    @Override
    public boolean onEqualityDone(Formula equality, Board board, int points, int combo) {
        boolean achieved = false;

        int broken = 0;
        for (int i = 0; i < equality.getNumTiles(); ++i) {
            Tile t = equality.getTile(i, board);

            if (t.getModifier() == Tile.TileModifier.TILE_MODIFIER_STUCK) {
                ++broken;
            }
        }

        // Every tile is counted without stopping early, which does not change the result. Two
        // stuck tiles give false, while three or four give true.
        if (broken >= 3) {
            achieved = true;
            setCompletion(100);
        }

        return achieved;
    }
}
