/*
 * Checks Expression's parsing rules through value(), which parses a text and returns getValue as a
 * double. One run also feeds tiles to an ExpressionValidator one by one. Integer.MIN_VALUE is the
 * value of text that fails to parse.
 */
package com.selneto.amathing.game.engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The parser's rules, through the expressions the engine builds from tiles. */
public class ExpressionTest {

    private static double value(String text) {
        return new Expression(text).getValue();
    }

    @Test
    public void precedenceAndDivision() {
        // Multiplication and division bind first: 1 + 5 - 40 = -34.
        assertEquals(-34, value("10/10+5-4*10"), 0);
        // 8/5 gives 1.6, not 1, so the result is -2.4; the delta allows for double rounding.
        assertEquals(-2.4, value("8/5-4"), 1e-9);
        assertEquals(2, value("(3+1)/2"), 0);
    }

    @Test
    public void negativeTilesAndUnaryMinus() {
        assertEquals(9, value("5-(-4)"), 0);
        // 50 / -(-4) = 50 / 4 = 12.5, so a unary minus may follow an operator.
        assertEquals(12.5, value("50/-(-4)"), 0);
        // Leading zeros are dropped: -10 + 45.
        assertEquals(35, value("-00010+45"), 0);
        // A negative tile followed by digits is one negative number
        ExpressionValidator validator = new ExpressionValidator();
        Expression expression = null;
        for (String tile : new String[] { "-1", "0", "+", "4", "5", "e" })
            expression = validator.nextInput(tile);
        // The validator wraps the negative number it built in parentheses.
        assertEquals("(-10)+45", expression.getText());
        assertEquals(35, expression.getValue(), 0);
    }

    @Test
    public void rejectedTextHasNoValue() {
        // An empty text, a trailing operator, an unclosed bracket and a comparison all have no
        // value.
        assertEquals(Integer.MIN_VALUE, value(""), 0);
        assertEquals(Integer.MIN_VALUE, value("3+"), 0);
        assertEquals(Integer.MIN_VALUE, value("(3+4"), 0);
        assertEquals(Integer.MIN_VALUE, value("3=3"), 0);
    }
}
