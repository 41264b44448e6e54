/*
 * Hosts one game level on screen and runs its turn loop. The board view reports each player
 * gesture through BoardNotifications, and this view checks the remaining movement budget, saves an
 * undo point and asks the board to animate the move. When an animation ends, the board calls
 * onBoardReady with its transition, which spends the movement, refreshes the scorer and runs
 * findEqualities. Found equalities are scored and animated one at a time, then holes are filled,
 * and each fill-in that yields new equalities raises cascadeNumber_ until the board settles and
 * the level is checked for done or over. Random and puzzle levels share this loop; achievements,
 * tools and random slots are involved only in random mode.
 */
package com.selneto.amathing.game;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selneto.amathing.R;
import com.selneto.amathing.SoundManager;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.achieve.AchievementManager;
import com.selneto.amathing.common.AcceptDialog;
import com.selneto.amathing.game.BoardView.BoardNotifications;
import com.selneto.amathing.game.BoardView.BoardNotifications.BoardViewDrag;
import com.selneto.amathing.game.BoardView.BoardNotifications.BoardViewTransition;
import com.selneto.amathing.game.engine.BoardProcessor;
import com.selneto.amathing.game.engine.Expression;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.level.GameLevel;
import com.selneto.amathing.level.PuzzleCollection;
import com.selneto.amathing.level.PuzzleLevel;
import com.selneto.amathing.level.PuzzlePack;
import com.selneto.amathing.level.RandomCollection;
import com.selneto.amathing.level.RandomLevel;
import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.Movements;
import com.selneto.amathing.model.Movements.MovementParam;
import com.selneto.amathing.model.Movements.MovementType;
import com.selneto.amathing.model.Objectives;
import com.selneto.amathing.model.PuzzleGame;
import com.selneto.amathing.model.Score;
import com.selneto.amathing.model.Tile;
import com.selneto.amathing.stats.ScoreHistory;
import com.selneto.amathing.tools.ToolManager;
import com.selneto.amathing.tools.ToolManager.ToolType;

import java.util.ArrayList;

/**
 * Receives every BoardNotifications callback from boardView_, so gesture handling and the end of
 * each animation meet here. Most callbacks dereference game_ without a null check, so
 * startPlayingLevel must run before the board can report anything.
 */
public class GameView extends RelativeLayout implements BoardNotifications
{
	protected BoardView boardView_;
	protected ScorerView scorerView_;
	protected RelativeLayout topPanel_;
	protected EqualityBar equalityBar_;
	/**
	 * Dialogs that need the player's answer are started through activity_ with a request code. The
	 * coordinates those answers apply to are parked in the fields below until the matching public
	 * method runs.
	 */
	protected GameActivity activity_;
  /**
   * Pinch detector fed only through onTouchFromBoard; its listener forwards scaling to boardView_.
   */
  protected ScaleGestureDetector scaleDetector_;

	protected GameLevel game_;
	protected BoardProcessor processor_;
	/**
	 * Equalities of the current detection pass, refilled by findEqualities and walked in order by
	 * equalityIndex_.
	 */
	protected ArrayList<Formula> formulasFound_;
  
  /**
   * Set by onFusion after validation and read back when the board reports TRANSITION_EXEC_FUSION,
   * so they must stay untouched between the two.
   */
  protected double fusionValue_;
  protected int fusionPivotCol_, fusionPivotRow_, fusionFinalCol_, fusionFinalRow_, fusionPoints_;
	
	/**
	 * Target cell of a wildcard value change, stored by onExchangeValue and consumed by
	 * setExchangeValue.
	 */
	protected int exchangeValueCol_, exchangeValueRow_;
  /**
   * Position in formulasFound_ of the equality currently being animated; zero means the first of
   * its pass, and anything above zero is scored as a chain.
   */
  protected int equalityIndex_;
  /**
   * Endpoints of an adjacent pair that may be teleported instead of exchanged, kept until
   * onTeleportByExchange runs.
   */
  protected int teleportOneCol_, teleportOneRow_, teleportTwoCol_, teleportTwoRow_;
	
	/**
	 * Next pending achievement per category, fetched when a random level starts.
	 */
	protected Achievement bronzeAchievement_, silverAchievement_, goldenAchievement_;
	
	public enum GameMode
	{
		MODE_RANDOM, MODE_PUZZLE
	};
	/**
	 * Chosen in startPlayingLevel from the exact class of game_; it gates achievements, tool
	 * updates and whether points are shown on the board.
	 */
	protected GameMode gameMode_;
	
	/**
	 * Number of fill-in passes in a row that produced equalities; zero means equalities come
	 * straight from a player move, and it drops back to zero once a fill-in finds nothing.
	 */
	protected int cascadeNumber_;
	
