/*
 * Bronze achievement reached when an equality contains exactly one arithmetic operator tile.
 * onEqualityDone looks up each of the equality's tiles on the board, counts division,
 * multiplication, subtraction and sum tiles, and completes only when the count is exactly one.
 */
package com.selneto.amathing.achieve.bronze;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.Tile;

public class AchOneOperator extends Achievement {

	@Override
	public String getTitle() {
		return context_.getString(R.string.game_center_equality_with_one_operator);
	}

	@Override
	public String getDescBefore() {
		return context_.getString(R.string.game_center_make_an_equality_with_one_operator);
	}

	@Override
	public String getDescAfter() {
		return context_.getString(R.string.game_center_you_made_an_equality_with_one_operator);
	}

	@Override
	public boolean onEqualityDone(Formula equality, Board board, int points, int chained) {
		// This starting value is always overwritten by the branch below.
		boolean ret = true;
		int used = 0; //Accumulate the number of operators used
		
		//Gather the operators used
		for(int pos = 0; pos < equality.getNumTiles(); pos++) {
			Tile t = equality.getTile(pos, board);
			// Any other tile type leaves the count unchanged.
			if(t.getType() == Tile.TileType.TILE_TYPE_DIV ||
					t.getType() == Tile.TileType.TILE_TYPE_MULT ||
					t.getType() == Tile.TileType.TILE_TYPE_SUB ||
					t.getType() == Tile.TileType.TILE_TYPE_SUM)
				++used;
		}
		
		// Zero operators or two or more operators both fail. Tiles 3, +, 4 count one operator and
		// complete the achievement.
		if(used == 1) {
			ret = true;
			setCompletion(100);
		}
		else
			ret = false;

		return ret;
	}

}
