/*
 * Start-up checks: the splash screen loads the data and opens the main menu, and each main-menu
 * button opens its screen with the extras that screen expects. nextStarted is also used by other
 * test classes to wait for an activity that starts its successor only after work outside the main
 * looper.
 */
package com.selneto.amathing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.selneto.amathing.achieve.AchievementView;
import com.selneto.amathing.game.SelectGameMenu;
import com.selneto.amathing.help.HelpMenu;
import com.selneto.amathing.level.PuzzleCollection;
import com.selneto.amathing.level.RandomCollection;
import com.selneto.amathing.puzzle.PuzzleMenu;
import com.selneto.amathing.stats.StatisticsMenu;
import com.selneto.amathing.store.StoreView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Runs the main looper until the activity has started another one. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        // At most 200 rounds of idling and a 20 ms sleep, about 4 s of waiting plus the looper
        // work, before giving up with null.
        for (int i = 0; i < 200; i++) {
            // Runs whatever has been posted to the main looper so far, such as results posted back
            // by background work.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void splashLoadsTheDataAndOpensTheMainMenu() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = nextStarted(splash);
        assertNotNull(next);
        assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
        // The highest slot number must be present, so every slot was loaded.
        assertNotNull(RandomCollection.getInstance().getSlot(RandomCollection.NUMBER_OF_SLOTS));
        // Both free puzzle packs were loaded
        assertEquals(2, PuzzleCollection.getInstance().getNumPacks());
        // The pack named newton has three levels.
        assertEquals(3, PuzzleCollection.getInstance().getPack("newton").getNumLevels());
    }

    @Test
    public void mainMenuButtonsOpenTheirScreens() throws Exception {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // The two arrays are parallel: button i must open screens[i]. Their order matches
        // MainMenu's BUTTONS.
        int[] buttons = { R.id.main_menu_play, R.id.main_menu_puzzles, R.id.main_menu_statistics, R.id.main_menu_help,
                R.id.main_menu_achievements, R.id.main_menu_store, R.id.main_menu_settings };
        Class<?>[] screens = { SelectGameMenu.class, PuzzleMenu.class, StatisticsMenu.class, HelpMenu.class,
                AchievementView.class, StoreView.class, OptionsMenu.class };
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (screens[i] == PuzzleMenu.class) {
                // The default of true makes the check fail when the extra is missing.
                assertEquals(false, next.getExtras().getBoolean("dialog_mode", true));
            } else if (screens[i] == StoreView.class) {
                // The default of -1 catches a missing extra the same way.
                assertEquals(StoreView.StoreType.STORE_FULL.ordinal(), next.getExtras().getInt("type", -1));
            }
        }
    }
}
