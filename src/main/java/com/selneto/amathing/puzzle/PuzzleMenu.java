package com.selneto.amathing.puzzle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import com.selneto.amathing.R;
import com.selneto.amathing.common.MultiPageSelector;
import com.selneto.amathing.game.GameActivity;
import com.selneto.amathing.level.PuzzleCollection;
import com.selneto.amathing.store.StoreManager;

/**
 * The main puzzle selection screen in the game. Maintains the basic interface used for selecting a puzzle.
 *
 */
public class PuzzleMenu extends Activity implements StoreManager.StoreGalleryInterface {
  
  //=========================================
  
  //Reference to puzzle pack gallery that does all the work
  protected PuzzleGallery puzzlePackGallery_;

  //Reference to level indicator which is used to tell the user where he is in the level selection
  protected MultiPageSelector indicator_;
  
  //Keep track of current screen mode (dialog = true)
  protected boolean dialogMode_;
  
  //=========================================
  
  @Override
  /**
   * Android create method. Will be called when creating this activity
   */
  public void onCreate(Bundle savedInstanceState) {
    
    //Do android stuff and set view
    super.onCreate(savedInstanceState);
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.base_panel_puzzle_menu);
    
    //Check differnet types of menu use
    dialogMode_ = getIntent().getExtras().getBoolean("dialog_mode");
    // The default result is canceled, so leaving through back or finish without a choice returns
    // no level.
    setResult(Activity.RESULT_CANCELED);
    
    // This must exist before onResume, which refreshes it.
    puzzlePackGallery_ = new PuzzleGallery(this, PuzzleCollection.getInstance());
    FrameLayout frameLayout = (FrameLayout)findViewById(R.id.puzzle_menu_selector);
    frameLayout.removeAllViews();
    frameLayout.addView(puzzlePackGallery_, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    
    //Attach listener to puzzle gallery scroller
    puzzlePackGallery_.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      
      @Override
      public void onPageScrollStateChanged(int arg0) {
        
      }

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {
        
      }

      @Override
      public void onPageSelected(int position) {
        
        //Update indicator selected puzzle pack.
        indicator_.setSelected(position);
        
      }
      
    });
 
    //Attach listeners to level indicator
    indicator_ = (MultiPageSelector) findViewById(R.id.puzzle_menu_level_indicator);
    // The page count here must match the adapter's getNumPacks, or the indicator and the pages
    // disagree.
    indicator_.setNumPages(PuzzleCollection.getInstance().getNumPacks());
    indicator_.setSelected(0);
    indicator_.setOnClickListener(new View.OnClickListener() {
        
      @Override
      public void onClick(View v) {

        //Move gallery to the pack selected in the indicator.
        puzzlePackGallery_.setCurrentItem(indicator_.getSelected());
        
      }
            
    });
    
    //Attach functionality to back-button
    Button backButton = (Button)findViewById(R.id.puzzle_menu_back);
    backButton.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          
          finish();
          
        }
              
    });
        
  }
  
  //=========================================
  
  @Override
  /**
   * Android resume method. Will be called when (re-)starting this activity
   */
  protected void onResume() {
    
    //Update content
    super.onResume();
    // The refresh runs before the store is set up, so purchases restored later trigger a second
    // refresh through the callbacks.
    puzzlePackGallery_.refreshContent();
    
    //Subscribe to the Store manager. (again...)
    StoreManager.registerGallery(this);
    // Rebinds the store to this activity on each resume; the old binding is not disposed here.
    StoreManager.getStore().setActivity(this);
    
    //Update what pack you visited last time (if any was stored)
    SharedPreferences preference = getSharedPreferences("PUZZLE_MENU", Context.MODE_PRIVATE);
    // The saved index is restored after the refresh; if the number of packs shrank, ViewPager
    // clamps the index.
    puzzlePackGallery_.setCurrentItem(preference.getInt("LAST_VISITED_PACK", 0));
    
  }
  
  //=========================================
  
  @Override
  /**
   * Android pause method. Will be called when going in background/terminating app.
   */
  protected void onPause() {
    
    // Unregistering the gallery stops store callbacks from touching this paused activity.
    super.onPause();

    //Unsubscribe from Store manager
    StoreManager.registerGallery(null);
    
    //Store what pack is currently active
    SharedPreferences preference = getSharedPreferences("PUZZLE_MENU", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = preference.edit();
    edit.putInt("LAST_VISITED_PACK", puzzlePackGallery_.getCurrentItem());
    // Saves the page so the next onResume returns to it; the value is a 0-based page index.
    edit.commit();
    
  }
  
  //=========================================
  
  public void launchPlayPuzzle(String puzzlePack, int puzzleLevel) {
    
    //What is our current menu mode?
    if (dialogMode_) {
      
      // In dialog mode the caller receives the pack name and the 1-based level instead of a game
      // starting here.
      Intent returndata = new Intent();
      returndata.putExtra("puzzle_pack", puzzlePack);
      returndata.putExtra("puzzle_level", puzzleLevel);
      
      //Set result
      setResult(RESULT_OK, returndata);
      
      //And exit
      finish();
      
    } else {
      
      Bundle bundle = new Bundle();
      bundle.putInt("game_mode", PuzzleCollection.getInstance().getGameMode());
      bundle.putInt("game_level", puzzleLevel);
      bundle.putString("game_pack", puzzlePack);
      
      //Start the practice game here!
      startActivity(new Intent(this, GameActivity.class)
        .putExtras(bundle));
      
    }
    
  }
  
  //=========================================
  
  public void incomingProductInfo(String productSKU, String productInfo) {}
  
  //=========================================

  @Override
  public void incomingPurchaseResponse(String productSKU, StoreManager.PurchaseState purchaseState) {
  
    //Refresh menu to show newly purchased pack
    puzzlePackGallery_.refreshContent();
    
  }

  //=========================================

  @Override
  public void productsUpdated() {
  
    //Refresh menu to potential show different pack purchase options
    puzzlePackGallery_.refreshContent();
    
  }
  
  //=========================================

}
