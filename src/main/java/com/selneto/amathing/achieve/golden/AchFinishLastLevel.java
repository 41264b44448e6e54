/*
 * Tracks, per save slot, the next level expected to be completed in sequence. Completes when the
 * level matching GameFactory.getTotalRandomLevels() is finished while it is the expected level,
 * which means the levels before it were finished in order on that slot.
 */
package com.selneto.amathing.achieve.golden;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.model.GameFactory;

public class AchFinishLastLevel extends Achievement {
    private static final String ACH_PREF_NEXT = "ACH_FINISH_LAST_LEVEL_next_for_slot_";

    @Override
    public String getTitle() {
        return context_.getString(R.string.game_center_end_the_game);
    }

    @Override
    public String getDescBefore() {
        return context_.getString(R.string.game_center_complete_all_the_levels_of_the_game);
    }

    @Override
    public String getDescAfter() {
        return context_.getString(R.string.game_center_you_have_finished_all_the_levels);
    }

    @Override
    public boolean onLevelCompleted(int level, int slot) {
        boolean achieved = false;

        // The default of 1 means a slot with no record expects level 1 first.
        int next = prefs_.getInt(ACH_PREF_NEXT + slot, 1);

        if (next == level) {
            // A level below the total moves the expectation up by one. Finishing the expected
            // level when it is at or above the total completes the achievement and leaves the
            // stored value unchanged.
            if (level < GameFactory.getTotalRandomLevels()) {
                prefs_.edit().putInt(ACH_PREF_NEXT + slot, level + 1).commit();
            }
            else {
                setCompletion(100);
                achieved = true;
            }
        }
        else {
            // Finishing a level out of order restarts the chain. Finishing level 1 counts as a
            // fresh start, so 2 is expected next. Any other level, for example 5 when 3 was
            // expected, resets the expectation to 1.
            int n = (level == 1) ? 2 : 1;
            prefs_.edit().putInt(ACH_PREF_NEXT + slot, n).commit();
        }

        return achieved;
    }
}
