/*
 * ConfigLoader calls onConfigSuccess when the load's code is 0, and onConfigError with the code
 * and message otherwise.
 */
package app.config;

import android.content.Context;

/** The outcome of a config load. */
public abstract class ConfigCallback {
    public final Context context;

    public ConfigCallback(Context context) {
        this.context = context;
    }

    public abstract void onConfigError(Context context, int code, String msg);

    public abstract void onConfigSuccess(Context context);
}
