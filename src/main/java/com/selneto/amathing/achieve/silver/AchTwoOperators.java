/*
 * Counts operator tiles in one finished equality and completes when there are at least two. Only
 * division, multiplication, subtraction and sum types count as operators.
 */
package com.selneto.amathing.achieve.silver;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.Tile;

public class AchTwoOperators extends Achievement {
	@Override
	public String getTitle() {
		return context_.getString(R.string.game_center_equality_with_two_operators);
	}
	
	@Override
	public String getDescBefore() {
		return context_.getString(R.string.game_center_make_an_equality_with_two_operators);
	}
	
	@Override
	public String getDescAfter() {
		return context_.getString(R.string.game_center_you_made_an_equality_with_two_operators);
	}

	@Override
	public boolean onEqualityDone(Formula equality, Board board, int points, int chained) {
		// Counts over the whole equality, so every tile is visited before the threshold is tested.
		int operatorCount = 0;
		
		for (int i = 0; i < equality.getNumTiles(); i++) {
			Tile tile = equality.getTile(i, board);
			// Tiles of any other type, including the number tiles, add nothing to the count.
			if (tile.getType() == Tile.TileType.TILE_TYPE_DIV || tile.getType() == Tile.TileType.TILE_TYPE_MULT
					|| tile.getType() == Tile.TileType.TILE_TYPE_SUB || tile.getType() == Tile.TileType.TILE_TYPE_SUM) {
				operatorCount++;
			}
		}
		
		// The test is inclusive. For tiles 2, sum, 3, mult, 4 followed by the rest of the
		// equality, the count reaches 2 and the achievement completes.
		if (operatorCount >= 2) {
			setCompletion(100);
			return true;
		}
		
		return false;
	}
}
