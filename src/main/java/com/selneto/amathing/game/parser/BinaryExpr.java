/*
 * Holds an operator character and two subexpressions, evaluates both and combines them; any
 * operator other than +, - and * is treated as division.
 */
package com.selneto.amathing.game.parser;

/**
 * Expression node for the four binary operators, evaluated in double arithmetic.
 */
class BinaryExpr extends Expr
{

    char operator;
    Expr left;
    Expr right;

    BinaryExpr(char rator, Expr l, Expr r)
    {
        operator = rator;
        left = l;
        right = r;
    }

    @Override
    public double value()
    {
        double l = left.value();
        double r = right.value();
        switch (operator)
        {
            case '+':
                return l + r;
            case '-':
                return l - r;
            case '*':
                return l * r;
            default:
                // This is double division, so a zero divisor yields infinity or NaN rather than an
                // exception.
                return l / r;
        }
    }
}
