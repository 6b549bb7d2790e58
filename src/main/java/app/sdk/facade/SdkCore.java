/*
 * Singleton that holds SDK state and launches the SDK's screens. init must run before loadConfig
 * or showRetryDialog, which use the context, mainHandler, loadingDialog and initCallback it sets.
 * loadConfig's callbacks wait until at least 2500 ms after init began. On success they set
 * configReady, dismiss the loading dialog and report 0; on failure they show a retry dialog whose
 * buttons reload or report -1. Login, pay, account change and the concert screen each store an
 * ActivityCallback naming a target activity class in the static AssistActivity.callback, then
 * start AssistActivity with intent extras. Account queries read AccountCore.Holder.engine.
 */
package app.sdk.facade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.game.pay.CheckoutActivity;
import com.baidu.game.unisdk.AssistActivity;
import com.baidu.game.unisdk.ConcertActivity;
import com.baidu.game.unisdk.LoginActivity;
import com.baidu.game.unisdk.UniSDK;
import com.baidu.mobstat.StatService;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.ConfigCallback;
import app.config.ConfigLoader;
import app.crash.Analytics;
import app.login.AccessInfo;
import app.login.AccountCore;
import app.login.EventListener;
import app.login.ResultCallback;
import app.login.UserInfo;
import app.pay.event.PayEventReporter;
import app.pay.google.GooglePlayBilling;
import app.pay.google.PayOrder;
import app.request.AppConfigHolder;
import app.request.BaseRequest;
import app.request.ConfigHolder;
import app.request.DeviceInfo;
import app.request.NetworkSettings;
import app.ui.LoadingDialog;
import app.ui.LoadingView;
import app.util.CodecUtil;

public final class SdkCore {
    /**
     * Set to the context passed to init; changeAccount launches from it once configReady is true.
     */
    public static Context appContext;
    public Context context;
    public ResultCallback<Void> initCallback;
    public Handler mainHandler;
    public LoadingView loadingView;
    public LoadingDialog loadingDialog;
    public long initStartTime;
    /**
     * Becomes true only in the delayed success runnable of loadConfig; changeAccount checks it.
     */
    public boolean configReady = false;

    public static class SdkCoreHolder {
        public final static SdkCore instance = new SdkCore();
    }

