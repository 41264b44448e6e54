/*
 * Bronze achievement completed when an equality has two number tiles next to each other, one-digit
 * or two-digit in any mix. The loop tracks whether the previous tile was a number and stops at the
 * first adjacent pair.
 */
package com.selneto.amathing.achieve.bronze;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.Tile;

public class AchTwoTilesNumber extends Achievement {

	@Override
	public String getTitle() {
		return context_.getString(R.string.game_center_two_tiles_number);
	}

	@Override
	public String getDescBefore() {
		return context_.getString(R.string.game_center_use_a_number_made_of_two_tiles);
	}

	@Override
	public String getDescAfter() {
		return context_.getString(R.string.game_center_you_used_a_number_made_of_two_tiles);
	}

	@Override
	public boolean onEqualityDone(Formula equality, Board board, int points, int chained) {
		boolean ret = false;
		
		//Search consecutive number tiles
		boolean wasNumber = false;
		for(int pos = 0; pos < equality.getNumTiles(); pos++) {
			Tile t = equality.getTile(pos, board);
			// Any other tile type resets the run, so numbers separated by an operator do not
			// count.
			if(t.getType() == Tile.TileType.TILE_TYPE_1DIGIT || t.getType() == Tile.TileType.TILE_TYPE_2DIGITS)
			{
				// For tiles 1, 2 and then an operator, the second tile finds wasNumber already set
				// and completes the achievement.
				if(wasNumber) {
					ret = true;
					setCompletion(100);
					break;
				}
				else
					wasNumber = true;
			}
			else
				wasNumber = false;
		}
		
		return ret;
	}

}
