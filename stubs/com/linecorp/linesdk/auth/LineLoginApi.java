// Stand-in for the LINE SDK's login API. The login screen's answer is read from the result
// Intent's extras: "user_id" and "token" sign in, "error" fails, no extras cancel.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

public class LineLoginApi {

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent("com.linecorp.linesdk.LOGIN").putExtra("channel_id", channelId)
                .putExtra("scopes", params.scopes.toString());
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data != null && data.hasExtra("error")) {
            return new LineLoginResult(LineLoginResult.ResponseCode.INTERNAL_ERROR, null, null, data.getStringExtra("error"));
        }
        if (data != null && data.hasExtra("token")) {
            return new LineLoginResult(LineLoginResult.ResponseCode.SUCCESS, data.getStringExtra("token"),
                    data.getStringExtra("user_id"), null);
        }
        return new LineLoginResult(LineLoginResult.ResponseCode.CANCEL, null, null, null);
    }
}