    /**
     * Checks run in a fixed order: a null order throws, and any other failure is reported with
     * code -3002 (when callback is non-null) and returns false. On success it fills userId and
     * extraInfo, starts AssistActivity with action 2 and returns true without waiting for the
     * payment outcome.
     */
    public boolean pay(final Context context, final PayOrder payOrderInfo,
            final String debugURL, final ResultCallback<PayOrder> callback) {
        if (payOrderInfo == null) {
            throw new RuntimeException("BaiduPlatformSDK: payOrderInfo null");
        }

        // the order id must be 1..128 letters, digits, '-' or '_'
        boolean validOrderId = false;
        // Character.isLetterOrDigit also accepts non-ASCII letters and digits. Examples: ord-01_A
        // passes, "ord 01" fails on the space, and a 129-character id fails the length test before
        // the loop runs.
        if (!TextUtils.isEmpty(payOrderInfo.orderId) && payOrderInfo.orderId.length() <= 128) {
            validOrderId = true;
            for (int i = 0; i < payOrderInfo.orderId.length(); i++) {
                char c = payOrderInfo.orderId.charAt(i);
                if (!Character.isLetterOrDigit(c) && c != '-' && c != '_') {
                    validOrderId = false;
                    break;
                }
            }
        }
        if (!validOrderId) {
            if (callback != null) {
                callback.onResult(-3002,
                        context.getString(CodecUtil.getStringId(context, "bdp_sdk_pay_error_5")), payOrderInfo);
            }
            return false;
        }
        String productId = payOrderInfo.productId;
        if (TextUtils.isEmpty(productId)) {
            if (callback != null) {
                // Unlike the other failures, this one passes null instead of the order.
                callback.onResult(-3002,
                        context.getString(CodecUtil.getStringId(context, "bdp_sdk_pay_error_2")), null);
            }
            return false;
        }
        // The user id comes from the current login, not from the order, and overwrites
        // payOrderInfo.userId.
        String userId = UniSDK.getLoginUid();
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.onResult(-3002,
                        context.getString(CodecUtil.getStringId(context, "bdp_sdk_pay_error_6")), payOrderInfo);
            }
            return false;
        }
        payOrderInfo.userId = userId;
        String extra = payOrderInfo.extraInfo;
        // When parseJson yields an object, put adds or overwrites productId, so {"a":1} with
        // product p1 becomes {"a":1,"productId":"p1"}. When it yields null, non-empty text fails
        // with pay_error_8 and empty text becomes {"productId":"p1"}.
        JSONObject jsonObject = CodecUtil.parseJson(extra);
        if (jsonObject != null) {
            try {
                jsonObject.put("productId", productId);
                extra = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onResult(-3002,
                            e.getMessage(), payOrderInfo);
                }
                return false;
            }
        } else if (!TextUtils.isEmpty(extra)) {
            if (callback != null) {
                callback.onResult(-3002,
                        context.getString(CodecUtil.getStringId(context, "bdp_sdk_pay_error_8")), payOrderInfo);
            }
            return false;
        } else {
            JSONObject jsonObject2 = new JSONObject();
            try {
                jsonObject2.put("productId", productId);
                extra = jsonObject2.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onResult(-3002,
                            e.getMessage(), payOrderInfo);
                }
                return false;
            }
        }
        payOrderInfo.extraInfo = extra;
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("intent_key_action", 2);
        intent.putExtra("intent_key_pay_order_info", (Parcelable) payOrderInfo);
        intent.putExtra("intent_key_pay_debug_url", debugURL);
        // Assigned before startActivity; a later launch through any method that sets
        // AssistActivity.callback replaces it.
        AssistActivity.callback = new ActivityCallback(callback, ConcertActivity.class);
        // startActivity returns before the payment screen runs, so true means the screen was
        // requested, not that payment succeeded.
        context.startActivity(intent);
        return true;
    }

    public final void loadConfig() {
        final ConfigCallback callback = new ConfigCallback(this.context) {
            @Override
            public void onConfigError(Context context, int code, String msg) {
                // keep the loading screen up for at least 2.5 s
                long interval = System.currentTimeMillis() - SdkCore.this.initStartTime;
                // Example: config arriving 1000 ms after init waits 1500 ms more, and after 3000
                // ms it runs at once. A negative interval, possible because the wall clock can
                // change, also gives 0.
                long delay = (interval < 0 || 2500 <= interval) ? 0 : 2500 - interval;
                SdkCore.this.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SdkCore.this.showRetryDialog();
                    }
                }, delay);
            }

            @Override
            public void onConfigSuccess(Context context) {
                long interval = System.currentTimeMillis() - SdkCore.this.initStartTime;
                long delay = (interval < 0 || 2500 <= interval) ? 0 : 2500 - interval;
                SdkCore.this.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Setting configReady only here, after the delay, keeps changeAccount on
                        // its fallback path until the loading dialog is dismissed.
                        SdkCore.this.configReady = true;
                        SdkCore.this.loadingDialog.dismiss();
                        SdkCore.this.initCallback.onResult(0, "获取配置信息成功", null);
                    }
                }, delay);
            }
        };
        // Each call builds a new loader and callback. The retry button calls this again while
        // initStartTime still holds the init time, so a retry finishing 2500 ms or more after init
        // is posted with no delay.
        new ConfigLoader(this.context, callback).load();
    }

    public String getAccessToken() {
        AccessInfo info = AccountCore.Holder.engine.getAccessInfo();
        return info != null ? info.accessToken : null;
    }

    public String getUserId() {
        AccessInfo info = AccountCore.Holder.engine.getAccessInfo();
        return info != null ? info.userId : null;
    }

    public boolean isLoggedIn() {
        return AccountCore.Holder.engine.isLoggedIn();
    }

    public final void showRetryDialog() {
        // A new dialog is built on each call; outside touches do not close it, and the key
        // listener below consumes non-repeated back events.
        final Dialog dialog = new Dialog(context, CodecUtil.getStyleId(context, "bd_dialog_style_new"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(CodecUtil.getLayoutId(context, "bd_dialog_retry"));

        TextView tvRetry = (TextView) dialog.findViewById(CodecUtil.getViewId(context, "tv_retry"));
        TextView tvExit = (TextView) dialog.findViewById(CodecUtil.getViewId(context, "tv_exit"));
        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                SdkCore.this.loadConfig();
            }
        });
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Exit ends initialization with code -1; configReady stays false.
                SdkCore.this.initCallback.onResult(-1,
                        "获取配置信息失败", null);
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes a back event whose repeat count is 0, keeping back from
                // dismissing the dialog; other keys go on to default handling.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        });

        if (this.context != null) {
            dialog.show();
        }
    }

    public void showUserCenter(Context context) {
        // The context argument is not used; the account engine is started again.
        AccountCore.Holder.engine.start();
    }

    public void loginPrivate(Context context, ResultCallback<Void> callback) {
        Intent intent = new Intent(context, AssistActivity.class);
        // True is the value LoginResultCallback treats as allowing auto-login.
        intent.putExtra("bundle_key_autologin", true);
        AssistActivity.callback = new ActivityCallback(callback, LoginActivity.class);
        Log.d("BDGameSDKLog", "ConcertActivity loginPrivate");
        context.startActivity(intent);
    }

    public void loginLocal(Context context, ResultCallback<Void> callback) {
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("bundle_key_autologin", true);
        // Same launch as loginPrivate plus bundle_key_login_local.
        intent.putExtra("bundle_key_login_local", true);
        AssistActivity.callback = new ActivityCallback(callback, LoginActivity.class);
        Log.d("BDGameSDKLog", "ConcertActivity loginLocal");
        context.startActivity(intent);
    }

    public void openConcert(Context context, ResultCallback<Void> callback) {
        Intent intent = new Intent(context, AssistActivity.class);
        // Same target class as pay, but intent_key_action 0 and no order extras.
        intent.putExtra("intent_key_action", 0);
        AssistActivity.callback = new ActivityCallback(callback, ConcertActivity.class);
        context.startActivity(intent);
    }

    /**
     * Unlike pay, it does no validation, uses the extras order and callback_extra, targets
     * CheckoutActivity and always returns true.
     */
    public boolean payPrivate(Context context, PayOrder payOrder, String extraInfo,
            ResultCallback<PayOrder> callback) {
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("order", (Parcelable) payOrder);
        intent.putExtra("callback_extra", extraInfo);
        AssistActivity.callback = new ActivityCallback(callback, CheckoutActivity.class);
        Log.d("BDGameSDKLog", "ConcertActivity payPrivate");
        context.startActivity(intent);
        return true;
    }

    /**
     * Builds a UserInfo from the engine's AccessInfo, or returns null when there is none; a null
     * context falls back to the one from init.
     */
    public UserInfo getUserInfo(Context context) {
        if (context == null) {
            context = this.context;
        }
        AccessInfo accessInfo = AccountCore.Holder.engine.getAccessInfo();
        if (accessInfo == null) {
            return null;
        }
        context.getApplicationContext();
        UserInfo base = new UserInfo();
        base.setUserId(accessInfo.profile.userId);
        int loginType = accessInfo.profile.loginType;
        base.setSessionToken(accessInfo.sessionToken);
        base.setNickname(accessInfo.nickname);
        // Takes the first non-empty of phone, mobile and alias; if all are empty the phone stays
        // the empty string.
        String phone = "";
        if (!TextUtils.isEmpty(accessInfo.phone)) {
            phone = accessInfo.phone;
        } else if (!TextUtils.isEmpty(accessInfo.mobile)) {
            phone = accessInfo.mobile;
        } else if (!TextUtils.isEmpty(accessInfo.alias)) {
            phone = accessInfo.alias;
        }

        // mask the middle digits of a mobile number
        boolean isMobileNumber = false;
        if (phone != null && phone.length() == 11
                && (phone.startsWith("13") || phone.startsWith("14") || phone.startsWith("15")
                || phone.startsWith("18") || phone.startsWith("17"))
                && Pattern.compile("[0-9]*").matcher(phone).matches()) {
            isMobileNumber = true;
        }
        // Example: 13012345678 becomes 130****5678, keeping indexes 0-2 and 7-10 and starring 3-6;
        // a 12-digit value or one starting with 16 is left as is.
        if (isMobileNumber) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < phone.length(); i++) {
                char c = phone.charAt(i);
                if (i < 3 || i >= 7) {
                    builder.append(c);
                } else {
                    builder.append('*');
                }
            }
            phone = builder.toString();
        }
        base.setPhone(phone);
        base.setExtra(accessInfo.extra);
        base.setIdentity(accessInfo.identity);
        // For loginType 4, the extra and nickname set above are overwritten by extraDetail and
        // alias.
        if (loginType == 4) {
            base.setExtra(accessInfo.extraDetail);
            base.setNickname(accessInfo.alias);
        }
        return base;
    }

    /**
     * A missing permission is only logged; init continues either way.
     */
    public static void checkPermission(Context context, String permission) {
        if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            Log.d("BaiduPlatformSDK", "Permission: " + permission + " DENIED");
        }
    }

    public void startRealNameAuth(Activity activity, ResultCallback<PayOrder> callback) {
        // Delegates straight to the billing singleton's startPurchase with the same activity and
        // callback.
        GooglePlayBilling.instance.startPurchase(activity, callback);
    }

    /**
     * Order matters here. appId and appKey are stored before the empty-key check can throw, and
     * the account store is restored into the cache before the engine starts. mainHandler is
     * created just before loadConfig because the config callbacks post through it.
     */
    public void init(Context context, Environment env, ResultCallback<Void> callback) {
        Log.d("GameService", "Uidprefertype =" + env.preferType);

        this.context = context;
        this.initCallback = callback;
        checkPermission(this.context, "android.permission.ACCESS_WIFI_STATE");
        checkPermission(this.context, "android.permission.ACCESS_NETWORK_STATE");
        checkPermission(this.context, "android.permission.READ_PHONE_STATE");
        checkPermission(this.context, "android.permission.WRITE_EXTERNAL_STORAGE");
        checkPermission(this.context, "android.permission.INTERNET");
        checkPermission(this.context, "android.permission.GET_TASKS");
        checkPermission(this.context, "android.permission.CHANGE_NETWORK_STATE");
        checkPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION");
        checkPermission(this.context, "android.permission.SYSTEM_ALERT_WINDOW");
        AppConfigHolder config = AppConfigHolder.ConfigBuilder.instance;
        long appId = env.appId;
        String appKey = env.appKey;
        AccountCore engine = AccountCore.Holder.engine;
        config.appId = appId;
        config.appKey = appKey;
        // An empty or null appKey aborts init with IllegalArgumentException after config already
        // holds appId and that key; no loading dialog is shown and no config is loaded.
        if (TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("BaiduPlatformSDK: invalid AppKey");
        }
        config.networkSettings = new NetworkSettings();
        config.accountCore = engine;
        AccountCore core = config.accountCore;
        core.store.restore(core.cache);
        core.start();
        config.configHolder.init(this.context);
        config.setConfigListener(null);
        AppConfigHolder.ConfigBuilder.instance.channelId = env.channelId;
        AppConfigHolder.ConfigBuilder.instance.packageName = this.context.getPackageName();
        AppConfigHolder.ConfigBuilder.instance.uidPreferType = env.preferType;
        this.loadingView = new LoadingView(this.context);
        this.loadingDialog = new LoadingDialog(this.context,
                CodecUtil.getStyleId(this.context, "bd_style_fullscreen_fade_in_dialog"));
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.setContentView(this.loadingView);
        // Dialog.show can throw, for example with a context that is not an Activity; the exception
        // is printed and init carries on.
        try {
            this.loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Start of the 2500 ms minimum loading time measured by loadConfig's callbacks.
        this.initStartTime = System.currentTimeMillis();
        ConfigHolder.domain = env.domain;
        Log.d("BaiduPlatformSDK", "The status is: " + (ConfigHolder.domain == Environment.Domain.DOMAIN_DEBUG ? "debug" : "online"));
        ConfigHolder.appSecret = env.appSecret;
        ConfigHolder.unionUrl = "https://pay-api.example/union/game/call";
        ConfigHolder.cashUrl = "https://pay-api.example/cash/game/call";
        // Cleared on every init, so no config data from an earlier init survives.
        ConfigHolder.configData = null;
        LoginActivity.i = 0;
        PayEventReporter.init();
        Log.d("BaiduPlatformSDK", "Version: " + BaseRequest.VERSION);
        appContext = this.context;
        Analytics analytics = Analytics.getInstance(this.context);
        String deviceId = getDeviceId(this.context);
        String statAppKey = ConfigHolder.appKey;
        String version = BaseRequest.VERSION;
        StatService.start(analytics.appContext);
        // A non-empty mtj config value overrides ConfigHolder.appKey as the statistics key; the
        // device id doubles as the statistics channel.
        String mtjAppKey = AppConfigHolder.ConfigBuilder.instance.configHolder.getConfig(analytics.appContext, "mtj");
        StatService.setAppKey(TextUtils.isEmpty(mtjAppKey) ? statAppKey : mtjAppKey);
        StatService.setAppVersionName(analytics.appContext, version);
        StatService.setAppChannel(analytics.appContext, deviceId, true);
        Analytics.appKey = statAppKey;
        Analytics.channel = deviceId;
        Analytics.deviceChannel = Analytics.readChannel(analytics.appContext);
        Log.i("Mtj", "appkey = " + statAppKey + "; channel = " + deviceId);
        Analytics.getInstance(context).trackEvent("bd_game_start");
        this.mainHandler = new Handler(Looper.getMainLooper());
        loadConfig();
    }

    public String getAppId() {
        AccessInfo info = AccountCore.Holder.engine.getAccessInfo();
        return info != null ? info.appId : null;
    }

    public void setListener(EventListener listener) {
        AccountCore.Holder.engine.setListener(listener);
    }

    public void setExtraInfo(ActionInfo info) {
        AccountCore.Holder.engine.setExtraInfo(info);
    }

    public void changeAccount(Context context, ResultCallback<Void> callback) {
        // Before init has stored appContext, or before config succeeds, the launch uses the
        // caller's context with FLAG_ACTIVITY_NEW_TASK and bundle_key_changeaccount_flag.
        // Afterwards it uses the init context without them. Both paths turn auto-login off, so
        // LoginResultCallback opens the select page.
        if (appContext == null || !this.configReady) {
            Intent intent = new Intent(context, AssistActivity.class);
            intent.putExtra("bundle_key_autologin", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("bundle_key_changeaccount_flag", true);
            AssistActivity.callback = new ActivityCallback(callback, LoginActivity.class);
            Log.d("BDGameSDKLog", "ConcertActivity changeAccountPrivate[2]");
            context.startActivity(intent);
            return;
        }
        Intent intent = new Intent(appContext, AssistActivity.class);
        intent.putExtra("bundle_key_autologin", false);
        AssistActivity.callback = new ActivityCallback(callback, LoginActivity.class);
        Log.d("BDGameSDKLog", "ConcertActivity changeAccountPrivate[1]");
        appContext.startActivity(intent);
    }

    public String getDeviceId(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.init(context);
        String deviceId = info.deviceId;
        // An empty or null id from DeviceInfo becomes the fixed value 90001, so callers and the
        // analytics channel never get an empty id.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "90001";
        }
        return deviceId;
    }

    public void setDebugEnabled(Context context, boolean isDebugEnabled) {
        AccountCore.setDebugEnabled(context, isDebugEnabled);
    }

    public void onAppCreate() {
    }

    public String getSdkVersion() {
        return BaseRequest.VERSION;
    }
}
