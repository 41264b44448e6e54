/*
 * Checks whether a level is completed using only exchange movements, keeping its state in two
 * preferences: the level being played, and a flag saying no other movement type has been used.
 * onLevelStarted records the level and sets the flag. onMovementUsed clears the flag on the first
 * movement that is not an exchange. onLevelCompleted completes only if the finished level matches
 * the recorded one and the flag is still set.
 */
package com.selneto.amathing.achieve.golden;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.model.Movements;

public class AchOnlySimpleExchanges extends Achievement {
    private static final String ACH_PREF = "ACH_ONLY_SIMPLE_EXCHANGES";

    @Override
    public String getTitle() {
        return context_.getString(R.string.game_center_do_it_simple);
    }

    @Override
    public String getDescBefore() {
        return context_.getString(R.string.game_center_complete_a_level_using_only_simple_exchanges);
    }

    @Override
    public String getDescAfter() {
        return context_.getString(R.string.game_center_you_finished_a_level_using_only_exchanges);
    }

    @Override
    public boolean onLevelStarted(int level) {
        // This must run before the level's movements, since it is the only place the flag becomes
        // true again.
        prefs_.edit().putInt(ACH_PREF + "_playing", level).
                      putBoolean(ACH_PREF + "_only_exchanges", true).commit();
        return false;
    }

    @Override
    public boolean onLevelCompleted(int level, int slot) {
        boolean achieved = false;

        // A level finished with no matching start record, for example with the stored default of
        // 0, gives false.
        if (level == prefs_.getInt(ACH_PREF + "_playing", 0)) {
            if (prefs_.getBoolean(ACH_PREF + "_only_exchanges", false)) {
                setCompletion(100);
                achieved = true;
            }
        }

        return achieved;
    }

    @Override
    public boolean onMovementUsed(Movements.MovementType type) {
        // Once cleared, the flag stays false until the next onLevelStarted, so later exchanges
        // cannot restore it. A level with no movements at all keeps the flag true.
        if (prefs_.getBoolean(ACH_PREF + "_only_exchanges", false)) {
            if (type != Movements.MovementType.MOVEMENT_TYPE_EXCHANGE) {
                prefs_.edit().putBoolean(ACH_PREF + "_only_exchanges", false).commit();
            }
        }
		
		return false;
    }
}
