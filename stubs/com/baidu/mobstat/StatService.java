// Stand-in for the statistics service's StatService: it logs what it is given, under the tag
// "StatService", and sends nothing.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
    private static final String TAG = "StatService";

    public static void start(Context context) {
        Log.i(TAG, "start " + context.getPackageName());
    }

    public static void setAppKey(String appKey) {
        Log.i(TAG, "appKey " + appKey);
    }

    public static void setAppVersionName(Context context, String version) {
        Log.i(TAG, "version " + version);
    }

    public static void setAppChannel(Context context, String channel, boolean save) {
        Log.i(TAG, "channel " + channel + " save " + save);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void recordException(Context context, Throwable e) {
        Log.i(TAG, "exception " + e);
    }
}
