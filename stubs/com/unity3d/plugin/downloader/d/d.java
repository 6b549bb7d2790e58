// Stand-in for the downloader's licence checker. There is no licence server here: every check is
// refused as not licensed.
package com.unity3d.plugin.downloader.d;

import android.content.Context;

import com.unity3d.plugin.downloader.c.n;

public class d {
    private final b policy;

    public d(Context context, b policy, String publicKey) {
        this.policy = policy;
    }

    public void a(n callback) {
        policy.lastResponse = n.NOT_LICENSED;
        callback.b(n.NOT_LICENSED);
    }
}
