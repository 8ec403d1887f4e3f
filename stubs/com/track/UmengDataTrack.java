// Stand-in for the analytics SDK, which is not part of this project: it logs each call,
// and for events the name and the details map.
package com.track;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.HashMap;

public class UmengDataTrack {
    private static String TAG = "UmengDataTrack";

    public static void onAppCreate(Application app) {
        Log.d(TAG, "onAppCreate");
    }

    public static void onActivityCreate(Activity activity) {
        Log.d(TAG, "onActivityCreate");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static void onEvent(Activity activity, String eventName, HashMap map) {
        Log.d(TAG, "onEvent " + eventName + " " + map);
    }
}
