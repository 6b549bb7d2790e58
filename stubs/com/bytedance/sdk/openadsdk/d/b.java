// Stand-in for the ad SDK's event sender: it logs each event under the tag "AdEvent".
package com.bytedance.sdk.openadsdk.d;

import android.util.Log;

import org.json.JSONObject;

public class b {
    public void a(String event, JSONObject params) {
        Log.i("AdEvent", event + " " + params);
    }
}
