// Stand-in for the ad SDK's zone-type names.
package com.bytedance.sdk.openadsdk.utils;

public class ac {
    private static final String[] NAMES = {"", "banner", "interaction", "splash", "", "feed", "", "rewarded_video", "fullscreen_video"};

    /** The zone type's name, or "" for an unknown type. */
    public static String a(int zoneType) {
        return zoneType >= 0 && zoneType < NAMES.length ? NAMES[zoneType] : "";
    }
}
