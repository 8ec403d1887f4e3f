// Stand-in for the channel's ad SDK, which is not part of this project: it logs each ad
// request with its argument, and exitGame finishes the activity that init kept.
package com.dorrovik.craft;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

public class Ads {
    private static String TAG = "Ads";
    private static Activity mActivity = null;

    public static void init(Activity activity) {
        mActivity = activity;
        Log.d(TAG, "init");
    }

    public static void showInterstitial(String pos) {
        Log.d(TAG, "showInterstitial " + pos);
    }

    public static void showRewardVideo(String pos) {
        Log.d(TAG, "showRewardVideo " + pos);
    }

    public static void showBanner() {
        Log.d(TAG, "showBanner");
    }

    public static void hideBanner() {
        Log.d(TAG, "hideBanner");
    }

    public static void setBannerLayout(JSONObject params) {
        Log.d(TAG, "setBannerLayout " + params);
    }

    public static void showNativeAd() {
        Log.d(TAG, "showNativeAd");
    }

    public static void showFullScreenAd() {
        Log.d(TAG, "showFullScreenAd");
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    public static void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    public static void exitGame() {
        Log.d(TAG, "exitGame");
        mActivity.finish();
    }
}
