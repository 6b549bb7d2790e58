// Stand-in for the ad SDK's preloader factory.
package com.a.a.a.a.a;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.d.h;

public class d {
    public static c a(Context context, h ad, String zoneType) {
        return new c(zoneType);
    }
}
