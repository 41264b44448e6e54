/*
 * Plays one raw sound resource through its own MediaPlayer as soon as an instance is built. It
 * also holds the static mute flag that OptionsMenu toggles and SoundManager.play checks.
 */
package com.selneto.amathing;

import android.content.Context;
import android.media.MediaPlayer;

public class Sound
{
    public Sound(Context context, int resource)
    {
        try 
        {
            // The flag is checked only at construction, so muting later does not stop a sound
            // already playing; any exception while creating or starting the player is swallowed.
            if (!mute_) 
            {
                // Play the resource once and release the player when done
                player_ = MediaPlayer.create(context, resource);
                player_.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(final MediaPlayer mp)
                    {
                        player_.release();
                        player_.setOnCompletionListener(null);
                    }
                }
                );
                player_.start();
            }
        } 
        catch (final Exception e) {}
    }
    
    public static Context context_;
    
    protected static Sound instance_;  

    protected MediaPlayer player_;
    
    // Global mute flag
    public static boolean mute_ = false;
    public static void mute(boolean mute) { mute_ = mute; }
    public static boolean isMute() { return mute_; }
}
