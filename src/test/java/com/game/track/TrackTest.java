/*
 * Checks what reaches the analytics log tag from app start, from the activity lifecycle and from
 * game events sent through TrackEvent.onEvent, and what reaches the "Ads" tag from the lifecycle.
 * logs drops repeated messages, so the assertions check which calls arrive and in what order, not
 * how many times.
 */
package com.game.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrovik.craft.MainActivity2;
import com.game.bridge.JSBridge;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The app's start, the game's events and the activity's lifecycle reach the analytics stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {
    /**
     * distinct keeps only the first occurrence of each message. After pause, resume, pause, for
     * example, the result is onPause, onResume.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).distinct().collect(Collectors.toList());
    }

    @Test
    public void appStartAndActivityCreateAreTracked() {
        Robolectric.buildActivity(MainActivity2.class).setup();
        // setup runs create, start and resume. onAppCreate was logged earlier, when Robolectric
        // built the application.
        assertEquals(Arrays.asList("onAppCreate", "onActivityCreate", "onResume"), logs("UmengDataTrack"));
    }

    @Test
    public void gameEventsReachAnalyticsWithTheirDetails() {
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        JSBridge bridge = (JSBridge) shadowOf(activity.getWebView()).getJavascriptInterface("JSBridge");
        // The details string is turned into a map. An empty string gives {}, plain text gives
        // {data=won}, and a JSON object gives its own keys, such as {score=9}.
        String event = "{\"cmd\":\"static\",\"data\":{\"class\":\"com.game.track.TrackEvent\",\"method\":\"onEvent\",\"params\":[\"level\",%s]}}";
        ShadowLog.clear();
        bridge.invokeSync(String.format(event, "\"\""));
        bridge.invokeSync(String.format(event, "\"won\""));
        bridge.invokeSync(String.format(event, "\"{\\\"score\\\":9}\""));
        assertEquals(Arrays.asList("onEvent level {}", "onEvent level {data=won}", "onEvent level {score=9}"),
                logs("UmengDataTrack"));

        ShadowLog.clear();
        // Details that begin like JSON but do not parse log no event and leave the activity open.
        bridge.invokeSync(String.format(event, "\"{score\""));
        assertTrue(logs("UmengDataTrack").isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pauseResumeAndDestroyReachWebViewAdsAndTracking() {
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
        // Clearing after setup keeps the launch entries out of the lifecycle assertions below.
        ShadowLog.clear();
        controller.pause();
        assertTrue(shadowOf(controller.get().getWebView()).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(controller.get().getWebView()).wasOnResumeCalled());
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("onPause", "onResume", "onDestroy"), logs("Ads"));
        // The analytics tag has no onDestroy entry, and its second onPause is removed by distinct,
        // while Ads also logs onDestroy.
        assertEquals(Arrays.asList("onPause", "onResume"), logs("UmengDataTrack"));
    }
}
