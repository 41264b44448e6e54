/*
 * Bundles one board, movement counters, objectives and score into a game state that can be
 * duplicated and tested for a win or an end. The default constructor fills only movements and
 * objectives. Board and score stay null until set through the setters, which return this so calls
 * can be chained.
 */
package com.selneto.amathing.model;

import com.selneto.amathing.game.engine.Formula;

public class GameSnapshot {

	protected Board board_;
	protected Movements movements_;
	protected Objectives objectives_;
	protected Score score_;

	public GameSnapshot(){
		movements_ = new Movements();
		objectives_ = new Objectives();
	}

	public GameSnapshot copySnapshot(){
		GameSnapshot copy = new GameSnapshot();
		copyContent(copy);
		return copy;
	}

	protected void copyContent(GameSnapshot copyTo){

		// Each part is rebuilt through its copy constructor, and a null part stays null. The board
		// copy still shares its Tile objects with this snapshot.
		Board board = (board_==null?null:new Board(board_));
		Movements movements = (movements_==null?null:new Movements(movements_));
		Objectives objectives = (objectives_==null?null:new Objectives(objectives_));
		Score score = (score_==null?null:new Score(score_));

		copyTo.board_ = board;
		copyTo.movements_ = movements;
		copyTo.objectives_ = objectives;
		copyTo.score_ = score;
	}

	public Board getBoard() {
		return board_;
	}

	public Movements getMovements() {
		return movements_;
	}

	public Objectives getObjectives() {
		return objectives_;
	}


	public Score getScore() {
		return score_;
	}



	public GameSnapshot setBoard(Board board) {
		board_ = board;
		return this;
	}


	public GameSnapshot setMovements(Movements movements) {
		movements_ = movements;
		return this;
	}


	public GameSnapshot setObjectives(Objectives objectives) {
		objectives_ = objectives;
		return this;
	}

	public GameSnapshot setScore(Score score) {
		score_ = score;
		return this;
	}

	public void equalityReached(Formula f){

	}

	public boolean isDone() {
		// True once no objective has a positive pending count; objectives_ must not be null.
		return objectives_.isCompleted();
	}

	public boolean isOver() {
		// The game is over when every remaining move is an undo. For example, 0 exchanges, flips,
		// drags, teleports and fusions with 2 undos gives a total of 2 == 2. It is also over when
		// the board has no equals tile and has either no wildcards or no exchanges left. board_
		// must be set.
		return (movements_.getTotalRemaining() == movements_.getRemaining(Movements.MovementType.MOVEMENT_TYPE_UNDO)) ||
				((board_.getNumEqualities() == 0)
				&& ((board_.getNumWildcards() == 0) || (movements_.getRemaining(Movements.MovementType.MOVEMENT_TYPE_EXCHANGE) == 0)));
	}

	public Tile createNewTile() {
		return null;
	}


}
