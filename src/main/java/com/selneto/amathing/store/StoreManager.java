/*
 * Holds the app-wide store state in static fields: the SKU catalogs with their string resources,
 * the registered store backend, the gallery listener and a lazily created PurchaseDatabase. The
 * backend is set through registerStore and reached with getStore. StoreView registers itself as
 * gallery while it is started. onProductPurchaseChanged forwards purchase changes to the tool and
 * puzzle singletons.
 */
package com.selneto.amathing.store;

import android.app.Activity;
import android.content.Context;

import com.selneto.amathing.R;
import com.selneto.amathing.level.PuzzleCollection;
import com.selneto.amathing.tools.ToolManager;

public abstract class StoreManager {
	/**
	 * SKU strings are what requestPurchase receives and what gets hashed into PurchaseDatabase
	 * keys, so changing one leaves rows stored under the old value unmatched.
	 */
	public static final String SKU_TOOL_START_AT = "com.selneto.amathing.tool_start_at";
	// Choose the initial level when you start a new game.
	// To get it, complete all Gold Achievements.

	public static final String SKU_TOOL_HAMMER = "com.selneto.amathing.tool_hammer";
	// Use the hammer to remove any tile from the board
	// To get it, complete all Silver Achievements.

	public static final String SKU_TOOL_DISCARD_BOARD = "com.selneto.amathing.tool_discard_board";
	// Discard your current game board and get brand new tiles
	// To get it, score 15000 points in one game.

	public static final String SKU_TOOL_RESTART_LEVEL = "com.selneto.amathing.tool_restart_level";
	// Restart the level as many times as you want
	// To get it, play 5 game from scratch.

	public static final String SKU_TOOL_10_UNDOS = "com.selneto.amathing.tool_10_undos";
	// Increase your available undos
	// To get it, complete all Bronze Achievements.

	public static final String SKU_TOOL_PACK = "com.selneto.amathing.tool_pack";
	// Start At + Hammer + Discard Board + Restart Level + 10 Undos - Reduced Price

	public static final CatalogEntry[] CATALOG =
		{
		    new CatalogEntry( SKU_TOOL_START_AT, R.string.store_start_at, R.string.store_choose_the_initial_level_when_you_start_a_new_game, R.string.store_completing_all_gold_achievements ),
			new CatalogEntry( SKU_TOOL_HAMMER, R.string.store_hammer, R.string.store_use_the_hammer_to_remove_any_tile, R.string.store_completing_all_silver_achievements ),
			new CatalogEntry( SKU_TOOL_DISCARD_BOARD, R.string.store_discard_board, R.string.store_discard_your_current_board_and_get_brand_new_tiles, R.string.store_scoring_15000_pts_in_a_single_game ),
			new CatalogEntry( SKU_TOOL_RESTART_LEVEL, R.string.store_restart_level, R.string.store_restart_the_level_as_many_times_as_you_want, R.string.store_completing_5_games_from_scratch ),
			new CatalogEntry( SKU_TOOL_10_UNDOS, R.string.store_10_undos, R.string.store_increase_your_available_undos, R.string.store_completing_all_bronze_achievements ),
			new CatalogEntry( SKU_TOOL_PACK, R.string.store_pack, R.string.store_get_the_following_tools_with_a_very_reduced_price, R.string.store_pack ),
		};

	/**
	 * Empty; StoreView uses its puzzle layout only for SKUs with the puzzle prefix, which neither
	 * CATALOG nor CATALOG_TOOLS contains.
	 */
	public static final CatalogEntry[] CATALOG_PUZZLES =
		{
		};		
	
	/**
	 * Holds the same six entries in the same order as CATALOG; StoreView relies on the pack being
	 * last, since its promo button jumps to the final page.
	 */
	public static final CatalogEntry[] CATALOG_TOOLS = 
		{
			new CatalogEntry( SKU_TOOL_START_AT, R.string.store_start_at, R.string.store_choose_the_initial_level_when_you_start_a_new_game, R.string.store_completing_all_gold_achievements ),
			new CatalogEntry( SKU_TOOL_HAMMER, R.string.store_hammer, R.string.store_use_the_hammer_to_remove_any_tile, R.string.store_completing_all_silver_achievements ),
			new CatalogEntry( SKU_TOOL_DISCARD_BOARD, R.string.store_discard_board, R.string.store_discard_your_current_board_and_get_brand_new_tiles, R.string.store_scoring_15000_pts_in_a_single_game ),
			new CatalogEntry( SKU_TOOL_RESTART_LEVEL, R.string.store_restart_level, R.string.store_restart_the_level_as_many_times_as_you_want, R.string.store_completing_5_games_from_scratch ),
			new CatalogEntry( SKU_TOOL_10_UNDOS, R.string.store_10_undos, R.string.store_increase_your_available_undos, R.string.store_completing_all_bronze_achievements ),
			new CatalogEntry( SKU_TOOL_PACK, R.string.store_pack, R.string.store_get_the_following_tools_with_a_very_reduced_price, R.string.store_pack ),
		};
	
	/**
	 * One store page: titleId, descriptionId and alternativeId are string resource ids, and
	 * StoreView shows the last as the in-game way to earn the tool.
	 */
	public static class CatalogEntry {
		public String sku;
		public int titleId,descriptionId,alternativeId;
		
		public CatalogEntry( String sku, int titleId, int descriptionId, int alternativeId ) {
			this.sku = sku;
			this.titleId = titleId;
			this.descriptionId = descriptionId;
			this.alternativeId = alternativeId;
		}
	};
	
	/**
	 * Passed to incomingPurchaseResponse, where StoreView ignores it and reloads ownership from
	 * the database instead.
	 */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED,
	};
	
    /**
     * StoreView calls setActivity each time it starts, and requestPurchase receives the clear SKU
     * taken from a buy button's tag.
     */
    public interface StoreInterface {
    	void setActivity(Activity activity);

		void onDispose();
		
		void requestPurchase(String productId);
	};

    protected static PurchaseDatabase database_;
    protected static StoreInterface store_;
    
	/**
	 * Returns null until registerStore has run; StoreView calls setActivity on the result without
	 * a check.
	 */
	public static StoreInterface getStore() {
		return store_;
	}
    
	public static void registerStore( StoreInterface store ) {
		store_ = store;
	}
	
    public interface StoreGalleryInterface {
		void productsUpdated();
		void incomingPurchaseResponse( String sku, PurchaseState state );
    }

    /**
     * Set by StoreView in onStart and cleared to null in onStop, so callers must handle null when
     * no store screen is started.
     */
    protected static StoreGalleryInterface gallery_;
    
	public static StoreGalleryInterface getGallery() {
		return gallery_;
	}
    
	public static void registerGallery( StoreGalleryInterface gallery ) {
		gallery_ = gallery;
	}
	
	
	/**
	 * The tool manager is notified first and is the only one given the context.
	 */
	public static void onProductPurchaseChanged( Context context ) {
		ToolManager.getInstance().onProductPurchased( context );
		PuzzleCollection.getInstance().onProductPurchased();
	}
	
	/**
	 * Created on the first call with that caller's context and then shared; contexts passed later
	 * are ignored.
	 */
	public static PurchaseDatabase getDatabase(Context context) {
		if (database_ == null) {
			database_ = new PurchaseDatabase(context);
		}
		return database_;
	}
	
	
}
