/*
 * Completes as soon as a single equality contains any tile whose modifier is TILE_MODIFIER_STUCK;
 * nothing is stored, so each equality is judged only on its own tiles.
 */
package com.selneto.amathing.achieve.bronze;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.Tile;

public class AchUseOneBroken extends Achievement {
    @Override
    public String getTitle() {
        return context_.getString(R.string.others_a_broken_tile);
    }

    @Override
    public String getDescBefore() {
        return context_.getString(R.string.game_center_use_a_broken_tile_in_an_equality);
    }

    @Override
    public String getDescAfter() {
        return context_.getString(R.string.game_center_you_used_a_broken_tile_in_an_equality);
    }

    @Override
    public boolean onEqualityDone(Formula equality, Board board, int points, int combo) {
        boolean achieved = false;

        for (int i = 0; i < equality.getNumTiles(); ++i) {
            Tile t = equality.getTile(i, board);

            // The loop breaks on the first match because one such tile is enough; an equality with
            // no tiles leaves the result false.
            if (t.getModifier() == Tile.TileModifier.TILE_MODIFIER_STUCK) {
                setCompletion(100);
                achieved = true;
                break;
            }
        }

        return achieved;
    }
}
