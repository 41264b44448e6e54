/*
 * Runs a small tutorial game: a full-size BoardView over board_, a BoardProcessor over the same
 * Board, and a chain that clears equalities one at a time. Subclasses set board_ before calling
 * createGame and start exchanges from selections. After each exchange they call findEqualities.
 * Each finished equality comes back through onBoardReady, which removes its tiles and plays the
 * next formula, or asks the view to fill holes when none are left.
 */
package com.selneto.amathing.help;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selneto.amathing.game.BoardView;
import com.selneto.amathing.game.engine.BoardProcessor;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;

import java.util.ArrayList;

public class TutorialPlayer extends RelativeLayout implements BoardView.BoardNotifications {
    /**
     * Request code that subclasses pass to startActivityForResult when they show their completion
     * dialog.
     */
    public final static int TUTORIAL_PLAY_DONE = 1;
    protected ArrayList<Formula> formulasFound_;
    protected BoardView boardView_;
    protected View equalityBar_;
    protected View scorer_;
    protected BoardProcessor processor_;
    protected Formula equalityInProgress_;
    protected int equalitiesTotal_;
    protected Board board_;
    protected Activity activity_;

    public TutorialPlayer(Activity activity) {
        super(activity);
        activity_ = activity;
    }

    public void createGame(View scorer) {
        boardView_ = new BoardView(getContext());
        // board_ must already be set by the subclass; the same Board object is handed to the
        // processor below.
        boardView_.setBoard(board_, null, null, true);
        boardView_.setController(this);
        boardView_.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(boardView_);

        //setup processor
        processor_ = new BoardProcessor();
        processor_.setBoard(board_);

        //create lists and such
        formulasFound_ = new ArrayList<Formula>();
        // The tutorial view itself is what executeEquality receives as the equality bar.
        equalityBar_ = this;
        scorer_ = scorer;

        // Counts equalities cleared; subclasses compare it with their goal at
        // TRANSITION_EXEC_FILLIN.
        equalitiesTotal_ = 0;
    }

    public void onSingleSelection(boolean enabled, int column, int row) {
    }

    @Override
    public void onInvalidSelection() {
    }

    @Override
    public void onTwoTilesSelected(int col1, int row1, int col2, int row2) {
    }

    @Override
    public void onExchangeValue(int column, int row) {
    }

    @Override
    public void onFlip(int c1, int r1, int c2, int r2) {
    }

    @Override
    public void onFusion(boolean firstFlip, int c1, int r1, int c2, int r2) {
    }

    @Override
    public void onDrag(BoardViewDrag dragCase, int columnOrigin, int rowOrigin, int columnNew, int rowNew) {
    }

    @Override
    public void onHammer(int c1, int r1) {
    }


    /**
     * Only the end of an equality animation is handled here; every other transition is ignored.
     */
    @Override
    public void onBoardReady(BoardViewTransition transitionType) {
        switch (transitionType) {
            case TRANSITION_EXEC_EQUALITY:
                equalitiesTotal_ += 1;
                // equalityInProgress_ was taken from the head of the list, so this drops the
                // formula just played before the next one is picked.
                formulasFound_.remove(equalityInProgress_);
                boardView_.removeTiles(equalityInProgress_);
                if (!formulasFound_.isEmpty()) {
                    equalityInProgress_ = formulasFound_.get(0);
                    boardView_.executeEquality(0, 0, false, false, equalityInProgress_, equalityBar_);
                } else {
                    // No formulas left, so refilling the holes ends the chain.
                    boardView_.fillInHoles();
                }
                break;
        }
    }

    /**
     * If the processor finds nothing, no animation starts and the board waits for the next
     * selection.
     */
    protected void findEqualities() {
        // Cleared so that formulas from an earlier pass are not played again.
        formulasFound_.clear();
        processor_.processBoard(formulasFound_);
        if (!formulasFound_.isEmpty()) {
            equalityInProgress_ = formulasFound_.get(0);
            boardView_.executeEquality(0, 0, false, false, equalityInProgress_, equalityBar_);
        }
    }
}
