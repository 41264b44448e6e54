/*
 * Completes the achievement in one step when the manager reports the credits-opening event. Any
 * other event leaves completion alone and returns false. The title and descriptions are fixed
 * localized strings.
 */
package com.selneto.amathing.achieve.others;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.achieve.AchievementManager;

/**
 * An achievement for opening the credits.
 */
public class AchWatchCredits extends Achievement {

    @Override
    public String getTitle() {
        return context_.getString(R.string.game_center_read_credits);
    }

    @Override
    public String getDescBefore() {
        return context_.getString(R.string.game_center_read_the_credits);
    }

    @Override
    public String getDescAfter() {
        return context_.getString(R.string.game_center_you_have_read_the_credits);
    }

    @Override
    public boolean onEvent(AchievementManager.AchievementEvent event) {
        boolean result = false;
        
        // Enum constants compare by identity, so == is exact here. A repeat of the event sets
        // completion to 100 again and still returns true.
        if (event == AchievementManager.AchievementEvent.ACH_EVENT_OPEN_CREDITS)
        {
            result = true;
            setCompletion(100);
        }
        
        return result;
    }
}
