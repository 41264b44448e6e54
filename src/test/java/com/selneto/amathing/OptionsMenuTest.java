/*
 * Robolectric checks of the options screen: the volume slider, the sound switch, the tutorial
 * reset and the full game reset. Each case starts from the managers set up as at start-up, with
 * sound unmuted, and drives the menu with real clicks. A yes/no confirmation is answered by
 * building the YesNoDialog the menu started, clicking one of its buttons and handing its result
 * code back to the menu. A confirmed game reset is followed through the splash screen it restarts,
 * until that screen starts its next activity. The checks then expect slots, scores, achievements,
 * tier progress and the highest level reached to be cleared.
 */
package com.selneto.amathing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.achieve.AchievementManager;
import com.selneto.amathing.common.YesNoDialog;
import com.selneto.amathing.game.GameTest;
import com.selneto.amathing.help.TutorialManager;
import com.selneto.amathing.level.PuzzleCollection;
import com.selneto.amathing.level.RandomCollection;
import com.selneto.amathing.level.RandomSlot;
import com.selneto.amathing.model.Score;
import com.selneto.amathing.stats.ScoreHistory;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

    Context app;

    @Before
    public void load() {
        // The calls SplashScreen's InitializationTask makes
        app = RuntimeEnvironment.getApplication();
        // initManagers returns the database it set up, and the puzzle collection is given that
        // same database.
        PuzzleCollection.getInstance().setDatabase(GameTest.initManagers(app), app);
        Sound.mute(false);
    }

    OptionsMenu open() {
        // setup runs create, start and resume, so the menu's views are ready to click.
        return Robolectric.buildActivity(OptionsMenu.class).setup().get();
    }

    /** Answers the YesNoDialog the menu opened by clicking its yes or no button. */
    void answer(OptionsMenu menu, boolean yes) {
        // The dialog must be the menu's next started activity; if nothing was started, ask is null
        // and the check fails here.
        Intent ask = shadowOf(menu).getNextStartedActivity();
        assertEquals(YesNoDialog.class.getName(), ask.getComponent().getClassName());
        YesNoDialog dialog = Robolectric.buildActivity(YesNoDialog.class, ask).setup().get();
        dialog.findViewById(yes ? R.id.yesno_yes : R.id.yesno_no).performClick();
        // Hands the dialog's result code back to the menu, as the system would when the dialog
        // finishes; no result data is sent.
        shadowOf(menu).receiveResult(ask, shadowOf(dialog).getResultCode(), null);
    }

    /** Options > Reset game > Yes, and the splash it starts, up to the main menu. */
    void resetGame(OptionsMenu menu) throws Exception {
        menu.findViewById(R.id.options_menu_reset_game).performClick();
        answer(menu, true);
        // A confirmed reset restarts the app at the splash screen.
        Intent restart = shadowOf(menu).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashScreen.class, restart).setup().get();
        // nextStarted runs the main looper until the splash starts its next screen, so its loading
        // has finished before the checks.
        assertNotNull(StartTest.nextStarted(splash));
    }

    @Test
    public void volumeIsKeptAfterReopening() {
        OptionsMenu menu = open();
        SeekBar level = menu.findViewById(R.id.options_menu_sound_level);
        level.setProgress(40);
        // setProgress fires no touch callbacks, so the listener's stop-tracking callback is called
        // by hand, as at the end of a drag.
        shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
        menu.findViewById(R.id.options_menu_back).performClick();
        assertTrue(menu.isFinishing());
        // a new process reads the volume back from the preferences
        SoundManager.instance_ = null;
        SoundManager.getInstance().setContext(app);
        assertEquals(40, ((SeekBar) open().findViewById(R.id.options_menu_sound_level)).getProgress());
    }

    @Test
    public void soundSwitchMutesThePool() {
        ToggleButton sound = open().findViewById(R.id.options_menu_sound_switch);
        assertTrue(sound.isChecked());
        sound.performClick();
        // A menu opened afresh shows the switch off, so the muted state was stored and not just
        // displayed.
        assertFalse(((ToggleButton) open().findViewById(R.id.options_menu_sound_switch)).isChecked());
        SoundManager.getInstance().play(SoundManager.Sound.SOUND_BONUS);
        // Played while muted, the sound is not recorded by the pool.
        assertFalse(shadowOf(SoundManager.getInstance().pool_).wasResourcePlayed(R.raw.bonus_out));
        // Clicking the first menu's switch again turns sound back on, and the pool then plays.
        sound.performClick();
        SoundManager.getInstance().play(SoundManager.Sound.SOUND_BONUS);
        assertTrue(shadowOf(SoundManager.getInstance().pool_).wasResourcePlayed(R.raw.bonus_out));
    }

    @Test
    public void resetTutorialForgetsItAndCloses() {
        // Marked as done first so that the reset has something to undo.
        TutorialManager.getInstance().setTutorialCompleted();
        OptionsMenu menu = open();
        menu.findViewById(R.id.options_menu_reset_tutorial).performClick();
        answer(menu, true);
        assertFalse(TutorialManager.getInstance().isTutorialCompleted());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void resetGameEmptiesSlotsScoresAndAchievements() throws Exception {
        // a level played: slot 1 has level 1 done, a final score is saved, an achievement is won
        RandomSlot slot = RandomCollection.getInstance().getSlot(1);
        // Saved progress is made in three stores, slots, score history and achievements, so the
        // reset is checked against each one.
        slot.getGameLevel(1).setDone();
        RandomCollection.getInstance().saveSlotLevel(slot, 1);
        ScoreHistory.getInstance().saveFinalScore(new Score(), 1);
        Achievement won = AchievementManager.getInstance()
                .getAchievements(AchievementManager.AchievementCategory.ACHIEVE_CATEGORY_BRONZE).get(0);
        won.setCompletion(100);

        OptionsMenu menu = open();
        menu.findViewById(R.id.options_menu_reset_game).performClick();
        answer(menu, false);
        // Answering no starts no activity.
        assertNull(shadowOf(menu).getNextStartedActivity());
        resetGame(menu);
        assertFalse(RandomCollection.getInstance().getSlot(1).getGameLevel(1).isDone());
        assertTrue(ScoreHistory.getInstance().getHighscores(10).isEmpty());
        // The same Achievement object now reads 0, so the reset reached the object in memory, not
        // only its stored value.
        assertEquals(0, won.getCompletion());
    }

    @Test
    public void resetGameStartsEachTierAtItsFirstAchievement() throws Exception {
        // Level 2 done activates the tiers; the first bronze won moves the strip on to the second
        AchievementManager achievements = AchievementManager.getInstance();
        ArrayList<Achievement> bronze = achievements.getAchievements(AchievementManager.AchievementCategory.ACHIEVE_CATEGORY_BRONZE);
        // Completing level 2 turns the tiers on; the first bronze is then completed and the bronze
        // strip moves on past it.
        achievements.onLevelCompleted(2, 1);
        bronze.get(0).setCompletion(100);
        achievements.forwardCurrent(AchievementManager.AchievementCategory.ACHIEVE_CATEGORY_BRONZE);

        resetGame(open());
        // Turns the tiers on again after the reset, then expects the bronze strip to be back at
        // its first achievement.
        achievements.onLevelCompleted(2, 1);
        assertEquals(bronze.get(0), achievements.getCurrent(AchievementManager.AchievementCategory.ACHIEVE_CATEGORY_BRONZE));
    }

    @Test
    public void resetGameForgetsTheHighestLevelReached() throws Exception {
        SharedPreferences levels = app.getSharedPreferences("SelectGameMenu", Context.MODE_PRIVATE);
        // Writes the same preferences file and key that completing a level updates in GameTest,
        // claiming that slot 1 reached level 4.
        levels.edit().putInt("max_level_reached_slot_1", 4).commit();
        resetGame(open());
        // The reset must delete the key, not just set it to a lower level.
        assertFalse(levels.contains("max_level_reached_slot_1"));
    }
}
