/*
 * Shows the screen that follows a solved puzzle level and sends the player's choice back to the
 * activity that started it. onCreate finds the pack and level named by the launching intent's
 * extras, labels the screen with them and plays the completion sound. Each of the three buttons
 * then sets one of the result codes below and finishes with a slide transition. The caller must
 * supply both extras and read the code in its onActivityResult.
 */
package com.selneto.amathing.game;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selneto.amathing.R;
import com.selneto.amathing.SoundManager;
import com.selneto.amathing.level.PuzzleCollection;
import com.selneto.amathing.level.PuzzleLevel;
import com.selneto.amathing.level.PuzzlePack;

public class EndingPuzzlePanel extends Activity
{
    /**
     * Result codes set by the buttons. They differ from RESULT_CANCELED, which the caller gets if
     * the screen is left any other way, such as with the back key.
     */
    public final static int ENDING_PUZZLE_RESULT_CONTINUE = 1;
    public final static int ENDING_PUZZLE_RESULT_EXIT = 2;
    public final static int ENDING_PUZZLE_RESULT_PLAYAGAIN = 3;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_game_panel_ending_puzzle);
        
        // The launching intent must carry a "puzzle_pack" string and a "puzzle_level" int, because
        // the pack and level found from them are used directly below.
        String _pack_id = getIntent().getExtras().getString("puzzle_pack");
        int _level_id = getIntent().getExtras().getInt("puzzle_level");
        PuzzlePack _pack = PuzzleCollection.getInstance().getPack(_pack_id);
        PuzzleLevel _level = (PuzzleLevel) _pack.getGameLevel(_level_id);

        TextView _solvedText = (TextView) findViewById(R.id.ending_puzzle_solved);
        // The label is the pack's English name, a space, then the level id; for example, level 3
        // of a pack named Basics shows "Basics 3".
        _solvedText.setText(new StringBuilder(String.valueOf(_pack.getNameEN())).append(" ").append(_level.getLevelId()).toString());

        // Result is cancel by default.
        setResult(EndingPuzzlePanel.RESULT_CANCELED);

        Button _playAgain = (Button) findViewById(R.id.ending_puzzle_playagain);
        _playAgain.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                EndingPuzzlePanel.this.setResult(ENDING_PUZZLE_RESULT_PLAYAGAIN);
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        Button _continue = (Button) findViewById(R.id.ending_puzzle_continue);
        // Continue is hidden on the pack's last level: the level id is compared with the level
        // count, so level 10 of a 10-level pack hides it. INVISIBLE keeps its space, so the other
        // buttons do not move.
        if (PuzzleCollection.getInstance().getPack(_pack_id).getNumLevels() == _level_id)
            _continue.setVisibility(View.INVISIBLE);
        _continue.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                EndingPuzzlePanel.this.setResult(ENDING_PUZZLE_RESULT_CONTINUE);
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        Button _exit = (Button) findViewById(R.id.ending_puzzle_exit);
        _exit.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                EndingPuzzlePanel.this.setResult(ENDING_PUZZLE_RESULT_EXIT);
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        SoundManager.getInstance().play(SoundManager.Sound.SOUND_LEVEL_COMPLETED);
    }

    @Override
    public void onDestroy() { super.onDestroy(); }
}
