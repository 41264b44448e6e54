/*
 * One save slot of random levels, keyed by level id. Level state is loaded, saved and cleared
 * under keys of the form random_<slot>_<level>. saveGameLevel and clearSlot write on background
 * tasks, and each task also pushes the done flag through RandomCollection.saveSlotLevel.
 * setDatabase must run before getGameLevel or either task, because they all use db_.
 */
package com.selneto.amathing.level;

import android.os.AsyncTask;

import com.selneto.amathing.model.Score;

import java.util.HashMap;

public class RandomSlot {
	protected HashMap<Integer, RandomLevel> levels_;
	protected Score gameScore_;
	protected StatusDatabase db_;
	protected int slotId_;

	public RandomSlot(int slotId) {
		this.levels_ = new HashMap<Integer, RandomLevel>();
		this.slotId_ = slotId;
	}

	public RandomSlot setDatabase(StatusDatabase database) {
		db_ = database;
		return this;
	}

	public void addLevel(RandomLevel level) {
		this.levels_.put(level.getLevelId(), level);
	}

	public GameLevel getGameLevel(int level) {
		RandomLevel result = null;

		if (!levels_.containsKey(level)) {
			// Ignore request to play a non-existing level
			return null;
		}
		
		result = levels_.get(level);
		// For example, slot 2 level 5 gives the key "random_02_05". This must match the keys used
		// by the save and clear tasks.
		result.load(String.format("random_%02d_%02d", this.slotId_, level), db_);
		
		return result;
	}
	
	public int getTotalLevels() {
		return this.levels_.size();
	}
	
	public int getId() {
		return this.slotId_;
	}

	public void saveGameLevel(int level) {
		SaveSlotStatusTask saveTask = new SaveSlotStatusTask();
		saveTask.execute(level);
	}

	/**
	 * The in-memory reset runs on the calling thread first. The background task then clears the
	 * stored state and writes each level's done flag.
	 */
	public void clearSlot() {
		for (RandomLevel level : levels_.values()) {
			level.restartGame();
			level.setUndone();
		}
		
		ClearSlotStatusTask clearTask = new ClearSlotStatusTask();
		clearTask.execute();
	}

	/**
	 * Returns the first level not done in the HashMap's key iteration order, or -1 when every
	 * level is done or the slot has no levels.
	 */
	public int getCurrentLevel() {
		for (int levelNum : levels_.keySet()) {
			if (!levels_.get(levelNum).isDone()) {
				return levelNum;
			}
		}
		
		return -1;
	}
	
	private class SaveSlotStatusTask extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... level) {
			db_.get().beginTransaction();
			
			// The level's state and its done flag commit together; if either step throws, both are
			// rolled back.
			try {
				GameLevel gameLevel = levels_.get(level[0]);
				gameLevel.save(String.format("random_%02d_%02d", slotId_, level[0]), db_);
				RandomCollection.getInstance().saveSlotLevel(RandomSlot.this, level[0]);
				db_.get().setTransactionSuccessful();
			} finally {
				db_.get().endTransaction();
			}
			
			return null;
		}
	}
	
	private class ClearSlotStatusTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			db_.get().beginTransaction();
			
			try {
				// The task walks levels_ on the background thread while it clears each stored
				// level.
				for (int levelNum : levels_.keySet()) {
					GameLevel gameLevel = levels_.get(levelNum);
					gameLevel.clear(String.format("random_%02d_%02d", slotId_, levelNum), db_);
					RandomCollection.getInstance().saveSlotLevel(RandomSlot.this, levelNum);
				}
				db_.get().setTransactionSuccessful();
			} finally {
				db_.get().endTransaction();
			}
			
			return null;
		}
	}
}
