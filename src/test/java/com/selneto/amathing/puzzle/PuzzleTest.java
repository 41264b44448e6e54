/*
 * Checks the puzzle packs from the assets and their unlock order, and that the menu button for a
 * level starts GameActivity with the pack and level. It also checks that a tampered puzzle file is
 * reported invalid, that packs load under a locale that writes other digits, and a full lose, undo
 * and solve run on the game screen. setUp points the collection at a StatusDatabase on the test's
 * application before any test reads it. nextPanel polls the game's launches for one panel class,
 * and answer builds that panel, clicks a button and passes its result back to the game.
 */
package com.selneto.amathing.puzzle;

import static com.selneto.amathing.game.GameTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selneto.amathing.R;
import com.selneto.amathing.StartTest;
import com.selneto.amathing.achieve.AchievementManager;
import com.selneto.amathing.game.EndingPuzzlePanel;
import com.selneto.amathing.game.GameActivity;
import com.selneto.amathing.game.GameOverPuzzlePanel;
import com.selneto.amathing.game.GameView;
import com.selneto.amathing.game.StartingPuzzlePanel;
import com.selneto.amathing.level.PuzzleCollection;
import com.selneto.amathing.level.PuzzleLevel;
import com.selneto.amathing.level.PuzzlePack;
import com.selneto.amathing.level.StatusDatabase;
import com.selneto.amathing.model.GameFactory;
import com.selneto.amathing.SoundManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own application, so the singleton is rebound here before it is read.
        PuzzleCollection.getInstance().setDatabase(new StatusDatabase(app), app);
        AchievementManager.getInstance().setContext(app);
        SoundManager.getInstance().setContext(app);
    }

    /** The puzzle buttons of a pack's page in the menu. */
    static ArrayList<Button> puzzleButtons(View view, String pack) {
        ArrayList<Button> found = new ArrayList<Button>();
        // A pack's grid carries its PuzzlePack as the tag. Each child of a matching grid holds a
        // button with id puzzle_button_button. Any other view group, including a grid of another
        // pack, is searched through its children.
        if (view instanceof PuzzleGrid && ((PuzzlePack) view.getTag()).getNameId().equals(pack)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.add((Button) ((ViewGroup) view).getChildAt(i).findViewById(R.id.puzzle_button_button));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(puzzleButtons(((ViewGroup) view).getChildAt(i), pack));
            }
        }
        return found;
    }

    @Test
    public void packsLoadOpenInTurn() throws Exception {
        PuzzleCollection puzzles = PuzzleCollection.getInstance();
        // Packs are counted from position 1, so positions 1 and 2 are the only two.
        assertEquals(2, puzzles.getNumPacks());
        PuzzlePack newton = puzzles.getPackByPos(1), fermat = puzzles.getPackByPos(2);
        assertEquals("newton", newton.getNameId());
        assertEquals(3, fermat.getNumLevels());
        assertFalse(puzzles.isPackLocked(newton));
        assertTrue(puzzles.isPackLocked(fermat));

        PuzzleMenu menu = Robolectric.buildActivity(PuzzleMenu.class,
                new Intent(app, PuzzleMenu.class).putExtra("dialog_mode", false)).setup().get();
        View screen = menu.getWindow().getDecorView();
        // The first button of a locked pack is expected to carry no tag.
        assertNull(puzzleButtons(screen, "fermat").get(0).getTag());
        ArrayList<Button> buttons = puzzleButtons(screen, "newton");
        assertEquals(3, buttons.size());
        assertEquals("1", buttons.get(0).getText().toString());
        // The label "1" maps to game_level 1, so level numbers are 1-based in the launch intent.
        buttons.get(0).performClick();
        Intent game = StartTest.nextStarted(menu);
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("newton", game.getStringExtra("game_pack"));
        assertEquals(1, game.getIntExtra("game_level", 0));

        // Levels 1 and 3 of newton's three are done while level 2 is not, and fermat still
        // unlocks. So unlocking does not require every level of the previous pack.
        newton.getGameLevel(1).setDone();
        newton.getGameLevel(3).setDone();
        assertFalse(puzzles.isPackLocked(fermat));
    }

    @Test
    public void aPuzzleWhoseContentDoesNotMatchItsSignatureIsInvalid() throws Exception {
        // The \A delimiter makes the whole asset stream a single token, which reads the file into
        // one string.
        String file = new Scanner(app.getAssets().open("puzzles_free/1-newton/puzzle-01.plist")).useDelimiter("\\A").next();
        assertFalse(new GameFactory().createFromXML(new ByteArrayInputStream(file.getBytes())).isInvalid());
        // A one-digit change in the board data is expected to break the signature, so the check
        // covers the puzzle content.
        String changed = file.replace(",2,+,", ",3,+,");
        assertTrue(new GameFactory().createFromXML(new ByteArrayInputStream(changed.getBytes())).isInvalid());
    }

    @Test
    public void packsLoadOnADeviceThatWritesOtherDigits() throws Exception {
        Locale locale = Locale.getDefault();
        // Under this locale, number formatting can produce non-ASCII digits, which is the case the
        // pack loading must cope with.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            // A first run on such a device
            StatusDatabase database = new StatusDatabase(app);
            // Emptying puzzle_levels makes the collection rebuild its level records as on a first
            // run, now under that locale.
            database.get().execSQL("DELETE FROM puzzle_levels");
            PuzzleCollection.getInstance().setDatabase(database, app);
            PuzzlePack newton = PuzzleCollection.getInstance().getPack("newton");
            assertEquals(3, newton.getNumLevels());
            PuzzleLevel first = (PuzzleLevel) newton.getGameLevel(1);
            assertFalse(new GameFactory().createFromXML(first.getInputStream(app)).isInvalid());
        } finally {
            // Restored in finally because the default locale is global to the JVM and would leak
            // into later tests.
            Locale.setDefault(locale);
        }
    }

    /** Lets the game screen's animations run until it opens a panel; returns that panel's intent. */
    static Intent nextPanel(Activity game, Class<?> panel) {
        // Polls at most 100 times at 200 ms, which is 20 seconds of looper time. Every intent it
        // takes off the queue that is not the wanted panel is dropped.
        for (int i = 0; i < 100; i++) {
            idle(200);
            Intent next = shadowOf(game).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(panel.getName())) {
                return next;
            }
        }
        throw new AssertionError(panel.getSimpleName() + " never opened");
    }

    /** Opens the panel, clicks one of its buttons and hands the panel's result to the game. */
    static void answer(Activity game, Intent panelIntent, Class<? extends Activity> panel, int button) {
        // The panel is built from the game's own intent, and clicking the button sets the panel's
        // result code.
        Activity shown = Robolectric.buildActivity(panel, panelIntent).setup().get();
        shown.findViewById(button).performClick();
        // receiveResult finds the request code by matching this intent against the game's earlier
        // startActivityForResult, so it must be the very intent the game sent.
        shadowOf(game).receiveResult(panelIntent, shadowOf(shown).getResultCode(), null);
    }

    @Test
    public void aPuzzleIsLostUndoneAndSolvedOnTheGameScreen() {
        // Mode 1 with a pack and a 1-based level opens that puzzle. The starting panel must be
        // continued before the board takes moves.
        Intent start = new Intent(app, GameActivity.class).putExtra("game_mode", 1)
                .putExtra("game_pack", "newton").putExtra("game_level", 1);
        GameActivity game = Robolectric.buildActivity(GameActivity.class, start).setup().get();
        answer(game, nextPanel(game, StartingPuzzlePanel.class), StartingPuzzlePanel.class, R.id.starting_puzzle_continue);
        // The GameView is the first child of the content frame.
        GameView view = (GameView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);

        // The only exchange, spent on the wrong tiles ("2" and "+"), ends the puzzle
        view.onTwoTilesSelected(1, 3, 2, 3);
        answer(game, nextPanel(game, GameOverPuzzlePanel.class), GameOverPuzzlePanel.class, R.id.gameover_puzzle_undo);

        // Undone: "=" and "1" swapped make 2+1=3
        view.onTwoTilesSelected(3, 3, 4, 3);
        Intent ending = nextPanel(game, EndingPuzzlePanel.class);
        PuzzlePack newton = PuzzleCollection.getInstance().getPack("newton");
        // The level is already marked done when the ending panel opens. Choosing play again keeps
        // it done and keeps the game screen open.
        assertTrue(newton.getGameLevel(1).isDone());
        answer(game, ending, EndingPuzzlePanel.class, R.id.ending_puzzle_playagain);
        assertTrue(newton.getGameLevel(1).isDone());
        assertFalse(game.isFinishing());
    }
}
