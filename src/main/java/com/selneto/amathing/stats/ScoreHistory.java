/*
 * Keeps a per-game statistics record in a "scores" table and reads it back in three forms: a
 * ranked points list, the most recent game as a Score, and totals over every game as value/label
 * pairs. Callers reach one shared instance through getInstance and must give it a StatusDatabase
 * through setDatabase before using any other method, since every read and write goes through
 * db_.get(). saveFinalScore writes one row per finished game. getHighscores, getLastScore and
 * getHistorical each run a raw query, walk the Cursor and close it before returning. Score is the
 * carrier in both directions: it supplies the indicator values on save and receives them again on
 * load.
 */
package com.selneto.amathing.stats;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.selneto.amathing.R;
import com.selneto.amathing.level.StatusDatabase;
import com.selneto.amathing.model.Score;
import com.selneto.amathing.model.Score.ScoreIndicators;

import java.util.ArrayList;
import java.util.Calendar;

public class ScoreHistory {
	/**
	 * The single shared instance. It stays null until the first getInstance call creates it.
	 */
	protected static ScoreHistory instance_ = null;
	/**
	 * Source of the database handle for all queries. It is null until setDatabase runs, so any
	 * read or write before then throws NullPointerException at db_.get().
	 */
	protected StatusDatabase db_;
	
	/**
	 * Creates the instance on first call and returns that same object on every later call. The
	 * database is not attached here; setDatabase does that.
	 */
	public static ScoreHistory getInstance(){
		if(instance_ == null){
			instance_ = new ScoreHistory();
		}
		return instance_;
	}
	
	/**
	 * Replaces the handle for all later calls on the shared instance. Reads and writes already
	 * finished are not affected.
	 */
	public void setDatabase(StatusDatabase db){
		db_ = db;
	}
	
	/**
	 * Copies every tracked indicator of a finished game into one ContentValues row. The keys are
	 * the column names that getLastScore and getHistorical select later, so renaming a key here
	 * breaks those readers. The level comes from the caller rather than from the Score;
	 * getLastScore later loads that column into SCORE_INDICATOR_LEVEL.
	 */
	public void saveFinalScore(Score score, int level){
		ContentValues values = new ContentValues();
		values.put("points", score.getValue(ScoreIndicators.SCORE_INDICATOR_POINTS));
		// The timestamp is whole seconds since the epoch, for example 1000500 ms gives 1000.
		// getLastScore orders by this column, so two games saved within the same second share a
		// date.
		values.put("date", Calendar.getInstance().getTimeInMillis()/1000); //compute seconds instead of ms.
		values.put("level", level);
		values.put("initial_level", score.getValue(ScoreIndicators.SCORE_INDICATOR_INITIAL_LEVEL));
		
		values.put("used_tiles", score.getValue(ScoreIndicators.SCORE_INDICATOR_USED_TILES));
		values.put("used_stuck_tiles", score.getValue(ScoreIndicators.SCORE_INDICATOR_USED_STUCK_TILES));
		values.put("used_electrified_tiles", score.getValue(ScoreIndicators.SCORE_INDICATOR_USED_ELECTRIFIED_TILES));
		
		values.put("number_of_cascades", score.getValue(ScoreIndicators.SCORE_INDICATOR_NUMBER_OF_CASCADES));
		values.put("longest_cascade", score.getValue(ScoreIndicators.SCORE_INDICATOR_LONGEST_CASCADE));
		// This is the only indicator stored as text; the rest are numeric counts.
		values.put("best_equality", score.getValueString(ScoreIndicators.SCORE_INDICATOR_BEST_EQUALITY));
		values.put("best_equality_score", score.getValue(ScoreIndicators.SCORE_INDICATOR_BEST_EQUALITY_SCORE));
		values.put("equalities_obtained", score.getValue(ScoreIndicators.SCORE_INDICATOR_EQUALITIES_OBTAINED));

		values.put("exchanges_made", score.getValue(ScoreIndicators.SCORE_INDICATOR_EXCHANGES_MADE));
		values.put("flips_made", score.getValue(ScoreIndicators.SCORE_INDICATOR_FLIPS_MADE));
		values.put("drags_made", score.getValue(ScoreIndicators.SCORE_INDICATOR_DRAGS_MADE));
		values.put("teleports_made", score.getValue(ScoreIndicators.SCORE_INDICATOR_TELEPORTS_MADE));
		values.put("fusions_made", score.getValue(ScoreIndicators.SCORE_INDICATOR_FUSIONS_MADE));
		values.put("wildcard_tiles_used", score.getValue(ScoreIndicators.SCORE_INDICATOR_WILDCARD_TILES_USED));
		values.put("hammer_used", score.getValue(ScoreIndicators.SCORE_INDICATOR_HAMMER_USED));

		values.put("time_elapsed", score.getValue(ScoreIndicators.SCORE_INDICATOR_TIME_ELAPSED));

		values.put("one_digit_expression", score.getValue(ScoreIndicators.SCORE_INDICATOR_ONE_DIGIT_EXPRESSION));
		values.put("two_digit_expression", score.getValue(ScoreIndicators.SCORE_INDICATOR_TWO_DIGIT_EXPRESSION));
		values.put("three_digit_expression", score.getValue(ScoreIndicators.SCORE_INDICATOR_THREE_DIGIT_EXPRESSION));
		values.put("four_digit_expression", score.getValue(ScoreIndicators.SCORE_INDICATOR_FOUR_DIGIT_EXPRESSION));
		values.put("five_digit_expression", score.getValue(ScoreIndicators.SCORE_INDICATOR_FIVE_DIGIT_EXPRESSION));
		values.put("six_digit_expression", score.getValue(ScoreIndicators.SCORE_INDICATOR_SIX_DIGIT_EXPRESSION));
		
		// The two sequence strings are stored as Score produces them and are handed back unchanged
		// by getLastScore.
		values.put("equality_sequence", score.getEqualitySequence());
		values.put("per_level_points_sequence", score.getPerLevelPointsSequence());
		
		// Writes the row with replace on the handle from db_.get().
		db_.get().replace("scores", null, values);
	}
	
