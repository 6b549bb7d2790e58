// Stand-in for Google sign-in (the sign-in service is not on this machine). The sign-in screen's
// answer is read from the result Intent's extras: "user_id" and "token" sign in, "error" fails,
// no extras cancel.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.hasExtra("error")) {
            return new Task<>(null, new ApiException(10, data.getStringExtra("error")), false);
        }
        if (data != null && data.hasExtra("token")) {
            return new Task<>(new GoogleSignInAccount(data.getStringExtra("user_id"), data.getStringExtra("token")), null, false);
        }
        return new Task<>(new GoogleSignInAccount(null, null), null, true);
    }
}
