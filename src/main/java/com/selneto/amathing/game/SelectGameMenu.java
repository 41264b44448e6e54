/*
 * Menu listing three saved random-game slots, each with a "new" and a "continue" button, plus back
 * and tools-store buttons. onCreate wires the slot buttons to playSlot. onResume re-reads each
 * slot's current snapshot from the RandomCollection singleton, treats a slot as started when its
 * score points are above zero, and enables its continue button and level label accordingly.
 * Starting a new game over a started slot first asks for confirmation, or shows the tutorial if it
 * is not yet completed. Both screens are started for a result with the slot id as the request
 * code, and onActivityResult starts the new game on RESULT_OK. launchGame then opens either
 * GotoLevelMenu or GameActivity.
 */
package com.selneto.amathing.game;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selneto.amathing.R;
import com.selneto.amathing.common.YesNoDialog;
import com.selneto.amathing.help.TutorialManager;
import com.selneto.amathing.help.TutorialView;
import com.selneto.amathing.level.RandomCollection;
import com.selneto.amathing.model.GameSnapshot;
import com.selneto.amathing.model.Score.ScoreIndicators;
import com.selneto.amathing.store.StoreView;
import com.selneto.amathing.tools.ToolManager;
import com.selneto.amathing.tools.ToolManager.ToolType;

