/*
 * Hosts a local HTML page in a full-screen WebView, exposes a JSBridge object to its script, and
 * relays lifecycle and back-key events to the ad, SDK and tracking helpers. The static _instance
 * gives other code the running activity for toasts, dialogs, manifest metadata, an in-memory
 * string map and messages to the page. sendMsg packs a command and data into JSON for the bridge,
 * and the dialog buttons report through it. In onCreate, initWebView must run before
 * initGlobalParams, since it is what creates mBridge.
 */
package com.dorrovik.craft;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.game.bridge.JSBridge;
import com.game.track.TrackEvent;
import com.jygame.webgame.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity2 extends Activity {
    private static String TAG = "crazyMainActivity";

    private WebView mWebView = null;
    private JSBridge mBridge = null;
    private String mBaseUrl = "";
    private Bundle mBundle = null;
    /**
     * In-memory store behind setLocalValue and getLocalValue; it belongs to this activity instance
     * and is not persisted.
     */
    private Map<String, String> mMap = new HashMap<>();

    /**
     * Set in onCreate, so Instance() returns null until an activity has been created.
     */
    private static MainActivity2 _instance = null;
    public static MainActivity2 Instance() {
        return _instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _instance = this;

        // Keeps the screen on and hides the status and navigation bars in sticky immersive mode,
        // where bars swiped into view hide again by themselves.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            View decorView = window.getDecorView();
            int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(flag);
        }

        setContentView(R.layout.main_webview);
        mWebView = findViewById(R.id.webview);
        // Must come before initGlobalParams, which uses mBridge without a null check and catches
        // only JSONException, so a null bridge would crash onCreate.
        initWebView();

        TrackEvent.onActivityCreate(this);
        AdsBridge.init(this);
        initGlobalParams();
        // reload() loads this URL; onCreate only stores it.
        mBaseUrl = "file:///android_asset/res/game/index.html";
        JYSDKBridge.onActivityCreate(this);
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        // Script on file URLs may read other file URLs, while universal access stays off, so it
        // cannot reach content from other origins.
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(false);

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Only asset pages stay in this WebView; anything else goes to another app through
                // ACTION_VIEW, and if no app can take it the exception is just printed.
                if (url.startsWith("file:///android_asset/")) {
                    view.loadUrl(url);
                } else {
                    // outside pages must not reach the JSBridge: hand them to the system
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning true cancels the WebView's own load in both branches; the asset case
                // is loaded explicitly by the loadUrl call above.
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity2.this);
                builder.setTitle("warnning");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                builder.setCancelable(true);
                builder.setOnCancelListener(dialog -> result.cancel());
                builder.create().show();
                return true;
            }
        });

        mBridge = new JSBridge(this, mWebView);
        // Script reaches the bridge under the name "JSBridge"; on API 17 and later only its
        // @JavascriptInterface methods are visible to the page.
        mWebView.addJavascriptInterface(mBridge, "JSBridge");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused before the ad, SDK and tracking helpers, and in onResume it is
        // resumed before them.
        if(mWebView != null)            mWebView.onPause();
        AdsBridge.onPause();
        JYSDKBridge.onPause(this);
        TrackEvent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mWebView != null)            mWebView.onResume();
        AdsBridge.onResume();
        JYSDKBridge.onResume(this);
        TrackEvent.onResume(this);
    }

    @Override
    public void onDestroy() {
        AdsBridge.onDestroy();
        JYSDKBridge.onDestroy(this);
        TrackEvent.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back never finishes the activity here: it is handed to AdsBridge.exitGame and the event
        // is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AdsBridge.exitGame();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static boolean bTrack = false;
    private void initGlobalParams() {
        try {
            // Hands the bridge a JSON string of the form {"env":"app","audit":...}, where audit
            // holds whatever JYSDKBridge.isAudit() returns.
            JSONObject json = new JSONObject();
            json.put("env", "app");
            json.put("audit", JYSDKBridge.isAudit());
            mBridge.setGlobalParams(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public WebView getWebView() {
        return mWebView;
    }

    public WebSettings getWebSettings() {
        return mWebView != null ? mWebView.getSettings():null;
    }

    // reboot game
    public void reload() {
        // mWebView is null before onCreate, so this may only be called after it has run.
        mWebView.loadUrl(mBaseUrl);
    }

    public String getFileDirPath() {
        return getFilesDir().getAbsolutePath();
    }

    public String getCachePath() {
        return getCacheDir().getAbsolutePath();
    }

    public void showToast(String text) {
        // Posts to the UI thread, so it may be called from non-UI threads such as JavaScript
        // interface calls.
        runOnUiThread(() -> Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show());
    }

    public void showDialog(String title, String text, String ok, String cancel, boolean showCancel) {
        // The dialog cannot be dismissed without a button; each button dismisses it and sends
        // {"cmd":"dialog","data":"ok"} or "cancel" to the page, and the cancel button is added
        // only when showCancel is true.
        runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity2.this);
            builder.setTitle(title);
            builder.setMessage(text);
            builder.setCancelable(false);
            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    sendMsg("dialog", "ok");
                }
            });
            if(showCancel) {
                builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendMsg("dialog", "cancel");
                    }
                });
            }
            builder.show();
        });
    }

    public String getMetaData(String key) {
        String value = "";
        try {
            // The metadata Bundle is fetched once and cached. If the app has no meta-data the
            // Bundle is null, getString throws, "" is returned and the fetch is tried again next
            // call; a missing key returns null, not "".
            if(mBundle == null) {
                ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                mBundle = info.metaData;
            }
            value = mBundle.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public void setLocalValue(String key, String value) {
        if(mMap.containsKey(key))   mMap.remove(key);
        // Replaces any earlier value for key; a null value is stored as well.
        mMap.put(key, value);
    }

    public String getLocalValue(String key) {
        // An absent key gives ""; a key stored with null gives null.
        if(mMap.containsKey(key))
            return mMap.get(key);
        else
            return "";
    }

    public void sendMsg(String cmd, String data) {
        if(mBridge == null)  return;
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", cmd);
            // A null data removes the key, so the page would receive just {"cmd":...} with no data
            // field.
            json.put("data", data);
            mBridge.sendMsg(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
