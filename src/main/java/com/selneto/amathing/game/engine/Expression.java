package com.selneto.amathing.game.engine;

import com.selneto.amathing.game.parser.Expr;
import com.selneto.amathing.game.parser.Parser;
import com.selneto.amathing.game.parser.SyntaxException;
import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.Tile;

/**
 * An expression is a set of consecutive tiles horizontally or vertically,
 * which can be parsed and contains a value as a result.
 */
public class Expression
{
	/**
	 * Describes the orientation of an expression on the board
	 */
	public enum ExpressionOrientation
	{
		ORIENTATION_HORIZONTAL,
		ORIENTATION_VERTICAL
	}
	
	/**
	 * Creates an expression from the expression in text format
	 * @param expText The expression in text format
	 */
	public Expression(String expText)
	{
		setExpressionText(expText);
	}
	
	/**
	 * Creates an expression from it's parameters
	 * @param startCol The initial column
	 * @param startRow The initial row
	 * @param finalCol The final column
	 * @param finalRow The final row
	 * @param or The orientation
	 */
	public Expression(int startCol,
					  int startRow,
					  int finalCol,
					  int finalRow,
					  ExpressionOrientation or)
	{
		this.startCol = startCol;
		this.startRow = startRow;
		this.finalCol = finalCol;
		this.finalRow = finalRow;
		this.orientation = or;
	}
	
	/**
	 * Creates an expression from a copy
	 * @param copyFrom The expression to copy
	 */
	public Expression(Expression copyFrom)
	{
		orientation = copyFrom.orientation;
		startCol = copyFrom.startCol;
		startRow = copyFrom.startRow;
		finalCol = copyFrom.finalCol;
		finalRow = copyFrom.finalRow;
		text_ = copyFrom.text_;
		value_ = copyFrom.value_;
	}
	
	/**
	 * Changes the text contained from the expression
	 * @param expText The text to be set
	 */
	public void setExpressionText(String expText)
	{
		text_ = expText;
		value_ = parseValue();
	}
	
	/**
	 * Retrieves the text in the expression
	 */
	public String getText()
	{
		return text_;
	}
	
	/**
	 * Retrieves the expression's value
	 */
	public double getValue()
	{
		return value_;
	}
	
	/**
	 * Retrieves the number of tiles that compose this expression
	 */
	public int getNumTiles()
	{
		// Works for either orientation because one of the two spans is always 1; for example,
		// columns 2 to 5 on one row give 4 * 1 = 4 tiles.
		return (Math.abs(startCol - finalCol) + 1) * (Math.abs(startRow - finalRow) + 1);
	}
	
	/**
	 * Retrieves the tile in the specified position
	 * @param position The position (0-n) of the tile to be retrieved
	 * @param board The board the expression belongs to
	 */
	public Tile getTile(int position, Board board)
	{
		int pos = position;
		
		if (orientation == ExpressionOrientation.ORIENTATION_HORIZONTAL)
		{
			// The loops assume start <= final; if the coordinates are reversed, nothing is
			// iterated and null is returned.
			for (int col = startCol; col <= finalCol; ++col)
			{
				// The counter is compared before it is decremented, so position 0 returns the
				// start tile; a negative position also returns the start tile.
				if (pos-- <= 0)
					return board.getTile(col, startRow);
			}
		}
		else
		{
			for (int row = startRow; row <= finalRow; ++row)
			{
				if (pos-- <= 0)
					return board.getTile(startCol, row);
			}
		}

		return null;
	}
	
	/**
	 * Retrieves the column of the tile in the specified position
	 * @param position The position (0-n) of the tile to be retrieved
	 * @param board The board the expression belongs to
	 */
	public int getTileCol(int position, Board board)
	{
		int pos = position;
		
		if (orientation == ExpressionOrientation.ORIENTATION_HORIZONTAL)
		{
			for (int col = startCol; col <= finalCol; ++col)
			{
				if (pos-- <= 0)
					return col;
			}
		}
		else
		{
			// For a vertical expression the column is the same for every position, and the
			// position is not range-checked.
			return startCol;
		}
		
		return -1;
	}
	
