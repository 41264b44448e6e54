/*
 * Records which primes from numbers_ have appeared as the leading value of an equality, keeping
 * one preference flag per value, and completes when all of them are flagged. The constructor loads
 * primes_ from numbers_. onEqualityDone uses that set to ignore other values and, after each new
 * flag, to check every stored flag.
 */
package com.selneto.amathing.achieve.golden;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;

import java.util.HashSet;

public class Ach25PrimeNumbers extends Achievement {
    private static final String ACH_PREF = "ACH_25_PRIME_NUMBERS_";

    /**
     * The first 25 primes, 2 to 97; all must be flagged for completion.
     */
    protected Integer[] numbers_ = { 2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 31, 37, 41, 43, 47, 53, 59, 61, 67, 71, 73, 79, 83, 89, 97 };
    /**
     * Hash set built from numbers_ so that membership tests in onEqualityDone are quick.
     */
    protected HashSet<Integer> primes_ = new HashSet<Integer>();

    @Override
    public String getTitle() {
        return context_.getString(R.string.game_center_number_freak);
    }

    @Override
    public String getDescBefore() {
        return context_.getString(R.string.game_center_find_the_first_25_prime_numbers);
    }

    @Override
    public String getDescAfter() {
        return context_.getString(R.string.game_center_you_are_a_freak);
    }

    public Ach25PrimeNumbers() {
        // fill the set of primes
        for (int i = 0; i < numbers_.length; ++i) {
            primes_.add(numbers_[i]);
        }
    }

    @Override
    public boolean onEqualityDone(Formula equality, Board board, int points, int combo) {
        boolean achieved = false;

        // The leading value is cast to int, and only a result equal to a listed prime counts.
        int value = (int) equality.leading.getValue();
        // Values outside the set, such as 4 or 101, and primes that are already flagged leave the
        // result false without touching preferences.
        if (primes_.contains(value) && prefs_.getBoolean(ACH_PREF + value, false) == false) {
            prefs_.edit().putBoolean(ACH_PREF + value, true).commit();

            boolean allCompleted = true;
            // Reached only right after a new flag is committed, so completion is reported once, on
            // the equality that supplies the final missing prime.
            for (Integer i : primes_) {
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
