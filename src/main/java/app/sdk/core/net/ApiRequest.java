package app.sdk.core.net;

import android.content.Context;

import app.login.ResultCallback;
import app.request.BaseRequest;

/** A request and the callback that gets its result on the main looper. */
public class ApiRequest<T> {
    public final Context context;
    public final BaseRequest<T> request;
    public final ResultCallback<T> callback;

    public ApiRequest(Context context, BaseRequest<T> request, ResultCallback<T> callback) {
        this.context = context;
        this.request = request;
        this.callback = callback;
    }
}
