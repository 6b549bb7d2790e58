/*
 * Builds the config request, action 1, sent to ConfigHolder.unionUrl with the app key, package
 * name and channel. A successful reply opens the session and fills the login options in
 * AccountSettings.
 */
package app.config;

import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.AppConfigHolder;
import app.request.BaseRequest;
import app.request.ConfigHolder;
import app.request.ConfigListener;
import app.request.Response;
import app.sdk.core.request.AccountSettings;

/** Asks the server for the app's config; the reply opens the session and gives the login options. */
public class ConfigRequest extends BaseRequest<Void> {
    public static final short ACTION_CONFIG = 1;

    public ConfigRequest(Context context) {
        super(context, ConfigHolder.unionUrl, AppConfigHolder.ConfigBuilder.instance);
        actionCode = ACTION_CONFIG;
        setEncryptType(0);
    }

    @Override
    public JSONObject buildParams(AppConfigHolder appConfig) throws JSONException {
        return new JSONObject().put("AppKey", appConfig.appKey).put("PackageName", context.getPackageName())
                .put("ChannelId", appConfig.channelId);
    }

    @Override
    public boolean onResult(AppConfigHolder appConfig, int resultCode, Response<String, Void> response, JSONObject body) {
        // A nonzero code returns true at once, leaving the session, configData and settings as
        // they were.
        if (resultCode != 0) {
            return true;
        }
        try {
            // Both HeaderKey and SessionKey are Base64-decoded into the ConfigListener that
            // getSession then returns; a missing field or bad Base64 lands in the catch.
            appConfig.setConfigListener(new ConfigListener(Base64.decode(body.getString("HeaderKey"), 0),
                    Base64.decode(body.getString("SessionKey"), 0)));
        } catch (Exception e) {
            // The reason goes into response.key, and false is returned before configData or any
            // setting changes.
            response.key = "no session in the config reply";
            return false;
        }
        ConfigHolder.configData = body;
        AccountSettings settings = AccountSettings.Holder.config;
        // The null fallback makes an absent option null rather than "".
        settings.thirdPartyOptions = body.optString("ThirdPartyOptions", null);
        settings.googleClientId = body.optString("GoogleClientId", null);
        settings.lineChannelId = body.optString("LineChannelId", null);
        return true;
    }
}
