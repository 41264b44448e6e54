/*
 * Shows a Board as a grid of TileView children and turns each game action into animations that
 * change the model and the views together. Exchange, teleport, flip, drag, fusion, equality, undo,
 * hammer, fill-in and hint each write the new tiles into board_ and tileViews_ first, then animate
 * the views from their old places. Every animation uses this view as its listener, so movingTiles_
 * counts the running ones. When that count drops to zero, transition_ is cleared and
 * controller_.onBoardReady gets the finished transition. Touches reach the two selection detectors
 * and the double-tap detector only while no transition runs, and a pinch on a complete line
 * selection reports a fusion or its cancel. setBoard must run before any other method, since
 * nearly all of them read board_ and tileViews_.
 */
package com.selneto.amathing.game;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selneto.amathing.R;
import com.selneto.amathing.game.BoardView.BoardNotifications.BoardViewDrag;
import com.selneto.amathing.game.BoardView.BoardNotifications.BoardViewTransition;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.level.GameLevel;
import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.Tile;
import com.selneto.amathing.model.Tile.TileModifier;
import com.selneto.amathing.model.Tile.TileType;

import java.util.ArrayList;
import java.util.Random;

/**
 * Each animation started here lists this class as its AnimationListener, so the start and end
 * counters below see every tile, icon and points movement.
 */
public class BoardView extends BoardGrid implements Animation.AnimationListener
{
    public BoardView(Context context)
    {
        super(context);
        initialize();
    }

    public BoardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public BoardView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Both detectors start with multi-selection allowed, and hammer mode and touch blocking start
     * off. Every constructor calls this, so a view built from XML gets the same state.
     */
    public void initialize()
    {
        twoTilesDetector_ = new TwoTilesDetector();
        multiTilesDetector_ = new MultiTilesDetector();
        gestureDetector_ = new GestureDetector(new DoubleTapDetector());
        keepMultiSelection_ = false;
        ignoreEvents_ = false;
        hammerMode_ = false;
    }

