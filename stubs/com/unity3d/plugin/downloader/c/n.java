// Stand-in for the downloader's licence callback: it records the checker's answer on the service.
package com.unity3d.plugin.downloader.c;

import com.unity3d.plugin.downloader.d.b;

public class n {
    public static final int NOT_LICENSED = 0x0231;

    final m runnable;
    final b policy;

    n(m runnable, b policy) {
        this.runnable = runnable;
        this.policy = policy;
    }

    public void b(int reason) {
        runnable.b.mPolicy = policy;
        runnable.b.mLicenseResponse = reason;
    }
}
