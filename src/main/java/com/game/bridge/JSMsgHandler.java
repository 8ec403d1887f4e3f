package com.game.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorrovik.craft.AdsBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs bridge commands sent as what == 1, with msg.obj holding a JSON string such as
 * {"cmd":"interstitialAd","data":{"id":"..."}}.
 */
public class JSMsgHandler extends Handler {
    private Context mContext = null;
    public JSMsgHandler(Context context) {
        mContext = context;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                try {
                    String str = (String) msg.obj;
                    JSONObject root = new JSONObject(str);
                    String cmd = root.getString("cmd");
                    // Unknown cmd values fall through to default and are ignored.
                    switch (cmd) {
                        case "rewardVideoAd":{
                             // A missing "data" or "id" throws JSONException, which is logged, and
                             // no ad is shown.
                             JSONObject data = root.getJSONObject("data");
                             String adId = data.getString("id");
                             AdsBridge.showRewardVideo(adId);
                        }
                        break;
                        case "interstitialAd":{
                            JSONObject data = root.getJSONObject("data");
                            String adId =  data.getString("id");
                            AdsBridge.showInterstitial(adId);
                        }
                        break;
                        case "bannerAd":
                            AdsBridge.showBanner();
                            break;
                        case "hideBanner":
                            AdsBridge.hideBanner();
                            break;
                        case "bannerAdLayout":{
                            JSONObject data = root.getJSONObject("data");
                            AdsBridge.setBannerLayout(data);
                        }
                            break;
                        case "nativeAd":
                            AdsBridge.showNativeAd();
                            break;
                        case "fullScreenVideoAd":
                            AdsBridge.showFullScreenAd();
                            break;
                        // Only this command is posted to the UI thread. The cast requires the
                        // handler to have been built with an Activity context.
                        case "exitGame":
                            ((Activity)mContext).runOnUiThread(()-> {
                                AdsBridge.exitGame();
                            });
                            break;
                        default:break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            default:break;
        }
    }
}
