/*
 * Completes when an equality finishes with a positive chained value. The formula, board and points
 * are not read.
 */
package com.selneto.amathing.achieve.silver;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;

public class AchTwoSimultaneousEqualities extends Achievement {
	@Override
	public String getTitle() {
		return context_.getString(R.string.game_center_two_simultaneous_equalities);
	}
	
	@Override
	public String getDescBefore() {
		return context_.getString(R.string.game_center_make_two_equalities_simultaneously);
	}
	
	@Override
	public String getDescAfter() {
		return context_.getString(R.string.game_center_you_did_two_equalities_simultaneously);
	}

	@Override
	public boolean onEqualityDone(Formula equality, Board board, int points, int chained) {
		// Only chained decides the result. Zero and negative values return false, and 1 or more
		// completes.
		if (chained > 0) {
			setCompletion(100);
			return true;
		}
		return false;
	}
}
