/*
 * Routes an account result inside LoginActivity: a missing or invalid AccountInfo opens the select
 * page, and auto-login runs only when the intent allows it and alerts are enabled.
 */
package app.sdk.facade;

import app.crash.BdpUtils;
import app.login.AccountInfo;
import app.login.ResultCallback;

import com.baidu.game.unisdk.LoginActivity;

public class LoginResultCallback implements ResultCallback {

    public final LoginActivity activity;

    public LoginResultCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int code, String msg, Object obj) {
        AccountInfo info = (AccountInfo) obj;
        if (info == null || !info.isValid()) {
            LoginActivity.openSelectPage(this.activity);
            return;
        }
        boolean alertEnabled = BdpUtils.isAlertEnabled(this.activity.context);
        // A missing bundle_key_autologin extra counts as true, so only launches that pass false,
        // such as changeAccount, skip auto-login.
        if (this.activity.getIntent().getBooleanExtra("bundle_key_autologin", true) && alertEnabled) {
            LoginActivity.openAutoLogin(this.activity).autoLogin(info);
        } else {
            LoginActivity.openSelectPage(this.activity);
        }
    }
}
