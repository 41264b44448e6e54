/*
 * Scans a finished equality's tiles in order and completes when four consecutive tiles are number
 * tiles. Both one-digit and two-digit tile types count as numbers.
 */
package com.selneto.amathing.achieve.silver;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.Tile;

public class AchFourTilesNumber extends Achievement {
	@Override
	public String getTitle() {
		return context_.getString(R.string.game_center_four_tiles_number);
	}
	
	@Override
	public String getDescBefore() {
		return context_.getString(R.string.game_center_use_a_number_made_of_four_tiles);
	}
	
	@Override
	public String getDescAfter() {
		return context_.getString(R.string.game_center_you_used_a_number_made_of_four_tiles);
	}

	@Override
	public boolean onEqualityDone(Formula equality, Board board, int points, int chained) {
		// Length of the current run of adjacent number tiles seen so far.
		int numbersInRow = 0;
		
		for (int i = 0; i < equality.getNumTiles(); i++) {
			Tile tile = equality.getTile(i, board);

			if (tile.getType() == Tile.TileType.TILE_TYPE_1DIGIT || tile.getType() == Tile.TileType.TILE_TYPE_2DIGITS) {
				// Checked before incrementing, so a run of 3 means the current tile is the fourth.
				// For tile types digit, two-digit, digit, digit, it completes at index 3.
				if (numbersInRow >= 3) {
					setCompletion(100);
					return true;
				}
				numbersInRow++;
			}
			else {
				// Any other tile type breaks adjacency, so the run restarts from zero.
				numbersInRow = 0;
			}
		}
		return false;
	}
}
