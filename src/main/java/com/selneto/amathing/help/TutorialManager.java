/*
 * Stores tutorial flags in a preferences file named TutorialManager through a lazily created
 * singleton; setContext must run before any other method, since each one uses prefs_ and fails
 * while it is null.
 */
package com.selneto.amathing.help;

import android.content.Context;
import android.content.SharedPreferences;

public class TutorialManager
{

    protected static TutorialManager instance_ = null;
    protected SharedPreferences prefs_ = null;

    public static TutorialManager getInstance()
    {
        if (instance_ == null)
        {
            instance_ = new TutorialManager();
        }
        return instance_;
    }

    public void setContext(Context context)
    {
        prefs_ = context.getSharedPreferences("TutorialManager", 0);
    }

    public void factoryReset()
    {
        // Clears every key in the file, both flags included.
        prefs_.edit().clear().commit();
    }

    public boolean isTutorialCompleted()
    {
        // False until setTutorialCompleted has committed, and false again after factoryReset.
        return prefs_.getBoolean("TUTORIAL_COMPLETED", false);
    }

    public void setTutorialCompleted()
    {
        prefs_.edit().putBoolean("TUTORIAL_COMPLETED", true).commit();
    }

    public void setDontShowAgain()
    {
        prefs_.edit().putBoolean("TUTORIAL_DONT_SHOW_AGAIN", true).commit();
    }
}
