/*
 * Reads an action code from the launching intent and passes the pending AssistActivity callback to
 * SdkCore. Action 0 starts the private login, and action 2 starts the private payment with the
 * order and debug URL taken from the extras. Any other action does nothing, including the -1
 * default when the extra is missing.
 */
package com.baidu.game.unisdk;

import android.app.Activity;
import android.os.Bundle;

import app.pay.google.PayOrder;
import app.sdk.facade.ActivityCallback;
import app.sdk.facade.SdkCore;

/** Routes the facade's calls: action 0 logs in, 2 pays; then finishes. */
public class ConcertActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCallback callback = AssistActivity.callback;
        int action = getIntent().getIntExtra("intent_key_action", -1);
        if (action == 0) {
            SdkCore.SdkCoreHolder.instance.loginPrivate(this, callback);
        } else if (action == 2) {
            PayOrder order = getIntent().getParcelableExtra("intent_key_pay_order_info");
            SdkCore.SdkCoreHolder.instance.payPrivate(this, order,
                    getIntent().getStringExtra("intent_key_pay_debug_url"), callback);
        }
        // Finishes on every path, so this activity only routes and never stays on screen.
        finish();
    }
}
