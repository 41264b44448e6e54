/*
 * Counts tiles with the TILE_MODIFIER_STUCK modifier across one finished equality and completes
 * when there are at least two. The tiles need not be adjacent.
 */
package com.selneto.amathing.achieve.silver;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.Tile;

public class AchTwoBrokenTiles extends Achievement {
	@Override
	public String getTitle() {
		return context_.getString(R.string.game_center_two_broken_tiles);
	}
	
	@Override
	public String getDescBefore() {
		return context_.getString(R.string.game_center_use_two_broken_tiles_in_an_equality);
	}
	
	@Override
	public String getDescAfter() {
		return context_.getString(R.string.game_center_you_used_two_broken_tiles_in_an_equality);
	}

	@Override
	public boolean onEqualityDone(Formula equality, Board board, int points, int chained) {
		// Counts over the whole equality, so every tile is visited before the threshold is tested.
		int brokenCount = 0;
		
		for (int i = 0; i < equality.getNumTiles(); i++) {
			Tile tile = equality.getTile(i, board);
			// Only this modifier is counted; tiles with other modifiers are ignored.
			if (tile.getModifier() == Tile.TileModifier.TILE_MODIFIER_STUCK) {
				brokenCount++;
			}
		}
		
		// The test is inclusive: two or more tiles qualify, while zero or one returns false.
		if (brokenCount >= 2) {
			setCompletion(100);
			return true;
		}
		
		return false;
	}
}
