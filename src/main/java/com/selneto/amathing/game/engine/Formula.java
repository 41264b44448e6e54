package com.selneto.amathing.game.engine;

import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.Tile;

/**
 * A formula is a pair of consecutive expressions separated by an equal
 */
public class Formula
{
	/**
	 * Creates a formula from the expressions that compose it
	 * @param leadingExp The leading (left or upper) expression
	 * @param equalTile The tile containing the equal
	 * @param trailingExp The trailing (right or lower) expression
	 */
	public Formula(Expression leadingExp,
					Tile equalTile,
					Expression trailingExp)
	{
		leading = leadingExp;
		equal = equalTile;
		trailing = trailingExp;
	}
	
	/**
	 * Query the total points for this formula
	 * @param board The board which contains the formula
	 */
	public int getPoints(Board board)
	{
		// Multiplier values from the leading expression, equals tile and trailing expression are
		// added together, not multiplied. The sum of direct points is multiplied by that total,
		// and then the additions are added.
		int points;
		int pointsDirect;
		int pointsTimes;
		int pointsAddition;
		
		pointsDirect = leading.getPointsDirect(board) + 
							equal.getPointsDirect() +
							trailing.getPointsDirect(board);
		
		pointsTimes = leading.getPointsTimes(board) +
						equal.getPointsTimes() +
						trailing.getPointsTimes(board);
		
		pointsAddition = leading.getPointsAddition(board) +
							equal.getPointsAddition() +
							trailing.getPointsAddition(board);
		
		points = (pointsDirect * pointsTimes) + pointsAddition;
		
		return points;
	}
	
	/**
	 * Returns the formula in an string representation
	 */
	public String getTextual()
	{
		String text = "";
		
		// The equals sign is inserted here because neither expression text contains it.
		text += leading.getText() + "=" + trailing.getText();
		
		return text;
	}
	
	/**
	 * Builds an string with the text definition of the formula
	 * @param board The board the formula belongs to
	 * @param cascade The current cascade of formulas came
	 * @param chain Whether this formula is part of a chain
	 * @param amathing Whether this formula completed an 'a-mathing'
	 * @param points The number of points at the time the formula is found
	 * @return The text in a format appropriate to be displayed
	 */
	public String toTextDefinition(Board board,
									int cascade,
									boolean chain,
									boolean amathing,
									int points)
	{
		return
			leading.toTextDefinition(board) + ", " +
			equal.toTextDefinition() + ", " +
			trailing.toTextDefinition(board) +
			"@" +
			(cascade < 10 ? Integer.toString(cascade) : 9) +
			(chain ? "1" : "0") +
			(amathing ? "1" : "0") +
			"@" +
			points;
	}
	
	/**
	 * Adds the 'equalified' modifier to all the tiles
	 * @param board The board which contains the formula
	 */
	public void addTilesEqualified(Board board)
	{
		// Marks every tile of both expressions and the equals tile; removeTilesEqualified must be
		// called with the same board to undo it.
		changeExpressionEqualified(true, leading, board);
		changeExpressionEqualified(true, trailing, board);
		
		equal.addEqualified();
	}

	/**
	 * Removes the 'equalified' modifier to all the tiles
	 * @param board The board which contains the formula
	 */
	public void removeTilesEqualified(Board board)
	{
		changeExpressionEqualified(false, leading, board);
		changeExpressionEqualified(false, trailing, board);
		
		equal.removeEqualified();
	}
	
	/**
	 * Retrieves the number of tiles that compose this formula
	 */
	public int getNumTiles()
	{
		// Position order is leading tiles, then the equals tile, then trailing tiles; the +1
		// accounts for the equals tile.
		return leading.getNumTiles()
				+ trailing.getNumTiles() + 1;
	}
	
	/**
	 * Retrieves the tile in the specified position
	 * @param position The position (0-n) of the tile to be retrieved
	 * @param board The board the expression belongs to
	 */
	public Tile getTile(int position, Board board)
	{
		Tile tile = null;
		
		if (position < leading.getNumTiles())
		{
			tile = leading.getTile(position, board);
		}
		else if (position == leading.getNumTiles())
		{
			tile = equal;
		}
		else if (position <
					leading.getNumTiles() +
					1 + 
					trailing.getNumTiles())
		{
			tile = trailing.getTile(position-leading.getNumTiles()-1, board);
		}
		
		return tile;
	}
	
	/**
	 * Retrieves the column of the tile in the specified position
	 * @param position The position (0-n) of the tile to be retrieved
	 * @param board The board the expression belongs to
	 */
	public int getTileCol(int position, Board board)
	{
		int col = -1;
		
		if (position < leading.getNumTiles())
		{
			col = leading.getTileCol(position, board);
		}
		else if (position == leading.getNumTiles())
		{
			// The equals tile lies between the last leading tile and the first trailing tile, so
			// the average of the two columns gives its column. For example, columns 3 and 5 give
			// 4. In a vertical formula both columns are the same.
			col = (leading.getTileCol(leading.getNumTiles()-1, board) + trailing.getTileCol(0, board)) / 2;
		}
		else if (position < leading.getNumTiles	()
								+ 1
								+ trailing.getNumTiles())
		{
			col = trailing.getTileCol(position-leading.getNumTiles()-1, board);
		}
		
		return col;
	}
	
	/**
	 * Retrieves the row of the tile in the specified position
	 * @param position The position (0-n) of the tile to be retrieved
	 * @param board The board the expression belongs to
	 */
	public int getTileRow(int position, Board board)
	{
		int row = -1;
		
		if (position < leading.getNumTiles())
		{
			row = leading.getTileRow(position, board);
		}
		else if (position == leading.getNumTiles())
		{
			row = (leading.getTileRow(leading.getNumTiles()-1, board) + trailing.getTileRow(0, board)) / 2;
		}
		else if (position <	leading.getNumTiles	()
								+ 1
								+ trailing.getNumTiles())
		{
			row = trailing.getTileRow(position-leading.getNumTiles()-1, board);
		}
		
		return row;
	}
	
	
	public Expression leading;
	public Tile equal;
	public Expression trailing;

	/**
	 * Walks the same cells as Expression's loops, so start must not be greater than final, or no
	 * tile is changed.
	 */
	protected void changeExpressionEqualified(boolean add,
												Expression expression,
												Board board)
	{
		if (expression.orientation == Expression.ExpressionOrientation.ORIENTATION_HORIZONTAL)
		{
			for (int col = expression.startCol; col <= expression.finalCol; ++col)
			{
				if (add)
				{
					board.getTile(col, expression.startRow).addEqualified();
				}
				else
				{
					board.getTile(col, expression.startRow).removeEqualified();
				}
			}
		}
		else
		{
			for (int row = expression.startRow; row <= expression.finalRow; ++row)
			{
				if (add)
				{
					board.getTile(expression.startCol, row).addEqualified();
				}
				else
				{
					board.getTile(expression.startCol, row).removeEqualified();
				}
			}
		}
	}
}
