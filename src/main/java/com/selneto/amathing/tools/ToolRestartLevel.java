/*
 * Restart-level tool that grants one free use per slot in each level and otherwise needs
 * ownership, earned by a purchase or by five qualifying completions counted in preferences.
 */
package com.selneto.amathing.tools;

import com.selneto.amathing.model.GameFactory;
import com.selneto.amathing.model.Score;

public class ToolRestartLevel extends Tool {
	// Class variables
	private static final String TOOL_PREF_STRING = "TOOL_RESTART_LEVEL_REACHED";
	private static final String TOOL_FIRST_USE_DONE_STRING = "TOOL_RESTART_LEVEL_FIRST_USE_DONE";
	private static final String TOOL_PROGRESS_STRING = "TOOL_RESTART_LEVEL_PROGRESS";
	private static final int RESTART_LEVEL_REQUIRED_COMPLETIONS = 5;

	@Override
	public int isToolAllowedToUse(int slotId) {
		// The per-slot key, such as TOOL_RESTART_LEVEL_FIRST_USE_DONE_slot_2, stays false until
		// onUsed, so the first use in a level is allowed without owning the tool.
		if(prefs_.getBoolean(TOOL_FIRST_USE_DONE_STRING + "_slot_" + slotId, false) == false) {
			return ToolManager.ToolType.TOOL_RESTART_LEVEL.ordinal();
		}
		return isToolOwned();
	}

	@Override
	public int isToolOwned() {
		if(prefs_.getBoolean(TOOL_PREF_STRING, false) == true) {
			return ToolManager.ToolType.TOOL_RESTART_LEVEL.ordinal();
		} else {
			return purchased_;
		}
	}

	@Override
	public void onUsed(int slotId) {
		prefs_.edit().putBoolean(TOOL_FIRST_USE_DONE_STRING + "_slot_" + slotId, true).commit();
	}

	@Override
	public void onLevelDone(int slotId, int level, Score score) {
		prefs_.edit().putBoolean(TOOL_FIRST_USE_DONE_STRING + "_slot_" + slotId, false).commit();
		// A completion counts only while the tool is still locked, when level equals the total
		// random level count and the score's initial level is 1; at the fifth such completion,
		// progress 4 becomes 5 and the flag is set.
		if(	   prefs_.getBoolean(TOOL_PREF_STRING, false) == false
			&& level == GameFactory.getTotalRandomLevels()
			&& score.getValue(Score.ScoreIndicators.SCORE_INDICATOR_INITIAL_LEVEL) == 1) {
			int progress = prefs_.getInt(TOOL_PROGRESS_STRING, 0);
			progress++;
			if(progress >= RESTART_LEVEL_REQUIRED_COMPLETIONS) {
				prefs_.edit().putBoolean(TOOL_PREF_STRING, true).putInt(TOOL_PROGRESS_STRING, progress).commit();
			} else {
				prefs_.edit().putInt(TOOL_PROGRESS_STRING, progress).commit();
			}
		}
	}

	public int getPendingToOwn() {
		int progress = prefs_.getInt(TOOL_PROGRESS_STRING, 0);
		// Counts down as progress rises, so 2 completions leave 3.
		return RESTART_LEVEL_REQUIRED_COMPLETIONS - progress;
	}
}
