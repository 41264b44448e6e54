/*
 * Bronze achievement that counts drag movements across sessions in one shared-preference key and
 * reports completion once the count reaches 30; other movement types are ignored.
 */
package com.selneto.amathing.achieve.bronze;

import android.content.SharedPreferences;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.model.Movements;

public class AchDragExpert extends Achievement {

	private static final String ACH_PREF = "ACH_DRAG_EXPERT";
	
	@Override
	public String getTitle() {
		return context_.getString(R.string.game_center_drag_expert);
	}

	@Override
	public String getDescBefore() {
		return context_.getString(R.string.game_center_use_30_drag_movements);
	}

	@Override
	public String getDescAfter() {
		return context_.getString(R.string.game_center_you_have_used_30_drag_movements);
	}

	@Override
	public boolean onMovementUsed(Movements.MovementType movement) {
		boolean ret = false;
		
		if(movement == Movements.MovementType.MOVEMENT_TYPE_DRAG) {
			// A missing key reads as 0. The count keeps growing past 30 and is never reset here.
			int currentUsed = prefs_.getInt(ACH_PREF, 0);
			
			//sum one usage
			SharedPreferences.Editor state = prefs_.edit();
			state.putInt(ACH_PREF, ++currentUsed);
			state.commit();
			
			//check if we have done the trigger
			if(currentUsed >= 30) {
				// This returns true on every drag from the 30th onward, not only the first time.
				ret = true;
				setCompletion(100);
			}
		}
		
		return ret;
	}

}
