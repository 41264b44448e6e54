/*
 * Lets the player pick a level from 1 to 16 to start in a given save slot. Levels above the
 * unlocked maximum are shown but disabled. The slot and the maximum come from the launching
 * intent's extras and are kept in fields that the nested grid adapter reads when it builds each
 * button. Tapping an enabled button starts GameActivity as a new, non-continued game at that level
 * and closes this menu; the back button only closes it.
 */
package com.selneto.amathing.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.selneto.amathing.R;
import com.selneto.amathing.level.RandomCollection;

public class GotoLevelMenu extends Activity {

	/**
	 * Save slot, passed on unchanged to the game that is started.
	 */
	protected int slotId_;
	/**
	 * Highest level that may be chosen; a missing extra reads as 0, which disables every button.
	 */
	protected int maxLevel_;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);       
        setContentView(R.layout.base_panel_random_goto);
        
        // getExtras() must return non-null, so the launcher has to supply extras with both keys.
        slotId_ = getIntent().getExtras().getInt("game_slot");
        maxLevel_ = getIntent().getExtras().getInt("max_level");
        
        FrameLayout gridFrame = (FrameLayout)findViewById(R.id.random_goto_grid_holder); 
        gridFrame.addView(new LevelsGrid(this));    
                
        Button back = (Button)findViewById(R.id.random_goto_back);
        back.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, 
					     android.R.anim.slide_out_right);
			}
		});
        
	}

	public class LevelsGrid extends GridView {

		public LevelsGrid(Context context) {
			super(context);				
			
			// Four columns over the adapter's 16 items give a 4 by 4 grid.
			setNumColumns(4);
			setVerticalSpacing(10);
			setHorizontalSpacing(10);
			setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.FILL_PARENT, 
								AbsListView.LayoutParams.WRAP_CONTENT)
                    );			
			
			setAdapter(new LevelsAdapter());
			
		}
	
		
		public class LevelsAdapter extends BaseAdapter {
							
			/**
			 * The count is fixed at levels 1 to 16 whatever maxLevel_ is.
			 */
			public int getCount() {
				return 16;
			}	
			
			public Object getItem(int position) {
				return null;
			}	
			
			public long getItemId(int position) {
				return 0;
			}	
			
			public View getView(final int position, View convertView, ViewGroup parent) {
				
				View result;

				// Inflates only when the grid has no recycled view to reuse; a reused view keeps
				// its layout, and all of its button state is reset below.
				if(convertView==null) {						
		            LayoutInflater inflater = (LayoutInflater) getContext()
		                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            result = inflater.inflate(R.layout.base_level_selector_button, null);
				}
				else {
					result = convertView;
				}				
		
				final Button button = (Button)result.findViewById(R.id.level_button_button);								
				button.setText(String.valueOf(position + 1));
				// The 1-based level is stored in the tag, so the click handler reads it from the
				// clicked view instead of relying on position.
				button.setTag(position + 1);
				// Example: with maxLevel_ 5, positions 0 to 4 (levels 1 to 5) are enabled and
				// position 5 (level 6) is disabled.
				button.setEnabled(position + 1 <= maxLevel_);
				
				// A new listener replaces any listener left on a recycled button, so a click
				// always matches the current tag.
				button.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						int level = (Integer)v.getTag();
						
						Bundle extras = new Bundle();
						extras.putInt("game_mode", RandomCollection.getInstance().getGameMode());
						extras.putInt("game_level", level);
						extras.putInt("game_slot", slotId_);
						// Starts the level as a new game rather than as a continued one.
						extras.putBoolean("game_continued", false);						
						
						getContext().startActivity(
								new Intent(getContext(), GameActivity.class)
								.putExtras(extras)
						);
						// Finishing removes this menu from the back stack, so backing out of the
						// game does not return here.
						GotoLevelMenu.this.finish();
						
					}
				});
				
				return result;
			}

		}
	}
}
