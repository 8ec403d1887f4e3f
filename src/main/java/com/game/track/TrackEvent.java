package com.game.track;

import android.app.Activity;
import android.app.Application;

import com.dorrovik.craft.JYSDKBridge;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Fans lifecycle and event calls out to every tracker in mList, in the order they were added.
 */
public class TrackEvent {
    private static ArrayList<TrackInterface> mList = new ArrayList<>();

    public static void onAppCreate(Application app) {
        String sbChannel = JYSDKBridge.getSubChannel();
        // The sub channel picks the tracker set: "google..." channels get three trackers, and
        // every other channel gets UMTrack.
        if(sbChannel.startsWith("google")) {
            addInterface("com.game.track.AFTrack");
            addInterface("com.game.track.TDTrack");
            addInterface("com.game.track.FBTrack");
        }
        else {
            addInterface("com.game.track.UMTrack");
        }

        // Calling onAppCreate again would append duplicate trackers, so each would then receive
        // every call twice.
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).onAppCreate(app);
        }
    }
    public static void onActivityCreate(Activity activity) {
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).onActivityCreate(activity);
        }
    }
    public static void onResume(Activity activity) {
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).onResume(activity);
        }
    }
    public static void onPause(Activity activity) {
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).onPause(activity);
        }
    }

    public static void onDestroy(Activity activity) {
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).onDestroy(activity);
        }
    }

    public static void onEvent(String eventName, String eventDetails) {
        for(int i = 0 ; i < mList.size(); i++) {
            mList.get(i).onEvent(eventName, eventDetails);
        }
    }

    /**
     * Trackers are loaded by name. A class that is absent or not a TrackInterface is logged and
     * skipped, so mList may end up shorter.
     */
    private static void addInterface(String className) {
        try {
            Class class_Track = Class.forName(className);
            TrackInterface track = (TrackInterface)class_Track.newInstance();
            mList.add(track);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Invokes a static method declared directly on className; inherited methods are not found.
     * Returns null on any failure or for a void method.
     */
    public static Object callStaticMethod(String className, String method_name, Class[] type,  Object ... params) {
        Object result = null;
        try {
            Class<?> class_Object = Class.forName(className);
            // With a null or empty type array, the no-argument overload is called and params are
            // ignored.
            if (type!=null && type.length>0) {
                Method method = class_Object.getDeclaredMethod(method_name, type);
                method.setAccessible(true);
                result = method.invoke(null, params);
            } else {
                Method method = class_Object.getDeclaredMethod(method_name);
                method.setAccessible(true);
                result = method.invoke(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
