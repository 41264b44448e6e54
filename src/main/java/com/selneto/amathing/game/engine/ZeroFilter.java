/*
 * Decides whether an expression's text must be rejected, chiefly when a number made only of zeros
 * is an operand of multiplication or division. It does this by running the text through a finite
 * automaton stored in a hash map. The constructor fills the map with buildZeroMemberAutomaton.
 * invalidateZeroMember maps each character to an input code with zeroMemberCharToInput and looks
 * up the next state under the key input plus state. Besides zero operands, it rejects a leading
 * plus, plus or times right after an operator, text ending on an operator, and unknown characters.
 */
package com.selneto.amathing.game.engine;

import android.util.Log;

import java.util.HashMap;

public class ZeroFilter
{
  // constructor
  public ZeroFilter()
  {
    // build the automatons
    buildZeroMemberAutomaton();
  }

  /**
   * @brief ZeroFilter::invalidateZeroMember Method to invalidate expressions with zero members in multiplications or divisions
   * @param expressionText
   * @return true: invalidates zero member expressions
   */
  public boolean invalidateZeroMember(String expressionText)
  {
    // Returns true for invalid text. Any character without an input code, such as a space, rejects
    // at once, parentheses are skipped, and reaching EndKO stops early. Otherwise the End input is
    // applied to the last state and only EndOK accepts. Trace "5*0": 1, then '5' gives 64, '*'
    // gives 16, '0' stays 16, and End gives EndKO, so true.
    boolean invalidExpression = false;
    int result = ZeroMemberStateInitial;
    for (int i = 0; i < expressionText.length(); i++)
    {
      int input = zeroMemberCharToInput(expressionText.charAt(i));
      if (input == 0) // Unknown character
      {
        invalidExpression = true;
        break;
      }
      else if (input != ZeroMemberInputParenthesis)
      {
        int key = input + result;
        // Every state reachable here has entries for all six inputs, so the lookup always finds a
        // key. For example, NonCero 64 plus MultOrDiv 4096 gives key 4160, which maps to
        // AllCeroPost.
        result = zmAutomaton_.get(key);
        if (result == ZeroMemberStateEndKO)
        {
          invalidExpression = true;
          break;
        }
      }
    }
    if (invalidExpression == false)
    {
      // Empty text never leaves Initial, whose End entry is EndKO, so empty text is reported
      // invalid.
      int key = ZeroMemberInputEnd + result;
      result = zmAutomaton_.get(key);
      invalidExpression = result != ZeroMemberStateEndOK;
    }
    return invalidExpression;
  }

  //============================
  // protected methods
  //============================
  /**
   * @brief ZeroFilter::zeroMemberCharToInput
   * Method to convert Char to Numeric inputs for the Zero member regular expression
   * @param value
   * @return numeric representation for a char input .
   */
  protected int zeroMemberCharToInput(char value)
  {
    // 0 doubles as the unknown-character result, so no input constant uses it. Spaces and any
    // character other than digits, + - * / and parentheses map here.
    int input = 0;
    if (value == '0')
    {
      input = ZeroMemberInputDigit0;
    }
    else if (value == '+')
    {
      input = ZeroMemberInputOperatorPlus;
    }
    else if (value == '-')
    {
      input = ZeroMemberInputOperatorMinus;
    }
    else if (value == '*' || value == '/') // Multiplication & Division operators
    {
      input = ZeroMemberInputOperatorMultOrDiv;
    }
    else if (value >= '1' && value <= '9') // Non Zero digit
    {
      input = ZeroMemberInputDigit1to9;
    }
    else if (value == '(' || value == ')')
    {
      // Parentheses get -1, which invalidateZeroMember skips without a lookup, so "(0)*5" is
      // judged like "0*5" and rejected.
      input = ZeroMemberInputParenthesis;
    }
    return input;
  }

