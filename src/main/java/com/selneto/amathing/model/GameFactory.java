/*
 * Builds game state in two ways: random levels drawn from per-level weight tables, and fixed
 * puzzles read from XML. The static tables are filled lazily by initializeRandomValues, which each
 * random entry point calls first, and are keyed by level number 1 to 20. createRandom fills a
 * board tile by tile through createTile, then copies the level's move counts, move parameters and
 * objectives into a GameSnapshot. createFromXML runs the inner SAX handler over a key/value
 * document; the handler fills a PuzzleGame and passes the collected board text to createFromCSV
 * for an 8x8 board.
 */
package com.selneto.amathing.model;

import android.util.Log;

import com.selneto.amathing.model.Movements.MovementParam;
import com.selneto.amathing.model.Movements.MovementType;
import com.selneto.amathing.model.Objectives.ObjectiveType;
import com.selneto.amathing.tools.ToolManager;
import com.selneto.amathing.tools.ToolMoreUndos;

import static com.selneto.amathing.tools.ToolManager.ToolType.TOOL_MORE_UNDOS;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Random;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class GameFactory
{
	/**
	 * Builds the tables first so the count is never read from a null map; with the twenty rows
	 * declared below it returns 20.
	 */
	public static int getTotalRandomLevels()
	{
		initializeRandomValues();
		return typeProbabilities_.size();
	}

	protected static final String TAG = "GameFactory";

	/**
	 * Shared generator, created as the last step of initializeRandomValues, so it is null until
	 * that has run once.
	 */
	protected static Random random_;
	
	/**
	 * Per-level tables, all keyed by level number and filled by the DECLARE_* helpers. A level
	 * with no row makes the outer get return null, and the chained get that follows then throws
	 * NullPointerException.
	 */
	protected static HashMap< Integer, TileModifierProbs > modifierProbabilities_;
	protected static HashMap< Integer, MovementsInitial > movementsInitial_;
	protected static HashMap< Integer, MovementParamsInitial > movementParamsInitial_;
	protected static HashMap< Integer, ObjectivesInitial > objectivesInitial_;
	protected static HashMap< Integer, ObjectivesParamsInitial > objectivesParamsInitial_;
	protected static HashMap< Integer, TileTypeProbs > typeProbabilities_;

	/**
	 * Weight per modifier for one level, in percent; every row declared below sums to 100.
	 */
	protected static class TileModifierProbs extends HashMap< Tile.TileModifier, Float > {};

	/**
	 * Starting count per movement type for one level; the three maps after it hold move
	 * parameters, objective counts and objective parameters the same way.
	 */
	protected static class MovementsInitial extends HashMap< Movements.MovementType, Integer > {};
	protected static class MovementParamsInitial extends HashMap< Movements.MovementParam, Integer > {};
	protected static class ObjectivesInitial extends HashMap< Objectives.ObjectiveType, Integer > {};
	protected static class ObjectivesParamsInitial extends HashMap< Objectives.ObjectiveParam, Integer > {};

	/**
	 * Weight per tile type for one level, in percent; every row declared below sums to 100, which
	 * matches the 0 to 100 draw in createTile.
	 */
	protected static class TileTypeProbs extends HashMap< Tile.TileType, Float > {};

	/**
	 * Runs its body once: later calls see a non-null typeProbabilities_ and return at once.
	 * Because only that one field is tested, the other tables and random_ are taken as built
	 * whenever it is non-null.
	 */
	protected static void initializeRandomValues()
	{		
		if ( typeProbabilities_ == null )
		{
			// Each row sums to 100, e.g. level 1 gives 10+8+8+3+1+0+0+70+0 = 100 and level 20
			// gives 6+4+4+7+6+2+3+64+4 = 100.
			typeProbabilities_ = new HashMap< Integer, TileTypeProbs >();

			//								Level	equ	sum	sub	mul	div	wildcard	dummy	1digit	2digits	
			DECLARE_PROBABILITIES_TYPE(	1,		10,	8,	8,	3, 	1,	0.0f,	0.0f,	70, 	0.0f	) ; //1.42857143
			DECLARE_PROBABILITIES_TYPE(	2,		10,	8,	8,	3, 	2,	0.0f,	0.0f,	69, 	0.0f	) ; //1.44927536	
			DECLARE_PROBABILITIES_TYPE(	3,		10,	8,	8,	3, 	2,	5.0f,	0.0f,	64, 	0.0f	) ; //1.5625	
			DECLARE_PROBABILITIES_TYPE(	4,		10,	8,	8,	3, 	2,	5.0f,	0.0f,	64, 	0.0f	) ; //1.5625	
			DECLARE_PROBABILITIES_TYPE(	5,		9,	8,	8,	3, 	3,	5.0f, 	0.0f,	64, 	0.0f	) ; //1.5625	
			DECLARE_PROBABILITIES_TYPE(	6,		9,	7,	7,	4, 	3,	5.0f,	0.0f,	65, 	0.0f	) ; //1.53846154
			DECLARE_PROBABILITIES_TYPE(	7,		9,	7,	7,	4, 	3,	4.0f, 	0.0f,	66, 	0.0f	) ; //1.51515152
			DECLARE_PROBABILITIES_TYPE(	8,		9,	7,	7,	4, 	3,	4.0f, 	0.0f,	65, 	1.0f	) ; //1.53846154
			DECLARE_PROBABILITIES_TYPE(	9,		8,	7,	7,	4, 	4,	4.0f, 	0.0f,	65, 	1.0f	) ; //1.53846154
			DECLARE_PROBABILITIES_TYPE(	10,		8,	7,	7,	5, 	4,	4.0f, 	0.0f,	64, 	1.0f	) ; //1.5625	
			DECLARE_PROBABILITIES_TYPE(	11,		8,	6,	6,	5, 	4,	3.0f, 	1.0f,	65, 	2.0f	) ; //1.53846154
			DECLARE_PROBABILITIES_TYPE(	12,		8,	6,	6,	5, 	4,	3.0f, 	1.0f,	65, 	2.0f	) ; //1.53846154
			DECLARE_PROBABILITIES_TYPE(	13,		7, 	6,	6,	5, 	5,	3.0f, 	1.0f,	65, 	2.0f	) ; //1.53846154
			DECLARE_PROBABILITIES_TYPE(	14,		7,	6,	6,	6, 	5,	3.0f, 	2.0f,	63, 	2.0f	) ; //1.58730159
			DECLARE_PROBABILITIES_TYPE(	15,		7,	6,	6,	6, 	5,	2.0f, 	2.0f,	63, 	3.0f	) ; //1.58730159
			DECLARE_PROBABILITIES_TYPE(	16,		7,	5,	5,	6, 	5,	2.0f, 	2.0f,	65, 	3.0f	) ; //1.53846154
			DECLARE_PROBABILITIES_TYPE(	17,		6,	5,	5,	6, 	6,	2.0f, 	2.0f,	65, 	3.0f	) ; //1.53846154
			DECLARE_PROBABILITIES_TYPE(	18,		6, 	5,	5,	7, 	6,	2.0f, 	3.0f,	62, 	4.0f	) ; //1.6129
			DECLARE_PROBABILITIES_TYPE(	19, 	6,	5,	5,	7, 	6,	2.0f, 	3.0f,	62, 	4.0f	) ; //1.6129
			DECLARE_PROBABILITIES_TYPE(	20,		6,	4,	4,	7, 	6,	2.0f, 	3.0f,	64, 	4.0f	) ; //1.5625	

			// Rows also sum to 100, e.g. level 9 gives 87+4+2+4+3 = 100. The wildcard column only
			// moves weight to no modifier, since createTile turns a rolled wildcard modifier into
			// none.
			modifierProbabilities_ = new HashMap< Integer, TileModifierProbs >();
			//								Level		none	wildcard	electrified	stuck	x2	x3	x4	bomb	
			DECLARE_PROBABILITIES_MODIFIERS(	1,		100.0f,	0.0f,	0.0f,	0.0f,	0.0f,	0.0f,	0.0f,		0.0f	);	
			DECLARE_PROBABILITIES_MODIFIERS(	2,		100.0f,	0.0f,	0.0f,	0.0f,	0.0f,	0.0f,	0.0f,		0.0f	);														
			DECLARE_PROBABILITIES_MODIFIERS(	3,		95.0f,	5.0f,	0.0f,	0.0f,	0.0f,	0.0f,	0.0f,		0.0f	);															
			DECLARE_PROBABILITIES_MODIFIERS(	4,		95.0f,	5.0f,	0.0f,	0.0f,	0.0f,	0.0f,	0.0f,		0.0f	);															
			DECLARE_PROBABILITIES_MODIFIERS(	5,		91.0f,	5.0f,	4.0f,	0.0f,	0.0f,	0.0f,	0.0f,		0.0f	);														
			DECLARE_PROBABILITIES_MODIFIERS(	6,		91.0f,	5.0f,	4.0f,	0.0f,	0.0f,	0.0f,	0.0f,		0.0f	);														
			DECLARE_PROBABILITIES_MODIFIERS(	7,		94.0f,	4.0f,	2.0f,	0.0f,	0.0f,	0.0f,	0.0f,		0.0f	);															
			DECLARE_PROBABILITIES_MODIFIERS(	8,		94.0f,	4.0f,	2.0f,	0.0f,	0.0f,	0.0f,	0.0f,		0.0f	);															
			DECLARE_PROBABILITIES_MODIFIERS(	9,		87.0f,	4.0f,	2.0f,	4.0f,	3.0f,	0.0f,	0.0f,		0.0f	);														
			DECLARE_PROBABILITIES_MODIFIERS(	10,		89.0f,	4.0f,	2.0f,	4.0f,	1.0f,	0.0f,	0.0f,		0.0f	);														
			DECLARE_PROBABILITIES_MODIFIERS(	11,		89.0f,	3.0f,	3.0f,	2.0f,	0.0f,	3.0f,	0.0f,		0.0f	);														
			DECLARE_PROBABILITIES_MODIFIERS(	12,		90.0f,	3.0f,	3.0f,	2.0f,	1.0f,	1.0f,	0.0f,		0.0f	);														
			DECLARE_PROBABILITIES_MODIFIERS(	13,		89.0f,	3.0f,	3.0f,	2.0f,	0.0f,	0.0f,	3.0f,		0.0f	);														
			DECLARE_PROBABILITIES_MODIFIERS(	14,		87.0f,	3.0f,	3.0f,	3.0f,	2.0f,	1.0f,	1.0f,		0.0f	);														
			DECLARE_PROBABILITIES_MODIFIERS(	15,		87.0f,	2.0f,	4.0f,	3.0f,	2.0f,	1.0f,	1.0f,		0.0f	);														
			DECLARE_PROBABILITIES_MODIFIERS(	16,		87.0f,	2.0f,	4.0f,	3.0f,	2.0f,	1.0f,	1.0f,		0.0f	);														
			DECLARE_PROBABILITIES_MODIFIERS(	17, 		86.0f,	2.0f,	4.0f,	4.0f,	2.0f,	1.0f,	1.0f,		0.0f	);														
			DECLARE_PROBABILITIES_MODIFIERS(	18,		85.0f,	2.0f,	4.0f,	4.0f,	2.0f,	2.0f,	1.0f,		0.0f	);														
			DECLARE_PROBABILITIES_MODIFIERS(	19,		83.0f,	2.0f,	5.0f,	4.0f,	2.0f,	2.0f,	2.0f,		0.0f	);														
			DECLARE_PROBABILITIES_MODIFIERS(	20,		82.0f,	2.0f,	5.0f,	5.0f,	2.0f,	2.0f,	2.0f,		0.0f	);														

			// A single DECLARE_MOVEMENTS row writes to all four of these maps for its level, so
			// all four must exist before the first row.
			movementsInitial_ = new HashMap< Integer, MovementsInitial >();		
			movementParamsInitial_ = new HashMap< Integer, MovementParamsInitial >();
			objectivesInitial_ = new HashMap< Integer, ObjectivesInitial >();
			objectivesParamsInitial_ = new HashMap< Integer, ObjectivesParamsInitial >();

			//						Level	exchanges	flips	drags	teleports	fusions	undos	NumExchangePts	numExchanges	NumSpecialPts	NumSpecial	equalities	cascades	eqLenght
			DECLARE_MOVEMENTS(	1,		10, 			0, 		0,			0,		0, 		3, 		30, 			5,				0,		 		0,			3,			0, 			3	);
			DECLARE_MOVEMENTS(	2,		10, 			0, 		0,			0,		0, 		3, 		30, 			5,				0,		 		0,			5,			0, 			3	);
			DECLARE_MOVEMENTS(	3,		5, 				5, 		0,			0,		0, 		3, 		30, 			5,				60,		 		1,			3,			0, 			3	);
			DECLARE_MOVEMENTS(	4,		5, 				5, 		0,			0,		0, 		3, 		30, 			5,				60,		 		1,			5,			0, 			3	);
			DECLARE_MOVEMENTS(	5,		3, 				2, 		5,			0,		0, 		3, 		30, 			5,				60,		 		1,			3,			0, 			3	);
			DECLARE_MOVEMENTS(	6,		3, 				2, 		5,			0,		0, 		3, 		40, 			5,				80,		 		1,			5,			0, 			3	);
			DECLARE_MOVEMENTS(	7,		3, 				2, 		2,			5,		0, 		3, 		45, 			5,				90,		 		1,			3,			0, 			4	);
			DECLARE_MOVEMENTS(	8,		3, 				2, 		2,			5,		0, 		3, 		45, 			5,				90,		 		1,			5,			0, 			4	);
			DECLARE_MOVEMENTS(	9,		10, 			2, 		2,			2,		0, 		3, 		45, 			5,				90,		 		1,			4,			0, 			4	);
			DECLARE_MOVEMENTS(	10,		10, 			2, 		2,			2,		0, 		3, 		45, 			5,				90,		 		1,			6,			0, 			4	);
			DECLARE_MOVEMENTS(	11,		10, 			2, 		2,			2,		5, 		3, 		60, 			5,				120,	 		1,			6,			0, 			4	);
			DECLARE_MOVEMENTS(	12,		10, 			2, 		2,			2,		5, 		3, 		70, 			5,				140,	 		1,			7,			0, 			4	);
			DECLARE_MOVEMENTS(	13,		10, 			2, 		2,			2,		2, 		3, 		70, 			5,				140,	 		1,			7,			0, 			4	);
			DECLARE_MOVEMENTS(	14,		10, 			2, 		2,			2,		2, 		3, 		75, 			5,				150,	 		1,			8,			0, 			4	);
			DECLARE_MOVEMENTS(	15,		10, 			2, 		2,			2,		2, 		3, 		75, 			5,				150,	 		1,			8,			1, 			4	);
			DECLARE_MOVEMENTS(	16,		10, 			2, 		2,			2,		2, 		3, 		75, 			5,				150,	 		1,			9,			1, 			4	);
			DECLARE_MOVEMENTS(	17,		10, 			3, 		3,			3,		3, 		3, 		75, 			5,				150,	 		1,			9,			1, 			5	);
			DECLARE_MOVEMENTS(	18,		10, 			3, 		3,			3,		3, 		3, 		75, 			5,				150,	 		1,			10,			2, 			5	);
			DECLARE_MOVEMENTS(	19,		10, 			3, 		3,			3,		3, 		3, 		80, 			5,				160,	 		1,			10,			2, 			5	);
			DECLARE_MOVEMENTS(	20,		10, 			3, 		3,			3,		3, 		3, 		80, 			5,				160,	 		1,			10,			2, 			5	);
			
			// Unseeded, so random boards differ between runs.
			random_ = new Random();
		}
	}
	
	/**
	 * The level must have a row in the tables (1 to 20). Tiles are drawn independently and placed
	 * row by row, x running fastest.
	 */
	public GameSnapshot createRandom(int level, int cols, int rows)
	{
		initializeRandomValues();
		
		Board board = new Board( cols, rows );
		for ( int y=0; y < rows; ++y )
		{
			for ( int x=0; x < cols; ++x )
			{
				Tile tile = createTile( level );
				board.setTile( tile, x, y );
			}
		}
		
		Movements movements = new Movements();
		// Reads one table entry per MovementType value; DECLARE_MOVEMENTS stores entries for
		// exchange, flip, drag, teleport, fusion and undo.
		for ( MovementType movType : MovementType.values() )
		{
			// The undo count gets the bonus only when canUseTool returns the ordinal of
			// TOOL_MORE_UNDOS; for level 1 that gives 3 + ToolMoreUndos.NUM_OF_UNDOS_ADDED instead
			// of 3.
			if ( ( movType == MovementType.MOVEMENT_TYPE_UNDO ) && 
					( ToolManager.getInstance().canUseTool( 0, TOOL_MORE_UNDOS ) == TOOL_MORE_UNDOS.ordinal() ) )
			{
				movements.setRemaining( movType, movementsInitial_.get( level ).get( movType ) + ToolMoreUndos.NUM_OF_UNDOS_ADDED );
			}
			else
			{
				movements.setRemaining( movType, movementsInitial_.get( level ).get( movType ) );
			}
		}

		// These come from the point and count columns of DECLARE_MOVEMENTS, e.g. level 1 sets
		// NUM_EXCHANGES to 5, POINTS_EXCHANGES to 30 and both special values to 0.
		for ( MovementParam movParam : MovementParam.values() )
		{
			movements.setParameter( movParam, movementParamsInitial_.get( level ).get( movParam ) );
		}
		
		Objectives objectives = new Objectives();
		for ( ObjectiveType objectiveType : ObjectiveType.values() )
		{
			objectives.setObjective( objectiveType, objectivesInitial_.get( level ).get( objectiveType ) );
		}
		// Minimum length is the only objective parameter copied; levels 1 to 6 set it to 3 and
		// levels 17 to 20 to 5.
		objectives.setParam( Objectives.ObjectiveParam.OBJECTIVE_TYPE_MIN_LENGTH, objectivesParamsInitial_.get( level ).get( Objectives.ObjectiveParam.OBJECTIVE_TYPE_MIN_LENGTH ) );
		
		GameSnapshot snapshot = new GameSnapshot();
		snapshot.setBoard( board );
		snapshot.setMovements( movements );
		snapshot.setObjectives( objectives );
		
		return snapshot;
	}

	/**
	 * Draws the type first, then a modifier that depends on that type, then a value only for digit
	 * tiles. The level must have a row in the tables.
	 */
	public Tile createTile(int level)
	{
		initializeRandomValues();
		
		final Tile tile = new Tile();
		
		// Type
		TileTypeProbs typeProbs = typeProbabilities_.get( level );
		// Cumulative walk: a draw in [0,100) is reduced by each type's weight, in TileType
		// declaration order, until it falls below one. With weights 10 then 8, a draw of 12.5
		// passes the first (leaving 2.5) and picks the second. Zero-weight types such as holes are
		// never picked, since the remainder never drops below 0.
		float probicityCheckerType = ( random_.nextFloat() * 100.0f );
		for ( Tile.TileType type : Tile.TileType.values() )
		{
			if ( probicityCheckerType < typeProbs.get( type ) )
			{
				tile.setType( type );
				break;
			}
			probicityCheckerType -= typeProbs.get( type );
		}
		
		// Modifier
		if ( tile.getType() == Tile.TileType.TILE_TYPE_DUMMY ) 
		{
			// Dummy tiles never carry a modifier and skip the draw.
			tile.setModifier( Tile.TileModifier.TILE_MODIFIER_NONE );
		}
		else if ( tile.getType() != Tile.TileType.TILE_TYPE_WILDCARD )
		{
			TileModifierProbs modifierProbs = modifierProbabilities_.get( level );
			
			// Same cumulative walk as for types, over Tile.TileModifier.values() in declaration
			// order.
			float probicityCheckerModif = ( random_.nextFloat() * 100.0f );
			for ( Tile.TileModifier modif : Tile.TileModifier.values() )
			{
				if ( probicityCheckerModif < modifierProbs.get( modif ) )
				{
					// A rolled wildcard modifier becomes none, so only wildcard-type tiles carry
					// it; at level 3 a digit or operator tile therefore gets none with 95+5 = 100%
					// odds.
					if ( modif == Tile.TileModifier.TILE_MODIFIER_WILDCARD ) {
						modif = Tile.TileModifier.TILE_MODIFIER_NONE;
					}
					tile.setModifier( modif );
					break;
				}
				probicityCheckerModif -= modifierProbs.get( modif );
			}
		}
		else
		{
			// Wildcard-type tiles always get the wildcard modifier, without a draw.
			tile.setModifier( Tile.TileModifier.TILE_MODIFIER_WILDCARD );
		}
		
		// Value
		if ( tile.getType() == Tile.TileType.TILE_TYPE_1DIGIT )
		{
			// One-digit tiles take 0 to 9; other types apart from two-digit tiles get no value
			// here.
			tile.setValue( random_.nextInt(10) );
		}
		else if ( tile.getType() == Tile.TileType.TILE_TYPE_2DIGITS )
		{
			// nextInt(90) yields 0 to 89, so two-digit values run from 10 to 99.
			tile.setValue( 10 + random_.nextInt(90) );
		}
		
		return tile;
	}
	
	/**
	 * Creates the level's map on first use and then overwrites its entries, so declaring a level
	 * twice keeps the last row. Holes are always stored with weight 0, so createTile finds an
	 * entry for them and never selects them.
	 */
	protected static void DECLARE_PROBABILITIES_TYPE(	int level,  
														float equals,
														float sum,
														float sub,
														float mult,
														float div,
														float wildcard,
														float dummy, 
														float oneDigit,
														float twoDigits)
	{
		if ( typeProbabilities_.get( level ) == null )
		{
			typeProbabilities_.put( level, new TileTypeProbs() );
		}
		TileTypeProbs levelProbs = typeProbabilities_.get( level );

		levelProbs.put( Tile.TileType.TILE_TYPE_EQUALS, 	equals );
		levelProbs.put( Tile.TileType.TILE_TYPE_SUM, 		sum );
		levelProbs.put( Tile.TileType.TILE_TYPE_SUB, 		sub );
		levelProbs.put( Tile.TileType.TILE_TYPE_MULT, 		mult );
		levelProbs.put( Tile.TileType.TILE_TYPE_DIV, 		div );
		levelProbs.put( Tile.TileType.TILE_TYPE_WILDCARD, 	wildcard );
		levelProbs.put( Tile.TileType.TILE_TYPE_DUMMY, 		dummy );
		levelProbs.put( Tile.TileType.TILE_TYPE_1DIGIT, 		oneDigit );
		levelProbs.put( Tile.TileType.TILE_TYPE_2DIGITS, 	twoDigits );
		levelProbs.put( Tile.TileType.TILE_TYPE_HOLE, 		0.0f );
	}
	
	/**
	 * Same create-then-put pattern as the type helper, one entry per stored modifier column.
	 */
	protected static void DECLARE_PROBABILITIES_MODIFIERS(	int level, 
															float none, 
															float wildcard, 
															float electrified, 
															float stuck, 
															float x2, 
															float x3, 
															float x4, 
															float bomb)
	{
		if ( modifierProbabilities_.get( level ) == null )
		{
			modifierProbabilities_.put( level, new TileModifierProbs() );
		}
		TileModifierProbs levelProbs = modifierProbabilities_.get( level );

		levelProbs.put( Tile.TileModifier.TILE_MODIFIER_NONE				, none );
		levelProbs.put( Tile.TileModifier.TILE_MODIFIER_WILDCARD			, wildcard );
		levelProbs.put( Tile.TileModifier.TILE_MODIFIER_ELECTRIFIED		, electrified );
		levelProbs.put( Tile.TileModifier.TILE_MODIFIER_STUCK				, stuck );
		levelProbs.put( Tile.TileModifier.TILE_MODIFIER_X2				, x2 );
		levelProbs.put( Tile.TileModifier.TILE_MODIFIER_X3				, x3 );
		levelProbs.put( Tile.TileModifier.TILE_MODIFIER_X4				, x4 );
	}
	
	/**
	 * One row feeds four tables: move counts, move parameters, objective counts and minimum
	 * expression length. Points come before counts in the argument list (numExchangePts before
	 * numExchanges, numSpecialPts before numSpecial), while the map keys pair them by name, so
	 * keep the table columns in that order.
	 */
	protected static void DECLARE_MOVEMENTS(	int level,

												int exchanges, 
												int flips, 
												int drags, 
												int teleports, 
												int fusions, 
												int undos,
												
												int numExchangePts, 
												int numExchanges, 
												int numSpecialPts, 
												int numSpecial, 
												
												int equalities,
												int cascades,
												int equalityLength
				)
	{
		if ( movementsInitial_.get( level ) == null )
		{
			movementsInitial_.put( level, new MovementsInitial() );
		}
		MovementsInitial levelMovements = movementsInitial_.get( level );

		levelMovements.put( Movements.MovementType.MOVEMENT_TYPE_EXCHANGE	, exchanges );
		levelMovements.put( Movements.MovementType.MOVEMENT_TYPE_FLIP		, flips );
		levelMovements.put( Movements.MovementType.MOVEMENT_TYPE_DRAG		, drags );
		levelMovements.put( Movements.MovementType.MOVEMENT_TYPE_TELEPORT	, teleports );
		levelMovements.put( Movements.MovementType.MOVEMENT_TYPE_FUSION		, fusions );
		levelMovements.put( Movements.MovementType.MOVEMENT_TYPE_UNDO		, undos );

		if ( movementParamsInitial_.get( level ) == null )
		{
			movementParamsInitial_.put( level, new MovementParamsInitial() );
		}
		MovementParamsInitial levelParams = movementParamsInitial_.get( level );
		
		levelParams.put( Movements.MovementParam.MOVEMENT_PARAM_NUM_EXCHANGES		, numExchanges );
		levelParams.put( Movements.MovementParam.MOVEMENT_PARAM_NUM_SPECIAL		, numSpecial );
		levelParams.put( Movements.MovementParam.MOVEMENT_PARAM_POINTS_EXCHANGES	, numExchangePts );
		levelParams.put( Movements.MovementParam.MOVEMENT_PARAM_POINTS_SPECIAL		, numSpecialPts );
		
		if ( objectivesInitial_.get( level ) == null )
		{
			objectivesInitial_.put( level, new ObjectivesInitial() );
		}
		ObjectivesInitial levelObjectives = objectivesInitial_.get( level );
		
		levelObjectives.put( Objectives.ObjectiveType.OBJECTIVE_TYPE_EQUALITIES	, 	equalities );
		levelObjectives.put( Objectives.ObjectiveType.OBJECTIVE_TYPE_CASCADES	, 	cascades );
		
		if ( objectivesParamsInitial_.get( level ) == null )
		{
			objectivesParamsInitial_.put( level, new ObjectivesParamsInitial() );
		}
		ObjectivesParamsInitial levelObjectiveParams = objectivesParamsInitial_.get( level );
	
		levelObjectiveParams.put( Objectives.ObjectiveParam.OBJECTIVE_TYPE_MIN_LENGTH, 	equalityLength );		
	}
	
	/**
	 * Identifies which XML key is being read; PARAM_UNKNOWN marks a key whose value is to be
	 * skipped.
	 */
	protected enum GameXmlParams {
		PARAM_UNKNOWN,
		PARAM_EQUALITIES_OBJECTIVE,
		PARAM_MIN_EQUALITY_LENGTH,
		PARAM_CASCADES_OBJECTIVE,
		PARAM_ALLOWED_EXCHANGES,
		PARAM_ALLOWED_DRAGS,
		PARAM_ALLOWED_TELEPORTS,
		PARAM_ALLOWED_FUSIONS,
		PARAM_ALLOWED_FLIPS,
		PARAM_ALLOWED_UNDOS,
		PARAM_DIFFICULTY,
		PARAM_STATUS,
		PARAM_BOARD,
		PARAM_DESCRIPTION,
		PARAM_TUTORIAL_WHEN_STARTING,
		PARAM_HINTS_XY,
		PARAM_SIGNATURE,
		PARAM_REQUIRED_PRODUCT
	};
	
	/**
	 * Non-static inner class, so it needs a GameFactory instance, which createFromXML supplies and
	 * whose createFromCSV it calls. While currentParam_ is null, the next non-blank text is read
	 * as a key name; the text after that is the key's value.
	 */
	public class GameXmlProcessor extends DefaultHandler
	{
		//===========================================================
		// Fields
		//===========================================================

		private PuzzleGame game_;
		/**
		 * Board and hint lines arrive over several text events and are used only when their
		 * closing element ends.
		 */
		protected String boardDef_;
		protected String hintsDef_;
		/**
		 * Null means the next text is a key name; non-null means the next text is that key's
		 * value.
		 */
		protected GameXmlParams currentParam_;
		
		public PuzzleGame getData() {
			return game_;
		}

		@Override
		public void startDocument() throws SAXException {
			// Fresh game and empty buffers at each document start, so state from an earlier parse
			// never carries over.
			game_ = new PuzzleGame();
			boardDef_ = "";
			hintsDef_ = "";
		}

		@Override
		public void endDocument() throws SAXException {
			// Runs after every key, so it replaces any allowedUndos value from the file: parsed
			// puzzles always get Integer.MAX_VALUE undos. checkSignature runs only once every
			// field has been set.
			game_.getMovements().setRemaining( Movements.MovementType.MOVEMENT_TYPE_UNDO, Integer.MAX_VALUE );
			game_.checkSignature();
		}
		
		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
			// A key element drops any pending parameter, so a key whose value never came cannot
			// swallow the next key's name.
			if (localName.equals("key"))
			{
				currentParam_ = null;
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			//If the current parameter is the board definition and we reach the end...
			if ( ( currentParam_ == GameXmlParams.PARAM_BOARD ) && ( localName.equals("string" ) ) )
			{
				// boardDef_ starts with a newline because every chunk is prefixed with one; the
				// board is always built as 8 by 8 here, whatever the text holds.
				game_.setBoardString( boardDef_ );
				game_.setBoard( createFromCSV( 8, 8, boardDef_ ) );
				currentParam_ = null;
			}
			else if ( ( currentParam_ == GameXmlParams.PARAM_HINTS_XY ) && ( localName.equals("array") ) )
			{
				// Each hint was appended after a newline, so the first split entry is empty; blank
				// entries are skipped.
				String[] hints = hintsDef_.split( "\n" );
				for (String hint : hints) 
				{
					if ( hint.trim().length() != 0 )
						game_.addHint( hint );
				}
				currentParam_ = null;
			}
		}
		
		@Override
		public void characters(char ch[], int start, int length) 
		{
			{
				// Trimmed per event, so whitespace between elements is dropped and indentation
				// never reaches a value.
				String chars = new String(ch, start, length);
				chars = chars.trim();
				
				if ( chars.length() == 0)
					return; // ignore white space
				
				// Key names must match exactly; minExpressionLength and minEqualityLength select
				// the same parameter.
				if ( currentParam_ == null )
				{
					if ( chars.equals( "equalitiesObjective" ) )
						currentParam_ = GameXmlParams.PARAM_EQUALITIES_OBJECTIVE;
					else if ( chars.equals( "cascadesObjective" ) )
						currentParam_ = GameXmlParams.PARAM_CASCADES_OBJECTIVE;
					else if ( chars.equals( "minExpressionLength" ) || chars.equals( "minEqualityLength" ) )
						currentParam_ = GameXmlParams.PARAM_MIN_EQUALITY_LENGTH;
					else if ( chars.equals( "allowedExchanges" ) )
						currentParam_ = GameXmlParams.PARAM_ALLOWED_EXCHANGES;
					else if ( chars.equals( "allowedDrags" ) )
						currentParam_ = GameXmlParams.PARAM_ALLOWED_DRAGS;
					else if ( chars.equals( "allowedTeleports" ) )
						currentParam_ = GameXmlParams.PARAM_ALLOWED_TELEPORTS;
					else if ( chars.equals( "allowedFusions" ) )
						currentParam_ = GameXmlParams.PARAM_ALLOWED_FUSIONS;
					else if ( chars.equals( "allowedFlips" ) )
						currentParam_ = GameXmlParams.PARAM_ALLOWED_FLIPS;
					else if ( chars.equals( "allowedUndos" ) )
						currentParam_ = GameXmlParams.PARAM_ALLOWED_UNDOS;
					else if ( chars.equals( "difficulty" ) )
						currentParam_ = GameXmlParams.PARAM_DIFFICULTY;
					else if ( chars.equals( "status" ) )
						currentParam_ = GameXmlParams.PARAM_STATUS;
					else if ( chars.equals( "board" ) )
						currentParam_ = GameXmlParams.PARAM_BOARD;
					else if ( chars.equals( "description" ) )
						currentParam_ = GameXmlParams.PARAM_DESCRIPTION;
					else if ( chars.equals( "tutorialWhenStarting" ) )
						currentParam_ = GameXmlParams.PARAM_TUTORIAL_WHEN_STARTING;
					else if ( chars.equals( "hintsXY" ) )
						currentParam_ = GameXmlParams.PARAM_HINTS_XY;
					else if ( chars.equals( "signature" ) )
						currentParam_ = GameXmlParams.PARAM_SIGNATURE;
					else if ( chars.equals( "requiredProduct" ) )
						currentParam_ = GameXmlParams.PARAM_REQUIRED_PRODUCT;
					else
					{
						// Set non-null so the following value text is consumed and discarded
						// rather than read as a key name.
						currentParam_ = GameXmlParams.PARAM_UNKNOWN;
						// If we get here the current data is wrong somewhere...
						Log.e( TAG, "Unexpected param '"+chars+"'" );
					}
				}
				else
				{
					// Numeric keys go through Integer.parseInt; a non-numeric value throws
					// NumberFormatException, which none of the catch blocks in createFromXML
					// handle. PARAM_STATUS and PARAM_UNKNOWN reach the default case and their
					// values are dropped.
					switch ( currentParam_ )
					{
						case PARAM_EQUALITIES_OBJECTIVE:
							game_.getObjectives().setObjective( Objectives.ObjectiveType.OBJECTIVE_TYPE_EQUALITIES, Integer.parseInt( chars ) );
							break;
						case PARAM_MIN_EQUALITY_LENGTH:
							game_.getObjectives().setParam( Objectives.ObjectiveParam.OBJECTIVE_TYPE_MIN_LENGTH, Integer.parseInt( chars ) );
							break;
						case PARAM_CASCADES_OBJECTIVE:
							game_.getObjectives().setObjective( Objectives.ObjectiveType.OBJECTIVE_TYPE_CASCADES, Integer.parseInt( chars ) );
							break;
						case PARAM_ALLOWED_EXCHANGES:
							game_.getMovements().setRemaining( Movements.MovementType.MOVEMENT_TYPE_EXCHANGE, Integer.parseInt( chars ) );
							break;
						case PARAM_ALLOWED_DRAGS:
							game_.getMovements().setRemaining( Movements.MovementType.MOVEMENT_TYPE_DRAG, Integer.parseInt( chars ) );
							break;
						case PARAM_ALLOWED_TELEPORTS:
							game_.getMovements().setRemaining( Movements.MovementType.MOVEMENT_TYPE_TELEPORT, Integer.parseInt( chars ) );
							break;
						case PARAM_ALLOWED_FUSIONS:
							game_.getMovements().setRemaining( Movements.MovementType.MOVEMENT_TYPE_FUSION, Integer.parseInt( chars ) );
							break;
						case PARAM_ALLOWED_FLIPS:
							game_.getMovements().setRemaining( Movements.MovementType.MOVEMENT_TYPE_FLIP, Integer.parseInt( chars ) );
							break;
						case PARAM_ALLOWED_UNDOS:
							game_.getMovements().setRemaining( Movements.MovementType.MOVEMENT_TYPE_UNDO, Integer.parseInt( chars ) );
							break;
						case PARAM_DIFFICULTY:
							game_.setDifficulty( chars );
							break;
						case PARAM_BOARD:
							// Board text may come as several trimmed lines; each is kept on its
							// own line until endElement sees the closing string element.
							boardDef_ += '\n'+chars;
							break;
						case PARAM_DESCRIPTION:
							game_.setDescription( chars );
							break;
						case PARAM_TUTORIAL_WHEN_STARTING:
							game_.setTutorialWhenStarting( chars );
							break;
						case PARAM_HINTS_XY:
							hintsDef_ += '\n'+chars;
							break;
						case PARAM_SIGNATURE:
							game_.setSignature( chars );
							break;
						case PARAM_REQUIRED_PRODUCT:
							game_.setRequiredProduct( chars );
							break;
						default:
							break;
					}

					// Scalar keys take one value and go back to key mode; board and hints stay
					// active until endElement clears them.
					if ( ( currentParam_ != GameXmlParams.PARAM_BOARD ) && ( currentParam_ != GameXmlParams.PARAM_HINTS_XY ) )
						currentParam_ = null;
				}
			}
		}
	}

	/**
	 * Returns the parsed game, or null after logging when the parser cannot be built, the XML is
	 * malformed or reading fails. The stream is closed in every case, including after a successful
	 * parse, so callers cannot reuse it.
	 */
	public PuzzleGame createFromXML(InputStream xmlFile)
	{
		try 
	     {
			 SAXParserFactory spf = SAXParserFactory.newInstance();
			 SAXParser sp;
			 sp = spf.newSAXParser();
			 XMLReader xr = sp.getXMLReader();
			 // Do not resolve external entities
			 xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			 xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			 // A new handler per call, so no parse state is shared between calls.
			 GameXmlProcessor dataHandler = new GameXmlProcessor();
			 xr.setContentHandler(dataHandler);
			
			 xr.parse(new InputSource(xmlFile));
			
			 // The finally block still closes the stream before this value reaches the caller.
			 return dataHandler.getData();
			
	     } catch (ParserConfigurationException pce) {
	     	Log.e("SAX XML", "sax parse error", pce);
	     } catch (SAXException se) {
	     	Log.e("SAX XML", "sax error", se);
	     } catch (IOException ioe) {
	     	Log.e("SAX XML", "sax parse io error", ioe);
	     }
		 finally //Make sure we close the stream.
		 {
			 try
			 {
			 	xmlFile.close();
			 }
			 catch (Exception e) 
			 {
				 // No problem
			 }
		 }
	     return null;
	}
	
	/**
	 * Places tiles by linear index in text order, at most 64 of them whatever cols and rows are. A
	 * tile count other than cols*rows is only logged, and the board is returned as filled.
	 */
	public Board createFromCSV(int cols, int rows, String strTiles)
	{
		Board board = new Board( cols, rows );
		int location = 0;
		// Adds a space after each comma so empty cells at the end survive: String.split drops
		// trailing empty strings, so "1,+,," gives 2 tokens, while "1, +, , " gives 4.
		strTiles = strTiles.replace( ",", ", " );
		for ( String strTile : strTiles.split(",") )
		{
			// Fixed cap of 64 tiles, the size of the 8x8 board the XML path builds.
			if ( location >= 64 )
				break;
			
			Tile tile = Tile.createFromText( strTile );
			
			board.setTile( tile, location++ );
		}
		
		// location now holds the number of tiles placed, e.g. 64 for a full 8x8 definition.
		if ( location != ( cols * rows ) )
		{
			Log.e( TAG, "Mismatching cols,rows and csv definition. cols(" + cols + ") x rows(" + rows + ") != csv(" + location + ")" );
		}
		
		return board;
	}
}
