/*
 * Plays random-mode games in slot 1 through GameActivity on GameTest's fixed board and checks what
 * the statistics screens show: the highscores, the current and last game history with its
 * statistics, and the lifetime totals. play drives a game level by level, answering each panel
 * request itself without building the panel. exit captures the current level's score, then ends
 * the game through the game-over panel's exit result. The screens are then opened directly, and
 * values reads one column of their list rows. setUp makes AsyncTask work run inline so the writes
 * behind the statistics finish before anything is read.
 */
package com.selneto.amathing.stats;

import static com.selneto.amathing.StartTest.nextStarted;
import static com.selneto.amathing.game.GameTest.BOARD;
import static com.selneto.amathing.game.GameTest.exchangeForThreePlusFour;
import static com.selneto.amathing.game.GameTest.idle;
import static com.selneto.amathing.game.GameTest.initManagers;
import static com.selneto.amathing.game.GameTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selneto.amathing.R;
import com.selneto.amathing.game.GameActivity;
import com.selneto.amathing.game.GameOverLevelPanel;
import com.selneto.amathing.level.GameLevel;
import com.selneto.amathing.level.RandomCollection;
import com.selneto.amathing.level.StatusDatabase;
import com.selneto.amathing.model.GameFactory;
import com.selneto.amathing.model.Objectives.ObjectiveType;
import com.selneto.amathing.model.Score;
import com.selneto.amathing.model.Score.ScoreIndicators;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    StatusDatabase database;

    @Before
    public void setUp() {
        // With Runnable::run as the executor, AsyncTask background work runs synchronously on the
        // calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The returned database is kept so a test can rewrite the scores table directly.
        database = initManagers(RuntimeEnvironment.getApplication());
    }

    /**
     * Plays a new random game in slot 1 as the slot menu starts it: on each level the player makes
     * 3+4=7, which completes every level but the last. Returns the game on its last level.
     */
    static ActivityController<GameActivity> play(int levels) {
        Intent start = new Intent().putExtra("game_mode", 0).putExtra("game_level", 1)
                .putExtra("game_slot", 1).putExtra("game_continued", false);
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, start).setup();
        GameActivity game = controller.get();
        for (int n = 1; n <= levels; n++) {
            // Each level gets the fixed 8x8 board and an equalities objective. Earlier levels need
            // 1, so 3+4=7 completes them, while the last needs 2, so it stays open. With play(2),
            // for example, level 1 ends after one equality and level 2 stays in play.
            GameLevel level = RandomCollection.getInstance().getSlot(1).getGameLevel(n);
            level.getCurrent().setBoard(new GameFactory().createFromCSV(8, 8, BOARD));
            level.getCurrent().getObjectives().setObjective(ObjectiveType.OBJECTIVE_TYPE_EQUALITIES, n < levels ? 1 : 2);
            // The game's pending request is answered at once, with n as the result code, and no
            // panel activity is ever built.
            shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, n, null);
            // Three seconds of looper time let the level's opening animations finish before the
            // exchange.
            idle(3000);
            exchangeForThreePlusFour(game);
            if (n < levels) {
                // The ending panel covers the game until the player goes on
                controller.pause();
                shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, n, null);
                controller.resume();
            }
        }
        return controller;
    }

    /** Game over on the current level: the player leaves, and the game goes to the history. */
    static Score exit(ActivityController<GameActivity> controller) {
        // The score is read before game over, from the slot's current level, because exit moves
        // the game to the history.
        Score score = RandomCollection.getInstance().getSlot(1).getGameLevel(
                RandomCollection.getInstance().getSlot(1).getCurrentLevel()).getCurrent().getScore();
        GameActivity game = controller.get();
        game.gameOver();
        // The activity is paused as the game-over panel covers it, and then gets the panel's exit
        // result.
        controller.pause();
        IntentForResult over = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(over.intent, GameOverLevelPanel.GAMEOVER_LEVEL_RESULT_EXIT, null);
        return score;
    }

    /** The time a game took as the statistics show it, after checking it was counted. */
    static String time(Score... scores) {
        int millis = 0;
        for (Score score : scores) {
            // Each game must show more than 5000 ms elapsed, proving its time was counted. The
            // milliseconds are summed before truncating to seconds: for example, 7500 + 12400 =
            // 19900 ms gives 19 s and "00:00:19", with hours always written as 00.
            assertEquals(true, score.getValue(ScoreIndicators.SCORE_INDICATOR_TIME_ELAPSED) > 5000);
            millis += score.getValue(ScoreIndicators.SCORE_INDICATOR_TIME_ELAPSED);
        }
        int seconds = millis / 1000;
        return String.format("00:%02d:%02d", seconds / 60, seconds % 60);
    }

    static <T extends Activity> T open(Class<T> panel, Intent intent) {
        return Robolectric.buildActivity(panel, intent).setup().get();
    }

    static ListView list(Activity activity, int id) {
        ListView list = (ListView) activity.findViewById(id);
        // Gives the list fixed bounds, since no window lays it out in the test.
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The value column of the rows of a statistics list. */
    static String values(Activity panel, int listId, int valueId, int rows) {
        ListView list = list(panel, listId);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows; i++) {
            // Each row is built straight from the adapter with no recycled view. The values are
            // joined with single spaces, so an empty value shows as two spaces in a row, as in "0
            // 0 0" below.
            s.append(text(list.getAdapter().getView(i, null, list), valueId)).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void withNoGameEveryScreenOpensEmpty() throws Exception {
        StatisticsMenu menu = open(StatisticsMenu.class, new Intent());
        menu.findViewById(R.id.statistics_menu_highscores).performClick();
        // With no game played, the highscores list has no rows.
        assertEquals(0, list(open(HighscoresPanel.class, nextStarted(menu)), R.id.highscores_list).getCount());

        menu.findViewById(R.id.statistics_menu_last_game).performClick();
        GameHistoryPanel history = open(GameHistoryPanel.class, nextStarted(menu));
        assertEquals("Last game", text(history, R.id.game_history_title));
        assertEquals("0", text(history, R.id.game_history_total_value));
        assertEquals(0, list(history, R.id.game_history_levels_list).getCount());
        history.findViewById(R.id.game_history_stats).performClick();
        assertEquals(0, list(open(GameStatisticsPanel.class, nextStarted(history)), R.id.lastgame_list).getCount());

        menu.findViewById(R.id.statistics_menu_historical).performClick();
        HistoricalPanel totals = open(HistoricalPanel.class, nextStarted(menu));
        // Six rows: the fourth row's value is empty, and the others are zero figures or a zero
        // time.
        assertEquals("0 00:00:00 0  0 0", values(totals, R.id.historical_list, R.id.historical_entry_value, 6));
    }

    @Test
    public void highscoresListTheBestGameFirst() {
        int low = exit(play(1)).getValue(ScoreIndicators.SCORE_INDICATOR_POINTS);
        int high = exit(play(2)).getValue(ScoreIndicators.SCORE_INDICATOR_POINTS);
        assertEquals(1, ScoreHistory.getInstance().getHighscores(1).size());

        HighscoresPanel panel = open(HighscoresPanel.class, new Intent());
        // The two-level game scores more than the one-level game and is expected first.
        assertEquals("1. 2.", values(panel, R.id.highscores_list, R.id.highscore_entry_position, 2));
        assertEquals(high + " " + low, values(panel, R.id.highscores_list, R.id.highscore_entry_points, 2));
        assertEquals("Level 2 Level 1", values(panel, R.id.highscores_list, R.id.highscore_entry_level, 2));
    }

    @Test
    public void lastGameShowsTheLatestGamesFigures() {
        exit(play(2));
        // The earlier game ended earlier: the history orders games by their second
        database.get().execSQL("UPDATE scores SET date = date - 10");
        Score last = exit(play(1));
        GameStatisticsPanel panel = open(GameStatisticsPanel.class, new Intent().putExtra("game_in_progress", false));
        // Points, level, initial level, time, tiles, broken, electrified, cascades, longest,
        // best equality and its points, equalities, exchanges
        assertEquals("16 1 1 " + time(last) + " 5 0 0 0 0 3+4=7 16 1 1",
                values(panel, R.id.lastgame_list, R.id.stats_entry_value, 13));
    }

    @Test
    public void historyShowsEachLevelsEqualitiesInTheGameAndAfterIt() throws Exception {
        ActivityController<GameActivity> game = play(2);
        // The info button opens the history for the game still in progress, titled "Current game".
        game.get().findViewById(R.id.toppanel_info).performClick();
        GameHistoryPanel current = open(GameHistoryPanel.class, shadowOf(game.get()).getNextStartedActivity());
        assertEquals("Current game", text(current, R.id.game_history_title));
        current.findViewById(R.id.game_history_stats).performClick();
        GameStatisticsPanel currentStats = open(GameStatisticsPanel.class, nextStarted(current));
        Score score = RandomCollection.getInstance().getSlot(1).getGameLevel(2).getCurrent().getScore();
        // The first two statistics rows are the live points and the current level, 2.
        assertEquals(score.getValue(ScoreIndicators.SCORE_INDICATOR_POINTS) + " 2",
                values(currentStats, R.id.lastgame_list, R.id.stats_entry_value, 2));
        int points = exit(game).getValue(ScoreIndicators.SCORE_INDICATOR_POINTS);

        StatisticsMenu menu = open(StatisticsMenu.class, new Intent());
        menu.findViewById(R.id.statistics_menu_last_game).performClick();
        GameHistoryPanel history = open(GameHistoryPanel.class, nextStarted(menu));
        assertEquals("Last game", text(history, R.id.game_history_title));
        assertEquals(String.valueOf(points), text(history, R.id.game_history_total_value));
        ListView list = list(history, R.id.game_history_levels_list);
        // Newest first, with a header row and then its equality row for each level: level 2 at 0,
        // its equality, level 1 at 2, its equality.
        assertEquals(4, list.getCount());
        View level2 = list.getAdapter().getView(0, null, list), level1 = list.getAdapter().getView(2, null, list);
        assertEquals("Level 2 16", text(level2, R.id.game_history_total_text) + " " + text(level2, R.id.game_history_total_points));
        // Level 1 shows its 16 points and the rest of the total. Two 16-point equalities make 32,
        // so everything beyond them appears as the plus figure.
        assertEquals("Level 1 16 +" + (points - 32), text(level1, R.id.game_history_total_text) + " "
                + text(level1, R.id.game_history_total_points) + " " + text(level1, R.id.game_history_total_points_plus));
        View equality = list.getAdapter().getView(3, null, list);
        assertEquals("16", text(equality, R.id.game_history_entry_points));
        ViewGroup bar = (ViewGroup) ((ViewGroup) equality.findViewById(R.id.game_history_entry_tiles)).getChildAt(0);
        // The equality's tile bar holds 5 tiles, one for each symbol of 3+4=7.
        assertEquals(5, ((ViewGroup) bar.getChildAt(0)).getChildCount());
    }

    @Test
    public void historyListsLevelsRepeatedSkippedOrWithoutEqualities() {
        // Newest first: level 5, no record for level 4, level 3 twice (the older record stays),
        // level 2 with no equalities, level 1
        String sequence = "2,+,2,=,4@000@6: 5: 1,+,1,=,2@000@5: 3: : 2: 9,+,1,=,10@000@20: 3: 1,+,2,=,3@000@4: 1: ";
        // With an empty per-level points sequence, the totals come from the equalities alone.
        GameHistoryPanel history = open(GameHistoryPanel.class, new Intent()
                .putExtra("equalities_sequence", sequence).putExtra("per_level_points_sequence", ""));
        // The total is the sum of the kept equalities: 6 + 20 + 4 = 30.
        assertEquals("30", text(history, R.id.game_history_total_value));
        ListView list = list(history, R.id.game_history_levels_list);
        // Eight rows: a header for each of the five levels, and one equality row after each level
        // that has a kept record. Levels 4 and 2 show 0 points and no equality row.
        assertEquals(8, list.getCount());
        String[] headers = { "Level 5", null, "Level 4", "Level 3", null, "Level 2", "Level 1", null };
        String[] points = { "6", "6", "0", "20", "20", "0", "4", "4" };
        for (int i = 0; i < headers.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (headers[i] != null) {
                assertEquals(headers[i] + " " + points[i], text(row, R.id.game_history_total_text) + " " + text(row, R.id.game_history_total_points));
            } else {
                assertEquals(points[i], text(row, R.id.game_history_entry_points));
            }
        }
    }

    @Test
    public void lifetimeTotalsAddBothGames() {
        // The two-level game and the one-level game are both added to the lifetime totals.
        Score first = exit(play(2)), second = exit(play(1));
        int points = first.getValue(ScoreIndicators.SCORE_INDICATOR_POINTS) + second.getValue(ScoreIndicators.SCORE_INDICATOR_POINTS);
        HistoricalPanel panel = open(HistoricalPanel.class, new Intent());
        // Games, time, points, best equality and its points, equalities, highest level, cascades,
        // longest cascade, tiles, broken, electrified, exchanges
        assertEquals("2 " + time(first, second) + " " + points + " 3+4=7 16 3 2 0 0 15 0 0 3",
                values(panel, R.id.historical_list, R.id.historical_entry_value, 13));
    }
}