	/**
	 * Retrieves the row of the tile in the specified position
	 * @param position The position (0-n) of the tile to be retrieved
	 * @param board The board the expression belongs to
	 */
	public int getTileRow(int position, Board board)
	{
		int pos = position;
		
		if (orientation == ExpressionOrientation.ORIENTATION_HORIZONTAL)
		{
			// For a horizontal expression the row is the same for every position, and the position
			// is not range-checked.
			return startRow;
		}
		else
		{
			for (int row = startRow; row <= finalRow; ++row)
			{
				if (pos-- <= 0)
					return row;
			}
		}
		
		return -1;
	}
	
	/**
	 * Calculates the number of direct points this expression has
	 * @param board The board the expression belongs to
	 */
	public int getPointsDirect(Board board)
	{
		int points = 0;
		
		if (orientation == ExpressionOrientation.ORIENTATION_HORIZONTAL)
		{
			for (int col = startCol; col <= finalCol; ++col)
			{
				points += board.getTile(col, startRow).getPointsDirect();
			}
		}
		else
		{
			for (int row = startRow; row <= finalRow; ++row)
			{
				points += board.getTile(startCol, row).getPointsDirect();
			}
		}
		
		return points;
	}
	
	/**
	 * Calculates the number of times by the points this expression has
	 * @param board The board the expression belongs to
	 */
	public int getPointsTimes(Board board)
	{
		// Starts at 1 because this value is a product of tile multipliers; a tile with a
		// multiplier of 0 makes the whole product 0.
		int points = 1;
		
		if (orientation == ExpressionOrientation.ORIENTATION_HORIZONTAL)
		{
			for (int col = startCol; col <= finalCol; ++col)
			{
				points *= board.getTile(col, startRow).getPointsTimes();
			}
		}
		else
		{
			for (int row = startRow; row <= finalRow; ++row)
			{
				points *= board.getTile(startCol, row).getPointsTimes();
			}
		}
		
		return points;
	}
	
	/**
	 * Calculates the number of addition points this expression has
	 * @param board The board the expression belongs to
	 */
	public int getPointsAddition(Board board)
	{
		int points = 0;
		
		if (orientation == ExpressionOrientation.ORIENTATION_HORIZONTAL)
		{
			for (int col = startCol; col <= finalCol; ++col)
			{
				points += board.getTile(col, startRow).getPointsAddition();
			}
		}
		else
		{
			for (int row = startRow; row <= finalRow; ++row)
			{
				points += board.getTile(startCol, row).getPointsAddition();
			}
		}
		
		return points;
	}
	
	/**
	 * Builds an string with the text definition of the expression
	 * @param board The board the expression belongs to
	 * @return The text in a format appropriate to be displayed
	 */
	public String toTextDefinition(Board board)
	{
		String textDef = "";
		
		if (orientation == ExpressionOrientation.ORIENTATION_HORIZONTAL)
		{
			for (int col = startCol; col <= finalCol; ++col)
			{
				// A separator is added only once the text is non-empty, so there is no leading
				// comma.
				if (textDef.length() != 0)
				{
					textDef += ", ";
				}
				textDef += board.getTile(col, startRow).toTextDefinition();
			}
		}
		else
		{
			for (int row = startRow; row <= finalRow; ++row)
			{
				if (textDef.length() != 0)
				{
					textDef += ", ";
				}
				textDef += board.getTile(startCol, row).toTextDefinition();
			}
		}
		
		return textDef;
	}
	
	
	public ExpressionOrientation orientation;
	public int startCol;
	public int startRow;
	public int finalCol;
	public int finalRow;

	
	/**
	 * Text that fails to parse yields Integer.MIN_VALUE rather than NaN, and that is the value
	 * callers see from getValue.
	 */
	protected double parseValue()
	{
		double value = Integer.MIN_VALUE;
		
		try
		{
			Expr exp = Parser.parse(text_);
			value = exp.value();
		}
		catch (SyntaxException e)
		{
			// We really ignore the error details, just return
		}
		
		return value;
	}
	
	protected String text_;
	protected double value_;
}
