package com.baidu.game.unisdk;

import android.content.Context;
import android.text.TextUtils;

import app.account.autologin.AutoLoginController;
import app.account.autologin.LoginSelectView;
import app.config.ConfigCallback;
import app.config.ConfigLoader;
import app.login.AccountCore;
import app.login.AccountInfo;
import app.login.LoginStore;
import app.sdk.facade.LoginResultCallback;
import app.sdk.facade.SdkBase;

/** The login activity: auto-login of the stored account, or the select page. */
public class LoginActivity extends SdkBase {
    /** Reset by each SdkCore.init. */
    public static int i;
    public Context context;

    @Override
    protected void showFirstPage() {
        context = this;
        // A change of account before the config is in loads it first, so the select page has its options.
        if (getIntent().getBooleanExtra("bundle_key_changeaccount_flag", false)) {
            new ConfigLoader(this, new ConfigCallback(this) {
                @Override
                public void onConfigError(Context context, int code, String msg) {
                    notifyResult(code, msg, null);
                }

                @Override
                public void onConfigSuccess(Context context) {
                    openSelectPage(LoginActivity.this);
                }
            }).load();
            return;
        }
        AccountInfo record = new LoginStore().selectLoginRecord(this);
        if (record != null) {
            record.isGuest = "guest".equals(record.detail.loginType);
            // In a new run of the app the last login's type is the stored record's.
            AccountCore engine = AccountCore.Holder.engine;
            if (TextUtils.isEmpty(engine.lastLoginType)) {
                engine.lastLoginType = record.detail.loginType;
            }
        }
        new LoginResultCallback(this).onResult(0, null, record);
    }

    public static void openSelectPage(LoginActivity activity) {
        activity.host.openPage(new LoginSelectView(activity.host, "0"), activity.getIntent().getExtras());
    }

    public static AutoLoginController openAutoLogin(LoginActivity activity) {
        AutoLoginController controller = new AutoLoginController(activity.host);
        activity.host.openPage(controller, activity.getIntent().getExtras());
        return controller;
    }
}
