/*
 * Puzzle movement limits; setRemaining stores each movement type's count directly.
 */
package com.selneto.amathing.model;

public class PuzzleMovements extends Movements
{

	@Override
	public PuzzleMovements setRemaining(MovementType movement, int times)
	{
		remaining_.put(movement, times);
		return this;
	}
}
