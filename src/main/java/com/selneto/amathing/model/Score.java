/*
 * Tracks a game's statistics in a list indexed by indicator ordinal. The best equality is stored
 * as a String and every other entry as an Integer. Two text records sit beside the list: a history
 * of equalities grouped by level, and a per-level points string. Callers read and write entries by
 * indicator, format elapsed time or text for display, and get a localized label for each indicator
 * from an Activity. The copy constructor duplicates every entry and both strings.
 */
package com.selneto.amathing.model;

import android.app.Activity;

import com.selneto.amathing.R;

import java.util.ArrayList;

public class Score
{
	/**
	 * One entry per ScoreIndicators value in ordinal order; reordering or inserting enum constants
	 * changes which slot each indicator reads.
	 */
	protected ArrayList<Object> values_ = new ArrayList<Object>();
	protected String equalitySequence_;
	protected String perLevelPoints_;

	public enum ScoreIndicators
	{
		SCORE_INDICATOR_POINTS, SCORE_INDICATOR_LEVEL, SCORE_INDICATOR_INITIAL_LEVEL, SCORE_INDICATOR_TIME_ELAPSED, SCORE_INDICATOR_USED_TILES, SCORE_INDICATOR_USED_STUCK_TILES, SCORE_INDICATOR_USED_ELECTRIFIED_TILES, SCORE_INDICATOR_NUMBER_OF_CASCADES, SCORE_INDICATOR_LONGEST_CASCADE, SCORE_INDICATOR_BEST_EQUALITY, SCORE_INDICATOR_BEST_EQUALITY_SCORE, SCORE_INDICATOR_EQUALITIES_OBTAINED, SCORE_INDICATOR_EXCHANGES_MADE, SCORE_INDICATOR_FLIPS_MADE, SCORE_INDICATOR_DRAGS_MADE, SCORE_INDICATOR_TELEPORTS_MADE, SCORE_INDICATOR_FUSIONS_MADE, SCORE_INDICATOR_WILDCARD_TILES_USED, SCORE_INDICATOR_HAMMER_USED, SCORE_INDICATOR_ONE_DIGIT_EXPRESSION, SCORE_INDICATOR_TWO_DIGIT_EXPRESSION, SCORE_INDICATOR_THREE_DIGIT_EXPRESSION, SCORE_INDICATOR_FOUR_DIGIT_EXPRESSION, SCORE_INDICATOR_FIVE_DIGIT_EXPRESSION, SCORE_INDICATOR_SIX_DIGIT_EXPRESSION, SCORE_INDICATOR_PARTIAL_POINTS
	}

	public Score()
	{
		equalitySequence_ = "";
		perLevelPoints_ = "";
		for(ScoreIndicators indicator : ScoreIndicators.values())
		{
			// Only the best equality starts as empty text; the getters cast by type, so calling
			// getValue on it throws ClassCastException.
			if(indicator == ScoreIndicators.SCORE_INDICATOR_BEST_EQUALITY)
			{
				values_.add(indicator.ordinal(), "");
			}
			else
			{
				values_.add(indicator.ordinal(), 0);
			}
		}
	}

	public Score(Score copyFrom)
	{
		for(ScoreIndicators indicator : ScoreIndicators.values())
		{
			// Integer and String entries are immutable, so sharing them with the source still
			// leaves this list independent.
			values_.add(indicator.ordinal(), copyFrom.getObject(indicator));
		}
		equalitySequence_ = new String(copyFrom.equalitySequence_);
		perLevelPoints_ = new String(copyFrom.perLevelPoints_);
	}

	public int addValue(ScoreIndicators indicator, int add)
	{
		// Adds to the stored Integer and returns the new total, for example 7 plus 3 stores and
		// returns 10; a sum past Integer.MAX_VALUE wraps to a negative number.
		int result = (Integer) values_.get(indicator.ordinal());
		result += add;
		values_.set(indicator.ordinal(), result);
		return result;
	}

	public void setValue(ScoreIndicators indicator, int value)
	{
		values_.set(indicator.ordinal(), value);
	}

	/**
	 * Storing a String under an Integer indicator makes later casts in getValue and addValue
	 * throw.
	 */
	public void setValue(ScoreIndicators indicator, String value)
	{
		values_.set(indicator.ordinal(), value);
	}

	public int getValue(ScoreIndicators indicator)
	{
		return (Integer) values_.get(indicator.ordinal());
	}

	public String getValueString(ScoreIndicators indicator)
	{
		String text = "";
		// Elapsed time is stored in milliseconds and shown as hh:mm:ss: 3,725,000 ms gives 3725 s,
		// shown as 01:02:05.
		if(indicator == ScoreIndicators.SCORE_INDICATOR_TIME_ELAPSED)
		{
			int secs = (Integer) values_.get(indicator.ordinal()) / 1000;
			text = String.format("%02d:%02d:%02d", secs / 3600, secs % 3600 / 60, secs % 3600 % 60);
		}
		else
		{
			// Any other indicator must hold a String here or the cast throws; by default only the
			// best equality does.
			text = (String) values_.get(indicator.ordinal());
		}
		return text;
	}

