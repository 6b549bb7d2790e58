// Stand-in for the ad SDK's app-ad preloader of one ad.
package com.a.a.a.a.a;

import android.util.Log;

public class c {
    public final String zoneType;
    public boolean preloading;

    c(String zoneType) {
        this.zoneType = zoneType;
    }

    public void a(boolean start) {
        preloading = start;
    }

    /** Resumes the preload. */
    public void d() {
        Log.i("AdPreloader", "resume " + zoneType);
        preloading = true;
    }
}
