/*
 * Completes when a finished equality's leading value, taken as an int, equals 666. The tiles,
 * board and points play no part.
 */
package com.selneto.amathing.achieve.silver;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;

public class AchBeatTheBeast extends Achievement {
	@Override
	public String getTitle() {
		return context_.getString(R.string.game_center_beat_the_beast);
	}
	
	@Override
	public String getDescBefore() {
		return context_.getString(R.string.game_center_find_the_beast_number);
	}
	
	@Override
	public String getDescAfter() {
		return context_.getString(R.string.game_center_you_have_beaten_your_daemons);
	}

	@Override
	public boolean onEqualityDone(Formula equality, Board board, int points, int chained) {
		// The value is converted to int before the comparison, so only that converted value must
		// equal 666.
		if ((int)equality.leading.getValue() == 666) {
			setCompletion(100);
			return true;
		}
		return false;
	}
}
