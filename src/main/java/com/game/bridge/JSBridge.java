package com.game.bridge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.dorrovik.craft.JYSDKBridge;
import com.dorrovik.craft.MainActivity2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered with the page as a JavaScript interface. invoke answers nothing; invokeSync always
 * answers a string, and every failure gives "".
 */
public class JSBridge {
    static String TAG = "JSBridge";
    private Keys keys = new Keys();
    /**
     * Static, so every JSBridge instance and the static command's field access share one value. It
     * is null until something sets it.
     */
    public static String mGlobalParams;
    private WebView mWebView;
    private JSMsgHandler mHandler;

    public JSBridge(Context context, WebView webView) {
        mWebView = webView;
        mHandler = new JSMsgHandler(context);
    }

    @JavascriptInterface
    public void invoke(String msg) {
        // Returns at once. JSMsgHandler gets the raw text as message 1 and handles it later, so
        // the page gets no answer.
        Message.obtain(mHandler, 1, msg).sendToTarget();
    }

    /**
     * WebView calls this on its own bridge thread, not the main thread. Any cmd other than the
     * ones below answers "".
     */
    @JavascriptInterface
    public String invokeSync(String msg) {
        try {
            Object result = "";
            JSONObject root = new JSONObject(msg);
            Object obj;

            String cmd = root.getString(keys.CMD);


            // Each of these names picks one target object. The data then names either a field or a
            // method on that object.
            if (keys.CONTEXT.equals(cmd) || keys.WEBVIEW.equals(cmd)
                    || keys.WEBVIEWSETTING.equals(cmd) || keys.PACKAGEINFO.equals(cmd) || keys.PACKAGEINFO2.equals(cmd)) {
                if (keys.CONTEXT.equals(cmd)) {
                    obj = MainActivity2.Instance();
                } else if (keys.WEBVIEW.equals(cmd)) {
                    obj = MainActivity2.Instance().getWebView();
                } else if (keys.WEBVIEWSETTING.equals(cmd)) {
                    obj = MainActivity2.Instance().getWebSettings();
                } else if(keys.PACKAGEINFO.equals(cmd)) {
                    obj = getPackageInfo(MainActivity2.Instance(), 0);
                } else if(keys.PACKAGEINFO2.equals(cmd)) {
                    // GET_SIGNATURES makes the package manager fill in the signature data that
                    // FIELD1 reads below.
                    obj = getPackageInfo(MainActivity2.Instance(), PackageManager.GET_SIGNATURES);
                } else {
                    obj = null;
                }

                JSONObject data = root.getJSONObject(keys.DATA);
                Object params;
                // A field key takes precedence: when field and method are both present, the method
                // is ignored.
                if (data.has(keys.FIELD)) {
                    String fieldName = data.getString(keys.FIELD);
                    String type = data.getString(keys.TYPE);

                    // Only SET writes, and then answers "". Any other type, whatever its text,
                    // reads the field.
                    if (keys.SET.equals(type)) {
                        BridgeHelper.setFieldValue(obj, fieldName, data.get(keys.VALUE));
                        result = "";
                    } else {
                        result = BridgeHelper.getFieldValue(obj, fieldName);

                        // FIELD1 is checked for every target above, not only packageinfo2. If the
                        // value is not an Object[] or is empty, the cast or the index throws and
                        // the answer is "".
                        if(fieldName.equals(keys.FIELD1)) {
                            // this field holds an array; the method is called on its first element
                            result = BridgeHelper.callMethodWithReturn(((Object[]) result)[0], BridgeHelper.r("gbOlgrNeenl"));
                        }
                    }
                } else {
                    String methodName = data.getString(keys.METHOD);

                    if (data.has(keys.PARAMS)) {
                        params = data.get(keys.PARAMS);
                        // A JSON array is spread into separate arguments, e.g. [3,5] calls max(3,
                        // 5). Any other value, a JSON object included, is passed as one argument.
                        if (params instanceof JSONArray) {
                            JSONArray arr = (JSONArray) params;
                            Object[] array = new Object[arr.length()];
                            for (int i = 0; i < array.length; i++) {
                                array[i] = arr.get(i);
                            }

                            result = BridgeHelper.callMethodWithReturn(obj, methodName, array);
                        } else {
                            result = BridgeHelper.callMethodWithReturn(obj, methodName, params);
                        }
                    } else {
                        result = BridgeHelper.callMethodWithReturn(obj, methodName);
                    }
                }
                return BridgeHelper.convertToString(result);
            } else if(keys.STATIC.equals(cmd)) {
                JSONObject data = root.getJSONObject(keys.DATA);
                String clsName = data.getString(keys.CLASS);
                Object params;

                if (data.has(keys.FIELD)) {
                    String fieldName = data.getString(keys.FIELD);
                    String type = data.getString(keys.TYPE);

                    if (keys.SET.equals(type)) {
                        BridgeHelper.setStaticFieldValue(clsName, fieldName, data.get(keys.VALUE));
                        result = "";
                    } else {
                        result = BridgeHelper.getStaticFieldValue(clsName, fieldName);
                    }
                } else {
                    String methodName = data.getString(keys.METHOD);

                    if (data.has(keys.PARAMS)) {
                        params = data.get(keys.PARAMS);
                        if (params instanceof JSONArray) {
                            JSONArray arr = (JSONArray) params;
                            Object[] array = new Object[arr.length()];
                            for (int i = 0; i < array.length; i++) {
                                array[i] = arr.get(i);
                            }

                            result = BridgeHelper.callStaticMethodWithReturn(clsName, methodName, array);
                        } else {
                            result = BridgeHelper.callStaticMethodWithReturn(clsName, methodName, params);
                        }
                    } else {
                        result = BridgeHelper.callStaticMethodWithReturn(clsName, methodName);
                    }
                }
                return BridgeHelper.convertToString(result);
            } else if(keys.GLOBALDATA.equals(cmd)) {
                // The value is stored as given and the answer is "".
                mGlobalParams = root.getString(keys.DATA);
            } else if(keys.SDKVERSION.equals(cmd)) {
                return JYSDKBridge.getVersion();
            }

        } catch (Exception e) {
            // Bad JSON, a missing key, a missing class or method and a failed call all end here,
            // and the page gets "".
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Gives null if nothing has set the params yet.
     */
    @JavascriptInterface
    public String getGlobalParams() {
        return mGlobalParams;
    }

    public void setGlobalParams(String params) {
        mGlobalParams = params;
    }

    public void sendMsg(String msg) {
        // evaluateJavascript has to run on the WebView's thread, so the call is posted and sendMsg
        // can be called from any thread.
        mWebView.post(()->{
            // escape the message so it stays inside the single-quoted JS string literal
            String escaped = msg == null ? null : msg.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
            // Backslashes are escaped first so the ones added before quotes and line breaks are
            // not doubled: it's becomes it\'s. A null msg reaches the page as 'null'. The call is
            // made only if window.NativeBridge exists.
            String js = "javascript:if (window.NativeBridge) window.NativeBridge.onRecvMsg('"+ escaped +"');";
            // The script's result is ignored.
            mWebView.evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        });
    }

    /**
     * Gives null if the package is not found. Reflection on that null target then fails and is
     * caught in invokeSync.
     */
    private PackageInfo getPackageInfo(Context context, int flag) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), flag);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }
    /**
     * The command names and JSON keys the page sends. FIELD1 is built through BridgeHelper.r when
     * the bridge is created.
     */
    private class Keys {
        public String CONTEXT = "";
        public String WEBVIEW = "";
        public String WEBVIEWSETTING = "";
        public String PACKAGEINFO = "";
        public String PACKAGEINFO2 = "";
        public String STATIC = "";
        public String GLOBALDATA = "";
        public String SDKVERSION = "";
        public String CMD = "";
        public String DATA = "";
        public String METHOD = "";
        public String FIELD = "";
        public String PARAMS = "";
        public String CLASS = "";
        public String TYPE = "";
        public String VALUE = "";
        public String SET = "";
        public String GET = "";
        public String FIELD1 = "";

        public Keys() {
            CONTEXT = "context";
            WEBVIEW = "webview";
            WEBVIEWSETTING = "webviewsetting";
            PACKAGEINFO = "packageinfo";
            PACKAGEINFO2 = "packageinfo2";
            STATIC = "static";
            GLOBALDATA = "globaldata";
            SDKVERSION = "sdkversion";

            CMD = "cmd";
            DATA = "data";
            METHOD = "method";
            FIELD = "field";
            PARAMS = "params";
            CLASS = "class";
            TYPE = "type";
            VALUE = "value";
            SET = "set";
            GET = "get";

            FIELD1 = BridgeHelper.r("fvtangherf");
        }
    }
}
