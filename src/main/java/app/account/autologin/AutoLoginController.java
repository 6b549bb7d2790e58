/*
 * Runs the automatic sign-in screen for a saved account. createView inflates the layout and caches
 * its widgets. autoLogin then shows the loading state, labels the account's login type and, after
 * three seconds, sends a login request unless the change-account button was pressed first. Each
 * response passes through a LoginCallback and leads to one of four outcomes: success is reported
 * to the host, a retry or forbidden dialog is shown, the worker is retried, or the login-type
 * selection page opens. The loginStarted flag is shared between the delayed task and the button.
 */
package app.account.autologin;

import app.util.CodecUtil;
import app.login.AccountCore;
import app.login.AccountInfo;
import app.login.ResultCallback;
import app.sdk.core.account.listener.RetryCallback;
import app.sdk.core.account.request.AccountLoginRequest;
import app.request.ConfigHolder;
import app.request.AppConfigHolder;
import app.sdk.core.net.ApiRequest;
import app.sdk.core.net.RequestRunner;
import app.crash.Analytics;
import app.crash.BdpUtils;
import app.sdk.core.widget.AlertDialogBuilder;
import app.sdk.facade.LoadingController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The widget fields stay null until createView runs, so showLoading and autoLogin must be called
 * after it.
 */
public class AutoLoginController extends BaseController {
    public TextView loadingText;
    public TextView loggingPointText;
    public TextView loginTypeText;
    public View changeAccountButton;
    public RequestRunner loginRunner;
    public View autoLoginBody;
    public LinearLayout accountLayout;
    /**
     * autoLogin resets this flag; the delayed task and the change-account click both set it. If it
     * is already true when the delayed task checks it, no request is sent.
     */
    public boolean loginStarted = false;
    /**
     * When true, a failure with any code other than 0, 95 or 80030 schedules another
     * AutoLoginWorker after 600 ms instead of opening the selection page.
     */
    public boolean retryOnFail = false;

    public AutoLoginController(LoginHost loginHost) {
        super(loginHost);
    }

    @Override
    public void onViewAttached(Activity activity, View view) {

    }

    @Override
    public View createView(Activity activity) {
        // The layout and every view id are looked up by resource name at runtime through
        // CodecUtil, and the layout is inflated without a parent.
        View layoutView = LayoutInflater.from(activity).inflate(CodecUtil.getLayoutId(activity, "bdp_view_controller_account_login_auto"), null);
        accountLayout = (LinearLayout) layoutView.findViewById(CodecUtil.getViewId(activity,
                "lin_account"));
        loginTypeText = (TextView) layoutView.findViewById(
                CodecUtil.getViewId(activity, "txt_login_type"));
        loadingText = (TextView) layoutView.findViewById(
                CodecUtil.getViewId(activity, "txt_now_logining"));
        loggingPointText = layoutView.findViewById(CodecUtil.getViewId(getHostContext(),
                "txt_now_logining_point"));
        changeAccountButton = layoutView.findViewById(
                CodecUtil.getViewId(activity, "btn_change_account"));
        autoLoginBody = layoutView.findViewById(
                CodecUtil.getViewId(activity, "auto_login_body"));
        return layoutView;
    }

    public final void startWorker() {
        new Thread(new AutoLoginWorker(this)).start();
    }

    /**
     * Opens the selection page for the engine's last login type; if that type is null or empty,
     * nothing happens.
     */
    public final void relogin() {
        String loginType = AccountCore.Holder.engine.lastLoginType;
        if (!TextUtils.isEmpty(loginType)) {
            LoginSelectView controller = new LoginSelectView(host, loginType);
            host.openPage(controller, null);
        }
    }

    /**
     * The loading text is set from a string resource looked up by name, the same way the layout
     * ids are.
     */
    public void showLoading() {
        autoLoginBody.setVisibility(View.VISIBLE);
        changeAccountButton.setVisibility(View.VISIBLE);
        accountLayout.setVisibility(View.VISIBLE);
        loadingText.setText(CodecUtil.getStringId(getContext(),
                "bdp_account_autologin_now_logining"));
    }

