// Stand-in for the analytics SDK, which no registry serves: it keeps the app and channel and logs
// each event, with its parameters, instead of sending it.
package com.tendcloud.tenddata;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.Map;

public class TalkingDataGA {
    static final String TAG = "TalkingData";
    private static String appId;
    private static String channel;

    public static void init(Context context, String appId, String channel) {
        TalkingDataGA.appId = appId;
        TalkingDataGA.channel = channel;
        Log.i(TAG, "init " + appId + " channel " + channel);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void onEvent(String eventId) {
        onEvent(eventId, null);
    }

    public static void onEvent(String eventId, Map<String, Object> parameters) {
        Log.i(TAG, "event " + eventId + " " + parameters + " app " + appId + " channel " + channel);
    }
}
