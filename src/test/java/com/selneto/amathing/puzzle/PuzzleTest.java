package com.selneto.amathing.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selneto.amathing.R;
import com.selneto.amathing.StartTest;
import com.selneto.amathing.achieve.AchievementManager;
import com.selneto.amathing.game.GameActivity;
import com.selneto.amathing.level.PuzzleCollection;
import com.selneto.amathing.level.PuzzlePack;
import com.selneto.amathing.level.StatusDatabase;
import com.selneto.amathing.model.GameFactory;
import com.selneto.amathing.SoundManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAssetList.class)
public class PuzzleTest {
    Application app;

    @Before
    public void setUp() {
        NamespaceSaxFactory.install();
        app = RuntimeEnvironment.getApplication();
        PuzzleCollection.getInstance().setDatabase(new StatusDatabase(app), app);
        AchievementManager.getInstance().setContext(app);
        SoundManager.getInstance().setContext(app);
    }

    /** The puzzle buttons of a pack's page in the menu. */
    static ArrayList<Button> puzzleButtons(View view, String pack) {
        ArrayList<Button> found = new ArrayList<Button>();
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
        assertEquals(2, puzzles.getNumPacks());
        PuzzlePack newton = puzzles.getPackByPos(1), fermat = puzzles.getPackByPos(2);
        assertEquals("newton", newton.getNameId());
        assertEquals(3, fermat.getNumLevels());
        assertFalse(puzzles.isPackLocked(newton));
        assertTrue(puzzles.isPackLocked(fermat));

        PuzzleMenu menu = Robolectric.buildActivity(PuzzleMenu.class,
                new Intent(app, PuzzleMenu.class).putExtra("dialog_mode", false)).setup().get();
        View screen = menu.getWindow().getDecorView();
        assertNull(puzzleButtons(screen, "fermat").get(0).getTag());
        ArrayList<Button> buttons = puzzleButtons(screen, "newton");
        assertEquals(3, buttons.size());
        assertEquals("1", buttons.get(0).getText().toString());
        buttons.get(0).performClick();
        Intent game = StartTest.nextStarted(menu);
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("newton", game.getStringExtra("game_pack"));
        assertEquals(1, game.getIntExtra("game_level", 0));

        newton.getGameLevel(1).setDone();
        newton.getGameLevel(3).setDone();
        assertFalse(puzzles.isPackLocked(fermat));
    }

    @Test
    public void aPuzzleWhoseContentDoesNotMatchItsSignatureIsInvalid() throws Exception {
        String file = new Scanner(app.getAssets().open("puzzles_free/1-newton/puzzle-01.plist")).useDelimiter("\\A").next();
        assertFalse(new GameFactory().createFromXML(new ByteArrayInputStream(file.getBytes())).isInvalid());
        String changed = file.replace(",2,+,", ",3,+,");
        assertTrue(new GameFactory().createFromXML(new ByteArrayInputStream(changed.getBytes())).isInvalid());
    }
}
