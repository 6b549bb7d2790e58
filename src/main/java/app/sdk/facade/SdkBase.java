/*
 * Base activity for the SDK's screens. onCreate takes the pending callback, builds the host,
 * registers the close receiver and only then calls showFirstPage, which subclasses override to
 * show their own content. Back presses and activity results go to the host first. notifyResult
 * delivers a result at most once and finishes.
 */
package app.sdk.facade;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.baidu.game.unisdk.AssistActivity;

import app.account.autologin.LoginHost;
import app.account.autologin.LoginSelectView;

/**
 * The SDK's page activity: it takes AssistActivity.callback when created, shows its pages through
 * a LoginHost and hands the result to that callback when it finishes. It closes on the
 * "com.baidu.platform.close" broadcast.
 */
public class SdkBase extends Activity {
    public ActivityCallback callback;
    public LoginHost host;

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before showFirstPage, so a subclass can report through notifyResult from its first
        // page.
        callback = AssistActivity.callback;
        host = new LoginHost(this);
        IntentFilter close = new IntentFilter("com.baidu.platform.close");
        // From API 33 a runtime receiver must say whether it is exported. Not exported limits the
        // close broadcast to this app's own senders.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeReceiver, close, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, close);
        }
        // Called last, once host and callback are ready.
        showFirstPage();
    }

    /** The select page, as the upgrade opens it. */
    protected void showFirstPage() {
        host.openPage(new LoginSelectView(host, "0"), getIntent().getExtras());
    }

    @Override
    public void onBackPressed() {
        // The host gets the back press first, and the activity handles it only when the host
        // returns false.
        if (!host.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        host.onActivityResult(requestCode, resultCode, data);
    }

    public void notifyResult(int code, String msg, Object data) {
        // Clearing the field before calling means the callback hears at most one result, even if
        // notifyResult runs again. finish is still called each time.
        ActivityCallback target = callback;
        callback = null;
        if (target != null) {
            target.onResult(code, msg, data);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. Unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }
}
