/*
 * Named mutable numbers for expressions; make() keeps one instance per name in a static table, so
 * setValue on that instance changes every expression that holds the name.
 */
package com.selneto.amathing.game.parser;

import java.util.Hashtable;

public class Variable extends Expr
{

    private static Hashtable variables = new Hashtable();

    public static synchronized Variable make(String ident)
    {
        Variable v = (Variable) variables.get(ident);
        if (v == null)
        {
            variables.put(ident, v = new Variable(ident));
        }
        return v;
    }
    private String name;
    private double val;

    /**
     * Direct construction does not enter the table; the value starts at 0.
     */
    public Variable(String ident)
    {
        name = ident;
        val = 0;
    }

    public String toString()
    {
        return name;
    }

    public double value()
    {
        return val;
    }

    public void setValue(double v)
    {
        val = v;
    }
}
