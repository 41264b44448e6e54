package com.selneto.amathing.game.parser;

/**
 * Thrown when a text is not a well formed expression.
 */
public class SyntaxException extends Exception
{
    public SyntaxException(String message)
    {
        // The messages built by Parser give the character and its position.
        super(message);
    }
}
