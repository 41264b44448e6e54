/*
 * Opens one SQLite database file through an inner SQLiteOpenHelper and hands out a single writable
 * handle to it. The first open of a missing file runs the helper's onCreate, which builds every
 * table in one pass. The string constants name the tables and columns, so the schema here and
 * queries elsewhere use the same spellings. The score constants are public; the level, board,
 * movement and objective ones are package-visible. Callers construct it, use get() for queries,
 * and call close() or removeDatabase() when done. The handle from get() belongs to the helper and
 * should not be used after either call.
 */
package com.selneto.amathing.level;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatusDatabase {

    /**
     * Owns the open connection; close() goes through it, so the handle kept in db_ is closed as
     * well.
     */
    private DatabaseHelper databaseHelper_;
    /**
     * Obtained once in the constructor and returned unchanged by every get() call.
     */
    private SQLiteDatabase db_;

	/**
     * Constructor opens the database
     * @param c the Android context, used to get access to the database
     */
    public StatusDatabase(Context c) {
    	
    	 databaseHelper_ = new DatabaseHelper(c);
    	 // Opening here rather than on first use means table creation on a first run happens
    	 // inside the constructor. That work can block, and it throws if SQLite cannot open or
    	 // create the file.
    	 db_ = databaseHelper_.getWritableDatabase();
    }
    
    /**
     * Removes the database file
     * @param c the Android context, used to get access to the database
     */
    public void removeDatabase(Context c) {
    	// Uses the same DATABASE_NAME as the helper, so it removes the file this object opened.
    	// The helper is closed afterwards, which leaves db_ referring to a closed connection.
    	c.deleteDatabase(DATABASE_NAME);
    	close();
    }
    
    
	/**
     * Get the database
     * @return the SQLiteDatabase object
     */
    public SQLiteDatabase get() {
    	// Every caller gets the same instance, so closing it through the returned object affects
    	// all users of this StatusDatabase.
    	return db_;
    }

	/**
     * Close the database
     */
    public void close() {
    	// Closes the database held by the helper, which is the same object as db_. Nothing here
    	// reopens it, so a new StatusDatabase is needed to use the file again.
    	databaseHelper_.close();
    }
    
    
    /**
     * Non-static inner class, so it can read the outer class's constants. getWritableDatabase
     * makes SQLiteOpenHelper call onCreate when the file does not exist yet, and onUpgrade when
     * the stored version is lower than DATABASE_VERSION.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
	
		
		public DatabaseHelper(Context c) {
			// A null cursor factory selects the default cursors. The version passed here is
			// compared with the one stored in the file to decide whether onUpgrade runs.
			super(c, DATABASE_NAME, null, DATABASE_VERSION);
		}
	
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only for a new database file, so existing installs keep their tables and rows.
			// Edits to createTables never reach files that already exist.
			createTables(db);
		}
	
		/**
		 * A version bump arrives here with the old schema intact, because this body alters and
		 * recreates nothing.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			//for now no changes to the tables
		}
		
		// Method is called during creation of the database
		private void createTables(SQLiteDatabase db) {
	       // Database creation SQL statement
			
			db.execSQL(
				"CREATE TABLE " + RANDOM_LEVELS_TABLE + "(" +
				RANDOM_LEVELS_ID_COL + " INTEGER PRIMARY KEY ," +
				RANDOM_LEVELS_SLOT_ID_COL + " INTEGER ," + 
				RANDOM_LEVELS_LEVEL_ID_COL + " INTEGER ," + 
				RANDOM_LEVELS_LEVEL_DONE_COL + " INTEGER " +
				")");

			// Puzzle levels are keyed by a TEXT id. The random-level table above uses an INTEGER
			// PRIMARY KEY instead, which lets SQLite assign the _id itself when an insert leaves
			// it out.
			db.execSQL(
					"CREATE TABLE " + PUZZLE_LEVELS_TABLE + "(" + 
					PUZZLE_LEVELS_ID_COL + " TEXT PRIMARY KEY ," + 
					PUZZLE_LEVELS_PACK_COL + " TEXT ," + 
					PUZZLE_LEVELS_PACK_PLAY_ORDER_COL + " INTEGER ," + 
					PUZZLE_LEVELS_PRODUCT_ID_COL + " TEXT ," +
					PUZZLE_LEVELS_LEVEL_NUMBER_COL + " INTEGER ," + 
					PUZZLE_LEVELS_LEVEL_FILE_COL + " TEXT ," +
					PUZZLE_LEVELS_LEVEL_DONE_COL + " INTEGER " +
					")");
			
			// Board, movement and objective rows each carry a level_key and a history value next
			// to their TEXT key, so rows for different levels and history values share one table.
			// Here each tile's column and row are separate INTEGER columns, and type, modifier and
			// value are stored as integers.
			db.execSQL(
			    "CREATE TABLE " + BOARD_TILES_TABLE + "(" +
			    BOARD_TILES_ID_COL + " TEXT PRIMARY KEY ," +
			    BOARD_TILES_LEVEL_KEY_COL + " TEXT ," +
			    BOARD_TILES_HISTORY_COL + " INTEGER ," +
			    BOARD_TILES_TYLE_COLUMN_COL + " INTEGER ," +
			    BOARD_TILES_TYLE_ROW_COL + " INTEGER ," +
			    BOARD_TILES_TYLE_TYPE_COL + " INTEGER ," +
			    BOARD_TILES_TYLE_MODIFIER_COL + " INTEGER ," +
			    BOARD_TILES_TYLE_VALUE_COL + " INTEGER " +
			    ")");
			
			// One row holds six remaining counts, four parameters and six initial counts in
			// separate columns. These mirror the per-type maps in Movements.
			db.execSQL(
			    "CREATE TABLE " + MOVEMENTS_TABLE + "(" +
			    MOVEMENTS_ID_COL + " TEXT PRIMARY KEY ," +
			    MOVEMENTS_LEVEL_KEY_COL + " TEXT ," +
			    MOVEMENTS_HISTORY_COL + " INTEGER ," +
			    MOVEMENTS_REMANING_EXCHANGES_COL + " INTEGER ," +
			    MOVEMENTS_REMANING_FLIPS_COL + " INTEGER ," +
			    MOVEMENTS_REMANING_DRAGS_COL + " INTEGER ," +
			    MOVEMENTS_REMANING_TELEPORTS_COL + " INTEGER ," +
			    MOVEMENTS_REMANING_FUSIONS_COL + " INTEGER ," +
			    MOVEMENTS_REMANING_UNDOS_COL + " INTEGER ," +
 			    MOVEMENTS_PARAM_POINTS_EXCHANGES_COL + " INTEGER ," +
			    MOVEMENTS_PARAM_NUM_EXCHANGES_COL + " INTEGER ," +
			    MOVEMENTS_PARAM_POINTS_SPECIAL_COL + " INTEGER ," +
			    MOVEMENTS_PARAM_NUM_SPECIAL_COL + " INTEGER ," +
			    MOVEMENTS_INITIAL_EXCHANGES_COL + " INTEGER ," +
			    MOVEMENTS_INITIAL_FLIPS_COL + " INTEGER ," +
			    MOVEMENTS_INITIAL_DRAGS_COL + " INTEGER ," +
			    MOVEMENTS_INITIAL_TELEPORTS_COL + " INTEGER ," +
			    MOVEMENTS_INITIAL_FUSIONS_COL + " INTEGER ," +
			    MOVEMENTS_INITIAL_UNDOS_COL + " INTEGER " +
			    ")");
			
			// Holds the two pending objective counts and the single minimum-length parameter kept
			// by Objectives.
			db.execSQL(
			    "CREATE TABLE " + OBJECTIVES_TABLE + "(" +
			    OBJECTIVES_ID_COL + " TEXT PRIMARY KEY ," +
			    OBJECTIVES_LEVEL_KEY_COL + " TEXT ," +
			    OBJECTIVES_HISTORY_COL + " INTEGER ," +
			    OBJECTIVES_PENDING_EQUALITIES_COL + " INTEGER ," +
			    OBJECTIVES_PENDING_CASCADES_COL + " INTEGER ," +
			    OBJECTIVES_PARAM_MINLENGTH_COL + " INTEGER " +
			    ")");
			
			
			// Reuses every scores column name, including _id as the INTEGER primary key, and
			// inserts the three snapshot columns after it. As a result, the SCORES_* constants
			// address the same columns in both tables. Best equality and the two sequence columns
			// are TEXT; all others are INTEGER.
			db.execSQL(
					"CREATE TABLE " + SCORE_SNAPSHOTS_TABLE + "(" + 
					SCORES_ID_COL + " INTEGER PRIMARY KEY ," +
					SCORE_SNAPSHOTS_LEVEL_KEY_COL + " INTEGER ," +
					SCORE_SNAPSHOTS_HISTORY_COL + " INTEGER ," +
					SCORE_SNAPSHOTS_PARTIAL_POINTS_COL + " INTEGER ," +
					SCORES_POINTS_COL + " INTEGER ," +
					SCORES_DATE_COL + " INTEGER ," +
					SCORES_LEVEL_COL + " INTEGER ," +
					SCORES_INITIAL_LEVEL_COL + " INTEGER ," +
					SCORES_TIME_ELAPSED_COL + " INTEGER ," +
					SCORES_USED_TILES_COL + " INTEGER ," +
					SCORES_USED_STUCK_TILES_COL + " INTEGER ," +
					SCORES_USED_ELECTRIFIED_TILES_COL + " INTEGER ," +
					SCORES_NUMBER_OF_CASCADES_COL + " INTEGER ," +
					SCORES_LONGEST_CASCADE_COL + " INTEGER ," +
					SCORES_BEST_EQUALITY_COL + " TEXT    ," +
					SCORES_BEST_EQUALITY_SCORE_COL + " INTEGER ," +
					SCORES_EQUALITIES_OBTAINED_COL + " INTEGER ," +
					SCORES_EXCHANGES_MADE_COL + " INTEGER ," +
					SCORES_FLIPS_MADE_COL + " INTEGER ," +
					SCORES_DRAGS_MADE_COL + " INTEGER ," +
					SCORES_TELEPORTS_MADE_COL + " INTEGER ," +
					SCORES_FUSIONS_MADE_COL + " INTEGER ," +
					SCORES_WILDCARD_TILES_USED_COL + " INTEGER ," +
					SCORES_HAMMER_USED_COL + " INTEGER ," +
					SCORES_ONE_DIGIT_EXPRESSION_COL + " INTEGER ," +
					SCORES_TWO_DIGIT_EXPRESSION_COL + " INTEGER ," +
					SCORES_THREE_DIGIT_EXPRESSION_COL + " INTEGER ," +
					SCORES_FOUR_DIGIT_EXPRESSION_COL + " INTEGER ," +
					SCORES_FIVE_DIGIT_EXPRESSION_COL + " INTEGER ," +
					SCORES_SIX_DIGIT_EXPRESSION_COL + " INTEGER ," +
					SCORES_EQUALITY_SEQUENCE_COL + " TEXT    ," +
					SCORES_PER_LEVEL_POINTS_SEQUENCE_COL + " TEXT    " +
					")");
			
			// Same column list as score_snapshots without the three snapshot columns. A column
			// added to one statement is not added to the other.
			db.execSQL(
					"CREATE TABLE " + SCORES_TABLE + "(" + 
					SCORES_ID_COL + " INTEGER PRIMARY KEY ," +
					SCORES_POINTS_COL + " INTEGER ," +
					SCORES_DATE_COL + " INTEGER ," +
					SCORES_LEVEL_COL + " INTEGER ," +
					SCORES_INITIAL_LEVEL_COL + " INTEGER ," +
					SCORES_TIME_ELAPSED_COL + " INTEGER ," +
					SCORES_USED_TILES_COL + " INTEGER ," +
					SCORES_USED_STUCK_TILES_COL + " INTEGER ," +
					SCORES_USED_ELECTRIFIED_TILES_COL + " INTEGER ," +
					SCORES_NUMBER_OF_CASCADES_COL + " INTEGER ," +
					SCORES_LONGEST_CASCADE_COL + " INTEGER ," +
					SCORES_BEST_EQUALITY_COL + " TEXT    ," +
					SCORES_BEST_EQUALITY_SCORE_COL + " INTEGER ," +
					SCORES_EQUALITIES_OBTAINED_COL + " INTEGER ," +
					SCORES_EXCHANGES_MADE_COL + " INTEGER ," +
					SCORES_FLIPS_MADE_COL + " INTEGER ," +
					SCORES_DRAGS_MADE_COL + " INTEGER ," +
					SCORES_TELEPORTS_MADE_COL + " INTEGER ," +
					SCORES_FUSIONS_MADE_COL + " INTEGER ," +
					SCORES_WILDCARD_TILES_USED_COL + " INTEGER ," +
					SCORES_HAMMER_USED_COL + " INTEGER ," +
					SCORES_ONE_DIGIT_EXPRESSION_COL + " INTEGER ," +
					SCORES_TWO_DIGIT_EXPRESSION_COL + " INTEGER ," +
					SCORES_THREE_DIGIT_EXPRESSION_COL + " INTEGER ," +
					SCORES_FOUR_DIGIT_EXPRESSION_COL + " INTEGER ," +
					SCORES_FIVE_DIGIT_EXPRESSION_COL + " INTEGER ," +
					SCORES_SIX_DIGIT_EXPRESSION_COL + " INTEGER ," +
					SCORES_EQUALITY_SEQUENCE_COL + " TEXT    ," +
					SCORES_PER_LEVEL_POINTS_SEQUENCE_COL + " TEXT    " +
					")");
		}		
    }
    
    
    /**
     * The names below must stay in step with the CREATE TABLE statements above. Renaming one
     * changes the stored schema only for newly created files, because onCreate never reruns on an
     * existing database.
     */
    static final String RANDOM_LEVELS_TABLE = "random_levels";
    
    static final String RANDOM_LEVELS_ID_COL = "_id";
    static final String RANDOM_LEVELS_SLOT_ID_COL = "slot_id";
    static final String RANDOM_LEVELS_LEVEL_ID_COL = "level_id";
    static final String RANDOM_LEVELS_LEVEL_DONE_COL = "level_done";
    
  
    static final String PUZZLE_LEVELS_TABLE = "puzzle_levels";    
    static final String PUZZLE_LEVELS_ID_COL = "_id";
    static final String PUZZLE_LEVELS_PACK_COL = "pack_id";
    static final String PUZZLE_LEVELS_PACK_PLAY_ORDER_COL = "pack_play_order_id";
    static final String PUZZLE_LEVELS_PRODUCT_ID_COL = "product_id";
    static final String PUZZLE_LEVELS_LEVEL_NUMBER_COL = "level_number";
    static final String PUZZLE_LEVELS_LEVEL_FILE_COL = "level_file";
    static final String PUZZLE_LEVELS_LEVEL_DONE_COL = "level_done";

    /**
     * The stored column names are spelled with "tyle_", so queries must use these constants rather
     * than retyped names.
     */
    static final String BOARD_TILES_TABLE = "board_tiles";
    static final String BOARD_TILES_ID_COL = "id";
    static final String BOARD_TILES_LEVEL_KEY_COL = "level_key";
    static final String BOARD_TILES_HISTORY_COL = "history";
    static final String BOARD_TILES_TYLE_COLUMN_COL = "tyle_column";
    static final String BOARD_TILES_TYLE_ROW_COL = "tyle_row";
    static final String BOARD_TILES_TYLE_TYPE_COL = "tyle_type";
    static final String BOARD_TILES_TYLE_MODIFIER_COL = "tyle_modifier";
    static final String BOARD_TILES_TYLE_VALUE_COL = "tyle_value";

    
    static final String MOVEMENTS_TABLE = "movements";
    static final String MOVEMENTS_ID_COL = "id";
    static final String MOVEMENTS_LEVEL_KEY_COL = "level_key";
    static final String MOVEMENTS_HISTORY_COL = "history";
    /**
     * The constant names read REMANING, but the stored column names read remaining_; SQLite sees
     * only the strings.
     */
    static final String MOVEMENTS_REMANING_EXCHANGES_COL = "remaining_exchanges";
    static final String MOVEMENTS_REMANING_FLIPS_COL = "remaining_flips";
    static final String MOVEMENTS_REMANING_DRAGS_COL = "remaining_drags";
    static final String MOVEMENTS_REMANING_TELEPORTS_COL = "remaining_teleports";
    static final String MOVEMENTS_REMANING_FUSIONS_COL = "remaining_fusions";
    static final String MOVEMENTS_REMANING_UNDOS_COL = "remaining_undos";
    static final String MOVEMENTS_PARAM_POINTS_EXCHANGES_COL = "param_points_exchanges";
    static final String MOVEMENTS_PARAM_NUM_EXCHANGES_COL = "param_num_exchanges";
    static final String MOVEMENTS_PARAM_POINTS_SPECIAL_COL = "param_points_special";
    static final String MOVEMENTS_PARAM_NUM_SPECIAL_COL = "param_num_special";
    static final String MOVEMENTS_INITIAL_EXCHANGES_COL = "initial_exchanges";
    static final String MOVEMENTS_INITIAL_FLIPS_COL = "initial_flips";
    static final String MOVEMENTS_INITIAL_DRAGS_COL = "initial_drags";
    static final String MOVEMENTS_INITIAL_TELEPORTS_COL = "initial_teleports";
    static final String MOVEMENTS_INITIAL_FUSIONS_COL = "initial_fusions";
    static final String MOVEMENTS_INITIAL_UNDOS_COL = "initial_undos";
    
    static final String OBJECTIVES_TABLE = "objectives";
    static final String OBJECTIVES_ID_COL = "id";
    static final String OBJECTIVES_LEVEL_KEY_COL = "level_key";
    static final String OBJECTIVES_HISTORY_COL = "history";
    static final String OBJECTIVES_PENDING_EQUALITIES_COL = "pending_equalities";
    static final String OBJECTIVES_PENDING_CASCADES_COL = "pending_cascades";
    static final String OBJECTIVES_PARAM_MINLENGTH_COL = "param_minlength";
    
    
    /**
     * Public, unlike the level constants, so code outside this package can build queries on the
     * two score tables.
     */
    public static final String SCORE_SNAPSHOTS_TABLE = "score_snapshots";
    public static final String SCORE_SNAPSHOTS_LEVEL_KEY_COL = "snapshot_level_key";
    public static final String SCORE_SNAPSHOTS_HISTORY_COL = "snapshot_history";
    public static final String SCORE_SNAPSHOTS_PARTIAL_POINTS_COL = "snapshot_partial_points";
    
    public static final String SCORES_TABLE = "scores";
    public static final String SCORES_ID_COL = "_id";
    public static final String SCORES_POINTS_COL = "points";
    public static final String SCORES_DATE_COL = "date";
    public static final String SCORES_LEVEL_COL = "level";
    public static final String SCORES_INITIAL_LEVEL_COL = "initial_level";
    public static final String SCORES_TIME_ELAPSED_COL = "time_elapsed";
    public static final String SCORES_USED_TILES_COL = "used_tiles";
    public static final String SCORES_USED_STUCK_TILES_COL = "used_stuck_tiles";
    public static final String SCORES_USED_ELECTRIFIED_TILES_COL = "used_electrified_tiles";
    public static final String SCORES_NUMBER_OF_CASCADES_COL = "number_of_cascades";
    public static final String SCORES_LONGEST_CASCADE_COL = "longest_cascade";
    public static final String SCORES_BEST_EQUALITY_COL = "best_equality";
    public static final String SCORES_BEST_EQUALITY_SCORE_COL = "best_equality_score";
    public static final String SCORES_EQUALITIES_OBTAINED_COL = "equalities_obtained";
    public static final String SCORES_EXCHANGES_MADE_COL = "exchanges_made";
    public static final String SCORES_FLIPS_MADE_COL = "flips_made";
    public static final String SCORES_DRAGS_MADE_COL = "drags_made";
    public static final String SCORES_TELEPORTS_MADE_COL = "teleports_made";
    public static final String SCORES_FUSIONS_MADE_COL = "fusions_made";
    public static final String SCORES_WILDCARD_TILES_USED_COL = "wildcard_tiles_used";
    public static final String SCORES_HAMMER_USED_COL = "hammer_used";
    public static final String SCORES_ONE_DIGIT_EXPRESSION_COL = "one_digit_expression";
    public static final String SCORES_TWO_DIGIT_EXPRESSION_COL = "two_digit_expression";
    public static final String SCORES_THREE_DIGIT_EXPRESSION_COL = "three_digit_expression";
    public static final String SCORES_FOUR_DIGIT_EXPRESSION_COL = "four_digit_expression";
    public static final String SCORES_FIVE_DIGIT_EXPRESSION_COL = "five_digit_expression";
    public static final String SCORES_SIX_DIGIT_EXPRESSION_COL = "six_digit_expression";
    public static final String SCORES_EQUALITY_SEQUENCE_COL = "equality_sequence";
    public static final String SCORES_PER_LEVEL_POINTS_SEQUENCE_COL = "per_level_points_sequence";
    
    /**
     * Shared by the helper and removeDatabase, so both address the same file in the app's database
     * directory.
     */
    private static final String DATABASE_NAME = "status_database.db";
    /**
     * Recorded in the file when it is created. Raising it sends existing files through onUpgrade
     * instead of onCreate.
     */
    private static final int DATABASE_VERSION = 1;
    // Database table columns
    private static final String[] RANDOM_LEVELS_COLUMNS = {
    	RANDOM_LEVELS_ID_COL,
    	RANDOM_LEVELS_SLOT_ID_COL, 
    	RANDOM_LEVELS_LEVEL_ID_COL,
    	RANDOM_LEVELS_LEVEL_DONE_COL
    };
    
    /**
     * Listed in the same order as the puzzle_levels CREATE TABLE statement, so position i in this
     * projection is the i-th created column.
     */
    private static final String[] PUZZLE_LEVELS_COLUMNS = {
    	PUZZLE_LEVELS_ID_COL,
    	PUZZLE_LEVELS_PACK_COL, 
    	PUZZLE_LEVELS_PACK_PLAY_ORDER_COL,
    	PUZZLE_LEVELS_PRODUCT_ID_COL,
    	PUZZLE_LEVELS_LEVEL_NUMBER_COL,
    	PUZZLE_LEVELS_LEVEL_FILE_COL,
    	PUZZLE_LEVELS_LEVEL_DONE_COL
    };

}