public class SelectGameMenu extends Activity
{
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Makes the hardware volume keys adjust the music stream while this menu is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Has to come before setContentView; Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_panel_random_menu);
        
        ((TextView)findViewById(R.id.random_menu_label_game1)).setText(String.format(getString(R.string.select_game_game_n),1));
        ((TextView)findViewById(R.id.random_menu_label_game2)).setText(String.format(getString(R.string.select_game_game_n),2));
        ((TextView)findViewById(R.id.random_menu_label_game3)).setText(String.format(getString(R.string.select_game_game_n),3));
    
        // "New" buttons pass begin = true, which may trigger a confirmation or the tutorial before
        // a game starts.
        Button slot1New = (Button)findViewById(R.id.random_menu_slot1_new);
        slot1New.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				playSlot(1, true);
			}
		});
        
        // "Continue" buttons pass begin = false and go straight to launchGame.
        Button slot1Continue = (Button)findViewById(R.id.random_menu_slot1_continue);
        slot1Continue.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				playSlot(1, false);
			}
		});
        
        
        Button slot2New = (Button)findViewById(R.id.random_menu_slot2_new);
        slot2New.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				playSlot(2, true);
			}
		});
        
        Button slot2Continue = (Button)findViewById(R.id.random_menu_slot2_continue);
        slot2Continue.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				playSlot(2, false);
			}
		});
        
        Button slot3New = (Button)findViewById(R.id.random_menu_slot3_new);
        slot3New.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				playSlot(3, true);
			}
		});
        
        Button slot3Continue = (Button)findViewById(R.id.random_menu_slot3_continue);
        slot3Continue.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				playSlot(3, false);
			}
		});
        

        Button back = (Button)findViewById(R.id.random_menu_back);
        back.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// The slide animation is applied right after finish so the return to the previous
				// screen is animated.
				finish();
		        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
        
        Button tools = (Button)findViewById(R.id.random_menu_tools);
        tools.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
                Bundle params = new Bundle();
                // The store type travels as an enum ordinal, so the receiver must decode it
                // against the same StoreType ordering.
                params.putInt("type", StoreView.StoreType.STORE_TOOLS.ordinal());
				startActivity(new Intent(SelectGameMenu.this, StoreView.class).putExtras(params));
		        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
    }

	@Override
	public void onResume()
	{
		// Runs on every return to this menu, so the slot states reflect any game just played.
		super.onResume();
		
        Button slot1Continue = (Button)findViewById(R.id.random_menu_slot1_continue);
        Button slot2Continue = (Button)findViewById(R.id.random_menu_slot2_continue);
        Button slot3Continue = (Button)findViewById(R.id.random_menu_slot3_continue);
        
        // Assumes each slot and its current level object exist; only the snapshot itself is
        // null-checked below.
        int currLevelOfSlot1 = RandomCollection.getInstance().getSlot(1).getCurrentLevel();
        int currLevelOfSlot2 = RandomCollection.getInstance().getSlot(2).getCurrentLevel();
        int currLevelOfSlot3 = RandomCollection.getInstance().getSlot(3).getCurrentLevel();

        GameSnapshot currGame1 = RandomCollection.getInstance().getSlot(1).getGameLevel(currLevelOfSlot1).getCurrent();
        GameSnapshot currGame2 = RandomCollection.getInstance().getSlot(2).getGameLevel(currLevelOfSlot2).getCurrent();
        GameSnapshot currGame3 = RandomCollection.getInstance().getSlot(3).getGameLevel(currLevelOfSlot3).getCurrent();
        
        // A slot counts as started only with a positive point score; a snapshot with 0 points is
        // treated as empty.
        boolean slot1Started = currGame1 != null && currGame1.getScore() != null && 
        		currGame1.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_POINTS) > 0; 
        
        boolean slot2Started = currGame2 != null && currGame2.getScore() != null &&
        		currGame2.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_POINTS) > 0; 
        
        boolean slot3Started = currGame3 != null && currGame3.getScore() != null &&
        		currGame3.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_POINTS) > 0;  
        
        // Unstarted slots are shown held down and disabled, with grey text; started ones get the
        // menu buttons' text colour back.
        slot1Continue.setPressed(!slot1Started);
        slot1Continue.setEnabled(slot1Started);
        if ( !slot1Started )
        	slot1Continue.setTextColor(0xFF404040);
        else
        	slot1Continue.setTextColor(getResources().getColor(R.color.main_menu_button_color));
        
        slot2Continue.setPressed(!slot2Started);
        slot2Continue.setEnabled(slot2Started);
        if ( !slot2Started )
        	slot2Continue.setTextColor(0xFF404040);
        else
        	slot2Continue.setTextColor(getResources().getColor(R.color.main_menu_button_color));
        
        slot3Continue.setPressed(!slot3Started);
        slot3Continue.setEnabled(slot3Started);
        if ( !slot3Started )
        	slot3Continue.setTextColor(0xFF404040);
        else
        	slot3Continue.setTextColor(getResources().getColor(R.color.main_menu_button_color));
        
        TextView tvLevelGame1 = (TextView)findViewById(R.id.random_menu_level_game1);
        TextView tvLevelGame2 = (TextView)findViewById(R.id.random_menu_level_game2);
        TextView tvLevelGame3 = (TextView)findViewById(R.id.random_menu_level_game3);
        
        // Cleared when not started, so a label from an earlier resume does not linger on a slot
        // that is now empty.
        if (slot1Started)
        	tvLevelGame1.setText(String.format(getString(R.string.select_game_level_n),currLevelOfSlot1));
        else
        	tvLevelGame1.setText("");
        
        if (slot2Started)
        	tvLevelGame2.setText(String.format(getString(R.string.select_game_level_n),currLevelOfSlot2));
        else
        	tvLevelGame2.setText("");
        
        if (slot3Started)
        	tvLevelGame3.setText(String.format(getString(R.string.select_game_level_n),currLevelOfSlot3));
        else
        	tvLevelGame3.setText("");
	}
	
	/**
	 * begin selects a new game (true) or continuing the saved one (false) in slot 1 to 3.
	 */
	protected void playSlot(int slotId, boolean begin)
	{
		if ( begin )
		{
	        int currLevelOfSlot = RandomCollection.getInstance().getSlot(slotId).getCurrentLevel();
	        GameSnapshot currGame = RandomCollection.getInstance().getSlot(slotId).getGameLevel(currLevelOfSlot).getCurrent();
	        // Same "started" test as in onResume; only overwriting real progress asks for
	        // confirmation.
	        if ( currGame != null && currGame.getScore() != null &&
	        		currGame.getScore().getValue(ScoreIndicators.SCORE_INDICATOR_POINTS) > 0)
	        {
                Bundle params = new Bundle();
                params.putString("header_text", getString(R.string.confirmation_are_you_sure));
                params.putString("body_text", getString(R.string.confirmation_you_will_loose_your_progress));
                // The slot id doubles as the request code, which is how onActivityResult knows
                // which slot to start.
                startActivityForResult(new Intent(this, YesNoDialog.class).putExtras(params), slotId);
		        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	        }
	        else if ( !TutorialManager.getInstance().isTutorialCompleted())
	        {
                // The tutorial is also started for a result, so finishing it with RESULT_OK starts
                // the new game in this slot.
                startActivityForResult(new Intent(this, TutorialView.class), slotId);
		        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	        }
	        else
	        	launchGame(slotId, true);
		}
		else
			launchGame(slotId, false);

	}
	
	/**
	 * Starts play in a slot, either through the level picker or directly in GameActivity.
	 */
	protected void launchGame(int slotId, boolean begin)
	{
        SharedPreferences sharedPrefs = this.getSharedPreferences("SelectGameMenu", MODE_PRIVATE);
        // Highest level reached in this slot, kept per slot in private preferences; it defaults to
        // 1 when nothing is stored.
        int highestLevel = sharedPrefs.getInt("max_level_reached_slot_" + slotId, 1);
        
        // The level picker is offered only for new games when level 1 was passed and the start-at
        // tool is usable in this slot. canUseTool's int result is compared with the tool's
        // ordinal.
        if ( highestLevel > 1 && begin && 
                ToolManager.getInstance().canUseTool(slotId,ToolType.TOOL_START_AT) == ToolType.TOOL_START_AT.ordinal() )
        {
            Bundle params = new Bundle();
            params.putInt("game_slot", slotId);
            params.putInt("max_level", highestLevel);
            startActivity(new Intent(this,GotoLevelMenu.class).putExtras(params));
	        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        else
        {
            Bundle params = new Bundle();
            params.putInt("game_mode", RandomCollection.getInstance().getGameMode());
            // New games always start at level 1; continuing resumes the slot's current level.
            params.putInt("game_level", (begin) ? 1 : RandomCollection.getInstance().getSlot(slotId).getCurrentLevel());
            params.putInt("game_slot", slotId);
            // Equivalent to !begin: true only when continuing.
            params.putBoolean("game_continued", (begin) ? false : true);
			startActivity(new Intent(this, GameActivity.class).putExtras(params));
	        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }

		
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
    	// requestCode is the slot id passed in playSlot. Any result other than RESULT_OK, such as
    	// a cancelled dialog, leaves the slot untouched.
    	if ( resultCode == RESULT_OK )
    	{
    		// Passes begin = true, so a confirmed new game may still be routed to the level
    		// picker.
    		launchGame(requestCode, true);
    	}

	}
}
