/*
 * Models one board tile: its kind (operator, number, wildcard, dummy or hole), a modifier, a
 * numeric value and a counter. Scoring getters return defaults derived from kind or modifier
 * unless setPoints has replaced the -1 sentinels with overrides. toTextDefinition and
 * createFromText turn a tile into a short text code and back: an optional modifier letter, then an
 * operator, a number or "H". Setters return the tile itself so calls can be chained, as
 * createFromText does.
 */
package com.selneto.amathing.model;

public class Tile {
	
	public enum TileType {TILE_TYPE_EQUALS, TILE_TYPE_SUM, TILE_TYPE_SUB, TILE_TYPE_MULT, TILE_TYPE_DIV,
		TILE_TYPE_WILDCARD, TILE_TYPE_DUMMY, TILE_TYPE_1DIGIT, TILE_TYPE_2DIGITS, TILE_TYPE_HOLE};
	public enum TileModifier {TILE_MODIFIER_NONE, TILE_MODIFIER_WILDCARD,
		TILE_MODIFIER_ELECTRIFIED, TILE_MODIFIER_STUCK, TILE_MODIFIER_X2,
		TILE_MODIFIER_X3, TILE_MODIFIER_X4};
	
	protected static final String TAG = "Tile";
	
	protected TileType type_;
	protected TileModifier modifier_;
	protected int value_;
	/**
	 * The value -1 means no override: each of the three point getters falls back to its default
	 * until setPoints stores another value.
	 */
	protected int pointsDirect_ = -1;
	protected int pointsTimes_ = -1;
	protected int pointsAdded_ = -1;
	/**
	 * Changed one step at a time by addEqualified and removeEqualified, and read through
	 * howManyEqualified.
	 */
	protected int equalified_;
	
	public Tile() {
		type_ = TileType.TILE_TYPE_HOLE;
		modifier_ = TileModifier.TILE_MODIFIER_NONE;
		value_ = 0;
		equalified_ = 0;
	}
	
	/**
	 * Copies kind, modifier, value and counter but not the point overrides, so the copy keeps -1
	 * there and scores with defaults.
	 */
	public Tile(Tile toCopy) {
		type_ = toCopy.type_;
		modifier_ = toCopy.modifier_;
		value_ = toCopy.value_;
		equalified_ = toCopy.equalified_;
	}
	
	public TileType getType() { return type_; }
	public TileModifier getModifier() { return modifier_; }
	public int getValue() { return value_; }
	
	/**
	 * Display text. Compared with getOperator, multiplication shows as "x", division as "÷", and
	 * wildcard, dummy and hole give empty text instead of "e".
	 */
	public String getSymbol() {
		String theSymbol;
		switch (type_)
		{
		case TILE_TYPE_EQUALS:	theSymbol = "="; break;
		case TILE_TYPE_SUM:		theSymbol = "+"; break;
		case TILE_TYPE_SUB:		theSymbol = "-"; break;
		case TILE_TYPE_MULT:	theSymbol = "x"; break;
		case TILE_TYPE_DIV:		theSymbol = "\u00f7"; break;
		case TILE_TYPE_WILDCARD:	theSymbol = ""; break;
		case TILE_TYPE_DUMMY:
			theSymbol = "";
			break;
		case TILE_TYPE_1DIGIT:
			theSymbol = String.valueOf(value_);
			break;
		case TILE_TYPE_2DIGITS:
			theSymbol = String.valueOf(value_);
			break;
		default:
			theSymbol = "";
			break;
		}
		return theSymbol;
	}
	
