/*
 * Holds one level's play state (an initial snapshot, the current snapshot and a stack of undo
 * snapshots) and writes it to and reads it back from a SQLite status database. Each snapshot is
 * spread over four tables (board_tiles, movements, objectives, score_snapshots), and each row is
 * tagged with the level key and a history number: -1 for the initial snapshot, 0 for the current
 * one, and 1 upward for the undo snapshots. load reads the state only while dbLoaded_ is false.
 * restartGame(GameSnapshot) sets that flag too, so a later load does not replace a freshly started
 * game. save deletes every row for the key and then rewrites the whole history. Subclasses supply
 * new tiles through createNewTile.
 */
package com.selneto.amathing.level;

import android.content.ContentValues;
import android.database.Cursor;

import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.GameFactory;
import com.selneto.amathing.model.GameSnapshot;
import com.selneto.amathing.model.Movements;
import com.selneto.amathing.model.Movements.MovementParam;
import com.selneto.amathing.model.Movements.MovementType;
import com.selneto.amathing.model.Objectives;
import com.selneto.amathing.model.Objectives.ObjectiveParam;
import com.selneto.amathing.model.Objectives.ObjectiveType;
import com.selneto.amathing.model.Score;
import com.selneto.amathing.model.Score.ScoreIndicators;
import com.selneto.amathing.model.Tile;
import com.selneto.amathing.model.Tile.TileModifier;
import com.selneto.amathing.model.Tile.TileType;

import java.util.Calendar;
import java.util.Stack;

/**
 * Base class for a level; it owns the snapshot history and its persistence, and leaves only tile
 * creation to subclasses.
 */
public abstract class GameLevel{
	/**
	 * History numbers that tag database rows. Undo snapshots take consecutive numbers starting at
	 * HISTORY_KEY_FIRST_UNDO, with the stack bottom (oldest) at 1, so a save followed by a load
	 * keeps the stack order.
	 */
	private final static int HISTORY_KEY_INITIAL = -1;
	private final static int HISTORY_KEY_CURRENT = 0;
	private final static int HISTORY_KEY_FIRST_UNDO = 1;
			
	protected int level_;
	/**
	 * Completion flag; both restartGame variants clear it.
	 */
	protected boolean done_;

	/**
	 * Snapshot that restartGame() rebuilds the game from. Play works on current_, which is set
	 * from initial_.copySnapshot() and never to initial_ itself.
	 */
	protected GameSnapshot initial_;
	protected GameSnapshot current_;

	/**
	 * Oldest snapshot at index 0 and newest on top. saveUndo pushes, undoMovement pops, and
	 * saveUndo trims from index 0.
	 */
	protected Stack<GameSnapshot> undos_;
	/**
	 * True once state has come from the database or from restartGame(GameSnapshot). It stops load
	 * from reading twice and makes restartGame() a no-op before any state exists.
	 */
	protected boolean dbLoaded_;

	protected GameFactory gameFactory_;
	
	/**
	 * dbLoaded_ starts false, so initial_ and current_ stay null until load or
	 * restartGame(GameSnapshot) runs.
	 */
	public GameLevel(GameFactory gameFactory, int levelId, boolean done){
		this.gameFactory_ = gameFactory;
		this.done_ =  done;
		this.level_ = levelId;
		undos_ = new Stack<GameSnapshot>();
		dbLoaded_ = false;
	}

	public int getLevelId(){
		return level_;
	}
	
	public boolean isDone(){
		return done_;
	}
	
	public void setDone(){
		done_ = true;
	}
	
	public void setUndone(){
		done_ = false;
	}
	
	public GameSnapshot getCurrent(){
		return current_;
	}
	
	/**
	 * Does nothing until a snapshot set exists and initial_ is non-null. initial_ can still be
	 * null after a load that found no rows for HISTORY_KEY_INITIAL.
	 */
	public void restartGame(){
		if(dbLoaded_ && initial_ != null){
			done_ = false;
			// Copies the initial snapshot and empties the undo stack, so no undo can return to a
			// state from the abandoned game.
			current_ = initial_.copySnapshot();
			undos_.clear();
		}
	}
	
