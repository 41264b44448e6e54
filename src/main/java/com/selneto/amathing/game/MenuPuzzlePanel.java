/*
 * Shows the in-game menu for a puzzle, titled with the pack name and level number and described
 * with the current puzzle's localized text. The pack name and level number from the launching
 * extras are looked up through PuzzleCollection to get the pack, its level and that level's
 * current puzzle. Each of the four buttons returns one of the public result codes and closes the
 * menu with a slide transition. The caller decides what resume, select, abandon and show hint do.
 */
package com.selneto.amathing.game;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selneto.amathing.R;
import com.selneto.amathing.level.PuzzleCollection;
import com.selneto.amathing.level.PuzzleLevel;
import com.selneto.amathing.level.PuzzlePack;
import com.selneto.amathing.model.PuzzleGame;

public class MenuPuzzlePanel extends Activity {

	/**
	 * These codes are not in numeric order (resume is 1, select is 2); they only need to stay
	 * distinct from each other.
	 */
	public static final int MENU_PUZZLE_RESULT_SELECT = 2;
	public static final int MENU_PUZZLE_RESULT_RESUME = 1;
	public static final int MENU_PUZZLE_RESULT_ABANDON = 3;
	public static final int MENU_PUZZLE_RESULT_SHOWHINT = 4;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);       
        setContentView(R.layout.base_game_panel_menu_puzzle);
        
        //	get the puzzle pack and level for the given puzzle game
		String name = getIntent().getExtras().getString("puzzle_pack");
		// The name must match a pack held by PuzzleCollection and the level must exist in that
		// pack, because the results are used below without checks.
		int level = getIntent().getExtras().getInt("puzzle_level");
		
		PuzzlePack puzzlePack = PuzzleCollection.getInstance().getPack(name);
		// The casts assume the pack's levels are PuzzleLevel objects and their current game is a
		// PuzzleGame.
		PuzzleLevel puzzleLevel = (PuzzleLevel) puzzlePack.getGameLevel(level);
		PuzzleGame puzzle = (PuzzleGame) puzzleLevel.getCurrent();
		
		((TextView)findViewById(R.id.game_menu_puzzle_header)).setText(puzzlePack.getNameEN() + " " + puzzleLevel.getLevelId());
		((TextView)findViewById(R.id.game_menu_puzzle_description)).setText(puzzle.getLocalDescription(this, puzzlePack.getNameId(), puzzleLevel.getLevelId()));
		
        //	respond to button clicks on this panel
		
        Button resume = (Button)findViewById(R.id.game_menu_puzzle_resume);
        resume.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {				
				setResult(MenuPuzzlePanel.MENU_PUZZLE_RESULT_RESUME);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, 
					     android.R.anim.slide_out_right);
			}
		});
        
        Button select = (Button)findViewById(R.id.game_menu_puzzle_select_puzzle);
        select.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {				
				setResult(MenuPuzzlePanel.MENU_PUZZLE_RESULT_SELECT);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, 
					     android.R.anim.slide_out_right);
			}
		});
        
        Button abandon = (Button)findViewById(R.id.game_menu_puzzle_abandon);
        abandon.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {	
				setResult(MenuPuzzlePanel.MENU_PUZZLE_RESULT_ABANDON);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, 
					     android.R.anim.slide_out_right);
			}
		});
        
        Button showHint = (Button)findViewById(R.id.game_menu_puzzle_hint);
        showHint.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {	
				// Only reports the choice; showing the hint is up to the caller.
				setResult(MenuPuzzlePanel.MENU_PUZZLE_RESULT_SHOWHINT);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, 
					     android.R.anim.slide_out_right);
			}
		});

        
        // Default for leaving with back, so the caller sees resume.
        setResult(MENU_PUZZLE_RESULT_RESUME);
    }
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}

	
}
