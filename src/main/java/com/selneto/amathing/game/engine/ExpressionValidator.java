package com.selneto.amathing.game.engine;

import java.util.HashMap;

/**
 * This class defines an automaton which validates an expression,
 * composed of consecutive numbers, parenthesis and operators.
 * The automaton is designed as follows:
 * 
 * Input alphabet:
 * InputEnd				=> End of input
 * InputNumberZero		=> Number zero
 * InputNumberPositive	=> Positive number
 * InputNumberNegative	=> Negative number
 * InputOperatorPlus	=> Plus operator
 * InputOperatorMinus	=> Minus operator
 * InputOperatorMultOrDiv	=> Multiplication or division operator
 * 
 * States:
 * StateInitial			=> Initial state, nothing written yet
 * StateEndOK			=> End state, input completed OK
 * StateEndKO			=> End state, input error
 * StateNonCero			=> Contains only a non-zero number
 * StateAllCeroPre		=> Contains only zeroes, no decimal point yet
 * StateAllCeroPostPlus	=> Contains only zeroes with decimal point; last character is a plus sign
 * StateAllCeroPostMinus=> Contains only zeroes with decimal point; last character is a minus sign
 * StateAllCeroPost		=> Contains only zeroes with decimal point; last character is a zero
 * StateMinusCero		=> Starts with a minus sign, no decimal point yet
 * StateMinusCeroPlus	=> Starts with a minus sign, then contains zeroes, no decimal point yet
 * StateOperatorOK		=> Starts an operator, waiting a new input
 */

public class ExpressionValidator
{
	/**
	 * The transition table is filled inside reset, so a new validator is ready to use straight
	 * away.
	 */
	public ExpressionValidator()
	{
		// Build the automate table
		reset();
	}
	
	/**
	 * Resets the automaton to it's initial state
	 */
	public void reset()
	{
		// Rebuilding the table on every reset only overwrites the same keys with the same values.
		buildExpressionAutomaton();
		state_ = StateInitial;
		pendingCloseParenthesis_ = false;
		inProgress_ = "";
		// A new Expression is created here, and nextInput then returns this same instance for each
		// success until the next reset, so callers that keep it must copy it.
		validExpression_ = new Expression(inProgress_);
	}
	
	/**
	 * Indicates if the automaton has reached an end state
	 * @return true if the automaton is in an end state, false if not
	 */
	public boolean isEndState()
	{
		return state_ == StateEndOK || state_ == StateEndKO;
	}
	
	/**
	 * Passes a next character from the input to be processed
	 * @param c The character (in textual format) to process
	 * @return If an expression has been found, returns it;
	 * 			else, returns null
	 */
	public Expression nextInput(String c)
	{
		Expression exp = null;
		
		// Once an end state is reached, further input is ignored and null is returned until reset
		// is called.
		if (state_ != StateEndOK && state_ != StateEndKO)
		{
			int input = fromSymbolToInput(c);
			
			// A pending parenthesis is closed before the first input that does not continue the
			// negative number
			if (pendingCloseParenthesis_ && input != InputNumber0 && input != InputNumberPos)
			{
				inProgress_ += ")";
				pendingCloseParenthesis_ = false;
			}
			
			// The end marker and unrecognised symbols are not appended to the text.
			if (input != InputEnd)
			{
				// Negative numbers are wrapped in parentheses; the right one
				// is appended once the number ends
				if (input == InputNumberNeg)
				{
					inProgress_ += "(";
					inProgress_ += c;
					pendingCloseParenthesis_ = true;
				}
				else
				{
					inProgress_ += c;
				}
			}
			
			// Process the input, getting the next state
			state_ = expAutomaton_.get(state_ | input);
			
			// Only the successful end state yields an expression
			if (state_ == StateEndOK)
			{
				// The reused expression is reparsed, so its value reflects the whole accumulated
				// text.
				validExpression_.setExpressionText(inProgress_);
				exp = validExpression_;
			}
		}
		
		return exp;
	}
	
	/**
	 * retrieves the current state in the automaton
	 * @return The state identifier
	 */
	public int getState()
	{
		return state_;
	}
	
	
	protected String inProgress_;
	protected boolean pendingCloseParenthesis_;
	protected Expression validExpression_;
	protected int state_;
	protected HashMap<Integer, Integer> expAutomaton_ = new HashMap<Integer, Integer>();
	
