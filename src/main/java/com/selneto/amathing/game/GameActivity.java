package com.selneto.amathing.game;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Window;

import com.selneto.amathing.R;
import com.selneto.amathing.help.HelpMenu;
import com.selneto.amathing.level.GameLevel;
import com.selneto.amathing.level.PuzzleCollection;
import com.selneto.amathing.level.PuzzleLevel;
import com.selneto.amathing.level.RandomCollection;
import com.selneto.amathing.level.RandomSlot;
import com.selneto.amathing.model.GameFactory;
import com.selneto.amathing.model.GameSnapshot;
import com.selneto.amathing.model.Movements;
import com.selneto.amathing.model.Movements.MovementType;
import com.selneto.amathing.model.PuzzleGame;
import com.selneto.amathing.model.Score;
import com.selneto.amathing.model.Score.ScoreIndicators;
import com.selneto.amathing.puzzle.PuzzleMenu;
import com.selneto.amathing.stats.GameHistoryPanel;
import com.selneto.amathing.store.StoreView;
import com.selneto.amathing.store.StoreView.StoreType;
import com.selneto.amathing.tools.ToolManager;
import com.selneto.amathing.tools.ToolManager.ToolType;

/**
 * The game screen: builds the level (a random game's level in a slot, or a puzzle of a pack),
 * shows it in a GameView and leads through the panels before, during and after each level.
 */
public class GameActivity extends Activity
{
    // Request codes 1, 8, 9 and 10 are used by GameView for its own dialogs.
    public static final int REQUEST_EXCHANGE = 1;
    /**
     * onActivityResult dispatches on the request code alone, so these must stay apart from each
     * other and from GameView's.
     */
    public static final int REQUEST_STARTING = 2;
    public static final int REQUEST_MENU = 3;
    public static final int REQUEST_ENDING = 4;
    public static final int REQUEST_GAMEOVER = 5;
    public static final int REQUEST_WIN = 6;
    public static final int REQUEST_SELECT_PUZZLE = 7;
    public static final int REQUEST_TELEPORT = 8;
    public static final int REQUEST_UNDO = 9;
    public static final int REQUEST_HAMMER = 10;

    protected GameView gameView_;
    protected GameLevel level_;
    protected boolean puzzleMode_;
    protected int slotId_;
    protected String packId_;
    // The level shown in the GameView, once a starting panel has returned
    protected boolean playing_;
    // Set once the game has gone to the score history, so it is not saved again
    protected boolean gameDone_;
    /**
     * Start of the time not yet added to the score; onPause adds the span since then.
     */
    protected long resumedAt_;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        gameView_ = new GameView(this, true);
        setContentView(gameView_);

        Bundle extras = getIntent().getExtras();
        int levelId = extras.getInt("game_level");
        // Any game_mode other than PuzzleCollection's is played as a random game.
        puzzleMode_ = extras.getInt("game_mode") == PuzzleCollection.getInstance().getGameMode();
        if (puzzleMode_)
        {
            packId_ = extras.getString("game_pack");
            preparePuzzle(levelId);
            // preparePuzzle shows the starting panel itself, or finishes when the puzzle can't be
            // built.
            return;
        }

