/*
 * Counts tiles with the TILE_MODIFIER_ELECTRIFIED modifier in one equality and completes at three
 * or more; nothing carries over between equalities, since the count restarts each call.
 */
package com.selneto.amathing.achieve.golden;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.Tile;

public class AchThreeElectrifiedTiles extends Achievement {
    @Override
    public String getTitle() {
        return context_.getString(R.string.game_center_god_of_lightning);
    }

    @Override
    public String getDescBefore() {
        return context_.getString(R.string.game_center_use_three_electrified_tiles_in_an_equality);
    }

    @Override
    public String getDescAfter() {
        return context_.getString(R.string.game_center_you_have_used_three_electrified_tiles_in_an_equality);
    }

    @Override
    public boolean onEqualityDone(Formula equality, Board board, int points, int combo) {
        boolean achieved = false;

        int electrifiedCount = 0;

        for (int i = 0; i < equality.getNumTiles(); ++i) {
            Tile t = equality.getTile(i, board);

            if (t.getModifier() == Tile.TileModifier.TILE_MODIFIER_ELECTRIFIED) {
                ++electrifiedCount;
            }
        }

        // The test is inclusive: exactly three electrified tiles completes. An equality with two
        // returns false even if an earlier one also had some.
        if (electrifiedCount >= 3) {
            achieved = true;
            setCompletion(100);
        }

        return achieved;
    }
}
