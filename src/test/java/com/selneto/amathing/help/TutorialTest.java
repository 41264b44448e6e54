/*
 * Drives the tutorial activity under Robolectric by clicking its next button and tapping tiles on
 * the small boards embedded in its pages. It then reads back page titles, counters, the dialogs
 * the tutorial launches and the activity's result code. setUp hands both singletons the
 * application context before the activity is built. settle, exchange, text, next and dialog wrap
 * the repeated steps, and every page turn and every exchange ends with the same fixed wait.
 */
package com.selneto.amathing.help;

import static com.selneto.amathing.game.GameTest.idle;
import static com.selneto.amathing.game.GameTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selneto.amathing.R;
import com.selneto.amathing.SoundManager;
import com.selneto.amathing.common.AcceptDialog;
import com.selneto.amathing.game.BoardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    TutorialView tutorial;

    @Before
    public void setUp() {
        TutorialManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        SoundManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        // setup() runs the activity through create, start and resume in one call, so the managers
        // have to hold a context before this line.
        tutorial = Robolectric.buildActivity(TutorialView.class).setup().get();
    }

    /** Lets the pager and the board animations run to their end. */
    void settle() {
        // One fixed 4000 ms wait covers every page turn and every exchange, so a longer animation
        // would need a larger figure here.
        idle(4000);
    }

    /** Taps two tiles of a 5x4 tutorial board, one after the other. */
    void exchange(int boardId, int c1, int r1, int c2, int r2) {
        // The board id names a FrameLayout whose first child is the TutorialPlayer, and its
        // boardView_ is the view that receives the taps.
        BoardView board = ((TutorialPlayer) ((FrameLayout) tutorial.findViewById(boardId)).getChildAt(0)).boardView_;
        // The board is 5 columns by 4 rows, and each tap lands at a cell's centre. For example, a
        // 500x400 board gives w=100 and h=100, so tile (2,1) is tapped at (250,150).
        float w = board.getWidth() / 5f, h = board.getHeight() / 4f;
        tap(board, (c1 + .5f) * w, (r1 + .5f) * h);
        // The second tap comes only after 500 ms of looper time, so the two touches reach the
        // board as separate selections.
        idle(500);
        tap(board, (c2 + .5f) * w, (r2 + .5f) * h);
        settle();
    }

    String text(int id) {
        return ((TextView) tutorial.findViewById(id)).getText().toString();
    }

    void next() {
        tutorial.findViewById(R.id.tutorial_next).performClick();
        settle();
    }

    Intent dialog(String body) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each dialog call
        // checks one launch. A later assertNull therefore proves that no further launch happened.
        Intent next = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(AcceptDialog.class.getName(), next.getComponent().getClassName());
        assertEquals(body, next.getStringExtra("body_text"));
        return next;
    }

    @Test
    public void lockedCloseExplainsItselfAndTheLastPageCompletesTheTutorial() {
        View close = tutorial.findViewById(R.id.tutorial_close_button);
        // A raw touch, not performClick, is what the locked close button answers with its
        // explanation while the tutorial is unfinished.
        tap(close, 5, 5);
        // Runs the work posted on the main looper so the dialog launch is recorded before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        dialog(tutorial.getString(R.string.tutorial_you_must_complete_the_tutorial_in_order_to_close));
        assertFalse(tutorial.isFinishing());
        // Refusing to close leaves the activity running, with no result set yet.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tutorial).getResultCode());

        // Four page turns reach the rules page without marking the tutorial complete. The fifth
        // turn shows the last page, hides next, records completion and sets RESULT_OK.
        for (int page = 1; page <= 4; page++) next();
        assertFalse(TutorialManager.getInstance().isTutorialCompleted());
        assertEquals(tutorial.getString(R.string.rules_howto_how_to_play), text(R.id.tutorial_title));
        next();
        assertEquals(tutorial.getString(R.string.tutorial_good_luck_good_luck), text(R.id.tutorial_title));
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.tutorial_next).getVisibility());
        // SelectGameMenu starts a new game without the tutorial from now on
        assertTrue(TutorialManager.getInstance().isTutorialCompleted());
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
        // Once the tutorial is complete, the same button finishes the activity.
        close.performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void playableBoardsAnswerRightAndWrongExchangesAndTheExchangeBoardTurnsThePage() {
        // One page turn leads from the first page to the exchange page, whose counter starts at 9.
        next();
        assertEquals(tutorial.getString(R.string.tutorial_exchange_exchange), text(R.id.tutorial_title));
        assertEquals("9", text(R.id.tutorial_exchange_remaining));
        exchange(R.id.tutorial_exchange_board, 0, 1, 2, 1);   // tiles apart: explained, not spent
        dialog(tutorial.getString(R.string.tutorial_exchange_the_exchange_only_works));
        assertEquals("9", text(R.id.tutorial_exchange_remaining));
        exchange(R.id.tutorial_exchange_board, 4, 0, 4, 1);   // 1+2=3
        assertEquals("8", text(R.id.tutorial_exchange_remaining));
        // The first equality gives no feedback dialog. Only the second equality on this board
        // launches one.
        assertNull(shadowOf(tutorial).getNextStartedActivity());
        exchange(R.id.tutorial_exchange_board, 2, 3, 3, 3);   // 5=5, the second equality
        dialog(tutorial.getString(R.string.tutorial_exchange_very_good));
        // The player asks for a result with TUTORIAL_PLAY_DONE, and the test hands back RESULT_OK
        // itself. That answer is what turns the page to the battery page.
        ShadowActivity.IntentForResult done = shadowOf(tutorial).getNextStartedActivityForResult();
        assertEquals(TutorialPlayer.TUTORIAL_PLAY_DONE, done.requestCode);
        shadowOf(tutorial).receiveResult(done.intent, Activity.RESULT_OK, null);
        settle();
        assertEquals(tutorial.getString(R.string.tutorial_battery_battery), text(R.id.tutorial_title));

        // One equality takes the battery counter from 35 to 25 and puts its image at level 2. A
        // non-adjacent pair leaves the counter unchanged.
        assertEquals("35", text(R.id.tutorial_battery_points));
        exchange(R.id.tutorial_battery_board, 0, 0, 3, 0);    // tiles apart: ignored
        assertEquals("35", text(R.id.tutorial_battery_points));
        exchange(R.id.tutorial_battery_board, 2, 0, 3, 0);    // 3=3 charges the battery
        assertEquals("25", text(R.id.tutorial_battery_points));
        assertEquals(2, ((ImageView) tutorial.findViewById(R.id.tutorial_battery_image)).getDrawable().getLevel());

        next();
        assertEquals(tutorial.getString(R.string.others_tiles), text(R.id.tutorial_title));
        exchange(R.id.tutorial_tiles_board, 0, 0, 3, 0);      // tiles apart: ignored
        // On the tiles page the counter goes from 9 to 8 with the 16=16 equality, and no dialog
        // follows.
        assertEquals("9", text(R.id.tutorial_tiles_points));
        exchange(R.id.tutorial_tiles_board, 4, 2, 4, 3);      // 16=16
        assertEquals("8", text(R.id.tutorial_tiles_points));
        assertNull(shadowOf(tutorial).getNextStartedActivity());
    }
}
