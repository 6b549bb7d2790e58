/*
 * Posts the device id and package name, and routes the reply to the login engine under the fixed
 * login type "guest".
 */
package app.sdk.core.login.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.login.AccountCore;
import app.request.AppConfigHolder;
import app.request.BaseRequest;
import app.request.Response;
import app.sdk.facade.SdkCore;

/** Creates and signs in a guest account (61). */
public class GuestLoginRequest extends BaseRequest<Object> {

    public GuestLoginRequest(Context context, String url, AppConfigHolder config) {
        super(context, url, config);
    }

    @Override
    public JSONObject buildParams(AppConfigHolder appConfig) throws JSONException {
        // Both values are read through the request's context, so the context must be non-null
        // before the body is built.
        return new JSONObject().put("DeviceId", SdkCore.SdkCoreHolder.instance.getDeviceId(context))
                .put("PackageName", context.getPackageName());
    }

    @Override
    public boolean onResult(AppConfigHolder config, int resultCode, Response<String, Object> response, JSONObject body) {
        // Unlike third-party login, the type passed on is always "guest", whatever the server
        // answers.
        return AccountCore.Holder.engine.onLoginReply(context, resultCode, response, body, "guest");
    }
}
