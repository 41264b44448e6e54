/*
 * Groups one pack's puzzle levels by level number, with the pack's display name, play order and
 * required product. The collection's loader builds the pack and adds its levels. getGameLevel
 * loads a level's saved state under a key built from the name id. saveGameLevel writes the done
 * flag back on a background task through the collection singleton. Completion and solved counts
 * scan every level.
 */
package com.selneto.amathing.level;

import android.os.AsyncTask;

import java.util.HashMap;

public class PuzzlePack {
	protected String nameEN_ = "";
	protected String requiredProduct_ = "";
	protected int playOrder_;
	protected HashMap<Integer, PuzzleLevel> levels_;
	protected StatusDatabase db_;
	
	public PuzzlePack() {
		levels_ = new HashMap<Integer, PuzzleLevel>();		
	}
	
	public void setNameEN(String nameEN) {
		this.nameEN_ = nameEN; 
	}

	/**
	 * For example "Easy Pack" becomes "easy_pack". This value is stored as pack_id and as the
	 * prefix of row ids, so stored rows only match while this rule stays the same.
	 */
	public String getNameId() {
		return this.nameEN_.toLowerCase().replace(' ', '_');
	}
	
	public int getPlayOrder() {
		return playOrder_;
	}

	public void setPlayOrder(int playOrder) {
		this.playOrder_ = playOrder;
	}

	public void setRequiredProduct(String productId) {
		this.requiredProduct_ = productId;
	}

	public String getNameEN() {
		return this.nameEN_;
	}
	
	public String getRequiredProduct() {
		return this.requiredProduct_;
	}

	public int getNumLevels() {
		return levels_.size();
	}

	public PuzzlePack setDatabase(StatusDatabase database) {
		db_ = database;
		return this;
	}

	public GameLevel getGameLevel(int level) {
		PuzzleLevel result = null;

		// A level number that was never added gives null, so callers must check before use.
		if (!levels_.containsKey(level)) {
			// Ignore request to play a non-existing level
			return null;
		}
		
		result = levels_.get(level);
		// For example, level 3 of "easy_pack" gives the key "puzzle_easy_pack_03". The level is
		// loaded again on every call.
		result.load(String.format("puzzle_%s_%02d", getNameId(), level), db_);
		
		return result;
	}

	public void addLevel(PuzzleLevel level) {
		this.levels_.put(level.getLevelId(), level);
	}

	public void saveGameLevel(int level) {
		SavePackStatusTask saveTask = new SavePackStatusTask();
		saveTask.execute(level);
	}

	/**
	 * A pack with no levels counts as completed.
	 */
	public boolean isPackCompleted() {
		for (GameLevel level : levels_.values()) {
			if (!level.isDone()) {
				return false;
			}
		}
		
		return true;
	}

	public int getNumSolved() {
		int num = 0;
		
		for (GameLevel level : levels_.values()) {
			if (level.isDone()) {
				num++;
			}
		}
		
		return num;
	}
	
	private class SavePackStatusTask extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... level) {
			// savePackPuzzle reads the done flag through getGameLevel, which also calls load on
			// the level, all inside this transaction.
			db_.get().beginTransaction();
			
			try {
				GameLevel gameLevel = levels_.get(level[0]);
				PuzzleCollection.getInstance().savePackPuzzle(PuzzlePack.this, level[0]);
				db_.get().setTransactionSuccessful();
			} finally {
				db_.get().endTransaction();
			}
			
			return null;
		}
	}
}
