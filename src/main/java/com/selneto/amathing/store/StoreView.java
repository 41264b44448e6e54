/*
 * Shows the store as a swipeable pager with one page per catalog entry, either the full catalog or
 * the tool catalog depending on the launching intent. Ownership is read from PurchaseDatabase into
 * a set of hashed ids. CatalogAdapter builds each page by checking that set against the hashed SKU
 * and, for tools, against ToolManager's in-game ownership. While started, the activity is the
 * StoreManager gallery, so purchase callbacks reload ownership and rebuild every page; buy buttons
 * pass their SKU to the registered store.
 */
package com.selneto.amathing.store;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selneto.amathing.R;
import com.selneto.amathing.common.MultiPageSelector;
import com.selneto.amathing.store.StoreManager.CatalogEntry;
import com.selneto.amathing.store.StoreManager.PurchaseState;
import com.selneto.amathing.store.StoreManager.StoreGalleryInterface;
import com.selneto.amathing.tools.ToolManager;

import java.util.Currency;
import java.util.HashSet;
import java.util.Locale;

public class StoreView extends Activity implements StoreGalleryInterface {
	// Pager showing the catalog entries
	protected ViewPager gallery_;
	/**
	 * Kept in step with the pager both ways: tapping a dot moves the pager, and each page change
	 * selects the matching dot.
	 */
	protected MultiPageSelector dotIndicator_;

	// HashSet of products (by the encrypted ID) we own,
	// keep in sync with the PurchaseDatabase
	protected HashSet<String> ownedProducts_;
	/**
	 * Reads storeCatalog_ and ownedProducts_ of the enclosing activity, so both must be set before
	 * pages are built.
	 */
	private CatalogAdapter catalogAdapter_;
	protected CatalogEntry[] storeCatalog_;
	protected StoreType storeType_;
	
    /**
     * Looked up by ordinal from the "type" extra, so 0 opens the full store and 1 the toolbox;
     * reordering the constants changes what callers open.
     */
    public enum StoreType {
    	STORE_FULL,
    	STORE_TOOLS,
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.base_panel_store);

		// The intent must carry extras; a missing "type" key reads as 0, the full store.
		storeType_ = StoreType.values()[ getIntent().getExtras().getInt("type") ];

		if( storeType_ == StoreType.STORE_FULL )
		{
			((TextView) findViewById(R.id.store_title)).setText(R.string.store_the_store);
			storeCatalog_ = StoreManager.CATALOG;
		}
		else
		{
			((TextView) findViewById(R.id.store_title)).setText(R.string.others_toolbox);
			storeCatalog_ = StoreManager.CATALOG_TOOLS;
		}
		
		// Add the view pager programmatically
		FrameLayout galleryHolder = (FrameLayout) findViewById(R.id.store_gallery_holder);
		gallery_ = new ViewPager(this);
		galleryHolder.addView(gallery_);

		catalogAdapter_ = new CatalogAdapter(this);
		gallery_.setAdapter(catalogAdapter_);
		ownedProducts_ = new HashSet<String>();
		// Fills the owned set before any page can be shown, since instantiateItem reads it.
		updateOwnedProducts();

