/*
 * Completes the achievement in one step when the manager reports the tips-and-tricks-opening
 * event. Any other event leaves completion alone and returns false. The title and descriptions are
 * fixed localized strings.
 */
package com.selneto.amathing.achieve.others;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.achieve.AchievementManager;

/**
 * An achievement for opening the tips and tricks.
 */
public class AchWatchTipsTricks extends Achievement {

    @Override
    public String getTitle() {
        return context_.getString(R.string.game_center_open_tips_tricks);
    }

    @Override
    public String getDescBefore() {
        return context_.getString(R.string.game_center_read_the_tips_tricks);
    }

    @Override
    public String getDescAfter() {
        return context_.getString(R.string.game_center_you_have_read_the_tips_tricks);
    }

    @Override
    public boolean onEvent(AchievementManager.AchievementEvent event) {
        boolean result = false;
        
        // Enum constants compare by identity, so == is exact here. A repeat of the event sets
        // completion to 100 again and still returns true.
        if (event == AchievementManager.AchievementEvent.ACH_EVENT_OPEN_TIPS_TRICKS)
        {
            result = true;
            setCompletion(100);
        }
        
        return result;
    }
}