	/**
	 * State values must stay single bits below 0x1000 so they never overlap the input bits.
	 */
	protected static final int StateInitial = 0x0001;
	protected static final int StateEndOK = 0x0002;
	protected static final int StateEndKO = 0x0004;
	protected static final int StateAllCeroPre = 0x0008;
	protected static final int StateAllCeroPost = 0x0010;
	protected static final int StateAllCeroPostPlus = 0x0020;
	protected static final int StateNonCero = 0x0080;
	protected static final int StateMinusCero = 0x0100;
	protected static final int StateMinusCeroPlus = 0x0200;
	protected static final int StateOperatorOK = 0x0040;
	protected static final int StateAllCeroPostMinus = 0x0400;
	
	/**
	 * Input values are single bits from 0x1000 upward, kept apart from the state bits.
	 */
	protected static final int InputEnd = 0x40000;
	protected static final int InputOperatorPlus = 0x08000;
	protected static final int InputOperatorMinus = 0x10000;
	protected static final int InputOperatorMultOrDiv = 0x20000;
	protected static final int InputNumberPos = 0x02000;
	protected static final int InputNumberNeg = 0x04000;
	protected static final int InputNumber0 = 0x01000;
	
	/**
	 * Maps a textual symbol to a valid input of the automaton
	 * @param s The textual symbol to map
	 * @return The mapped value for the input
	 */
	protected int fromSymbolToInput(String s)
	{
		// Anything unrecognised, including non-numeric text, maps to InputEnd and finishes the
		// automaton.
		int input = InputEnd;
		
		if (s.equals("e"))
		{
			input = InputEnd;
		}
		else if (s.equals("+"))
		{
			input = InputOperatorPlus;
		}
		else if (s.equals("-"))
		{
			input = InputOperatorMinus;
		}
		else if (s.equals("*"))
		{
			input = InputOperatorMultOrDiv;
		}
		else if (s.equals("/"))
		{
			input = InputOperatorMultOrDiv;
		}
		else
		{
			try
			{
				// Integer.valueOf accepts a leading sign, so a tile such as "-3" maps to a
				// negative number input.
				int value = Integer.valueOf(s);
				
				if (value == 0)
				{
					input = InputNumber0;
				}
				else if (value < 0)
				{
					input = InputNumberNeg;
				}
				else if (value > 0)
				{
					input = InputNumberPos;
				}
			}
			catch (NumberFormatException e)
			{
				// Ignore. No number, no input.
			}
		}
		
		return input;
	}
	
