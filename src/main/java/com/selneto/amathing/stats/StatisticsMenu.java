/*
 * Shows the statistics menu and sends each of its four buttons elsewhere: the high-score panel,
 * the last-game history panel, the all-games historical panel, or back to the previous screen.
 * Only the last-game button reads data here, fetching the newest saved Score from ScoreHistory and
 * passing its two sequence strings to the next screen. Every move between screens uses the same
 * slide-left animation.
 */
package com.selneto.amathing.stats;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.selneto.amathing.R;
import com.selneto.amathing.model.Score;

public class StatisticsMenu extends Activity{
	/** Called when the activity is first created. */
	  public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      // Sends the hardware volume keys to the music stream while this screen is in front.
	      setVolumeControlStream(AudioManager.STREAM_MUSIC);
	      
	      // The title bar is removed before setContentView, because Android rejects window feature
	      // requests made after the content is set.
	      requestWindowFeature(Window.FEATURE_NO_TITLE);
	      setContentView(R.layout.base_stats_menu);
	      
	      final Button highscores = (Button) findViewById(R.id.statistics_menu_highscores);
	      highscores.setOnClickListener(new View.OnClickListener() {
	      	public void onClick(View v){
	      		startActivity(new Intent(StatisticsMenu.this, HighscoresPanel.class));
	      		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	      	}
	      });
	      
	      final Button lastGame = (Button) findViewById(R.id.statistics_menu_last_game);
	      lastGame.setOnClickListener(new View.OnClickListener() {
	      	public void onClick(View v){
		  		// Reads from the shared ScoreHistory, so the database must already have been
		  		// attached through setDatabase before this button is pressed.
		  		Score score = ScoreHistory.getInstance().getLastScore();

		  		Bundle b = new Bundle();
	            // When no game has been saved, getLastScore returns null and empty sequences are
	            // sent, so the panel still opens without a NullPointerException.
	            b.putString("equalities_sequence", score == null ? "" : score.getEqualitySequence());
	            b.putString("per_level_points_sequence", score == null ? "" : score.getPerLevelPointsSequence());
	            // Marks the data as coming from a finished game and not from a game still being
	            // played.
	            b.putBoolean("game_in_progress", false);
		  
	      		// Started for a result with request code 0, unlike the other two panels, which use
	      		// plain startActivity.
	      		startActivityForResult(new Intent(StatisticsMenu.this, GameHistoryPanel.class).putExtras(b), 0);
	      		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);	      		
	      	}
	      });
	      
	      final Button historical = (Button) findViewById(R.id.statistics_menu_historical);
	      historical.setOnClickListener(new View.OnClickListener() {
	      	public void onClick(View v){
	      		startActivity(new Intent(StatisticsMenu.this, HistoricalPanel.class));	      		
	      		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	      	}
	      });
	      
	      final Button back = (Button) findViewById(R.id.statistics_menu_back);
	      back.setOnClickListener(new View.OnClickListener() {
	      	public void onClick(View v){      		
	      		// The animation call comes right after finish so it applies to this closing
	      		// transition.
	      		finish();	      		
	      		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	      	}
	      });
	      
	  }
}
