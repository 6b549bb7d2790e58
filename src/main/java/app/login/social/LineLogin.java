/*
 * Runs LINE Login with the PROFILE scope for the given channel ID and reports the outcome through
 * LoginCallback with Provider.LINE. login launches the login intent. The result intent must then
 * reach handleLoginResult, which uses the callback stored by login.
 */
package app.login.social;

import app.crash.BdpUtils;
import app.account.autologin.BaseController;

import android.content.Intent;
import android.util.Log;

import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class LineLogin extends SocialLogin {

    public WeakReference<BaseController> controllerRef;

    /**
     * Needed again by login to build the login intent.
     */
    public String lineChannelId;

    public LineLogin(BaseController controller, String channelId) {
        this.controllerRef = new WeakReference<>(controller);
        this.lineChannelId = channelId;
        LineApiClientBuilder apiClientBuilder = new LineApiClientBuilder(controller.getContext(), channelId);
        // The built client is not stored; only the channel ID is kept for later use.
        apiClientBuilder.build();
    }

    @Override
    public void login(final LoginCallback callback) {
        this.callback = callback;

        Intent loginIntent = LineLoginApi.getLoginIntent(
                controllerRef.get().getActivity(),
                lineChannelId,
                new LineAuthenticationParams.Builder()
                        .scopes(Arrays.asList(Scope.PROFILE))
                        .build());

        // 1339 is the request code the host must match to hand the result to handleLoginResult.
        controllerRef.get().host.activity.startActivityForResult(loginIntent, 1339);
    }

    /**
     * SUCCESS yields a token built from the access token and the profile's user ID. CANCEL goes to
     * onLoginCancel. Every other response code is reported through onLoginError with the result's
     * error data.
     */
    public void handleLoginResult(Intent data) {
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        switch (result.getResponseCode()) {

            case SUCCESS:

                // Login successful
                String accessToken = result.getLineCredential().getAccessToken().getTokenString();
                // The user ID comes from the profile, and the token string from the credential.
                String uid = result.getLineProfile().getUserId();
                Log.i("SUCCESS", "LINE login succeeded");
                LoginToken.Builder builder = new LoginToken.Builder(accessToken);
                builder.userId = uid;
                LoginToken loginToken = builder.build();
                callback.onLoginSuccess(Provider.LINE, loginToken);
                break;

            case CANCEL:

                // Login canceled by user
                callback.onLoginCancel(Provider.LINE,
                        BdpUtils.getString(controllerRef.get().getContext(), "bdp_passport_login_cancel"));
                Log.e("ERROR", "LINE Login Canceled by user.");
                break;

            default:
                // The callback receives the error data as a string before it is logged.
                callback.onLoginError(Provider.LINE, result.getErrorData().toString());
                // Login failed due to other error
                Log.e("ERROR", "Login FAILED!");
                Log.e("ERROR", result.getErrorData().toString());
        }
    }
}
