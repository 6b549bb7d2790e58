package app.crash;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one preferences file: cached orders, the crash-report time, login flags.
 */
public class PayStorage {
    public final SharedPreferences prefs;

    private PayStorage(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences("bdp_pay_storage", Context.MODE_PRIVATE);
    }

    /** The platform caches the file, so each call may wrap it anew. */
    public static PayStorage getInstance(Context context) {
        return new PayStorage(context);
    }

    /** An absent key reads as "", as a cleared entry does. */
    public String get(String key) {
        return prefs.getString(key, "");
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }
}
