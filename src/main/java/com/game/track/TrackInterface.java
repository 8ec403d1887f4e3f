/*
 * Contract a tracking backend implements to hear of the app's start, each step of an activity's
 * lifecycle, and named game events that carry a details string.
 */
package com.game.track;

import android.app.Activity;
import android.app.Application;

public interface TrackInterface {
    void onAppCreate(Application app);
    void onActivityCreate(Activity activity);
    void onResume(Activity activity);
    void onPause(Activity activity);
    void onDestroy(Activity activity);
    void onEvent(String eventName, String eventDetails);
}
