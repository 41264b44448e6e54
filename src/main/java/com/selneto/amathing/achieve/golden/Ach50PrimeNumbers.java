/*
 * Completes when every prime in numbers_ has appeared as the leading value of some equality. The
 * constructor copies numbers_ into primes_. Each equality whose leading value is a listed prime
 * not yet flagged stores a boolean preference under ACH_PREF plus that value, then checks all
 * flags.
 */
package com.selneto.amathing.achieve.golden;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;

import java.util.HashSet;

/**
 * Stores a flag per prime value reached as a leading value; the set spans 2 to 229.
 */
public class Ach50PrimeNumbers extends Achievement {
    /**
     * This prefix differs from the one in Ach25PrimeNumbers, so flags earned there do not carry
     * over, and primes up to 97 must be found again here.
     */
    private static final String ACH_PREF = "ACH_50_PRIME_NUMBERS_";

    /**
     * The first 50 primes; every one needs its own stored flag before completion.
     */
    protected Integer[] numbers_ = { 2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 31, 37, 41, 43, 47, 53, 59, 61, 67, 71, 73, 79, 83, 89, 97, 101, 103, 107, 109, 113, 127, 131, 137, 139, 149, 151, 157, 163, 167, 173, 179, 181, 191, 193, 197, 199, 211, 223, 227, 229 };
    /**
     * Lookup set filled in the constructor and also iterated for the completion check.
     */
    protected HashSet<Integer> primes_ = new HashSet<Integer>();

    @Override
    public String getTitle() {
        return context_.getString(R.string.game_center_do_you_know_who_rain_main_is);
    }

    @Override
    public String getDescBefore() {
        return context_.getString(R.string.game_center_find_the_first_50_prime_numbers);
    }

    @Override
    public String getDescAfter() {
        return context_.getString(R.string.game_center_yeah_you_know_him);
    }

    public Ach50PrimeNumbers() {
        for (int i = 0; i < numbers_.length; ++i) {
            primes_.add(numbers_[i]);
        }
    }

    @Override
    public boolean onEqualityDone(Formula equality, Board board, int points, int combo) {
        boolean achieved = false;

        // The leading value is cast to int before the lookup, so only an exact listed prime
        // counts.
        int value = (int) equality.leading.getValue();
        // Non-primes, values above 229 and primes already flagged all skip the block and return
        // false.
        if (primes_.contains(value) && prefs_.getBoolean(ACH_PREF + value, false) == false) {
            prefs_.edit().putBoolean(ACH_PREF + value, true).commit();

            boolean allCompleted = true;
            // Example: with 49 flags present, an equality leading to 229 commits the 50th flag,
            // the loop finds no false flag, and the method returns true.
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
