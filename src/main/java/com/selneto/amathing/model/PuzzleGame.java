/*
 * Holds one puzzle's data on top of the base game snapshot: board text, required product, hints,
 * description, difficulty and tutorial. Chained setters fill these fields and turn null text into
 * empty strings. Play goes through the inherited objectives: each equality reached is recorded,
 * and the puzzle is done once the objectives report completion. checkSignature hashes the move
 * limits, objective values and puzzle text with MD5 and compares the result with the stored
 * signature, so it reads whatever the setters have stored by the time it is called.
 */
package com.selneto.amathing.model;

import android.content.Context;

import com.selneto.amathing.R;
import com.selneto.amathing.game.engine.Formula;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class PuzzleGame extends GameSnapshot
{
	/**
	 * Set only by checkSignature on a mismatch and never cleared, so a puzzle stays invalid, and
	 * copies inherit the flag.
	 */
	private boolean invalid_ = false;
	protected ArrayList<String> hints_ = new ArrayList<String>();
	protected String tutorialWhenStarting_ = "";
	protected String boardString_ = "";
	protected String requiredProduct_ = "";
	protected String defaultDescription_;
	protected String difficulty_ = "";
	protected String description_ = "";
	/**
	 * Holds the expected hash text; checkSignature passes when the computed hex appears anywhere
	 * inside it.
	 */
	private String signature_;

	/**
	 * Copies the base content, then this class's fields; the strings are immutable, but the hints
	 * list is the same object, so addHint on either snapshot shows in both.
	 */
	@Override
	public GameSnapshot copySnapshot()
	{
		PuzzleGame copy = new PuzzleGame();
		copyContent(copy);
		copy.difficulty_ = difficulty_;
		copy.description_ = description_;
		copy.signature_ = signature_;
		copy.invalid_ = invalid_;
		copy.tutorialWhenStarting_ = tutorialWhenStarting_;
		copy.boardString_ = boardString_;
		copy.requiredProduct_ = requiredProduct_;
		copy.hints_ = hints_;
		return copy;
	}

	public PuzzleGame()
	{
	}

	public PuzzleGame setDifficulty(String difficulty)
	{
		difficulty_ = (difficulty == null) ? "" : difficulty;
		return this;
	}

	public PuzzleGame setDescription(String description)
	{
		description_ = (description == null) ? "" : description;
		return this;
	}

	public PuzzleGame setTutorialWhenStarting(String value)
	{
		tutorialWhenStarting_ = (value == null) ? "" : value;
		return this;
	}

	public PuzzleGame setBoardString(String value)
	{
		boardString_ = (value == null) ? "" : value;
		return this;
	}

	public PuzzleGame setRequiredProduct(String value)
	{
		requiredProduct_ = (value == null) ? "" : value;
		return this;
	}

	/**
	 * Hints keep call order, which is the order checkSignature joins them in; a null hint is not
	 * replaced and is joined as the text "null".
	 */
	public PuzzleGame addHint(String hint)
	{
		hints_.add(hint);
		return this;
	}

	public PuzzleGame setSignature(String signature)
	{
		signature_ = signature;
		return this;
	}

	public String getDifficulty()
	{
		return difficulty_;
	}

	/**
	 * Looks up a string resource named pack_<pack>_puzzle_<level>, so pack "x" at level 3 gives
	 * pack_x_puzzle_3; getIdentifier returns 0 when none exists, and then one of two generic texts
	 * is picked at random, so repeated calls can differ.
	 */
	public String getLocalDescription(Context context, String pack, int level)
	{
		String id = "pack_" + pack + "_puzzle_" + level;
		int identifier = context.getResources().getIdentifier(id, "string", context.getPackageName());
		if(identifier > 0)
		{
			return context.getString(identifier);
		}
		return (new Random().nextInt(2) == 0) ? context.getString(R.string.others_squeeze_your_brain) : context
				.getString(R.string.others_exercise_your_neuron);
	}

	/**
	 * The formula itself is ignored; only the equality objective type is marked as reached.
	 */
	@Override
	public void equalityReached(Formula equality)
	{
		objectives_.reached(Objectives.ObjectiveType.OBJECTIVE_TYPE_EQUALITIES);
	}

	@Override
	public boolean isDone()
	{
		return objectives_.isCompleted();
	}

	public boolean isInvalid()
	{
		return invalid_;
	}

	public ArrayList<String> getHints()
	{
		return hints_;
	}

	/**
	 * New tiles on a puzzle board are dummy tiles with no modifier.
	 */
	@Override
	public Tile createNewTile()
	{
		return new Tile().setType(Tile.TileType.TILE_TYPE_DUMMY).setModifier(Tile.TileModifier.TILE_MODIFIER_NONE);
	}

	// Rebuilds the puzzle parameters into one string and compares its MD5 with the stored signature;
	// on mismatch the puzzle is reset and marked invalid.
	public boolean checkSignature()
	{
        boolean result = false;
        // The order of these parts is part of the signature format. Reordering or adding a field
        // changes every hash. Numbers are written in ASCII digits whatever the device's locale.
        String sigString = String.format(Locale.US, "%d", movements_.getRemaining(Movements.MovementType.MOVEMENT_TYPE_EXCHANGE));
        sigString += String.format(Locale.US, "%d", movements_.getRemaining(Movements.MovementType.MOVEMENT_TYPE_DRAG));
        sigString += String.format(Locale.US, "%d", movements_.getRemaining(Movements.MovementType.MOVEMENT_TYPE_FLIP));
        sigString += String.format(Locale.US, "%d", movements_.getRemaining(Movements.MovementType.MOVEMENT_TYPE_FUSION));
        sigString += String.format(Locale.US, "%d", movements_.getRemaining(Movements.MovementType.MOVEMENT_TYPE_TELEPORT));
        sigString += String.format(Locale.US, "%d", objectives_.getParam(Objectives.ObjectiveParam.OBJECTIVE_TYPE_MIN_LENGTH));
        sigString += String.format(Locale.US, "%d", objectives_.getPending(Objectives.ObjectiveType.OBJECTIVE_TYPE_EQUALITIES));
        sigString += String.format(Locale.US, "%d", objectives_.getPending(Objectives.ObjectiveType.OBJECTIVE_TYPE_CASCADES));
        // Hints are joined with no separator, so ["ab","c"] and ["a","bc"] produce the same text.
        for (String hint : hints_) {
        	sigString += hint;
        }
        if(description_.length() > 0) {
            sigString += description_;
        }

        sigString += boardString_;
        sigString += requiredProduct_;
        sigString += "Number";

        // Line breaks are removed, so text with \r\n or \n endings hashes the same.
        String cSigReplace = sigString.replace("\r", "");
        sigString = cSigReplace.replace("\n", "");
        String cSigMD5 = MD5_Hash(sigString);

        // On a mismatch, moves and objectives are replaced with empty ones. BigInteger hex drops
        // leading zeros, so a digest whose first byte is 0x0f yields 31 characters, not 32.
        if(!signature_.contains(cSigMD5)) {
            signature_ = "";
            movements_ = new Movements();
            objectives_ = new Objectives();
            invalid_ = true;
        }

        if(!invalid_) {
            result = true;
        }
	    return result;
    }

	/**
	 * Returns the MD5 digest of the bytes of s in the platform default charset, written as
	 * lowercase hex from a positive BigInteger.
	 */
	private String MD5_Hash(String s)
	{
		MessageDigest m = null;

		try
		{
			m = MessageDigest.getInstance("MD5");
		}
		catch(NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		m.update(s.getBytes());
		String hash = new BigInteger(1, m.digest()).toString(16);

		return hash;
	}

}
