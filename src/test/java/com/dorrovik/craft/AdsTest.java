/*
 * Drives MainActivity2's registered JSBridge with the game's JSON messages and checks which ad
 * calls follow, and when, by reading what is logged under the "Ads" tag. Each test gets a freshly
 * launched activity and an empty log. adCalls first runs pending main-thread work and only then
 * reads the log.
 */
package com.dorrovik.craft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.game.bridge.JSBridge;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The game's ad requests, scene interstitials and the back key reach the Ads stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Rebuilt for every test by launch, so a test that finishes the activity does not affect the
     * others.
     */
    private MainActivity2 activity;
    private JSBridge bridge;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Fetches the object the activity registered on its WebView under the name "JSBridge", so
        // tests can call it directly, as the page's JavaScript would.
        bridge = (JSBridge) shadowOf(activity.getWebView()).getJavascriptInterface("JSBridge");
        // Launching logs "init" from Ads.init, and clearing here keeps that entry out of every
        // adCalls list.
        ShadowLog.clear();
    }

    private static List<String> adCalls() {
        // Ad calls may be posted to the main looper, so draining it first makes sure each posted
        // call has logged before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("Ads").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * Each cmd maps to one Ads call, in the order sent. rewardVideoAd and interstitialAd pass
     * data.id, for example "revive", and bannerAdLayout passes the data object, logged as
     * {"bottom":0}.
     */
    @Test
    public void gameAdMessagesReachAds() {
        bridge.invoke("{\"cmd\":\"rewardVideoAd\",\"data\":{\"id\":\"revive\"}}");
        bridge.invoke("{\"cmd\":\"interstitialAd\",\"data\":{\"id\":\"pause\"}}");
        bridge.invoke("{\"cmd\":\"bannerAd\"}");
        bridge.invoke("{\"cmd\":\"hideBanner\"}");
        bridge.invoke("{\"cmd\":\"bannerAdLayout\",\"data\":{\"bottom\":0}}");
        bridge.invoke("{\"cmd\":\"nativeAd\"}");
        bridge.invoke("{\"cmd\":\"fullScreenVideoAd\"}");
        assertEquals(Arrays.asList("showRewardVideo revive", "showInterstitial pause", "showBanner", "hideBanner",
                "setBannerLayout {\"bottom\":0}", "showNativeAd", "showFullScreenAd"), adCalls());

        // Clearing first means the next assertion sees only exitGame, which finishes the activity
        // that Ads.init kept.
        ShadowLog.clear();
        bridge.invoke("{\"cmd\":\"exitGame\"}");
        assertEquals(Arrays.asList("exitGame"), adCalls());
        assertTrue(activity.isFinishing());
    }

    /**
     * A missing data.id or a missing data object makes no Ads call at all, and since exitGame is
     * never reached the activity stays open.
     */
    @Test
    public void messagesMissingIdOrDataCallNoAd() {
        bridge.invoke("{\"cmd\":\"rewardVideoAd\",\"data\":{}}");
        bridge.invoke("{\"cmd\":\"interstitialAd\"}");
        bridge.invoke("{\"cmd\":\"bannerAdLayout\"}");
        assertTrue(adCalls().isEmpty());
        assertFalse(activity.isFinishing());
    }

    /**
     * AdHelper.Event, reached through the "static" cmd, maps a known scene name to an interstitial
     * position. The name "Button-TopToolbar/SettingButton" gives "interSetting", and an unknown
     * name gives nothing. The show is delayed, so the log stays empty until the clock moves on.
     */
    @Test
    public void sceneEventShowsItsInterstitialOneSecondLater() {
        String event = "{\"cmd\":\"static\",\"data\":{\"class\":\"com.dorrovik.craft.AdHelper\",\"method\":\"Event\",\"params\":\"%s\"}}";
        bridge.invokeSync(String.format(event, "Button-TopToolbar/SettingButton"));
        bridge.invokeSync(String.format(event, "Button-Unknown"));
        assertTrue(adCalls().isEmpty());
        // Moving the main looper's clock on by one second runs the delayed show. Only the one
        // known name produces an entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("showInterstitial interSetting"), adCalls());
    }

    @Test
    public void backKeyEndsGame() {
        // A return of true means the back key was consumed, and the activity finishes instead of
        // the system handling the key.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }
}
