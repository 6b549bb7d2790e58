package com.baidu.game.unisdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.sdk.facade.ActivityCallback;

/** Starts the target of the pending callback with this intent's extras, then finishes. */
public class AssistActivity extends Activity {
    public static ActivityCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback != null) {
            Intent intent = new Intent(this, callback.target);
            intent.putExtras(getIntent());
            startActivity(intent);
        }
        finish();
    }
}