	/**
	 * Expression-style text: "*" and "/" for the operators, the value's digits for numbers, and
	 * "e" for every other kind.
	 */
	public String getOperator() {
		String theOp;
		switch (type_)
		{
		case TILE_TYPE_EQUALS:	theOp = "="; break;
		case TILE_TYPE_SUM:		theOp = "+"; break;
		case TILE_TYPE_SUB:		theOp = "-"; break;
		case TILE_TYPE_MULT:	theOp = "*"; break;
		case TILE_TYPE_DIV:		theOp = "/"; break;
		case TILE_TYPE_WILDCARD:	theOp = "e"; break;
		case TILE_TYPE_DUMMY:
			theOp = "e";
			break;
		case TILE_TYPE_1DIGIT:
			theOp = String.valueOf(value_);
			break;
		case TILE_TYPE_2DIGITS:
			theOp = String.valueOf(value_);
			break;
		default:
			theOp = "e";
			break;
		}
		return theOp;
	}

	/**
	 * Example: a two-digit tile with no override returns 3; after setPoints(7, -1, -1) it returns
	 * 7, while the multiplier and bonus keep their modifier defaults.
	 */
	public int getPointsDirect() {
		if (pointsDirect_ != -1) return pointsDirect_;
		switch (type_)
		{
		case TILE_TYPE_EQUALS:	return 1;
		case TILE_TYPE_SUM:		return 2;
		case TILE_TYPE_SUB:		return 2;
		case TILE_TYPE_MULT:	return 3;
		case TILE_TYPE_DIV:		return 5;
		case TILE_TYPE_WILDCARD:	return 0;
		case TILE_TYPE_DUMMY:
			return 0;
		case TILE_TYPE_1DIGIT:	return 1;
		case TILE_TYPE_2DIGITS:	return 3;
		default:
			return 0;
		}
	}
	
	/**
	 * Only the X2, X3 and X4 modifiers change the multiplier; electrified, stuck, wildcard and
	 * none all give 1.
	 */
	public int getPointsTimes() {
		if (pointsTimes_ != -1) return pointsTimes_;
		switch (modifier_)
		{
		case TILE_MODIFIER_X2: return 2;
		case TILE_MODIFIER_X3: return 3;
		case TILE_MODIFIER_X4: return 4;
		default:
			break;
		}
		return 1;
	}
	
	/**
	 * Flat bonus: 10 for electrified, 20 for stuck, 0 for any other modifier.
	 */
	public int getPointsAddition() {
		if (pointsAdded_ != -1) return pointsAdded_;
		switch (modifier_)
		{
		case TILE_MODIFIER_ELECTRIFIED: return 10;
		case TILE_MODIFIER_STUCK: return 20;
		default:
			break;
		}
		return 0;
	}
	
	/**
	 * Passing -1 for an argument brings back that getter's default.
	 */
	public Tile setPoints(int direct, int times, int add) {
		pointsDirect_ = direct;
		pointsTimes_ = times;
		pointsAdded_ = add;
		return this;
	}
	
	public int howManyEqualified() { return equalified_; }
	
	public Tile setType(TileType type) { type_ = type; return this; }
	public Tile setModifier(TileModifier modifier) { modifier_ = modifier; return this; }
	public Tile setValue(int value) { value_ = value; return this; }
	
	public Tile addEqualified() { equalified_++; return this; }
	public Tile removeEqualified() { equalified_--; return this; }
	
	/**
	 * Writes the modifier letter first, then the type; createFromText reads this format back.
	 * Dummy and wildcard types add nothing, so a wildcard tile becomes "W"; a plain hole becomes "H".
	 */
	public String toTextDefinition() {
		String def = "";
		switch (modifier_)
		{
		case TILE_MODIFIER_WILDCARD: 		def += "W"; break;
		case TILE_MODIFIER_ELECTRIFIED: 	def += "E"; break;
		case TILE_MODIFIER_STUCK: 		def += "F"; break;
		case TILE_MODIFIER_X2: 			def += "B"; break;
		case TILE_MODIFIER_X3: 			def += "S"; break;
		case TILE_MODIFIER_X4: 			def += "G"; break;
		default:
			break;
		}
		
		switch (type_)
		{
		case TILE_TYPE_DIV:		def += "/"; break;
		case TILE_TYPE_EQUALS:	def += "="; break;
		case TILE_TYPE_MULT:	def += "*"; break;
		case TILE_TYPE_SUB:		def += "-"; break;
		case TILE_TYPE_SUM:		def += "+"; break;
		case TILE_TYPE_1DIGIT:	
		case TILE_TYPE_2DIGITS:
			def += String.valueOf(value_); break;
		case TILE_TYPE_HOLE:	def += "H"; break;
		default:
			break;
		}
		
		return def;
	}
	
