package com.selneto.amathing.game;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selneto.amathing.R;
import com.selneto.amathing.SoundManager;
import com.selneto.amathing.model.Score;
import com.selneto.amathing.model.Score.ScoreIndicators;
import com.selneto.amathing.stats.GameHistoryPanel;
import com.selneto.amathing.stats.HighscoresPanel;
import com.selneto.amathing.stats.ScoreHistory;
import com.selneto.amathing.tools.ToolManager;
import com.selneto.amathing.tools.ToolManager.ToolType;
import com.selneto.amathing.tools.ToolRestartLevel;

import java.util.ArrayList;

/**
 * A panel shown after the game has been won.
 */
public class WinPanel extends Activity {

  /**
   * Activity interface.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Make the audio volume adjustment affect the volume when playing a
    // game.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // Setup the window layout we wish to use...
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.base_game_panel_win_level);

    // Get the last score...
    final Score score = ScoreHistory.getInstance().getLastScore();

    // Format a message to the player informing about the reached score.
    int seconds = (score.getValue(ScoreIndicators.SCORE_INDICATOR_TIME_ELAPSED) / 1000);
    int hours = seconds / 3600;
    seconds = seconds % 3600;
    int minutes = seconds / 60;
    seconds = seconds % 60;
    String timeText = String.format("%02d:%02d:%02d", hours, minutes, seconds);
    String successMessage =
      String.format(getString(R.string.you_win_you_have_finished),
        score.getValue(ScoreIndicators.SCORE_INDICATOR_POINTS), timeText);

    // Check whether the player has set the record to be shown in GUI...
    // This game's score is already in the history, so the record to beat is the second best.
    ArrayList<ArrayList<String>> highscores = ScoreHistory.getInstance().getHighscores(2);
    int scoreRecord = 0;
    if (highscores.size() > 1) {
      scoreRecord = Integer.valueOf(highscores.get(1).get(1));
    }
    // The comparison is strict, so equalling the record does not count as beating it. If no
    // earlier game exists yet, any positive score counts as a record.
    boolean showScoreRecord = scoreRecord < score.getValue(ScoreIndicators.SCORE_INDICATOR_POINTS);
    String scoreRecordMessage = showScoreRecord ? getString(R.string.you_win_and_you_have_beaten) : "";

    // Check how many more games the player still has to finish...
    ToolRestartLevel tool = (ToolRestartLevel) ToolManager.getInstance().getTool(ToolType.TOOL_RESTART_LEVEL);
    // A count of 0 omits the "more games" line; the blank-line separators are still added, even
    // when both optional messages are empty.
    int pendingLevels = tool.getPendingToOwn();
    String pendingLevelsMessage =
      pendingLevels == 0 ? "" : String.format(getString(R.string.you_win_finish_n_more_games), pendingLevels);

    // Show the message to the player...
    TextView text = (TextView) findViewById(R.id.win_message);
    text.setText(successMessage + "\n\n" + scoreRecordMessage + "\n\n" + pendingLevelsMessage);

    // Attach the listener allowing player to see the game history...
    Button button = (Button) findViewById(R.id.win_score);
    button.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {

        // Create a bundle with configuration which will be passed to
        // sub-activity...
        Bundle extras = new Bundle();

        // Put the sequence representing game result data...
        extras.putString("equalities_sequence", score.getEqualitySequence());
        extras.putString("per_level_points_sequence", score.getPerLevelPointsSequence());
        extras.putBoolean("game_in_progress", false);

        // Start the game history screen and wait for a response...
        Intent intent = new Intent(WinPanel.this, GameHistoryPanel.class);
        intent = intent.putExtras(extras);
        // The request code is 0, and no result from the history screen is handled in this class.
        startActivityForResult(intent, 0);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
      }
    });

    // Attach the listener allowing player to see the game highscores...
    button = (Button) findViewById(R.id.win_classification);
    button.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {

        // Start the highscores screen...
        Intent intent = new Intent(WinPanel.this, HighscoresPanel.class);
        startActivity(intent);

        // Do not wait for the result...
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
      }
    });

    // Attach the listener for the leaderboards button; it only plays the transition...
    button = (Button) findViewById(R.id.win_leaderboards);
    // This button starts nothing and only applies a transition.
    button.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {

        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
      }
    });

    // Attach the listener so that the dialog can be closed...
    button = (Button) findViewById(R.id.win_back);
    button.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {

        // Finish the dialog and get back to game again.
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
      }
    });

    // Play a sound about player finishing the level...
    SoundManager.getInstance().play(SoundManager.Sound.SOUND_YOU_WIN);
  }

  /**
   * Disposes the activity.
   */
  @Override
  public void onDestroy() {

    super.onDestroy();
  }
}
