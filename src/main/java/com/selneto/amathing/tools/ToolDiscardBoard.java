/*
 * Discard-board tool that unlocks for good once points reach 15000 or through a purchase, and can
 * then be used once per level in each slot.
 */
package com.selneto.amathing.tools;

import com.selneto.amathing.model.Score;

public class ToolDiscardBoard extends Tool {
	// Class variables
	private static final String TOOL_PREF_STRING = "TOOL_DISCARD_BOARD_REACHED";

	// Instance variables
	protected Boolean alreadyUsedInLevel_[] = new Boolean[4];
	{
		// Slot ids 1 to 3 start out unused; onUsed marks a slot and onLevelDone frees it again.
		for (int slot = 1; slot < 4; slot++) {
			alreadyUsedInLevel_[slot] = false;
		}
	}

	public int isToolAllowedToUse(int slotId) {
		if(	   (isToolOwned() == ToolManager.ToolType.TOOL_DISCARD_BOARD.ordinal()) 
			&& (alreadyUsedInLevel_[slotId] == false)) {
			return ToolManager.ToolType.TOOL_DISCARD_BOARD.ordinal();
		} else {
			return -1;
		}
	}

	@Override
	public int isToolOwned() {
		// The stored unlock flag wins over the purchase state, so an unlocked tool reports its
		// ordinal even while purchased_ is -1.
		if(prefs_.getBoolean(TOOL_PREF_STRING, false) == true) {
			return ToolManager.ToolType.TOOL_DISCARD_BOARD.ordinal();
		} else {
			return purchased_;
		}
	}

	@Override
	public void onUsed(int slotId) {
		alreadyUsedInLevel_[slotId] = true;
	}

	@Override
	public void onLevelDone(int slotId, int level, Score score) {
		alreadyUsedInLevel_[slotId] = false;
	}

	@Override
	public void onScoreChanged(Score score) {
		// Checked only while still locked, so the flag is written once; 14999 points leave it
		// locked, 15000 unlock it.
		if(    prefs_.getBoolean(TOOL_PREF_STRING, false) == false
			&& score.getValue(Score.ScoreIndicators.SCORE_INDICATOR_POINTS) >= 15000) {
			prefs_.edit().putBoolean(TOOL_PREF_STRING, true).commit();
		}
	}
}
