/*
 * Completes when a single equality holds at least one tile with the TILE_MODIFIER_ELECTRIFIED
 * modifier; no state is kept, so the test starts from scratch for every equality.
 */
package com.selneto.amathing.achieve.bronze;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.Tile;

public class AchUseOneElectrified extends Achievement {
    @Override
    public String getTitle() {
        return context_.getString(R.string.others_an_electrified_tile);
    }

    @Override
    public String getDescBefore() {
        return context_.getString(R.string.game_center_use_an_electrified_tile_in_an_equality);
    }

    @Override
    public String getDescAfter() {
        return context_.getString(R.string.game_center_you_used_an_electrified_tile_in_an_equality);
    }

    @Override
    public boolean onEqualityDone(Formula equality, Board board, int points, int combo) {
        boolean achieved = false;

        for (int i = 0; i < equality.getNumTiles(); ++i) {
            Tile t = equality.getTile(i, board);

            // Stops at the first electrified tile because later tiles cannot change the outcome;
            // with zero tiles the method returns false.
            if (t.getModifier() == Tile.TileModifier.TILE_MODIFIER_ELECTRIFIED) {
                achieved = true;
                setCompletion(100);
                break;
            }
        }

        return achieved;
    }
}
