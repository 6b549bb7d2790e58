package com.baidu.game.unisdk;

import android.app.Application;

import app.crash.CrashReporter;
import app.login.AccessInfo;
import app.login.AccountCore;
import app.sdk.core.facade.SdkSetting;
import app.sdk.facade.LoginFlow;
import app.sdk.facade.SdkFacade;

/** The SDK's entry for the application. */
public class UniSDK {
    /** Null until the game sets it. */
    public static SdkSetting setting;

    /** Installs the crash reporter in front of the previous handler and starts the SDK. */
    public static void initApplication(Application app) {
        CrashReporter reporter = CrashReporter.instance;
        reporter.context = app;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous != reporter) {
            reporter.defaultHandler = previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(reporter);
        AccountCore.Holder.engine.store.context = app;
        LoginFlow.LoginFlowHolder.instance.setContext(app);
        SdkFacade.SdkFacadeHolder.instance.onAppCreate(app);
    }

    public static String getLoginUid() {
        AccessInfo info = AccountCore.Holder.engine.getAccessInfo();
        return info == null ? null : info.userId;
    }

    public static SdkSetting getSetting() {
        return setting;
    }
}
