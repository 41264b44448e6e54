/*
 * Counts fusion movements in SharedPreferences and completes once 30 have been used. Every other
 * movement type is ignored and returns false.
 */
package com.selneto.amathing.achieve.silver;

import android.content.SharedPreferences;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.model.Movements;

public class AchFusionExpert extends Achievement {
	/**
	 * Preference key that holds the running fusion count, kept across calls and app restarts.
	 */
	private static final String ACH_PREF = "ACH_FUSION_EXPERT";

	@Override
	public String getTitle() {
		return context_.getString(R.string.game_center_fusion_expert);
	}
	
	@Override
	public String getDescBefore() {
		return context_.getString(R.string.game_center_use_30_fusion_movements);
	}
	
	@Override
	public String getDescAfter() {
		return context_.getString(R.string.game_center_you_have_used_30_fusion_movements);
	}
	
	@Override
	public boolean onMovementUsed(Movements.MovementType movement) {
		if (movement == Movements.MovementType.MOVEMENT_TYPE_FUSION) {
			// A missing key starts the count at 0. The pre-increment below therefore stores 1 for
			// the first fusion.
			int currentUsed = prefs_.getInt(ACH_PREF, 0);
			
			SharedPreferences.Editor state = prefs_.edit();
			state.putInt(ACH_PREF, ++currentUsed);
			// commit writes synchronously, so the stored count is updated before the threshold is
			// tested.
			state.commit();
			
			// This is inclusive and never resets the stored count, so the 30th fusion and every
			// later one set completion and return true.
			if (currentUsed >= 30) {
				setCompletion(100);
				return true;
			}
		}
		return false;
	}
}
