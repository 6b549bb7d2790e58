package app.request;

import android.content.Context;

import org.json.JSONObject;

import app.sdk.facade.Environment;

/**
 * The server settings SdkCore.init sets, and the config the server sent.
 */
public class ConfigHolder {
    public static Environment.Domain domain;
    public static String appKey;
    public static String appSecret;
    /** The account API. */
    public static String unionUrl;
    /** The pay API. */
    public static String cashUrl;
    /** When set, every request goes here instead. */
    public static String customUrl;
    /** The body of the last config reply. */
    public static JSONObject configData;

    public Context context;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getConfig(Context context, String key) {
        return configData == null ? null : configData.optString(key, null);
    }
}