	/**
	 * Every state except the two end states has an entry for each of the seven inputs; adding a
	 * state or input requires a full row here.
	 */
	protected void buildExpressionAutomaton()
	{
		expAutomaton_.put(StateInitial | InputNumber0, StateAllCeroPre);
		expAutomaton_.put(StateInitial | InputNumberPos, StateNonCero);
		expAutomaton_.put(StateInitial | InputNumberNeg, StateNonCero);
		expAutomaton_.put(StateInitial | InputOperatorPlus, StateEndKO);
		expAutomaton_.put(StateInitial | InputOperatorMinus, StateMinusCero);
		expAutomaton_.put(StateInitial | InputOperatorMultOrDiv, StateEndKO);
		expAutomaton_.put(StateInitial | InputEnd, StateEndKO);
		

		expAutomaton_.put(StateMinusCero | InputNumber0, StateMinusCeroPlus);
		expAutomaton_.put(StateMinusCero | InputNumberPos, StateNonCero);
		expAutomaton_.put(StateMinusCero | InputNumberNeg, StateNonCero);
		expAutomaton_.put(StateMinusCero | InputOperatorPlus, StateEndKO);
		expAutomaton_.put(StateMinusCero | InputOperatorMinus, StateEndKO);
		expAutomaton_.put(StateMinusCero | InputOperatorMultOrDiv, StateEndKO);
		expAutomaton_.put(StateMinusCero | InputEnd, StateEndKO);
		

		expAutomaton_.put(StateMinusCeroPlus | InputNumber0, StateMinusCeroPlus);
		expAutomaton_.put(StateMinusCeroPlus | InputNumberPos, StateNonCero);
		expAutomaton_.put(StateMinusCeroPlus | InputNumberNeg, StateEndKO);
		expAutomaton_.put(StateMinusCeroPlus | InputOperatorPlus, StateEndKO);
		expAutomaton_.put(StateMinusCeroPlus | InputOperatorMinus, StateEndKO);
		expAutomaton_.put(StateMinusCeroPlus | InputOperatorMultOrDiv, StateEndKO);
		expAutomaton_.put(StateMinusCeroPlus | InputEnd, StateEndKO);
		

		expAutomaton_.put(StateNonCero | InputNumber0, StateNonCero);
		expAutomaton_.put(StateNonCero | InputNumberPos, StateNonCero);
		expAutomaton_.put(StateNonCero | InputNumberNeg, StateEndKO);
		expAutomaton_.put(StateNonCero | InputOperatorPlus, StateOperatorOK);
		expAutomaton_.put(StateNonCero | InputOperatorMinus, StateOperatorOK);
		// After multiplication or division, the automaton enters the state that rejects a bare
		// zero operand followed by the end of input.
		expAutomaton_.put(StateNonCero | InputOperatorMultOrDiv, StateAllCeroPost);
		expAutomaton_.put(StateNonCero | InputEnd, StateEndOK);
		

		expAutomaton_.put(StateAllCeroPre | InputNumber0, StateAllCeroPre);
		expAutomaton_.put(StateAllCeroPre | InputNumberPos, StateNonCero);
		expAutomaton_.put(StateAllCeroPre | InputNumberNeg, StateEndKO);
		expAutomaton_.put(StateAllCeroPre | InputOperatorPlus, StateOperatorOK);
		expAutomaton_.put(StateAllCeroPre | InputOperatorMinus, StateOperatorOK);
		expAutomaton_.put(StateAllCeroPre | InputOperatorMultOrDiv, StateEndKO);
		expAutomaton_.put(StateAllCeroPre | InputEnd, StateEndOK);


		expAutomaton_.put(StateAllCeroPostPlus | InputNumber0, StateAllCeroPostPlus);
		expAutomaton_.put(StateAllCeroPostPlus | InputNumberPos, StateNonCero);
		expAutomaton_.put(StateAllCeroPostPlus | InputNumberNeg, StateEndKO);
		expAutomaton_.put(StateAllCeroPostPlus | InputOperatorPlus, StateEndKO);
		expAutomaton_.put(StateAllCeroPostPlus | InputOperatorMinus, StateEndKO);
		expAutomaton_.put(StateAllCeroPostPlus | InputOperatorMultOrDiv, StateEndKO);
		expAutomaton_.put(StateAllCeroPostPlus | InputEnd, StateEndKO);
		

		expAutomaton_.put(StateAllCeroPostMinus | InputNumber0, StateAllCeroPostPlus);
		expAutomaton_.put(StateAllCeroPostMinus | InputNumberPos, StateNonCero);
		expAutomaton_.put(StateAllCeroPostMinus | InputNumberNeg, StateNonCero);
		expAutomaton_.put(StateAllCeroPostMinus | InputOperatorPlus, StateEndKO);
		expAutomaton_.put(StateAllCeroPostMinus | InputOperatorMinus, StateEndKO);
		expAutomaton_.put(StateAllCeroPostMinus | InputOperatorMultOrDiv, StateEndKO);
		expAutomaton_.put(StateAllCeroPostMinus | InputEnd, StateEndKO);
		
		
		expAutomaton_.put(StateAllCeroPost | InputNumber0, StateAllCeroPostPlus);
		expAutomaton_.put(StateAllCeroPost | InputNumberPos, StateNonCero);
		expAutomaton_.put(StateAllCeroPost | InputNumberNeg, StateNonCero);
		expAutomaton_.put(StateAllCeroPost | InputOperatorPlus, StateEndKO);
		expAutomaton_.put(StateAllCeroPost | InputOperatorMinus, StateAllCeroPostMinus);
		expAutomaton_.put(StateAllCeroPost | InputOperatorMultOrDiv, StateEndKO);
		expAutomaton_.put(StateAllCeroPost | InputEnd, StateEndKO);
		

		expAutomaton_.put(StateOperatorOK | InputNumber0, StateAllCeroPre);
		expAutomaton_.put(StateOperatorOK | InputNumberPos, StateNonCero);
		expAutomaton_.put(StateOperatorOK | InputNumberNeg, StateNonCero);
		expAutomaton_.put(StateOperatorOK | InputOperatorPlus, StateEndKO);
		expAutomaton_.put(StateOperatorOK | InputOperatorMinus, StateEndKO);
		expAutomaton_.put(StateOperatorOK | InputOperatorMultOrDiv, StateEndKO);
		expAutomaton_.put(StateOperatorOK | InputEnd, StateEndKO);
	}
}
