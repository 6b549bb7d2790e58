/*
 * setLoading keeps at most one loading dialog in a static field, replacing or removing it on each
 * call. LoginRequestTask is a main-looper timer that sends a heartbeat request through PayExecutor
 * every minute. The reply comes back on the main looper, where code 18 reaches the TaskListener
 * only while the task is active.
 */
package app.sdk.facade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.login.ResultCallback;
import app.request.AppConfigHolder;
import app.request.ConfigHolder;
import app.request.ForegroundStateRequest;
import app.request.PayExecutor;
import app.ui.LoadingDialog;
import app.ui.LoadingView;
import app.util.CodecUtil;

/**
 * The SDK's one loading dialog, and the heartbeat that watches the login session.
 */
public class LoadingController {
    /**
     * Public and static: the dialog shown by setLoading stays here until the next call dismisses
     * it.
     */
    public static LoadingDialog dialog;

    /**
     * The current dialog is always dismissed first, so calling with true twice leaves one fresh
     * dialog rather than two, and calling with false only clears it.
     */
    public static void setLoading(Context context, boolean loading) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (loading) {
            // The style is looked up by name, and a missing style gives 0.
            dialog = new LoadingDialog(context, CodecUtil.getStyleId(context, "bd_style_fullscreen_fade_in_dialog"));
            dialog.setCancelable(false);
            dialog.setContentView(new LoadingView(context));
            dialog.show();
        }
    }

    /**
     * While active, sends a ForegroundStateRequest every INTERVAL ms; an answer with header code
     * 18 (the token is no longer valid) tells the listener.
     */
    public static class LoginRequestTask implements Task, Runnable {
        public static final long INTERVAL = 60000;
        public static final short ACTION_HEARTBEAT = 31;

        public final Context context;
        public final TaskListener listener;
        public final Handler handler = new Handler(Looper.getMainLooper());
        public boolean active;

        public LoginRequestTask(Context context, TaskListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * Removing pending posts first keeps at most one scheduled run. Activating twice just
         * restarts the 60000 ms wait.
         */
        public void setActive(boolean active) {
            this.active = active;
            handler.removeCallbacks(this);
            if (active) {
                handler.postDelayed(this, INTERVAL);
            }
        }

        @Override
        public void run() {
            // Built on the main looper, but sent on the executor's thread.
            ForegroundStateRequest request = new ForegroundStateRequest(context, ConfigHolder.unionUrl,
                    AppConfigHolder.ConfigBuilder.instance);
            request.accessToken = "";
            request.actionCode = ACTION_HEARTBEAT;
            request.setEncryptType(0);
            PayExecutor.getInstance().execute(request, CallbackWrapper.wrap(new ResultCallback<Void>() {
                @Override
                public void onResult(int code, String msg, Void data) {
                    // active is checked again when the reply arrives, because the task may have
                    // been stopped while the request was in flight.
                    if (active && code == 18) {
                        listener.onEvent(context, LoginRequestTask.this);
                    }
                }
            }));
            // Reschedules on every run whatever the reply is, so the heartbeat repeats until
            // setActive(false) removes the pending run.
            handler.postDelayed(this, INTERVAL);
        }

        /**
         * cancel and finish both stop the heartbeat the same way, and neither tells the listener.
         */
        public void cancel() {
            setActive(false);
        }

        public void finish() {
            setActive(false);
        }
    }
}
