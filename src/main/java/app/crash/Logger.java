/*
 * Writes a debug log line tagged with the owner class's simple name.
 */
package app.crash;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void log(Class<?> owner, String message) {
        Log.d(owner.getSimpleName(), message);
    }
}
