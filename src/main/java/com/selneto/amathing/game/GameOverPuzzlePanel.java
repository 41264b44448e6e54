/*
 * Shows the end-of-puzzle screen as its own activity and sends the player's choice back to the
 * activity that started it for a result. Each of the three buttons stores one of the public result
 * codes, closes the activity and plays a slide transition. Pressing back without choosing leaves
 * the default code set at the end of onCreate. The end-game sound plays once each time the screen
 * is created.
 */
package com.selneto.amathing.game;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.selneto.amathing.R;
import com.selneto.amathing.SoundManager;

public class GameOverPuzzlePanel extends Activity {

	/**
	 * Result codes read by the launching activity; the values 1 to 3 must stay distinct from each
	 * other.
	 */
	public static final int GAMEOVER_PUZZLE_RESULT_UNDO 		= 1;
	public static final int GAMEOVER_PUZZLE_RESULT_EXIT 		= 2;
	public static final int GAMEOVER_PUZZLE_RESULT_PLAYAGAIN 	= 3;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	
        
        // The volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The no-title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);       
        setContentView(R.layout.base_game_panel_gameover_puzzle);
        

        Button playAgain = (Button)findViewById(R.id.gameover_puzzle_playagain_button);
        playAgain.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {	
				setResult(GAMEOVER_PUZZLE_RESULT_PLAYAGAIN);
				finish();
				// Called after finish so that the slide animation applies to this screen as it
				// closes.
				overridePendingTransition(android.R.anim.slide_in_left, 
					     android.R.anim.slide_out_right);
			}
		});
        
        Button undo = (Button)findViewById(R.id.gameover_puzzle_undo);
        undo.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {	
				setResult(GAMEOVER_PUZZLE_RESULT_UNDO);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, 
					     android.R.anim.slide_out_right);
			}
		});
        
        Button exit = (Button)findViewById(R.id.gameover_puzzle_exit);
        exit.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {	
				setResult(GAMEOVER_PUZZLE_RESULT_EXIT);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, 
					     android.R.anim.slide_out_right);
			}
		});
        
        // Default for a back press that closes the screen without any button, so the caller sees
        // exit.
        setResult(GAMEOVER_PUZZLE_RESULT_EXIT);
        
        SoundManager.getInstance().play(SoundManager.Sound.SOUND_END_GAME);
			
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}

}
