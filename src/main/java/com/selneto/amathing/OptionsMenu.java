/*
 * Builds the options screen: a volume slider and a sound on/off switch that feed SoundManager and
 * the Sound mute flag, two reset buttons and a back button. Each reset button opens YesNoDialog
 * for confirmation and tags it with a request code. onActivityResult acts on that code only when
 * the dialog returns RESULT_OK. Code 1 relaunches SplashScreen with a restart flag to wipe saved
 * game data, and code 2 resets the tutorials and closes this screen.
 */
package com.selneto.amathing;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.selneto.amathing.common.YesNoDialog;
import com.selneto.amathing.help.TutorialManager;

public class OptionsMenu extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set Media Volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Options panel
        setContentView(R.layout.base_panel_options_menu);
        // Set sound level
        final SeekBar soundLevel = (SeekBar) findViewById(R.id.options_menu_sound_level);
        // The 0-100 range matches what SoundManager.setGameVolume accepts, so any slider position
        // is stored.
        soundLevel.setMax(100);
        // Starts at SoundManager's current volume, the value it read from or last wrote to its
        // preferences.
        soundLevel.setProgress(SoundManager.getInstance().getGameVolume());
        soundLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume is saved only when the finger lifts, not on every progress change.
                // The bonus sound then plays as a preview at the new level unless the game is
                // muted.
                SoundManager.getInstance().setGameVolume(soundLevel.getProgress());
                SoundManager.getInstance().play(SoundManager.Sound.SOUND_BONUS);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
        });       
        // Sound switch
        final ToggleButton soundSwitch = (ToggleButton) findViewById(R.id.options_menu_sound_switch);
        // The switch shows Sound's global mute flag; switching it off mutes SoundManager.play.
        soundSwitch.setChecked(!Sound.isMute());
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked switch means sound on, so the mute flag is its inverse; the flag is a
                // static field and is not persisted here.
                Sound.mute(!isChecked);
            }
        });
        // Reset tutorial
        Button resetTutorial = (Button) findViewById(R.id.options_menu_reset_tutorial);
        resetTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putString("header_text", getString(R.string.confirmation_are_you_sure));
                extras.putString("body_text", getString(R.string.others_the_tutorials_will_be_shown_again));
                // Request code 2 is matched in onActivityResult to reset the tutorials.
                startActivityForResult((new Intent(OptionsMenu.this, YesNoDialog.class)).putExtras(extras), 2);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
        // Reset game
        Button resetGame = (Button) findViewById(R.id.options_menu_reset_game);
        resetGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putString("header_text", getString(R.string.confirmation_are_you_sure));
                extras.putString("body_text", getString(R.string.others_you_will_loose_all_data));
                // Request code 1 is matched in onActivityResult to reset the whole game.
                startActivityForResult((new Intent(OptionsMenu.this, YesNoDialog.class)).putExtras(extras), 1);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
        // Back button
        Button back = (Button) findViewById(R.id.options_menu_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
    }
    
    // Confirmation dialog results
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK leaves everything unchanged, and other request codes
        // fall through the switch.
        switch(requestCode) {
        case 1:
            // Reset game
            if (resultCode == RESULT_OK) {
                Bundle extras = new Bundle();
                extras.putBoolean("restart_game", true);
                // SplashScreen reads the restart_game extra, clears managers, preferences and the
                // database in the background, then opens MainMenu again.
                startActivity((new Intent(OptionsMenu.this, SplashScreen.class)).putExtras(extras));
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
           break;
           
        case 2:
            // Reset Tutorial
            if (resultCode == RESULT_OK) {
                // Warn the tutorial manager
                TutorialManager.getInstance().factoryReset();
                // Close the options menu
                finish();
            }
            break;
        }
    }
    
}
