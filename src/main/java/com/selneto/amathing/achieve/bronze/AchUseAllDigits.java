/*
 * Bronze achievement that remembers, across equalities, which one-digit tile values have appeared,
 * using one boolean preference per digit. It completes once all ten values from 0 to 9 are marked.
 * Each call records the digits of the current equality before checking the full set, so the
 * equality that supplies the last missing digit completes it.
 */
package com.selneto.amathing.achieve.bronze;

import android.content.SharedPreferences;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.Tile;

public class AchUseAllDigits extends Achievement {

	
	private static final String ACH_PREF = "ACH_USE_ALL_DIGITS_";

	@Override
	public String getTitle() {
		return context_.getString(R.string.game_center_use_all_digits);
	}

	@Override
	public String getDescBefore() {
		return context_.getString(R.string.game_center_use_all_the_one_digit_tiles);
	}

	@Override
	public String getDescAfter() {
		return context_.getString(R.string.game_center_you_have_used_all_the_digits);
	}

	@Override
	public boolean onEqualityDone(Formula equality, Board board, int points, int chained) {
		boolean ret = false;
		
		//mark which numbers are seen in this equality
		SharedPreferences.Editor state = prefs_.edit();
		for(int pos = 0; pos < equality.getNumTiles(); pos++) {
			Tile t = equality.getTile(pos, board);
			if(t.getType() == Tile.TileType.TILE_TYPE_1DIGIT) {
				// The digit value is appended to the key; a value outside 0 to 9 would be stored
				// but never checked below.
				int digit = t.getValue();
				if(!prefs_.getBoolean(ACH_PREF + digit, false)) {
					state.putBoolean(ACH_PREF + digit, true);
				}
			}
		}
		state.commit();
		
		//check that we have all digits
		for(int digit = 0; digit < 10; digit++) {
			if(!prefs_.getBoolean(ACH_PREF + digit, false)) {
				return ret;
			}
		}
		
		ret = true;
		setCompletion(100);
		
		
		return ret;
	}

}
