/*
 * Looks up a game event name in a fixed event-to-scene table and, one second later on the main
 * thread, asks Ads to show the interstitial for that scene; names not in the table do nothing.
 */
package com.dorrovik.craft;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AdHelper {
    private static String TAG = "crazyAdHelper";
    private static String[] mEventNames = { "Button-TopToolbar/SettingButton", "Button-TopToolbar/HomeButton", "Button-NeZhaActivityPage/BackButton", "Button-ButtonGroup/GoButton", "Button-RankPage/Button Match", "interRoundEnd"};
    /**
     * Paired by index with mEventNames, so both arrays need the same length and order; for example
     * the second and third events both give "interHome".
     */
    private static String[] mScenes = { "interSetting", "interHome", "interHome", "interStart", "interStart", "interOver"};
    private static Map<String,String> mSceneByEvent = null;
    /*** 当前广告场景：
     * interStart      // 开始界面
     * interOver       // 结算界面
     * interHome       // 回主界面
     * interSetting    // 设置界面
     */

    public static void Event(String eventName) {
        if(mSceneByEvent == null) {
            mSceneByEvent = new HashMap<>();
            for (int i = 0; i < mEventNames.length; i++) {
                mSceneByEvent.put(mEventNames[i], mScenes[i]);
            }
        }

        if(! mSceneByEvent.containsKey(eventName))   return;
        final String value = mSceneByEvent.get(eventName);

        // A main-looper Handler runs the ad call on the UI thread 1000 ms later, whatever thread
        // Event was called on.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Ads.showInterstitial(value);
            }
        }, 1000);
    }
}
