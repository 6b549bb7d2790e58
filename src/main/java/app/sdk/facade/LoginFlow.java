/*
 * Ties a login request task to an invalid-passport callback through a LoginFlow singleton.
 * setContext must run before start, because start builds a ResponseDispatcher whose constructor
 * creates a LoadingController.LoginRequestTask from that context. When a task raises an event, the
 * dispatcher reposts it to the main looper and drops it if the last dispatch was under 3000 ms
 * ago. Otherwise it finishes the other tasks, broadcasts a close action and hides the loading
 * view. It then hands the task to the listener set by setInvalidCallback.
 */
package app.sdk.facade;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.game.unisdk.IResponse;

import java.util.ArrayList;
import java.util.List;

import app.crash.BdpUtils;

public class LoginFlow {

    public static class LoginFlowHolder {
        public static LoginFlow instance = new LoginFlow();
    }

    public Context context;

    public LoginInvalidListener invalidListener;

    public ResponseDispatcher dispatcher;

    private LoginFlow() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Each call replaces the dispatcher, which resets its throttle, and marks every task in the
     * new list active.
     */
    public void start() {
        this.dispatcher = new ResponseDispatcher(this);
        for (int i = 0; i < this.dispatcher.tasks.size(); i++) {
            ((LoadingController.LoginRequestTask) this.dispatcher.tasks.get(i)).setActive(true);
        }
    }

    public void setInvalidCallback(IResponse<Void> callback) {
        // Replaces any earlier listener; with none set, a dispatch stops after hiding the loading
        // view.
        this.invalidListener = new LoginInvalidListener(callback);
    }

    public void setLoginHint(String loginHint) {
    }

    public static class LoginInvalidListener implements TaskListener {

        public boolean enabled;
        public IResponse<Void> callback;

        public LoginInvalidListener(IResponse<Void> callback) {
            this.enabled = true;
            this.callback = callback;
        }

        @Override
        public void onEvent(Context context, Task task) {
            // Reports only while enabled and with a callback: the task is cancelled, then the
            // callback gets code 0 and the bdp_passport_invalid_passport string resource with a
            // fixed suffix.
            if (enabled && callback != null) {
                ((LoadingController.LoginRequestTask) task).cancel();
                String message = BdpUtils.getString(context, "bdp_passport_invalid_passport") + ":91";
                callback.onResponse(0, message, null);
            }
        }
    }

    public static class ResponseDispatcher implements TaskListener {

        public List<Task> tasks;
        public Handler handler;
        public LoginFlow owner;

        public long lastDispatchTime;

        public ResponseDispatcher(LoginFlow owner) {
            this.tasks = new ArrayList<>(2);
            this.handler = new Handler(Looper.getMainLooper());
            this.owner = owner;
            LoadingController.LoginRequestTask t = new LoadingController.LoginRequestTask(owner.context, this);
            this.tasks.add(t);
            // allow the first dispatch right away
            long now = SystemClock.elapsedRealtime();
            // The first run then computes a difference of exactly 3000, which is not below 3000,
            // so it passes.
            this.lastDispatchTime = now - 3000;
        }

        @Override
        public void onEvent(Context context, Task task) {
            // Posting to the main looper runs each dispatch in turn on one thread, so
            // lastDispatchTime is read and written there.
            this.handler.post(new DispatchTask(task));
        }

        public class DispatchTask implements Runnable {

            public Task task;

            public DispatchTask(Task task) {
                this.task = task;
            }

            @Override
            public void run() {
                long now = SystemClock.elapsedRealtime();
                // Example: a dispatch at 10000 ms sets the mark; an event at 11500 ms is dropped
                // (1500 < 3000); one at 13000 ms goes through.
                if (now - ResponseDispatcher.this.lastDispatchTime < 3000) {
                    return;
                }
                ResponseDispatcher.this.lastDispatchTime = now;
                for (int i = 0; i < ResponseDispatcher.this.tasks.size(); i++) {
                    Task item = ResponseDispatcher.this.tasks.get(i);
                    if (item != this.task) {
                        ((LoadingController.LoginRequestTask) item).finish();
                    }
                }
                Intent intent = new Intent();
                intent.setAction("com.baidu.platform.close");
                ResponseDispatcher.this.owner.context.sendBroadcast(intent);
                LoadingController.setLoading(ResponseDispatcher.this.owner.context, false);
                LoginFlow flow = ResponseDispatcher.this.owner;
                LoginInvalidListener listener = flow.invalidListener;
                if (listener != null) {
                    listener.onEvent(flow.context, this.task);
                }
            }
        }
    }
}
