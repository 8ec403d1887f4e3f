// Stand-in for the publisher's SDK, which is not part of this project: it starts the game
// page and answers as an app with no store review and tracking allowed.
package com.dorrovik.craft;

import android.app.Activity;

import com.game.cshcrdj.BuildConfig;

public class JYSDKBridge {
    public static void onActivityCreate(Activity activity) {
        ((MainActivity2) activity).reload();
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static boolean isAudit() {
        return false;
    }

    public static boolean getTrackState() {
        return true;
    }

    public static String getSubChannel() {
        return BuildConfig.FLAVOR;
    }

    public static String getVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
