package com.selneto.amathing.achieve;

import android.content.Context;
import android.content.SharedPreferences;

import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.level.PuzzlePack;
import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.Movements;

/**
 * Base for every achievement: keeps its completion (0 to 100, 100 meaning done) in the shared
 * preferences it is given, and receives the game callbacks, which return true when the
 * achievement was completed by that call.
 */
public class Achievement {

	protected Context context_;
	protected SharedPreferences prefs_;
	protected int completion_;

	/**
	 * Each class keeps its completion under its own key, apart from the keys the achievements
	 * write themselves.
	 */
	protected String getCompletionKey() {
		// The key uses the full class name, so renaming or moving a subclass starts it again from
		// 0; two instances of one class share a key.
		return "ACH_COMPLETION_" + getClass().getName();
	}

	public void setSharedPreferences(Context context, SharedPreferences prefs) {
		context_ = context;
		prefs_ = prefs;
		// Completion is read only here; setCompletion before this call has no prefs_ to write to.
		// It defaults to 0 when nothing is stored.
		completion_ = prefs_.getInt(getCompletionKey(), 0);
	}

	public int getCompletion() {
		return completion_;
	}

	public void setCompletion(int completion) {
		completion_ = completion;
		// commit writes before returning.
		prefs_.edit().putInt(getCompletionKey(), completion).commit();
	}

	public String getTitle() { return ""; }
	public String getDescBefore() { return ""; }
	public String getDescAfter() { return ""; }

	public String getDescription() {
		// Any value of 100 or more counts as done.
		return completion_ >= 100 ? getDescAfter() : getDescBefore();
	}

	/**
	 * By default every callback ignores the event and reports no completion; a subclass overrides
	 * only the ones it follows.
	 */
	public boolean onEqualityDone(Formula equality, Board board, int points, int chained) { return false; }
	public boolean onWildcardValueSet() { return false; }
	public boolean onMovementUsed(Movements.MovementType movement) { return false; }
	public boolean onLevelStarted(int level) { return false; }
	public boolean onLevelCompleted(int level, int slot) { return false; }
	public boolean onPuzzlePackCompleted(PuzzlePack pack) { return false; }
	public boolean onEvent(AchievementManager.AchievementEvent event) { return false; }
}
