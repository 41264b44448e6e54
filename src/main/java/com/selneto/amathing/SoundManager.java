/*
 * Keeps a single shared SoundPool of game effects and a persisted 0-100 volume. setContext must
 * run first, as SplashScreen does, because it creates the pool, maps each Sound constant to a
 * loaded sample id and opens the preferences file. play, setGameVolume and factoryReset all use
 * the fields it sets. play scales the stored volume to the 0-1 range SoundPool expects and does
 * nothing while the mute flag of the top-level Sound class is on.
 */
package com.selneto.amathing;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {
    
    // Singleton
    protected static SoundManager instance_;
    public static SoundManager getInstance() {
        // Created lazily on first call; the instance has no pool or preferences until setContext
        // is called.
        if (instance_ == null) {
            instance_ = new SoundManager();
        }
        return instance_;
    }
    
    // Dependencies
    public void setContext(Context context) {
        context_ = context;
        // Set up the SoundPool
        pool_ = new SoundPool(Sound.values().length, AudioManager.STREAM_MUSIC, 0);
        // Sound ID map
        soundIds_ = new HashMap<Sound, Integer>();
        // Every constant gets an entry, which play needs because it unboxes the looked-up id. A
        // few constants load the same file twice, such as the two click sounds.
        soundIds_.put(Sound.SOUND_DID_EXCHANGE, pool_.load(context, R.raw.exchange_wind_out, 1));
        soundIds_.put(Sound.SOUND_DID_DRAG, pool_.load(context, R.raw.drag_out, 1));
        soundIds_.put(Sound.SOUND_DID_FLIP, pool_.load(context, R.raw.flip_out, 1));
        soundIds_.put(Sound.SOUND_DID_FUSION, pool_.load(context, R.raw.fusion_out, 1));
        soundIds_.put(Sound.SOUND_HAMMER, pool_.load(context, R.raw.hammer_out, 1));
        soundIds_.put(Sound.SOUND_BUTTON_CLICK, pool_.load(context, R.raw.select_tile_out, 1));
        soundIds_.put(Sound.SOUND_TILE_CLICK, pool_.load(context, R.raw.select_tile_out, 1));
        soundIds_.put(Sound.SOUND_CANNOT_SELECT, pool_.load(context, R.raw.cannot_select_out, 1));
        soundIds_.put(Sound.SOUND_YOU_WIN, pool_.load(context, R.raw.aplausos_out, 1));
        soundIds_.put(Sound.SOUND_ADD_POINTS, pool_.load(context, R.raw.equalityfound_out, 1));
        soundIds_.put(Sound.SOUND_EQUALITY_FOUND, pool_.load(context, R.raw.equalityfound_out, 1));
        soundIds_.put(Sound.SOUND_BONUS, pool_.load(context, R.raw.bonus_out, 1));
        soundIds_.put(Sound.SOUND_RAY_FOR_ELECTRIFIED, pool_.load(context, R.raw.electricity_2_out, 1));
        soundIds_.put(Sound.SOUND_PAGE, pool_.load(context, R.raw.slide, 1));
        soundIds_.put(Sound.SOUND_FIT_TILE, pool_.load(context, R.raw.calculator_fit_tile_out, 1));
        soundIds_.put(Sound.SOUND_TILE_PRINTING, pool_.load(context, R.raw.calculator_tile_printing, 1));
        soundIds_.put(Sound.SOUND_LEVEL_COMPLETED, pool_.load(context, R.raw.level_complete_out, 1));
        soundIds_.put(Sound.SOUND_ACHIEVEMENT_MOVING, pool_.load(context, R.raw.metalmove, 1));
        soundIds_.put(Sound.SOUND_CURTAINS_MOVING, pool_.load(context, R.raw.open_level1, 1));
        soundIds_.put(Sound.SOUND_EXCHANGES_TWO_LOW, pool_.load(context, R.raw.airplane_alternator, 1));
        soundIds_.put(Sound.SOUND_RECHARGING_MOVEMENTS, pool_.load(context, R.raw.reload_battery_out, 1));
        soundIds_.put(Sound.SOUND_TOOLTIP_APPEARS, pool_.load(context, R.raw.buble_pop_out, 1));
        soundIds_.put(Sound.SOUND_END_GAME, pool_.load(context, R.raw.end_of_level_out, 1));
        soundIds_.put(Sound.SOUND_MESSAGE_ERROR, pool_.load(context, R.raw.message_error_out, 1));
        // Set up the AudioManager
	    audioMgr_ = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	    // Set up the persistence
        prefs_ = context_.getSharedPreferences(SoundManager.class.getSimpleName(),
                Context.MODE_PRIVATE);
        // Falls back to full volume, 100, when nothing is stored, as after factoryReset.
        gameVolume_ = prefs_.getInt(GAME_VOLUME_KEY, 100);
    }
    
    public void factoryReset() {
        // Clearing the file drops the stored volume, but gameVolume_ keeps its value until
        // setContext reloads it. SplashScreen resets before calling setContext, so the volume
        // returns to 100.
        prefs_.edit().clear().commit();
    }
    
    public void play(Sound sound) {
        // Nothing plays while the options' sound switch has muted the game.
        if (com.selneto.amathing.Sound.isMute()) return;
        float flVolume = gameVolume_ / 100f;
        // Plays once (loop 0) at normal rate 1 and priority 1, with the same volume on both
        // channels; for example, a stored 50 gives 0.5 left and right.
        pool_.play(soundIds_.get(sound), flVolume, flVolume, 1, 0, 1f);
    }
    
    // Persisted game volume (0 - 100)
    protected static final String GAME_VOLUME_KEY = "GAME_VOLUME";
    protected int gameVolume_;
    public int getGameVolume() {
        return gameVolume_;
    }
    public void setGameVolume(int vol) {
        // Values outside 0-100 are ignored without error, so setGameVolume(150) keeps the old
        // volume. The write uses the same file and key that setContext reads, and commit writes
        // synchronously before the field changes.
        if (vol >= 0 && vol <= 100)
        {
            SharedPreferences prefs = context_.getSharedPreferences(
                    SoundManager.class.getSimpleName(), Context.MODE_PRIVATE);
            // Store the new value
            prefs.edit().putInt(GAME_VOLUME_KEY, vol).commit();
            // Update the local value
            gameVolume_ = vol;
        }
    }
    
    public enum Sound {
        SOUND_DID_EXCHANGE,
        SOUND_DID_DRAG,
        SOUND_DID_FLIP,
        SOUND_DID_FUSION,
        SOUND_HAMMER,
        SOUND_BUTTON_CLICK,
        SOUND_TILE_CLICK,
        SOUND_CANNOT_SELECT,
        SOUND_YOU_WIN,
        SOUND_ADD_POINTS,
        SOUND_EQUALITY_FOUND,
        SOUND_BONUS,
        SOUND_RAY_FOR_ELECTRIFIED,
        SOUND_PAGE,
        SOUND_FIT_TILE,
        SOUND_TILE_PRINTING,
        SOUND_LEVEL_COMPLETED,
        SOUND_ACHIEVEMENT_MOVING,
        SOUND_CURTAINS_MOVING,
        SOUND_EXCHANGES_TWO_LOW,
        SOUND_RECHARGING_MOVEMENTS,
        SOUND_TOOLTIP_APPEARS,
        SOUND_END_GAME,
        SOUND_MESSAGE_ERROR,
    }
    protected SharedPreferences prefs_;
    protected SoundPool pool_;
    protected AudioManager audioMgr_;
    protected HashMap<Sound,Integer> soundIds_;
    protected Context context_;
    
}