	/**
	 * Returns up to top rows with the best points first. Each row is a list of four strings: rank,
	 * points, level and the stored date in seconds. The column order in each row is not the SELECT
	 * order.
	 */
	public ArrayList<ArrayList<String>> getHighscores(int top){
		// top is appended straight into the SQL text, so the query limits its output to that many
		// rows. Rows with equal points come back in whatever order the database picks.
		Cursor c = db_.get().rawQuery("SELECT points, date, level " 
									  + " FROM scores "
									  + "ORDER BY points DESC "
									  + " LIMIT " + top, new String[] {});
		
		ArrayList<ArrayList<String>> matrix =  new ArrayList<ArrayList<String>>();
		// Rank counter. The first row gets "1.", the second "2.", and so on, based only on cursor
		// position, so tied points still get different ranks.
		int i = 0;
		while(c.moveToNext()){
						
			ArrayList<String> row = new ArrayList<String>();
			row.add(0, Integer.toString(i + 1) + ".");
			row.add(1, String.valueOf(c.getInt(c.getColumnIndex("points"))));
			row.add(2, String.valueOf(c.getInt(c.getColumnIndex("level"))));
			// The date is read as a string, so callers receive the raw seconds value as text, for
			// example "1000", and not a formatted date.
			row.add(3, c.getString(c.getColumnIndex("date")));
			matrix.add(row);
			i++;
		}
		// The cursor is closed before returning. The returned lists hold copies of the values, so
		// they remain usable afterward.
		c.close();
		return matrix;
	}
	
