package com.selneto.amathing.level;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.selneto.amathing.model.GameFactory;
import com.selneto.amathing.store.Security;
import com.selneto.amathing.store.StoreManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Singleton that owns the puzzle packs read from the puzzle_levels table, keyed both by name id
 * and by play order.
 */
public class PuzzleCollection {
	protected enum PuzzlePackXmlParams {
		PARAM_UNKNOWN,
		PARAM_NAMEEN,
		PARAM_STRINGS_FILE
	};
	
	public static final String PUZZLES_FREE_DIR = "puzzles_free";
	public static final String PUZZLES_STORE_DIR = "puzzles_store";
	
	protected static final String TAG = "PuzzleCollection";
	
	/**
	 * Both maps are rebuilt from scratch on every loadPacks() call, so references to old packs go
	 * stale after a purchase or removal.
	 */
	protected HashMap<String, PuzzlePack> packs_;
	protected HashMap<Integer, PuzzlePack> packsByPos_;

	protected static PuzzleCollection instance_;

	protected StatusDatabase db_;
	protected Context context_;
	
    /**
     * Not synchronized, so the first call must come from one thread before any other thread uses
     * the instance.
     */
    public static PuzzleCollection getInstance() {
        if (instance_ == null) {
        	instance_ = new PuzzleCollection();
        }
        
        return instance_;
    }
    
	/**
	 * Must be called before any other method: every other method reads db_ or context_, and the
	 * pack maps stay null until loadPacks() runs.
	 */
	public void setDatabase(StatusDatabase db, Context context) {
		db_ = db;
		context_ = context;
		
		// Do any particular processing necessary to the database on the first
		// run, such as create the game data
		checkFirstRun();
				
		// Load current status from the database (except the current game status,
		// which is loaded by the level creation when the level is started)
		loadPacks();
	}
	
	public int getGameMode() {
		return 1;
	}
	
	public int getNumPacks() {
		return packs_.size();
	}
	
	public PuzzlePack getPackByPos(int position) {
		return packsByPos_.get(position);
	}

	public PuzzlePack getPack(String packName) {
		return packs_.get(packName);
	}
	
