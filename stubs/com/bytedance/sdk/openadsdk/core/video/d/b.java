// Stand-in for the ad SDK's video host: a Context whose S() resumes its video.
package com.bytedance.sdk.openadsdk.core.video.d;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

public class b extends ContextWrapper {
    public b(Context base) {
        super(base);
    }

    public void S() {
        Log.i("AdVideo", "resume");
    }
}