	/**
	 * Maps each indicator to its label resource; partial points have no label and yield empty
	 * text.
	 */
	public String getText(Activity activity, ScoreIndicators indicator)
	{
		String text = "";
		switch(indicator)
		{
		case SCORE_INDICATOR_POINTS:
			text = activity.getString(R.string.game_center_total_score);
			break;
		case SCORE_INDICATOR_LEVEL:
			text = activity.getString(R.string.history_stats_highest_level);
			break;
		case SCORE_INDICATOR_INITIAL_LEVEL:
			text = activity.getString(R.string.history_stats_initial_level);
			break;
		case SCORE_INDICATOR_TIME_ELAPSED:
			text = activity.getString(R.string.history_stats_time_elapsed);
			break;
		case SCORE_INDICATOR_USED_TILES:
			text = activity.getString(R.string.history_stats_tiles_used);
			break;
		case SCORE_INDICATOR_USED_STUCK_TILES:
			text = activity.getString(R.string.history_stats_broken_tiles_used);
			break;
		case SCORE_INDICATOR_USED_ELECTRIFIED_TILES:
			text = activity.getString(R.string.history_stats_electrified_tiles_used);
			break;
		case SCORE_INDICATOR_NUMBER_OF_CASCADES:
			text = activity.getString(R.string.history_stats_number_of_cascades);
			break;
		case SCORE_INDICATOR_LONGEST_CASCADE:
			text = activity.getString(R.string.history_stats_longest_cascade);
			break;
		case SCORE_INDICATOR_BEST_EQUALITY:
			text = activity.getString(R.string.history_stats_best_equality);
			break;
		case SCORE_INDICATOR_BEST_EQUALITY_SCORE:
			text = activity.getString(R.string.game_center_best_equality_score);
			break;
		case SCORE_INDICATOR_EQUALITIES_OBTAINED:
			text = activity.getString(R.string.history_stats_equalities_obtained);
			break;
		case SCORE_INDICATOR_EXCHANGES_MADE:
			text = activity.getString(R.string.history_stats_exchanges_used);
			break;
		case SCORE_INDICATOR_FLIPS_MADE:
			text = activity.getString(R.string.history_stats_flips_used);
			break;
		case SCORE_INDICATOR_DRAGS_MADE:
			text = activity.getString(R.string.history_stats_drags_used);
			break;
		case SCORE_INDICATOR_TELEPORTS_MADE:
			text = activity.getString(R.string.history_stats_teleports_used);
			break;
		case SCORE_INDICATOR_FUSIONS_MADE:
			text = activity.getString(R.string.history_stats_fusions_used);
			break;
		case SCORE_INDICATOR_WILDCARD_TILES_USED:
			text = activity.getString(R.string.history_stats_wildcard_tiles_used);
			break;
		case SCORE_INDICATOR_HAMMER_USED:
			text = activity.getString(R.string.history_stats_hammer_used);
			break;
		case SCORE_INDICATOR_ONE_DIGIT_EXPRESSION:
			text = activity.getString(R.string.history_stats_one_digit_expressions);
			break;
		case SCORE_INDICATOR_TWO_DIGIT_EXPRESSION:
			text = activity.getString(R.string.history_stats_two_digits_expressions);
			break;
		case SCORE_INDICATOR_THREE_DIGIT_EXPRESSION:
			text = activity.getString(R.string.history_stats_three_digits_expressions);
			break;
		case SCORE_INDICATOR_FOUR_DIGIT_EXPRESSION:
			text = activity.getString(R.string.history_stats_four_digits_expressions);
			break;
		case SCORE_INDICATOR_FIVE_DIGIT_EXPRESSION:
			text = activity.getString(R.string.history_stats_five_digits_expressions);
			break;
		case SCORE_INDICATOR_SIX_DIGIT_EXPRESSION:
			text = activity.getString(R.string.history_stats_six_digits_expressions);
			break;
		case SCORE_INDICATOR_PARTIAL_POINTS:
			text = "";
			break;
		default:
			break;
		}

		return text;
	}

	public Object getObject(ScoreIndicators indicator)
	{
		return values_.get(indicator.ordinal());
	}

	/**
	 * Prepends the equality, newest first, and opens a new "equality: level: " group whenever the
	 * level differs from the group at the front.
	 */
	public void addEquality(int level, String equality)
	{
		// Empty text splits into one section, so adding "e1" at level 5 gives "e1: 5: ". Adding
		// "e2" at level 5 then reads " 5" from sections[1] and gives "e2; e1: 5: ". Adding "e3" at
		// level 6 gives "e3: 6: e2; e1: 5: ". Only the front group's level is checked, and an
		// equality containing a colon changes which section is read as the level.
		String[] sections = equalitySequence_.split(":");
		if(sections.length >= 2 && level == Integer.valueOf(sections[1].trim()))
		{
			equalitySequence_ = equality + "; " + equalitySequence_;
		}
		else
		{
			equalitySequence_ = equality + ": " + level + ": " + equalitySequence_;

		}
	}

	public String getEqualitySequence()
	{
		return equalitySequence_;
	}

	public void setEqualitySequence(String equalitySequence)
	{
		equalitySequence_ = equalitySequence;
	}

	public String getPerLevelPointsSequence()
	{
		return perLevelPoints_;
	}

	public void setPerLevelPointsSequence(String perLevelPoints)
	{
		perLevelPoints_ = perLevelPoints;
	}

}
