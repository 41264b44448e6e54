/*
 * Finds the highest-scoring formula that runs through one equals tile on the board, in one
 * orientation. getBestFormula calls processFormulaSide once for each side of the equals tile.
 * processFormulaSide grows a span one tile at a time, turns each span into an expression through
 * validateExpression, and drops any span the zero filter rejects. Each leading candidate is paired
 * with each trailing candidate of the same value, and the pair whose Formula earns the most board
 * points is kept. A single ExpressionValidator is created on first use and reset before each span,
 * so spans are validated one after another.
 */
package com.selneto.amathing.game.engine;

import com.selneto.amathing.model.Board;
import com.selneto.amathing.model.Tile;

import java.util.ArrayList;

public class FormulaProcessor
{
  public FormulaProcessor(Board aBoard)
  {
    board_ = aBoard;
    zeroFilter_ = new ZeroFilter();
  }

  /**
   * Returns null when the cell is not an equals tile, when either side yields no expression, or
   * when no leading and trailing values match. The trailing side is scanned only if the leading
   * side produced something.
   */
  public Formula getBestFormula(int colEqual, int rowEqual, Expression.ExpressionOrientation orientation)
  {
    Formula result = null;

    Tile tileEquals = board_.getTile(colEqual, rowEqual);
    if (tileEquals != null && tileEquals.getType() == Tile.TileType.TILE_TYPE_EQUALS)
    {
      //Get leading side = <- (for horizontal) or ^ (for vertical)
      ArrayList<Expression> expLeading = processFormulaSide(colEqual, rowEqual, orientation, ExpressionDirection.DIRECTION_BACKWARD);
      if (!expLeading.isEmpty())
      {
        //Get trailing side = -> (for horizontal) or \/ (for vertical)
        ArrayList<Expression> expTrailing = processFormulaSide(colEqual, rowEqual, orientation, ExpressionDirection.DIRECTION_FORWARD);
        if (!expTrailing.isEmpty())
        {
          Expression bestLeading = null;
          Expression bestTrailing = null;
          // Starts below any score so the first matching pair is taken even at zero points; still
          // -1 after the loops means no pair had equal values.
          int bestPoints = -1;

          //Search for the best formula according to points value
          for (Expression leading : expLeading)
          {
            for (Expression trailing : expTrailing)
            {
              // we have a good leading/trailing expression pair for this formula
              if (leading.getValue() == trailing.getValue())
              {
                Formula tempFormula = new Formula(leading, tileEquals, trailing);
                int newPoints = tempFormula.getPoints(board_);
                // The strict comparison keeps the earliest pair on a tie. Leading spans are listed
                // shortest first, so on equal points a shorter leading span wins over a longer
                // one.
                if (bestPoints < newPoints)
                {
                  bestPoints = newPoints;
                  bestLeading = leading;
                  bestTrailing = trailing;
                }
              }
            }
          }
          if (bestPoints != -1)
          {
            // A fresh Formula is built from the winning pair, because tempFormula holds whichever
            // pair was scored last, not necessarily the best.
            result = new Formula(bestLeading, tileEquals, bestTrailing);
          }
        }
      }
    }

    return result;
  }

