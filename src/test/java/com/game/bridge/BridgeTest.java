/*
 * Exercises every path from the game page into Android and back through the JSBridge that
 * MainActivity2 registers on its WebView: the JavaScript alert dialog, link handling, reflective
 * method and field access on app objects, global data, and messages sent back to the page. Each
 * test starts from a fresh activity whose WebView has already loaded GAME. call runs invokeSync
 * and returns its string answer, and idle runs posted main-thread work, such as dialogs, toasts
 * and script evaluation, before any result is checked.
 */
package com.game.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dorrovik.craft.MainActivity2;

import java.security.MessageDigest;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The game's calls through the registered JSBridge, and Android's answers to it. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * This is the page launch loads and that the "reload" method loads again, so several tests
     * compare against it.
     */
    private static final String GAME = "file:///android_asset/res/game/index.html";
    private MainActivity2 activity;
    private WebView webView;
    private JSBridge bridge;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        webView = activity.getWebView();
        bridge = (JSBridge) shadowOf(webView).getJavascriptInterface("JSBridge");
    }

    /**
     * invokeSync answers as a string, giving "" for void methods and for failed calls.
     */
    private String call(String json) {
        return bridge.invokeSync(json);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * onJsAlert returns true, meaning the app shows its own dialog and answers the JsResult
     * itself. Pressing OK confirms the result, and cancelling the dialog, as the back key does,
     * cancels it.
     */
    @Test
    public void alertDialogAnswersPageOnOkAndOnBack() {
        boolean[] confirmed = {false};
        // A lambda cannot assign to a local variable, so the one-element array carries the
        // confirmed flag out of the receiver.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, GAME, "hello", result));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("warnning", shadowOf(dialog).getTitle().toString());
        assertEquals("hello", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(confirmed[0]);

        // The receiver does nothing here, because whether the result was cancelled is read from
        // the shadow instead.
        JsResult dismissed = new JsResult(r -> { });
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, GAME, "back", dismissed);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertTrue(shadowOf(dismissed).wasCancelled());
    }

    /**
     * Builds a main-frame GET request with a user gesture, as a tapped link would produce, and
     * hands it to the activity's WebViewClient. A return of true means the app handled the load
     * itself.
     */
    private boolean follow(String url) {
        WebResourceRequest link = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
    }

    @Test
    public void followedLinkLoadsInSameWebView() {
        // A link to another packaged asset page is loaded by the app into the same WebView.
        assertTrue(follow("file:///android_asset/res/game/level2.html"));
        assertEquals("file:///android_asset/res/game/level2.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void outsidePagesStayOutOfBridgeWebView() {
        // Universal access from file URLs is off for the page. A link that leaves the packaged
        // pages is handled by starting an ACTION_VIEW intent for it, and the WebView stays on
        // GAME.
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertTrue(follow("https://example.com/news"));
        assertEquals(GAME, shadowOf(webView).getLastLoadedUrl());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/news", opened.getDataString());
    }

    /**
     * "context" targets the activity, "webview" targets the WebView, and "webviewsetting" targets
     * its WebSettings. params may be a single value or an array. setLocalValue("level","7")
     * answers "" because it returns nothing, and a later getLocalValue("level") answers "7".
     */
    @Test
    public void invokeSyncCallsMethodsOnAppObjects() {
        assertEquals("", call("{\"cmd\":\"context\",\"data\":{\"method\":\"setLocalValue\",\"params\":[\"level\",\"7\"]}}"));
        assertEquals("7", call("{\"cmd\":\"context\",\"data\":{\"method\":\"getLocalValue\",\"params\":\"level\"}}"));
        assertEquals(activity.getFilesDir().getAbsolutePath(),
                call("{\"cmd\":\"context\",\"data\":{\"method\":\"getFileDirPath\"}}"));
        assertEquals(GAME, call("{\"cmd\":\"webview\",\"data\":{\"method\":\"getUrl\"}}"));
        assertEquals("true", call("{\"cmd\":\"webviewsetting\",\"data\":{\"method\":\"getJavaScriptEnabled\"}}"));
    }

    @Test
    public void invokeSyncGetsAndSetsFieldsOfAppObjects() throws Exception {
        call("{\"cmd\":\"context\",\"data\":{\"field\":\"mBaseUrl\",\"type\":\"set\",\"value\":\"file:///x.html\"}}");
        assertEquals("file:///x.html", call("{\"cmd\":\"context\",\"data\":{\"field\":\"mBaseUrl\",\"type\":\"get\"}}"));
        assertEquals("4.0.0.9", call("{\"cmd\":\"packageinfo\",\"data\":{\"field\":\"versionName\",\"type\":\"get\"}}"));

        String field = BridgeHelper.r("fvtangherf");
        byte[] cert = {1, 2, 3, 4, 5};
        // Writing into the internal mutable PackageInfo makes the planted certificate visible to
        // the app's own package-manager lookups.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        PackageInfo.class.getField(field).set(info, new Signature[]{new Signature(cert)});
        byte[] digest = MessageDigest.getInstance(BridgeHelper.r("ZQ0")).digest(cert);
        StringBuilder hex = new StringBuilder();
        // Renders each digest byte as two lowercase hex digits, so byte 0x0a becomes "0a". The
        // "packageinfo2" cmd must answer exactly this string for the certificate.
        for (byte b : digest) hex.append(String.format("%02x", b));
        assertEquals(hex.toString(), call("{\"cmd\":\"packageinfo2\",\"data\":{\"field\":\"" + field + "\",\"type\":\"get\"}}"));
    }

    @Test
    public void invokeSyncCallsStaticMethodsAndFields() {
        // "static" resolves the class by name and calls the method reflectively. Math.max with
        // [3,5] returns the int 5, which comes back as "5".
        assertEquals("5", call("{\"cmd\":\"static\",\"data\":{\"class\":\"java.lang.Math\",\"method\":\"max\",\"params\":[3,5]}}"));
        assertEquals("4.0.0.9", call("{\"cmd\":\"static\",\"data\":{\"class\":\"com.game.cshcrdj.BuildConfig\",\"field\":\"VERSION_NAME\",\"type\":\"get\"}}"));
        // Setting the static field mGlobalParams through the bridge changes what getGlobalParams
        // later returns.
        call("{\"cmd\":\"static\",\"data\":{\"class\":\"com.game.bridge.JSBridge\",\"field\":\"mGlobalParams\",\"type\":\"set\",\"value\":\"{}\"}}");
        assertEquals("{}", bridge.getGlobalParams());
    }

    @Test
    public void globalDataIsGivenBackToGame() {
        // "globaldata" takes its data as a JSON string, stores it as the global params the game
        // can read back, and answers "".
        assertEquals("", call("{\"cmd\":\"globaldata\",\"data\":\"{\\\"level\\\":3}\"}"));
        assertEquals("{\"level\":3}", bridge.getGlobalParams());
    }

    @Test
    public void sdkVersionAnswersSdkVersion() {
        assertEquals("4.0.0.9", call("{\"cmd\":\"sdkversion\"}"));
    }

    /**
     * sendMsg wraps cmd and data in a JSON object and passes it, inside single quotes, to
     * window.NativeBridge.onRecvMsg, which is called only if the page defines it. Tracing "it's a
     * \ and a<newline>break": JSON escaping turns the backslash into two and the newline into \n,
     * then quoting for the JavaScript string doubles every backslash again, giving four
     * backslashes and \\n, and ' becomes \'.
     */
    @Test
    public void sendMsgEscapesMessageForJavaScript() {
        activity.sendMsg("say", "it's a \\ and a\nbreak");
        idle();
        assertEquals("javascript:if (window.NativeBridge) window.NativeBridge.onRecvMsg("
                + "'{\"cmd\":\"say\",\"data\":\"it\\'s a \\\\\\\\ and a\\\\nbreak\"}');",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void dialogAnswersGameAndToastShows() {
        // The params are title, message, positive label, negative label and a flag. The dialog
        // answers the game with a "dialog" message whose data is "ok" for the positive button or
        // "cancel" for the negative one.
        String dialog = "{\"cmd\":\"context\",\"data\":{\"method\":\"showDialog\",\"params\":[\"Quit\",\"Sure?\",\"Yes\",\"No\",true]}}";
        call(dialog);
        idle();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit", shadowOf(shown).getTitle().toString());
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("{\"cmd\":\"dialog\",\"data\":\"ok\"}"));

        call(dialog);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("{\"cmd\":\"dialog\",\"data\":\"cancel\"}"));

        call("{\"cmd\":\"context\",\"data\":{\"method\":\"showToast\",\"params\":\"Saved\"}}");
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reloadLoadsGamePageAgain() {
        // Loading a blank page first shows that "reload" goes back to GAME rather than reloading
        // whatever page is current.
        call("{\"cmd\":\"webview\",\"data\":{\"method\":\"loadUrl\",\"params\":\"about:blank\"}}");
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        call("{\"cmd\":\"context\",\"data\":{\"method\":\"reload\"}}");
        assertEquals(GAME, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void badCallsAnswerEmptyAndAppKeepsRunning() {
        // Malformed JSON, an unknown class and an unknown method each answer "" without throwing.
        // The final sdkversion call shows the bridge still works after those failures.
        assertEquals("", call("{not json"));
        assertEquals("", call("{\"cmd\":\"static\",\"data\":{\"class\":\"com.example.Missing\",\"method\":\"run\"}}"));
        assertEquals("", call("{\"cmd\":\"context\",\"data\":{\"method\":\"noSuchMethod\"}}"));
        assertFalse(activity.isFinishing());
        assertEquals("4.0.0.9", call("{\"cmd\":\"sdkversion\"}"));
    }
}
