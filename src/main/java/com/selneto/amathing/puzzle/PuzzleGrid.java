/*
 * Shows the levels of one puzzle pack as a three-column grid of buttons. Whoever creates the grid
 * supplies the pack through the view's tag. The inner adapter reads that tag on every call: it
 * sizes the grid from the pack's level count and styles each button as done, playable or locked. A
 * click on a done or playable button passes the pack name and the 1-based level number to the
 * owning PuzzleMenu, which launches the puzzle. refreshContent re-runs the adapter so that status
 * changes, such as a newly unlocked pack, are redrawn.
 */
package com.selneto.amathing.puzzle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.selneto.amathing.R;
import com.selneto.amathing.level.PuzzleCollection;
import com.selneto.amathing.level.PuzzleLevel;
import com.selneto.amathing.level.PuzzlePack;

/**
 * This class displays the currently selected Puzzle Pack for a user to play at any time.. 
 *
 */
public class PuzzleGrid extends GridView {

  //=========================================
 
  //Reference to parent
  protected PuzzleMenu activity_;
  
  //=========================================
  
  public PuzzleGrid(PuzzleMenu activity) {
    
    super(activity);
    
    // Three buttons per row, 10 pixels apart both ways, with the grid only as tall as its content.
    setNumColumns(3);
    setVerticalSpacing(10);
    setHorizontalSpacing(10);
    setLayoutParams(new AbsListView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, 
                                     GridView.LayoutParams.WRAP_CONTENT));
    setAdapter(new PuzzleInfoAdapter());

    // Only the click listener reads activity_, and it runs after construction, so setting it after
    // setAdapter is enough.
    activity_ = activity;
  }

  //=========================================
  
  public PuzzleGrid(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  //=========================================

  public PuzzleGrid(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
  
  //=========================================
  
  public void refreshContent() {
    
    //Not so interested in the puzzle collection here
    //Should really make this a little more smart I guess!
    ((PuzzleInfoAdapter)this.getAdapter()).notifyDataSetChanged();
    
  }
  
  //=========================================

  public class PuzzleInfoAdapter extends BaseAdapter {
      
      public PuzzleInfoAdapter() {
          super();
      }
      
      //Number of puzzle buttons in this grid
      public int getCount() {
       
        //Always provide dummy data when creating temp instance
        if (PuzzleGrid.this.getTag() == null)
          return 1;
        
        //Show the number of puzzles given active puzzle pack
        PuzzlePack packObject = (PuzzlePack)PuzzleGrid.this.getTag();
          // With a pack set, there is one button per level.
          return packObject.getNumLevels();
      }
      
      public Object getItem(int position) {
          // No item objects or stable ids are used; getView reads the pack directly from the tag.
          return null;
      }

      public long getItemId(int position) {
          return 0;
      }
      
      public View getView(int position, View convertView, ViewGroup parent) {
          
        View v;
        
        // A recycled view is reused as is. Every branch below rewrites its background, text, tag
        // and listener, so no state from an earlier position remains.
        if (convertView == null) {
        
          LayoutInflater inflater = (LayoutInflater) PuzzleGrid.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          v = inflater.inflate(R.layout.base_puzzle_selector_button, null);
          
        } else {
       
          v = convertView;
          
        }

        //Setup text
        Button button = (Button)v.findViewById(R.id.puzzle_button_button);
        
        //Set the puzzle number or pack name?
        PuzzlePack puzzlePack = (PuzzlePack)PuzzleGrid.this.getTag();
        // Levels are numbered from 1, so position 0 shows level 1.
        PuzzleLevel puzzle = (PuzzleLevel)puzzlePack.getGameLevel(position + 1);
        
        //Check if completed
        boolean completed = puzzle.isDone();

        //Setup background
        if (completed) {
          
          button.setBackgroundResource(R.drawable.puzzle_button_done);
          button.setText("");
          button.setTag(position + 1);
          
        } else if (!PuzzleCollection.getInstance().isPackLocked(puzzlePack)) {
          
          // An unfinished level in an unlocked pack shows its number and stays clickable.
          button.setBackgroundResource(R.drawable.puzzle_button_ready);
          button.setText(String.valueOf(position + 1));
          button.setTag(position + 1);
          
        } else {
          
          // For a locked pack, the null tag makes the click listener below do nothing.
          button.setBackgroundResource(R.drawable.puzzle_button_locked);
          button.setText("");
          button.setTag(null);
          
        }

        //Click listener
        button.setOnClickListener( new OnClickListener() {
          public void onClick(View v) {
            
            // The level comes from the button tag set above, for example 3 at position 2, so
            // locked buttons are skipped.
            if (v.getTag() != null) {
              
              int level = (Integer)v.getTag();
              activity_.launchPlayPuzzle(((PuzzlePack)PuzzleGrid.this.getTag()).getNameEN(), level);
                
            }
            
          }
  
        });
     
        //Return the fruiting body!
        return v;
          
      }
      
  }
  
  //=========================================

}
