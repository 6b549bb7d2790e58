package app.sdk.facade;

import app.login.ResultCallback;

/** The caller's callback together with the activity AssistActivity starts for it. */
public class ActivityCallback implements ResultCallback {
    public final ResultCallback callback;
    public final Class<?> target;

    public ActivityCallback(ResultCallback callback, Class<?> target) {
        this.callback = callback;
        this.target = target;
    }

    @Override
    public void onResult(int code, String msg, Object data) {
        if (callback != null) {
            callback.onResult(code, msg, data);
        }
    }
}