		dotIndicator_ = (MultiPageSelector) findViewById(R.id.store_product_indicator);
		// Matches the page count, since both this and storeCatalog_ follow storeType_.
		dotIndicator_.setNumPages(storeType_ == StoreType.STORE_FULL ? StoreManager.CATALOG.length : StoreManager.CATALOG_TOOLS.length  );
		dotIndicator_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gallery_.setCurrentItem(dotIndicator_.getSelected());
			}
		});

		gallery_.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageSelected(int position) {
				// Change dot indicators.
				dotIndicator_.setSelected(position);
			}
		});

		int productToShow = 0;

		if (getIntent().getExtras() != null) {
			// The value is a page index into storeCatalog_; a missing "product" key yields 0, the
			// first page.
			productToShow = getIntent().getExtras().getInt("product");
		}
		dotIndicator_.setSelected(productToShow);
		gallery_.setCurrentItem(productToShow);

		Button back = (Button) findViewById(R.id.store_back);

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// A store must already be registered, or getStore returns null here.
		StoreManager.registerGallery(this);
		StoreManager.getStore().setActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		StoreManager.registerGallery(null);
		System.gc();
	}

	/**
	 * Rebuilds the set on each call: only rows with a positive quantity count, and ids stay
	 * hashed, so lookups must hash the SKU the same way. A null cursor leaves the previous set as
	 * it was, and the cursor is closed even if reading fails.
	 */
	protected void updateOwnedProducts() {
		Cursor cursor = StoreManager.getDatabase(this).queryAllPurchasedItems();
		if (cursor != null) {
			ownedProducts_.clear();
			try {
				int cindex = cursor
						.getColumnIndexOrThrow(PurchaseDatabase.PURCHASED_PRODUCT_ID_COL);
				int cindexq = cursor
						.getColumnIndexOrThrow(PurchaseDatabase.PURCHASED_QUANTITY_COL);
				while (cursor.moveToNext()) {
					String productId = cursor.getString(cindex);
					int quantity = cursor.getInt(cindexq);
					if (quantity > 0) {
						ownedProducts_.add(productId);
					}

				}
			} finally {
				cursor.close();
			}
		}
	}


	// Store Gallery Overrides
	public void incomingPurchaseResponse(String sku, PurchaseState state) {
		// The sku and state are not used; the whole set is reloaded and every page rebuilt.
		updateOwnedProducts();
		catalogAdapter_.notifyDataSetChanged();
	}

	public void productsUpdated() {
		updateOwnedProducts();
		catalogAdapter_.notifyDataSetChanged();
	}


	/*
	 * CAROUSEL PagerAdapter
	 */
	public class CatalogAdapter extends PagerAdapter {

		public CatalogAdapter(Context context) {
		}

		@Override
		public int getCount() {
			return storeCatalog_.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so a page matches
			// only its own view.
			return view.equals(object);
		}

		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, which is
			// how ownership changes reach the buttons and images.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		/**
		 * The older View-typed overload does the same removal as the ViewGroup one.
		 */
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public Object instantiateItem(View pager, int position) {
			
			// No SKU in CATALOG or CATALOG_TOOLS starts with this prefix, so those pages take the
			// tool branch.
			boolean isPuzzle = storeCatalog_[position].sku.startsWith( "com.selneto.amathing.puzzle" );
			
			boolean gotIt = false;
			// True when a row with a positive quantity exists for this SKU, hashed the same way
			// PurchaseDatabase stored it.
			boolean installed = ownedProducts_.contains(Security.encryptedProductId( storeCatalog_[position].sku , StoreView.this ) );					
			
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view;
			Button button;
			boolean owned;
			
			if( isPuzzle ) {
				view = inflater.inflate(R.layout.base_store_product_puzzle, null);				
			}
			else {
				view = inflater.inflate(R.layout.base_store_tool, null);
			}

			if( isPuzzle ) {
				((TextView)view.findViewById(R.id.store_puzzle_title)).setText( storeCatalog_[position].titleId );
				((TextView)view.findViewById(R.id.store_puzzle_description)).setText( storeCatalog_[position].descriptionId );
				((TextView)view.findViewById(R.id.store_puzzle_thanks)).setText( R.string.store_we_are_a_small_team_of_indie_developers );
				
				button = (Button)view.findViewById(R.id.store_puzzle_button);
				owned = installed;
			}
			else {
				// A tool not purchased may still have been earned during the game
				if( storeCatalog_[position].sku.equals( StoreManager.SKU_TOOL_START_AT ) ) {
					// Set only when the tool is not purchased and isToolOwned() equals that tool
					// type's ordinal; the pack has no branch, so for it gotIt stays false and only
					// a purchase counts.
					gotIt = !installed && ToolManager.getInstance().getTool(ToolManager.ToolType.TOOL_START_AT).isToolOwned() == ToolManager.ToolType.TOOL_START_AT.ordinal();
				}
				else if( storeCatalog_[position].sku.equals( StoreManager.SKU_TOOL_HAMMER ) ) {
					gotIt = !installed && ToolManager.getInstance().getTool(ToolManager.ToolType.TOOL_HAMMER).isToolOwned() == ToolManager.ToolType.TOOL_HAMMER.ordinal();
				}
				else if( storeCatalog_[position].sku.equals( StoreManager.SKU_TOOL_DISCARD_BOARD ) ) {
					gotIt = !installed && ToolManager.getInstance().getTool(ToolManager.ToolType.TOOL_DISCARD_BOARD).isToolOwned() == ToolManager.ToolType.TOOL_DISCARD_BOARD.ordinal();
				}
				else if( storeCatalog_[position].sku.equals( StoreManager.SKU_TOOL_RESTART_LEVEL ) ) {
					gotIt = !installed && ToolManager.getInstance().getTool(ToolManager.ToolType.TOOL_RESTART_LEVEL).isToolOwned() == ToolManager.ToolType.TOOL_RESTART_LEVEL.ordinal();
				}
				else if( storeCatalog_[position].sku.equals( StoreManager.SKU_TOOL_10_UNDOS ) ) {
					gotIt = !installed && ToolManager.getInstance().getTool(ToolManager.ToolType.TOOL_MORE_UNDOS).isToolOwned() == ToolManager.ToolType.TOOL_MORE_UNDOS.ordinal();
				}
				
				// Owning a tool either way hides the sales pitch: the buy and plea texts go blank,
				// the image becomes unboxed and the button shows installed.
				boolean emptyMessages = installed || gotIt;
				owned = emptyMessages;

				((TextView)view.findViewById( R.id.store_tool_title)).setText( storeCatalog_[position].titleId );
				((TextView)view.findViewById( R.id.store_tool_description)).setText( storeCatalog_[position].descriptionId );
				((TextView)view.findViewById( R.id.store_tool_getit)).setText( gotIt ? R.string.store_you_got_it_during_the_game_by : R.string.store_get_this_tool_during_the_game_by );
				((TextView)view.findViewById( R.id.store_tool_howtoget)).setText( storeCatalog_[position].alternativeId);
				((TextView)view.findViewById( R.id.store_tool_buyit)).setText( emptyMessages ? R.string.empty : R.string.store_or_you_can_get_now_this_tool_by_purchasing_it );
				((TextView)view.findViewById( R.id.store_tool_weare)).setText( emptyMessages ? R.string.empty : R.string.store_we_are_a_small_team_of_indie_developers );
				
				ImageView tool = ((ImageView)view.findViewById( R.id.store_tool_box ));
				
				// Each SKU maps to its own drawable; an SKU not listed keeps the image from the
				// layout.
				if( emptyMessages ) {
					if( storeCatalog_[position].sku.equals( StoreManager.SKU_TOOL_START_AT ) )
						tool.setImageResource( R.drawable.tool_startat_unboxed );
					else if( storeCatalog_[position].sku.equals( StoreManager.SKU_TOOL_HAMMER ) )
						tool.setImageResource( R.drawable.tool_hammer_unboxed );
					else if( storeCatalog_[position].sku.equals( StoreManager.SKU_TOOL_DISCARD_BOARD ) )
						tool.setImageResource( R.drawable.tool_discard_unboxed );
					else if( storeCatalog_[position].sku.equals( StoreManager.SKU_TOOL_RESTART_LEVEL ) )
						tool.setImageResource( R.drawable.tool_restart_unboxed );
					else if( storeCatalog_[position].sku.equals( StoreManager.SKU_TOOL_10_UNDOS ) )
						tool.setImageResource( R.drawable.tool_10undos_unboxed );
					
					else if( storeCatalog_[position].sku.equals( StoreManager.SKU_TOOL_PACK ) )
						tool.setImageResource( R.drawable.tool_toolspack_unboxed );
				}
				else {
					if( storeCatalog_[position].sku.equals( StoreManager.SKU_TOOL_START_AT ) )
						tool.setImageResource( R.drawable.tool_startat_boxed );
					else if( storeCatalog_[position].sku.equals( StoreManager.SKU_TOOL_HAMMER ) )
						tool.setImageResource( R.drawable.tool_hammer_boxed );
					else if( storeCatalog_[position].sku.equals( StoreManager.SKU_TOOL_DISCARD_BOARD ) )
						tool.setImageResource( R.drawable.tool_discard_boxed );
					else if( storeCatalog_[position].sku.equals( StoreManager.SKU_TOOL_RESTART_LEVEL ) )
						tool.setImageResource( R.drawable.tool_restart_boxed );
					else if( storeCatalog_[position].sku.equals( StoreManager.SKU_TOOL_10_UNDOS ) )
						tool.setImageResource( R.drawable.tool_10undos_boxed );
					
					else if( storeCatalog_[position].sku.equals( StoreManager.SKU_TOOL_PACK ) )
						tool.setImageResource( R.drawable.tool_toolspack_boxed );
				}
				
				// The pack page hides the earn-in-game lines and lists the five tool names, one
				// per line; other pages hide that list.
				if( storeCatalog_[position].sku.equals( StoreManager.SKU_TOOL_PACK ) ) {
					((TextView)view.findViewById( R.id.store_tool_getit)).setVisibility( View.INVISIBLE );
					((TextView)view.findViewById( R.id.store_tool_howtoget)).setVisibility( View.INVISIBLE );

					((TextView)view.findViewById( R.id.store_tool_pack_content)).setText( (
					    StoreView.this.getString( R.string.store_start_at ) + "\n" +
					    StoreView.this.getString( R.string.store_hammer ) + "\n" +
					    StoreView.this.getString( R.string.store_discard_board ) + "\n" +
					    StoreView.this.getString( R.string.store_restart_level ) + "\n" +
					    StoreView.this.getString( R.string.store_10_undos ) ) );
				}
				else {
					((TextView)view.findViewById( R.id.store_tool_pack_content)).setVisibility( View.INVISIBLE );
				}

				button = (Button)view.findViewById(R.id.store_tool_buy_button);
				Button promo = (Button)view.findViewById(R.id.store_tool_pack_button);
				
				promo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Lands on the pack only while it stays the last catalog entry.
						gallery_.setCurrentItem( getCount() - 1 );
					}
				});
			}
			
			// The tag carries the clear SKU to the shared click handler, so the listener needs no
			// page index.
			button.setTag( storeCatalog_[position].sku );

			// Starts disabled and only the not-owned branch enables it, so an owned page keeps a
			// pressed, disabled button that cannot start a purchase.
			button.setEnabled(false);
			if( owned ) {
				button.setTextColor(Color.WHITE);
				button.setText( R.string.others_installed );
				button.setPressed(true);
			} else  {
				// Labels the button with the default locale's currency symbol, falling back to BUY
				// when the symbol is null or empty.
				String symbol = Currency.getInstance(Locale.getDefault())
						.getSymbol();
				if (symbol == null || symbol.length() == 0) {
					symbol = "BUY";
				}
				button.setText(symbol);
				button.setEnabled(true);
			}

		
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					StoreManager.getStore().requestPurchase((String) v.getTag());
				}
			});

			ViewPager vp = (ViewPager) pager;
			// Added to the pager and returned as the key object, matching isViewFromObject.
			vp.addView(view, 0);
			return view;
		}
	}


}
