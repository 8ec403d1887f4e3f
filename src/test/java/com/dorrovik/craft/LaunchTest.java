/*
 * Launches MainActivity2 through Robolectric and checks the state the launch leaves behind: the
 * application class, the keep-screen-on flag, JavaScript, the game page and its bridge parameters,
 * and ads initialisation.
 */
package com.dorrovik.craft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.WindowManager;
import android.webkit.WebView;

import com.game.bridge.JSBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The app starts as a launcher starts it, and the game page is loaded. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchLoadsGameWithBridge() {
        // Robolectric creates the manifest's application class before any activity, so this shows
        // that MainApplication is the one registered.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();

        // Masking the window flags with FLAG_KEEP_SCREEN_ON gives a nonzero result only when that
        // bit is set.
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        WebView webView = activity.getWebView();
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("file:///android_asset/res/game/index.html", shadowOf(webView).getLastLoadedUrl());
        JSBridge bridge = (JSBridge) shadowOf(webView).getJavascriptInterface("JSBridge");
        assertNotNull(bridge);
        assertEquals("{\"env\":\"app\",\"audit\":false}", bridge.getGlobalParams());
        // The log is not cleared, so other Ads entries may come before "init"; anyMatch looks for
        // "init" anywhere rather than at a fixed position.
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(l -> l.msg.equals("init")));
    }
}
