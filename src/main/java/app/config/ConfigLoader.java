/*
 * Loads the config through PayExecutor, then either tells the ConfigCallback or sends the held
 * ApiRequest through a RequestRunner. The constructor used decides which: callback alone, or
 * request alone.
 */
package app.config;

import android.content.Context;

import app.login.ResultCallback;
import app.request.AppConfigHolder;
import app.request.PayExecutor;
import app.sdk.core.net.ApiRequest;
import app.sdk.core.net.RequestRunner;
import app.sdk.facade.CallbackWrapper;

/**
 * Loads the config, then tells the ConfigCallback; or, given an ApiRequest, sends it once a
 * session exists, loading the config first when there is none.
 */
public class ConfigLoader {
    public final Context context;
    public ConfigCallback callback;
    public ApiRequest request;

    public ConfigLoader(Context context, ConfigCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public ConfigLoader(Context context, ApiRequest request) {
        this.context = context;
        this.request = request;
    }

    public void load() {
        // When a request is held and a session is already open, it is sent at once and no config
        // is loaded.
        if (request != null && AppConfigHolder.ConfigBuilder.instance.getSession() != null) {
            new RequestRunner(context, request).start();
            return;
        }
        PayExecutor.getInstance().execute(new ConfigRequest(context), CallbackWrapper.wrap(new ResultCallback<Void>() {
            @Override
            public void onResult(int code, String msg, Void data) {
                // A null request means the callback constructor was used, so only the callback
                // hears the outcome.
                if (request == null) {
                    if (code == 0) {
                        callback.onConfigSuccess(context);
                    } else {
                        callback.onConfigError(context, code, msg);
                    }
                } else if (code == 0) {
                    new RequestRunner(context, request).start();
                } else {
                    // A failed config load reaches the request's own callback with null data, and
                    // the request is never sent.
                    request.callback.onResult(code, msg, null);
                }
            }
        }));
    }
}
