// Stand-in for the ad SDK's app-ad preloader of one ad.
package com.a.a.a.a.a;

import android.content.Context;
import android.util.Log;

public class c {
    public final Context context;
    public final String zoneType;
    public boolean preloading;

    c(Context context, String zoneType) {
        this.context = context;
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
