/*
 * Bronze achievement completed when an equality's leading value, cast to int, equals 47; nothing
 * is stored in preferences.
 */
package com.selneto.amathing.achieve.bronze;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;

public class AchStartrekNumber extends Achievement {

	@Override
	public String getTitle() {
		return context_.getString(R.string.game_center_spock_tell_me_your_favourite_number);
	}

	@Override
	public String getDescBefore() {
		return context_.getString(R.string.game_center_find_the_star_trek_number);
	}

	@Override
	public String getDescAfter() {
		return context_.getString(R.string.game_center_yeah_you_are_a_trekkie);
	}

	@Override
	public boolean onEqualityDone(Formula equality, Board board, int points, int chained) {
		boolean ret = false;	
		//Check if the leading number is the number
		if((int)equality.leading.getValue() == 47) {
			ret = true;
			setCompletion(100);
		}

		return ret;
	}

}
