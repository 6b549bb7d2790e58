// Stand-in for the LINE SDK's API client builder: there is no API to call here.
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder {
    public LineApiClientBuilder(Context context, String channelId) {
    }

    public void build() {
    }
}
