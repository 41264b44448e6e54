package com.selneto.amathing.achieve.bronze;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.Achievement;
import com.selneto.amathing.game.engine.Formula;
import com.selneto.amathing.model.Board;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Unlocked once each of the ten primes has been produced as an equality result at least once, with
 * progress kept across games.
 */
public class Ach10PrimeNumbers extends Achievement {
	//These are the first 10 prime numbers
	protected Integer[] numbers_ = new Integer[] {2, 3, 5, 7, 11, 13, 17, 19, 23, 29};
	
	protected HashSet<Integer> primes_ = new HashSet<Integer>();
	
	private static final String ACH_PREF = "ACH_10_PRIME_NUMBERS_";
	
	
	@Override
	public String getTitle() {
		return context_.getString(R.string.game_center_know_the_basic_primes);
	}


	@Override
	public String getDescBefore() {
		return context_.getString(R.string.game_center_find_the_first_10_prime_numbers);
	}


	@Override
	public String getDescAfter() {
		return context_.getString(R.string.game_center_you_found_the_first_10_prime_numbers);
	}

	/**Initialize set*/
	public Ach10PrimeNumbers() {
		//Create the set
		for(int i = 0; i < 10; i++)
			primes_.add(numbers_[i]);
	}
	
	@Override
	public boolean onEqualityDone(Formula equality, Board board, int points, int chained) {
		boolean ret = false;
		
		//Check if the resulting number is in the set
		int evaluation = (int) equality.leading.getValue();
		// The value is truncated to int first, so 7.9 counts as 7.
		if(primes_.contains(evaluation)) {
			//Check if we have not unlocked it before
			if(!prefs_.getBoolean(ACH_PREF + evaluation, false)) {
				//Unlocking the number
				prefs_.edit().putBoolean(ACH_PREF + evaluation, true).commit();
	
				//check the whole set to see if we can unlock it
				for(Integer n: primes_) {
					if(!prefs_.getBoolean(ACH_PREF + n, false)) {
						// Returns false as soon as any prime is still missing.
						return ret;
					}
				}
				//Otherwise, we have unlocked the full set
				ret = true;
				setCompletion(100);
			}
		}
		
		return ret;
	}

}
