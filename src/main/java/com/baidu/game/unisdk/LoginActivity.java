package com.baidu.game.unisdk;

import android.content.Context;

import app.account.autologin.AutoLoginController;
import app.account.autologin.LoginSelectView;
import app.login.AccountInfo;
import app.login.LoginStore;
import app.sdk.facade.LoginResultCallback;
import app.sdk.facade.SdkBase;

/** The login activity: auto-login of the stored account, or the select page. */
public class LoginActivity extends SdkBase {
    /** Reset by each SdkCore.init. */
    public static int i;
    public Context h;

    @Override
    protected void showFirstPage() {
        h = this;
        AccountInfo record = new LoginStore().selectLoginRecord(this);
        if (record != null) {
            record.isGuest = "guest".equals(record.detail.loginType);
        }
        new LoginResultCallback(this).onResult(0, null, record);
    }

    public static void a(LoginActivity activity) {
        activity.host.openPage(new LoginSelectView(activity.host, "0"), activity.getIntent().getExtras());
    }

    public static AutoLoginController b(LoginActivity activity) {
        AutoLoginController controller = new AutoLoginController(activity.host);
        activity.host.openPage(controller, activity.getIntent().getExtras());
        return controller;
    }
}