	/**
	 * Loads the row with the newest date into a fresh Score, setting each indicator from its
	 * column. Returns null when the table has no rows, and callers have to handle that case.
	 */
	public Score getLastScore(){
		Cursor c = db_.get().rawQuery("SELECT points, date, level, initial_level, time_elapsed,"
									  + " used_tiles, used_stuck_tiles, used_electrified_tiles,"
									  + " number_of_cascades, longest_cascade, best_equality,"
									  + " best_equality_score, equalities_obtained, exchanges_made,"
									  + " flips_made, drags_made, teleports_made, fusions_made,"
									  + " wildcard_tiles_used, hammer_used, one_digit_expression,"
									  + " two_digit_expression, three_digit_expression,"
									  + " four_digit_expression, five_digit_expression,"
									  + " six_digit_expression, equality_sequence, per_level_points_sequence"
									  + " FROM scores "
									  + "ORDER BY date DESC"
									  + " LIMIT 1", new String[] {});
		// It stays null unless the cursor yields a row.
		Score score = null;
		if(c.moveToNext()){
			score = new Score();
			score.setValue(ScoreIndicators.SCORE_INDICATOR_POINTS, c.getInt(c.getColumnIndex("points")));
			// The level column holds the level argument that saveFinalScore was given.
			score.setValue(ScoreIndicators.SCORE_INDICATOR_LEVEL, c.getInt(c.getColumnIndex("level")));
			score.setValue(ScoreIndicators.SCORE_INDICATOR_INITIAL_LEVEL, c.getInt(c.getColumnIndex("initial_level")));
			score.setValue(ScoreIndicators.SCORE_INDICATOR_TIME_ELAPSED, c.getInt(c.getColumnIndex("time_elapsed")));
			score.setValue(ScoreIndicators.SCORE_INDICATOR_USED_TILES, c.getInt(c.getColumnIndex("used_tiles")));
			score.setValue(ScoreIndicators.SCORE_INDICATOR_USED_STUCK_TILES, c.getInt(c.getColumnIndex("used_stuck_tiles")));
			score.setValue(ScoreIndicators.SCORE_INDICATOR_USED_ELECTRIFIED_TILES, c.getInt(c.getColumnIndex("used_electrified_tiles")));

			score.setValue(ScoreIndicators.SCORE_INDICATOR_NUMBER_OF_CASCADES, c.getInt(c.getColumnIndex("number_of_cascades")));
			score.setValue(ScoreIndicators.SCORE_INDICATOR_LONGEST_CASCADE, c.getInt(c.getColumnIndex("longest_cascade")));
			// The best equality is read back as text, the same way it was stored.
			score.setValue(ScoreIndicators.SCORE_INDICATOR_BEST_EQUALITY, c.getString(c.getColumnIndex("best_equality")));
			score.setValue(ScoreIndicators.SCORE_INDICATOR_BEST_EQUALITY_SCORE, c.getInt(c.getColumnIndex("best_equality_score")));
			score.setValue(ScoreIndicators.SCORE_INDICATOR_EQUALITIES_OBTAINED, c.getInt(c.getColumnIndex("equalities_obtained")));

			score.setValue(ScoreIndicators.SCORE_INDICATOR_EXCHANGES_MADE, c.getInt(c.getColumnIndex("exchanges_made")));
			score.setValue(ScoreIndicators.SCORE_INDICATOR_FLIPS_MADE, c.getInt(c.getColumnIndex("flips_made")));
			score.setValue(ScoreIndicators.SCORE_INDICATOR_DRAGS_MADE, c.getInt(c.getColumnIndex("drags_made")));
			score.setValue(ScoreIndicators.SCORE_INDICATOR_TELEPORTS_MADE, c.getInt(c.getColumnIndex("teleports_made")));
			score.setValue(ScoreIndicators.SCORE_INDICATOR_FUSIONS_MADE, c.getInt(c.getColumnIndex("fusions_made")));
			
			score.setValue(ScoreIndicators.SCORE_INDICATOR_WILDCARD_TILES_USED, c.getInt(c.getColumnIndex("wildcard_tiles_used")));
			score.setValue(ScoreIndicators.SCORE_INDICATOR_HAMMER_USED, c.getInt(c.getColumnIndex("hammer_used")));
			
			score.setValue(ScoreIndicators.SCORE_INDICATOR_ONE_DIGIT_EXPRESSION, c.getInt(c.getColumnIndex("one_digit_expression")));
			score.setValue(ScoreIndicators.SCORE_INDICATOR_TWO_DIGIT_EXPRESSION, c.getInt(c.getColumnIndex("two_digit_expression")));
			score.setValue(ScoreIndicators.SCORE_INDICATOR_THREE_DIGIT_EXPRESSION, c.getInt(c.getColumnIndex("three_digit_expression")));
			score.setValue(ScoreIndicators.SCORE_INDICATOR_FOUR_DIGIT_EXPRESSION, c.getInt(c.getColumnIndex("four_digit_expression")));
			score.setValue(ScoreIndicators.SCORE_INDICATOR_FIVE_DIGIT_EXPRESSION, c.getInt(c.getColumnIndex("five_digit_expression")));
			score.setValue(ScoreIndicators.SCORE_INDICATOR_SIX_DIGIT_EXPRESSION, c.getInt(c.getColumnIndex("six_digit_expression")));

			score.setEqualitySequence(c.getString(c.getColumnIndex("equality_sequence")));
			
			score.setPerLevelPointsSequence(c.getString(c.getColumnIndex("per_level_points_sequence")));
		}
		c.close();
		return score;
	}
	
