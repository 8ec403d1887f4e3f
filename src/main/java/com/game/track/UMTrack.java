package com.game.track;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.dorrovik.craft.JYSDKBridge;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UMTrack implements TrackInterface {
    private static String TAG = "UMTrack";
    /**
     * Parameter types in each call must match this class's method signatures exactly, because
     * getDeclaredMethod does no widening.
     */
    private static String mClassName = "com.track.UmengDataTrack";
    private Activity mActivity = null;
    private boolean bInit = false;
    private boolean bTrack = false;

    @Override
    public void onAppCreate(Application app) {
        Object[] params;
        Class[] type = new Class[1];
        type[0] = Application.class;
        params = new Object[1];
        params[0] = app;
        // Forwarded whether or not tracking is enabled, because bTrack is only read later.
        TrackEvent.callStaticMethod(mClassName, "onAppCreate", type, params);
    }

    @Override
    public void onActivityCreate(Activity activity) {
        // The latest activity is always kept for onEvent, but the setup below runs only once.
        mActivity = activity;
        if(bInit) return;
        bInit = true;
        // The track state is read a single time. Until the first activity is created, bTrack stays
        // false and every call is dropped.
        bTrack = JYSDKBridge.getTrackState();

        if(bTrack) {
            Object[] params;
            Class[] type = new Class[1];
            type[0] = Activity.class;
            params = new Object[1];
            params[0] = activity;
            TrackEvent.callStaticMethod(mClassName, "onActivityCreate", type, params);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if(bTrack) {
            Object[] params;
            Class[] type = new Class[1];
            type[0] = Activity.class;
            params = new Object[1];
            params[0] = activity;
            TrackEvent.callStaticMethod(mClassName, "onResume", type, params);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if(bTrack) {
            Object[] params;
            Class[] type = new Class[1];
            type[0] = Activity.class;
            params = new Object[1];
            params[0] = activity;
            TrackEvent.callStaticMethod(mClassName, "onPause", type, params);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onEvent(String eventName, String eventDetails) {
        if(!bTrack) return;

        try {
            Log.d(TAG, TAG + " onEvent: " + eventName + ", " + eventDetails);
            Object[] params;
            Class[] type = new Class[3];
            type[0] = Activity.class;
            type[1] = String.class;
            // Declared as HashMap rather than Map to match the target method's signature.
            type[2] = HashMap.class;
            params = new Object[3];
            params[0] = mActivity;
            params[1] = eventName;

            HashMap<String, Object> hashMap = new HashMap<>();
            String eventDetailsEx = "";
            if(eventDetails!=null) eventDetailsEx = eventDetails;
            // Details map as follows: null or "" gives {}; "lvl5" gives {data=lvl5}; {"a":1} gives
            // {a=1}.
            if(eventDetailsEx.length()==0) {
                // empty details send an empty map
            } else if(!eventDetailsEx.contains("{")) {
                hashMap.put("data", eventDetailsEx);
            } else {
                // Text that contains "{" but is not valid JSON throws here, and the event is
                // dropped.
                JSONObject jsonObject = new JSONObject(eventDetailsEx);
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    hashMap.put(key, jsonObject.get(key));
                }
            }

            params[2] = hashMap;
            TrackEvent.callStaticMethod(mClassName, "onEvent", type, params);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
