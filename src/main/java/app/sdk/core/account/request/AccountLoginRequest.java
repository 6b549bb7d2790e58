/*
 * Builds the body for signing a stored account in again and hands the reply to the login engine,
 * using the account's own login type.
 */
package app.sdk.core.account.request;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.login.AccountCore;
import app.login.AccountDetail;
import app.request.AppConfigHolder;
import app.request.BaseRequest;
import app.request.Response;

/**
 * Logs a stored account in again (46; 62 for a guest). An empty token sends the stored session's.
 */
public class AccountLoginRequest extends BaseRequest<Object> {
    public String token;
    /**
     * Must be set before the request is built or answered, because buildParams and onResult both
     * read it without a null check.
     */
    public AccountDetail account;

    public AccountLoginRequest(Context context, String url, AppConfigHolder config) {
        super(context, url, config);
    }

    @Override
    public JSONObject buildParams(AppConfigHolder appConfig) throws JSONException {
        // TextUtils.isEmpty treats null the same as "", so the AccessToken key is always present
        // in the body.
        return new JSONObject().put("AccessToken", TextUtils.isEmpty(token) ? "" : token)
                .put("Uid", account.uid).put("Sign", account.sign);
    }

    @Override
    public boolean onResult(AppConfigHolder config, int resultCode, Response<String, Object> response, JSONObject body) {
        return AccountCore.Holder.engine.onLoginReply(context, resultCode, response, body, account.loginType);
    }
}
