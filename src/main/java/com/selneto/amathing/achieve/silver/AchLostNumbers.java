/*
 * Tracks which of six target numbers have appeared as an equality's leading value. Each find is
 * stored as a SharedPreferences flag, so progress survives across games. The achievement completes
 * on the call that records the last missing number.
 */
package com.selneto.amathing.achieve.silver;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;

import java.util.HashSet;
import java.util.Iterator;

public class AchLostNumbers extends Achievement {
	/**
	 * Each number gets its own flag key by appending the number to this prefix, e.g.
	 * "ACH_LOST_NUMBERS_15".
	 */
	private static final String ACH_PREF = "ACH_LOST_NUMBERS_";
	
	protected Integer[] numbers_ = { 4, 8, 15, 16, 23, 42 };
	/**
	 * Filled from numbers_ in the constructor so that contains can test the evaluated value
	 * directly.
	 */
	protected HashSet<Integer> set_ = new HashSet<Integer>();
	
	public AchLostNumbers() {
		// The bound of 6 equals the length of numbers_.
		for (int i = 0; i < 6; i++) {
			set_.add(numbers_[i]);
		}
	}

	@Override
	public String getTitle() {
		return context_.getString(R.string.game_center_are_you_lost);
	}
	
	@Override
	public String getDescBefore() {
		return context_.getString(R.string.game_center_find_the_lost_numbers);
	}
	
	@Override
	public String getDescAfter() {
		return context_.getString(R.string.game_center_you_got_it_little_lostie);
	}

	@Override
	public boolean onEqualityDone(Formula equality, Board board, int points, int chained) {
		int evaluation = (int)equality.leading.getValue();
		// A number already flagged falls through to false. Only the first sighting of each target
		// can trigger completion, and repeats never re-run the scan.
		if (set_.contains(evaluation) && !prefs_.getBoolean(ACH_PREF + evaluation, false)) {
			prefs_.edit().putBoolean(ACH_PREF + evaluation, true).commit();
			
			// Re-reads every flag, including the one just written. Any number still unflagged
			// returns false.
			Iterator<Integer> i = set_.iterator();
			
			while (i.hasNext()) {
				Integer number = i.next();
				if (!prefs_.getBoolean(ACH_PREF + number, false)) {
					return false;
				}
			}
			
			setCompletion(100);
			return true;
		}
		return false;
	}
}
