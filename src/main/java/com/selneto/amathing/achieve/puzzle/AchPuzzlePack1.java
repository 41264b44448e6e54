/*
 * Grants the "newton" puzzle-pack achievement. The title and the before and after descriptions are
 * localized strings read through context_. onPuzzlePackCompleted is the only hook here that can
 * set completion.
 */
package com.selneto.amathing.achieve.puzzle;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.level.PuzzlePack;

public class AchPuzzlePack1 extends Achievement {
	@Override
	public String getTitle() {
		return context_.getString(R.string.game_center_puzzles_pack_newton);
	}
	
	@Override
	public String getDescBefore() {
		return context_.getString(R.string.game_center_finish_all_the_puzzles_in_pack_newton);
	}
	
	@Override
	public String getDescAfter() {
		return context_.getString(R.string.game_center_you_finished_all_the_puzzles_in_pack_newton);
	}

	@Override
	public boolean onPuzzlePackCompleted(PuzzlePack pack) {
		// Both tests must pass. An event for another pack, or for "newton" while isPackCompleted
		// is still false, returns false and leaves completion untouched.
		if (pack.getNameId().equals("newton") && pack.isPackCompleted()) {
			setCompletion(100);
			return true;
		}
		return false;
	}
}