	/**
	 * Assumes play orders run 1..n without gaps, since every earlier position is looked up and
	 * dereferenced.
	 */
	public boolean isPackLocked(PuzzlePack pack) {
		// The first pack is always open
		if (pack.getPlayOrder() == 1) {
			return false;
		}
		
		// For all other packs, the previous packs together need at least
		// two solved puzzles per pack, otherwise it is locked
		int dones = 0;
		
		for (int pos = pack.getPlayOrder() - 1; pos >= 1; pos--) {
			PuzzlePack prevPack = packsByPos_.get(pos);
			dones += prevPack.getNumSolved();
		}
		
		// For example, pack 4 needs at least (4 - 1) * 2 = 6 solved puzzles across packs 1 to 3,
		// in any mix.
		if (dones < (pack.getPlayOrder() - 1) * 2) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Safe to call again after each purchase: packs whose product already has rows are skipped, so
	 * no level is inserted twice.
	 */
	public void onProductPurchased() {
		// Process all packs in the puzzles_store folder that are in the list
		// of purchases, skipping those that are already loaded into the db
		String[] packDirs;
		
		try {
			packDirs = context_.getAssets().list(PUZZLES_STORE_DIR);
		} catch (IOException e) {
			return;
		}
		
		HashSet<String> owned = new HashSet<String>();
		Cursor products = StoreManager.getDatabase(context_).queryAllPurchasedItems();
		
		while (products.moveToNext()) {
			// Column 0 holds the stored product id, which is compared below against the encrypted
			// form of each pack's product id.
			owned.add(products.getString(0));	
		}
		
		products.close();
		
		// Store packs are played after the packs already loaded
		int packOrder = getNumPacks() + 1;
		
		for (String pack : packDirs) {
			try {
				InputStream pzzPackIs = context_.getAssets().open(
						String.format("%s/%s/puzzlePack.plist", PUZZLES_STORE_DIR, pack));
				PuzzlePack puzzlePack = createPuzzlePackFromXML(pzzPackIs);
				pzzPackIs.close();
				
				// If the pack doesn't require a product, skip it
				if (puzzlePack != null) {
					// Packs with an empty required product are free and are loaded by
					// checkFirstRun instead.
					if (puzzlePack.getRequiredProduct().length() != 0) {
						// Only add it if it has been purchased
						if (owned.contains(Security.encryptedProductId(puzzlePack.getRequiredProduct(), context_))) {
							// And it is not already in the database
							Cursor result = db_.get().rawQuery(
									"SELECT COUNT(*) " +
									"  FROM puzzle_levels " +
									"WHERE product_id = ?",
									new String [] { puzzlePack.getRequiredProduct() });
							
							if (result.moveToFirst() && result.getInt(0) > 0) {
								// Already in the database
								result.close();
							} else {
								result.close();
								puzzlePack.setPlayOrder(packOrder++);
								createPuzzlesInDatabase(puzzlePack, PUZZLES_STORE_DIR, pack);
							}
						}
					}					
				}
			} catch (IOException e) {
				Log.e(TAG, "Error creating puzzle pack " + pack);
			} catch (Exception e) {
				Log.e(TAG, "Error processing puzzle pack " + pack);
			}
		}
		
		loadPacks();
	}
	
	public void removePurchasedPack(String productId) {
		db_.get().execSQL("DELETE FROM puzzle_levels " +
				"     WHERE product_id = ?", new Object[] { productId });
		
		loadPacks();
	}
	
	/**
	 * Seeds the table only when it is empty, so free packs added to the assets later are not
	 * picked up on an existing install.
	 */
	protected void checkFirstRun() {
		// Check if this is the first time running the app
		Cursor result = db_.get().rawQuery("SELECT COUNT(*) FROM puzzle_levels", new String [0]);
		
		if (result.moveToFirst() && result.getInt(0) > 0) {
			// Not first run
			result.close();
		} else {
			// First run, populate default puzzle pack
			result.close();
			
			// To create the puzzle collections, we need two things:
			// A sequential puzzle number, based on the time they were launched,
			// and a real puzzle number, which translates to the plist within the pack.
			String[] packDirs;
			
			try {
				packDirs = context_.getAssets().list(PUZZLES_FREE_DIR);
			} catch (IOException e1) {
				e1.printStackTrace();
				return;
			}
			
			// Free packs get play orders 1, 2, 3... in the order the asset listing returns their
			// folders.
			int packOrder = 1;
			
			for (String pack : packDirs) {
				try {
					InputStream pzzPackIs = context_.getAssets().open(
							String.format("%s/%s/puzzlePack.plist", PUZZLES_FREE_DIR, pack));
					PuzzlePack puzzlePack = createPuzzlePackFromXML(pzzPackIs);
					pzzPackIs.close();

					// A pack whose plist fails to parse is skipped without taking an order number,
					// so later packs still get consecutive orders.
					if (puzzlePack != null) {
						// Create the pack entries for all the puzzles
						puzzlePack.setPlayOrder(packOrder++);
						createPuzzlesInDatabase(puzzlePack, PUZZLES_FREE_DIR, pack);
					}
				} catch (IOException e) {
					Log.e(TAG, "Error creating puzzle pack " + pack);
				}
			}
		}
	}
	
	/**
	 * The row id is "<nameId>_<level>", and replace() overwrites any row with that id instead of
	 * failing on a duplicate.
	 */
	protected void createPuzzlesInDatabase(PuzzlePack puzzlePack, String puzzlesDir, String packDir) {
		String[] puzzles;
		
		// Check all the puzzle files in the pack
		try {
			puzzles = context_.getAssets().list(puzzlesDir + "/" + packDir);
		} catch (IOException e) {
			return;
		}
		
		// Fast search in the list
		ArrayList<String> puzzlesList = new ArrayList<String>();
		
		for (String puzzle : puzzles) {
			puzzlesList.add(puzzle);
		}
		
		// Run from first to last puzzle file in the pack looking
		// for ones with valid names (this allows the puzzles
		// to come in any order in the folder)
		for (int level = 1;
				 puzzlesList.contains(String.format(Locale.US, "puzzle-%02d.plist", level));
				 level++) {
			ContentValues values = new ContentValues();
			values.put("_id", puzzlePack.getNameId() + "_" + level);
			values.put("pack_id", puzzlePack.getNameId());
			values.put("pack_play_order_id", puzzlePack.getPlayOrder());
			values.put("product_id", puzzlePack.getRequiredProduct());
			values.put("level_number", level);
			values.put("level_file", String.format(Locale.US, "%s/%s/puzzle-%02d.plist", puzzlesDir, packDir, level));
			values.put("level_done", false);
			
			db_.get().replace("puzzle_levels", null, values);
		}					
	}
	
	/**
	 * The query has no ORDER BY, so the order in which levels are added to each pack is not fixed;
	 * lookups go by level number.
	 */
	protected void loadPacks() {
		// Get the list of all the puzzles in the db
		Cursor result = db_.get().rawQuery(
				"SELECT " + "pack_id" + ", " +
					"pack_play_order_id" + ", " +
					"product_id" + ", " +
					"level_number" + ", " +
					"level_file" + ", " +
					"level_done" + "  " +
					"FROM " + "puzzle_levels", new String [0]);

		this.packs_ = new HashMap<String, PuzzlePack>();
		this.packsByPos_ = new HashMap<Integer, PuzzlePack>();
		
		while (result.moveToNext()) {
			String packId = result.getString(result.getColumnIndex("pack_id"));
			
			// All the puzzle records are grouped by pack_id
			PuzzlePack pack = packs_.get(packId);
			
			if (pack == null) {
				pack = new PuzzlePack();
				pack.setDatabase(db_);
				// The display name is set to the stored pack_id, which is already the lower-cased,
				// underscored name id.
				pack.setNameEN(result.getString(result.getColumnIndex("pack_id")));
				pack.setRequiredProduct(result.getString(result.getColumnIndex("product_id")));
				pack.setPlayOrder(result.getInt(result.getColumnIndex("pack_play_order_id")));
				packs_.put(packId, pack);
				packsByPos_.put(pack.getPlayOrder(), pack);
			}
			
			int levelNum = result.getInt(result.getColumnIndex("level_number"));
			boolean done = result.getInt(result.getColumnIndex("level_done")) != 0;
			String levelFile = result.getString(result.getColumnIndex("level_file"));
			pack.addLevel(new PuzzleLevel(
					new GameFactory(),
					packId,
					levelNum,
					levelFile,
					done));
		}
		result.close();
	}

	public void savePackPuzzle(PuzzlePack pack, int puzzle) {
		// The done flag and level number are built into the SQL text; only the pack id is passed
		// as a bound argument.
		db_.get().execSQL(
				"UPDATE " + "puzzle_levels" + 
				"   SET " + "level_done" +
				" = " + (pack.getGameLevel(puzzle).isDone() ? 1 : 0) +
				" WHERE " + "pack_id" + " = ? " +
				"   AND " + "level_number" + " = " + puzzle,
				new Object[] { pack.getNameId() });
	}
	
	/**
	 * Returns null if parsing fails; the caller must also close the stream it passes in.
	 */
	protected PuzzlePack createPuzzlePackFromXML(InputStream is) {
        /* Get a SAXParser from the SAXPArserFactory. */
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp;
        PuzzlePack result = null;
        
		try {
			sp = spf.newSAXParser();
	        /* Get the XMLReader of the SAXParser we created. */
	        XMLReader xr = sp.getXMLReader();
	        /* Create a new ContentHandler and apply it to the XML-Reader*/
	        PuzzlePackXmlProcessor dataHandler = new PuzzlePackXmlProcessor();
	        xr.setContentHandler(dataHandler);
	        
	        /* Parse the xml-data from our plist file. */
	        xr.parse(new InputSource(is));
	        
	        /* Our PuzzlePackXmlProcessor now provides
	         * the parsed data as a PuzzlePack Objects. */
	        result = dataHandler.getData();
	        
		} catch (ParserConfigurationException pce) {
			Log.e( "PUZZLE PACK SAX XML", "sax parse error", pce);
		} catch (SAXException se) {
			Log.e( "PUZZLE PACK SAX XML", "sax error", se);			
		} catch (IOException ioe) {
			Log.e( "PUZZLE PACK SAX XML", "sax parse io error", ioe);
		}
		
		return result;
	}
	
    /**
     * Reads a flat plist in which key and value strings alternate; the element callbacks are
     * ignored and only text content is tracked.
     */
    public class PuzzlePackXmlProcessor extends DefaultHandler {
        // =========================================================== 
        // Fields 
        // =========================================================== 
        
        private PuzzlePack pack_;
        
        protected PuzzlePackXmlParams currentParam_; 
        
        // =========================================================== 
        // Getter & Setter 
        // =========================================================== 
        
        public PuzzlePack getData() {
        	return this.pack_; 
        }
        
        // =========================================================== 
        // Methods 
        // =========================================================== 
        @Override
        public void startDocument() throws SAXException {
        	this.pack_ = new PuzzlePack();
        }
        
        @Override
        public void endDocument() throws SAXException {
        	// Nothing to do
        }
        
        @Override 
        public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        	// no use for the these at the moment..
        }
        
        @Override 
        public void endElement(String namespaceURI, String localName, String qName) throws SAXException { 
        	// nothing for these so far..
        }
        
        @Override 
        public void characters(char ch[], int start, int length) { 
    		// SAX may deliver one text node in several chunks, so a split key or value would be
    		// read as two separate strings.
    		String chars = new String(ch, start, length);
    		
    		chars = chars.trim(); 
    		
    		if (chars.length() == 0) {
    			return;
    		}

    		// A null currentParam_ means the next non-blank text is a key; otherwise it is the
    		// value for the previous key.
    		if (currentParam_ == null) {
	            if (chars.equals("nameEN")) {
	                currentParam_ = PuzzlePackXmlParams.PARAM_NAMEEN;
	            } else if (chars.equals("stringsFile")) {
	            	currentParam_ = PuzzlePackXmlParams.PARAM_STRINGS_FILE;
	            } else {
	            	currentParam_ = PuzzlePackXmlParams.PARAM_UNKNOWN;
					Log.e(TAG, "Unexpected param '" + chars + "'");
	            }
	        } else {
	            switch(currentParam_) {
	            // Only nameEN is stored; values for stringsFile and unknown keys are read and then
	            // dropped.
	            case PARAM_NAMEEN: pack_.setNameEN(chars); break;
	            }
	            
	            currentParam_ = null;
        	}
    	}
    }
}
