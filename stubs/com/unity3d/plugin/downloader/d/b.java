// Stand-in for the downloader's licence policy.
package com.unity3d.plugin.downloader.d;

import android.content.Context;

public class b {
    public final a_2 obfuscator;
    public int lastResponse;

    public b(Context context, a_2 obfuscator) {
        this.obfuscator = obfuscator;
    }

    /** Forgets the last answer. */
    public void a() {
        lastResponse = -1;
    }
}