  /**
   * @brief ZeroFilter::buildZeroMemberAutomaton Method to initialize the Zero automaton for invalidateZeroMember method (uses Char inputs)
   */
  protected void buildZeroMemberAutomaton()
  {
    //---------------------
    // State 1
    //---------------------
    zmAutomaton_.put(ZeroMemberStateInitial | ZeroMemberInputDigit0, ZeroMemberStateAllCeroPre);
    // From Initial a number or a unary minus may begin. A leading +, * or /, or empty input, leads
    // to EndKO.
    zmAutomaton_.put(ZeroMemberStateInitial | ZeroMemberInputDigit1to9, ZeroMemberStateNonCero);
    zmAutomaton_.put(ZeroMemberStateInitial | ZeroMemberInputOperatorPlus, ZeroMemberStateEndKO);
    zmAutomaton_.put(ZeroMemberStateInitial | ZeroMemberInputOperatorMinus, ZeroMemberStateOperatorOK);
    zmAutomaton_.put(ZeroMemberStateInitial | ZeroMemberInputOperatorMultOrDiv, ZeroMemberStateEndKO);
    zmAutomaton_.put(ZeroMemberStateInitial | ZeroMemberInputEnd, ZeroMemberStateEndKO);

    //---------------------
    // State 64
    //---------------------
    zmAutomaton_.put(ZeroMemberStateNonCero | ZeroMemberInputDigit0, ZeroMemberStateNonCero);
    zmAutomaton_.put(ZeroMemberStateNonCero | ZeroMemberInputDigit1to9, ZeroMemberStateNonCero);
    zmAutomaton_.put(ZeroMemberStateNonCero | ZeroMemberInputOperatorPlus, ZeroMemberStateOperatorOK);
    zmAutomaton_.put(ZeroMemberStateNonCero | ZeroMemberInputOperatorMinus, ZeroMemberStateOperatorOK);
    // After * or / the next number is tracked in AllCeroPost until a nonzero digit appears. In
    // "5*05", for example, the '0' keeps AllCeroPost and the '5' returns to NonCero, so the text
    // is accepted.
    zmAutomaton_.put(ZeroMemberStateNonCero | ZeroMemberInputOperatorMultOrDiv, ZeroMemberStateAllCeroPost);
    zmAutomaton_.put(ZeroMemberStateNonCero | ZeroMemberInputEnd, ZeroMemberStateEndOK);

    //---------------------
    // State 32
    //---------------------
    zmAutomaton_.put(ZeroMemberStateOperatorOK | ZeroMemberInputDigit0, ZeroMemberStateAllCeroPre);
    // After an operator another minus is allowed, so "5--4" stays in OperatorOK. A +, * or /, or
    // the end of the text right after an operator, gives EndKO.
    zmAutomaton_.put(ZeroMemberStateOperatorOK | ZeroMemberInputDigit1to9, ZeroMemberStateNonCero);
    zmAutomaton_.put(ZeroMemberStateOperatorOK | ZeroMemberInputOperatorPlus, ZeroMemberStateEndKO);
    zmAutomaton_.put(ZeroMemberStateOperatorOK | ZeroMemberInputOperatorMinus, ZeroMemberStateOperatorOK);
    zmAutomaton_.put(ZeroMemberStateOperatorOK | ZeroMemberInputOperatorMultOrDiv, ZeroMemberStateEndKO);
    zmAutomaton_.put(ZeroMemberStateOperatorOK | ZeroMemberInputEnd, ZeroMemberStateEndKO);

    //---------------------
    // State 8
    //---------------------
    zmAutomaton_.put(ZeroMemberStateAllCeroPre | ZeroMemberInputDigit0, ZeroMemberStateAllCeroPre);
    zmAutomaton_.put(ZeroMemberStateAllCeroPre | ZeroMemberInputDigit1to9, ZeroMemberStateNonCero);
    zmAutomaton_.put(ZeroMemberStateAllCeroPre | ZeroMemberInputOperatorPlus, ZeroMemberStateOperatorOK);
    zmAutomaton_.put(ZeroMemberStateAllCeroPre | ZeroMemberInputOperatorMinus, ZeroMemberStateOperatorOK);
    // A number of only zeros followed by * or / is rejected at once, as in "00*5". Followed by +
    // or -, or at the end, it is accepted, as in "10+5-4+00".
    zmAutomaton_.put(ZeroMemberStateAllCeroPre | ZeroMemberInputOperatorMultOrDiv, ZeroMemberStateEndKO);
    zmAutomaton_.put(ZeroMemberStateAllCeroPre | ZeroMemberInputEnd, ZeroMemberStateEndOK);

    //---------------------
    // State 16
    //---------------------
    zmAutomaton_.put(ZeroMemberStateAllCeroPost | ZeroMemberInputDigit0, ZeroMemberStateAllCeroPost);
    // Only a nonzero digit leaves AllCeroPost. Any operator or the end while still here means the
    // operand after * or / was all zeros.
    zmAutomaton_.put(ZeroMemberStateAllCeroPost | ZeroMemberInputDigit1to9, ZeroMemberStateNonCero);
    zmAutomaton_.put(ZeroMemberStateAllCeroPost | ZeroMemberInputOperatorPlus, ZeroMemberStateEndKO);
    zmAutomaton_.put(ZeroMemberStateAllCeroPost | ZeroMemberInputOperatorMinus, ZeroMemberStateEndKO);
    zmAutomaton_.put(ZeroMemberStateAllCeroPost | ZeroMemberInputOperatorMultOrDiv, ZeroMemberStateEndKO);
    zmAutomaton_.put(ZeroMemberStateAllCeroPost | ZeroMemberInputEnd, ZeroMemberStateEndKO);
  }

