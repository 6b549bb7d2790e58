/*
 * Public entry point that forwards each call to the SdkCore singleton, adding a 1000 ms throttle
 * to login and pay and a logged-in check to startUpgrade. The throttle timestamps are static and
 * use SystemClock.elapsedRealtime, so every SdkFacade shares them and wall-clock changes do not
 * affect them. Some names differ from what they return: getSessionToken gives the access token,
 * getChannelId the AccessInfo appId and getGameId the user id.
 */
package app.sdk.facade;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.baidu.game.unisdk.AssistActivity;

import app.login.EventListener;
import app.login.ResultCallback;
import app.login.UserInfo;
import app.pay.google.PayOrder;

public final class SdkFacade {

    public static class SdkFacadeHolder {
        public static final SdkFacade instance = new SdkFacade(null);
    }

    public static long lastLoginTime;
    public static long lastPayTime;

    /**
     * The config argument is ignored; the holder passes null.
     */
    public SdkFacade(SdkFacadeConfig config) {
    }

    public String getDeviceId(Context context) {
        return SdkCore.SdkCoreHolder.instance.getDeviceId(context);
    }

    public String getSessionToken(Context context) {
        return SdkCore.SdkCoreHolder.instance.getAccessToken();
    }

    public String getChannelId(Context context) {
        return SdkCore.SdkCoreHolder.instance.getAppId();
    }

    public String getGameId(Context context) {
        return SdkCore.SdkCoreHolder.instance.getUserId();
    }

    public UserInfo getUserInfo(Context context) {
        return SdkCore.SdkCoreHolder.instance.getUserInfo(context);
    }

    public boolean isLoggedIn(Context context) {
        return SdkCore.SdkCoreHolder.instance.isLoggedIn();
    }

    public void showUserCenter(Context context) {
        SdkCore.SdkCoreHolder.instance.showUserCenter(context);
    }

    public String getSdkVersion() {
        return SdkCore.SdkCoreHolder.instance.getSdkVersion();
    }

    public boolean startUpgrade(Context context, ResultCallback<Void> callback, int type) {
        // Only a non-null, valid UserInfo leads to the launch; otherwise false is returned and the
        // callback is not called.
        UserInfo userInfo = SdkCore.SdkCoreHolder.instance.getUserInfo(context);
        if (userInfo != null && userInfo.isValid()) {
            Intent intent = new Intent(context, AssistActivity.class);
            intent.putExtra("UPGRADE_TYPE", type);
            // AssistActivity.callback holds a single callback; any later launch that assigns it
            // replaces this one.
            AssistActivity.callback = new ActivityCallback(callback, ActivityTarget.class);
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    public void init(Context context, Environment env, ResultCallback<Void> callback) {
        SdkCore.SdkCoreHolder.instance.init(context, env, callback);
    }

    public void onAppCreate(Application app) {
        SdkCore.SdkCoreHolder.instance.onAppCreate();
    }

    public void startRealNameAuth(Activity activity, ResultCallback<PayOrder> callback) {
        SdkCore.SdkCoreHolder.instance.startRealNameAuth(activity, callback);
    }

    public void setDebugEnabled(Context context, boolean enabled) {
        SdkCore.SdkCoreHolder.instance.setDebugEnabled(context, enabled);
    }

    public void setListener(EventListener listener) {
        SdkCore.SdkCoreHolder.instance.setListener(listener);
    }

    public void setExtraInfo(ActionInfo info) {
        SdkCore.SdkCoreHolder.instance.setExtraInfo(info);
    }

    public void login(Context context, ResultCallback<Void> callback) {
        long now = SystemClock.elapsedRealtime();
        // Example: a call at 5000 ms stores 5000; one at 5600 ms is dropped (600 < 1000) without
        // calling the callback; one at 6000 ms passes. lastLoginTime starts at 0, so the first
        // call passes once the device has been up a second.
        if (now - lastLoginTime < 1000) {
            Log.i("BaiduPlatformSDK", "login too often");
            return;
        }
        lastLoginTime = now;
        // Login goes through openConcert, not loginPrivate.
        SdkCore.SdkCoreHolder.instance.openConcert(context, callback);
    }

    public boolean pay(Context context, PayOrder payOrderInfo, String notifyUrl, ResultCallback<PayOrder> callback) {
        long now = SystemClock.elapsedRealtime();
        // A throttled pay returns false and never calls the callback, unlike SdkCore.pay's
        // validation failures, which report -3002.
        if (now - lastPayTime < 1000) {
            Log.i("BaiduPlatformSDK", "pay too often");
            return false;
        }
        lastPayTime = now;
        return SdkCore.SdkCoreHolder.instance.pay(context, payOrderInfo, notifyUrl, callback);
    }
}
