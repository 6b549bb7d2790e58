/*
 * Reporting stays off until init sets the static flag, and until then report drops events without
 * a trace. Each event goes out alone, as a one-item list, through PayExecutor with no callback.
 */
package app.pay.event;

import android.content.Context;

import java.util.Collections;

import app.request.PayExecutor;
import app.request.RequestFactory;

/** Uploads SDK events once SdkCore.init has enabled it. */
public class PayEventReporter {
    public static boolean enabled;

    public static void init() {
        enabled = true;
    }

    public static void report(Context context, PayEvent event) {
        if (enabled) {
            PayExecutor.getInstance().execute(RequestFactory.create(context, Collections.singletonList(event)), null);
        }
    }
}