  /**
   * Steps away from the equals tile one cell per pass and, after each step, validates the whole
   * span from the current cell back to the cell beside the equals. For example, horizontal with
   * equals at column 5 going backward tries columns 4..4, then 3..4, then 2..4, so the list runs
   * from shortest to longest. The loop ends only at a break, when the reached tile is null or a
   * dummy, equals, hole or wildcard tile.
   */
  protected ArrayList<Expression> processFormulaSide(int colEq, int rowEq, Expression.ExpressionOrientation orientation, ExpressionDirection direction)
  {
    int colOffs = colEq;//Current Column Offset
    int rowOffs = rowEq;//Current Row Offset
    int colEnd = -1;//Column Offset next to the equals
    int rowEnd = -1;//Row Offset next to the equals
    Tile tile = null;
    Expression newExpression = null;
    ArrayList<Expression> validExpressions = new ArrayList<Expression>();

    do
    {
      if (orientation == Expression.ExpressionOrientation.ORIENTATION_HORIZONTAL)
      {
        if (direction == ExpressionDirection.DIRECTION_BACKWARD)
        {
          colOffs--;
        }
        else
        {
          colOffs++;
        }
        // colEnd is set on the first step only, pinning every span's inner end to the cell beside
        // the equals. The ternaries below put the smaller column first, because
        // validateExpression's loops feed nothing when col1 is greater than col2.
        if (colEnd == -1) colEnd = colOffs;
        rowEnd = rowOffs;
        //Get the tile next to the equals on direction
        tile = board_.getTile(colOffs, rowOffs);
        if (tile != null
            && tile.getType() != Tile.TileType.TILE_TYPE_DUMMY
            && tile.getType() != Tile.TileType.TILE_TYPE_EQUALS
            && tile.getType() != Tile.TileType.TILE_TYPE_HOLE
            && tile.getType() != Tile.TileType.TILE_TYPE_WILDCARD)
        {
          newExpression = validateExpression((direction == ExpressionDirection.DIRECTION_BACKWARD) ? colOffs : colEnd, rowOffs, (direction == ExpressionDirection.DIRECTION_BACKWARD) ? colEnd : colOffs, rowOffs);
        }
        else
        {
          break;//end of this side of the formula
        }
      }
      else
      {
        if (direction == ExpressionDirection.DIRECTION_BACKWARD)
        {
          rowOffs--;
        }
        else
        {
          rowOffs++;
        }
        // Same pinning for the vertical case: rowEnd keeps the row beside the equals, and the
        // arguments below pass the smaller row first.
        if (rowEnd == -1) rowEnd = rowOffs;
        colEnd = colOffs;
        //Get the tile next to the equals on direction
        tile = board_.getTile(colOffs, rowOffs);
        if (tile != null
            && tile.getType() != Tile.TileType.TILE_TYPE_DUMMY
            && tile.getType() != Tile.TileType.TILE_TYPE_EQUALS
            && tile.getType() != Tile.TileType.TILE_TYPE_HOLE
            && tile.getType() != Tile.TileType.TILE_TYPE_WILDCARD)
        {
          newExpression = validateExpression(colOffs, (direction == ExpressionDirection.DIRECTION_BACKWARD) ? rowOffs : rowEnd, colOffs, (direction == ExpressionDirection.DIRECTION_BACKWARD) ? rowEnd : rowOffs);
        }
        else
        {
          break;//end of this side of the formula
        }
      }
      // A span is kept only if it validated to an expression and its text passes the zero filter,
      // which rejects among others an all-zero operand of multiplication or division.
      if (newExpression != null
          && !zeroFilter_.invalidateZeroMember(newExpression.getText()))
      {
        newExpression.orientation = orientation;
        // Backward spans start at the current cell and finish beside the equals, while forward
        // spans start beside the equals and finish at the current cell. Either way the start is
        // the top or left end.
        if (direction == ExpressionDirection.DIRECTION_BACKWARD)
        {
          newExpression.startCol = colOffs;
          newExpression.finalCol = colEnd;
          newExpression.startRow = rowOffs;
          newExpression.finalRow = rowEnd;
        }
        else
        {
          newExpression.startCol = colEnd;
          newExpression.finalCol = colOffs;
          newExpression.startRow = rowEnd;
          newExpression.finalRow = rowOffs;
        }
        validExpressions.add(new Expression(newExpression));
      }
    }
    while (true);

    return validExpressions;
  }

  /**
   * Feeds the tiles from (col1,row1) to (col2,row2) to the validator row by row, left to right,
   * sending each tile's operator string and "e" for a null tile. Only the value returned by the
   * last input is kept. If the validator has not reached an end state, one more "e" produces the
   * result, which may be null.
   */
  public Expression validateExpression(int col1, int row1, int col2, int row2)
  {
    //Verify & Calculate Expression
    Expression expr = null;
    Tile tile = null;
    // The validator is shared across calls and reset before each span so that inputs from the
    // previous span do not carry into this one.
    if (expressionValidator_ == null)
    {
      expressionValidator_ = new ExpressionValidator();
    }
    else
    {
      expressionValidator_.reset();
    }
    for (int rowOffs = row1; rowOffs <= row2; rowOffs++)
    {
      for (int colOffs = col1; colOffs <= col2; colOffs++)
      {
        String value;
        tile = board_.getTile(colOffs, rowOffs);
        value = (tile != null) ? board_.getTile(colOffs, rowOffs).getOperator() : "e";
        expr = expressionValidator_.nextInput(value);
      }
    }

    if (!expressionValidator_.isEndState())
    {
      //If the validator has not reached an end state we send the end input "e"
      //to get the resulting expression.
      expr = expressionValidator_.nextInput("e");
    }
    return expr;
  }

