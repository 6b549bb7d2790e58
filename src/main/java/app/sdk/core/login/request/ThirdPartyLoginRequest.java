/*
 * Sends a provider's sign-in answer: the caller's JSON text is parsed, tagged with the provider
 * name and posted, and the reply goes to the login engine under that provider.
 */
package app.sdk.core.login.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.login.AccountCore;
import app.request.AppConfigHolder;
import app.request.BaseRequest;
import app.request.Response;

/** Signs in with a provider's user id and token (TPUserId / TPToken). */
public class ThirdPartyLoginRequest extends BaseRequest<Object> {
    public static final short ACTION_THIRD_PARTY_LOGIN = 60;

    public final String provider;
    /**
     * JSON object text, parsed again each time the body is built.
     */
    public final String params;

    public ThirdPartyLoginRequest(Context context, String url, AppConfigHolder config, String provider, String params) {
        super(context, url, config);
        this.provider = provider;
        this.params = params;
        // Set in the constructor, so every instance carries this action code without the caller
        // setting it.
        actionCode = ACTION_THIRD_PARTY_LOGIN;
    }

    @Override
    public JSONObject buildParams(AppConfigHolder appConfig) throws JSONException {
        // Invalid JSON makes buildParams throw JSONException. A TPType key already in params is
        // replaced by provider.
        return new JSONObject(params).put("TPType", provider);
    }

    @Override
    public boolean onResult(AppConfigHolder config, int resultCode, Response<String, Object> response, JSONObject body) {
        return AccountCore.Holder.engine.onLoginReply(context, resultCode, response, body, provider);
    }
}
