/*
 * Shows the in-game menu for a level game and turns the player's choice into one of the public
 * MENU_LEVEL_RESULT codes for the activity that opened it. Resume and abandon answer at once.
 * Restart and discard first check ToolManager for the slot and may open YesNoDialog or
 * DiscardBoardDialog through startActivityForResult, whose answers come back in onActivityResult.
 * There a confirmed restart finishes with the restart code, while an accepted tool prompt opens
 * the tools store instead. Stats opens the game history panel with the sequences passed in.
 */
package com.selneto.amathing.game;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.selneto.amathing.R;
import com.selneto.amathing.common.YesNoDialog;
import com.selneto.amathing.stats.GameHistoryPanel;
import com.selneto.amathing.store.StoreView;
import com.selneto.amathing.store.StoreView.StoreType;
import com.selneto.amathing.tools.ToolManager;
import com.selneto.amathing.tools.ToolManager.ToolType;

public class MenuLevelPanel extends Activity {
	
	/**
	 * Request codes for the dialogs this menu starts. They share the values 1 to 3 with the public
	 * result codes but are only compared in onActivityResult.
	 */
	protected static final int RESULT_RESTART_LEVEL = 1;
	protected static final int RESULT_DISCARD_BOARD = 2;
	protected static final int RESULT_OPEN_TOOLBOX = 3;

