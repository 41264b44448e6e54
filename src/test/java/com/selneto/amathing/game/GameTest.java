/*
 * Robolectric checks of a game played through the real screens. A slot menu starts the game, the
 * starting panel is answered, and a fixed board is loaded from CSV. Taps on the board view then
 * make exchanges, undos, wildcard values and fusions. setUp prepares the managers as at start-up
 * and runs AsyncTask work inline, so saves are finished before the next step. The helpers open a
 * game (play, newGame), send touches (tap), advance the main looper's clock (idle) and read the
 * board and text views back (row, text). initManagers, idle, tap and text are public, and other
 * test classes use some of them.
 */
package com.selneto.amathing.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selneto.amathing.R;
import com.selneto.amathing.SoundManager;
import com.selneto.amathing.achieve.AchievementManager;
import com.selneto.amathing.help.TutorialManager;
import com.selneto.amathing.help.TutorialView;
import com.selneto.amathing.level.RandomCollection;
import com.selneto.amathing.level.StatusDatabase;
import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.GameFactory;
import com.selneto.amathing.model.Movements;
import com.selneto.amathing.model.Movements.MovementType;
import com.selneto.amathing.model.Objectives.ObjectiveType;
import com.selneto.amathing.model.Score.ScoreIndicators;
import com.selneto.amathing.model.Tile;
import com.selneto.amathing.stats.ScoreHistory;
import com.selneto.amathing.tools.ToolManager;
import com.selneto.amathing.tools.ToolManager.ToolType;
import com.selneto.amathing.achieve.AchievementManager.AchievementCategory;
import com.selneto.amathing.common.YesNoDialog;

import java.time.Duration;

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
public class GameTest {

    // Row 7 reads 3 + = 4 7: exchanging its third and fourth tiles makes 3+4=7. Stuck tiles above
    // it keep the holes from being filled with random tiles, and a lone = elsewhere keeps the
    // level from being over.
    public static final String BOARD = ",,,,,,,=," + ",,,,,,,,".repeat(5) + "F,F,F,F,F,,,," + "3,+,=,4,7,,,";
    // The same with a wildcard where the 4 goes
    static final String WILDCARD_BOARD = BOARD.replace("3,+,=,4,7", "3,+,W,=,7");

    Context context;

    /** The calls SplashScreen's task makes, but for the puzzles'; returns the database they use. */
    public static StatusDatabase initManagers(Context context) {
        // One database serves both the slots and the score history.
        StatusDatabase database = new StatusDatabase(context);
        RandomCollection.getInstance().setDatabase(database);
        ScoreHistory.getInstance().setDatabase(database);
        ToolManager.getInstance().setContext(context);
        AchievementManager.getInstance().setContext(context);
        TutorialManager.getInstance().setContext(context);
        SoundManager.getInstance().setContext(context);
        return database;
    }

    @Before
    public void setUp() {
        // The slot's saves run at once instead of on a background thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        initManagers(context);
    }

    public static void idle(long millis) {
        // idleFor moves the looper's clock forward and runs everything due by then, so animations
        // and delayed posts up to millis finish without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the game that the slot menu started, closes its starting panel and lets the tiles land. */
    static ActivityController<GameActivity> play(Intent start, String csv) {
        // -1 keeps the level's own equality objective.
        return play(start, csv, -1);
    }

    /** As above; equalities >= 0 sets how many equalities the level asks for. */
    static ActivityController<GameActivity> play(Intent start, String csv, int equalities) {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, start).setup();
        GameActivity game = controller.get();
        // As soon as it is set up, the game starts the starting panel for a result; the check
        // fails if it opened anything else first.
        IntentForResult starting = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(StartingLevelPanel.class.getName(), starting.intent.getComponent().getClassName());
        if (csv != null) {
            // The CSV board replaces the level's generated board while the starting panel is still
            // open, so play begins on it.
            game.level_.getCurrent().setBoard(new GameFactory().createFromCSV(8, 8, csv));
        }
        if (equalities >= 0) {
            game.level_.getCurrent().getObjectives().setObjective(ObjectiveType.OBJECTIVE_TYPE_EQUALITIES, equalities);
        }
        // Answers the panel with the level id as its result code; the 3 s of looper time
        // afterwards covers the landing animation.
        shadowOf(game).receiveResult(starting.intent, game.level_.getLevelId(), null);
        idle(3000);
        return controller;
    }

