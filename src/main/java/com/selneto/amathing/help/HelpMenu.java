/*
 * Help menu screen: each button starts one help activity (tutorial, rules, tips and tricks,
 * credits) on top of this one, and the back button finishes this activity to return to the
 * previous screen. Volume keys are routed to the music stream, and the title bar is removed before
 * the layout is set.
 */
package com.selneto.amathing.help;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.selneto.amathing.R;

public class HelpMenu extends Activity
{

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // requestWindowFeature has to come before setContentView; calling it afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.base_panel_help_menu);

        Button tutorialButton = (Button) findViewById(R.id.help_menu_tutorial);
        tutorialButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Started activities stack above this menu, so closing one returns here.
                HelpMenu.this.startActivity(new Intent(HelpMenu.this, TutorialView.class));
            }
        });
        Button rulesButton = (Button) findViewById(R.id.help_menu_game_rules);
        rulesButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                HelpMenu.this.startActivity(new Intent(HelpMenu.this, RulesView.class));
            }
        });
        Button tipsButton = (Button) findViewById(R.id.help_menu_tips_tricks);
        tipsButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                HelpMenu.this.startActivity(new Intent(HelpMenu.this, TipsTricksView.class));
            }
        });
        Button creditsButton = (Button) findViewById(R.id.help_menu_credits);
        creditsButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                HelpMenu.this.startActivity(new Intent(HelpMenu.this, CreditsView.class));
            }
        });
        Button backButton = (Button) findViewById(R.id.help_menu_back);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                HelpMenu.this.finish();
            }
        });
    }
}