	/**
	 * Installs a new initial snapshot and marks the state as loaded. A later load call is then
	 * skipped, and the database rows stay untouched until save runs.
	 */
	public void restartGame(GameSnapshot initial){
		done_ = false;
		initial_ = initial;
		undos_.clear();
		current_ = initial_.copySnapshot();
		dbLoaded_ = true;
	}
	
	/**
	 * Swaps current_ for the newest saved snapshot, along with that snapshot's stored movement
	 * counts. It returns false and leaves current_ unchanged when the stack is empty.
	 */
	public boolean undoMovement(){
		if(undos_.size() == 0)
			return false;
			
		current_ = undos_.pop();
		return true;
	}

	/**
	 * Counts stored snapshots, which can be lower than the remaining undo movements in current_,
	 * for example right after a restart.
	 */
	public int availableUndos(){
		return undos_.size();
	}
	
	/**
	 * Hook for subclasses; no method in this class calls it.
	 */
	public abstract Tile createNewTile();
	
	/**
	 * Pushes a copy of current_ as it is now, so for an undo to restore the state before a move,
	 * this must be called before current_ is changed.
	 */
	public void saveUndo(){
		undos_.push(current_.copySnapshot());

		// Keep no more undo snapshots than undo movements remaining
		while(undos_.size() > current_.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_UNDO) &&
			undos_.size() > 0){
			// Index 0 is the bottom of the Stack, so this removes the oldest snapshot.
			undos_.remove(0);
		}
	}
	
	/**
	 * Runs once per instance. Snapshots with no stored rows load as null, so initial_ or current_
	 * may be null afterwards.
	 */
	public void load(String key, StatusDatabase statusDB){
		if(!dbLoaded_){
			dbLoaded_ = true;
			
			initial_ = loadSnapshot(key, HISTORY_KEY_INITIAL, statusDB);
			current_ = loadSnapshot(key, HISTORY_KEY_CURRENT, statusDB);

			int undoKey= HISTORY_KEY_FIRST_UNDO;
			// Replaces the stack instead of clearing it; any earlier undo snapshots are discarded.
			undos_ = new Stack<GameSnapshot>();
			GameSnapshot undo;
			// Reads history numbers 1, 2, 3 and so on, stopping at the first number with no
			// complete snapshot. Pushing in that order puts history 1 at the bottom, matching the
			// order save wrote.
			while((undo = loadSnapshot(key, undoKey, statusDB)) != null){
				undos_.push(undo);
				undoKey++;
			}
		}
	}
	
	/**
	 * Builds one snapshot from four queries, all filtered by key (bound as a parameter) and
	 * history (appended as an integer). It returns null as soon as any table has no row, and
	 * closes each cursor before returning or moving on.
	 */
	protected GameSnapshot loadSnapshot(String key, int history, StatusDatabase statusDB){
		// Board
		StringBuilder boardSelect = new StringBuilder();
		boardSelect.append("SELECT ");
		boardSelect.append("tyle_column");
		boardSelect.append(", ");
		boardSelect.append("tyle_row");
		boardSelect.append(", ");
		boardSelect.append("tyle_type");
		boardSelect.append(", ");
		boardSelect.append("tyle_modifier");
		boardSelect.append(", ");
		boardSelect.append("tyle_value");
		boardSelect.append(" ");
		boardSelect.append(" FROM ");
		boardSelect.append("board_tiles");
		boardSelect.append(" WHERE ");
		boardSelect.append("level_key");
		boardSelect.append(" = ?");
		boardSelect.append("   AND ");
		boardSelect.append("history");
		boardSelect.append(" = ");
		boardSelect.append(history);

		Cursor cursorBoard = statusDB.get().rawQuery(boardSelect.toString(), new String[]{key});
		// No tile rows means no snapshot for this history number; load relies on this null to find
		// the end of the undo list.
		if(!cursorBoard.moveToFirst()){
			cursorBoard.close();
			return null;
		}
		
		// The board is always 8 by 8 whatever the stored rows hold. Cells with no row keep
		// whatever the Board constructor gives them.
		Board board = new Board(8, 8);
		
		do{
			int col = cursorBoard.getInt(0);
			int row = cursorBoard.getInt(1);
			// Type and modifier are stored as enum ordinals (see saveSnapshot), so reordering
			// TileType or TileModifier changes how saved games read back. An out-of-range ordinal
			// throws ArrayIndexOutOfBoundsException.
			TileType type = TileType.values()[cursorBoard.getInt(2)];
			TileModifier modifier = TileModifier.values()[cursorBoard.getInt(3)];
			int value = cursorBoard.getInt(4);

			// The setters are chained, so each must return the tile itself.
			Tile tile = new Tile().setType(type).setModifier(modifier).setValue(value);
			
			board.setTile(tile, col, row);
		}while(cursorBoard.moveToNext());
		cursorBoard.close();

		// Movements
		StringBuilder movementsSelect = new StringBuilder();
		movementsSelect.append("SELECT ");
		movementsSelect.append("remaining_exchanges");
		movementsSelect.append(", ");
		movementsSelect.append("remaining_drags");
		movementsSelect.append(", ");
		movementsSelect.append("remaining_flips");
		movementsSelect.append(", ");
		movementsSelect.append("remaining_fusions");
		movementsSelect.append(", ");
		movementsSelect.append("remaining_teleports");
		movementsSelect.append(", ");
		movementsSelect.append("remaining_undos");
		movementsSelect.append(", ");
		movementsSelect.append("param_num_exchanges");
		movementsSelect.append(", ");
		movementsSelect.append("param_points_exchanges");
		movementsSelect.append(", ");
		movementsSelect.append("param_num_special");
		movementsSelect.append(", ");
		movementsSelect.append("param_points_special");
		movementsSelect.append(", ");
		movementsSelect.append("initial_exchanges");
		movementsSelect.append(", ");
		movementsSelect.append("initial_drags");
		movementsSelect.append(", ");
		movementsSelect.append("initial_flips");
		movementsSelect.append(", ");
		movementsSelect.append("initial_fusions");
		movementsSelect.append(", ");
		movementsSelect.append("initial_teleports");
		movementsSelect.append(", ");
		movementsSelect.append("initial_undos");
		movementsSelect.append(" ");
		movementsSelect.append(" FROM ");
		movementsSelect.append("movements");
		movementsSelect.append(" WHERE ");
		movementsSelect.append("level_key");
		movementsSelect.append(" = ?");
		movementsSelect.append("   AND ");
		movementsSelect.append("history");
		movementsSelect.append(" = ");
		movementsSelect.append(history);

		Cursor cursorMovements = statusDB.get().rawQuery(movementsSelect.toString(), new String[]{key});
		// Only the first matching row is read; any further rows for the same key and history are
		// ignored.
		if(!cursorMovements.moveToFirst()){
			cursorMovements.close();
			return null;
		}
		
		Movements movements = new Movements();
		
		// Column indexes follow the SELECT list above: 0 to 5 are remaining counts, 6 to 9
		// parameters, and 10 to 15 initial counts. Changing the column order in the query means
		// changing these indexes.
		movements.setRemaining(MovementType.MOVEMENT_TYPE_EXCHANGE, cursorMovements.getInt(0));
		movements.setRemaining(MovementType.MOVEMENT_TYPE_DRAG, cursorMovements.getInt(1));
		movements.setRemaining(MovementType.MOVEMENT_TYPE_FLIP, cursorMovements.getInt(2));
		movements.setRemaining(MovementType.MOVEMENT_TYPE_FUSION, cursorMovements.getInt(3));
		movements.setRemaining(MovementType.MOVEMENT_TYPE_TELEPORT, cursorMovements.getInt(4));
		movements.setRemaining(MovementType.MOVEMENT_TYPE_UNDO, cursorMovements.getInt(5));

		movements.setParameter(MovementParam.MOVEMENT_PARAM_NUM_EXCHANGES, cursorMovements.getInt(6));
		movements.setParameter(MovementParam.MOVEMENT_PARAM_POINTS_EXCHANGES, cursorMovements.getInt(7));
		movements.setParameter(MovementParam.MOVEMENT_PARAM_NUM_SPECIAL, cursorMovements.getInt(8));
		movements.setParameter(MovementParam.MOVEMENT_PARAM_POINTS_SPECIAL, cursorMovements.getInt(9));

		movements.setInitial(MovementType.MOVEMENT_TYPE_EXCHANGE, cursorMovements.getInt(10));
		movements.setInitial(MovementType.MOVEMENT_TYPE_DRAG, cursorMovements.getInt(11));
		movements.setInitial(MovementType.MOVEMENT_TYPE_FLIP, cursorMovements.getInt(12));
		movements.setInitial(MovementType.MOVEMENT_TYPE_FUSION, cursorMovements.getInt(13));
		movements.setInitial(MovementType.MOVEMENT_TYPE_TELEPORT, cursorMovements.getInt(14));
		movements.setInitial(MovementType.MOVEMENT_TYPE_UNDO, cursorMovements.getInt(15));
		cursorMovements.close();
		
		// Objectives
		StringBuilder objectivesSelect = new StringBuilder();
		objectivesSelect.append("SELECT ");
		objectivesSelect.append("pending_equalities");
		objectivesSelect.append(", ");
		objectivesSelect.append("pending_cascades");
		objectivesSelect.append(", ");
		objectivesSelect.append("param_minlength");
		objectivesSelect.append(" ");
		objectivesSelect.append(" FROM ");
		objectivesSelect.append("objectives");
		objectivesSelect.append(" WHERE ");
		objectivesSelect.append("level_key");
		objectivesSelect.append(" = ?");
		objectivesSelect.append("   AND ");
		objectivesSelect.append("history");
		objectivesSelect.append(" = ");
		objectivesSelect.append(history);

		Cursor cursorObjectives = statusDB.get().rawQuery(objectivesSelect.toString(), new String[]{key});
		if(!cursorObjectives.moveToFirst()){
			cursorObjectives.close();
			return null;
		}
		
		Objectives objectives = new Objectives();
		
		// Indexes 0 to 2 follow the objectives SELECT list.
		objectives.setObjective(ObjectiveType.OBJECTIVE_TYPE_EQUALITIES, cursorObjectives.getInt(0));
		objectives.setObjective(ObjectiveType.OBJECTIVE_TYPE_CASCADES, cursorObjectives.getInt(1));
		
		objectives.setParam(ObjectiveParam.OBJECTIVE_TYPE_MIN_LENGTH, cursorObjectives.getInt(2));
		cursorObjectives.close();
		
		// Score
		StringBuilder scoreSelect = new StringBuilder();
		scoreSelect.append("SELECT ");
		scoreSelect.append("equality_sequence").append(", ");
		scoreSelect.append("snapshot_partial_points").append(", ");
		scoreSelect.append("points").append(", ");
		scoreSelect.append("level").append(", ");
		scoreSelect.append("initial_level").append(", ");
		scoreSelect.append("used_tiles").append(", ");
		scoreSelect.append("used_stuck_tiles").append(", ");
		scoreSelect.append("used_electrified_tiles").append(", ");
		scoreSelect.append("number_of_cascades").append(", ");
		scoreSelect.append("longest_cascade").append(", ");
		scoreSelect.append("best_equality").append(", ");
		scoreSelect.append("best_equality_score").append(", ");
		scoreSelect.append("equalities_obtained").append(", ");
		scoreSelect.append("exchanges_made").append(", ");
		scoreSelect.append("flips_made").append(", ");
		scoreSelect.append("drags_made").append(", ");
		scoreSelect.append("teleports_made").append(", ");
		scoreSelect.append("fusions_made").append(", ");
		scoreSelect.append("time_elapsed").append(", ");
		scoreSelect.append("one_digit_expression").append(", ");
		scoreSelect.append("two_digit_expression").append(", ");
		scoreSelect.append("three_digit_expression").append(", ");
		scoreSelect.append("four_digit_expression").append(", ");
		scoreSelect.append("five_digit_expression").append(", ");
		scoreSelect.append("six_digit_expression").append(", ");
		scoreSelect.append("per_level_points_sequence").append(" ");
		scoreSelect.append(" FROM ");
		scoreSelect.append("score_snapshots").append(" WHERE ");
		scoreSelect.append("snapshot_level_key").append(" = ?");
		scoreSelect.append("   AND ");
		scoreSelect.append("snapshot_history").append(" = ").append(history);

		Cursor cursorScore = statusDB.get().rawQuery(scoreSelect.toString(), new String[]{key});
		// The score table uses its own column names, snapshot_level_key and snapshot_history, for
		// the same key and history filter.
		if(!cursorScore.moveToFirst()){
			cursorScore.close();
			return null;
		}
		
		Score score = new Score();
		
		// Columns 0, 10 and 25 are read as strings and all others as integers, matching how
		// saveSnapshot stores them.
		score.setEqualitySequence(cursorScore.getString(0));
		score.setValue(ScoreIndicators.SCORE_INDICATOR_PARTIAL_POINTS, cursorScore.getInt(1));
		score.setValue(ScoreIndicators.SCORE_INDICATOR_POINTS, cursorScore.getInt(2));
		score.setValue(ScoreIndicators.SCORE_INDICATOR_LEVEL, cursorScore.getInt(3));
		score.setValue(ScoreIndicators.SCORE_INDICATOR_INITIAL_LEVEL, cursorScore.getInt(4));
		score.setValue(ScoreIndicators.SCORE_INDICATOR_USED_TILES, cursorScore.getInt(5));
		score.setValue(ScoreIndicators.SCORE_INDICATOR_USED_STUCK_TILES, cursorScore.getInt(6));
		score.setValue(ScoreIndicators.SCORE_INDICATOR_USED_ELECTRIFIED_TILES, cursorScore.getInt(7));
		score.setValue(ScoreIndicators.SCORE_INDICATOR_NUMBER_OF_CASCADES, cursorScore.getInt(8));
		score.setValue(ScoreIndicators.SCORE_INDICATOR_LONGEST_CASCADE, cursorScore.getInt(9));
		score.setValue(ScoreIndicators.SCORE_INDICATOR_BEST_EQUALITY, cursorScore.getString(10));
		score.setValue(ScoreIndicators.SCORE_INDICATOR_BEST_EQUALITY_SCORE, cursorScore.getInt(11));
		score.setValue(ScoreIndicators.SCORE_INDICATOR_EQUALITIES_OBTAINED, cursorScore.getInt(12));
		score.setValue(ScoreIndicators.SCORE_INDICATOR_EXCHANGES_MADE, cursorScore.getInt(13));
		score.setValue(ScoreIndicators.SCORE_INDICATOR_FLIPS_MADE, cursorScore.getInt(14));
		score.setValue(ScoreIndicators.SCORE_INDICATOR_DRAGS_MADE, cursorScore.getInt(15));
		score.setValue(ScoreIndicators.SCORE_INDICATOR_TELEPORTS_MADE, cursorScore.getInt(16));
		score.setValue(ScoreIndicators.SCORE_INDICATOR_FUSIONS_MADE, cursorScore.getInt(17));
		score.setValue(ScoreIndicators.SCORE_INDICATOR_TIME_ELAPSED, cursorScore.getInt(18));
		score.setValue(ScoreIndicators.SCORE_INDICATOR_ONE_DIGIT_EXPRESSION, cursorScore.getInt(19));
		score.setValue(ScoreIndicators.SCORE_INDICATOR_TWO_DIGIT_EXPRESSION, cursorScore.getInt(20));
		score.setValue(ScoreIndicators.SCORE_INDICATOR_THREE_DIGIT_EXPRESSION, cursorScore.getInt(21));
		score.setValue(ScoreIndicators.SCORE_INDICATOR_FOUR_DIGIT_EXPRESSION, cursorScore.getInt(22));
		score.setValue(ScoreIndicators.SCORE_INDICATOR_FIVE_DIGIT_EXPRESSION, cursorScore.getInt(23));
		score.setValue(ScoreIndicators.SCORE_INDICATOR_SIX_DIGIT_EXPRESSION, cursorScore.getInt(24));
		score.setPerLevelPointsSequence(cursorScore.getString(25));

		cursorScore.close();

		// Assembled only after all four parts were found, so a snapshot is never returned
		// half-filled.
		GameSnapshot snapshot = new GameSnapshot();
		snapshot.setBoard(board);
		snapshot.setMovements(movements);
		snapshot.setObjectives(objectives);
		snapshot.setScore(score);
		
		return snapshot;
	}

	/**
	 * Deletes all rows for the key before writing, so fewer undo snapshots than last time leave no
	 * stale history rows behind for load to find.
	 */
	protected void save(String key, StatusDatabase statusDB){
		clear(key, statusDB);
		
		// Offset within the undo list. Example: three undo snapshots are written as history 1
		// (bottom), 2 and 3 (top), since a Stack iterates from index 0 upward.
		int history = 0;

		saveSnapshot(initial_, key, HISTORY_KEY_INITIAL, statusDB);
		saveSnapshot(current_, key, HISTORY_KEY_CURRENT, statusDB);
		
		for(GameSnapshot undo : undos_){
			saveSnapshot(undo, key, history++ + HISTORY_KEY_FIRST_UNDO, statusDB);
		}
	}
	
	/**
	 * Writes one snapshot. Every tile gets its own INSERT, column by column within each row,
	 * followed by one row each in movements, objectives and score_snapshots. Only the key is bound
	 * as a parameter; history and all numeric values are written into the SQL text.
	 */
	protected void saveSnapshot(GameSnapshot snapshot, String key, int history, StatusDatabase statusDB){
		// Board
		for(int row = 0; row < snapshot.getBoard().getNumRows(); row++){
			for(int col = 0; col < snapshot.getBoard().getNumColumns(); col++){
				StringBuilder tileInsert = new StringBuilder();
				tileInsert.append("INSERT INTO ");
				tileInsert.append("board_tiles");
				tileInsert.append("( ");
				tileInsert.append("level_key").append(", ");
				tileInsert.append("history").append(", ");
				tileInsert.append("tyle_column").append(", ");
				tileInsert.append("tyle_row").append(", ");
				tileInsert.append("tyle_type").append(", ");
				tileInsert.append("tyle_modifier").append(", ");
				tileInsert.append("tyle_value").append(")");
				
				tileInsert.append(" VALUES (? ");
				tileInsert.append(",").append(history).append(" ");
				tileInsert.append(",").append(col).append(" ");
				tileInsert.append(",").append(row).append(" ");
				// Stores enum ordinals, which loadSnapshot turns back into values through
				// values()[ordinal].
				tileInsert.append(",").append(snapshot.getBoard().getTile(col, row).getType().ordinal()).append(" ");
				tileInsert.append(",").append(snapshot.getBoard().getTile(col, row).getModifier().ordinal()).append(" ");
				tileInsert.append(",").append(snapshot.getBoard().getTile(col, row).getValue()).append(" ");
				tileInsert.append(")");
		
				// The board is walked using its own row and column counts, while loadSnapshot
				// always builds an 8 by 8 board.
				statusDB.get().execSQL(tileInsert.toString(), new Object[]{key});
			}
		}
		
		// Movements
		StringBuilder movementsInsert = new StringBuilder();
		movementsInsert.append("INSERT INTO ");
		movementsInsert.append("movements");
		movementsInsert.append("( ");
		movementsInsert.append("level_key").append(", ");
		movementsInsert.append("history").append(", ");
		movementsInsert.append("remaining_exchanges").append(", ");
		movementsInsert.append("remaining_drags").append(", ");
		movementsInsert.append("remaining_flips").append(", ");
		movementsInsert.append("remaining_fusions").append(", ");
		movementsInsert.append("remaining_teleports").append(", ");
		movementsInsert.append("remaining_undos").append(", ");
		movementsInsert.append("param_num_exchanges").append(", ");
		movementsInsert.append("param_points_exchanges").append(", ");
		movementsInsert.append("param_num_special").append(", ");
		movementsInsert.append("param_points_special").append(", ");
		movementsInsert.append("initial_exchanges").append(", ");
		movementsInsert.append("initial_drags").append(", ");
		movementsInsert.append("initial_flips").append(", ");
		movementsInsert.append("initial_fusions").append(", ");
		movementsInsert.append("initial_teleports").append(", ");
		movementsInsert.append("initial_undos").append(")");
			
		// The value order must match the column list above; both must stay in step with the SELECT
		// in loadSnapshot.
		movementsInsert.append(" VALUES (? ");
		movementsInsert.append(",").append(history).append(" ");
		movementsInsert.append(",").append(snapshot.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_EXCHANGE)).append(" ");
		movementsInsert.append(",").append(snapshot.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_DRAG)).append(" ");
		movementsInsert.append(",").append(snapshot.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_FLIP)).append(" ");
		movementsInsert.append(",").append(snapshot.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_FUSION)).append(" ");
		movementsInsert.append(",").append(snapshot.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_TELEPORT)).append(" ");
		movementsInsert.append(",").append(snapshot.getMovements().getRemaining(MovementType.MOVEMENT_TYPE_UNDO)).append(" ");
		
		movementsInsert.append(",").append(snapshot.getMovements().getParameter(MovementParam.MOVEMENT_PARAM_NUM_EXCHANGES)).append(" ");
		movementsInsert.append(",").append(snapshot.getMovements().getParameter(MovementParam.MOVEMENT_PARAM_POINTS_EXCHANGES)).append(" ");
		movementsInsert.append(",").append(snapshot.getMovements().getParameter(MovementParam.MOVEMENT_PARAM_NUM_SPECIAL)).append(" ");
		movementsInsert.append(",").append(snapshot.getMovements().getParameter(MovementParam.MOVEMENT_PARAM_POINTS_SPECIAL)).append(" ");
		
		movementsInsert.append(",").append(snapshot.getMovements().getInitial(MovementType.MOVEMENT_TYPE_EXCHANGE)).append(" ");
		movementsInsert.append(",").append(snapshot.getMovements().getInitial(MovementType.MOVEMENT_TYPE_DRAG)).append(" ");
		movementsInsert.append(",").append(snapshot.getMovements().getInitial(MovementType.MOVEMENT_TYPE_FLIP)).append(" ");
		movementsInsert.append(",").append(snapshot.getMovements().getInitial(MovementType.MOVEMENT_TYPE_FUSION)).append(" ");
		movementsInsert.append(",").append(snapshot.getMovements().getInitial(MovementType.MOVEMENT_TYPE_TELEPORT)).append(" ");
		movementsInsert.append(",").append(snapshot.getMovements().getInitial(MovementType.MOVEMENT_TYPE_UNDO)).append(" ");
		movementsInsert.append(")");

		// The single placeholder is the level key at the first VALUES position.
		statusDB.get().execSQL(movementsInsert.toString(), new Object[]{key});

		// Objectives
		StringBuilder objectiveInsert = new StringBuilder();
		objectiveInsert.append("INSERT INTO ");
		objectiveInsert.append("objectives");
		objectiveInsert.append("( ");
		objectiveInsert.append("level_key").append(", ");
		objectiveInsert.append("history").append(", ");
		objectiveInsert.append("pending_equalities").append(", ");
		objectiveInsert.append("pending_cascades").append(", ");
		objectiveInsert.append("param_minlength").append(")");
		
		objectiveInsert.append(" VALUES (? ");
		objectiveInsert.append(",").append(history).append(" ");
		objectiveInsert.append(",").append(snapshot.getObjectives().getPending(ObjectiveType.OBJECTIVE_TYPE_EQUALITIES)).append(" ");
		objectiveInsert.append(",").append(snapshot.getObjectives().getPending(ObjectiveType.OBJECTIVE_TYPE_CASCADES)).append(" ");
		objectiveInsert.append(",").append(snapshot.getObjectives().getParam(ObjectiveParam.OBJECTIVE_TYPE_MIN_LENGTH)).append(" ");
		objectiveInsert.append(")");
		
		statusDB.get().execSQL(objectiveInsert.toString(), new Object[]{key});

		// Score
		ContentValues values = new ContentValues();

		values.put("snapshot_level_key", key);
		values.put("snapshot_history", history);
		
		values.put("snapshot_partial_points", snapshot.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_PARTIAL_POINTS));
		values.put("points", snapshot.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_POINTS));
		values.put("level", snapshot.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_LEVEL));
		values.put("initial_level", snapshot.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_INITIAL_LEVEL));
		// Stores the write time in whole seconds since the epoch; loadSnapshot does not read this
		// column back.
		values.put("date", Calendar.getInstance().getTimeInMillis()/1000);

		values.put("used_tiles", snapshot.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_USED_TILES));
		values.put("used_stuck_tiles", snapshot.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_USED_STUCK_TILES));
		values.put("used_electrified_tiles", snapshot.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_USED_ELECTRIFIED_TILES));
		values.put("number_of_cascades", snapshot.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_NUMBER_OF_CASCADES));
		values.put("longest_cascade", snapshot.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_LONGEST_CASCADE));
		// Best equality is stored as a string, matching the getString read at index 10 in
		// loadSnapshot.
		values.put("best_equality", snapshot.getScore().getValueString(ScoreIndicators.SCORE_INDICATOR_BEST_EQUALITY));
		values.put("best_equality_score", snapshot.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_BEST_EQUALITY_SCORE));
		values.put("equalities_obtained", snapshot.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_EQUALITIES_OBTAINED));
		values.put("exchanges_made", snapshot.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_EXCHANGES_MADE));
		values.put("flips_made", snapshot.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_FLIPS_MADE));
		values.put("drags_made", snapshot.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_DRAGS_MADE));
		values.put("teleports_made", snapshot.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_TELEPORTS_MADE));
		values.put("fusions_made", snapshot.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_FUSIONS_MADE));
		values.put("time_elapsed", snapshot.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_TIME_ELAPSED));

		values.put("one_digit_expression", snapshot.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_ONE_DIGIT_EXPRESSION));
		values.put("two_digit_expression", snapshot.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_TWO_DIGIT_EXPRESSION));
		values.put("three_digit_expression", snapshot.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_THREE_DIGIT_EXPRESSION));
		values.put("four_digit_expression", snapshot.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_FOUR_DIGIT_EXPRESSION));
		values.put("five_digit_expression", snapshot.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_FIVE_DIGIT_EXPRESSION));
		values.put("six_digit_expression", snapshot.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_SIX_DIGIT_EXPRESSION));

		values.put("equality_sequence", snapshot.getScore().getEqualitySequence());
		values.put("per_level_points_sequence", snapshot.getScore().getPerLevelPointsSequence());

		// replace performs an INSERT OR REPLACE, unlike the plain INSERTs above. After clear has
		// run, the row is simply inserted.
		statusDB.get().replace("score_snapshots", null, values);
	}
	
	/**
	 * Removes every history number for this key from all four tables; rows for other keys are left
	 * alone.
	 */
	protected void clear(String key, StatusDatabase statusDB){
		statusDB.get().execSQL("DELETE FROM board_tiles WHERE level_key = ?", new Object[]{key});
		statusDB.get().execSQL("DELETE FROM movements WHERE level_key = ?", new Object[]{key});
		statusDB.get().execSQL("DELETE FROM objectives WHERE level_key = ?", new Object[]{key});
		statusDB.get().execSQL("DELETE FROM score_snapshots WHERE snapshot_level_key = ?", new Object[]{key});
	}
}
