/*
 * Bronze achievement completed when a single equality scores at least 25 points; the same
 * threshold is formatted into both the before and after descriptions.
 */
package com.selneto.amathing.achieve.bronze;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;

public class AchTinyPlay extends Achievement {

	private static final int POINTS_TO_REACH = 25;
	
	@Override
	public String getTitle() {
		return context_.getString(R.string.game_center_tiny_play);
	}

	@Override
	public String getDescBefore() {
		return String.format(context_.getString(R.string.game_center_get_points_in_a_single_equality), POINTS_TO_REACH);
	}

	@Override
	public String getDescAfter() {
		return String.format(context_.getString(R.string.game_center_you_got_points_in_a_single_equality), POINTS_TO_REACH);
	}

	@Override
	public boolean onEqualityDone(Formula equality, Board board, int points, int chained) {
		boolean ret = false;
		// The check is per equality only, since points are not summed across equalities. Two plays
		// of 20 points each do not complete it.
		if(points >= POINTS_TO_REACH) {
			ret = true;
			setCompletion(100);
		}
		return ret;
	}

}