        slotId_ = extras.getInt("game_slot");
        RandomSlot slot = RandomCollection.getInstance().getSlot(slotId_);
        if (extras.getBoolean("game_continued"))
        {
            // The saved level may hold no game; then a new one is built below.
            level_ = slot.getGameLevel(levelId);
        }
        else
        {
            slot.clearSlot();
            // Levels below the chosen start level count as done, so the slot continues from it
            for (int done = 1; done < levelId; done++)
            {
                // For a start at level 4, levels 1 to 3 are marked done and saved one by one.
                slot.getGameLevel(done).setDone();
                RandomCollection.getInstance().saveSlotLevel(slot, done);
            }
        }
        // level_ is still null for a new game, so a new game always builds its first level here.
        if (level_ == null || level_.getCurrent() == null)
        {
            Score score = new Score();
            score.setValue(ScoreIndicators.SCORE_INDICATOR_INITIAL_LEVEL, levelId);
            // The first level gets no bonus exchanges.
            prepareRandom(levelId, score, 0);
        }
        showStartingPanel();
    }

    /**
     * Builds a new random level of the slot with the given score, and saves it so that the slot
     * can be continued from it.
     */
    protected void prepareRandom(int levelId, Score score, int bonusExchanges)
    {
        // Random boards are always 8 by 8.
        GameSnapshot snapshot = new GameFactory().createRandom(levelId, 8, 8);
        Movements movements = snapshot.getMovements();
        // Bonus exchanges are added on top of those the new level comes with.
        movements.setRemaining(MovementType.MOVEMENT_TYPE_EXCHANGE,
                movements.getRemaining(MovementType.MOVEMENT_TYPE_EXCHANGE) + bonusExchanges);
        score.setValue(ScoreIndicators.SCORE_INDICATOR_LEVEL, levelId);
        snapshot.setScore(score);

        RandomSlot slot = RandomCollection.getInstance().getSlot(slotId_);
        level_ = slot.getGameLevel(levelId);
        level_.restartGame(snapshot);
        // Saved right away so that continuing the slot resumes at this level.
        slot.saveGameLevel(levelId);

        SharedPreferences prefs = getSharedPreferences("SelectGameMenu", MODE_PRIVATE);
        String key = "max_level_reached_slot_" + slotId_;
        // The stored value only rises: with 3 stored, level 5 writes 5 and level 2 writes nothing.
        // Level 1 is never written, since 1 is the default.
        if (prefs.getInt(key, 1) < levelId)
        {
            prefs.edit().putInt(key, levelId).commit();
        }
    }

    /**
     * Builds the puzzle from its file; a puzzle solved before stays solved.
     */
    protected void preparePuzzle(int levelId)
    {
        level_ = PuzzleCollection.getInstance().getPack(packId_).getGameLevel(levelId);
        // Read before restartGame and set again after it, so a replayed puzzle stays solved.
        boolean solved = level_.isDone();
        PuzzleGame game = null;
        try
        {
            // In puzzle mode the levels of a pack are PuzzleLevel, which reads the puzzle file.
            game = new GameFactory().createFromXML(((PuzzleLevel) level_).getInputStream(this));
        }
        catch (java.io.IOException e)
        {
            // Refused below
        }
        // A puzzle whose file cannot be read, or whose content fails its signature, is refused
        if (game == null || game.isInvalid())
        {
            // This closes the whole game screen, also when a puzzle picked from the menu or the
            // next one of the pack is refused.
            finish();
            return;
        }
        game.setScore(new Score());
        level_.restartGame(game);
        if (solved)
        {
            level_.setDone();
        }
        showStartingPanel();
    }

    protected void showStartingPanel()
    {
        // Keeps onPause from adding time or saving while a panel is in front.
        playing_ = false;
        Intent intent;
        if (puzzleMode_)
        {
            intent = new Intent(this, StartingPuzzlePanel.class).putExtra("puzzle_pack", packId_)
                    .putExtra("puzzle_level", level_.getLevelId());
        }
        else
        {
            intent = new Intent(this, StartingLevelPanel.class).putExtra("game_slot", slotId_)
                    .putExtra("game_level", level_.getLevelId());
        }
        // Whatever the panel returns, play starts (see REQUEST_STARTING).
        startActivityForResult(intent, REQUEST_STARTING);
        overridePendingTransition(R.anim.panel_in, R.anim.panel_out);
    }

    protected void startPlaying()
    {
        gameView_.startPlayingLevel(level_);
        playing_ = true;
        // Time is counted from the moment play starts, not from the panel.
        resumedAt_ = SystemClock.elapsedRealtime();
    }

    protected void startPanel(Class<?> panel, int requestCode, Bundle extras)
    {
        startActivityForResult(new Intent(this, panel).putExtras(extras), requestCode);
        overridePendingTransition(R.anim.panel_in, R.anim.panel_out);
    }

    protected Bundle puzzleExtras()
    {
        Bundle extras = new Bundle();
        extras.putString("puzzle_pack", packId_);
        extras.putInt("puzzle_level", level_.getLevelId());
        return extras;
    }

    protected Bundle levelExtras()
    {
        Bundle extras = new Bundle();
        extras.putInt("game_slot", slotId_);
        extras.putInt("game_level", level_.getLevelId());
        return extras;
    }

    public void openHistoryPanel()
    {
        Score score = level_.getCurrent().getScore();
        Bundle extras = new Bundle();
        extras.putString("equalities_sequence", score.getEqualitySequence());
        extras.putString("per_level_points_sequence", score.getPerLevelPointsSequence());
        extras.putBoolean("game_in_progress", true);
        extras.putInt("slot_id", slotId_);
        extras.putInt("level_id", level_.getLevelId());
        startActivity(new Intent(this, GameHistoryPanel.class).putExtras(extras));
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public void openGameMenu()
    {
        if (puzzleMode_)
        {
            startPanel(MenuPuzzlePanel.class, REQUEST_MENU, puzzleExtras());
            return;
        }
        Score score = level_.getCurrent().getScore();
        Bundle extras = levelExtras();
        extras.putString("equalities_sequence", score.getEqualitySequence());
        extras.putString("per_level_points_sequence", score.getPerLevelPointsSequence());
        startPanel(MenuLevelPanel.class, REQUEST_MENU, extras);
    }

    public void restartPuzzle()
    {
        // Same save and restore of the solved state as in preparePuzzle.
        boolean solved = level_.isDone();
        level_.restartGame();
        if (solved)
        {
            level_.setDone();
        }
        // startPlaying sets playing_ again, so onPause counts time from here.
        startPlaying();
    }

    public void openHelpMenu()
    {
        startActivity(new Intent(this, HelpMenu.class));
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public void levelCompleted(int slotId, int levelId)
    {
        startPanel(EndingLevelPanel.class, REQUEST_ENDING, levelExtras());
    }

    public void puzzleCompleted()
    {
        startPanel(EndingPuzzlePanel.class, REQUEST_ENDING, puzzleExtras());
    }

    public void gameOver()
    {
        startPanel(puzzleMode_ ? GameOverPuzzlePanel.class : GameOverLevelPanel.class, REQUEST_GAMEOVER, new Bundle());
    }

    /**
     * Builds the next level, carrying the score and the bonus exchanges that EndingLevelPanel
     * announces for the leftover movements.
     */
    protected void nextLevel()
    {
        // The leftover movements are read before prepareRandom replaces level_.
        Movements movements = level_.getCurrent().getMovements();
        int total = 0;
        for (MovementType type : new MovementType[] { MovementType.MOVEMENT_TYPE_EXCHANGE, MovementType.MOVEMENT_TYPE_FLIP,
                MovementType.MOVEMENT_TYPE_DRAG, MovementType.MOVEMENT_TYPE_TELEPORT, MovementType.MOVEMENT_TYPE_FUSION })
        {
            total += movements.getRemaining(type) * movements.getPointsPer(type);
        }
        // Each leftover movement is worth its points; every full 250 points gives one bonus
        // exchange, up to 5. Leftover points of 600 give 2 exchanges; 1300 or more give 5.
        prepareRandom(level_.getLevelId() + 1, new Score(level_.getCurrent().getScore()), Math.min(5, total / 250));
        showStartingPanel();
    }

    /**
     * Ends the random game: its score goes to the history and the slot is cleared.
     */
    protected void endGame()
    {
        gameView_.gameDone();
        // onPause checks this flag, so the finished game is not saved again.
        gameDone_ = true;
    }

    protected void openToolStore(int product)
    {
        Bundle extras = new Bundle();
        extras.putInt("type", StoreType.STORE_TOOLS.ordinal());
        extras.putInt("product", product);
        startActivity(new Intent(this, StoreView.class).putExtras(extras));
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case REQUEST_EXCHANGE:
                if (resultCode == RESULT_OK)
                    gameView_.setExchangeValue(data.getStringExtra("value"));
                break;
            case REQUEST_TELEPORT:
                if (resultCode == RESULT_OK)
                    gameView_.onTeleportByExchange();
                break;
            case REQUEST_UNDO:
                if (resultCode == RESULT_OK)
                    gameView_.onUndo();
                break;
            case REQUEST_HAMMER:
                // Product 1 of the tools catalog is the hammer
                if (resultCode == RESULT_OK)
                    openToolStore(1);
                break;
            case REQUEST_STARTING:
                // Any result from the starting panel, back included, starts play.
                startPlaying();
                break;
            case REQUEST_MENU:
                onMenuResult(resultCode);
                break;
            case REQUEST_ENDING:
                onEndingResult(resultCode);
                break;
            case REQUEST_GAMEOVER:
                onGameOverResult(resultCode);
                break;
            case REQUEST_WIN:
                // Any result from the win panel closes the game screen.
                finish();
                break;
            case REQUEST_SELECT_PUZZLE:
                if (resultCode == RESULT_OK)
                {
                    packId_ = data.getStringExtra("puzzle_pack");
                    // A missing level extra falls back to level 1.
                    preparePuzzle(data.getIntExtra("puzzle_level", 1));
                }
                break;
            default:
                break;
        }
    }

    protected void onMenuResult(int resultCode)
    {
        if (puzzleMode_)
        {
            if (resultCode == MenuPuzzlePanel.MENU_PUZZLE_RESULT_SELECT)
            {
                // The chosen puzzle comes back under REQUEST_SELECT_PUZZLE.
                startActivityForResult(new Intent(this, PuzzleMenu.class).putExtra("dialog_mode", true), REQUEST_SELECT_PUZZLE);
            }
            else if (resultCode == MenuPuzzlePanel.MENU_PUZZLE_RESULT_ABANDON)
            {
                gameView_.gameAbandon();
            }
            else if (resultCode == MenuPuzzlePanel.MENU_PUZZLE_RESULT_SHOWHINT)
            {
                gameView_.onShowHint();
            }
            return;
        }
        if (resultCode == MenuLevelPanel.MENU_LEVEL_RESULT_RESTART)
        {
            // The level is restarted first, then the tool is reported used for this slot.
            level_.restartGame();
            ToolManager.getInstance().getTool(ToolType.TOOL_RESTART_LEVEL).onUsed(slotId_);
            startPlaying();
        }
        else if (resultCode == MenuLevelPanel.MENU_LEVEL_RESULT_DISCARD)
        {
            // Only the board is replaced; score and movements of the current game stay.
            level_.getCurrent().setBoard(new GameFactory().createRandom(level_.getLevelId(), 8, 8).getBoard());
            ToolManager.getInstance().getTool(ToolType.TOOL_DISCARD_BOARD).onUsed(slotId_);
            startPlaying();
        }
        else if (resultCode == MenuLevelPanel.MENU_LEVEL_RESULT_ABANDON)
        {
            gameView_.gameAbandon();
        }
    }

    protected void onEndingResult(int resultCode)
    {
        if (!puzzleMode_)
        {
            // In random mode the ending panel's result is ignored; the last level ends the game,
            // any other goes on to the next.
            if (level_.getLevelId() == GameFactory.getTotalRandomLevels())
            {
                endGame();
                startPanel(WinPanel.class, REQUEST_WIN, new Bundle());
            }
            else
            {
                nextLevel();
            }
        }
        else if (resultCode == EndingPuzzlePanel.ENDING_PUZZLE_RESULT_CONTINUE)
        {
            // The next puzzle of the same pack; if it can't be built, preparePuzzle closes the
            // screen.
            preparePuzzle(level_.getLevelId() + 1);
        }
        else if (resultCode == EndingPuzzlePanel.ENDING_PUZZLE_RESULT_PLAYAGAIN)
        {
            restartPuzzle();
        }
        else
        {
            finish();
        }
    }

    protected void onGameOverResult(int resultCode)
    {
        // The undo and exit results have the same values on both game over panels
        if (resultCode == GameOverLevelPanel.GAMEOVER_LEVEL_RESULT_UNDO)
        {
            // With no undo left the game over panel is shown again.
            if (level_.availableUndos() == 0)
            {
                gameOver();
            }
            else
            {
                gameView_.onUndo();
            }
        }
        else if (resultCode == GameOverLevelPanel.GAMEOVER_LEVEL_RESULT_EXIT)
        {
            if (!puzzleMode_)
            {
                // The score goes to the history before the screen closes.
                endGame();
            }
            finish();
        }
        else if (puzzleMode_)
        {
            restartPuzzle();
        }
        else
        {
            // Any other result replays the level from its start.
            level_.restartGame();
            startPlaying();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Time away from the screen is not counted.
        resumedAt_ = SystemClock.elapsedRealtime();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Nothing is counted or saved before play starts or after the game has ended.
        if (playing_ && !gameDone_)
        {
            long now = SystemClock.elapsedRealtime();
            level_.getCurrent().getScore().addValue(ScoreIndicators.SCORE_INDICATOR_TIME_ELAPSED, (int) (now - resumedAt_));
            // Moved forward so that a second pause without a resume doesn't add the same span
            // twice.
            resumedAt_ = now;
            gameView_.saveGameStatus();
        }
    }
}
