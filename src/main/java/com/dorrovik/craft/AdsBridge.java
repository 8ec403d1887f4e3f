/*
 * Forwards each ad and lifecycle call to the static method of the same name on the class named by
 * clsName, found by reflection through BridgeHelper. Exceptions from lookup or invocation are
 * caught and printed there, so these methods return normally even when the target class or method
 * cannot be found.
 */
package com.dorrovik.craft;

import android.app.Activity;

import com.game.bridge.BridgeHelper;

import org.json.JSONObject;

public class AdsBridge {
    private static String clsName = "com.dorrovik.craft.Ads";

    /**
     * Passes Activity.class explicitly because callStaticMethod would use the runtime class of
     * act, such as MainActivity2, and its exact-type lookup would then miss init(Activity).
     */
    public static void init(Activity act)  {
        BridgeHelper.callStaticMethodWithTypes(clsName, "init", new Class[]{Activity.class}, act);
    }

    // 设置Banner位置
    public static void setBannerLayout(final JSONObject params) {
        BridgeHelper.callStaticMethod(clsName, "setBannerLayout", params);
    }

    // 展开插屏广告
    public static void showInterstitial(final String pos) {
        // A null pos throws while its type is read; BridgeHelper catches that and no call is made.
        BridgeHelper.callStaticMethod(clsName, "showInterstitial", pos);
    }

    // 显示横幅广告
    public static void showBanner(){
        BridgeHelper.callStaticMethod(clsName, "showBanner");
    }

    // 移除
    public static void hideBanner(){
        BridgeHelper.callStaticMethod(clsName, "hideBanner");
    }

    public static void showNativeAd() {
        BridgeHelper.callStaticMethod(clsName, "showNativeAd");
    }

    // 全屏
    public static void showFullScreenAd() {
        BridgeHelper.callStaticMethod(clsName, "showFullScreenAd");
    }

    // 展开奖励视频
    public static void showRewardVideo(String pos)   {
        BridgeHelper.callStaticMethod(clsName, "showRewardVideo", pos);
    }

    // Activity onPause
    public static void onPause()    {
        BridgeHelper.callStaticMethod(clsName, "onPause");
    }

    // Activity onResume
    public static void onResume()   {
        BridgeHelper.callStaticMethod(clsName, "onResume");
    }

    // Activity OnDestroy
    public static void onDestroy()  {
        BridgeHelper.callStaticMethod(clsName, "onDestroy");
    }

    // 退出游戏
    public static void exitGame()   {
        BridgeHelper.callStaticMethod(clsName, "exitGame");
    }
}
