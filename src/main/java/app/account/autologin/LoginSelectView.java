/*
 * Builds the account-selection login screen, with up to four third-party login icons, a guest
 * login button and links to bundled service and privacy pages. createView inflates the layout and
 * stores the view references, and setupLoginOptions then reads a comma-separated option string
 * from AccountSettings to create the matching social clients, fill the icon slots and wire up
 * every click. An icon click resolves a provider from the slot's tag and hands the client to
 * doThirdPartyLogin. The token that client returns goes through CodecUtil.requestLogin to the
 * shared loginCallback. Guest login runs a separate request path with its own local callback, and
 * onActivityResult passes sign-in results back to the client that started them.
 */
package app.account.autologin;

import app.base.util.text.LogBuilder;
import app.util.CodecUtil;
import app.crash.Analytics;
import app.crash.BdpUtils;
import app.sdk.core.facade.SdkSetting;
import app.login.ResultCallback;
import app.sdk.core.account.listener.RetryCallback;
import app.sdk.core.login.request.GuestLoginRequest;
import app.login.social.FacebookLogin;
import app.login.social.GoogleLogin;
import app.login.social.LineLogin;
import app.login.social.LoginToken;
import app.login.social.SocialLogin;
import app.sdk.core.net.ApiRequest;
import app.config.ConfigLoader;
import app.sdk.core.request.AccountSettings;
import app.request.AppConfigHolder;
import app.request.BaseRequest;
import app.request.ConfigHolder;
import app.sdk.core.ui.risk.RiskVerifyDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.game.unisdk.UniSDK;

import org.json.JSONObject;

