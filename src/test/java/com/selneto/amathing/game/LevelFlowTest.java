/*
 * Drives whole level flows under Robolectric, with the panels built by hand. A GameActivity for
 * slot 1 opens a panel. Each test builds the panel it started, clicks a button and hands the
 * panel's result code back to the game through receiveResult. startGame and play give the opening
 * path to a running level. confirmed adds the YesNoDialog that the exit and restart buttons open.
 * win plays the last random level into a WinPanel and keeps that game and its intent in fields.
 * Tests then check the score, movements, slot state, score history and tool use that the flow
 * leaves behind.
 */
package com.selneto.amathing.game;

import static com.selneto.amathing.StartTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.selneto.amathing.R;
import com.selneto.amathing.common.YesNoDialog;
import com.selneto.amathing.level.RandomCollection;
import com.selneto.amathing.level.RandomSlot;
import com.selneto.amathing.level.StatusDatabase;
import com.selneto.amathing.model.GameFactory;
import com.selneto.amathing.model.GameSnapshot;
import com.selneto.amathing.model.Movements.MovementType;
import com.selneto.amathing.model.Score.ScoreIndicators;
import com.selneto.amathing.stats.ScoreHistory;
import com.selneto.amathing.tools.ToolManager;
import com.selneto.amathing.tools.ToolManager.ToolType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class LevelFlowTest {

    private static final ScoreIndicators POINTS = ScoreIndicators.SCORE_INDICATOR_POINTS;
    /**
     * Comes from GameTest.initManagers; win() uses it to run raw SQL on the stored scores.
     */
    private StatusDatabase database;
    /** The game that win() played and the intent that opened its WinPanel. */
    private GameActivity winner;
    private Intent winIntent;

    @Before
    public void setUp() {
        // The slot's saves run at once instead of on a background thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Managers are set up again before each test, so no slot, score or tool state carries
        // between tests.
        database = GameTest.initManagers(RuntimeEnvironment.getApplication());
    }

    /** Starts a new game in slot 1 at the level and plays it from its starting panel's button. */
    private GameActivity startGame(int level) throws Exception {
        // With game_continued false this is a new game; the last test relies on that to reset the
        // slot's levels.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("game_mode", 0)
                .putExtra("game_slot", 1).putExtra("game_level", level).putExtra("game_continued", false);
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // Setting up the game opens the starting panel for the level it was given, checked before
        // playing.
        Intent starting = nextStarted(game);
        assertEquals(StartingLevelPanel.class.getName(), starting.getComponent().getClassName());
        assertEquals(level, starting.getIntExtra("game_level", 0));
        return play(game, starting);
    }

    /**
     * Builds the panel from the game's own intent, presses continue and returns the panel's result
     * to the game. The same game object can be played again, as it is for level 2.
     */
    private GameActivity play(GameActivity game, Intent starting) {
        StartingLevelPanel panel = Robolectric.buildActivity(StartingLevelPanel.class, starting).setup().get();
        panel.findViewById(R.id.starting_level_continue).performClick();
        assertTrue(panel.isFinishing());
        // Passing the panel's result code back is what gets the game playing; without it playing_
        // stays false.
        shadowOf(game).receiveResult(starting, shadowOf(panel).getResultCode(), null);
        assertTrue(game.playing_);
        return game;
    }

    /** Clicks a panel's button, says yes to the confirmation it opens and returns its result. */
    private int confirmed(Activity panel, int button) throws Exception {
        panel.findViewById(button).performClick();
        Intent confirm = nextStarted(panel);
        assertEquals(YesNoDialog.class.getName(), confirm.getComponent().getClassName());
        // RESULT_OK from the dialog counts as yes; the panel must then finish, and its result code
        // is what callers forward to the game.
        shadowOf(panel).receiveResult(confirm, Activity.RESULT_OK, null);
        assertTrue(panel.isFinishing());
        return shadowOf(panel).getResultCode();
    }

    @Test
    public void completedLevelLeadsToTheNextLevelWithTheScoreAndBonusCarried() throws Exception {
        GameActivity game = startGame(1);
        // A known base of 700 points lets the bonus be measured as points - 700.
        game.level_.getCurrent().getScore().addValue(POINTS, 700);
        game.level_.getCurrent().getMovements().setRemaining(MovementType.MOVEMENT_TYPE_FLIP, 20);
        // Recorded before the level ends, so it can be checked against the exchange line on the
        // ending panel.
        int leftExchanges = game.level_.getCurrent().getMovements().getRemaining(MovementType.MOVEMENT_TYPE_EXCHANGE);
        // Ending the level opens the EndingLevelPanel, read by the next nextStarted.
        game.gameView_.levelDone();

        Intent ending = nextStarted(game);
        EndingLevelPanel panel = Robolectric.buildActivity(EndingLevelPanel.class, ending).setup().get();
        String announced = ((TextView) panel.findViewById(R.id.game_ending_get_additional)).getText().toString();
        // Keeps only the digits of the announced text, so the bonus must be the only number shown
        // there.
        int bonus = Integer.parseInt(announced.replaceAll("\\D", ""));
        assertTrue(bonus > 0);
        panel.findViewById(R.id.game_ending_continue).performClick();
        // The points are read after continue, since the leftover moves are added to the score only
        // then.
        int points = game.level_.getCurrent().getScore().getValue(POINTS);
        assertTrue(points > 700);
        // The panel shows the leftover moves that were turned into points, and their total
        assertTrue(GameTest.text(panel, R.id.game_ending_exchange_operation).startsWith(leftExchanges + " x "));
        assertEquals("Total = " + (points - 700), GameTest.text(panel, R.id.game_ending_total_operation));
        shadowOf(game).receiveResult(ending, shadowOf(panel).getResultCode(), null);

        Intent starting = nextStarted(game);
        assertEquals(2, starting.getIntExtra("game_level", 0));
        // Level 2's snapshot is read from the slot, so the carried score and bonus must already be
        // saved before its starting panel is played.
        GameSnapshot next = RandomCollection.getInstance().getSlot(1).getGameLevel(2).getCurrent();
        assertEquals(points, next.getScore().getValue(POINTS));
        assertEquals(2, next.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_LEVEL));
        // A freshly created level 2 game gives the base exchange count. The slot's level 2 must
        // hold that count plus the announced bonus.
        int exchanges = new GameFactory().createRandom(2, 8, 8).getMovements().getRemaining(MovementType.MOVEMENT_TYPE_EXCHANGE);
        assertEquals(exchanges + bonus, next.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_EXCHANGE));
        // The same activity moves on to level 2 and does not finish.
        assertEquals(2, play(game, starting).level_.getLevelId());
    }

    /** Plays a new game's last level to its end with the points added; returns its WinPanel. */
    private WinPanel win(int added) throws Exception {
        // Earlier games ended earlier: the history orders games by their second
        database.get().execSQL("UPDATE scores SET date = date - 10");
        int last = GameFactory.getTotalRandomLevels();
        winner = startGame(last);
        winner.level_.getCurrent().getScore().addValue(POINTS, added);
        winner.gameView_.levelDone();
        int points = winner.level_.getCurrent().getScore().getValue(POINTS);

        // The ending panel is not built here. The game gets the result code last directly and
        // answers by opening the WinPanel.
        shadowOf(winner).receiveResult(nextStarted(winner), last, null);
        winIntent = nextStarted(winner);
        assertEquals(WinPanel.class.getName(), winIntent.getComponent().getClassName());
        // The final score is already in the history before the WinPanel is shown.
        assertEquals(points, ScoreHistory.getInstance().getLastScore().getValue(POINTS));
        WinPanel panel = Robolectric.buildActivity(WinPanel.class, winIntent).setup().get();
        // Spaces on both sides stop a match inside a longer number; for example, 321 is not found
        // in "4321 ".
        assertTrue(GameTest.text(panel, R.id.win_message).contains(" " + points + " "));
        return panel;
    }

    @Test
    public void lastLevelCompletedEndsTheGameAndWinPanelShowsTheScore() throws Exception {
        WinPanel panel = win(4321);
        panel.findViewById(R.id.win_back).performClick();
        shadowOf(winner).receiveResult(winIntent, shadowOf(panel).getResultCode(), null);
        // The WinPanel's back result closes the game itself.
        assertTrue(winner.isFinishing());
    }

    @Test
    public void winPanelTellsOfARecordOnlyAboveEveryEarlierGame() throws Exception {
        String beaten = RuntimeEnvironment.getApplication().getString(R.string.you_win_and_you_have_beaten);
        // The first game ever finished is a record, a tie is not, a higher score is
        assertTrue(GameTest.text(win(1000), R.id.win_message).contains(beaten));
        assertFalse(GameTest.text(win(1000), R.id.win_message).contains(beaten));
        assertTrue(GameTest.text(win(1001), R.id.win_message).contains(beaten));
    }

    @Test
    public void gameOverExitEndsTheGameIntoTheScoreHistory() throws Exception {
        GameActivity game = startGame(1);
        game.level_.getCurrent().getScore().addValue(POINTS, 1234);
        // Opens the GameOverLevelPanel, whose exit must be confirmed.
        game.gameView_.gameOver();

        Intent over = nextStarted(game);
        GameOverLevelPanel panel = Robolectric.buildActivity(GameOverLevelPanel.class, over).setup().get();
        int result = confirmed(panel, R.id.gameover_level_exit);
        shadowOf(game).receiveResult(over, result, null);
        assertTrue(game.isFinishing());
        // The exact 1234 shows that the first level of a new game starts at zero points.
        assertEquals(1234, ScoreHistory.getInstance().getLastScore().getValue(POINTS));
    }

    @Test
    public void menuRestartPlaysTheLevelAgainAndSpendsTheFreeRestart() throws Exception {
        GameActivity game = startGame(1);
        game.level_.getCurrent().getScore().addValue(POINTS, 300);
        // The menu is opened from the top panel of the game view, not from the activity.
        game.gameView_.findViewById(R.id.toppanel_menu).performClick();

        Intent menu = nextStarted(game);
        MenuLevelPanel panel = Robolectric.buildActivity(MenuLevelPanel.class, menu).setup().get();
        shadowOf(game).receiveResult(menu, confirmed(panel, R.id.game_menu_restart), null);
        // The restart threw away the 300 points added to the level.
        assertEquals(0, game.level_.getCurrent().getScore().getValue(POINTS));
        // The test takes the tool's own ordinal to mean usable, so any other value shows the free
        // restart is spent.
        assertNotEquals(ToolType.TOOL_RESTART_LEVEL.ordinal(),
                ToolManager.getInstance().canUseTool(1, ToolType.TOOL_RESTART_LEVEL));
    }

    @Test
    public void newGameAtAChosenLevelStartsTheSlotAfreshFromIt() throws Exception {
        // Level 5 finished in an earlier game of the slot
        RandomSlot slot = RandomCollection.getInstance().getSlot(1);
        // Marks level 5 done, as if an earlier game in the slot had reached it.
        slot.getGameLevel(5).setDone();
        startGame(3);
        // Starting a new game at level 3 clears levels finished earlier and makes 3 the slot's
        // current level.
        assertFalse(slot.getGameLevel(5).isDone());
        assertEquals(3, slot.getCurrentLevel());
    }
}