    /** Starts a new game in slot 1 from the slot menu; the tutorial is already done. */
    ActivityController<GameActivity> newGame(String csv) {
        // Marking the tutorial as done skips the tutorial screen, which the slot menu otherwise
        // opens first for a new player.
        TutorialManager.getInstance().setTutorialCompleted();
        SelectGameMenu menu = Robolectric.buildActivity(SelectGameMenu.class).setup().get();
        menu.findViewById(R.id.random_menu_slot1_new).performClick();
        return play(shadowOf(menu).getNextStartedActivity(), csv);
    }

    /** Puts a finger down on the view at x, y and lifts it 50 ms later. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time, so they form one gesture. 50 ms is well under the
        // long-press timeout, so it counts as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void tap(GameActivity game, int col, int row) {
        BoardView board = game.gameView_.boardView_;
        // The board has 8 columns of equal width; cells are taken as square, so rows use the same
        // size.
        float cell = board.getWidth() / 8f;
        // Taps the centre of the cell: column 2, row 7 on a 400 px board is at (125, 375).
        tap(board, (col + 0.5f) * cell, (row + 0.5f) * cell);
        // Gives the tap's effect 400 ms of looper time before the next step.
        idle(400);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String row(GameActivity game, int row) {
        Board board = game.level_.getCurrent().getBoard();
        StringBuilder s = new StringBuilder();
        for (int col = 0; col < 8; col++) {
            // Each symbol is followed by _ if the tile is a hole, then by a space; so five holes
            // with empty symbols read "_ _ _ _ _".
            s.append(board.getTile(col, row).getSymbol()).append(board.getTile(col, row).getType() == Tile.TileType.TILE_TYPE_HOLE ? "_" : "").append(' ');
        }
        return s.toString().trim();
    }

    /** Exchanges the = and the 4 of row 7 by tapping them, and waits for the equality to go. */
    public static void exchangeForThreePlusFour(GameActivity game) {
        // Column 2 of row 7 holds the = and column 3 holds the 4.
        tap(game, 2, 7);
        tap(game, 3, 7);
        // 6 s covers the exchange, the removal of the equality and its scoring.
        idle(6000);
    }

