/*
 * Main menu activity that wires each id in BUTTONS to one click handler. The handler maps the
 * clicked view's id to the screen it opens and starts that screen with a slide animation. The
 * puzzle screen gets dialog_mode set to false, and the store gets the ordinal of its full store
 * type. Any id not matched earlier falls through to the options screen.
 */
package com.selneto.amathing;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.selneto.amathing.achieve.AchievementView;
import com.selneto.amathing.game.SelectGameMenu;
import com.selneto.amathing.help.HelpMenu;
import com.selneto.amathing.puzzle.PuzzleMenu;
import com.selneto.amathing.stats.StatisticsMenu;
import com.selneto.amathing.store.StoreView;

/**
 * Root menu, opened by SplashScreen. Each button opens one screen on top of this one; back
 * finishes it, and SplashScreen then ends the process.
 */
public class MainMenu extends Activity implements View.OnClickListener
{
    /**
     * onCreate makes this activity the click listener of every id here. An id added here but not
     * to the chain in onClick would open the options screen, the final else.
     */
    private static final int[] BUTTONS = { R.id.main_menu_play, R.id.main_menu_puzzles, R.id.main_menu_statistics,
            R.id.main_menu_help, R.id.main_menu_achievements, R.id.main_menu_store, R.id.main_menu_settings };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // While this menu is shown, the volume keys change the music stream, as they do in the
        // app's dialogs.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_panel_main_menu);
        for (int id : BUTTONS)
        {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v)
    {
        Intent intent;
        int id = v.getId();
        if (id == R.id.main_menu_play)
            intent = new Intent(this, SelectGameMenu.class);
        else if (id == R.id.main_menu_puzzles)
            intent = new Intent(this, PuzzleMenu.class).putExtra("dialog_mode", false);
        else if (id == R.id.main_menu_statistics)
            intent = new Intent(this, StatisticsMenu.class);
        else if (id == R.id.main_menu_help)
            intent = new Intent(this, HelpMenu.class);
        else if (id == R.id.main_menu_achievements)
            intent = new Intent(this, AchievementView.class);
        else if (id == R.id.main_menu_store)
            intent = new Intent(this, StoreView.class).putExtra("type", StoreView.StoreType.STORE_FULL.ordinal());
        else
            intent = new Intent(this, OptionsMenu.class);
        startActivity(intent);
        // Called right after startActivity so that the slide animation applies to this start.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