	/**
	 * Result codes returned to the caller; RESUME is 1, the same value as RESULT_RESTART_LEVEL,
	 * which matters for the default set at the end of onCreate.
	 */
	public static final int MENU_LEVEL_RESULT_RESUME = 1;
	public static final int MENU_LEVEL_RESULT_RESTART = 2;
	public static final int MENU_LEVEL_RESULT_ABANDON = 3;
	public static final int MENU_LEVEL_RESULT_DISCARD = 4;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);        
        setContentView(R.layout.base_game_panel_menu_level);
                       
		// Slot, level and both sequences must be in the launching extras; the two strings are only
		// forwarded to the stats screen.
		final int slotId = getIntent().getExtras().getInt("game_slot");
		final int levelId = getIntent().getExtras().getInt("game_level");
		final String eqSequence = getIntent().getExtras().getString("equalities_sequence");
		final String pointsSequence = getIntent().getExtras().getString("per_level_points_sequence");
        
		Button stats = (Button)findViewById(R.id.game_menu_stats);
		stats.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
			      
				Bundle extras = new Bundle();		
				extras.putString("equalities_sequence", eqSequence);			
				extras.putString("per_level_points_sequence", pointsSequence);
				// Tells the history panel that the game it shows is still running.
				extras.putBoolean("game_in_progress", true);
				extras.putInt("slot_id", slotId);
				extras.putInt("level_id", levelId);	
				
				
				startActivity(
						new Intent(
						MenuLevelPanel.this, 
						GameHistoryPanel.class)
						.putExtras(extras));

				overridePendingTransition(android.R.anim.slide_in_left, 
				     android.R.anim.slide_out_right);
				
			}
		});
				
		Button restart = (Button)findViewById(R.id.game_menu_restart);
        restart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {        	         	       			
            	// canUseTool returns an int that equals the tool's ordinal when a restart is
            	// allowed; any other value leads to the already-restarted prompt, which offers the
            	// toolbox.
            	if(ToolManager.getInstance().canUseTool(slotId, ToolType.TOOL_RESTART_LEVEL) 
            			!= ToolManager.ToolType.TOOL_RESTART_LEVEL.ordinal()) {
					
            		Bundle extras = new Bundle();
					extras.putString("header_text", getString(R.string.others_already_restarted));
            		extras.putString("body_text", getString(R.string.others_you_do_not_have_the_proper_tool));			
					
            		// A yes answer to this request opens the tools store at product 3.
            		startActivityForResult(
	        				new Intent(MenuLevelPanel.this, YesNoDialog.class)
	        				.putExtras(extras),
	        				RESULT_OPEN_TOOLBOX
	        		);
            		overridePendingTransition(android.R.anim.slide_in_left, 
    					     android.R.anim.slide_out_right);
					
            	}
            	else {
            	
	        		Bundle extras = new Bundle();
					extras.putString("header_text", getString(R.string.game_menu_restart_level));
	        		extras.putString("body_text", getString(R.string.confirmation_are_you_sure));
	        		
	        		// A confirmation prompt; only a yes answer, handled in onActivityResult, ends
	        		// the menu with MENU_LEVEL_RESULT_RESTART.
	        		startActivityForResult(
	        				new Intent(MenuLevelPanel.this, YesNoDialog.class)
	        				.putExtras(extras),
	        				RESULT_RESTART_LEVEL
	        		);
	        		
	        		overridePendingTransition(android.R.anim.slide_in_left, 
				     android.R.anim.slide_out_right);
            	}	
            }        	            
		});
		
		Button discard = (Button)findViewById(R.id.game_menu_discard);
        discard.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {		
				// Three cases are checked in order. If discard can be used in this slot, DISCARD
				// is returned at once. Otherwise, if the tool is owned, a toast says it was
				// already used in this level. Otherwise DiscardBoardDialog is offered.
				if(ToolManager.getInstance().canUseTool(slotId, ToolManager.ToolType.TOOL_DISCARD_BOARD) ==
						ToolManager.ToolType.TOOL_DISCARD_BOARD.ordinal()) {  
					
					setResult(MenuLevelPanel.MENU_LEVEL_RESULT_DISCARD);
					finish();
					overridePendingTransition(android.R.anim.slide_in_left, 
						     android.R.anim.slide_out_right);
				}
				else if(ToolManager.getInstance().isToolOwned(ToolManager.ToolType.TOOL_DISCARD_BOARD) == 
						ToolManager.ToolType.TOOL_DISCARD_BOARD.ordinal()) {					
					
					Toast notif = Toast.makeText(MenuLevelPanel.this, "Already used in this level", Toast.LENGTH_SHORT);
					// The toast is centred horizontally at the top with no offset.
					notif.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP , 0, 0);
					notif.show();
					
				}
				else {	
					
					// A yes answer to this request opens the tools store at product 2.
					startActivityForResult(
		    				new Intent(MenuLevelPanel.this, DiscardBoardDialog.class),
		    				RESULT_DISCARD_BOARD
		    		);
					overridePendingTransition(android.R.anim.slide_in_left, 
						     android.R.anim.slide_out_right);
				}
			}
		});
        
        Button resume = (Button)findViewById(R.id.game_menu_resume);
        resume.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {				
				setResult(MenuLevelPanel.MENU_LEVEL_RESULT_RESUME);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, 
					     android.R.anim.slide_out_right);
			}
		});        
        
        Button abandon = (Button)findViewById(R.id.game_menu_abandon);
        abandon.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {	
				setResult(MenuLevelPanel.MENU_LEVEL_RESULT_ABANDON);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, 
					     android.R.anim.slide_out_right);
			}
		});
        
        //	show last achievements earned
        AchievementsView achView = new AchievementsView(findViewById(R.id.game_menu_layout_achievements));
        achView.showCurrentAchievements();
        
        // Default when the menu is left with back: the value 1 equals MENU_LEVEL_RESULT_RESUME, so
        // the caller treats it as resume.
        setResult(RESULT_RESTART_LEVEL);  
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// requestCode is one of the three private codes. Any answer other than RESULT_OK leaves
    	// this menu open with its current result unchanged.
    	switch(requestCode) {
    		
    		case RESULT_RESTART_LEVEL:
			
				if(resultCode == RESULT_OK) {						
					// This is the only dialog answer that finishes the menu; the store cases leave
					// the menu on the stack under the store.
					setResult(MENU_LEVEL_RESULT_RESTART);
					finish();
					overridePendingTransition(android.R.anim.slide_in_left, 
						     android.R.anim.slide_out_right);
				}
				break;
				
			case RESULT_DISCARD_BOARD:    			
				
				if(resultCode == RESULT_OK) {
										
					Bundle extras = new Bundle();
					// Store extras: type is the STORE_TOOLS ordinal and product selects the entry,
					// 2 from the discard prompt and 3 from the restart prompt.
					extras.putInt("type", StoreType.STORE_TOOLS.ordinal());		
					extras.putInt("product", 2);			
					
					startActivity( new Intent(this, StoreView.class).putExtras(extras));
			
					overridePendingTransition(android.R.anim.slide_in_left, 
						     android.R.anim.slide_out_right);	
				}				
				
				break;
				
			case RESULT_OPEN_TOOLBOX:
				
				if(resultCode == RESULT_OK) {
										
					Bundle extras = new Bundle();
					extras.putInt("type", StoreType.STORE_TOOLS.ordinal());		
					extras.putInt("product", 3);			
					
					startActivity( new Intent(this, StoreView.class).putExtras(extras));
			
					overridePendingTransition(android.R.anim.slide_in_left, 
						     android.R.anim.slide_out_right);
				}
				
				break;
				
    		default:
    			break;
    	}    	

    }
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}

	
}
