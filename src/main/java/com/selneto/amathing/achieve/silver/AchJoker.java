/*
 * Completes when every tile of a finished equality carries the wildcard modifier. The first tile
 * without it ends the check with false.
 */
package com.selneto.amathing.achieve.silver;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.Tile;

public class AchJoker extends Achievement {
	@Override
	public String getTitle() {
		return context_.getString(R.string.game_center_joker);
	}
	
	@Override
	public String getDescBefore() {
		return context_.getString(R.string.game_center_make_an_equality_with_wildcards_only);
	}
	
	@Override
	public String getDescAfter() {
		return context_.getString(R.string.game_center_you_know_how_to_use_wildcards);
	}

	@Override
	public boolean onEqualityDone(Formula equality, Board board,	int points, int chained) {
		// This is an early exit: one non-wildcard tile at any index is enough to fail, and later
		// tiles are not read.
		for (int i = 0; i < equality.getNumTiles(); i++) {
			Tile tile = equality.getTile(i, board);
			if (tile.getModifier() != Tile.TileModifier.TILE_MODIFIER_WILDCARD) {
				return false;
			}
		}

		// Reached only when no tile failed the check. This includes an equality where getNumTiles
		// returns 0, since then the loop body never runs.
		setCompletion(100);
		
		return true;
	}
}
