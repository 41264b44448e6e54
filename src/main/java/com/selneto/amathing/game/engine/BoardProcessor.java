/*
 * Scans a Board for equals tiles and, at each one, collects the best horizontal and vertical
 * formula from a FormulaProcessor into the caller's list. It also evaluates a single tile span as
 * an expression. setBoard must come first, since both methods use the board and processor it sets.
 */
package com.selneto.amathing.game.engine;

import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.Tile;

import java.util.ArrayList;

public class BoardProcessor
{
	public void setBoard(Board newBoard)
	{
		// Passing the board already held keeps the existing processor and validator, while a
		// different board rebuilds both.
		if (newBoard != board_)
		{
			board_ = newBoard;
			processor_ = new FormulaProcessor(board_);
			expressionValidator_ = new ExpressionValidator();
		}
	}
	
	public boolean processBoard(ArrayList<Formula> formulas)
	{
		Formula formula;
		int numFormulasFound = 0;
		
		for (int row = 0; row < board_.getNumRows(); ++row)
		{
			for (int col = 0; col < board_.getNumColumns(); ++col)
			{
				if (board_.getTile(col, row).getType() == Tile.TileType.TILE_TYPE_EQUALS)
				{
					formula = processor_.getBestFormula(col, row,
														Expression.ExpressionOrientation.ORIENTATION_HORIZONTAL);
					if (formula != null)
					{
						formulas.add(formula);
						++numFormulasFound;
					}
					
					formula = processor_.getBestFormula(col, row,
														Expression.ExpressionOrientation.ORIENTATION_VERTICAL);
					if (formula != null)
					{
						formulas.add(formula);
						++numFormulasFound;
					}
				}
			}
		}
		
		// The list is appended to, not cleared, so the result only reports whether this scan added
		// anything.
		return numFormulasFound > 0;
	}
	
	public double processExpression(int startCol, int startRow, int finalCol, int finalRow)
	{
		// Stays NaN when validateExpression returns null.
		double value = Double.NaN;
		Expression expression = processor_.validateExpression(startCol,
															  startRow,
															  finalCol,
															  finalRow);
		
		if (expression != null)
		{
			value = expression.getValue();
		}
		
		return value;
	}
	
	
	protected Board board_;
	protected FormulaProcessor processor_;
	protected ExpressionValidator expressionValidator_;
}
