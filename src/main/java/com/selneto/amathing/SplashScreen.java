/*
 * Shows a splash screen while a background task prepares the game. When launched with the
 * restart_game extra, the task first wipes all saved state. It then hands a StatusDatabase to the
 * collections and score history and the application context to the managers. When the task ends, a
 * thread waits up to splashTime_ ms, cut short by a touch, then starts MainMenu and sets exiting_.
 * If this activity later resumes with exiting_ set, it ends the whole process half a second later.
 */
package com.selneto.amathing;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.selneto.amathing.achieve.AchievementManager;
import com.selneto.amathing.help.TutorialManager;
import com.selneto.amathing.level.PuzzleCollection;
import com.selneto.amathing.level.RandomCollection;
import com.selneto.amathing.level.StatusDatabase;
import com.selneto.amathing.stats.ScoreHistory;
import com.selneto.amathing.tools.ToolManager;

public class SplashScreen extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Launch splash screen
        setContentView(R.layout.base_splash_screen);
        // Restart flag
        restartGame_ = (getIntent().getExtras() != null) &&
                (getIntent().getExtras().getBoolean("restart_game"));
        // Progress bar
        progress_ = (ProgressBar) findViewById(R.id.splash_progress);
        progress_.setVisibility(View.VISIBLE);
        // Execute preloader
        new InitializationTask().execute();
        // Finish exit flag
        exiting_ = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // exiting_ is set only once MainMenu has been started, so any resume after that point ends
        // the process instead of showing the splash again.
        if (exiting_)
        {
            // Kill the process
            (new Handler()).postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        System.exit(-1);
                    }
                }
                , 500);
        } 
    }    
                 
    @Override
    public boolean onTouchEvent(MotionEvent evt)
    {
        if(evt.getAction() == MotionEvent.ACTION_DOWN)
        {
            // The splash thread checks this after each 100 ms sleep, so a tap ends the wait within
            // 100 ms.
            active_ = false;
        }
        return true;
    }
    
    /**
     * Volatile because it is written on the UI thread and read by the splash thread.
     */
    protected volatile boolean active_ = true;
    protected int splashTime_ = 500; // time to display the splash screen in ms
    protected boolean exiting_;
    protected boolean restartGame_;
    
    protected void startRootView()
    {
        // Set before MainMenu starts so the next onResume sees it and exits the process.
        exiting_ = true;
        startActivity(new Intent(SplashScreen.this, MainMenu.class));
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    protected ProgressBar progress_;
    
    private class InitializationTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected Void doInBackground(Void... params) {
            // Fetch database
            StatusDatabase database = new StatusDatabase(getApplicationContext());
            // Restart
            if (restartGame_) {
                // Reset managers
                ToolManager.getInstance().factoryReset(getApplicationContext());
                // All resets run before the setContext calls below, so each manager reloads its
                // defaults afterwards.
                AchievementManager.getInstance().factoryReset();
                TutorialManager.getInstance().factoryReset();
                SoundManager.getInstance().factoryReset();
                // The highest level each slot reached, for the level chooser
                getSharedPreferences("SelectGameMenu", MODE_PRIVATE).edit().clear().commit();
                // Reset database
                database.removeDatabase(getApplicationContext());
                database = new StatusDatabase(getApplicationContext());
                // Turn off the flag
                restartGame_ = false;
            }
            // Random Collection relies on Database
            RandomCollection.getInstance().setDatabase(database);
            // Puzzle collection relies on Database and Context
            PuzzleCollection.getInstance().setDatabase(database, getApplicationContext());
            // Score history relies on Database
            ScoreHistory.getInstance().setDatabase(database);
            // Managers rely on the application context
            ToolManager.getInstance().setContext(getApplicationContext());
            AchievementManager.getInstance().setContext(getApplicationContext());
            TutorialManager.getInstance().setContext(getApplicationContext());
            SoundManager.getInstance().setContext(getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, so the progress bar can be hidden here, while
            // the timed wait runs on a separate thread.
            progress_.setVisibility(View.GONE);
            Thread splashTread = new Thread()
            {
                @Override
                public void run()
                {
                    int waited = 0;
                    try
                    {
                        // Example: untouched, each of five sleeps adds 100 until waited reaches
                        // 500 and the loop ends. If a tap comes during a sleep, active_ is false,
                        // nothing is added and the loop ends at once.
                        while (active_ && (waited < splashTime_))
                        {
                            sleep(100);
                            if (active_)
                            {
                                waited += 100;
                            }
                        }
                    }
                    catch (InterruptedException e)
                    {
                        // do nothing
                    }
                    finally
                    {
                        // In finally, so MainMenu still starts if the sleep is interrupted.
                        startRootView();
                    }
                }
            };
            splashTread.start();
        }
        
    }
}
