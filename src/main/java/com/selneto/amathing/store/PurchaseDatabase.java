/*
 * Keeps purchase quantities in a local SQLite table keyed by the hashed product id from Security,
 * not the clear SKU. The constructor opens a writable handle at once, so the inner helper creates
 * the table on first use. updatePurchasedItem writes or deletes one row, and
 * queryAllPurchasedItems returns every row for callers such as StoreView to read and close.
 */
package com.selneto.amathing.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PurchaseDatabase {
	private static final String DATABASE_NAME = "temp_aquiz.db";
	private static final int DATABASE_VERSION = 1;
	private static final String PURCHASED_ITEMS_TABLE_NAME = "temp_p_description";

	/**
	 * Package-visible so cursor readers can find columns by name; this column holds the hashed id,
	 * not the SKU.
	 */
	static final String PURCHASED_PRODUCT_ID_COL = "_id";
	static final String PURCHASED_QUANTITY_COL = "col_de";
	private static final String[] PURCHASED_COLUMNS =    {
	                                                   PURCHASED_PRODUCT_ID_COL,
	                                                   PURCHASED_QUANTITY_COL
	};

	private Context context_;
	private SQLiteDatabase mDb;
	private DatabaseHelper mDatabaseHelper;

	public PurchaseDatabase(Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
		context_ = context;
		mDb = mDatabaseHelper.getWritableDatabase();
	}

	public void close() {
		mDatabaseHelper.close();
	}

	/**
	 * A quantity of 0 deletes the row; any other value goes through replace, so writing 1 then 3
	 * for one product leaves a single row holding 3.
	 */
	public void updatePurchasedItem(String productId, int quantity) {
		if( quantity == 0 ) {
			// Rows are keyed by the encrypted product id
			mDb.delete(PURCHASED_ITEMS_TABLE_NAME, PURCHASED_PRODUCT_ID_COL + "=?", new String[] { Security.encryptedProductId( productId, context_ ) } );
		}
		else {
			ContentValues values = new ContentValues();
			values.put(PURCHASED_PRODUCT_ID_COL, Security.encryptedProductId( productId, context_ ));
			values.put(PURCHASED_QUANTITY_COL, quantity);
			mDb.replace(PURCHASED_ITEMS_TABLE_NAME, null, values);
		}
	}

	/**
	 * 
	 * @return a cursor over all purchased items, with PURCHASED_COLUMNS
	 */
	public Cursor queryAllPurchasedItems() {
		return mDb.query(PURCHASED_ITEMS_TABLE_NAME, PURCHASED_COLUMNS, null, null, null, null, null);
	}

	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createPurchaseTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if( newVersion != DATABASE_VERSION ) {
				db.execSQL("DROP TABLE IF EXISTS " + PURCHASED_ITEMS_TABLE_NAME );
				createPurchaseTable( db );
			}
		}

		private void createPurchaseTable(SQLiteDatabase db) {
			// The primary key on the id is what makes replace overwrite a product's row rather
			// than add a second one.
			db.execSQL("CREATE TABLE "+PURCHASED_ITEMS_TABLE_NAME+"("+PURCHASED_PRODUCT_ID_COL+" TEXT PRIMARY KEY, "+PURCHASED_QUANTITY_COL+" INTEGER)");
		}
	}
}