    // Holds back results until at least one second has passed since creation
    public abstract class LoginCallback {
        /**
         * This is set in an instance initializer, so the one-second window is counted from when
         * the callback object is constructed, not from when the request is sent.
         */
        public long startTime;

        {
            startTime = SystemClock.elapsedRealtime();
        }

        public void deliver(final int errorCode, final String errorMsg, final Object data) {
            // Example: if deliver runs 400 ms after construction, delta is 400 and onResult is
            // posted 600 ms later; at 1500 ms, target minus delta is negative and onResult runs at
            // once.
            final long delta = (SystemClock.elapsedRealtime() - startTime);
            final long target = 1000;
            if (target - delta > 0) {
                // A Handler built with no arguments binds to the calling thread's Looper, so the
                // delayed path needs deliver to be called on a thread that has one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onResult(errorCode, errorMsg, data);
                    }
                }, target - delta);
            } else {
                onResult(errorCode, errorMsg, data);
            }
        }

        public abstract void onResult(int errorCode, String errorMsg, Object data);
    }

    public void autoLogin(final AccountInfo accountInfo) {

        // Because this callback is built before the three-second delay, more than a second has
        // passed by the time any response arrives, and deliver calls onResult directly. On code 0
        // the response data is dropped and null is passed to notifyResult.
        final LoginCallback callback = new LoginCallback() {
            @Override
            public void onResult(int errorCode, String errorMsg, Object data) {
                if (errorCode == 0) {
                    Analytics.getInstance(getHostContext()).trackEvent("bd_sdk_auto_login_start");
                    AutoLoginController.this.notifyResult(errorCode, errorMsg, null);
                } else if (errorCode == 95) {
                    // Choosing retry in this dialog reopens the selection page rather than
                    // resending the same request.
                    CodecUtil.showRetryDialog(getHostContext(), errorMsg,
                            new RetryCallback() {
                                @Override
                                public void onRetry() {
                                    relogin();
                                }
                            });
                } else if (errorCode == 80030) {
                    showForbiddenDialog(getHostContext(),errorMsg);
                } else {
                    // The loading indicator is cleared before the retry is queued on the main
                    // looper. In both branches a toast follows, showing the server message or, if
                    // that is empty, a default failure string.
                    if (retryOnFail) {
                        LoadingController.setLoading(getContext(), false);
                        new Handler(Looper.getMainLooper()).postDelayed(new AutoLoginWorker
                                (AutoLoginController.this), 600);
                    } else {
                        relogin();
                    }
                    if (TextUtils.isEmpty(errorMsg)) {
                        BdpUtils.showToastById(getContext(), CodecUtil.getStringId(getContext(),
                                "bdp_account_autologin_fail"));
                    } else {
                        BdpUtils.showToast(getContext(), errorMsg);
                    }
                }
            }
        };
        showLoading();
        // loginType must not be null, since a switch on a null String throws NullPointerException;
        // any unlisted type falls through to the phone label.
        String loginType = accountInfo.detail.loginType;
        int titleResId;
        switch (loginType) {
            case "google":
                titleResId = CodecUtil.getStringId(getContext(),
                        "bdp_account_autologin_type_google");
                break;
            case "facebook":
                titleResId = CodecUtil.getStringId(getContext(),
                        "bdp_account_autologin_type_facebook");
                break;
            case "line":
                titleResId = CodecUtil.getStringId(getContext(),
                        "bdp_account_autologin_type_line");
                break;
            default:
                titleResId = CodecUtil.getStringId(getContext(),
                        "bdp_account_autologin_type_tel");
                break;
        }
        // A guest account always gets the guest label, whichever case the switch picked.
        if (accountInfo.isGuest) {
            titleResId = CodecUtil.getStringId(getContext(),
                    "bdp_account_autologin_type_guest");
        }
        // A zero id is not passed to setText, so the label keeps the text it had.
        if (titleResId != 0) {
            loginTypeText.setText(titleResId);
        }
        // Resetting the flag lets a repeated autoLogin call send its own request.
        loginStarted = false;
        // Starts the login after a delay unless the user has switched accounts meanwhile
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loginStarted) {
                    return;
                }
                loginStarted = true;
                // Both branches build the same request and differ only in action code and token:
                // the guest request uses 62 with the token cleared, and the saved-account request
                // uses 46 and keeps the request's default token when the stored one is empty.
                if (accountInfo.isGuest) {
                    Context context = getContext();
                    AccountLoginRequest guestRequest = new AccountLoginRequest(context,
                            ConfigHolder.unionUrl, AppConfigHolder.ConfigBuilder.instance);
                    guestRequest.setEncryptType(4);
                    guestRequest.actionCode = 62;
                    guestRequest.token = null;
                    guestRequest.account = accountInfo.detail;
                    ApiRequest apiRequest = new ApiRequest<>(context, guestRequest,
                            new ResultCallback<Object>() {
                                @Override
                                public void onResult(int errorCode, String errorMsg, Object o) {
                                    callback.deliver(errorCode, errorMsg, o);
                                }
                            });
                    RequestRunner runner = new RequestRunner(context, apiRequest);
                    runner.start();
                    // The running request is kept in loginRunner, which holds whichever branch's
                    // runner was started.
                    loginRunner = runner;
                } else {
                    Context context = getContext();
                    String token = accountInfo.token;
                    AccountLoginRequest accountRequest = new AccountLoginRequest(context,
                            ConfigHolder.unionUrl, AppConfigHolder.ConfigBuilder.instance);
                    accountRequest.setEncryptType(4);
                    accountRequest.actionCode = 46;
                    if (!TextUtils.isEmpty(token)) {
                        accountRequest.token = token;
                    }
                    accountRequest.account = accountInfo.detail;
                    ApiRequest apiRequest = new ApiRequest<>(context, accountRequest,
                            new ResultCallback<Object>() {
                                @Override
                                public void onResult(int errorCode, String errorMsg, Object o) {
                                    callback.deliver(errorCode, errorMsg, o);
                                }
                            });
                    RequestRunner runner = new RequestRunner(context, apiRequest);
                    runner.start();
                    loginRunner = runner;
                }
            }
        }, 3000);


        // Setting the last type to "0" gives relogin a non-empty type, so the selection page
        // opens. Setting the flag afterwards makes a still-pending delayed task return without
        // logging in.
        changeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountCore.Holder.engine.lastLoginType = "0";
                relogin();
                loginStarted = true;
            }
        });
        // Runs AutoLoginWorker on a new thread, the same way startWorker does, while the delayed
        // login is still pending.
        new Thread(new AutoLoginWorker(this)).start();
    }

    /**
     * Builds a two-button dialog whose message is the forbidden text formatted with the server
     * message. Cancel closes the dialog and reopens the selection page.
     */
    public void showForbiddenDialog(final Context context, String message) {
        final AlertDialogBuilder builder=new AlertDialogBuilder(context);
        builder.message = context.getString(CodecUtil.getStringId(context,
                "bdp_account_forbidden"),  new Object[]{message});
        String buttonCancelText = BdpUtils.getString(context,
                "bdp_account_forbidden_cancle");
        View.OnClickListener buttonCancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                relogin();
            }
        };
        builder.cancelText = buttonCancelText;
        builder.cancelListener = buttonCancelListener;
        String buttonConnectText = BdpUtils.getString(context,
                "bdp_account_forbidden_connect");
        // Connect closes the dialog, opens the support page through an ACTION_VIEW intent, and
        // then reopens the selection page.
        View.OnClickListener buttonConnectListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri supportUrl = Uri.parse("https://contact.example/support");
                intent.setData(supportUrl);
                context.startActivity(intent);
                relogin();
                builder.dismiss();
            }
        };
        builder.connectText = buttonConnectText;
        builder.connectListener = buttonConnectListener;
        builder.show();
    }
}
