package com.selneto.amathing.stats;

import static com.selneto.amathing.StartTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selneto.amathing.R;
import com.selneto.amathing.game.engine.BoardProcessor;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.level.StatusDatabase;
import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.Score;
import com.selneto.amathing.model.Score.ScoreIndicators;
import com.selneto.amathing.model.Tile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    @Before
    public void setUp() {
        ScoreHistory.getInstance().setDatabase(new StatusDatabase(RuntimeEnvironment.getApplication()));
    }

    /** Scores the equality laid out in the board's first row as GameView.updateScore does. */
    static void equality(Score score, int level, String row, int points, int cascade) {
        Board board = new Board(8, 8);
        String[] tiles = row.split(" ");
        for (int p = 0; p < 64; p++) {
            board.setTile(Tile.createFromText(p < tiles.length ? tiles[p] : ""), p);
        }
        BoardProcessor processor = new BoardProcessor();
        processor.setBoard(board);
        ArrayList<Formula> found = new ArrayList<Formula>();
        processor.processBoard(found);
        score.addValue(ScoreIndicators.SCORE_INDICATOR_POINTS, points);
        score.addValue(ScoreIndicators.SCORE_INDICATOR_NUMBER_OF_CASCADES, cascade > 0 ? 1 : 0);
        score.setValue(ScoreIndicators.SCORE_INDICATOR_LONGEST_CASCADE,
                Math.max(cascade, score.getValue(ScoreIndicators.SCORE_INDICATOR_LONGEST_CASCADE)));
        score.addValue(ScoreIndicators.SCORE_INDICATOR_EQUALITIES_OBTAINED, 1);
        if (score.getValue(ScoreIndicators.SCORE_INDICATOR_BEST_EQUALITY_SCORE) < points) {
            score.setValue(ScoreIndicators.SCORE_INDICATOR_BEST_EQUALITY_SCORE, points);
            score.setValue(ScoreIndicators.SCORE_INDICATOR_BEST_EQUALITY, found.get(0).getTextual());
        }
        score.addEquality(level, found.get(0).toTextDefinition(board, cascade, false, false, points));
    }

    /** Closes a level with its leftover-move bonus as GameView.levelDone does. */
    static void levelDone(Score score, int level, int bonus) {
        int points = score.addValue(ScoreIndicators.SCORE_INDICATOR_POINTS, bonus);
        score.setPerLevelPointsSequence(score.getPerLevelPointsSequence() + level + "=" + points + ": ");
    }

    /** A game that starts at level 1, scores one equality per level and ends on the given level. */
    static Score game(int lastLevel, int points, long millis) {
        Score score = new Score();
        score.setValue(ScoreIndicators.SCORE_INDICATOR_INITIAL_LEVEL, 1);
        for (int level = 1; level <= lastLevel; level++) {
            score.setValue(ScoreIndicators.SCORE_INDICATOR_LEVEL, level);
            equality(score, level, "1 + 2 = 3", points, level - 1);
            if (level < lastLevel) {
                levelDone(score, level, 5);
            }
        }
        score.addValue(ScoreIndicators.SCORE_INDICATOR_WILDCARD_TILES_USED, 1);
        score.addValue(ScoreIndicators.SCORE_INDICATOR_TIME_ELAPSED, (int) millis);
        ScoreHistory.getInstance().saveFinalScore(score, lastLevel);
        return score;
    }

    static <T extends Activity> T open(Class<T> panel, Intent intent) {
        return Robolectric.buildActivity(panel, intent).setup().get();
    }

    static ListView list(Activity activity, int id) {
        ListView list = (ListView) activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void withNoGameEveryScreenOpensEmpty() throws Exception {
        StatisticsMenu menu = open(StatisticsMenu.class, new Intent());
        menu.findViewById(R.id.statistics_menu_highscores).performClick();
        assertEquals(0, list(open(HighscoresPanel.class, nextStarted(menu)), R.id.highscores_list).getCount());

        menu.findViewById(R.id.statistics_menu_last_game).performClick();
        GameHistoryPanel history = open(GameHistoryPanel.class, nextStarted(menu));
        assertEquals("Last game", ((TextView) history.findViewById(R.id.game_history_title)).getText().toString());
        assertEquals("0", ((TextView) history.findViewById(R.id.game_history_total_value)).getText().toString());
        assertEquals(0, list(history, R.id.game_history_levels_list).getCount());
        history.findViewById(R.id.game_history_stats).performClick();
        assertEquals(0, list(open(GameStatisticsPanel.class, nextStarted(history)), R.id.lastgame_list).getCount());

        menu.findViewById(R.id.statistics_menu_historical).performClick();
        ListView totals = list(open(HistoricalPanel.class, nextStarted(menu)), R.id.historical_list);
        assertEquals("0", text(totals.getAdapter().getView(0, null, totals), R.id.historical_entry_value));
        assertEquals("", text(totals.getAdapter().getView(3, null, totals), R.id.historical_entry_value));

        menu.findViewById(R.id.statistics_menu_back).performClick();
        assertEquals(true, menu.isFinishing());
    }

    @Test
    public void highscoresListTheBestGamesFirst() {
        int[] points = {40, 90, 10};
        for (int p : points) {
            game(2, p, 1000);
        }
        assertEquals(2, ScoreHistory.getInstance().getHighscores(2).size());
        ListView list = list(open(HighscoresPanel.class, new Intent()), R.id.highscores_list);
        assertEquals(3, list.getCount());
        String[][] expected = {{"1.", "185"}, {"2.", "85"}, {"3.", "25"}};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected[i][0], text(row, R.id.highscore_entry_position));
            assertEquals(expected[i][1], text(row, R.id.highscore_entry_points));
            assertEquals("Level 2", text(row, R.id.highscore_entry_level));
        }
    }

    @Test
    public void lastGameShowsTheFiguresOfTheLatestGame() {
        game(1, 80, 1000);
        game(3, 20, 3723000);
        Intent intent = new Intent().putExtra("game_in_progress", false);
        ListView list = list(open(GameStatisticsPanel.class, intent), R.id.lastgame_list);
        String[] expected = {"70", "3", "1", "01:02:03", "0", "0", "0", "2", "2", "1+2=3", "20", "3"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(list.getAdapter().getView(i, null, list), R.id.stats_entry_value));
        }
        View wildcards = list.getAdapter().getView(ScoreIndicators.SCORE_INDICATOR_WILDCARD_TILES_USED.ordinal(), null, list);
        assertEquals("1", text(wildcards, R.id.stats_entry_value));
    }

    @Test
    public void historyShowsTheEqualitiesOfEachLevelNewestFirst() throws Exception {
        game(1, 80, 1000);
        game(2, 20, 1000);
        StatisticsMenu menu = open(StatisticsMenu.class, new Intent());
        menu.findViewById(R.id.statistics_menu_last_game).performClick();
        GameHistoryPanel history = open(GameHistoryPanel.class, nextStarted(menu));
        assertEquals("45", ((TextView) history.findViewById(R.id.game_history_total_value)).getText().toString());
        ListView list = list(history, R.id.game_history_levels_list);
        assertEquals(4, list.getCount());
        View level2 = list.getAdapter().getView(0, null, list);
        assertEquals("Level 2", text(level2, R.id.game_history_total_text));
        assertEquals("", text(level2, R.id.game_history_total_points_plus));
        assertEquals("20", text(list.getAdapter().getView(1, null, list), R.id.game_history_entry_points));
        View level1 = list.getAdapter().getView(2, null, list);
        assertEquals("Level 1", text(level1, R.id.game_history_total_text));
        assertEquals("+5", text(level1, R.id.game_history_total_points_plus));
        ViewGroup tiles = (ViewGroup) list.getAdapter().getView(3, null, list).findViewById(R.id.game_history_entry_tiles);
        assertEquals(5, ((ViewGroup) ((ViewGroup) tiles.getChildAt(0)).getChildAt(0)).getChildCount());
    }

    @Test
    public void lifetimeTotalsAddEveryGame() {
        game(1, 80, 1000);
        game(3, 20, 3723000);
        ListView list = list(open(HistoricalPanel.class, new Intent()), R.id.historical_list);
        String[] expected = {"2", "01:02:04", "150", "1+2=3", "80", "4", "3", "2", "2"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(list.getAdapter().getView(i, null, list), R.id.historical_entry_value));
        }
    }
}