  //======================================================
  // Testing
  // 1. Build automaton
  // 2. Invoke invalidateZeroMember(text)
  //    Check return value = false
  // 3. Invoke invalidateZeroMember(text)
  //    Check return value = true
  //======================================================
  private void testing_InvalidateZeroMember()
  {
    // Calling the builder again writes the same keys with the same states, so the map's content
    // does not change.
    buildZeroMemberAutomaton();

    //Valid Expressions:

    checkInvalidateZeroMember(false, "0");
    checkInvalidateZeroMember(false, "00");
    checkInvalidateZeroMember(false, "10");
    checkInvalidateZeroMember(false, "10*5");
    checkInvalidateZeroMember(false, "10+5-4+0");
    checkInvalidateZeroMember(false, "10+5-4+00");
    checkInvalidateZeroMember(false, "10/10+5-4*10");
    checkInvalidateZeroMember(false, "200/10+5-4*100");
    checkInvalidateZeroMember(false, "10*10+5-4/10");
    checkInvalidateZeroMember(false, "100*10+5-4/100");

    //Invalid Expressions:
    checkInvalidateZeroMember(true, "0*5");
    checkInvalidateZeroMember(true, "0*0");
    checkInvalidateZeroMember(true, "5*0");
    checkInvalidateZeroMember(true, "0/5");
    checkInvalidateZeroMember(true, "0/0");
    checkInvalidateZeroMember(true, "5/0");

    checkInvalidateZeroMember(true, "00*5");
    checkInvalidateZeroMember(true, "00*00");
    checkInvalidateZeroMember(true, "5*00");
    checkInvalidateZeroMember(true, "00/5");
    checkInvalidateZeroMember(true, "00/00");
    checkInvalidateZeroMember(true, "5/00");

    checkInvalidateZeroMember(true, "00*05");
    checkInvalidateZeroMember(true, "00*00");
    checkInvalidateZeroMember(true, "05*00");
    checkInvalidateZeroMember(true, "00/05");
    checkInvalidateZeroMember(true, "05/00");


    checkInvalidateZeroMember(true, "10+5-4*0");
    checkInvalidateZeroMember(true, "10+5-4*00");
    checkInvalidateZeroMember(true, "10+5-4/0");
    checkInvalidateZeroMember(true, "10+5-4/00");
    checkInvalidateZeroMember(true, "0/10+5-4*10");
    checkInvalidateZeroMember(true, "00/10+5-4*100");
    checkInvalidateZeroMember(true, "0*10+5-4/10");
    checkInvalidateZeroMember(true, "00*10+5-4/100");
  }

  private void checkInvalidateZeroMember(boolean expected, String expression)
  {
    // Logs PASSED or FAILED under the ZERO MEMBER tag without throwing, so every case runs.
    if (invalidateZeroMember(expression) == expected)
    {
      Log.d("ZERO MEMBER", "PASSED");
    }
    else
    {
      Log.d("ZERO MEMBER", "FAILED");
    }
  }

  //================================
  // Protected types
  // Zero Filter Regular Expression
  protected static final int ZeroMemberInputParenthesis = (-1);
  /**
   * Inputs are 256 shifted left by 0 to 5, giving 256 to 8192, which keeps them above every state
   * code so input plus state never collides. The builder's bitwise OR gives the same key as the
   * lookup's addition.
   */
  protected static final int ZeroMemberInputDigit0 = 256;
  protected static final int ZeroMemberInputDigit1to9 = (256 << 1);
  protected static final int ZeroMemberInputOperatorPlus = (256 << 2);
  protected static final int ZeroMemberInputOperatorMinus = (256 << 3);
  protected static final int ZeroMemberInputOperatorMultOrDiv = (256 << 4);
  protected static final int ZeroMemberInputEnd = (256 << 5);

  // States
  protected static final int ZeroMemberStateInitial = 1;
  /**
   * EndOK and EndKO have no outgoing entries. EndOK is reached only through the End input, and
   * reaching EndKO stops the scan.
   */
  protected static final int ZeroMemberStateEndOK = 2;
  protected static final int ZeroMemberStateEndKO = 4;
  protected static final int ZeroMemberStateAllCeroPre = 8;
  protected static final int ZeroMemberStateAllCeroPost = 16;
  protected static final int ZeroMemberStateOperatorOK = 32;
  protected static final int ZeroMemberStateNonCero = 64;

  //================================
  // Protected Properties
  // Zero Filter Regular Expression Automaton
  protected HashMap<Integer, Integer> zmAutomaton_ = new HashMap<Integer, Integer>();
}
