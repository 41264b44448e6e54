/*
 * Hammer tool, owned after a purchase or once the silver achievement category completes, and
 * usable once per level in each of slots 1 to 3.
 */
package com.selneto.amathing.tools;

import com.selneto.amathing.achieve.AchievementManager;
import com.selneto.amathing.model.Score;

public class ToolHammer extends Tool {
	// Class variables
	private static final String TOOL_PREF_STRING = "TOOL_HAMMER_REACHED";

	// Instance variables
	protected Boolean alreadyUsedInLevel_[] = new Boolean[4];
	{
		for (int slot = 1; slot <= 3; slot++) {
			alreadyUsedInLevel_[slot] = false;
		}
	}

	public int isToolAllowedToUse(int slotId) {
		// Both checks must pass: the tool is owned, and it has not been used in this slot since
		// the last onLevelDone for that slot.
		if(	   (isToolOwned() == ToolManager.ToolType.TOOL_HAMMER.ordinal()) 
			&& (alreadyUsedInLevel_[slotId] == false)) {
			return ToolManager.ToolType.TOOL_HAMMER.ordinal();
		} else {
			return -1;
		}
	}

	@Override
	public int isToolOwned() {
		if(prefs_.getBoolean(TOOL_PREF_STRING, false) == true) {
			return ToolManager.ToolType.TOOL_HAMMER.ordinal();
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
	public void onAchievementsCompleted(AchievementManager.AchievementCategory category) {
		// Only silver unlocks it; other categories leave the flag as it is, and a repeated silver
		// writes the same true value.
		if(category == AchievementManager.AchievementCategory.ACHIEVE_CATEGORY_SILVER) {
			prefs_.edit().putBoolean(TOOL_PREF_STRING, true).commit();
		}
	}
}
