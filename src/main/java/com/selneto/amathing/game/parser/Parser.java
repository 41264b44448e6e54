/*
 * Parses a whole string into an Expr tree in one pass, with a shared cursor pos_. sum handles +
 * and -, product handles * and /, and factor handles unary minus, parentheses and runs of digits.
 * As a result * and / bind tighter than + and -, and each level is left-associative. parse rejects
 * any text left unread after the top-level sum.
 */
package com.selneto.amathing.game.parser;

/**
 * Recursive descent parser for the text built from tiles: numbers, + - * /, parentheses and unary
 * minus, with the usual precedence. A negative number is written "(-N)".
 */
public class Parser
{
    /** Operator code of the unary minus in UnaryExpr. */
    static final int NEG = 109;

    public static Expr parse(String text) throws SyntaxException
    {
        Parser parser = new Parser(text);
        Expr expr = parser.sum();
        // Catches trailing text such as the ')' in "2)", where sum stops without an error.
        if (parser.pos_ != text.length())
        {
            throw new SyntaxException("Unexpected '" + text.charAt(parser.pos_) + "' at " + parser.pos_);
        }
        return expr;
    }

    private Parser(String text)
    {
        text_ = text;
        pos_ = 0;
    }

    private Expr sum() throws SyntaxException
    {
        Expr expr = product();
        // The loop nests to the left, so 8-3-2 is (8-3)-2 = 3.
        while (peek() == '+' || peek() == '-')
        {
            char operator = text_.charAt(pos_++);
            expr = new BinaryExpr(operator, expr, product());
        }
        return expr;
    }

    private Expr product() throws SyntaxException
    {
        Expr expr = factor();
        while (peek() == '*' || peek() == '/')
        {
            char operator = text_.charAt(pos_++);
            expr = new BinaryExpr(operator, expr, factor());
        }
        return expr;
    }

    private Expr factor() throws SyntaxException
    {
        char c = peek();
        if (c == '-')
        {
            ++pos_;
            // The recursion allows repeated minus, so "--2" is 2; because unary minus sits in
            // factor, -2*3 is (-2)*3.
            return new UnaryExpr(NEG, factor());
        }
        if (c == '(')
        {
            ++pos_;
            Expr expr = sum();
            if (peek() != ')')
            {
                throw new SyntaxException("Missing ')' at " + pos_);
            }
            ++pos_;
            return expr;
        }
        if (Character.isDigit(c))
        {
            // Only digits are read, so a decimal point ends the number and then fails as
            // unexpected text.
            return new LiteralExpr(Double.parseDouble(number()));
        }
        // At the end of the text peek returns '\0', which is reported as an incomplete expression,
        // as with "2+".
        throw new SyntaxException(pos_ < text_.length() ? "Unexpected '" + c + "' at " + pos_ : "Incomplete expression");
    }

    /** Reads the digits at the current position, possibly none. */
    private String number()
    {
        int start = pos_;
        while (pos_ < text_.length() && Character.isDigit(text_.charAt(pos_)))
        {
            ++pos_;
        }
        return text_.substring(start, pos_);
    }

    private char peek()
    {
        // '\0' marks the end of the text, so the callers need no bounds check.
        return pos_ < text_.length() ? text_.charAt(pos_) : '\0';
    }

    private final String text_;
    private int pos_;
}
