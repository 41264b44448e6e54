/*
 * Start-at tool, usable whenever it is owned, which happens through a purchase or when the golden
 * achievement category completes.
 */
package com.selneto.amathing.tools;

import com.selneto.amathing.achieve.AchievementManager;

public class ToolStartAt extends Tool {
	// Class variables
	private static final String TOOL_PREF_STRING = "TOOL_START_AT_REACHED";

	public int isToolAllowedToUse(int slotId) {
		return isToolOwned();
	}

	@Override
	public int isToolOwned() {
		if(prefs_.getBoolean(TOOL_PREF_STRING, false) == true) {
			return ToolManager.ToolType.TOOL_START_AT.ordinal();
		} else {
			return purchased_;
		}
	}

	@Override
	public void onAchievementsCompleted(AchievementManager.AchievementCategory category) {
		// Only golden unlocks it; the flag is set to true here and never cleared.
		if(category == AchievementManager.AchievementCategory.ACHIEVE_CATEGORY_GOLDEN) {
			prefs_.edit().putBoolean(TOOL_PREF_STRING, true).commit();
		}
	}	
}
