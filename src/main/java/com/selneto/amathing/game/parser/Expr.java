package com.selneto.amathing.game.parser;

/**
 * Node of a parsed arithmetic expression.
 */
public abstract class Expr
{
    /**
     * Values are doubles, so a division can give a non-integer result.
     */
    public abstract double value();
}
