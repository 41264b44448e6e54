/*
 * Singleton that holds one instance of each tool type and routes calls to them. setContext must
 * run first, because it hands each tool the preferences file that holds the unlock flags.
 * onProductPurchased then rebuilds purchase state from the store's table of purchased items.
 * Queries such as canUseTool and isToolOwned go to the tool for one type, while level, achievement
 * and score events fan out to all tools so each can update its own unlock progress.
 */
package com.selneto.amathing.tools;

import android.content.Context;
import android.database.Cursor;

import com.selneto.amathing.achieve.AchievementManager;
import com.selneto.amathing.model.Score;
import com.selneto.amathing.store.Security;
import com.selneto.amathing.store.StoreManager;

import java.util.HashMap;

public class ToolManager extends Tool {

	protected static ToolManager instance_ = null;

	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static ToolManager getInstance() {
		if(instance_ == null) instance_ = new ToolManager();
		return instance_;
	}
	
	protected HashMap<ToolType, Tool> tools_ = new HashMap<ToolType, Tool>(); 

	/**
	 * One entry per ToolType value, so tools_.get returns a tool for each type.
	 */
	public ToolManager() {
		tools_.put(ToolType.TOOL_HAMMER, new ToolHammer());
		tools_.put(ToolType.TOOL_START_AT, new ToolStartAt());
		tools_.put(ToolType.TOOL_DISCARD_BOARD, new ToolDiscardBoard());
		tools_.put(ToolType.TOOL_RESTART_LEVEL, new ToolRestartLevel());
		tools_.put(ToolType.TOOL_MORE_UNDOS, new ToolMoreUndos());
	}
	
	public void setContext(Context context) {
		for (Tool tool : tools_.values()) {
			// Every tool gets the same private file named ToolManager, and the tools keep their
			// data apart through their own distinct key names.
			tool.setSharedPreferences(context.getSharedPreferences("ToolManager", Context.MODE_PRIVATE));
		}
	}
	
	public void factoryReset(Context context) {
		// Clears every unlock flag, progress counter and per-slot use flag in that file; the
		// purchased_ values held in memory stay as they are.
		context.getSharedPreferences("ToolManager", Context.MODE_PRIVATE).edit().clear().commit();
	}
	
	public enum ToolType {
		TOOL_HAMMER,
		TOOL_START_AT,
		TOOL_DISCARD_BOARD,
		TOOL_RESTART_LEVEL,
		TOOL_MORE_UNDOS
	}

	public Tool getTool(ToolType tool) {
		return tools_.get(tool);
	}
	
	public void onProductPurchased(Context context) {
		// Every tool is reset to not purchased first, so a product no longer in the table stops
		// counting after this call.
		for (ToolType tool : ToolType.values()) {
			tools_.get(tool).setPurchased(-1);
		}

		//Get the encrypted product ids
		String toolHammer = Security.encryptedProductId(context.getPackageName() + ".tool_hammer", context);
		String toolStartAt = Security.encryptedProductId(context.getPackageName() + ".tool_start_at", context);
		String toolDiscardBoard = Security.encryptedProductId(context.getPackageName() + ".tool_discard_board", context);
		String toolRestartLevel = Security.encryptedProductId(context.getPackageName() + ".tool_restart_level", context);
		String toolMoreUndos = Security.encryptedProductId(context.getPackageName() + ".tool_10_undos", context);
		String toolPack = Security.encryptedProductId(context.getPackageName() + ".tool_pack", context);

		//loop thru all the items purchased that are stored in the table
		Cursor allPurchased = StoreManager.getDatabase(context).queryAllPurchasedItems();
		// The first column of each row is compared against each encrypted product id; the pack id
		// marks all five tools, and a row that matches none is ignored.
		while (allPurchased.moveToNext()) {
			if(allPurchased.getString(0).equals(toolHammer)) {
				tools_.get(ToolType.TOOL_HAMMER).setPurchased(ToolType.TOOL_HAMMER.ordinal());
			} else if(allPurchased.getString(0).equals(toolStartAt)) {
				tools_.get(ToolType.TOOL_START_AT).setPurchased(ToolType.TOOL_START_AT.ordinal());
			} else if(allPurchased.getString(0).equals(toolDiscardBoard)) {
				tools_.get(ToolType.TOOL_DISCARD_BOARD).setPurchased(ToolType.TOOL_DISCARD_BOARD.ordinal());
			} else if(allPurchased.getString(0).equals(toolRestartLevel)) {
				tools_.get(ToolType.TOOL_RESTART_LEVEL).setPurchased(ToolType.TOOL_RESTART_LEVEL.ordinal());
			} else if(allPurchased.getString(0).equals(toolMoreUndos)) {
				tools_.get(ToolType.TOOL_MORE_UNDOS).setPurchased(ToolType.TOOL_MORE_UNDOS.ordinal());
			} else if(allPurchased.getString(0).equals(toolPack)) {
				tools_.get(ToolType.TOOL_HAMMER).setPurchased(ToolType.TOOL_HAMMER.ordinal());
				tools_.get(ToolType.TOOL_START_AT).setPurchased(ToolType.TOOL_START_AT.ordinal());
				tools_.get(ToolType.TOOL_DISCARD_BOARD).setPurchased(ToolType.TOOL_DISCARD_BOARD.ordinal());
				tools_.get(ToolType.TOOL_RESTART_LEVEL).setPurchased(ToolType.TOOL_RESTART_LEVEL.ordinal());
				tools_.get(ToolType.TOOL_MORE_UNDOS).setPurchased(ToolType.TOOL_MORE_UNDOS.ordinal());
			}
		}
		allPurchased.close();
	}
	
	/**
	 * Returns the tool's ordinal when it can be used now in this slot, or -1.
	 */
	public int canUseTool(int slotId, ToolType tool) {
		return tools_.get(tool).isToolAllowedToUse(slotId);
	}

	public int isToolOwned(ToolType tool) {
		return tools_.get(tool).isToolOwned();
	}

	@Override
	public void onLevelDone(int slotId, int level, Score score) {
		for(Tool tool : tools_.values()) {
			tool.onLevelDone(slotId, level, score);
		}
	}

	@Override
	public void onAchievementsCompleted(AchievementManager.AchievementCategory category) {
		for(Tool tool : tools_.values()) {
			tool.onAchievementsCompleted(category);
		}
	}

	@Override
	public void onScoreChanged(Score score) {
		for(Tool tool : tools_.values()) {
			tool.onScoreChanged(score);
		}
	}
}