  /**
   * @brief testing_ testing use only
   */
  public void testing_()
  {
    // A case marked true must validate to a non-null expression and one marked false to null. The
    // first mismatch throws from testExpression, the catch prints its stack trace, and the
    // remaining cases are not run.
    try
    {
      testExpression(true, "0");
      testExpression(true, "0 0");
      testExpression(true, "10 * 5");
      testExpression(true, "1 0 + 5 - 4 + 0");
      testExpression(true, "1 0 / 1 0 + 5 - 4 * 1 0");
      testExpression(true, "2 0 0 / 1 0 + 5 - 4 * 1 0 0");
      testExpression(true, "1 0 * 1 0 + 5 - 4 / 1 0");
      testExpression(true, "1 0 0 * 1 0 + 5 - 4 / 1 0 0");
      testExpression(true, "- 0 1");
      testExpression(true, "- 0 0 0 1 0 + 4 5");
      testExpression(true, "-1 0 + 4 5");
      testExpression(true, "- -4");
      testExpression(true, "5 - -4");
      testExpression(true, "5 0 - -4");
      testExpression(true, "5 0 + -4");
      testExpression(true, "5 0 / -4");
      testExpression(true, "5 0 * -4");
      testExpression(true, "5 0 / - 4");
      testExpression(true, "5 0 * - 4");
      testExpression(true, "5 0 / - -4");
      testExpression(true, "5 0 * - -4");
      testExpression(true, "5 / - 5");
      testExpression(true, "5 / - -5");
      testExpression(true, "5 / - 5 - -5");
      testExpression(true, "5 / - 5 + 5");
      testExpression(true, "5 / -5 + 5");
      testExpression(true, "5 / -7");
      testExpression(true, "8 + -5");
      testExpression(true, "8 / 5 - 4");
      testExpression(true, "8 / 5 + 4");

      testExpression(false, "- 0");
      testExpression(false, "- 0 0");
      testExpression(false, "- 0 + 4");
      testExpression(false, "- 0 * 4");
      testExpression(false, "- 0 - 4");
      testExpression(false, "- 0 / 4");
      testExpression(false, "8 + 0 -5");
      testExpression(false, "8 + 9 -5");
      testExpression(false, "5 / - 4 -5");

      //Multiplication by 0
      testExpression(false, "0 * 5");
      testExpression(false, "0 * 0");
      testExpression(false, "5 * 0");

      //Division by 0
      testExpression(false, "0 / 5");
      testExpression(false, "0 / 0");
      testExpression(false, "5 / 0");
      testExpression(false, "5 / 0 - 5");
      testExpression(false, "5 / 0 - -5");
      testExpression(false, "5 / -");
      testExpression(false, "5 / - 0");
      testExpression(false, "5 / + 5");
      testExpression(false, "5 / + -5");

      //Multiplication of numbers starting with 0
      testExpression(false, "0 0 * 5");
      testExpression(false, "0 0 * 0 0");
      testExpression(false, "5 * 0 0");

      //Division of numbers starting with 0
      testExpression(false, "0 0 / 5");
      testExpression(false, "0 0 / 0 0");
      testExpression(false, "5 / 0 0");

      //Multiplication of numbers containing a 0
      testExpression(false, "0 0 * 0 5");
      testExpression(false, "0 0 * 0 0");
      testExpression(false, "0 5 * 0 0");

      //Division of numbers containing a 0
      testExpression(false, "0 0 / 0 5");
      testExpression(false, "0 5 / 0 0");

      //Error in the end règle
      testExpression(false, "1 0 + 5 - 4 * 0");
      testExpression(false, "1 0 + 5 - 4 * 0 0");
      testExpression(false, "0 / 1 0 + 5 - 4 * 1 0");
      testExpression(false, "0 0 / 1 0 + 5 - 4 * 1 0 0");
      testExpression(false, "0 * 1 0 + 5 - 4 / 1 0");
      testExpression(false, "0 0 * 1 0 + 5 - 4 / 1 0 0");

      //Missing +, - or - user input
      testExpression(false, "5 -4");
      testExpression(false, "-5 -4");
      testExpression(false, "0 -4");
      testExpression(false, "- 0 -4");
      testExpression(false, "0 1 -4");
      testExpression(false, "5 0 - 0 -4");
      testExpression(false, "5 0 / 0 -4");
      testExpression(false, "5 0 / 72 -4");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Splits the text on single spaces and feeds each token as one input, so "10" and "-4" each
   * reach the validator as a single token while "1 0" sends two digits. The nullness of the result
   * of the final "e" is then compared with expectedResult.
   */
  private void testExpression(boolean expectedResult, String expression) throws Exception
  {
    ExpressionValidator tempExpressionValidator = new ExpressionValidator();
    String[] numbers = expression.split(" ");
    for (String str : numbers)
    {
      tempExpressionValidator.nextInput(str);
    }
    Expression expr = tempExpressionValidator.nextInput("e");

    if ((expr == null && expectedResult == true) || (expr != null && expectedResult == false))
    {
      throw new Exception();
    }
  }

  //============================
  // Protected Properties
  //============================
  protected ZeroFilter zeroFilter_;
  /**
   * Created lazily by validateExpression and reset there before each later use.
   */
  protected ExpressionValidator expressionValidator_;
  protected Board board_;
  //============================
  // Protected Types
  //============================
  public enum ExpressionDirection
  {
    /**
     * FORWARD increases the column or row index away from the equals tile, and BACKWARD decreases
     * it.
     */
    DIRECTION_FORWARD,
    DIRECTION_BACKWARD
  }
}
