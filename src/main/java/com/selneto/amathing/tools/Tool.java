/*
 * Base for every unlockable game tool: its methods return a tool type ordinal when the tool is
 * owned or usable and -1 otherwise, and its event hooks do nothing until a subclass overrides
 * them.
 */
package com.selneto.amathing.tools;

import android.content.SharedPreferences;

import com.selneto.amathing.achieve.AchievementManager;
import com.selneto.amathing.model.Score;

public class Tool {

	protected SharedPreferences prefs_;
	/**
	 * -1 means not bought; setPurchased stores the tool's ordinal in its place.
	 */
	protected int purchased_ = -1;

	public void setSharedPreferences(SharedPreferences prefs) {
		prefs_ = prefs;
	}

	public void setPurchased(int purchased) {
		purchased_ = purchased;
	}

	public int isToolAllowedToUse(int slotId) { return -1; }
	public int isToolOwned() { return -1; }

	public void onUsed(int slotId) {}
	public void onLevelDone(int slotId, int level, Score score) {}

	public void onAchievementsCompleted(AchievementManager.AchievementCategory category) {}
	public void onScoreChanged(Score score) {}

}
