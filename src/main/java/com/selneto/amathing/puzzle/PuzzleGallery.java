package com.selneto.amathing.puzzle;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selneto.amathing.R;
import com.selneto.amathing.level.PuzzleCollection;
import com.selneto.amathing.level.PuzzlePack;

import java.util.ArrayList;

/**
 * This class holds multiple puzzle pack grids as pages.
 *
 */
public class PuzzleGallery extends ViewPager {
  
  //=========================================
 
  //Grids in gallery
  protected ArrayList<PuzzleGrid> packGrids_;
  
  //Parent
  protected PuzzleMenu puzzleMenu_;
  
  //=========================================
  
  public PuzzleGallery(PuzzleMenu puzzleMenu, PuzzleCollection puzzles) {
    
    super(puzzleMenu);
    puzzleMenu_ = puzzleMenu;
    packGrids_ = new ArrayList<PuzzleGrid>();
    
   
    //Setup the viewpager to hold main puzzle buttons 
    setAdapter(new ViewPagerAdapter(getContext()));

  }
  
  //=========================================
  
  public void refreshContent() {
    
    //Not so interested in the puzzle collection here
    //Should really make this a little more smart I guess!
    for (PuzzleGrid grid : packGrids_) {
      
      grid.refreshContent();
      
    }
  
    // POSITION_NONE from getItemPosition makes this call rebuild every page, not just rebind them.
    getAdapter().notifyDataSetChanged();
    
  }
  
  //=========================================
  
  public class ViewPagerAdapter extends PagerAdapter {
     
    public ViewPagerAdapter(Context context) {
                
    }

    @Override
    public int getCount() {
        // The page count comes from the singleton collection, not from the constructor argument.
        return PuzzleCollection.getInstance().getNumPacks();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
    
    @Override
    public int getItemPosition(Object object){
        // Every page is treated as stale, so notifyDataSetChanged destroys and re-creates all
        // pages.
        return POSITION_NONE;
    }
    
    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
        packGrids_.remove(((FrameLayout) ((View) view).findViewById(R.id.puzzle_selector_grid_holder)).getChildAt(0));
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
      
        ((ViewPager) collection).removeView((View) view);
    
    }
    
    @Override
    public Object instantiateItem(View pager, int position) {
            
        //Inflate the page layout
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout grid = (LinearLayout)inflater.inflate(R.layout.base_puzzle_selector, null);
        
        // Packs are 1-based: page 0 shows the pack at position 1.
        PuzzlePack pack = PuzzleCollection.getInstance().getPackByPos(position + 1);
        
        //Set pack title
        TextView title = (TextView)grid.findViewById(R.id.puzzle_selector_title);
        title.setText(pack.getNameEN());
        
        // Each grid carries its pack as its tag; the grid's adapter reads the tag to count and
        // draw levels.
        PuzzleGrid puzzleGrid = new PuzzleGrid(puzzleMenu_);
        puzzleGrid.setTag(pack);
        // Grids are added on every instantiate and removed again in destroyItem.
        packGrids_.add(puzzleGrid);
        
        //Add the puzzle grid to the layout
        FrameLayout frame = (FrameLayout)grid.findViewById(R.id.puzzle_selector_grid_holder);
        frame.addView(puzzleGrid, new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
                
        //Add it to the pager
        ((ViewPager) pager).addView(grid, 0);
          
        return grid;
    }
    
  }
  
}
