// Stand-in for the ad SDK's app-ad preload interface, as its preloader a_2 implements it.
package com.bytedance.sdk.openadsdk.d;

import android.content.Context;

import org.json.JSONObject;

public interface c {
    void a();

    void b();

    void c();

    void a(Context context, JSONObject jsonObject, String adId, int zoneType, boolean isPlayable);

    void a(Context context, JSONObject jsonObject);

    void a(JSONObject jsonObject);
}