public class LoginSelectView extends LoginBaseView {
    public TextView serviceText;
    public TextView privacyText;
    /**
     * The four icon slots are filled in order by showThirdPartySlot; the icon a slot shows and the
     * provider in its tag both come from the option string.
     */
    public ImageView thirdPartyOne;
    public ImageView thirdPartyTwo;
    public ImageView thirdPartyThree;
    public ImageView thirdPartyFour;
    public LinearLayout divider;
    public Button guestButton;
    /**
     * Self-reference assigned in createView; everything that uses it (option setup, the callbacks,
     * doThirdPartyLogin) dereferences it, so they must run after createView.
     */
    public LoginSelectView view;
    public GoogleLogin googleClient;
    public FacebookLogin facebookClient;
    public LineLogin lineClient;
    public String googleClientId;
    public String lineChannelId;
    /**
     * Set on every icon click, to null when the slot's provider has no client.
     */
    public SocialLogin currentClient;
    /**
     * True from the start; onBackPressed reads it to decide whether to delegate to the base view.
     */
    public boolean interceptBack = true;
    /**
     * This field callback serves the third-party logins through CodecUtil.requestLogin; login()
     * declares a local callback of the same name that shadows it, so guest login never reaches the
     * risk-dialog or retry handling below.
     */
    public ResultCallback loginCallback = new ResultCallback<Object>() {
        @Override
        public void onResult(int code, String message, Object data) {
            // Every result first clears the loading indicator that doThirdPartyLogin showed,
            // whatever the code.
            view.hideLoading();
            if (code == 0) {
                view.notifyResult(0, view.getContext().getString(
                    CodecUtil.getStringId(view.getContext(), "bdp_passport_login")),
                    null);
            } else if (code == 80001) {

                BdpUtils.showToast(view.getContext(), message);
            } else if (code == 95) {
                // Shows a retry dialog whose onRetry does nothing, so the user can only dismiss
                // it.
                CodecUtil.showRetryDialog(view.getActivity(), message,
                    new RetryCallback() {
                        @Override
                        public void onRetry() {
                        }
                    });
            }else if (code == 80031){
                // The message is shown as a toast even when no verification dialog follows.
                BdpUtils.showToast(view.getContext(), message);
                if (data instanceof JSONObject){
                    try {
                        RiskVerifyDialog dialog = new RiskVerifyDialog(getActivity());
                        // A missing or non-numeric riskLevel makes parseInt throw; the catch below
                        // drops it and no dialog appears.
                        int riskLevel = Integer.parseInt(CodecUtil.optJsonString((JSONObject) data, "riskLevel"));
                        dialog.imageUrl = CodecUtil.optJsonString((JSONObject) data, "riskVerifyimg");
                        dialog.callback = riskCallback;
                        // The dialog is shown only when an image URL is present and the risk level
                        // parses to exactly 2; any other level just leaves the toast.
                        if (dialog.imageUrl != null && riskLevel == 2){
                            dialog.show();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            else {
                BdpUtils.showToast(view.getContext(), message);
            }
        }
    };

    /**
     * Attached as the listener of each RiskVerifyDialog that loginCallback creates.
     */
    public RiskVerifyDialog.Listener riskCallback = new RiskVerifyDialog.Listener() {
    };


    public LoginSelectView(LoginHost host,String uid) {
        super(host);
        // uid must be non-null, since equals is called on it directly.
        boolean fromUpgrade = uid.equals("0");
    }

    @Override
    public View createView(final Activity host) {
        // Must be set before any other method here runs, because they reach the context and
        // activity through view.
        this.view = this;
        View layoutRoot = LayoutInflater.from(host).inflate(CodecUtil.getLayoutId(host,"bdp_view_select_account_login"), null);
        thirdPartyOne = (ImageView)layoutRoot.findViewById(CodecUtil.getViewId(host,"iv_third_party_one"));
        thirdPartyTwo = (ImageView)layoutRoot.findViewById(CodecUtil.getViewId(host,"iv_third_party_two"));
        thirdPartyThree = (ImageView)layoutRoot.findViewById(CodecUtil.getViewId(host,"iv_third_party_three"));
        thirdPartyFour = (ImageView)layoutRoot.findViewById(CodecUtil.getViewId(host,"iv_third_party_four"));
        guestButton = (Button)layoutRoot.findViewById(CodecUtil.getViewId(host,"login_btn_guest"));
        serviceText = (TextView)layoutRoot.findViewById(CodecUtil.getViewId(host,"tv_service"));
        privacyText = (TextView)layoutRoot.findViewById(CodecUtil.getViewId(host,"tv_privacy"));
        divider = (LinearLayout)layoutRoot.findViewById(CodecUtil.getViewId(host,"login_divider"));

        // The start event is tracked each time the layout is built, not once per login.
        Analytics.getInstance(getActivity()).trackEvent("bd_sdk_login_start");
        return layoutRoot;
    }

    @Override
    public void setupLoginOptions(Activity activity, View layoutRoot) {
        // Each entry is a code that picks both a provider and an icon, for example "3,4,9".
        String option = AccountSettings.Holder.config.thirdPartyOptions;
        if (option == null || option.length() == 0) {
            Log.e("LoginSelectVc", "develop environment error: make sure that option is valid");
        }
        // If the string is empty there are no clients and no slots, but the click listeners below
        // are still attached.
        if (!TextUtils.isEmpty(option)) {
            String[] optionArray = option.split(",");
            int count = 0;
            for (int i=0;i<optionArray.length;i++) {
                // The check comes before the increment, so at most four entries fill slots and any
                // further codes are ignored.
                if (count >= 4) break;  //only 4 options
                // Codes "0", "1" and "2" never take a slot. Tracing "0,3,4,9": "0" is skipped, "3"
                // creates a FacebookLogin in slot 1, "4" falls to GOOGLE in slot 2, "9" gets no
                // client in slot 3, and count ends at 3.
                if (!"0".equals(optionArray[i]) && !"1".equals(optionArray[i])
                    && !"2".equals(optionArray[i])) {
                    // "6" to "10" resolve to no provider: they get their own icons below but no
                    // client, so a click on one shows the unavailable toast.
                    SocialLogin.Provider thirdType = toThirdPartyType(optionArray[i]);
                    if (SocialLogin.Provider.FACEBOOK == thirdType) {
                        // A repeated code builds a new client that replaces the earlier one, and
                        // it takes a second slot.
                        facebookClient = new FacebookLogin(view.getActivity());
                    } else if (SocialLogin.Provider.GOOGLE == thirdType) {
                        googleClientId = AccountSettings.Holder.config.googleClientId;
                        // With no configured client id the slot is still shown, but googleClient
                        // stays null and a click gives the init-error toast.
                        if (TextUtils.isEmpty(googleClientId)) {
                            Log.e("LoginSelectVc", "Google LoginClient init failed! Please check your option");
                        } else {
                            googleClient = new GoogleLogin(view, googleClientId);
                        }
                    }
                    else if (SocialLogin.Provider.LINE == thirdType) {
                        lineChannelId = AccountSettings.Holder.config.lineChannelId;
                        if (TextUtils.isEmpty(lineChannelId)) {
                            Log.e("LoginSelectVc", "Line LoginClient init failed! Please check your option");
                        } else {
                            lineClient = new LineLogin(view, lineChannelId);
                        }
                    }
                    count++;
                    // count was just incremented, so it runs from 1 to 4 here and
                    // showThirdPartySlot never returns null on this path.
                    ImageView imageView = showThirdPartySlot(count);
                    String logo = optionArray[i];
                    Context context = view.getContext();
                    Drawable drawable = null;
                    try {
                        int d = 0;
                        switch (logo) {
                            case "3":
                                d = CodecUtil.getDrawableId(context,"ic_fb");
                                drawable = context.getResources().getDrawable(d);
                                break;
                            case "4":
                                d = CodecUtil.getDrawableId(context,"ic_google");
                                drawable = context.getResources().getDrawable(d);
                                break;
                            case "5":
                                d = CodecUtil.getDrawableId(context,"ic_line");
                                drawable = context.getResources().getDrawable(d);
                                break;
                            case "6":
                                d = CodecUtil.getDrawableId(context,"ic_apple");
                                drawable = context.getResources().getDrawable(d);
                                break;
                            case "7":
                                d = CodecUtil.getDrawableId(context,"ic_twitter");
                                drawable = context.getResources().getDrawable(d);
                                break;
                            case "8":
                                d = CodecUtil.getDrawableId(context,"ic_weixin");
                                drawable = context.getResources().getDrawable(d);
                                break;
                            case "9":
                                d = CodecUtil.getDrawableId(context,"ic_qq");
                                drawable = context.getResources().getDrawable(d);
                                break;
                            case "10":
                                d = CodecUtil.getDrawableId(context,"ic_weibo");
                                drawable = context.getResources().getDrawable(d);
                                break;
                            // Unknown codes, "4" among them, use the Google icon, which matches
                            // the GOOGLE default in toThirdPartyType.
                            default:
                                d = CodecUtil.getDrawableId(context,"ic_google");
                                drawable = context.getResources().getDrawable(d);
                                break;
                        }
                    } catch (Exception e) {
                        // If the icon lookup throws, for example when the resource cannot be
                        // found, the Google icon is loaded as a fallback.
                        int d = CodecUtil.getDrawableId(context,"ic_google");
                        drawable = context.getResources().getDrawable(d);
                    }
                    imageView.setImageDrawable(drawable);
                    // Fetches the same slot again and tags it with the provider, which
                    // onThirdPartyClick reads; the tag is null for codes "6" to "10".
                    showThirdPartySlot(count).setTag(toThirdPartyType(optionArray[i]));
                }
            }
            // The divider is shown only when at least one icon slot was filled.
            if (count > 0) divider.setVisibility(View.VISIBLE);
        }
        // One listener serves all four slots; a slot that was never filled has a null tag and,
        // once clicked, ends in the init-error toast.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onThirdPartyClick(v);
            }
        };
        thirdPartyOne.setOnClickListener(listener);
        thirdPartyTwo.setOnClickListener(listener);
        thirdPartyThree.setOnClickListener(listener);
        thirdPartyFour.setOnClickListener(listener);

        guestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        serviceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 selects the service page; showPrivacyDialog treats any value other than 1 that
                // way.
                showPrivacyDialog(0);
            }
        });
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyDialog(1);
            }
        });
    }

    public final void showPrivacyDialog(int type) {
        // The dialog is shown before its content is set, so the custom layout replaces the window
        // content that AlertDialog installs while it is being shown.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        if(window!=null){

            View bindView = LayoutInflater.from(getActivity()).inflate(CodecUtil.getLayoutId(getActivity(),"bdp_view_privacy_agree"), null);
            window.setContentView(bindView);
            ImageView close = (ImageView)bindView.findViewById(CodecUtil.getViewId(getActivity(),"dialog_close"));
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            WebView webView = (WebView)bindView.findViewById(CodecUtil.getViewId(getActivity(),"webview"));
            // Both pages are local asset files, so no network access is needed to display them.
            String url = (type == 1) ? "file:///android_asset/bd_privacy.html" : "file:///android_asset/bd_service.html";
            webView.loadUrl(url);
            webView.setInitialScale(100);
            webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        }
    }

    public final void onThirdPartyClick(View v) {
        // The tag is the provider set in setupLoginOptions, or null for unfilled slots and codes
        // "6" to "10".
        SocialLogin.Provider type = (SocialLogin.Provider) v.getTag();
        if (type == SocialLogin.Provider.FACEBOOK) {
            currentClient = facebookClient;
        }
        else if (type == SocialLogin.Provider.GOOGLE) {
            currentClient = googleClient;
        }
        else if (type == SocialLogin.Provider.LINE) {
            currentClient = lineClient;
        } else {
            currentClient = null;
        }
        // A null currentClient is passed on too; doThirdPartyLogin turns it into the init-error
        // toast.
        doThirdPartyLogin(currentClient, 0);
    }

    @Override
    public void onPageShown(boolean show, Bundle args) {

    }

    @Override
    public boolean onBackPressed() {
        // With interceptBack true the base view handles back and false is returned; otherwise true
        // is returned and the base view is not called.
        if (interceptBack) {
            super.onBackPressed();
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1337, 1339 and the FacebookLogin code each route the result to the client
        // that started that sign-in; any other code produces the generic login-failed toast.
        if (requestCode == 1337) {
            googleClient.handleSignInResult(data);
        }
        else if (requestCode == FacebookLogin.requestCode) {
            facebookClient.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        else if (requestCode == 1339) {
            lineClient.handleLoginResult(data);
        } else {
            BdpUtils.showToastById(getContext(), CodecUtil.getStringId(getContext(),"bdp_passport_login_failed"));
        }
    }

    /**
     * "3" and "5" map to specific providers and "6" to "10" to none; everything else, including
     * a null string whose switch throws and is caught, maps to GOOGLE.
     */
    public final SocialLogin.Provider toThirdPartyType(String thirdType) {
        try {
            // A null argument makes this string switch throw a NullPointerException, which the
            // catch below turns into GOOGLE.
            switch (thirdType) {
                case "3":
                    return SocialLogin.Provider.FACEBOOK;
                case "5":
                    return SocialLogin.Provider.LINE;
                case "6": case "7": case "8": case "9": case "10":
                    return null;
                default:
                    return SocialLogin.Provider.GOOGLE;
            }
        } catch (Exception e) {
            return SocialLogin.Provider.GOOGLE;
        }
    }

    public final ImageView showThirdPartySlot(int slot) {
        // Each case makes its slot visible as a side effect, so a call both reveals the slot and
        // returns it.
        switch (slot) {
            case 1:
                thirdPartyOne.setVisibility(View.VISIBLE);
                return thirdPartyOne;
            case 2:
                thirdPartyTwo.setVisibility(View.VISIBLE);
                return thirdPartyTwo;
            case 3:
                thirdPartyThree.setVisibility(View.VISIBLE);
                return thirdPartyThree;
            case 4:
                thirdPartyFour.setVisibility(View.VISIBLE);
                return thirdPartyFour;
            default:
                // Slot numbers outside 1 to 4 return null without changing any view.
                return null;
        }
    }

    public final void login() {
        //check weak Mode
        if(UniSDK.getSetting() != null && UniSDK.getSetting().loginMode == SdkSetting.LoginMode.WEAK_LINE){
            CodecUtil.notifyWeakLine(getContext());
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    notifyResult(0, getContext().getString(
                            CodecUtil.getStringId(getContext(), "bdp_passport_login")),
                            null);
                }
            };
            Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(runnable, 600);
            // Returning here keeps the loading dialog and the guest request below from starting.
            return;
        }




        // The local callback below is the only code that hides this loading indicator.
        showLoading(CodecUtil.getStringId(getContext(),"bdp_dialog_loading_login"));
        final ResultCallback loginCallback = new ResultCallback<Object>() {
            @Override
            public void onResult(int code, String message, Object data) {
                hideLoading();
                Context context = getContext();
                // Only code 0 counts as success; every other code, including those the field
                // callback handles specially, just shows the message as a toast.
                if (code == 0) {
                    LoginSelectView.this.notifyResult(0, context.getString(
                        CodecUtil.getStringId(context, "bdp_passport_login")),
                        null);
                } else {
                    BdpUtils.showToast(getContext(), message);
                }

            }
        };
        Context context = getContext();
        // The request is built from the shared union URL and app configuration, then set to
        // encryption type 0 and action code 61.
        BaseRequest baseRequest = new GuestLoginRequest(context, ConfigHolder.unionUrl, AppConfigHolder.ConfigBuilder.instance);
        baseRequest.setEncryptType(0);
        baseRequest.actionCode = 61;
        ApiRequest request = new ApiRequest(context, baseRequest, loginCallback);
        // The ApiRequest is given to a ConfigLoader, and load() starts it; the result arrives at
        // the local callback.
        ConfigLoader configLoader = new ConfigLoader(context, request);
        configLoader.load();
    }

    public final void doThirdPartyLogin(final SocialLogin loginClient, int requestCode) {
        // The check comes before showLoading, so a missing client leaves no loading indicator
        // open.
        if (loginClient == null) {
            BdpUtils.showToastById(view.getContext(),CodecUtil.getStringId(view.getContext(),"bdp_login_init_error"));
            Log.e("LoginSelectVc", "ThirdLogin Client init failed! Please check your option");
            return;
        }
        // Success does not hide this indicator here; the shared loginCallback hides it when the
        // server result arrives.
        view.showLoading(CodecUtil.getStringId(view.getContext(), "bdp_dialog_loading_login"));
        loginClient.login(new SocialLogin.LoginCallback() {
            @Override
            public void onLoginSuccess(SocialLogin.Provider provider, LoginToken result) {
                String params;
                if (provider == SocialLogin.Provider.FACEBOOK) {
                    // Params string assembled from literal fragments around the provider's userId
                    // and token, in the form {"TPUserId":"…","TPToken":"…"}.
                    params = LogBuilder.wrap(LogBuilder.of("{\"TPUserId\":\"").append(result.userId).
                        append("\",\"TPToken\":\""), result.token, "\"}");
                    // The provider name string selects the backend login type; the server result
                    // goes to the field loginCallback, not the guest one.
                    CodecUtil.requestLogin(view.getContext(), "facebook", params, requestCode, loginCallback);
                }
                else if (provider == SocialLogin.Provider.GOOGLE) {
                    params = LogBuilder.wrap(LogBuilder.of("{\"TPUserId\":\"").append(result.userId).
                        append("\",\"TPToken\":\""), result.token, "\"}");
                    CodecUtil.requestLogin(view.getContext(), "google", params, requestCode, loginCallback);
                }
                else if (provider == SocialLogin.Provider.LINE) {
                    params = LogBuilder.wrap(LogBuilder.of("{\"TPUserId\":\"").append(result.userId).
                        append("\",\"TPToken\":\""), result.token, "\"}");
                    CodecUtil.requestLogin(view.getContext(), "line", params, requestCode, loginCallback);
                }
            }

            @Override
            public void onLoginError(SocialLogin.Provider provider, String errMsg) {
                view.hideLoading();
                // A provider error is reported to the host as code -1001 with the login-failed
                // text.
                view.notifyResult(-1001, view.getContext().getString(
                    CodecUtil.getStringId(view.getContext(), "bdp_passport_login_failed")), null);
            }

            @Override
            public void onLoginCancel(SocialLogin.Provider provider, String reason) {
                view.hideLoading();
                // A cancellation is reported as code -1002, which keeps it apart from the -1001
                // error case.
                view.notifyResult(-1002, view.getContext().getString(
                    CodecUtil.getStringId(view.getContext(), "bdp_passport_login_cancel")), null);
            }
        });
    }

}
