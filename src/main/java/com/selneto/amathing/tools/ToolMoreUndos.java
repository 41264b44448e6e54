/*
 * Extra-undos tool: once it is unlocked by a purchase or by the bronze achievement category, it
 * adds seven undos to the current game in each slot, and its stored flag keeps that bonus from
 * being added twice. Owning the tool is enough to use it, with no per-slot limit.
 */
package com.selneto.amathing.tools;

import com.selneto.amathing.achieve.AchievementManager;
import com.selneto.amathing.level.RandomCollection;
import com.selneto.amathing.model.GameSnapshot;
import com.selneto.amathing.model.Movements;

public class ToolMoreUndos extends Tool {
	// Class variables
	private static final String TOOL_PREF_STRING = "TOOL_MORE_UNDOS_REACHED";
	public static final int NUM_OF_UNDOS_ADDED = 7;

	@Override
	public int isToolAllowedToUse(int slotId) {
		return isToolOwned();
	}

	@Override
	public int isToolOwned() {
		if(prefs_.getBoolean(TOOL_PREF_STRING, false) == true) {
			return ToolManager.ToolType.TOOL_MORE_UNDOS.ordinal();
		} else {
			return purchased_;
		}
	}

	@Override
	public void setPurchased(int purchased) {
		super.setPurchased(purchased);
		
		// A -1 reset skips the preferences read entirely, and a real purchase adds undos only
		// while the flag is unset, so calling onProductPurchased again does not add seven more
		// each time.
		if(purchased != -1 && prefs_.getBoolean(TOOL_PREF_STRING, false) == false) {
			// Add the extra undos to any game in progress as well..
			applyToolToGamesInProgress();
			prefs_.edit().putBoolean(TOOL_PREF_STRING, true).commit();
		}
	}

	@Override
	public void onAchievementsCompleted(AchievementManager.AchievementCategory category) {
		// As for a purchase, the bonus applies once: a category reported again adds nothing.
		if(category == AchievementManager.AchievementCategory.ACHIEVE_CATEGORY_BRONZE && prefs_.getBoolean(TOOL_PREF_STRING, false) == false) {
			prefs_.edit().putBoolean(TOOL_PREF_STRING, true).commit();
			// Add the extra undos to any game in progress as well..
			applyToolToGamesInProgress();
		}
	}
	
	protected void applyToolToGamesInProgress() {
		for (int slot = 1; slot <= RandomCollection.NUMBER_OF_SLOTS; slot++) {
			int currLevel = RandomCollection.getInstance().getSlot(slot).getCurrentLevel();
			// Slots whose current level is -1, and levels with no current snapshot, are skipped.
			if(currLevel != -1) {
				GameSnapshot currSnapshot = 
					RandomCollection.getInstance().getSlot(slot).getGameLevel(currLevel).getCurrent();
				if(currSnapshot != null) {
					Movements moves = currSnapshot.getMovements();
					int remaining_undos = moves.getRemaining(Movements.MovementType.MOVEMENT_TYPE_UNDO);
					// Both the remaining and the initial counts grow by seven, so 3 of 5 undos
					// left becomes 10 of 12.
					moves.setRemaining(Movements.MovementType.MOVEMENT_TYPE_UNDO, remaining_undos + NUM_OF_UNDOS_ADDED);
					int initial_undos = moves.getInitial(Movements.MovementType.MOVEMENT_TYPE_UNDO);
					moves.setInitial(Movements.MovementType.MOVEMENT_TYPE_UNDO, initial_undos + NUM_OF_UNDOS_ADDED);
				}
			}
		}
	}	
}
