/*
 * Passes the application to TrackEvent.onAppCreate once the framework's own onCreate has run, so
 * tracking starts before any activity exists.
 */
package com.dorrovik.craft;

import android.app.Application;

import com.game.track.TrackEvent;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        TrackEvent.onAppCreate(this);
    }
}