    @Test
    public void newGameFromTheSlotMenuShowsAnEightByEightBoard() {
        SelectGameMenu menu = Robolectric.buildActivity(SelectGameMenu.class).setup().get();
        // On a fresh install, slot 1 shows its label and has nothing to continue.
        assertEquals("Game 1", text(menu, R.id.random_menu_label_game1));
        assertEquals(false, menu.findViewById(R.id.random_menu_slot1_continue).isEnabled());
        menu.findViewById(R.id.random_menu_slot1_new).performClick();
        // A new player goes through the tutorial first
        IntentForResult tutorial = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(TutorialView.class.getName(), tutorial.intent.getComponent().getClassName());
        // An OK from the tutorial lets the menu go on to start the game.
        shadowOf(menu).receiveResult(tutorial.intent, Activity.RESULT_OK, null);
        Intent start = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), start.getComponent().getClassName());

        GameActivity game = play(start, null).get();
        BoardView board = game.gameView_.boardView_;
        // 8 by 8 gives 64 tile views, one per cell.
        assertEquals(64, board.getChildCount());
        Board model = game.level_.getCurrent().getBoard();
        for (int p = 0; p < 64; p++) {
            Tile tile = model.getTile(p);
            assertNotNull(tile);
            // Position p in the model is bound to tile view p.
            assertEquals(tile, board.tileViews_.get(p).getTile());
            assertEquals(tile.getSymbol(), board.tileViews_.get(p).tileValue_.getText().toString());
        }
        // The last tile's right edge meets the board's, so the grid fills the board's width.
        assertEquals(board.getWidth(), board.tileViews_.get(63).getRight());
        assertEquals("1", text(game, R.id.game_scorer_level_value));
        // Level 1 starts with 10 exchanges and asks for 3 equalities.
        assertEquals("10", text(game, R.id.game_scorer_exchange_value));
        assertEquals("3", text(game, R.id.game_scorer_eq_value));
        // Level 1 takes equalities of 3 tiles or more
        assertEquals("3", text(game, R.id.game_scorer_minlength_value));
    }

    @Test
    public void anExchangeThatMakesAnEqualityScoresIt() {
        GameActivity game = newGame(BOARD).get();
        exchangeForThreePlusFour(game);

        // 5 tiles * 2 + their points (1 + 2 + 1 + 1 + 1)
        assertEquals(16, game.level_.getCurrent().getScore().getValue(ScoreIndicators.SCORE_INDICATOR_POINTS));
        assertEquals("16", text(game, R.id.game_scorer_score_value));
        // The exchange spent one of the 10, and the equality leaves 2 of the 3 still to make.
        assertEquals("9", text(game, R.id.game_scorer_exchange_value));
        assertEquals("2", text(game, R.id.game_scorer_eq_value));
        // 16 of the 30 points that recharge the exchanges
        assertEquals(5, ((ImageView) game.findViewById(R.id.game_scorer_exchange_battery)).getDrawable().getLevel());
        // 14 is what remains before a recharge: 30 - 16.
        assertEquals("14", text(game, R.id.game_scorer_exchanges_battery_num));
        // The exchanges-made indicator counts this one move.
        assertEquals(1, game.level_.getCurrent().getScore().getValue(ScoreIndicators.SCORE_INDICATOR_EXCHANGES_MADE));
        // The equality went to the equality bar and left holes on the board
        assertEquals(5, game.gameView_.equalityBar_.tileHolder_.getChildCount());
        assertEquals("_ _ _ _ _", row(game, 7));
        assertEquals(false, game.level_.getCurrent().isOver());
    }

    @Test
    public void undoRestoresTheBoardBeforeTheMove() {
        GameActivity game = newGame(BOARD).get();
        exchangeForThreePlusFour(game);

        game.findViewById(R.id.toppanel_undo).performClick();
        // Undo first asks for confirmation in UndoDialog and passes how many undos are left, 3
        // before this one is spent.
        IntentForResult undo = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(UndoDialog.class.getName(), undo.intent.getComponent().getClassName());
        assertEquals(3, undo.intent.getIntExtra("remaining_undos", 0));
        // RESULT_OK confirms the undo.
        shadowOf(game).receiveResult(undo.intent, Activity.RESULT_OK, null);
        // 2 s of looper time for the tiles to move back.
        idle(2000);

        // Row 7 is back as it started, with the holes refilled by the original tiles.
        assertEquals("3 + = 4 7", row(game, 7));
        // Tile views 58 and 59 are row 7, columns 2 and 3 (7 × 8 + 2 and 7 × 8 + 3), so the views
        // were redrawn too, not only the model.
        assertEquals("=", game.gameView_.boardView_.tileViews_.get(58).tileValue_.getText().toString());
        assertEquals("4", game.gameView_.boardView_.tileViews_.get(59).tileValue_.getText().toString());
        // Score and exchanges go back to 0 and 10, and the undo count drops from 3 to 2.
        assertEquals("0", text(game, R.id.game_scorer_score_value));
        assertEquals("10", text(game, R.id.game_scorer_exchange_value));
        assertEquals(2, game.level_.getCurrent().getMovements().getRemaining(MovementType.MOVEMENT_TYPE_UNDO));
    }

    @Test
    public void continueBringsBackTheSameBoardAndScore() {
        ActivityController<GameActivity> controller = newGame(BOARD);
        exchangeForThreePlusFour(controller.get());
        String[] rows = new String[8];
        // Keeps the board row by row as text, to compare after reloading.
        for (int r = 0; r < 8; r++) rows[r] = row(controller.get(), r);
        // Leaving the game saves it
        controller.pause().stop().destroy();
        // Read the slots again from the database, as a new run of the app would
        RandomCollection.getInstance().setDatabase(new StatusDatabase(context));

        SelectGameMenu menu = Robolectric.buildActivity(SelectGameMenu.class).setup().get();
        // After the reload, slot 1 offers Continue and shows the level it reached.
        assertEquals(true, menu.findViewById(R.id.random_menu_slot1_continue).isEnabled());
        assertEquals("Level 1", text(menu, R.id.random_menu_level_game1));
        menu.findViewById(R.id.random_menu_slot1_continue).performClick();
        GameActivity game = play(shadowOf(menu).getNextStartedActivity(), null).get();

        // The same rows come back, so holes and tiles were stored and read back in place.
        for (int r = 0; r < 8; r++) assertEquals(rows[r], row(game, r));
        assertEquals("16", text(game, R.id.game_scorer_score_value));
        assertEquals("9", text(game, R.id.game_scorer_exchange_value));
    }

    @Test
    public void continueEnabledOnReturnToTheSlotMenuTakesTheButtonsTextColour() {
        TutorialManager.getInstance().setTutorialCompleted();
        ActivityController<SelectGameMenu> menu = Robolectric.buildActivity(SelectGameMenu.class).setup();
        Button slot1Continue = menu.get().findViewById(R.id.random_menu_slot1_continue);
        // A disabled Continue is drawn in opaque dark grey, 0xFF404040.
        assertEquals(0xFF404040, slot1Continue.getCurrentTextColor());
        menu.get().findViewById(R.id.random_menu_slot1_new).performClick();
        // The menu is paused while the game runs and resumed afterwards, as when a player returns
        // from the game.
        menu.pause();
        ActivityController<GameActivity> game = play(shadowOf(menu.get()).getNextStartedActivity(), BOARD);
        exchangeForThreePlusFour(game.get());
        game.pause().stop().destroy();

        // On resume the menu must enable Continue and give it the button text colour from the
        // resources.
        menu.resume();
        assertEquals(true, slot1Continue.isEnabled());
        assertEquals(context.getResources().getColor(R.color.main_menu_button_color), slot1Continue.getCurrentTextColor());
    }

    @Test
    public void aWildcardTakesTheValueTypedOnTheKeypad() {
        GameActivity game = newGame(WILDCARD_BOARD).get();
        // A double tap on the wildcard opens the keypad
        BoardView board = game.gameView_.boardView_;
        float cell = board.getWidth() / 8f;
        long now = SystemClock.uptimeMillis();
        // Column 2 of row 7 is where WILDCARD_BOARD puts the W.
        float x = 2.5f * cell, y = 7.5f * cell;
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
        // The second tap comes 120 ms after the first, close enough to count as a double tap.
        board.dispatchTouchEvent(MotionEvent.obtain(now + 120, now + 120, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now + 120, now + 160, MotionEvent.ACTION_UP, x, y, 0));
        IntentForResult keypadStart = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(ExchangeActivity.class.getName(), keypadStart.intent.getComponent().getClassName());

        ExchangeActivity keypad = Robolectric.buildActivity(ExchangeActivity.class, keypadStart.intent).setup().get();
        // Typing 4 shows it on the keypad's display, and enter confirms it.
        keypad.findViewById(R.id.input_key_4).performClick();
        assertEquals("4", text(keypad, R.id.input_lcd));
        keypad.findViewById(R.id.input_key_enter).performClick();
        // 2 s of looper time for the keypad to finish.
        idle(2000);
        assertEquals(true, keypad.isFinishing());
        // Passes the keypad's result code and data back to the game by hand.
        shadowOf(game).receiveResult(keypadStart.intent, shadowOf(keypad).getResultCode(), shadowOf(keypad).getResultIntent());
        // 6 s for the resulting equality to be found, removed and scored.
        idle(6000);

        // The wildcard counts as used. Setting its value also spent an exchange (10 down to 9),
        // and 3+4=7 scores 16 as in the plain exchange case.
        assertEquals(1, game.level_.getCurrent().getScore().getValue(ScoreIndicators.SCORE_INDICATOR_WILDCARD_TILES_USED));
        assertEquals("9", text(game, R.id.game_scorer_exchange_value));
        assertEquals("16", text(game, R.id.game_scorer_score_value));
        // The third tile of the equality in the bar is the wildcard, which now shows 4.
        assertEquals("4", ((TileView) game.gameView_.equalityBar_.tileHolder_.getChildAt(2)).getTile().getSymbol());
    }

    @Test
    public void aCompletedLevelLeadsToTheNextAndTheSlotMenuOffersToStartThere() {
        TutorialManager.getInstance().setTutorialCompleted();
        SelectGameMenu menu = Robolectric.buildActivity(SelectGameMenu.class).setup().get();
        menu.findViewById(R.id.random_menu_slot1_new).performClick();
        // The objective is 1 equality, so the first equality made completes the level.
        GameActivity game = play(shadowOf(menu).getNextStartedActivity(), BOARD, 1).get();
        exchangeForThreePlusFour(game);

        IntentForResult ending = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(EndingLevelPanel.class.getName(), ending.intent.getComponent().getClassName());
        // The ending panel answers with result 1, and the game goes on to the next level's
        // starting panel.
        shadowOf(game).receiveResult(ending.intent, 1, null);
        assertEquals(StartingLevelPanel.class.getName(), shadowOf(game).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(2, game.level_.getLevelId());
        // The highest level reached in slot 1 is kept in SelectGameMenu's preferences; the default
        // of 1 would fail the check.
        assertEquals(2, context.getSharedPreferences("SelectGameMenu", Context.MODE_PRIVATE).getInt("max_level_reached_slot_1", 1));

        // Back in the slot menu the game is at level 2, and a new game there may start at level 2
        ToolManager.getInstance().getTool(ToolType.TOOL_START_AT).onAchievementsCompleted(AchievementCategory.ACHIEVE_CATEGORY_GOLDEN);
        SelectGameMenu again = Robolectric.buildActivity(SelectGameMenu.class).setup().get();
        assertEquals("Level 2", text(again, R.id.random_menu_level_game1));
        again.findViewById(R.id.random_menu_slot1_new).performClick();
        // Starting over in a slot that holds a game asks first, and OK goes on.
        IntentForResult sure = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(YesNoDialog.class.getName(), sure.intent.getComponent().getClassName());
        shadowOf(again).receiveResult(sure.intent, Activity.RESULT_OK, null);
        Intent gotoLevel = shadowOf(again).getNextStartedActivity();
        assertEquals(GotoLevelMenu.class.getName(), gotoLevel.getComponent().getClassName());
        // max_level is the highest level reached in the slot, 2.
        assertEquals(2, gotoLevel.getIntExtra("max_level", 0));
    }

    @Test
    public void aFusionWhoseHolesFillFromAboveSpendsAFusion() {
        // The bottom row holds only 1 + 2, and row 0 holds a lone =, so the holes left by the
        // fusion fill with tiles falling from above.
        GameActivity game = newGame(",,,,,,,=," + ",,,,,,,,".repeat(6) + "1,+,2,,,,,").get();
        Movements movements = game.level_.getCurrent().getMovements();
        // Two fusions are available, so spending one leaves 1.
        movements.setRemaining(MovementType.MOVEMENT_TYPE_FUSION, 2);
        // The pinch over 1+2 ends in the controller's fusion handler
        game.gameView_.onFusion(true, 0, 7, 2, 7);
        // 4 s for the fusion and for the holes to fill.
        idle(4000);

        // 1+2 became a 3 at the fusion's first cell, column 0 of row 7.
        assertEquals("3", game.level_.getCurrent().getBoard().getTile(0, 7).getSymbol());
        assertEquals(1, movements.getRemaining(MovementType.MOVEMENT_TYPE_FUSION));
        // The scorer shows the one fusion left, and the score counts one fusion made.
        assertEquals("1", text(game, R.id.game_scorer_fusion_value));
        assertEquals(1, game.level_.getCurrent().getScore().getValue(ScoreIndicators.SCORE_INDICATOR_FUSIONS_MADE));
    }
}