  public GameView(GameActivity activity, boolean setupAll)
  {
    super(activity.getBaseContext());
    
    activity_ = activity;
    
    processor_ = new BoardProcessor();
    formulasFound_ = new ArrayList<Formula>();
    
    cascadeNumber_ = 0;
    
    // The tutorial's boards hide the tiles' corner points; a game shows them
    TileView.setShowCorner(true);
    // The shared layout is inflated and added as the only child, so every findViewById below
    // searches inside it.
    addView(inflate(getContext(), R.layout.base_game_view, null));
    
    boardView_ = (BoardView) findViewById(R.id.game_board);
    // Registers this view as the target of the board's gesture and transition callbacks.
    boardView_.setController(this);
    
    scorerView_ = new ScorerView(activity.getAssets(), this);
    
    scaleDetector_ = new ScaleGestureDetector(getContext(), new ScaleDetector());
    
    topPanel_ = (RelativeLayout) findViewById(R.id.game_toppanel);
    
    // The equality bar fills the top panel's info frame and doubles as the banner that shows
    // refusal messages.
    equalityBar_ = new EqualityBar(getContext(), Gravity.CENTER);
    equalityBar_.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    RelativeLayout eqBarFrame = (RelativeLayout) findViewById(R.id.toppanel_info);
    eqBarFrame.setGravity(Gravity.CENTER);
    eqBarFrame.addView(equalityBar_);
    
    ((RelativeLayout) findViewById(R.id.toppanel_info)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Only an exact RandomLevel opens the history panel; tapping the info area in a puzzle
        // does nothing.
        if(game_.getClass() == RandomLevel.class)
        {
          activity_.openHistoryPanel();
        }
      }
    });
    
    Button menuButton = (Button) findViewById(R.id.toppanel_menu);
    // The menu button may be absent from the inflated layout, so it is wired only when found.
    if(menuButton != null)
    {
      menuButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          activity_.openGameMenu();
        }
      });
    }
    
    Button undoButton = (Button) findViewById(R.id.toppanel_undo);
    undoButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if(game_ != null)
        {
          // Puzzles undo at once, while random levels first go through a dialog. With zero
          // remaining undos the random branch does nothing at all.
          if(game_.getClass() == PuzzleLevel.class)
          {
            onUndo();
          }
          else
          {
            int remainingUndos = game_.getCurrent().getMovements().getRemaining(Movements.MovementType.MOVEMENT_TYPE_UNDO);
            
            if(remainingUndos > 0)
            {
              // Undos may remain in the budget while no saved step is available, for example right
              // after a level starts; the player then gets an informational dialog instead of the
              // undo dialog.
              if(game_.availableUndos() <= 0)
              {
                Bundle params = new Bundle();
                params.putString("header_text", activity_.getString(R.string.game_undo));
                params.putString("body_text", String.format(activity_.getString(R.string.game_remaining_undos_nothing_to_undo), remainingUndos));
                activity_.startActivity(new Intent(activity_, AcceptDialog.class).putExtras(params));
                
                activity_.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
              }
              else
              {
                Bundle params = new Bundle();
                params.putInt("remaining_undos", remainingUndos);
                // The undo itself happens only after UndoDialog returns under REQUEST_UNDO, so
                // this click never changes the board directly.
                activity_.startActivityForResult(new Intent(activity_, UndoDialog.class).putExtras(params), GameActivity.REQUEST_UNDO);
                
                activity_.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
              }
            }
          }
        }
      }
    });
    
    ToggleButton hammerButton = (ToggleButton) findViewById(R.id.toppanel_hammer);
    hammerButton.setTextOn("");
    hammerButton.setTextOff("");
    hammerButton.setTextColor(Color.TRANSPARENT);
    hammerButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        // Both ToolManager queries return an int that equals the hammer's ordinal when the answer
        // is yes. Any other value on a check means the hammer cannot be used in this slot right
        // now.
        if(isChecked && ToolManager.getInstance().canUseTool(((RandomLevel) game_).getSlotId(), ToolType.TOOL_HAMMER) != ToolType.TOOL_HAMMER.ordinal())
        {
          // The toggle is reverted before any dialog opens, so hammer mode never switches on when
          // the tool is unavailable. That nested setChecked(false) re-enters this listener and
          // lands in the else branch with false.
          buttonView.setChecked(false);
          
          // Not owned leads to HammerDialog for a result; owned but refused by canUseTool means it
          // was already spent on this level.
          if(ToolManager.getInstance().isToolOwned(ToolType.TOOL_HAMMER) != ToolType.TOOL_HAMMER.ordinal())
          {
            activity_.startActivityForResult(new Intent(activity_, HammerDialog.class), GameActivity.REQUEST_HAMMER);
            
            activity_.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
          }
          else
          {
            Toast notif = Toast.makeText(activity_, "Hammer already used in this level", Toast.LENGTH_SHORT);
            notif.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            notif.show();
          }
        }
        else
        {
          // Unchecking always lands here, as does checking when the hammer may be used, so the
          // board's hammer mode mirrors the toggle.
          boardView_.setHammerMode(isChecked);
        }
      }
    });
    
    Button reloadButton = (Button) findViewById(R.id.toppanel_reload);
    reloadButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View arg0)
      {
        // Reload restarts the puzzle through the activity; the button is visible only in puzzle
        // mode.
        activity_.restartPuzzle();
      }
    });
    
    Button helpButton = (Button) findViewById(R.id.game_help_button);
    helpButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View arg0)
      {
        activity_.openHelpMenu();
      }
    });
  }
  
  /**
   * Binds a level to the view and resets per-level state. The board view and the processor both
   * receive the current board so that gestures and equality detection act on the same tiles.
   */
  public void startPlayingLevel(GameLevel game)
  {
    game_ = game;
    
    boardView_.setBoard(game_.getCurrent().getBoard(), game_, this, true);
    processor_.setBoard(game_.getCurrent().getBoard());
    scorerView_.updateScorer(game_, game_.getCurrent(), this);
    
    // Exact class comparison: any GameLevel that is not precisely RandomLevel, including a
    // subclass of it, runs in puzzle mode.
    if(game.getClass() == RandomLevel.class)
    {
      gameMode_ = GameMode.MODE_RANDOM;
    }
    else
    {
      gameMode_ = GameMode.MODE_PUZZLE;
    }
    
    if(gameMode_ == GameMode.MODE_RANDOM)
    {
      // Captures the next achievement of each category before the level begins, then tells the
      // manager which level started.
      bronzeAchievement_ = AchievementManager.getInstance().getNext(AchievementManager.AchievementCategory.ACHIEVE_CATEGORY_BRONZE);
      silverAchievement_ = AchievementManager.getInstance().getNext(AchievementManager.AchievementCategory.ACHIEVE_CATEGORY_SILVER);
      goldenAchievement_ = AchievementManager.getInstance().getNext(AchievementManager.AchievementCategory.ACHIEVE_CATEGORY_GOLDEN);
      
      AchievementManager.getInstance().onLevelStarted(game_.getLevelId());
    }
    
    // A fresh level never inherits a cascade count from an earlier one.
    cascadeNumber_ = 0;
    
    // The hammer belongs to random mode and restarting belongs to puzzles, so exactly one of the
    // two buttons is shown.
    if(gameMode_ == GameMode.MODE_RANDOM)
    {
      ((Button) findViewById(R.id.toppanel_hammer)).setVisibility(VISIBLE);
      ((Button) findViewById(R.id.toppanel_reload)).setVisibility(GONE);
    }
    else
    {
      ((Button) findViewById(R.id.toppanel_hammer)).setVisibility(GONE);
      ((Button) findViewById(R.id.toppanel_reload)).setVisibility(VISIBLE);
    }
  }

  /**
   * Called when a board animation ends; a null transition is ignored. Move transitions spend the
   * movement, count it in the score and then look for equalities. If none are found, the level is
   * finished or lost, or play waits for the next gesture.
   */
  @Override
  public void onBoardReady(BoardViewTransition transition)
  {
    if(transition != null)
    {
      invalidate();
      
      switch(transition)
      {
        case TRANSITION_EXEC_DRAG:
          // The drag is charged only after its animation completes, not when onDrag accepted it.
          game_.getCurrent().getMovements().spent(Movements.MovementType.MOVEMENT_TYPE_DRAG);
          game_.getCurrent().getScore().addValue(Score.ScoreIndicators.SCORE_INDICATOR_DRAGS_MADE, 1);
          scorerView_.updateScorer(game_, game_.getCurrent(), this);
          
          if(gameMode_ == GameMode.MODE_RANDOM)
          {
            AchievementManager.getInstance().onMovementUsed(Movements.MovementType.MOVEMENT_TYPE_DRAG);
          }
          
          // findEqualities starts animating the first equality when it finds one. The done and
          // over checks run only when nothing was found, because otherwise the cascade still has
          // to finish.
          if(!findEqualities())
          {
            if(game_.getCurrent().isDone())
            {
              levelDone();
            }
            else if (game_.getCurrent().isOver())
            {
              gameOver();
            }
          }
          
          break;
        case TRANSITION_EXEC_EQUALITY:
          // The bar shows the equality that just finished, flagged as a chain when it is not the
          // first of its pass and as special when it spans eight tiles. Its tiles are then removed
          // from the board.
          equalityBar_.setEqualityToDisplay(cascadeNumber_, equalityIndex_ > 0, formulasFound_.get(equalityIndex_).getNumTiles() == 8, formulasFound_.get(equalityIndex_), game_.getCurrent().getBoard());
          
          boardView_.removeTiles(formulasFound_.get(equalityIndex_));
          
          // Advancing before executeNextFormula makes it pick up the next equality of the same
          // pass; with two equalities found, the index goes 0 to 1, the second one plays, then 1
          // to 2, which ends the pass.
          equalityIndex_++;
          
          // Once every equality of the pass has played, the holes are filled. The end of that
          // fill-in comes back as TRANSITION_EXEC_FILLIN.
          if(!executeNextFormula())
          {
            boardView_.fillInHoles();
          }
          
          break;
        case TRANSITION_EXEC_EXCHANGE:
          game_.getCurrent().getMovements().spent(Movements.MovementType.MOVEMENT_TYPE_EXCHANGE);
          game_.getCurrent().getScore().addValue(Score.ScoreIndicators.SCORE_INDICATOR_EXCHANGES_MADE, 1);
          scorerView_.updateScorer(game_, game_.getCurrent(), this);
          
          if(gameMode_ == GameMode.MODE_RANDOM)
          {
            AchievementManager.getInstance().onMovementUsed(Movements.MovementType.MOVEMENT_TYPE_EXCHANGE);
          }
          
          // A warning sound plays once the exchange budget falls to the low threshold or below.
          if(game_.getCurrent().getMovements().getRemaining(Movements.MovementType.MOVEMENT_TYPE_EXCHANGE) <= Movements.EXCHANGES_TOO_LOW)
          {
            SoundManager.getInstance().play(SoundManager.Sound.SOUND_EXCHANGES_TWO_LOW);
          }
          
          if(!findEqualities())
          {
            if(game_.getCurrent().isDone())
            {
              levelDone();
            }
            else if (game_.getCurrent().isOver())
            {
              gameOver();
            }
          }
          
          break;
        case TRANSITION_EXEC_FILLIN:
          // Each completed fill-in is one cascade level deeper, so equalities it uncovers earn the
          // growing cascade bonus in updateScore.
          cascadeNumber_++;
          
          if(!findEqualities())
          {
            // The board has settled, so the next equality found will come from a player move and
            // score without a cascade bonus.
            cascadeNumber_ = 0;
            
            if(game_.getCurrent().isDone())
            {
              levelDone();
            }
            else if (game_.getCurrent().isOver())
            {
              gameOver();
            }
          }
          
          break;
        case TRANSITION_EXEC_UNDO:
          // An undo changes no budget here; onUndo already adjusted the undo count, so only the
          // scorer is refreshed.
          scorerView_.updateScorer(game_, game_.getCurrent(), this);
          
          break;
        case TRANSITION_EXEC_FUSIONING:
          game_.getCurrent().getMovements().spent(Movements.MovementType.MOVEMENT_TYPE_FUSION);
          game_.getCurrent().getScore().addValue(Score.ScoreIndicators.SCORE_INDICATOR_FUSIONS_MADE, 1);
          scorerView_.updateScorer(game_, game_.getCurrent(), this);
          
          if(gameMode_ == GameMode.MODE_RANDOM)
          {
            AchievementManager.getInstance().onMovementUsed(Movements.MovementType.MOVEMENT_TYPE_FUSION);
          }
          
          if(!findEqualities())
          {
            if(game_.getCurrent().isDone())
            {
              levelDone();
            }
            else if (game_.getCurrent().isOver())
            {
              gameOver();
            }
            else
            {
              // Holes are filled only when the fusion produced no equality and the level
              // continues; when an equality was found, its own sequence fills them later.
              boardView_.fillInHoles();
            }
          }
          
          break;
        case TRANSITION_EXEC_FUSION:
          // Applies the fusion stored by onFusion, with its precomputed points, and then fills the
          // holes it leaves.
          boardView_.executeFusion(fusionValue_, fusionPivotCol_, fusionPivotRow_, fusionFinalCol_, fusionFinalRow_, fusionPoints_);
          
          boardView_.fillInHoles();
          
          break;
        case TRANSITION_EXEC_FLIP:
          game_.getCurrent().getMovements().spent(Movements.MovementType.MOVEMENT_TYPE_FLIP);
          game_.getCurrent().getScore().addValue(Score.ScoreIndicators.SCORE_INDICATOR_FLIPS_MADE, 1);
          scorerView_.updateScorer(game_, game_.getCurrent(), this);
          
          if(gameMode_ == GameMode.MODE_RANDOM)
          {
            AchievementManager.getInstance().onMovementUsed(Movements.MovementType.MOVEMENT_TYPE_FLIP);
          }
          
          if(!findEqualities())
          {
            if(game_.getCurrent().isDone())
            {
              levelDone();
            }
            else if (game_.getCurrent().isOver())
            {
              gameOver();
            }
          }
          
          break;
        case TRANSITION_EXEC_TELEPORT:
          game_.getCurrent().getMovements().spent(Movements.MovementType.MOVEMENT_TYPE_TELEPORT);
          game_.getCurrent().getScore().addValue(Score.ScoreIndicators.SCORE_INDICATOR_TELEPORTS_MADE, 1);
          scorerView_.updateScorer(game_, game_.getCurrent(), this);
          
          if(gameMode_ == GameMode.MODE_RANDOM)
          {
            AchievementManager.getInstance().onMovementUsed(Movements.MovementType.MOVEMENT_TYPE_TELEPORT);
          }
          
          if(!findEqualities())
          {
            if(game_.getCurrent().isDone())
            {
              levelDone();
            }
            else if (game_.getCurrent().isOver())
            {
              gameOver();
            }
          }
          
          break;
        default:
          break;
      }
      
      // Multi-tile selection is offered only while at least one drag, fusion or flip remains,
      // since those are the moves it serves.
      boardView_.setAllowMultiselect(game_.getCurrent().getMovements().getRemaining(Movements.MovementType.MOVEMENT_TYPE_DRAG) > 0
          || game_.getCurrent().getMovements().getRemaining(Movements.MovementType.MOVEMENT_TYPE_FUSION) > 0
          || game_.getCurrent().getMovements().getRemaining(Movements.MovementType.MOVEMENT_TYPE_FLIP) > 0);
    }
  }

  @Override
  public void onInvalidSelection()
  {
    equalityBar_.showBannerMessage(activity_.getString(R.string.others_cannot_select_that_tile));
  }

  /**
   * Tiles that touch, diagonals included, are exchanged; for example (2,3) and (3,4) differ by one
   * in each direction. Farther pairs are teleported. An adjacent pair with no exchanges left may
   * still be teleported after the player confirms in a dialog.
   */
  @Override
  public void onTwoTilesSelected(int colOne, int rowOne, int colTwo, int rowTwo)
  {
    if(Math.abs(colOne-colTwo) <= 1 && Math.abs(rowOne-rowTwo) <= 1)
    {
      if(game_.getCurrent().getMovements().getRemaining(Movements.MovementType.MOVEMENT_TYPE_EXCHANGE) != 0)
      {
        // The undo point is saved before the board changes, so undoing restores the pre-move
        // tiles. The movement itself is charged later, in onBoardReady.
        game_.saveUndo();
        boardView_.executeExchange(colOne, rowOne, colTwo, rowTwo);
        
        SoundManager.getInstance().play(SoundManager.Sound.SOUND_DID_EXCHANGE);
      }
      else if(game_.getCurrent().getMovements().getRemaining(Movements.MovementType.MOVEMENT_TYPE_TELEPORT) != 0)
      {
        // The pair is parked until the confirmation dialog returns under REQUEST_TELEPORT and
        // onTeleportByExchange uses it.
        teleportOneCol_ = colOne;
        teleportOneRow_ = rowOne;
        teleportTwoCol_ = colTwo;
        teleportTwoRow_ = rowTwo;
        
        activity_.startActivityForResult(new Intent(activity_, TeleportByExchangeDialog.class), GameActivity.REQUEST_TELEPORT);
        
        activity_.overridePendingTransition(R.anim.game_input_in, R.anim.game_input_out);
      }
      else
      {
        equalityBar_.showBannerMessage(activity_.getString(R.string.others_you_are_out_of_exchanges));
      }
    }
    else
    {
      if(game_.getCurrent().getMovements().getRemaining(Movements.MovementType.MOVEMENT_TYPE_TELEPORT) != 0)
      {
        game_.saveUndo();
        boardView_.executeTeleport(colOne, rowOne, colTwo, rowTwo);
        
        SoundManager.getInstance().play(SoundManager.Sound.SOUND_DID_EXCHANGE);
      }
      else
      {
        equalityBar_.showBannerMessage(activity_.getString(R.string.others_you_are_out_of_teleports));
      }
    }
  }
  
  /**
   * Completes the adjacent-pair teleport that the player confirmed, using the coordinates stored
   * by onTwoTilesSelected. The teleport is charged when its animation reports back.
   */
  public void onTeleportByExchange()
  {
    game_.saveUndo();
    boardView_.executeTeleport(teleportOneCol_, teleportOneRow_, teleportTwoCol_, teleportTwoRow_);
  }
  
  /**
   * Only stores the target cell and opens the value picker; nothing changes until setExchangeValue
   * receives the chosen value.
   */
  @Override
  public void onExchangeValue(int col, int row)
  {
    if(game_.getCurrent().getMovements().getRemaining(Movements.MovementType.MOVEMENT_TYPE_EXCHANGE) != 0)
    {
      exchangeValueCol_ = col;
      exchangeValueRow_ = row;
      
      activity_.startActivityForResult(new Intent(activity_, ExchangeActivity.class), GameActivity.REQUEST_EXCHANGE);
      
      activity_.overridePendingTransition(R.anim.panel_in, R.anim.panel_out);
    }
    else
    {
      equalityBar_.showBannerMessage(activity_.getString(R.string.others_you_are_out_of_exchanges));
    }
  }
  
  /**
   * Applies the value picked for the stored cell. Unlike the animated moves, the exchange is
   * charged here, and the tile is also counted as a used wildcard.
   */
  public void setExchangeValue(String value)
  {
    game_.saveUndo();
    boardView_.executeExchangeValue(value, exchangeValueCol_, exchangeValueRow_);
    game_.getCurrent().getMovements().spent(Movements.MovementType.MOVEMENT_TYPE_EXCHANGE);
    game_.getCurrent().getScore().addValue(Score.ScoreIndicators.SCORE_INDICATOR_EXCHANGES_MADE, 1);
    game_.getCurrent().getScore().addValue(Score.ScoreIndicators.SCORE_INDICATOR_WILDCARD_TILES_USED, 1);
    
    if(gameMode_ == GameMode.MODE_RANDOM)
    {
      AchievementManager.getInstance().onWildcardValueSet();
    }
    
    scorerView_.updateScorer(game_, game_.getCurrent(), this);
    
    // When no equality forms, only game over is checked here; finishing the level is checked
    // through the transition paths.
    if(!findEqualities())
    {
      if(game_.getCurrent().isOver())
      {
        gameOver();
      }
    }
  }
  
  /**
   * Checks the flip budget and saves an undo point before the board animates; the flip is charged
   * in onBoardReady.
   */
  @Override
  public void onFlip(int colOne, int rowOne, int colTwo, int rowTwo)
  {
    if(game_.getCurrent().getMovements().getRemaining(Movements.MovementType.MOVEMENT_TYPE_FLIP) != 0)
    {
      game_.saveUndo();
      boardView_.executeFlip(colOne, rowOne, colTwo, rowTwo);
      
      SoundManager.getInstance().play(SoundManager.Sound.SOUND_DID_FLIP);
    }
    else
    {
      equalityBar_.showBannerMessage(activity_.getString(R.string.others_you_are_out_of_flips));
    }
  }

  /**
   * Validates a proposed fusion before the board commits to it. Every refusal calls cancelFusion
   * so the board leaves its pending fusion state. An accepted fusion stores everything that
   * TRANSITION_EXEC_FUSION needs.
   */
  @Override
  public void onFusion(boolean isFusion, int colOne, int rowOne, int colTwo, int rowTwo)
  {
    if(game_.getCurrent().getMovements().getRemaining(Movements.MovementType.MOVEMENT_TYPE_FUSION) == 0)
    {
      equalityBar_.showBannerMessage(activity_.getString(R.string.others_you_are_out_of_fusions));
      boardView_.cancelFusion();
      
      return;
    }
    
    // An exhausted budget is checked first, so the player sees that message even for a gesture
    // that would not have been a fusion.
    if(!isFusion)
    {
      boardView_.cancelFusion();
      
      return;
    }
    
    Expression fusionExpression;
    
    double fusionValue;
    // Endpoints are passed to the processor in increasing order. Differing columns make the
    // expression horizontal, starting from the lower column; otherwise it is vertical, starting
    // from the lower row. Selecting from (5,2) to (1,2) evaluates from (1,2) to (5,2).
    if(colOne < colTwo)
    {
      fusionValue = processor_.processExpression(colOne, rowOne, colTwo, rowTwo);
      fusionExpression = new Expression(colOne, rowOne, colTwo, rowTwo, Expression.ExpressionOrientation.ORIENTATION_HORIZONTAL);
    }
    else if(colTwo < colOne)
    {
      fusionValue = processor_.processExpression(colTwo, rowTwo, colOne, rowOne);
      fusionExpression = new Expression(colTwo, rowTwo, colOne, rowOne, Expression.ExpressionOrientation.ORIENTATION_HORIZONTAL);
    }
    else if(rowOne < rowTwo)
    {
      fusionValue = processor_.processExpression(colOne, rowOne, colTwo, rowTwo);
      fusionExpression = new Expression(colOne, rowOne, colTwo, rowTwo, Expression.ExpressionOrientation.ORIENTATION_VERTICAL);
    }
    else
    {
      fusionValue = processor_.processExpression(colTwo, rowTwo, colOne, rowOne);
      fusionExpression = new Expression(colTwo, rowTwo, colOne, rowOne, Expression.ExpressionOrientation.ORIENTATION_VERTICAL);
    }
    
    // The result must be a number that fits on a tile: an integer from -99 to 99. For example, 120
    // is refused as too big and 7.5 as not an integer. NaN means the expression could not be
    // evaluated.
    if(Double.isNaN(fusionValue))
    {
      equalityBar_.showBannerMessage(activity_.getString(R.string.others_fusion_not_valid));
      boardView_.cancelFusion();
      
      return;
    }
    else if (fusionValue > 99)
    {
      equalityBar_.showBannerMessage(String.format(activity_.getString(R.string.others_n_is_too_big), (int) fusionValue));
      boardView_.cancelFusion();
      
      return;
    }
    else if (fusionValue < -99)
    {
      equalityBar_.showBannerMessage(String.format(activity_.getString(R.string.others_n_is_too_small), (int) fusionValue));
      boardView_.cancelFusion();
      
      return;
    }
    else if (Math.round(fusionValue) != fusionValue)
    {
      equalityBar_.showBannerMessage(String.format(activity_.getString(R.string.others_n_is_not_an_integer), fusionValue)); 
      boardView_.cancelFusion();
      
      return;
    }
    
    // The pivot and final cells keep the order in which the player selected them, not the sorted
    // order used for evaluation.
    fusionPivotCol_ = colOne;
    fusionPivotRow_ = rowOne;
    fusionFinalCol_ = colTwo;
    fusionFinalRow_ = rowTwo;
    fusionValue_ = fusionValue;
    
    // The points combine the expression's tiles in the same way updateScore does: direct points
    // times multipliers plus additions. Direct 6, times 2 and addition 3 give 15.
    fusionPoints_ = fusionExpression.getPointsDirect(game_.getCurrent().getBoard())*
        fusionExpression.getPointsTimes(game_.getCurrent().getBoard())+
        fusionExpression.getPointsAddition(game_.getCurrent().getBoard());
    
    // The undo point is taken only after every check has passed, so a refused fusion leaves no
    // undo step behind.
    game_.saveUndo();
    boardView_.confirmFusion(fusionValue, fusionPivotCol_, fusionPivotRow_, fusionFinalCol_, fusionFinalRow_);
    
    SoundManager.getInstance().play(SoundManager.Sound.SOUND_DID_FUSION);
  }
  
  /**
   * With drags left, an out-of-board or blocked drag only shows a banner; any other drag case is
   * executed. Without drags, every drag gets the out-of-drags message.
   */
  @Override
  public void onDrag(BoardViewDrag dragCase, int startingCol, int startingRow, int col, int row)
  {
    if(game_.getCurrent().getMovements().getRemaining(Movements.MovementType.MOVEMENT_TYPE_DRAG) != 0)
    {
      if(dragCase == BoardViewDrag.DRAG_OUT)
      {
        equalityBar_.showBannerMessage(activity_.getString(R.string.others_cannot_drag_tiles_out));
      }
      else if(dragCase == BoardViewDrag.DRAG_FAIL)
      {
        equalityBar_.showBannerMessage(activity_.getString(R.string.others_cannot_drag_tiles_over));
      }
      else
      {
        game_.saveUndo();
        boardView_.executeDrag(dragCase, startingCol, startingRow, col, row);
        
        SoundManager.getInstance().play(SoundManager.Sound.SOUND_DID_DRAG);
      }
    }
    else
    {
      equalityBar_.showBannerMessage(activity_.getString(R.string.others_you_are_out_of_drags));
    }
  }
  
  /**
   * No budget check happens here; availability was settled when the hammer toggle was switched on.
   * The hit is recorded for the slot and in the score, and the holes are filled, which then runs
   * the fill-in cascade path.
   */
  @Override
  public void onHammer(int col, int row)
  {
    game_.saveUndo();
    boardView_.executeHammer(col, row);
    
    SoundManager.getInstance().play(SoundManager.Sound.SOUND_HAMMER);
    
    // Hammer mode lasts for a single hit. Unchecking the toggle re-enters its listener, which
    // turns hammer mode off again harmlessly.
    boardView_.setHammerMode(false);
    ((ToggleButton) findViewById(R.id.toppanel_hammer)).setChecked(false);
    
    ToolManager.getInstance().getTool(ToolType.TOOL_HAMMER).onUsed(((RandomLevel) game_).getSlotId());
    
    game_.getCurrent().getScore().addValue(Score.ScoreIndicators.SCORE_INDICATOR_HAMMER_USED, 1);
    
    boardView_.fillInHoles();
  }
  
  /**
   * Spends one undo only when the level actually had a step to restore. The board view, processor
   * and scorer are then re-pointed at the restored state.
   */
  public void onUndo()
  {
    // Read before undoMovement so the count can be decremented from its value before the step is
    // reverted.
    int remainingUndos = game_.getCurrent().getMovements().getRemaining(Movements.MovementType.MOVEMENT_TYPE_UNDO);
    
    boolean canUndo = game_.undoMovement();
    
    if(canUndo)
    {
      game_.getCurrent().getMovements().setRemaining(Movements.MovementType.MOVEMENT_TYPE_UNDO, remainingUndos-1);
      boardView_.executeUndo(game_.getCurrent().getBoard());
      // The processor must evaluate the board the undo restored, or later equality checks would
      // act on the pre-undo tiles.
      processor_.setBoard(game_.getCurrent().getBoard());
      scorerView_.updateScorer(game_, game_.getCurrent(), this);
    }
  }
  
  /**
   * Only valid while the current game is a PuzzleGame, because of the cast; the board view then
   * highlights the puzzle's hints.
   */
  public void onShowHint()
  {
    PuzzleGame puzzle = (PuzzleGame) game_.getCurrent();
    
    boardView_.executeHint(puzzle.getHints());
  }
  
  /**
   * Runs equality detection on the current board, drops equalities shorter than the level's
   * minimum length, marks the tiles of the rest and starts animating the first. Returns whether
   * any equality remains.
   */
  protected boolean findEqualities()
  {
    formulasFound_.clear();
    
    boolean found = processor_.processBoard(formulasFound_);
    
    if(found)
    {
      ArrayList<Formula> toRemove = new ArrayList<Formula>();
      
      for(Formula formula : formulasFound_)
      {
        // With a minimum length of 5, a 3-tile equality found by the processor is discarded and
        // never scores.
        if(formula.getNumTiles() < game_.getCurrent().getObjectives().getParam(Objectives.ObjectiveParam.OBJECTIVE_TYPE_MIN_LENGTH))
        {
          toRemove.add(formula);
          Log.i("MIN_LENGTH", "Removed");
        }
      }
      
      formulasFound_.removeAll(toRemove);
      
      if(formulasFound_.isEmpty())
      {
        found = false;
      }
      else
      {
        found = true;
      }
    }
    
    for(Formula formula : formulasFound_)
    {
      // The tiles of every surviving equality are marked on the board before any of them animates.
      formula.addTilesEqualified(game_.getCurrent().getBoard());
    }
    
    // Every pass restarts at the first equality, so the first formula played is never scored as a
    // chain.
    equalityIndex_ = 0;
    
    if(found)
    {
      executeNextFormula();
    }
    
    return found;
  }
  
  /**
   * Scores and animates the equality at equalityIndex_ without advancing the index;
   * TRANSITION_EXEC_EQUALITY does that. Returns false once the index has passed the last equality.
   */
  protected boolean executeNextFormula()
  {
    boolean executed = false;
    
    if(equalityIndex_ < formulasFound_.size())
    {
      Formula equality = formulasFound_.get(equalityIndex_);
      
      game_.getCurrent().getObjectives().reached(Objectives.ObjectiveType.OBJECTIVE_TYPE_EQUALITIES);
      // The cascade objective is credited once per fill-in pass, on its first equality, not once
      // for each equality in the pass.
      if(cascadeNumber_ > 0 && equalityIndex_ == 0)
      {
        game_.getCurrent().getObjectives().reached(Objectives.ObjectiveType.OBJECTIVE_TYPE_CASCADES);
      }
      
      // Scoring happens before the animation starts, so the scorer shows the new total while the
      // tiles are still on the board.
      int points = updateScore(equality, cascadeNumber_, equalityIndex_ > 0, equality.getNumTiles() == 8);
      
      if(gameMode_ == GameMode.MODE_RANDOM)
      {
        boolean achieved = AchievementManager.getInstance().onEqualityDone(equality, game_.getCurrent().getBoard(), points, equalityIndex_);
        if(achieved)
        {
          Toast.makeText(getContext(), "ACHIEVEMENT", Toast.LENGTH_SHORT).show();
        }
        
        ToolManager.getInstance().onScoreChanged(game_.getCurrent().getScore());
      }
      
      // Puzzle mode passes zero, so no points appear on the board, although the score is still
      // updated.
      boardView_.executeEquality(gameMode_ == GameMode.MODE_RANDOM ? points : 0, cascadeNumber_, equalityIndex_ > 0, equality.getNumTiles() == 8, equality, equalityBar_);
      
      SoundManager.getInstance().play(SoundManager.Sound.SOUND_EQUALITY_FOUND);
      // The bonus sound plays on top of the normal one for cascades, for chained equalities and
      // for eight-tile equalities.
      if(cascadeNumber_ > 0 || equalityIndex_ > 0 || equality.getNumTiles() == 8)
      {
        SoundManager.getInstance().play(SoundManager.Sound.SOUND_BONUS);
      }
      
      executed = true;
    }
    
    return executed;
  }
  
  /**
   * Adds one equality to the current score and returns its points. Tile points are combined as
   * direct sum times product of multipliers plus additions. Two points are added per tile, then
   * chain, cascade and eight-tile bonuses. Crossing point thresholds refills movement budgets.
   */
  protected int updateScore(Formula formula, int cascadeOrder, boolean isChain, boolean isAmathing)
  {
    Score score = game_.getCurrent().getScore();
    Board board = game_.getCurrent().getBoard();
    
    int pointsDirect = 0;
    int pointsTimes = 1;
    int pointsAddition = 0;
    int usedTiles = 0, usedStuckTiles = 0, usedElectrifiedTiles = 0;
    
    // Partial points are read before this equality adds to them, because the recharge checks below
    // measure how far equalityPoints carries past the old remainder.
    int oldPartial = score.getValue(Score.ScoreIndicators.SCORE_INDICATOR_PARTIAL_POINTS);
    
    for(int t = 0; t < formula.getNumTiles(); t++)
    {
      Tile tile = formula.getTile(t, board);
      pointsDirect += tile.getPointsDirect();
      pointsTimes *= tile.getPointsTimes();
      pointsAddition += tile.getPointsAddition();
      
      usedTiles++;
      if(tile.getModifier() == Tile.TileModifier.TILE_MODIFIER_STUCK)
        usedStuckTiles++;
      if(tile.getModifier() == Tile.TileModifier.TILE_MODIFIER_ELECTRIFIED)
        usedElectrifiedTiles++;
    }
    
    // With 5 tiles, direct sum 7, multiplier product 2, additions 3 and a chain, the base is 10 +
    // 5*2 + (7*2 + 3) = 37.
    int baseScore = (isChain ? 10 : 0) + (formula.getNumTiles() * 2 + (pointsDirect * pointsTimes + pointsAddition));
    // The cascade bonus doubles with each level: order 1 adds 20, order 2 adds 40. The 37 above at
    // cascade order 2, not eight tiles, yields 77.
    int equalityPoints = baseScore + (cascadeOrder > 0 ? (int) (10.0 * Math.pow(2.0, cascadeOrder)) : 0) +
        (isAmathing ? 10 : 0);
    
    // Each cascaded equality adds one to the cascade count, and the longest cascade keeps the
    // deepest order seen.
    int numberOfCascades = 0;
    if(cascadeOrder > 0)
      numberOfCascades = 1;
    int longestCascade = score.getValue(Score.ScoreIndicators.SCORE_INDICATOR_LONGEST_CASCADE);
    if(cascadeOrder > longestCascade)
      longestCascade = cascadeOrder;
    
    int equalitiesObtained = 1;
    
    score.addValue(Score.ScoreIndicators.SCORE_INDICATOR_POINTS, equalityPoints);
    score.addValue(Score.ScoreIndicators.SCORE_INDICATOR_PARTIAL_POINTS, equalityPoints);
    score.addValue(Score.ScoreIndicators.SCORE_INDICATOR_USED_TILES, usedTiles);
    score.addValue(Score.ScoreIndicators.SCORE_INDICATOR_USED_STUCK_TILES, usedStuckTiles);
    score.addValue(Score.ScoreIndicators.SCORE_INDICATOR_USED_ELECTRIFIED_TILES, usedElectrifiedTiles);
    score.addValue(Score.ScoreIndicators.SCORE_INDICATOR_NUMBER_OF_CASCADES, numberOfCascades);
    score.setValue(Score.ScoreIndicators.SCORE_INDICATOR_LONGEST_CASCADE, longestCascade);
    score.addValue(Score.ScoreIndicators.SCORE_INDICATOR_EQUALITIES_OBTAINED, equalitiesObtained);
    // The best equality text is replaced only on strictly higher points, so a tie keeps the
    // earlier one.
    int bestEqualityScore = score.getValue(Score.ScoreIndicators.SCORE_INDICATOR_BEST_EQUALITY_SCORE);
    if(bestEqualityScore < equalityPoints)
    {
      score.setValue(Score.ScoreIndicators.SCORE_INDICATOR_BEST_EQUALITY_SCORE, equalityPoints);
      score.setValue(Score.ScoreIndicators.SCORE_INDICATOR_BEST_EQUALITY, formula.getTextual());
    }
    
    // Each equality is logged as text under the level id, with its cascade, chain and eight-tile
    // flags and its points.
    score.addEquality(game_.getLevelId(), formula.toTextDefinition(board, cascadeOrder, isChain, isAmathing, equalityPoints));
    
    Movements movements = game_.getCurrent().getMovements();
    int  pointsForExchange = movements.getParameter(MovementParam.MOVEMENT_PARAM_POINTS_EXCHANGES),
         numOfExchanges    = movements.getParameter(MovementParam.MOVEMENT_PARAM_NUM_EXCHANGES);
    int  pointsForOthers   = movements.getParameter(MovementParam.MOVEMENT_PARAM_POINTS_SPECIAL),
         numOfOthers       = movements.getParameter(MovementParam.MOVEMENT_PARAM_NUM_SPECIAL);
    int  remainingExchanges = movements.getRemaining(MovementType.MOVEMENT_TYPE_EXCHANGE),
         remainingFlips = movements.getRemaining(MovementType.MOVEMENT_TYPE_FLIP),
         remainingDrags = movements.getRemaining(MovementType.MOVEMENT_TYPE_DRAG),
         remainingFusions = movements.getRemaining(MovementType.MOVEMENT_TYPE_FUSION),
         remainingTeleports = movements.getRemaining(MovementType.MOVEMENT_TYPE_TELEPORT);
    int  initialExchanges = movements.getInitial(MovementType.MOVEMENT_TYPE_EXCHANGE),
         initialFlips = movements.getInitial(MovementType.MOVEMENT_TYPE_FLIP),
         initialDrags = movements.getInitial(MovementType.MOVEMENT_TYPE_DRAG),
         initialFusions = movements.getInitial(MovementType.MOVEMENT_TYPE_FUSION),
         initialTeleports = movements.getInitial(MovementType.MOVEMENT_TYPE_TELEPORT);
    
    // Recharge movements each time the partial points cross a threshold, at most twice per equality
    if(pointsForExchange > 0 && initialExchanges > 0 && pointsForExchange <= oldPartial % pointsForExchange + equalityPoints)
    {
      // With 50 points per refill, an old partial of 130 leaves 30 toward the next refill. Adding
      // 77 makes 107, so 107/50 = 2 refills of numOfExchanges each. Gaining only 10 would leave
      // 40, below 50, and nothing is added.
      int times = (oldPartial % pointsForExchange + equalityPoints) / pointsForExchange;
      // A huge equality, such as 30 + 200 = 230 with threshold 50, would give 4 refills but is
      // held to 2.
      if(times > 2)
        times = 2;
      
      movements.setRemaining(MovementType.MOVEMENT_TYPE_EXCHANGE, remainingExchanges + times*numOfExchanges);
      
      if(times > 0)
      {
        SoundManager.getInstance().play(SoundManager.Sound.SOUND_RECHARGING_MOVEMENTS);
      }
    }
    
    // Flips, drags, fusions and teleports share one threshold and one refill size, and each is
    // refilled only if the level started with some of that movement.
    if(pointsForOthers > 0 && pointsForOthers <= oldPartial % pointsForOthers + equalityPoints)
    {
      int times = (oldPartial % pointsForOthers + equalityPoints) / pointsForOthers;
      if(times > 2)
        times = 2;
      
      if(initialFlips > 0)
      {
        movements.setRemaining(MovementType.MOVEMENT_TYPE_FLIP, remainingFlips + times*numOfOthers);
      }
      
      if(initialDrags > 0)
      {
        movements.setRemaining(MovementType.MOVEMENT_TYPE_DRAG, remainingDrags + times*numOfOthers);
      }
      
      if(initialFusions > 0)
      {
        movements.setRemaining(MovementType.MOVEMENT_TYPE_FUSION, remainingFusions + times*numOfOthers);
      }
      
      if(initialTeleports > 0)
      {
        movements.setRemaining(MovementType.MOVEMENT_TYPE_TELEPORT, remainingTeleports + times*numOfOthers);
      }
      
      if(times > 0)
      {
        SoundManager.getInstance().play(SoundManager.Sound.SOUND_RECHARGING_MOVEMENTS);
      }
    }
    
    scorerView_.updateScorer(game_, game_.getCurrent(), this);
    
    return equalityPoints;
  }
  
  /**
   * Marks the level done and saves it. In random mode, each unspent movement is first turned into
   * bonus points and this level's total is appended to the running sequence. Tools, achievements
   * and the activity are then told which slot and level finished.
   */
  protected void levelDone()
  {
    game_.setDone();
    
    if(gameMode_ == GameMode.MODE_RANDOM)
    {
      Movements movements = game_.getCurrent().getMovements();
      
      int  leftExchanges = movements.getRemaining(MovementType.MOVEMENT_TYPE_EXCHANGE),
           leftFlips = movements.getRemaining(MovementType.MOVEMENT_TYPE_FLIP),
           leftDrags = movements.getRemaining(MovementType.MOVEMENT_TYPE_DRAG),
           leftTeleports = movements.getRemaining(MovementType.MOVEMENT_TYPE_TELEPORT),
           leftFusions = movements.getRemaining(MovementType.MOVEMENT_TYPE_FUSION);
      int  pointsExchanges = movements.getPointsPer(MovementType.MOVEMENT_TYPE_EXCHANGE),
           pointsFlips = movements.getPointsPer(MovementType.MOVEMENT_TYPE_FLIP),
           pointsDrags = movements.getPointsPer(MovementType.MOVEMENT_TYPE_DRAG),
           pointsTeleports = movements.getPointsPer(MovementType.MOVEMENT_TYPE_TELEPORT),
           pointsFusions = movements.getPointsPer(MovementType.MOVEMENT_TYPE_FUSION);
      
      // With 3 exchanges left worth 20 each and 2 flips worth 15 each, the bonus is 60 + 30 = 90
      // points.
      int total = leftExchanges*pointsExchanges + leftFlips*pointsFlips + leftDrags*pointsDrags + leftTeleports*pointsTeleports + leftFusions*pointsFusions;
      
      game_.getCurrent().getScore().addValue(Score.ScoreIndicators.SCORE_INDICATOR_POINTS, total);
      
      String perLevelSequence = game_.getCurrent().getScore().getPerLevelPointsSequence();
      // Appends an entry of the form levelId=points followed by a colon and a space, using the
      // total after the bonus.
      perLevelSequence += game_.getLevelId() + "=" + game_.getCurrent().getScore().getValue(Score.ScoreIndicators.SCORE_INDICATOR_POINTS) + ": ";
      game_.getCurrent().getScore().setPerLevelPointsSequence(perLevelSequence);
      
      // Saved before the tool and achievement managers and the activity are told, so the completed
      // state is stored first.
      saveGameStatus();
      ToolManager.getInstance().onLevelDone(((RandomLevel) game_).getSlotId(), game_.getLevelId(), game_.getCurrent().getScore());
      
      AchievementManager.getInstance().onLevelCompleted(game_.getLevelId(), ((RandomLevel) game_).getSlotId());
      
      activity_.levelCompleted(((RandomLevel) game_).getSlotId(), game_.getLevelId());
    }
    else
    {
      // Puzzle completion reports the whole pack to the achievement manager after saving this
      // level.
      saveGameStatus();
      
      PuzzlePack pack = PuzzleCollection.getInstance().getPack(((PuzzleLevel) game_).getPackId());
      AchievementManager.getInstance().onPuzzlePackCompleted(pack);
      
      activity_.puzzleCompleted();
    }
  }
  
  /**
   * Ends a random run: the final score goes into history and the slot is cleared. Puzzle mode
   * keeps nothing here.
   */
  public void gameDone()
  {
    if(gameMode_ == GameMode.MODE_RANDOM)
    {
      ScoreHistory.getInstance().saveFinalScore(game_.getCurrent().getScore(), game_.getLevelId());
      RandomCollection.getInstance().getSlot(((RandomLevel) game_).getSlotId()).clearSlot();
    }
  }
  
  protected void gameOver()
  {
    activity_.gameOver();
  }
  
  public void gameAbandon()
  {
    activity_.finish();
  }
  
  /**
   * Board touches are ignored while a side panel is deployed, so gestures cannot reach tiles
   * beneath it.
   */
  public void setPanelDeployed(boolean deployed)
  {
    boardView_.ignoreTouchEvents(deployed);
  }
  
  /**
   * Saves the level into its random slot or puzzle pack, chosen by exact class; any other
   * GameLevel class is not saved.
   */
  public void saveGameStatus()
  {
    if(game_.getClass() == RandomLevel.class)
    {
      RandomCollection.getInstance().getSlot(((RandomLevel) game_).getSlotId()).saveGameLevel(game_.getLevelId());
    }
    else if(game_.getClass() == PuzzleLevel.class)
    {
      PuzzleCollection.getInstance().getPack(((PuzzleLevel) game_).getPackId()).saveGameLevel(game_.getLevelId());
    }
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Touches on this container go straight to the board view, which decides whether they were
    // handled.
    return boardView_.onTouchEvent(event);
  }
  
  /**
   * Feeds one board event to the pinch detector so zoom gestures are recognized alongside tile
   * gestures.
   */
  public void onTouchFromBoard(MotionEvent event)
  {
    scaleDetector_.onTouchEvent(event);
  }
  
  /**
   * Forwards pinch callbacks to boardView_. If there is no board, it refuses to start a scale and
   * reports any scale step as consumed.
   */
  class ScaleDetector extends ScaleGestureDetector.SimpleOnScaleGestureListener
  {
    @Override 
    public boolean onScaleBegin(ScaleGestureDetector detector) 
    {
      return boardView_ != null ? boardView_.onScaleBegin(detector) : false;
    }
    
    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
      return boardView_ != null ? boardView_.onScale(detector) : true;
    }
    
    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
      if(boardView_ != null)
      {
        boardView_.onScaleEnd(detector);
      }
    }
  }
}
