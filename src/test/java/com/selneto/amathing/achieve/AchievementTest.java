/*
 * Robolectric checks of achievements. They cover the sectioned list on the achievements screen,
 * unlocking and storing the current bronze achievement, the gold achievement for prime numbers,
 * and the reward for finishing the bronze tier. Each case gets a fresh AchievementManager
 * singleton on the app's preferences, with the slot database and tool manager set up as at
 * start-up. The tiers stay off until a level 2 is completed, so most cases report that first.
 * equality builds real Formula objects by writing tiles into row 0 of a board and running the
 * board processor over it.
 */
package com.selneto.amathing.achieve;

import static com.selneto.amathing.game.GameTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selneto.amathing.MainMenu;
import com.selneto.amathing.R;
import com.selneto.amathing.achieve.AchievementManager.AchievementCategory;
import com.selneto.amathing.achieve.golden.Ach25PrimeNumbers;
import com.selneto.amathing.game.engine.BoardProcessor;
import com.selneto.amathing.game.GameTest;
import com.selneto.amathing.game.StartingLevelPanel;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.level.GameLevel;
import com.selneto.amathing.level.RandomCollection;
import com.selneto.amathing.level.StatusDatabase;
import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.GameFactory;
import com.selneto.amathing.model.Movements.MovementType;
import com.selneto.amathing.model.Tile;
import com.selneto.amathing.tools.ToolManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AchievementTest {
    private Application app;

    @Before
    public void initManagers() {
        // The calls SplashScreen's task makes, on fresh preferences and a fresh manager
        app = RuntimeEnvironment.getApplication();
        RandomCollection.getInstance().setDatabase(new StatusDatabase(app));
        ToolManager.getInstance().setContext(app);
        // Clearing the singleton makes getInstance build a new manager, so no progress held in
        // memory carries over from an earlier case.
        AchievementManager.instance_ = null;
        AchievementManager.getInstance().setContext(app);
    }

    /** Opens the achievements screen the way the main menu does. */
    private ListView openScreen() {
        // Goes through the main menu, so the screen gets the same intent extras as in the app.
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.main_menu_achievements).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        AchievementView view = Robolectric.buildActivity(AchievementView.class, next).setup().get();
        return (ListView) view.findViewById(R.id.achieve_list);
    }

    /** A real equality found on the board, by default "2+3=5": one operator, value 5. */
    private static Formula equality(Board board, String... tiles) {
        // Uses the default five-tile equality when no tiles are given; the board must be at least
        // as wide as the tiles passed.
        if (tiles.length == 0)
            tiles = new String[] { "2", "+", "3", "=", "5" };
        for (int col = 0; col < tiles.length; col++)
            board.setTile(Tile.createFromText(tiles[col]), col, 0);
        BoardProcessor processor = new BoardProcessor();
        processor.setBoard(board);
        ArrayList<Formula> found = new ArrayList<Formula>();
        // The processor must find at least one formula, and the first one found is returned.
        assertTrue(processor.processBoard(found));
        return found.get(0);
    }

    @Test
    public void screenListsEverySectionWithNothingUnlocked() {
        ListView list = openScreen();
        ListAdapter adapter = list.getAdapter();
        // The expected sections in order, with their row counts in sizes; the list ends with a
        // sixth section that has an empty title and no rows.
        String[] headers = { "Bronze achievements", "Silver achievements", "Gold achievements",
                "Puzzle achievements", "Other achievements", "" };
        int[] sizes = { 15, 14, 11, 3, 9, 0 };
        int position = 0;
        for (int section = 0; section < headers.length; section++) {
            View header = adapter.getView(position++, null, list);
            assertEquals(headers[section], text(header, R.id.panel_achieve_header_text));
            for (int i = 0; i < sizes[section]; i++) {
                View row = adapter.getView(position++, null, list);
                assertFalse(text(row, R.id.text_view_title).isEmpty());
                assertEquals("0 %", text(row, R.id.achievement_percent));
            }
        }
        // Every header and row was visited, so the adapter has no positions beyond them.
        assertEquals(position, adapter.getCount());
        // Position 1 is the first row after the bronze header.
        View first = adapter.getView(1, null, list);
        assertEquals("Equality with One Operator", text(first, R.id.text_view_title));
        assertEquals("Make an equality with exactly one operator", text(first, R.id.text_view_description));
    }

    @Test
    public void equalityUnlocksTheCurrentBronzeOneForGood() {
        AchievementManager manager = AchievementManager.getInstance();
        Board board = new Board(5, 1);
        assertFalse(manager.onEqualityDone(equality(board), board, 10, 0)); // tiers not active yet
        manager.onLevelCompleted(2, 1);
        // true means that this call completed an achievement.
        assertTrue(manager.onEqualityDone(equality(board), board, 10, 0));

        // Pass 0 reads the screen through the manager that saw the equality, and pass 1 through a
        // new manager built from the stored preferences.
        for (int pass = 0; pass < 2; pass++) {
            View row = openScreen().getAdapter().getView(1, null, null);
            assertEquals("100 %", text(row, R.id.achievement_percent));
            assertEquals("You made an equality with one operator", text(row, R.id.text_view_description));
            // A new manager reads the same preferences, as after a restart
            AchievementManager.instance_ = null;
            AchievementManager.getInstance().setContext(app);
        }
        // Activation of the tiers is also read back from the preferences.
        assertTrue(AchievementManager.getInstance().areAchievementsActivated());
    }

    @Test
    public void theFirstTwentyFivePrimesAreAllNeeded() {
        AchievementManager manager = AchievementManager.getInstance();
        manager.onLevelCompleted(2, 1);
        Achievement primes = null;
        // Every gold achievement before the primes one is marked as completed, which leaves the
        // primes one next in the tier.
        for (Achievement golden : manager.getAchievements(AchievementCategory.ACHIEVE_CATEGORY_GOLDEN)) {
            if (golden instanceof Ach25PrimeNumbers) {
                primes = golden;
                break;
            }
            golden.setCompletion(100);
        }
        Board board = new Board(5, 1);
        // These are the 25 primes below 100 in a shuffled order. Completion must stay at 0 until
        // the last one, 29, is made, so all 25 are needed and no partial progress is shown.
        for (int prime : new int[] { 31, 37, 41, 43, 47, 53, 59, 61, 67, 71, 73, 79, 83, 89, 97, 2, 3, 5, 7, 11, 13, 17, 19, 23, 29 }) {
            assertEquals(0, primes.getCompletion());
            // Each equality is prime + 0 = prime, so its value is the prime itself.
            manager.onEqualityDone(equality(board, String.valueOf(prime), "+", "0", "=", String.valueOf(prime)), board, 10, 0);
        }
        assertEquals(100, primes.getCompletion());
    }

    @Test
    public void completedBronzeCategoryUnlocksMoreUndos() {
        AchievementManager manager = AchievementManager.getInstance();
        manager.onLevelCompleted(2, 1);
        List<Achievement> bronze = manager.getAchievements(AchievementCategory.ACHIEVE_CATEGORY_BRONZE);
        // Every bronze achievement but the last is marked as completed.
        for (int i = 0; i < bronze.size() - 1; i++)
            bronze.get(i).setCompletion(100);
        // The last one, the first ten primes, has found all but 5
        for (int prime : new int[] { 2, 3, 7, 11, 13, 17, 19, 23, 29 })
            app.getSharedPreferences("AchievementManager", Context.MODE_PRIVATE).edit()
                    .putBoolean("ACH_10_PRIME_NUMBERS_" + prime, true).commit();
        ToolManager tools = ToolManager.getInstance();
        // -1 means that the tool is not owned.
        assertEquals(-1, tools.isToolOwned(ToolManager.ToolType.TOOL_MORE_UNDOS));
        // A game in progress, whose strip shows the last bronze achievement
        GameLevel level = RandomCollection.getInstance().getSlot(1).getGameLevel(1);
        level.restartGame(new GameFactory().createRandom(1, 8, 8));
        // The undo count is read before the reward so that the added undos can be measured.
        int undos = level.getCurrent().getMovements().getRemaining(MovementType.MOVEMENT_TYPE_UNDO);
        assertSame(bronze.get(bronze.size() - 1), manager.getCurrent(AchievementCategory.ACHIEVE_CATEGORY_BRONZE));

        Board board = new Board(5, 1);
        assertTrue(manager.onEqualityDone(equality(board), board, 10, 0));
        // The game gets the extra undos once, however often the category is reported
        tools.onAchievementsCompleted(AchievementCategory.ACHIEVE_CATEGORY_BRONZE);
        // Seven more undos than before the bronze tier was finished.
        assertEquals(undos + 7, level.getCurrent().getMovements().getRemaining(MovementType.MOVEMENT_TYPE_UNDO));
        // The next level's strip slides the finished bronze one out and leaves its slot empty
        Intent starting = new Intent(app, StartingLevelPanel.class).putExtra("game_slot", 1).putExtra("game_level", 1);
        // Opens the starting panel for slot 1, level 1.
        StartingLevelPanel panel = Robolectric.buildActivity(StartingLevelPanel.class, starting).setup().get();
        // Lets the strip's animation run to its end.
        GameTest.idle(3000);
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.achievement_bronze_holder).getVisibility());
        assertEquals(100, bronze.get(bronze.size() - 1).getCompletion());
        // Once owned, isToolOwned gives the tool's ordinal; the hammer stays at -1, so only the
        // bronze reward was granted.
        assertEquals(ToolManager.ToolType.TOOL_MORE_UNDOS.ordinal(), tools.isToolOwned(ToolManager.ToolType.TOOL_MORE_UNDOS));
        assertEquals(-1, tools.isToolOwned(ToolManager.ToolType.TOOL_HAMMER));
        // Bronze has no next achievement once all of them are done, while silver's next is its
        // first.
        assertNull(manager.getNext(AchievementCategory.ACHIEVE_CATEGORY_BRONZE));
        assertSame(manager.getAchievements(AchievementCategory.ACHIEVE_CATEGORY_SILVER).get(0),
                manager.getNext(AchievementCategory.ACHIEVE_CATEGORY_SILVER));
    }
}