	/**
	 * Adds up every stored game into one list of two-element arrays. Each array holds a display
	 * value at index 0 and a label from the activity's string resources at index 1. The activity
	 * is used only to look up those labels.
	 */
	public ArrayList<String[]> getHistorical(Activity activity){
		Cursor c = db_.get().rawQuery("SELECT points, date, level, time_elapsed,"
									  + " used_tiles, used_stuck_tiles, used_electrified_tiles,"
									  + " number_of_cascades, longest_cascade, best_equality,"
									  + " best_equality_score, equalities_obtained, exchanges_made,"
									  + " flips_made, drags_made, teleports_made, fusions_made,"
									  + " wildcard_tiles_used, hammer_used, one_digit_expression,"
									  + " two_digit_expression, three_digit_expression,"
									  + " four_digit_expression, five_digit_expression,"
									  + " six_digit_expression"
									  + " FROM scores ", new String[] {});
		
		ArrayList<String[]> formatted = new ArrayList<String[]>();
		
		// Running totals for the loop below. Counters are summed across games, while best
		// equality, max level and longest cascade keep the largest value seen.
		int playedGames = 0;
		int timeElapsed = 0;
		int totalScore = 0;
		int equalityScore = 0;
		int totalEqualities = 0;
		int maxLevel = 0;
		int cascadeNumber = 0;
		int longestCascadeNumber = 0;
		int usedTiles = 0;
		int usedBrokenTiles = 0;
		int usedElectrifiedTiles = 0;
		int exchanges = 0;
		int flips = 0;
		int drags = 0;
		int teleports = 0;
		int fusions = 0;
		int wildcardTiles = 0;
		int hammerUsed = 0;
		int oneDigitExpressions = 0;
		int twoDigitExpressions = 0;
		int threeDigitExpressions = 0;
		int fourDigitExpressions = 0;
		int fiveDigitExpressions = 0;
		int sixDigitExpressions = 0;
		// Stays empty when no game has a best_equality_score above 0, or when the table is empty.
		String bestEquality = "";
		while(c.moveToNext()){
			// Counts games as rows are read, so an empty table reports 0 for every total.
			playedGames++;
			timeElapsed += c.getInt(c.getColumnIndex("time_elapsed"));
			totalScore += c.getInt(c.getColumnIndex("points"));
			
			// Only a strictly greater score replaces the best, so on a tie the equality from the
			// earlier row is kept. Example: rows scoring 5, 8, 8 keep the text from the second
			// row.
			int score = c.getInt(c.getColumnIndex("best_equality_score"));
			if(score > equalityScore){
				equalityScore = score;
				bestEquality = c.getString(c.getColumnIndex("best_equality"));
			}
			
			totalEqualities += c.getInt(c.getColumnIndex("equalities_obtained"));
			
			// Highest level reached. Example: levels 3, 7, 5 leave maxLevel at 7.
			int level = c.getInt(c.getColumnIndex("level"));
			if(maxLevel < level){
				maxLevel = level;
			}
			
			cascadeNumber += c.getInt(c.getColumnIndex("number_of_cascades"));
			// Longest cascade is a maximum across games, while cascadeNumber just above is a sum.
			// Example: longest cascades of 2 and 4 give 4.
			int cascades = c.getInt(c.getColumnIndex("longest_cascade"));
			if(longestCascadeNumber < cascades){
				longestCascadeNumber = cascades;
			}
			
			usedTiles += c.getInt(c.getColumnIndex("used_tiles"));
			wildcardTiles += c.getInt(c.getColumnIndex("wildcard_tiles_used"));
			hammerUsed += c.getInt(c.getColumnIndex("hammer_used"));
			usedBrokenTiles += c.getInt(c.getColumnIndex("used_stuck_tiles"));
			usedElectrifiedTiles += c.getInt(c.getColumnIndex("used_electrified_tiles"));
			exchanges += c.getInt(c.getColumnIndex("exchanges_made"));
			flips += c.getInt(c.getColumnIndex("flips_made"));
			drags += c.getInt(c.getColumnIndex("drags_made"));
			teleports += c.getInt(c.getColumnIndex("teleports_made"));
			fusions += c.getInt(c.getColumnIndex("fusions_made"));
			oneDigitExpressions += c.getInt(c.getColumnIndex("one_digit_expression"));
			twoDigitExpressions += c.getInt(c.getColumnIndex("two_digit_expression"));
			threeDigitExpressions += c.getInt(c.getColumnIndex("three_digit_expression"));
			fourDigitExpressions += c.getInt(c.getColumnIndex("four_digit_expression"));
			fiveDigitExpressions += c.getInt(c.getColumnIndex("five_digit_expression"));
			sixDigitExpressions += c.getInt(c.getColumnIndex("six_digit_expression"));
		}
		// Closed before the output is built, because every value needed has already been copied
		// into local variables.
		c.close();
		
		// Builds 25 rows in a fixed order. Anything that reads the list by position depends on
		// this order, so new statistics should be added without shifting existing entries.
		String[] row = new String[2];
		row[0] = String.valueOf(playedGames); row[1] = activity.getString(R.string.history_stats_played_games);
		formatted.add(row);
		row = new String[2];
		// A throwaway Score used only so the summed seconds are shown in the same format Score
		// uses for a single game. Example: two games with 90 and 30 give 120 before formatting.
		Score total = new Score();
		total.setValue(ScoreIndicators.SCORE_INDICATOR_TIME_ELAPSED, timeElapsed);
		row[0] = total.getValueString(ScoreIndicators.SCORE_INDICATOR_TIME_ELAPSED); row[1] = activity.getString(R.string.history_stats_time_elapsed);
		formatted.add(row);
		row = new String[2];
		// Sum of points over all games, for example 120 and 300 give 420.
		row[0] = String.valueOf(totalScore); row[1] = activity.getString(R.string.game_center_total_score);
		formatted.add(row);
		row = new String[2];
		row[0] = bestEquality; row[1] = activity.getString(R.string.history_stats_best_equality);
		formatted.add(row);
		row = new String[2];
		row[0] = String.valueOf(equalityScore); row[1] = activity.getString(R.string.game_center_best_equality_score);
		formatted.add(row);
		row = new String[2];
		row[0] = String.valueOf(totalEqualities); row[1] = activity.getString(R.string.game_center_total_equalities);
		formatted.add(row);
		row = new String[2];
		row[0] = String.valueOf(maxLevel); row[1] = activity.getString(R.string.history_stats_highest_level);
		formatted.add(row);
		row = new String[2];
		row[0] = String.valueOf(cascadeNumber); row[1] = activity.getString(R.string.history_stats_number_of_cascades);
		formatted.add(row);
		row = new String[2];
		row[0] = String.valueOf(longestCascadeNumber); row[1] = activity.getString(R.string.history_stats_longest_cascade);
		formatted.add(row);
		row = new String[2];
		row[0] = String.valueOf(usedTiles); row[1] = activity.getString(R.string.history_stats_tiles_used);
		formatted.add(row);
		row = new String[2];
		// Reports the used_stuck_tiles sum under the broken-tiles label.
		row[0] = String.valueOf(usedBrokenTiles); row[1] = activity.getString(R.string.history_stats_broken_tiles_used);
		formatted.add(row);
		row = new String[2];
		row[0] = String.valueOf(usedElectrifiedTiles); row[1] = activity.getString(R.string.history_stats_electrified_tiles_used);
		formatted.add(row);
		row = new String[2];
		row[0] = String.valueOf(exchanges); row[1] = activity.getString(R.string.history_stats_exchanges_used);
		formatted.add(row);
		row = new String[2];
		row[0] = String.valueOf(flips); row[1] = activity.getString(R.string.history_stats_flips_used);
		formatted.add(row);
		row = new String[2];
		row[0] = String.valueOf(drags); row[1] = activity.getString(R.string.history_stats_drags_used);
		formatted.add(row);
		row = new String[2];
		row[0] = String.valueOf(teleports); row[1] = activity.getString(R.string.history_stats_teleports_used);
		formatted.add(row);
		row = new String[2];
		row[0] = String.valueOf(fusions); row[1] = activity.getString(R.string.history_stats_fusions_used);
		formatted.add(row);
		row = new String[2];
		row[0] = String.valueOf(wildcardTiles); row[1] = activity.getString(R.string.history_stats_wildcard_tiles_used);
		formatted.add(row);
		row = new String[2];
		row[0] = String.valueOf(hammerUsed); row[1] = activity.getString(R.string.history_stats_hammer_used);
		formatted.add(row);
		row = new String[2];
		// Expression counts are summed over all games, one row for each length from one to six.
		row[0] = String.valueOf(oneDigitExpressions); row[1] = activity.getString(R.string.history_stats_one_digit_expressions);
		formatted.add(row);
		row = new String[2];
		row[0] = String.valueOf(twoDigitExpressions); row[1] = activity.getString(R.string.history_stats_two_digits_expressions);
		formatted.add(row);
		row = new String[2];
		row[0] = String.valueOf(threeDigitExpressions); row[1] = activity.getString(R.string.history_stats_three_digits_expressions);
		formatted.add(row);
		row = new String[2];
		row[0] = String.valueOf(fourDigitExpressions); row[1] = activity.getString(R.string.history_stats_four_digits_expressions);
		formatted.add(row);
		row = new String[2];
		row[0] = String.valueOf(fiveDigitExpressions); row[1] = activity.getString(R.string.history_stats_five_digits_expressions);
		formatted.add(row);
		row = new String[2];
		row[0] = String.valueOf(sixDigitExpressions); row[1] = activity.getString(R.string.history_stats_six_digits_expressions);
		formatted.add(row);
		
		
		return formatted;
	}
}
