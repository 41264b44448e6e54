/*
 * Registers a Play billing store with StoreManager when the application process starts, before any
 * of its activities are created.
 */
package com.selneto.amathing.play;

import android.app.Application;

import com.selneto.amathing.store.StoreManager;

/**
 * Main application class, used for initialization globaly
 */
public class AmathingApplication extends Application {
  
  //=========================================
  
  @Override
  public void onCreate() {
    super.onCreate();
    
    StoreManager.registerStore(new PlayStore());
    
  }
}
