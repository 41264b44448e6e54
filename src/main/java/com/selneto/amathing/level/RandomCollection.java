/*
 * Singleton that holds the random-game save slots. setDatabase must be called before getSlot or
 * saveSlotLevel: it seeds the random_levels table when the table is empty, then rebuilds slots_
 * from the table. The seed gives each of the NUMBER_OF_SLOTS slots the levels 1 to
 * GameFactory.getTotalRandomLevels(), each marked not done.
 */
package com.selneto.amathing.level;

import android.content.ContentValues;
import android.database.Cursor;

import com.selneto.amathing.model.GameFactory;

import java.util.HashMap;

public class RandomCollection {
	/**
	 * Slot ids run from 1 to this value.
	 */
	public static final int NUMBER_OF_SLOTS = 3;
	
	protected static RandomCollection instance_;
	
	protected StatusDatabase db_;
	protected HashMap<Integer, RandomSlot> slots_;
	
	public static RandomCollection getInstance() {
        if (instance_ == null) {
        	instance_ = new RandomCollection();
        }
        
        return instance_;
    }
	
	public void setDatabase(StatusDatabase database) {
		db_ = database;
		checkFirstRun();
		loadSlots();
	}
	
	public int getGameMode() {
		return 0;
	}
	
	public RandomSlot getSlot(int slot) {
		// The slot must exist in slots_, or get returns null and the call throws. Each call
		// rebinds the slot to this collection's database.
		return slots_.get(slot).setDatabase(db_);
	}

	protected void checkFirstRun() {
		// Check if this is the first time running the app
		Cursor result = db_.get().rawQuery("SELECT COUNT(*) FROM random_levels;", new String [0]);
		
		if (result.moveToFirst() && result.getInt(0) > 0) {
			// Not first run
			result.close();
		} else {
			// First run, populate fixed number slots
			result.close();

			for (int slot_id = 1; slot_id <= NUMBER_OF_SLOTS; slot_id++) {
				for (int level_id = 1; level_id <= GameFactory.getTotalRandomLevels(); level_id++) {
					ContentValues values = new ContentValues();
					// For example, slot 2 level 7 gives the row id 2007. Ids stay unique only
					// while there are fewer than 1000 levels per slot.
					int db_level_id = slot_id * 1000 + level_id;
					
					values.put("_id", db_level_id);
					values.put("slot_id", slot_id);
					values.put("level_id", level_id);
					values.put("level_done", false);
					
					// replace inserts the row, or overwrites an existing row with the same _id.
					db_.get().replace("random_levels", null, values);
				}
			}			
		}
	}
	
	protected void loadSlots() {
		// Get the list of all the levels in storage
		Cursor result = db_.get().rawQuery("SELECT " +
				"slot_id" + ", " +
				"level_id" + ", " +
				"level_done" + "  " +
				"FROM " + "random_levels" + ";", new String [0]);

		// The map is rebuilt from scratch, so slot objects fetched before a reload are no longer
		// the ones held here.
		slots_ = new HashMap<Integer, RandomSlot>();
		
		while (result.moveToNext()) {
			int slotId = result.getInt(result.getColumnIndex("slot_id"));
			
			// All the random game records are grouped in slots
			RandomSlot slot = slots_.get(slotId);
			
			if (slot == null) {
				slot = new RandomSlot(slotId);
				slots_.put(slotId, slot);
			}
			
			int levelId = result.getInt(result.getColumnIndex("level_id"));
			boolean done = result.getInt(result.getColumnIndex("level_done")) != 0;
			slot.addLevel(new RandomLevel(
					new GameFactory(),
					levelId,
					done,
					slotId));
		}
		result.close();
	}
	
	public void saveSlotLevel(RandomSlot slot, int level) {
		// Slot id and level are integers joined straight into the SQL. The done flag is read
		// through getGameLevel, which also loads the level's state.
		db_.get().execSQL(
				"UPDATE " + "random_levels" + 
				"   SET " + "level_done" +
				" = " + (slot.getGameLevel(level).isDone() ? 1 : 0) +
				" WHERE " + "slot_id" + " = " + slot.getId() +
				"   AND " + "level_id" + " = " + level);
	}
}