    /**
     * A null board changes only board_ and leaves the other fields as they were. Otherwise the
     * grid is built, each tile gets its model tile, and the bonus icons and points label are
     * created but not added, because executeEquality adds them and removeTiles takes them off.
     * With startAnim false, nothing animates, so onBoardReady(TRANSITION_EXEC_UNDO) is posted to
     * run after the current call returns.
     */
    public void setBoard(Board board, GameLevel game, GameView gameView, boolean startAnim)
    {
        board_ = board;
        if ( board_ != null )
        {
            game_ = game;
            gameView_ = gameView;
            createContent(board_.getNumColumns(), board_.getNumRows());
            placeTilesOnBoard(startAnim);
            // add pointers to cascade icons (initially not visible)
            cascadeView_ = new ArrayList<ImageView>();
            cascadeView_.add(new ImageView(getContext()));
            cascadeView_.add(new ImageView(getContext()));
            cascadeView_.add(new ImageView(getContext()));
            cascadeView_.add(new ImageView(getContext()));
            // The four icons are indexed by cascade depth: executeEquality picks Math.min(3,
            // cascade - 1). So cascade 1 uses index 0, 2 uses index 1, 3 uses index 2, and 4 or
            // more all use index 3.
            cascadeView_.get(0).setImageResource(R.drawable.icon_bonus_cascade);
            cascadeView_.get(1).setImageResource(R.drawable.icon_bonus_cascade_20);
            cascadeView_.get(2).setImageResource(R.drawable.icon_bonus_cascade_40);
            cascadeView_.get(3).setImageResource(R.drawable.icon_bonus_cascade_80);
            cascadeView_.get(0).setScaleType(ImageView.ScaleType.FIT_CENTER);
            cascadeView_.get(1).setScaleType(ImageView.ScaleType.FIT_CENTER);
            cascadeView_.get(2).setScaleType(ImageView.ScaleType.FIT_CENTER);
            cascadeView_.get(3).setScaleType(ImageView.ScaleType.FIT_CENTER);
            cascadeView_.get(0).setAdjustViewBounds(true);
            cascadeView_.get(1).setAdjustViewBounds(true);
            cascadeView_.get(2).setAdjustViewBounds(true);
            cascadeView_.get(3).setAdjustViewBounds(true);
            // add pointer to chain icon
            chainView_ = new ImageView(getContext());
            chainView_.setImageResource(R.drawable.icon_bonus_10);
            chainView_.setScaleType(ImageView.ScaleType.FIT_CENTER);
            chainView_.setAdjustViewBounds(true);
            // add pointer to amathing icon
            amathingView_ = new ImageView(getContext());
            amathingView_.setImageResource(R.drawable.icon_bonus_amathing);
            amathingView_.setScaleType(ImageView.ScaleType.FIT_CENTER);
            amathingView_.setAdjustViewBounds(true);
            // add pointer to points TextView (initially not visible)
            pointsView_ = new TextView(getContext());
            pointsView_.setTextColor(0xFFFF8000);
            pointsView_.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "junegull.ttf"));
            // set transition status, execution will be done when game starts
            if ( startAnim )
                transition_ = BoardViewTransition.TRANSITION_STARTED;
            else
                new Handler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if ( controller_ != null )
                            controller_.onBoardReady(BoardViewTransition.TRANSITION_EXEC_UNDO);
                    }
                }
                );
        }
    }

    /**
     * Position p maps to the model tile of the same index, so tileViews_ must hold at least
     * columns × rows views. Each animated tile grows from nothing about its centre with a bounce
     * for 1500 ms, after a random delay of 0 to 999 ms. Because every tile runs its own animation,
     * onBoardReady(TRANSITION_STARTED) fires only when the count of running animations has fallen
     * back to zero.
     */
    protected void placeTilesOnBoard(boolean anim)
    {
        Random random = new Random();
        for( int p = 0; p < (board_.getNumColumns() * board_.getNumRows()); ++p )
        {
            TileView tileView = tileViews_.get(p);
            tileView.setTile(board_.getTile(p));
            if ( anim )
            {
                Animation initialAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                initialAnim.setAnimationListener(this);
                initialAnim.setInterpolator(new BounceInterpolator());
                initialAnim.setDuration(1500);
                initialAnim.setStartOffset(random.nextInt(1000));
                tileView.startAnimation(initialAnim);
            }
        }
    }

    /**
     * Any caller may pass null. Every callback in this class checks controller_ for null first, so
     * with no controller the events are dropped.
     */
    public void setController(BoardNotifications controller)
    {
        controller_ = controller;
    }

    /**
     * After this call, methods that read board_ would fail until setBoard runs again.
     */
    public void resetBoard()
    {
        board_ = null;
    }

    /**
     * The same flag goes to both detectors. With multi-selection off, the two-tile detector
     * follows finger moves instead, and the multi-tile detector ignores all events.
     */
    public void setAllowMultiselect(boolean allow)
    {
        twoTilesDetector_.setMultiSelection(allow);
        multiTilesDetector_.setMultiSelection(allow);
    }

    /**
     * Both tiles animate through swapTiles. When both animations have ended, onAnimationEnd
     * reports TRANSITION_EXEC_EXCHANGE.
     */
    public void executeExchange(int col1, int row1, int col2, int row2)
    {
        swapTiles(col1, row1, col2, row2);
        transition_ = BoardViewTransition.TRANSITION_EXEC_EXCHANGE;
    }

    /**
     * On screen this is the same as an exchange. Only the transition reported to the controller at
     * the end differs.
     */
    public void executeTeleport(int col1, int row1, int col2, int row2)
    {
        swapTiles(col1, row1, col2, row2);
        transition_ = BoardViewTransition.TRANSITION_EXEC_TELEPORT;
    }

    /**
     * An empty value does nothing, and no transition is set, so no onBoardReady follows. The
     * display symbols 'x' and '÷' become '*' and '/' before parsing. The tile is marked wildcard
     * again, so a later double tap can still offer to change it. No animation starts and
     * transition_ is left as it is.
     */
    public void executeExchangeValue(String value, int col, int row)
    {
        if ( value.length() != 0 )
        {
            Tile newTile = Tile.createFromText(value.replace('x', '*').replace('\u00F7', '/'));
            newTile.setModifier(Tile.TileModifier.TILE_MODIFIER_WILDCARD);
            board_.setTile(newTile, col, row);
            tileViews_.get(fromColRowToPos(col, row)).setTile(newTile);
            invalidate();
            resetSelections();
        }
    }

    /**
     * Reverses the order of the tiles between the two corners by swapping the outermost pair and
     * moving inward. For columns 2 to 5 in one row, it swaps 2 with 5 and then 3 with 4. For
     * columns 2 to 4, it swaps 2 with 4, and the middle tile stays put because both bounds meet at
     * 3.
     */
    public void executeFlip(int col1, int row1, int col2, int row2)
    {
        resetSelections();  // before flipping the board, reset any potential selection
    	int colBegin = col1 < col2 ? col1 : col2;
        int colEnd = col1 < col2 ? col2 : col1;
        int rowBegin = row1 < row2 ? row1 : row2;
        int rowEnd = row1 < row2 ? row2 : row1;
        while( colBegin < colEnd || rowBegin < rowEnd )
        {
            swapTiles(colBegin, rowBegin, colEnd, rowEnd);
            // Each bound stops at the other instead of passing it, so in a line that has one axis
            // fixed, that axis stays equal and the loop ends once the moving axis meets.
            colBegin = colBegin + 1 < colEnd ? colBegin + 1 : colEnd;
            colEnd = colBegin == colEnd ? colEnd : colEnd - 1;
            rowBegin = rowBegin + 1 < rowEnd ? rowBegin + 1 : rowEnd;
            rowEnd = rowBegin == rowEnd ? rowEnd : rowEnd - 1;
        }
        transition_ = BoardViewTransition.TRANSITION_EXEC_FLIP;
    }

    /**
     * For a horizontal line, up or down swaps each tile with the one next to it in that direction.
     * Left or right shifts the whole line one cell, and the tile pushed aside wraps to the far
     * end. A single tile has row1 equal to row2, so it takes the horizontal branches. The caller
     * must make sure the target neighbours are on the board; onScroll checks this before it
     * reports a drag.
     */
    public void executeDrag(BoardViewDrag direction, int col1, int row1, int col2, int row2)
    {
        resetSelections();  // before dragging the board, reset any potential selection
    	int colBegin = col1 < col2 ? col1 : col2;
        int colEnd = col1 < col2 ? col2 : col1;
        int rowBegin = row1 < row2 ? row1 : row2;
        int rowEnd = row1 < row2 ? row2 : row1;
        boolean vertSwap = row1 != row2;    // vertical selection
        // DRAG_OUT and DRAG_FAIL match none of these branches and move nothing, yet the transition
        // below is still set.
        if( !vertSwap && direction == BoardViewDrag.DRAG_UP )
            for( int col = colBegin; col <= colEnd; ++col )    // moving up, exchange with top tiles
                swapTiles(col, rowBegin, col, rowBegin - 1);
        else if( !vertSwap && direction == BoardViewDrag.DRAG_DOWN )
            for( int col = colBegin; col <= colEnd; ++col )    // moving down, exchange with bottom tiles
                swapTiles(col, rowBegin, col, rowBegin + 1);
        else if( !vertSwap && direction == BoardViewDrag.DRAG_LEFT )
        {
            // moving left, save last to first tile
            Tile leftTile = board_.getTile(colBegin - 1, rowBegin);
            // Left to right, so each tile is written over the cell its left neighbour has just
            // left. The tile at colBegin - 1 was saved before the loop because the first step
            // overwrites it. For columns 2 to 4, the tiles at 2, 3 and 4 move to 1, 2 and 3, and
            // the old tile at 1 ends at 4.
            for( int col = colBegin; col <= colEnd; ++col )
            {
                Tile moveTile = board_.getTile(col, rowBegin);
                moveTile(moveTile, col, rowBegin, col-1, rowBegin);
            }
            moveTile(leftTile, colBegin - 1, rowBegin, colEnd, rowBegin);
        }
        else if( !vertSwap && direction == BoardViewDrag.DRAG_RIGHT )
        {
            // moving right, save first to last tile
            Tile rightTile = board_.getTile(colEnd + 1, rowBegin);
            // Right to left, for the same reason as the left drag: the cell being written is
            // always one that has already been moved out of.
            for( int col = colEnd; col >= colBegin; --col )
            {
                Tile moveTile = board_.getTile(col, rowBegin);
                moveTile(moveTile, col, rowBegin, col+1, rowBegin);
            }
            moveTile(rightTile, colEnd + 1, rowBegin, colBegin, rowBegin);
        }
        if( vertSwap && direction == BoardViewDrag.DRAG_LEFT )
            for( int row = rowBegin; row <= rowEnd; ++row )    // moving left, exchange with left tiles
                swapTiles(colBegin, row, colBegin - 1, row);
        else if( vertSwap && direction == BoardViewDrag.DRAG_RIGHT )
            for( int row = rowBegin; row <= rowEnd; ++row )    // moving right, exchange with right tiles
                swapTiles(colBegin, row, colBegin + 1, row);
        else if( vertSwap && direction == BoardViewDrag.DRAG_UP )
        {
            // moving up, save last to first tile
            Tile upTile = board_.getTile(colBegin, rowBegin - 1);
            // The vertical case of the left drag: rows move up one by one, and the saved tile from
            // above the line wraps to rowEnd.
            for( int row = rowBegin; row <= rowEnd; ++row )
            {
                Tile moveTile = board_.getTile(colBegin, row);
                moveTile(moveTile, colBegin, row, colBegin, row-1);
            }
            moveTile(upTile, colBegin, rowBegin - 1, colBegin, rowEnd);
        }
        else if( vertSwap && direction == BoardViewDrag.DRAG_DOWN )
        {
            // moving down, save first to last tile
            Tile downTile = board_.getTile(colBegin, rowEnd + 1);
            // Runs bottom to top so that no tile is overwritten before it has moved. The saved
            // tile from below the line wraps to rowBegin.
            for( int row = rowEnd; row >= rowBegin; --row )
            {
                Tile moveTile = board_.getTile(colBegin, row);
                moveTile(moveTile, colBegin, row, colBegin, row+1);
            }
            moveTile(downTile, colBegin, rowEnd + 1, colBegin, rowBegin);
        }
        transition_ = BoardViewTransition.TRANSITION_EXEC_DRAG;
    }

    /**
     * Every tile with a pinch shift slides back from its shifted place to its own cell in 500 ms,
     * and its stored shift is cleared at once. transition_ is not changed here. If no tile was
     * shifted, no animation starts and no onBoardReady follows.
     */
    public void cancelFusion()
    {
        scaleInProgress_ = false;
        for( int col = 0; col < board_.getNumColumns(); ++col )
            for( int row = 0; row < board_.getNumRows(); ++row )
            {
                TileView tileView = tileViews_.get(fromColRowToPos(col, row));
                if ( tileView.getShiftH() != 0 || tileView.getShiftV() != 0 )
                {
                    TranslateAnimation translate = new TranslateAnimation(
                            tileView.getShiftH(), 0,
                            tileView.getShiftV(), 0);
                    translate.setInterpolator(new LinearInterpolator());
                    translate.setFillAfter(true);
                    translate.setDuration(500);
                    translate.setAnimationListener(this);
                    tileView.bringToFront();
                    tileView.startAnimation(translate);
                    shiftTile(col, row, 0, 0);
                }
            }
    }

    /**
     * Every tile in the rectangle from pivot to end slides from its current shift onto the pivot's
     * cell in 500 ms. Fill-after is not set, so each view is drawn at its own cell again
     * afterwards. The new values come only from executeFusion. value is not used here.
     */
    public void confirmFusion(double value, int colPivot, int rowPivot, int colEnd, int rowEnd)
    {
        scaleInProgress_ = false;
        TileView pivot = tileViews_.get(fromColRowToPos(colPivot, rowPivot));
        int col1 = colPivot < colEnd ? colPivot : colEnd;
        int col2 = colPivot < colEnd ? colEnd : colPivot;
        int row1 = rowPivot < rowEnd ? rowPivot : rowEnd;
        int row2 = rowPivot < rowEnd ? rowEnd : rowPivot;
        for( int col = col1; col <= col2; ++col )
            for( int row = row1; row <= row2; ++row )
            {
                TileView tileView = tileViews_.get(fromColRowToPos(col, row));
                float beforeShiftH = tileView.getShiftH();
                float beforeShiftV = tileView.getShiftV();
                shiftTile(col, row, 0, 0);  // remove shifting from tile view
                TranslateAnimation translate = new TranslateAnimation(
                        beforeShiftH, pivot.getLeft() - tileView.getLeft(),
                        beforeShiftV, pivot.getTop() - tileView.getTop());
                translate.setInterpolator(new LinearInterpolator());
                translate.setDuration(500);
                translate.setAnimationListener(this);
                tileView.startAnimation(translate);
            }
        // The pivot goes first, and the other tiles are raised over it, with the end tile on top
        // last.
        for( int col = colPivot; col != colEnd + (colPivot < colEnd ? 1 : -1); ) // to keep the z-coordinate ordering, all non-pivot are put to front
        {
            for( int row = rowPivot; row != rowEnd + (rowPivot < rowEnd ? 1 : -1); )
            {
                tileViews_.get(fromColRowToPos(col, row)).bringToFront();
                row = rowPivot < rowEnd ? row+1 : row-1;
            }
            col = colPivot < colEnd ? col+1 : col-1;
        }
        tileViews_.get(fromColRowToPos(colEnd, rowEnd)).bringToFront();
        transition_ = BoardViewTransition.TRANSITION_EXEC_FUSION;
    }

    /**
     * Finds the cells other than the pivot. With pivot column 2 and final column 5, it clears
     * columns 3 to 5; with pivot 5 and final 2, it clears 2 to 4. When both are in the same row,
     * begin and end are that row. Those cells become holes in both the model and the view, and the
     * pivot gets a new tile. No animation starts here. fillInHoles keeps TRANSITION_EXEC_FUSIONING
     * so that this value is the one reported when the fill-in finishes.
     */
    public void executeFusion(double value, int colPivot, int rowPivot, int colFinal, int rowFinal, int fusionedPoints)
    {
        int colBegin = colPivot < colFinal ? colPivot + 1 : colFinal;
        int colEnd = colPivot <= colFinal ? colFinal : colPivot - 1;
        int rowBegin = rowPivot < rowFinal ? rowPivot + 1 : rowFinal;
        int rowEnd = rowPivot <= rowFinal ? rowFinal : rowPivot - 1;
        for( int col = colBegin; col <= colEnd; ++col )
            for( int row = rowBegin; row <= rowEnd; ++row )
            {
                tileViews_.get(fromColRowToPos(col, row)).setShift(0, 0);   // remove any previous tile shifting
                shiftTile(col, row, 0, 0);
                board_.setTile(TileView.tileHole, col, row);    // replace tile with a fake tile (hole) in logic model
                tileViews_.get(fromColRowToPos(col, row)).setTile(TileView.tileHole);  // replace tile with a fake tile (hole) in view
            }
        // The value is rounded to the nearest integer. 7.6 gives 8 and a one-digit tile; 12.0
        // gives a two-digit tile. Any result below 10 takes the one-digit type.
        int newValue = (int) Math.round(value);
        Tile newTile = new Tile()
                .setType(newValue < 10 ? TileType.TILE_TYPE_1DIGIT : TileType.TILE_TYPE_2DIGITS)
                .setModifier(TileModifier.TILE_MODIFIER_NONE)
                .setValue(newValue)
                .setPoints(fusionedPoints, 1, 0);
        tileViews_.get(fromColRowToPos(colPivot, rowPivot)).setTile(newTile);
        board_.setTile(newTile, colPivot, rowPivot);
        resetSelections();
        transition_ = BoardViewTransition.TRANSITION_EXEC_FUSIONING;
    }

    /**
     * Each view first shows the tile from the replacement board. A tile object that now sits at a
     * different index, compared by identity, is animated from that index to its restored one in
     * 500 ms. board_ is replaced only after the loop, because the search reads where tiles are on
     * the current board.
     */
    protected void executeUndo(Board replace)
    {
        boolean replacements = false;
        for( int p = 0; p < (board_.getNumColumns() * board_.getNumRows()); ++p )
        {
            tileViews_.get(p).setTile(replace.getTile(p));
            Tile tileReplace = replace.getTile(p);
            if ( tileReplace != board_.getTile(p) ) // if original tile has been moved by model
            {
                for( int pSoFar = 0; pSoFar < (board_.getNumColumns() * board_.getNumRows()); ++pSoFar ) // find original destination
                    if ( tileReplace == board_.getTile(pSoFar) ) // if tile is present in model now
                    {
                        replacements = true;
                        int left1 = tileViews_.get(p).getLeft();
                        int left2 = tileViews_.get(pSoFar).getLeft();
                        int top1 = tileViews_.get(p).getTop();
                        int top2 = tileViews_.get(pSoFar).getTop();
                        TranslateAnimation translate1 = new TranslateAnimation(left2 - left1, 0, top2 - top1, 0);
                        translate1.setInterpolator(new LinearInterpolator());
                        translate1.setFillAfter(true);
                        translate1.setDuration(500);
                        translate1.setAnimationListener(this);
                        tileViews_.get(p).bringToFront();
                        tileViews_.get(p).startAnimation(translate1);
                    }
            }
        }
        board_ = replace;
        // With nothing moving, no animation would ever end, so onBoardReady is posted directly to
        // run after this call returns.
        if ( replacements )
            transition_ = BoardViewTransition.TRANSITION_EXEC_UNDO;
        else    // execute transition (animation) immediatly if nothing to do with board
        {
            invalidate();
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    if ( controller_ != null )
                        controller_.onBoardReady(BoardViewTransition.TRANSITION_EXEC_UNDO);
                }
            }
            );
        }
    }

    /**
     * Makes a hole at once, with no animation and no transition, so nothing is reported through
     * onBoardReady. Filling it is left to a later fillInHoles.
     */
    public void executeHammer(int col, int row)
    {
        board_.setTile(TileView.tileHole, col, row);    // replace tile with a fake tile (hole) in logic model
        tileViews_.get(fromColRowToPos(col, row)).setTile(TileView.tileHole);  // replace tile with a fake tile (hole) in view
        resetSelections();
    }

    /**
     * The two cells trade tiles in both the views and the model first. Then each view plays a
     * translation from the other cell back to zero, so it looks like the tiles change places. The
     * move waits 100 ms and then runs linearly for 500 ms. bringToFront draws both over their
     * neighbours while they move.
     */
    protected void swapTiles(int col1, int row1, int col2, int row2)
    {
        TileView tile1 = tileViews_.get(fromColRowToPos(col1, row1));
        TileView tile2 = tileViews_.get(fromColRowToPos(col2, row2));
        int left1 = tile1.getLeft();
        int top1 = tile1.getTop();
        int left2 = tile2.getLeft();
        int top2 = tile2.getTop();
        Tile temp = tile1.getTile();
        tile1.setTile(tile2.getTile());
        tile2.setTile(temp);
        board_.setTile(tile1.getTile(), col1, row1);
        board_.setTile(tile2.getTile(), col2, row2);
        TranslateAnimation translate1 = new TranslateAnimation(left2 - left1, 0, top2 - top1, 0);
        TranslateAnimation translate2 = new TranslateAnimation(left1 - left2, 0, top1 - top2, 0);
        translate1.setInterpolator(new LinearInterpolator());
        translate2.setInterpolator(new LinearInterpolator());
        translate1.setFillAfter(true);
        translate2.setFillAfter(true);
        translate1.setDuration(500);
        translate2.setDuration(500);
        translate1.setAnimationListener(this);
        translate2.setAnimationListener(this);
        translate1.setStartOffset(100);
        translate2.setStartOffset(100);
        tile1.bringToFront();
        tile2.bringToFront();
        tile1.startAnimation(translate1);
        tile2.startAnimation(translate2);
    }

    /**
     * Only the destination changes: it gets the tile in both model and view and slides in from the
     * source cell over 700 ms, slowing as it arrives. The source cell keeps its old content. The
     * caller refills it, as the wrap step of executeDrag does.
     */
    protected void moveTile(Tile tile, int col1, int row1, int col2, int row2)
    {
        TileView tile1 = tileViews_.get(fromColRowToPos(col1, row1));
        TileView tile2 = tileViews_.get(fromColRowToPos(col2, row2));
        int left1 = tile1.getLeft();
        int top1 = tile1.getTop();
        int left2 = tile2.getLeft();
        int top2 = tile2.getTop();
        tile2.setTile(tile);
        board_.setTile(tile, col2, row2);
        TranslateAnimation translate1 = new TranslateAnimation(left1 - left2, 0, top1 - top2, 0);
        translate1.setInterpolator(new DecelerateInterpolator());
        translate1.setFillAfter(true);
        translate1.setDuration(700);
        translate1.setAnimationListener(this);
        tile2.bringToFront();
        tile2.startAnimation(translate1);
    }

    /**
     * Each tile of the formula is highlighted, pulses to 105% and back over the first second, then
     * flies up to the equality bar during the next second and stays there. Only the AnimationSet
     * has the listener, so each tile adds one to the animation count. Bonus icons and the points
     * label are added as children. removeTiles must run before the next equality, because adding a
     * view that already has a parent throws.
     */
    public void executeEquality(int points, int cascade, boolean chain, boolean amathing, Formula equality, View equalityBar)
    {
        resetHighlights();
        int eqBarCx = (equalityBar.getLeft() + equalityBar.getRight()) / 2;
        // The tile spacing at the bar is one fifth of the bar's centre x. The bar's centre x is
        // measured in its parent's coordinates.
        int miniTileDx = eqBarCx / 5;
        for( int e = 0; e < equality.getNumTiles(); ++e )
        {
            int col = equality.getTileCol(e, board_);
            int row = equality.getTileRow(e, board_);
            int fromX = getXofTileView(col, row);
            int fromY = getYofTileView(col, row);
            // This works out to half the board width plus (e - n/2) spacings. For 5 tiles, n/2 is
            // 2, so e = 0 lands at two spacings left of centre, e = 4 at two spacings right, and
            // the others in between. The translation then subtracts half a spacing.
            int toX = getWidth() + (e - equality.getNumTiles() / 2) * miniTileDx - getWidth() / 2;
            int toY = 0;
            // make tile way bigger and move it to the equality bar position
            TileView view = tileViews_.get(fromColRowToPos(col, row));
            view.bringToFront();
            view.setHighlighted(true);
            AnimationSet eqSet = new AnimationSet(false);
            eqSet.setZAdjustment(1);
            eqSet.setAnimationListener(this);
            Animation scale1 = new ScaleAnimation(1, 1.05f, 1, 1.05f);
            scale1.setDuration(500);
            eqSet.addAnimation(scale1);
            Animation scale2 = new ScaleAnimation(1.05f, 1, 1.05f, 1);
            scale2.setStartOffset(500);
            scale2.setDuration(500);
            eqSet.addAnimation(scale2);
            Animation translate = new TranslateAnimation(0, toX - fromX - miniTileDx/2, 0, toY - fromY);
            translate.setStartOffset(1000);
            translate.setDuration(1000);
            eqSet.addAnimation(translate);
            eqSet.setFillAfter(true);
            view.startAnimation(eqSet);
        }
        // Icons are placed from slot 0 up with no gaps. Cascade always takes slot 0. Chain takes
        // slot 1 after a cascade, else slot 0. Amathing takes slot 2 after both, slot 0 after
        // neither, and slot 1 otherwise.
        if ( cascade > 0 )
            executeBonus(cascadeView_.get(Math.min(3, cascade -1)), 0, equality, equalityBar);
        if ( chain )
            executeBonus(chainView_, cascade > 0 ? 1 : 0, equality, equalityBar);
        if ( amathing )
            executeBonus(amathingView_, cascade > 0 && chain ? 2 : (cascade <= 0 && !chain ? 0 : 1), equality, equalityBar);
        if ( points > 0 )
        {
            pointsView_.setText(String.format("+%d", points));
            // The text size follows the width of the first tile view, so the label grows with the
            // board.
            pointsView_.setTextSize(1f * tileViews_.get(0).getWidth());
            animatePoints(pointsView_, equality, equalityBar);
        }
        transition_ = BoardViewTransition.TRANSITION_EXEC_EQUALITY;
    }

    /**
     * The label starts midway between the first and last tiles of the formula, in a square 20% of
     * the board width on each side. It falls four tile widths over 1.5 s and fades out from 0.5 s
     * to 1.5 s, then stays in its end state until removeTiles removes it.
     */
    protected void animatePoints(View pointsView, Formula equality, View equalityBar)
    {
        int col1 = equality.getTileCol(0, board_);
        int row1 = equality.getTileRow(0, board_);
        int col2 = equality.getTileCol(equality.getNumTiles() - 1, board_);
        int row2 = equality.getTileRow(equality.getNumTiles() - 1, board_);
        int left = getXofTileView(col1, row1);
        int top = getYofTileView(col1, row1);
        int right = getXofTileView(col2, row2);
        int bottom = getYofTileView(col2, row2);
        int bonusX = (left + right) / 2;
        int bonusY = (top + bottom) / 2;
        addView(pointsView);
        pointsView.layout(bonusX, bonusY, (int)(bonusX + 0.2f * getWidth()), (int)(bonusY + 0.2f * getWidth()));
        pointsView.bringToFront();
        // move the points downwards while fading them out
        AnimationSet eqSet = new AnimationSet(false);
        eqSet.setZAdjustment(1);
        eqSet.setAnimationListener(this);
        Animation translate = new TranslateAnimation(0, 0, 0, tileViews_.get(0).getWidth() * 4.0f);
        translate.setDuration(1500);
        eqSet.addAnimation(translate);
        Animation alpha = new AlphaAnimation(1, 0);
        alpha.setStartOffset(500);
        alpha.setDuration(1000);
        eqSet.setFillAfter(true);
        eqSet.addAnimation(alpha);
        pointsView.startAnimation(eqSet);
    }

    /**
     * The icon starts midway between the first and last formula tiles, moved right by 10% of the
     * board width for each slot. With a board width of 1000, slot 2 starts 200 px to the right. It
     * grows from nothing in 200 ms, waits until 500 ms, then flies to the centre of the equality
     * bar in 1 s and stays there.
     */
    protected void executeBonus(View bonusView, int bonusPos, Formula equality, View equalityBar)
    {
        int col1 = equality.getTileCol(0, board_);
        int row1 = equality.getTileRow(0, board_);
        int col2 = equality.getTileCol(equality.getNumTiles() - 1, board_);
        int row2 = equality.getTileRow(equality.getNumTiles() - 1, board_);
        int left = getXofTileView(col1, row1);
        int top = getYofTileView(col1, row1);
        int right = getXofTileView(col2, row2);
        int bottom = getYofTileView(col2, row2);
        int bonusX = (int)((left + right) / 2 + 0.1f * getWidth() * bonusPos);
        int bonusY = (top + bottom) / 2;
        int toX = (equalityBar.getLeft() + equalityBar.getRight()) / 2;
        int toY = (equalityBar.getTop() + equalityBar.getBottom()) / 2;
        addView(bonusView);
        bonusView.layout(bonusX, bonusY, (int)(bonusX + 0.2f * getWidth()), (int)(bonusY + 0.2f * getWidth()));
        bonusView.bringToFront();
        // move the bonus to its final destination (i.e. equality bar)
        AnimationSet eqSet = new AnimationSet(false);
        eqSet.setZAdjustment(1);
        eqSet.setAnimationListener(this);
        // the bonus view shows up
        Animation scale1 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale1.setDuration(200);
        eqSet.addAnimation(scale1);
        // if points are moving, we don't care about the horizontal position of the equality bar
        if ( bonusView.getClass() == TextView.class )
        {
            Animation translate = new TranslateAnimation(0, 0, 0, toY + bonusY);
            translate.setStartOffset(500);
            translate.setDuration(1000);
            eqSet.addAnimation(translate);
        }
        else    // bonus icons fly to the center of the equality bar
        {
            Animation translate = new TranslateAnimation(0, toX - bonusX, 0, toY - bonusY);
            translate.setStartOffset(500);
            translate.setDuration(1000);
            eqSet.addAnimation(translate);
        }
        eqSet.setFillAfter(true);
        bonusView.startAnimation(eqSet);
    }

    public void removeTiles(Formula equality)
    {
        // The formula updates the model's own counts first, so the howManyEqualified check below
        // sees the values after this equality.
        equality.removeTilesEqualified(board_);
        for( int e = 0; e < equality.getNumTiles(); ++e )
        {
            int col = equality.getTileCol(e, board_);
            int row = equality.getTileRow(e, board_);
            // A tile still counted for another equality keeps its place. Only tiles whose count
            // has reached zero or below become holes in the view and the model.
            Tile tile = equality.getTile(e, board_);
            if ( tile.howManyEqualified() <= 0 )    // if last time equalified, remove tile
            {
                TileView tileView = tileViews_.get(fromColRowToPos(col, row));
                tileView.setHighlighted(false);
                tileView.setTile(TileView.tileHole);  // transform tile with a fake tile
                board_.setTile(TileView.tileHole, fromColRowToPos(col, row));
            }
        }
        // All the bonus views and the points label are taken off here, whichever of them
        // executeEquality showed, so the next equality can add them again.
        removeView(cascadeView_.get(0));
        removeView(cascadeView_.get(1));
        removeView(cascadeView_.get(2));
        removeView(cascadeView_.get(3));
        removeView(chainView_);
        removeView(amathingView_);
        removeView(pointsView_);
    }
    
    /**
     * Works column by column, from the bottom row up. Each hole takes the first tile above it. The
     * cell that tile leaves becomes a hole, and the loop fills it when it reaches that row. Holes
     * with nothing left above get new tiles from the level, or dummy tiles when no level was set.
     */
    public void fillInHoles()
    {
    	boolean anyFalling = false;
    	for( int col = 0; col < board_.getNumColumns(); ++col )
        {
            // New tiles in a column start stacked above the board: the first one made, which is
            // the lowest, starts one tile height above the top, the next two heights above, and so
            // on. This keeps their order while they fall.
            int newTilesCreated = 0;
            for( int row = board_.getNumRows()-1; row >= 0; --row )
                if( board_.getTile(col, row).getType() == TileType.TILE_TYPE_HOLE )
                {
                    TileView hole = tileViews_.get(fromColRowToPos(col, row));
                    boolean stuck = false;
                    int above;
                    // After the loop, above is -1 only when the scan reached the top without
                    // finding a tile, which is the case handled further down.
                    for( above = row-1; above >= 0; --above )
                    {
                        TileView falling = tileViews_.get(fromColRowToPos(col, above));
                        // A stuck tile blocks everything below it. The search stops here, and the
                        // whole column is skipped from this hole upward.
                        if( falling.getTile().getModifier() == Tile.TileModifier.TILE_MODIFIER_STUCK )
                        {
                            stuck = true;
                            break;
                        }
                        else if( falling.getTile().getType() != TileType.TILE_TYPE_HOLE )
                        {
                            // The falling tile swaps places with the hole in both views and model.
                            // Then the hole's view, which now shows the tile, drops with a bounce
                            // from the tile's old height over 1 s.
                            float startingTop = falling.getTop();
                            float endingTop = hole.getTop();
                            Tile temp = falling.getTile();
                            falling.setTile(hole.getTile());
                            hole.setTile(temp);
                            board_.setTile(hole.getTile(), col, row);
                            board_.setTile(falling.getTile(), col, above);

                            TranslateAnimation translate1 = new TranslateAnimation(0, 0, startingTop - endingTop, 0);
                            translate1.setInterpolator(new BounceInterpolator());
                            translate1.setFillAfter(true);
                            translate1.setDuration(1000);
                            translate1.setAnimationListener(this);
                            tileViews_.get(fromColRowToPos(col, row)).startAnimation(translate1);
                            hole.startAnimation(translate1);
                            anyFalling = true;
                            break;
                        }
                    }
                    // This leaves the row loop, so any holes above the stuck tile in this column
                    // stay unfilled in this call.
                    if( stuck )
                        break;
                    if( above < 0 )  // nothing left above the hole, create a new tile
                    {
                        ++newTilesCreated;
                        Tile tile;
                        if ( game_ != null )
                            tile = game_.createNewTile();
                        else
                            tile = new Tile().setType(Tile.TileType.TILE_TYPE_DUMMY);
                        board_.setTile(tile, col, row);
                        hole.setTile(tile);
                        // With a tile height of 100 and holes in rows 0 and 1, the row-1 tile
                        // starts at -100 and the row-0 tile at -200. Each travels 200 px to its
                        // cell.
                        float startingTop = -hole.getHeight() * newTilesCreated;
                        float endingTop = hole.getTop();
                        TranslateAnimation translate1 = new TranslateAnimation(0, 0, startingTop - endingTop, 0);

                        translate1.setInterpolator(new BounceInterpolator());
                        translate1.setFillAfter(true);
                        translate1.setDuration(1000);
                        translate1.setAnimationListener(this);
                        hole.startAnimation(translate1);
                        anyFalling = true;
                    }
                }
        }

        // If nothing falls, no animation will ever end, so onBoardReady is posted directly. Either
        // way, a fusion still in progress is reported as TRANSITION_EXEC_FUSIONING rather than FILLIN.
        if ( anyFalling )
            transition_ = transition_ == BoardViewTransition.TRANSITION_EXEC_FUSIONING ? BoardViewTransition.TRANSITION_EXEC_FUSIONING : BoardViewTransition.TRANSITION_EXEC_FILLIN;
        else
            new Handler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The value is read when the posted code runs, not when it is posted, so
                        // it reflects transition_ as it is at that moment.
                        BoardViewTransition transition = transition_ == BoardViewTransition.TRANSITION_EXEC_FUSIONING ? BoardViewTransition.TRANSITION_EXEC_FUSIONING : BoardViewTransition.TRANSITION_EXEC_FILLIN;
                        transition_ = null; // consider transition finished and then trigger next step
                        if ( controller_ != null )
                            controller_.onBoardReady(transition);
                    }
                }
            );
    }

    /**
     * Each entry is "col,row" in decimal. Every named tile is highlighted and grows to 110% about
     * its centre for 1.5 s after a 0.5 s delay. When all have finished, onAnimationEnd sees
     * TRANSITION_EXEC_HINT and clears the highlights before reporting. An empty list does nothing
     * and reports nothing.
     */
    public void executeHint(ArrayList<String> hintDef)
    {
    	if ( !hintDef.isEmpty() )
        {
            for( String hint : hintDef )
            {
                int col = Integer.valueOf(hint.split(",")[0]);
                int row = Integer.valueOf(hint.split(",")[1]);
                TileView tileView = tileViews_.get(fromColRowToPos(col, row));
                tileView.setHighlighted(true);
                AnimationSet anim = new AnimationSet(true);
                Animation anim1 = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim1.setAnimationListener(this);
                anim1.setDuration(1500);
                anim1.setStartOffset(500);
                anim.addAnimation(anim1);
                tileView.startAnimation(anim);
            }
            transition_ = BoardViewTransition.TRANSITION_EXEC_HINT;
        }
    }

    /**
     * Every child is cast to TileView, so this must not run while the bonus icons or the points
     * label are attached, that is between executeEquality and removeTiles. It also resets both
     * detectors, which clears their stored selection indices.
     */
    protected void resetSelections()
    {
        for( int c = 0; c < getChildCount(); ++c )
        {
            ((TileView)getChildAt(c)).setAsSelected(false);
        }
        twoTilesDetector_.reset();
        multiTilesDetector_.reset();
    }

    /**
     * Clears only the highlight flag on each child, under the same rule as resetSelections: every
     * child must be a TileView.
     */
    protected void resetHighlights()
    {
        for( int c = 0; c < getChildCount(); ++c )
        {
            ((TileView)getChildAt(c)).setHighlighted(false);
        }
    }

    /**
     * While this is on, the next press on a tile reports onHammer instead of selecting. Any
     * selection is dropped either way.
     */
    public void setHammerMode(boolean on)
    {
        hammerMode_ = on;
        resetSelections();
    }

    /**
     * An end event that brings the count to zero or below resets it to zero and reports the
     * transition that was running. For a swap, two starts give a count of 2. The first end leaves
     * 1, and the second reports TRANSITION_EXEC_EXCHANGE. The value is captured before transition_
     * is cleared and is passed on through a posted Runnable, so the controller runs outside this
     * callback.
     */
    @Override
    public void onAnimationEnd(Animation animation)
    {
        movingTiles_--;
        if ( movingTiles_ <= 0 )
        {
            movingTiles_ = 0;
            if ( transition_ == BoardViewTransition.TRANSITION_EXEC_HINT )
                resetHighlights();
            // controller event used to know when a tile transition is over
            BoardViewTransition completed = transition_;
            transition_ = null;
            new Handler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if ( controller_ != null )
                            controller_.onBoardReady(completed);
                    }
                }
            );
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // Runs for every animation started with this listener, including the inner scale of a hint
        // and each whole AnimationSet.
        movingTiles_++;
    }

    public void ignoreTouchEvents(boolean ignore)
    {
    	ignoreEvents_ = ignore;
    }
    
    /**
     * Events are handled only while nothing is animating and touches are not blocked. Otherwise
     * the method returns false, and the platform then stops sending the rest of that gesture to
     * this view. Within one event, the two-tile detector runs before the multi-tile one, so a
     * multi-selection move can reset the two-tile state that was just set.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	boolean handled = false;
        if ( !ignoreEvents_ && transition_ == null )
        {
            twoTilesDetector_.onTouchEvent(event);
            if ( !scaleInProgress_ ) // with scale on, multi detection is always off!
                multiTilesDetector_.onTouchEvent(event);
            gestureDetector_.onTouchEvent(event);
            if ( gameView_ != null )
                gameView_.onTouchFromBoard(event);
            handled = true;
        }
        return handled;
    }

    protected int fromPosToCol(int pos)
    {
        // Positions are row-major. With 6 columns, position 14 is column 2 of row 2.
        return pos % board_.getNumColumns();
    }

    protected int fromPosToRow(int pos)
    {
        return pos / board_.getNumColumns();
    }

    protected int fromColRowToPos(int col, int row)
    {
        // The inverse of the two methods above. With 6 columns, column 2 of row 2 gives 6 × 2 + 2
        // = 14.
        return board_.getNumColumns() * row + col;
    }

    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        // The span is saved even when the gesture is rejected, but onScale uses it only after a
        // gesture this method has accepted.
        startDistance_ = detector.getCurrentSpan();
        // The selection marks are cleared and redrawn from the detector, so only the tiles of the
        // line are marked when onScale checks isAsSelected.
        if ( multiTilesDetector_.isSelectionComplete() )   // scaling only applies to a complete multi selection
        {
            scaleInProgress_ = true;
            for( int c = 0; c < getChildCount(); ++c )
            {
                ((TileView)getChildAt(c)).setAsSelected(false);
            }
            invalidate();
            multiTilesDetector_.applyCurrentSelection();
            return true;
        }
        return false;
    }

    public boolean onScale(ScaleGestureDetector detector)
    {
        // The pivot is the end cell of the line, the cell where the finger stopped while drawing
        // it.
        TileView pivot = tileViews_.get(multiTilesDetector_.getEndPos());
        for( int col = 0; col < board_.getNumColumns(); ++col )
            for( int row = 0; row < board_.getNumRows(); ++row )
            {
                TileView tileView = tileViews_.get(fromColRowToPos(col, row));
                if ( tileView.isAsSelected() )
                {
                    // shift selected tiles towards/away from the pivot proportionally to the span change
                    float hDiff = tileView.getLeft() - pivot.getLeft();
                    float vDiff = tileView.getTop() - pivot.getTop();
                    // A shift of diff × (span / startSpan − 1) moves a tile toward the pivot as
                    // the fingers close. A tile 200 px right of the pivot, with the span going
                    // from 300 to 150, shifts −100 px, which puts it halfway to the pivot. The
                    // pivot's own shift stays zero.
                    float hShift = -hDiff + detector.getCurrentSpan() / startDistance_ * hDiff;
                    float vShift = -vDiff + detector.getCurrentSpan() / startDistance_ * vDiff;
                    shiftTile(col, row, hShift, vShift);
                    invalidate();
                }
            }
        return true;
    }

    public void onScaleEnd(ScaleGestureDetector detector)
    {
        boolean isFusion = false;
        scaleInProgress_ = false;
        // An equal or larger span counts as a spread, and the controller gets isFusion false.
        if ( detector.getCurrentSpan() < startDistance_ )  // pinching in means fusion
            isFusion = true;
        // The end cell is passed first, so col1 and row1 in onFusion are the pivot used above.
        if ( controller_ != null )
            controller_.onFusion(isFusion, multiTilesDetector_.getEndCol(), multiTilesDetector_.getEndRow(), multiTilesDetector_.getBeginCol(), multiTilesDetector_.getBeginRow());
    }

    /**
     * The callbacks through which the board reports finished transitions and user gestures to the
     * game logic. The two enums name the drag outcomes and the transitions passed to onBoardReady.
     */
    public interface BoardNotifications
    {
    	/**
    	 * DRAG_OUT means the line would leave the board. DRAG_FAIL means a stuck tile or a hole
    	 * lies next to it. Both are reported with zeros for all coordinates.
    	 */
    	public enum BoardViewDrag  { DRAG_UP, DRAG_DOWN, DRAG_LEFT, DRAG_RIGHT, DRAG_OUT, DRAG_FAIL };
    	public enum BoardViewTransition { TRANSITION_STARTED, TRANSITION_EXEC_EQUALITY, TRANSITION_EXEC_FILLIN,
                                          TRANSITION_EXEC_EXCHANGE, TRANSITION_EXEC_TELEPORT,
                                          TRANSITION_EXEC_FLIP, TRANSITION_EXEC_DRAG,
                                          TRANSITION_EXEC_FUSION, TRANSITION_EXEC_FUSIONING,
                                          TRANSITION_EXEC_UNDO, TRANSITION_EXEC_HAMMER,
                                          TRANSITION_EXEC_HINT };
        public void onBoardReady(BoardViewTransition transition);
    	public void onFlip(int col1, int row1, int col2, int row2);
    	public void onDrag(BoardViewDrag direction, int col1, int row1, int col2, int row2);
        public void onFusion(boolean isFusion, int col1, int row1, int col2, int row2);
        public void onInvalidSelection();
    	public void onExchangeValue(int col, int row);
    	public void onTwoTilesSelected(int col1, int row1, int col2, int row2);
    	public void onHammer(int col, int row);
    };
    
    /**
     * Turns a double tap on one cell into a flip of the current line, or into a value change for a
     * wildcard tile. It also turns a scroll that starts inside a complete line into a drag report.
     */
    class DoubleTapDetector extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            // Stores the cell of the latest single tap. onDoubleTap acts only when its own cell is
            // that same one.
            col_ = findTouchedCol((int)e.getX());
            row_ = findTouchedRow((int)e.getY());
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
        	boolean handled = false;
            int col = findTouchedCol((int)e.getX());
            int row = findTouchedRow((int)e.getY());
            // Both cells must be on the board. Taps outside the grid give indices below zero or
            // past the edge.
            if ( col >= 0 && col < board_.getNumColumns() &&
                 row >= 0 && row < board_.getNumRows() &&
            	 col_ >= 0 && col_ < board_.getNumColumns() &&
                 row_ >= 0 && row_ < board_.getNumRows()
               )
            {
                if ( col_ == col && row_ == row )
                {
                    // With a complete line, a double tap inside it asks for a flip from its begin
                    // to its end cell. A double tap outside it returns false and does nothing.
                    if ( multiTilesDetector_.isSelectionComplete() )
                    {
                        if ( !multiTilesDetector_.isInSelection(col, row) )
                            return handled;     // ignore flip event if out from selection
                        if ( controller_ != null )
                            controller_.onFlip(multiTilesDetector_.getBeginCol(), multiTilesDetector_.getBeginRow(), multiTilesDetector_.getEndCol(), multiTilesDetector_.getEndRow());
                    }
                    else if ( !multiTilesDetector_.isSelectionDefined() ) // if no multi selection defined
                    {
                        // A value change is offered only when no line has been started, and only
                        // for a wildcard tile.
                        if ( tileViews_.get(fromColRowToPos(col, row)).getTile().getModifier() == Tile.TileModifier.TILE_MODIFIER_WILDCARD &&
                             controller_ != null )
                            controller_.onExchangeValue(col, row);
                    }
                    handled = true;
                }
                else
                    handled = true;
            }
            return handled;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            boolean handled = true;
            // The check uses e1, the press that began the scroll, so the drag must start inside
            // the line. Later scroll events of the same gesture reach here only while transition_
            // stays null, as onTouchEvent requires.
            if ( multiTilesDetector_.isSelectionComplete() )
            {
                int col = findTouchedCol((int)e1.getX());
                int row = findTouchedRow((int)e1.getY());
                if ( !multiTilesDetector_.isInSelection(col, row) )
                    handled = false;     // start a scrolling outside the selection?
                else
                {
                    BoardViewDrag dragCase;
                    // distanceX and distanceY are the previous position minus the current one, so
                    // a negative distanceY means the finger moved down. Vertical moves beyond 10
                    // px are checked before horizontal ones. Moves of 10 px or less on both axes
                    // are ignored.
                    if ( distanceY < -10 )
                        dragCase = BoardViewDrag.DRAG_DOWN;
                    else if ( distanceY > 10 )
                        dragCase = BoardViewDrag.DRAG_UP;
                    else if ( distanceX < -10 )
                        dragCase = BoardViewDrag.DRAG_RIGHT;
                    else if ( distanceX > 10 )
                        dragCase = BoardViewDrag.DRAG_LEFT;
                    else
                        return true; // ignore this drag...
                    // Begin is where the line was started and end is where the finger stopped, so
                    // begin can be past end on either axis.
                    int row1 = multiTilesDetector_.getBeginRow();
                    int row2 = multiTilesDetector_.getEndRow();
                    int col1 = multiTilesDetector_.getBeginCol();
                    int col2 = multiTilesDetector_.getEndCol();
                    // first filter: valid target check
                    if (
                           (dragCase == BoardViewDrag.DRAG_UP    && (row1 == 0 || row2 == 0)) ||
                           (dragCase == BoardViewDrag.DRAG_LEFT  && (col1 == 0 || col2 == 0)) ||
                           (dragCase == BoardViewDrag.DRAG_DOWN  && (row1 == board_.getNumRows() - 1 || row2 == board_.getNumRows() - 1)) ||
                           (dragCase == BoardViewDrag.DRAG_RIGHT && (col1 == board_.getNumColumns() - 1 || col2 == board_.getNumColumns() - 1))
                       )
                    {
                        if ( controller_ != null )
                            controller_.onDrag(BoardViewDrag.DRAG_OUT, 0, 0, 0, 0);
                        handled = true;
                    }
                    else
                    {
                        // second filter: stuck/hole involved?
                        int rowStart = row1 < row2 ? row1 : row2;
                        int rowEnd = row1 < row2 ? row2 : row1;
                        int colStart = col1 < col2 ? col1 : col2;
                        int colEnd = col1 < col2 ? col2 : col1;
                        // Each selected cell's neighbour in the drag direction must be neither
                        // stuck nor a hole. For a drag along the line, the inner neighbours are
                        // line cells themselves, so in effect only the cell past the leading end
                        // matters.
                        for( int r = rowStart; r <= rowEnd; ++r )
                            for( int c = colStart; c <= colEnd; ++c )
                            {
                                int rowSide = r;
                                int colSide = c;
                                if ( dragCase == BoardViewDrag.DRAG_UP    )
                                    rowSide -= 1;
                                if ( dragCase == BoardViewDrag.DRAG_LEFT  )
                                    colSide -= 1;
                                if ( dragCase == BoardViewDrag.DRAG_DOWN  )
                                    rowSide += 1;
                                if ( dragCase == BoardViewDrag.DRAG_RIGHT )
                                    colSide += 1;
                                if ( (board_.getTile(colSide, rowSide).getModifier() == Tile.TileModifier.TILE_MODIFIER_STUCK) ||
                                     (board_.getTile(colSide, rowSide).getType() == TileType.TILE_TYPE_HOLE)
                                   )
                                {
                                    if ( controller_ != null )
                                        controller_.onDrag(BoardViewDrag.DRAG_FAIL, 0, 0, 0, 0);
                                    return true; // found stuck or hole next to selection, give up
                                }
                            }
                        if ( controller_ != null )
                            controller_.onDrag(dragCase, multiTilesDetector_.getBeginCol(), multiTilesDetector_.getBeginRow(), multiTilesDetector_.getEndCol(), multiTilesDetector_.getEndRow());
                        // A completed drag returns false, unlike the other paths, after the
                        // controller has been told.
                        return false;
                    }
                }
            }
            return handled;
        }

        /**
         * Cell of the last single tap up. Both start at 0 until the first tap.
         */
        protected int col_;
        protected int row_;
    };

    /**
     * Tracks picking two separate tiles. The first tap selects a tile. A press on a second tile
     * marks it, and lifting on that same tile reports the pair through onTwoTilesSelected and
     * clears both. Lifting elsewhere cancels only the second pick.
     */
    class TwoTilesDetector
    {
        public TwoTilesDetector()
        {
            reset();
            multiSelectOff_ = false;
        }

        public void reset()
        {
            firstSingleSelected_ = -1;
            secondSingleSelected_ = -1;
        }

        public void setMultiSelection(boolean on)
        {
            multiSelectOff_ = !on;
        }

        /**
         * Only presses, releases and moves on a board cell are used. A release outside the board
         * drops every selection, and such events return false.
         */
        public boolean onTouchEvent(MotionEvent event)
        {
            boolean handled = true;
            int col = findTouchedCol((int)event.getX());
            int row = findTouchedRow((int) event.getY());
            if ( col >= 0 && row >= 0 && col < board_.getNumColumns() && row < board_.getNumRows() )
            {
                switch( event.getAction() )
                {
                    case MotionEvent.ACTION_DOWN:
                    	onActionDown(fromColRowToPos(col, row), event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                        onActionUp(fromColRowToPos(col, row));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Finger moves are used only when multi-selection is off. Otherwise moves
                        // belong to the multi-tile detector.
                        if( multiSelectOff_ )
                        	onActionMove(fromColRowToPos(col, row), event.getX(), event.getY());
                        break;
                    default:
                        break;
                }
            }
            else
            {
                if ( event.getAction() == MotionEvent.ACTION_UP )
                    resetSelections();
                handled = false;
            }
            return handled;
        }

        /**
         * A press on an unselectable tile is reported as invalid. A press on an unmarked tile
         * while a line is complete only records it as pending, so the matching release can replace
         * the line with this tile.
         */
        protected void onActionDown(int pos, float touchX, float touchY)
        {
                if ( hammerMode_ )
                {
                    if ( controller_ != null )
                        controller_.onHammer(fromPosToCol(pos), fromPosToRow(pos));
                }
                else if ( !tileViews_.get(pos).canSelect() )
                    {
                        tileViews_.get(pos).setAsSelected(true); // just to flip selection feedback below
                        if( controller_ != null )
                            controller_.onInvalidSelection();
                    }
                    else if ( !tileViews_.get(pos).isAsSelected() && multiTilesDetector_.isSelectionComplete() )  // there is any multi-selection? if so, just deselect it
                        pendingSelection_ = pos; // if deselect multi happens in this touch -> select it in next touch 
                    else
                    {
                        // With no first pick, this tile becomes the first. Pressing the first pick
                        // again unselects it, and pressing any other tile marks it as the second.
                        pendingSelection_ = -1;
                        if( firstSingleSelected_ == -1 )
                        {
                            if ( !tileViews_.get(pos).isAsSelected() )
                            {
                                firstSingleSelected_ = pos;
                                tileViews_.get(pos).setAsSelected(true);
                                invalidate();
                            }
                        }
                        else if( firstSingleSelected_ == pos )
                        {
                            tileViews_.get(pos).setAsSelected(false);
                            invalidate();
                            firstSingleSelected_ = -1;
                        }
                        else
                        {
                            secondSingleSelected_ = pos;
                            tileViews_.get(pos).setAsSelected(true);
                            invalidate();
                        }
                    }
        }

        /**
         * Releases on unselectable tiles change nothing.
         */
        protected void onActionUp(int pos)
        {
            if( tileViews_.get(pos).canSelect() )
            {
                // The press on this tile came while a line was complete. Both detectors are
                // cleared, and this tile becomes the single first pick.
                if( pendingSelection_ == pos )
                {
                    resetSelections();
                    multiTilesDetector_.reset();
                    pendingSelection_ = -1;
                    firstSingleSelected_ = pos;
                    tileViews_.get(pos).setAsSelected(true);
                    invalidate();
                }
                else if( firstSingleSelected_ != -1 && secondSingleSelected_ == -1 )
                {
                    if ( firstSingleSelected_ != pos )
                    {
                        tileViews_.get(firstSingleSelected_).setAsSelected(false);
                        invalidate();
                        firstSingleSelected_ = -1;
                    }
                    else
                    {
                        // resetSelections also clears firstSingleSelected_ through reset(), so the
                        // index is saved and restored to keep the first pick through the release.
                        // Clearing also drops any line the multi-tile detector was drawing.
                        int selected = firstSingleSelected_;
                        resetSelections();
                        tileViews_.get(selected).setAsSelected(true);
                        invalidate();
                        firstSingleSelected_ = selected;
                    }
                }
                else if( firstSingleSelected_ != -1 && secondSingleSelected_ != -1 )
                {
                    if( secondSingleSelected_ != pos )
                    {
                        tileViews_.get(secondSingleSelected_).setAsSelected(false);
                        invalidate();
                        secondSingleSelected_ = -1;
                    }
                    else
                    {
                        // Releasing on the tile pressed as second completes the pair. The
                        // controller gets the first and second picks in that order, and both marks
                        // are cleared.
                        if( controller_ != null )
                            controller_.onTwoTilesSelected(fromPosToCol(firstSingleSelected_), fromPosToRow(firstSingleSelected_), fromPosToCol(secondSingleSelected_), fromPosToRow(secondSingleSelected_));
                        tileViews_.get(firstSingleSelected_).setAsSelected(false);
                        tileViews_.get(secondSingleSelected_).setAsSelected(false);
                        invalidate();
                        firstSingleSelected_ = -1;
                        secondSingleSelected_ = -1;
                    }
                }
            }
        }

        /**
         * With multi-selection off, dragging a finger moves the first pick to the cell under it
         * and drops any second pick.
         */
        protected void onActionMove(int pos, float touchX, float touchY)
        {
            if ( !tileViews_.get(pos).canSelect() )
                tileViews_.get(pos).setAsSelected(true); // just to flip selection feedback below
            else if ( secondSingleSelected_ != pos && firstSingleSelected_ != -1 && firstSingleSelected_ != pos )  // check if move out from selection
            {
                tileViews_.get(firstSingleSelected_).setAsSelected(false);
                firstSingleSelected_ = pos;
                tileViews_.get(firstSingleSelected_).setAsSelected(true);
                if ( secondSingleSelected_ != -1 )
                {
                	tileViews_.get(secondSingleSelected_).setAsSelected(false);
                    secondSingleSelected_ = -1;
                }
            }
        }

        /**
         * Indices into tileViews_, or -1 when unset. reset() clears the two picks but not
         * pendingSelection_.
         */
        protected int firstSingleSelected_;
        protected int secondSingleSelected_;
        protected int pendingSelection_;
        protected boolean multiSelectOff_;
    }
    
    /**
     * Tracks a straight line of tiles drawn by dragging. A press outside the current line sets the
     * start. Moving along the start's row or column marks the cells from the start to the finger.
     * A release on a marked, selectable tile completes the line, which then serves the drag, flip
     * and pinch gestures.
     */
    class MultiTilesDetector
    {
        public MultiTilesDetector()
        {
            reset();
            multiSelectOff_ = false;
        }

        public void reset()
        {
        	initMultiSelected_ = -1;
            firstMultiSelected_ = -1;
            lastMultiSelected_ = -1;
            selectionComplete_ = false;
            pendingCancelPrevious_ = -1;
    	}

        public void setMultiSelection(boolean on)
        {
            multiSelectOff_ = !on;
        }

        /**
         * Returns true for any event on a board cell while multi-selection is on, even when the
         * event changes nothing.
         */
        public boolean onTouchEvent(MotionEvent event)
        {
        	boolean handled = false;
            if ( !multiSelectOff_ )
            {
                int col = findTouchedCol((int) event.getX());
                int row = findTouchedRow((int) event.getY());
                if ( col >= 0 && row >= 0 && col < board_.getNumColumns() && row < board_.getNumRows() )
                {
                    switch( event.getAction() )
                    {
                        case MotionEvent.ACTION_DOWN:
                        	onActionDown(fromColRowToPos(col, row));
                            break;
                        case MotionEvent.ACTION_UP:
                            onActionUp(fromColRowToPos(col, row));
                            break;
                        case MotionEvent.ACTION_MOVE:
                    	    onActionMove(fromColRowToPos(col, row));
                            break;
                        default:
                            break;
                    }
                    handled = true;
                }
            }
            return handled;
        }

        /**
         * A press inside an existing line is ignored, which lets drags and double taps on the line
         * work. A press outside it records a new start and, if the line is complete, marks that
         * press as able to cancel the line.
         */
        protected void onActionDown(int pos)
        {
            if( !tileViews_.get(pos).canSelect() )
            {
                if( controller_ != null )
                    controller_.onInvalidSelection();
            }
            else if ( !isInSelection(fromPosToCol(pos), fromPosToRow(pos)) )
            {
                initMultiSelected_ = pos;
                if ( selectionComplete_ )
                    pendingCancelPrevious_ = pos;
            }
        }

        /**
         * Releasing anywhere unmarked or unselectable drops every selection in both detectors.
         */
        protected void onActionUp(int pos)
        {
            if( tileViews_.get(pos).isAsSelected() && tileViews_.get(pos).canSelect() )
            {
                if ( isSelectionDefined() )
                    selectionComplete_ = true;
            }
            else
            {
                resetSelections();
                reset();
            }
        }

        /**
         * A complete line holds until the finger, pressed outside it, moves to another cell. Only
         * then does drawing start again from the new start.
         */
        protected void onActionMove(int pos)
        {
            if ( selectionComplete_ )
            {
                if ( pendingCancelPrevious_ == -1 || pendingCancelPrevious_ == pos )
                    return; // do not continue multi-drawing...
                selectionComplete_ = false;
                pendingCancelPrevious_ = -1;
            }
            if ( initMultiSelected_ != -1 )
            {
                // Coming back to the start cell erases the drawn line, except for the start's own
                // mark.
                if( pos == initMultiSelected_ )
                {
                    if ( lastMultiSelected_ != -1 )
                        tileViews_.get(lastMultiSelected_).setAsSelected(false);
                    firstMultiSelected_ = -1;
                    lastMultiSelected_ = -1;
                }
                else if( lastMultiSelected_ != pos )
                {
                    // Crossing an unselectable cell clears every mark and forgets the start.
                    if( !tileViews_.get(pos).canSelect() )
                    {
                        tileViews_.get(pos).setAsSelected(true); // just to flip selection feedback below
                        for (TileView tileView : tileViews_)
                            tileView.setAsSelected(false);
                        reset();
                    }
                    else
                    {
                        firstMultiSelected_ = initMultiSelected_;
                        // Once a line starts, the two-tile picks are cleared, so one gesture
                        // cannot feed both detectors.
                        twoTilesDetector_.reset();  // disable two tile selection
                        // Cells off the start's row and column are ignored, and the last valid
                        // line stays on screen.
                        if( (fromPosToCol(pos) == fromPosToCol(firstMultiSelected_)) || (fromPosToRow(pos) == fromPosToRow(firstMultiSelected_)) )
                        {
                            lastMultiSelected_ = pos;
                            applyCurrentSelection();
                        }
                    }
                }
            }
        }
        
        /**
         * Marks every cell from first to last, stepping toward last in either direction, after
         * clearing all marks. If it meets an unselectable cell, it marks that cell as feedback and
         * then drops every selection. The last cell is marked without a check here.
         */
        protected void applyCurrentSelection()
        {
            for (TileView view : tileViews_)
                view.setAsSelected(false);
            // Same column means a vertical line. Otherwise the cells share a row, as onActionMove
            // requires.
            if( fromPosToCol(firstMultiSelected_) == fromPosToCol(lastMultiSelected_) ) // vertical selection
            {
                int r = fromPosToRow(firstMultiSelected_);
                while( r != fromPosToRow(lastMultiSelected_) )
                {
                    if( !tileViews_.get(fromColRowToPos(fromPosToCol(firstMultiSelected_), r)).canSelect() ) // if any of selection cannot be selected, cancel it
                    {
                        tileViews_.get(fromColRowToPos(fromPosToCol(firstMultiSelected_), r)).setAsSelected(true); // just to flip selection feedback below
                        resetSelections();
                        return;
                    }
                    tileViews_.get(fromColRowToPos(fromPosToCol(firstMultiSelected_), r)).setAsSelected(true);
                    r = r<fromPosToRow(lastMultiSelected_) ? r + 1 : r - 1;
                }
                tileViews_.get(fromColRowToPos(fromPosToCol(lastMultiSelected_), fromPosToRow(lastMultiSelected_))).setAsSelected(true);
            } else  // horizontal selection
                for (int c = fromPosToCol(firstMultiSelected_); ; )
                {
                    if (c == fromPosToCol(lastMultiSelected_))
                    {
                        tileViews_.get(fromColRowToPos(fromPosToCol(lastMultiSelected_), fromPosToRow(lastMultiSelected_))).setAsSelected(true);
                        break;
                    }
                    if (!tileViews_.get(fromColRowToPos(c, fromPosToRow(firstMultiSelected_))).canSelect()) // if any of selection cannot be selected, cancel it
                    {
                        tileViews_.get(fromColRowToPos(c, fromPosToRow(firstMultiSelected_))).setAsSelected(true); // just to flip selection feedback below
                        resetSelections();
                        break;
                    }
                    tileViews_.get(fromColRowToPos(c, fromPosToRow(firstMultiSelected_))).setAsSelected(true);
                    c = c < fromPosToCol(lastMultiSelected_) ? c + 1 : c - 1;
                }
        }
        
        /**
         * True once a start and an end have both been set, which means the line covers at least
         * two cells, because onActionMove never sets an end on the start cell.
         */
        public boolean isSelectionDefined()
        {
            return firstMultiSelected_ != -1;
        }

        public boolean isSelectionComplete()
        {
            return selectionComplete_;
        }

        public boolean isInSelection(int col, int row)
        {
        	// Checks the bounding range on each axis, whichever end is smaller. With no line, both
        	// ends read as column -1 and row 0, because -1 % n is -1 and -1 / n is 0. So no board
        	// cell counts as inside.
        	return ( getBeginCol() < getEndCol() ? (getBeginCol() <= col && getEndCol() >= col) : (getEndCol() <= col && getBeginCol() >= col) ) &&
                   ( getBeginRow() < getEndRow() ? (getBeginRow() <= row && getEndRow() >= row) : (getEndRow() <= row && getBeginRow() >= row) );
        }

        public int getBeginCol()
        {
            return fromPosToCol(firstMultiSelected_);
        }

        public int getBeginRow()
        {
            return fromPosToRow(firstMultiSelected_);
        }

        public int getBeginPos()
        {
            return firstMultiSelected_;
        }

        public int getEndCol()
        {
            return fromPosToCol(lastMultiSelected_);
        }

        public int getEndRow()
        {
            return fromPosToRow(lastMultiSelected_);
        }

        /**
         * The index of the pivot cell used by onScale.
         */
        public int getEndPos()
        {
            return lastMultiSelected_;
        }

        /**
         * initMultiSelected_ is the press that starts a line. first and last are its ends once it
         * has two cells. pendingCancelPrevious_ is the outside press that may replace a complete
         * line. Each is -1 when unset.
         */
        protected int initMultiSelected_;
        protected int pendingCancelPrevious_;
        protected int firstMultiSelected_;
        protected int lastMultiSelected_;
        protected boolean selectionComplete_;
        protected boolean multiSelectOff_;
    }

    /**
     * Exposes the tile views by board position. Items have no model object and all share the id 0.
     */
    public class TileAdapter extends BaseAdapter
    {
        public TileAdapter(Context context)
        {
        }
        
        @Override
        public int getCount()
        {
            // Reads board_, so it requires a board to be set.
            return board_.getNumColumns() * board_.getNumRows();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Always returns the view already built for that position and ignores convertView, so
            // each cell keeps its own TileView.
            return tileViews_.get(position);
        }
    }

    /**
     * The model that every execute method writes to alongside the views. resetBoard sets it to
     * null.
     */
    protected Board board_;
    protected BoardNotifications controller_; // to automatically call game logic depending on user actions
    protected ArrayList<ImageView> cascadeView_;  // the cascade bonus icon in case of a equality
    protected ImageView chainView_;             // the chain reaction bonus icon in case of a equality
    protected ImageView amathingView_;          // the amathing bonus icon in case of a equality
    protected TextView pointsView_;             // text object to show how many points have been earned in place when equality is completed
    protected TwoTilesDetector twoTilesDetector_;
    protected MultiTilesDetector multiTilesDetector_;
    protected GestureDetector gestureDetector_;
    /**
     * The number of animations started and not yet ended. It is clamped at zero in onAnimationEnd.
     */
    protected int movingTiles_;
    protected GameView gameView_;       // keep a pointer to game view to pass touch events too
    protected BoardViewTransition transition_;  // state of board movement
    protected boolean keepMultiSelection_;
    protected boolean ignoreEvents_;            // if true, ignore all touch events, no informed to listener
    /**
     * Source of new tiles in fillInHoles. When it is null, dummy tiles are used.
     */
    protected GameLevel game_;
    /**
     * Set by setHammerMode. When true, a press reports onHammer instead of selecting.
     */
    protected boolean hammerMode_;
    /**
     * True between an accepted pinch start and its end, cancel or confirm. While it is set,
     * onTouchEvent does not pass events to the multi-tile detector.
     */
    protected boolean scaleInProgress_;
    protected float startDistance_;             // span at the start of a scale gesture
}
