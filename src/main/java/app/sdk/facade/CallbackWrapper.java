/*
 * Returns a callback that re-posts each result to the main looper, so the wrapped callback runs on
 * the UI thread whichever thread reports.
 */
package app.sdk.facade;

import android.os.Handler;
import android.os.Looper;

import app.login.ResultCallback;

/** Delivers a result on the main looper. */
public class CallbackWrapper {

    public static <T> ResultCallback<T> wrap(final ResultCallback<T> callback) {
        // One handler per wrap, bound explicitly to the main looper, so wrap may be called from
        // any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        return new ResultCallback<T>() {
            @Override
            public void onResult(final int code, final String msg, final T data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback must be non-null. It runs later, after onResult has already
                        // returned.
                        callback.onResult(code, msg, data);
                    }
                });
            }
        };
    }
}
