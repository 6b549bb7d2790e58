// Stand-in for the Facebook SDK's CallbackManagerImpl. The answer of whoever plays the login
// screen is read from the result Intent's extras: "user_id" and "token" sign in, "error" fails,
// no extras cancel.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

public class CallbackManagerImpl implements CallbackManager {
    public FacebookCallback<LoginResult> callback;

    public enum RequestCodeOffset {
        Login;

        public int toRequestCode() {
            return 1338 + ordinal();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callback == null || requestCode != RequestCodeOffset.Login.toRequestCode()) {
            return false;
        }
        if (data != null && data.hasExtra("error")) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
        } else if (data != null && data.hasExtra("token")) {
            callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("token"), data.getStringExtra("user_id"))));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
