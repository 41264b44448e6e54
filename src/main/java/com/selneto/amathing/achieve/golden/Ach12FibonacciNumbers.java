/*
 * Completes once the leading values of equalities have matched every number in numbers_, collected
 * over any number of equalities. Each newly matched value gets its own boolean preference. The
 * constructor copies numbers_ into set_, and onEqualityDone uses that set both to filter values
 * and to check that every flag is present.
 */
package com.selneto.amathing.achieve.golden;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;

import java.util.HashSet;

public class Ach12FibonacciNumbers extends Achievement {
    private static final String ACH_PREF = "ACH_12_FIBONACCI_NUMBERS_";

    protected Integer[] numbers_ = { 1, 2, 3, 5, 8, 13, 21, 34, 55, 89, 144 };
    /**
     * Filled by the constructor; onEqualityDone iterates over it, so every value in it is required
     * for completion.
     */
    protected HashSet<Integer> set_ = new HashSet<Integer>();

    @Override
    public String getTitle() {
        return context_.getString(R.string.game_center_the_fibonacci_sequence);
    }

    @Override
    public String getDescBefore() {
        return context_.getString(R.string.game_center_find_the_first_12_numbers_in_the_fibonacci_sequence);
    }

    @Override
    public String getDescAfter() {
        return context_.getString(R.string.game_center_you_know_the_fibonacci_sequence);
    }

    public Ach12FibonacciNumbers() {
        for (int i = 0; i < numbers_.length; ++i) {
            set_.add(numbers_[i]);
        }
    }

    @Override
    public boolean onEqualityDone(Formula equality, Board board, int points, int combo) {
        boolean achieved = false;

        int value = (int) equality.leading.getValue();
        // A value that is already flagged skips the whole block, so the method returns true only
        // on the call that stores the last missing flag. Example: with everything flagged except
        // 144, an equality leading to 144 stores that flag, the loop finds no false flag, and the
        // result is true. A second 144 later returns false.
        if (set_.contains(value) && prefs_.getBoolean(ACH_PREF + value, false) == false) {
            prefs_.edit().putBoolean(ACH_PREF + value, true).commit();

            boolean allCompleted = true;
            for (Integer i : set_) {
                if (prefs_.getBoolean(ACH_PREF + i, false) == false) {
                    allCompleted = false;
                    break;
                }
            }

            if (allCompleted) {
                setCompletion(100);
                achieved = true;
            }
        }
		
		return achieved;
    }
}
