/*
 * Awards the lowest of the single-equality point tiers. The threshold is checked on each finished
 * equality and is also formatted into both description strings.
 */
package com.selneto.amathing.achieve.silver;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;

/*
 * Player scored 75 or more points in one equality.
 */
public class AchNormalPlay extends Achievement {
	/**
	 * Read both by the check and by the descriptions, so changing it keeps the shown text in step
	 * with the rule.
	 */
	private static final int POINTS_TO_REACH = 75;
	
	@Override
	public String getTitle() {
		return context_.getString(R.string.game_center_normal_play);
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
		// The comparison is inclusive: exactly 75 points qualifies, and 74 does not.
		if (points >= POINTS_TO_REACH) {
			setCompletion(100);
			return true;
		}
		return false;
	}
}
