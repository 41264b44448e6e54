/*
 * Completes on any finished equality whose tile count is exactly 8. Only the count is read; the
 * board, points and chained arguments are ignored.
 */
package com.selneto.amathing.achieve.silver;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;

public class AchAmathingEquality extends Achievement {
	@Override
	public String getTitle() {
		return context_.getString(R.string.game_center_amathing_equality);
	}
	
	@Override
	public String getDescBefore() {
		return context_.getString(R.string.game_center_make_an_equality_using_all_the_tiles_in_the_row_or_column);
	}
	
	@Override
	public String getDescAfter() {
		return context_.getString(R.string.game_center_you_have_made_an_amathing_equality);
	}

	@Override
	public boolean onEqualityDone(Formula equality, Board board, int points, int chained) {
		// The match is exact, so equalities of 7 or 9 tiles both return false and leave completion
		// unchanged.
		if (equality.getNumTiles() == 8) {
			setCompletion(100);
			return true;
		}
		return false;
	}
}
