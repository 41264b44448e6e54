/*
 * Shows the game-over screen for a level and returns one of three result codes to the activity
 * that started it. Restart and Undo set their code and finish at once. Exit first opens a
 * YesNoDialog with request code 1, and onActivityResult finishes with the exit code only when that
 * dialog returns RESULT_OK. The exit code is also set as the default in onCreate, so leaving by
 * the back key reports exit as well.
 */
package com.selneto.amathing.game;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.selneto.amathing.R;
import com.selneto.amathing.SoundManager;
import com.selneto.amathing.common.YesNoDialog;

public class GameOverLevelPanel extends Activity
{
    /**
     * Result codes read by the caller; the exit code is also the default result.
     */
    public final static int GAMEOVER_LEVEL_RESULT_UNDO = 1;
    public final static int GAMEOVER_LEVEL_RESULT_EXIT = 2;
    public final static int GAMEOVER_LEVEL_RESULT_RESTART = 3;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_game_panel_gameover_level);

        Button _restart = (Button) findViewById(R.id.gameover_level_restart);
        _restart.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                GameOverLevelPanel.this.setResult(GAMEOVER_LEVEL_RESULT_RESTART);
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        Button _undo = (Button) findViewById(R.id.gameover_level_undo);
        _undo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                GameOverLevelPanel.this.setResult(GAMEOVER_LEVEL_RESULT_UNDO);
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        Button _exit = (Button) findViewById(R.id.gameover_level_exit);
        _exit.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The confirmation dialog gets its header and body strings through the
                // "header_text" and "body_text" extras.
                Intent _newDialog = new Intent(GameOverLevelPanel.this, YesNoDialog.class);
                Bundle _bundle = new Bundle();
                _bundle.putString("header_text", getString(R.string.confirmation_are_you_sure));
                _bundle.putString("body_text", getString(R.string.confirmation_you_will_loose_your_progress));
                _newDialog = _newDialog.putExtras(_bundle);
                // This panel stays open behind the confirmation, and its buttons still work if the
                // player declines.
                startActivityForResult(_newDialog, 1);
                
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        // Result is exit by default.
        setResult(GAMEOVER_LEVEL_RESULT_EXIT);

        SoundManager.getInstance().play(SoundManager.Sound.SOUND_END_GAME);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only an OK answer to request 1 closes the panel. Any other result, such as the dialog
        // being backed out of, keeps it open with the exit code still set.
        if ((requestCode == 1) && (resultCode == RESULT_OK))
        {
            setResult(GAMEOVER_LEVEL_RESULT_EXIT);
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    public void onDestroy() { super.onDestroy(); }
}
