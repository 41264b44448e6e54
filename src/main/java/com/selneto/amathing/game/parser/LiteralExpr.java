/*
 * Holds a fixed number as an expression leaf; value() returns it unchanged.
 */
package com.selneto.amathing.game.parser;

class LiteralExpr extends Expr
{

    double value;

    LiteralExpr(double v)
    {
        value = v;
    }

    @Override
    public double value()
    {
        return value;
    }
}