	/**
	 * Example "B12": 'B' sets X2 and is stripped, "12" parses to 12, and since |12| is not below
	 * 10 the tile is two-digit. Blank text gives a dummy with no modifier.
	 */
	public static Tile createFromText(String tileDef) {
		
		Tile toExit;
		String theDef = tileDef.trim();
		
		if (theDef.length() == 0) {
			toExit = new Tile().setType(TileType.TILE_TYPE_DUMMY).setModifier(TileModifier.TILE_MODIFIER_NONE);
			return toExit;
		}
		
		// Any text that starts with 'H' yields a plain hole; the rest of the text is ignored.
		if (theDef.charAt(0) == 'H') {
			toExit = new Tile();
			return toExit;
		}
		
		boolean hasModifier = true;
		TileModifier theModifier = TileModifier.TILE_MODIFIER_NONE;
		if (theDef.charAt(0) == 'E') {
			theModifier = TileModifier.TILE_MODIFIER_ELECTRIFIED;
		} else if (theDef.charAt(0) == 'F') {
			theModifier = TileModifier.TILE_MODIFIER_STUCK;
		} else if (theDef.charAt(0) == 'B') {
			theModifier = TileModifier.TILE_MODIFIER_X2;
		} else if (theDef.charAt(0) == 'S') {
			theModifier = TileModifier.TILE_MODIFIER_X3;
		} else if (theDef.charAt(0) == 'G') {
			theModifier = TileModifier.TILE_MODIFIER_X4;
		} else if (theDef.charAt(0) == 'W') {
			theModifier = TileModifier.TILE_MODIFIER_WILDCARD;
		} else {
			hasModifier = false;
		}
		
		if (hasModifier) {
			theDef = theDef.substring(1);
		}
		
		TileType theType;
		int theValue = 0;
		
		// A lone modifier letter leaves nothing to parse: "W" becomes a wildcard and any other
		// letter a dummy, matching toTextDefinition, which writes only the letter for those kinds.
		if (theDef.length() == 0) {
			if (theModifier == TileModifier.TILE_MODIFIER_WILDCARD) {
				theType = TileType.TILE_TYPE_WILDCARD;
			} else {
				theType = TileType.TILE_TYPE_DUMMY;
			}
		} else if (theDef.equals("=")) {
			theType = TileType.TILE_TYPE_EQUALS;
		} else if (theDef.equals("+")) {
			theType = TileType.TILE_TYPE_SUM;
		} else if (theDef.equals("-")) {
			theType = TileType.TILE_TYPE_SUB;
		} else if (theDef.equals("*")) {
			theType = TileType.TILE_TYPE_MULT;
		} else if (theDef.equals("/")) {
			theType = TileType.TILE_TYPE_DIV;
		} else {
			// Any text that is not one of the operators must parse as an integer, or
			// Integer.valueOf throws NumberFormatException.
			theValue = Integer.valueOf(theDef);
			// Math.abs puts negatives in the same bucket, so "-5" becomes a one-digit tile.
			if (Math.abs(theValue) < 10) {
				theType = TileType.TILE_TYPE_1DIGIT;
			} else {
				theType = TileType.TILE_TYPE_2DIGITS;
			}
		}
		
		toExit = new Tile().setType(theType).setModifier(theModifier).setValue(theValue); 
		
		return toExit;
	}
	
}
