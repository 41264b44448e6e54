/*
 * Applies one operator to a single sub-expression when evaluated: value() first evaluates the
 * operand, then uses the stored integer code to choose negation or one java.lang.Math function.
 */
package com.selneto.amathing.game.parser;

class UnaryExpr extends Expr
{

    /**
     * Integer code taken from the fixed set in the switch below; any other code makes value()
     * throw.
     */
    int operator;
    Expr operand;

    UnaryExpr(int rator, Expr exp)
    {
        operator = rator;
        operand = exp;
    }

    @Override
    public double value()
    {
        // The operand is evaluated before the code is checked, so an operand that throws does so
        // even when the code is bad.
        double v = operand.value();
        double ans = 0;

        // operator codes as produced by the parser
        switch (operator)
        {
            case Parser.NEG:
                ans = -v;
                break;
            case 100:
                ans = Math.abs(v);
                break;
            case 111:
                ans = Math.sin(v);
                break;
            case 105:
                ans = Math.cos(v);
                break;
            case 113:
                ans = Math.tan(v);
                break;
            case 108:
                ans = Math.log(v);
                break;
            case 106:
                ans = Math.exp(v);
                break;
            case 112:
                ans = Math.sqrt(v);
                break;
            case 107:
                ans = Math.floor(v);
                break;
            case 104:
                ans = Math.ceil(v);
                break;
            case 110:
                ans = Math.rint(v);
                break;
            case 102:
                ans = Math.asin(v);
                break;
            case 101:
                ans = Math.acos(v);
                break;
            case 103:
                ans = Math.atan(v);
                break;
            // An unknown code throws instead of returning the initial 0.
            default:
                throw new RuntimeException("BUG: bad rator");
        }
        return ans;
    }
}
