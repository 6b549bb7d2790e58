/*
 * Sends the wrapped request through the shared PayExecutor queue and posts its result to the main
 * looper.
 */
package app.sdk.core.net;

import android.content.Context;

import app.request.PayExecutor;
import app.sdk.facade.CallbackWrapper;

/** Sends an ApiRequest through the executor. */
public class RequestRunner {
    public final Context context;
    public final ApiRequest request;

    public RequestRunner(Context context, ApiRequest request) {
        this.context = context;
        this.request = request;
    }

    public void start() {
        // Wrapping moves the callback from the executor's thread onto the main thread.
        PayExecutor.getInstance().execute(request.request, CallbackWrapper.wrap(request.callback));
    }
}
