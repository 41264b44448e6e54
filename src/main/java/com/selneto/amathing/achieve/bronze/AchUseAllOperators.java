/*
 * Tracks, across equalities and app runs, which of the four arithmetic operator tile types have
 * ever appeared in a completed equality, keeping one boolean preference per operator.
 * onEqualityDone flags each operator tile it finds and commits, then reads back all four flags.
 * Once every flag is set it marks completion and returns true. It keeps returning true on each
 * later equality, since the flags are never cleared here.
 */
package com.selneto.amathing.achieve.bronze;

import android.content.SharedPreferences;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.Tile;

public class AchUseAllOperators extends Achievement {
    private static final String ACH_PREF = "ACH_USE_ALL_OPERATORS_";
    /**
     * These template tiles serve only to supply each operator's string for the preference key, so
     * the final check builds the same keys that the loop writes from real tiles.
     */
    protected Tile sumTile_ = new Tile().setType(Tile.TileType.TILE_TYPE_SUM);
    protected Tile subTile_ = new Tile().setType(Tile.TileType.TILE_TYPE_SUB);
    protected Tile mulTile_ = new Tile().setType(Tile.TileType.TILE_TYPE_MULT);
    protected Tile divTile_ = new Tile().setType(Tile.TileType.TILE_TYPE_DIV);

    @Override
    public String getTitle() {
        return context_.getString(R.string.game_center_use_all_operators);
    }

    @Override
    public String getDescBefore() {
        return context_.getString(R.string.game_center_use_all_the_operators);
    }

    @Override
    public String getDescAfter() {
        return context_.getString(R.string.game_center_you_have_used_all_the_operators);
    }

    @Override
    public boolean onEqualityDone(Formula equality, Board board, int points, int combo) {
        boolean achieved = false;

        SharedPreferences.Editor sp = prefs_.edit();
        for (int i = 0; i < equality.getNumTiles(); ++i) {
            Tile t = equality.getTile(i, board);

            if ((t.getType() == Tile.TileType.TILE_TYPE_SUM)
                    || (t.getType() == Tile.TileType.TILE_TYPE_SUB)
                    || (t.getType() == Tile.TileType.TILE_TYPE_MULT)
                    || (t.getType() == Tile.TileType.TILE_TYPE_DIV)) {
                // Keys are ACH_PREF followed by the tile's operator, giving one key per operator;
                // a flag that is already true is left alone.
                if (prefs_.getBoolean(ACH_PREF + t.getOperator(), false) == false)
                    sp.putBoolean(ACH_PREF + t.getOperator(), true);
            }
        }
        // The commit must come before the check below, because prefs_ does not show the editor's
        // new flags until they are committed.
        sp.commit();

        // check if all done
        if (prefs_.getBoolean(ACH_PREF + sumTile_.getOperator(), false)
                && prefs_.getBoolean(ACH_PREF + subTile_.getOperator(), false)
                && prefs_.getBoolean(ACH_PREF + mulTile_.getOperator(), false)
                && prefs_.getBoolean(ACH_PREF + divTile_.getOperator(), false)) {
            setCompletion(100);
            achieved = true;
        }

        return achieved;
    }
}
