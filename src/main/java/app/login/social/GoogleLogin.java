/*
 * Runs Google Sign-In, requesting the email and an ID token for the given client ID, and reports
 * the outcome through LoginCallback with Provider.GOOGLE. login launches the sign-in intent. The
 * result intent must then reach handleSignInResult, which uses the callback stored by login. The
 * constructor also initializes CodecUtil with the controller's activity.
 */
package app.login.social;

import app.crash.BdpUtils;
import app.account.autologin.BaseController;

import app.util.CodecUtil;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.lang.ref.WeakReference;

public class GoogleLogin extends SocialLogin {

    public WeakReference<BaseController> controllerRef;

    public GoogleSignInClient signInClient;

    public GoogleLogin(BaseController controller, String clientId) {
        this.controllerRef = new WeakReference<>(controller);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(clientId)
                .build();
        CodecUtil.init(controller.getActivity());
        // Build a GoogleSignInClient with the options specified by gso.
        signInClient = GoogleSignIn.getClient(controller.getActivity(), gso);
    }

    @Override
    public void login(final LoginCallback callback) {
        this.callback = callback;
        Intent signInIntent = signInClient.getSignInIntent();
        // 1337 is the request code the host must match to hand the result to handleSignInResult.
        controllerRef.get().host.activity.startActivityForResult(signInIntent, 1337);
    }

    public void handleSignInResult(Intent intent) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
        try {
            // getResult throws ApiException when sign-in failed, which is handled by the catch at
            // the end.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            String idToken = account.getIdToken();

            // A cancelled task is reported through onLoginCancel, not as an error.
            if (task.isCanceled()) {
                callback.onLoginCancel(Provider.GOOGLE,
                        BdpUtils.getString(controllerRef.get().getContext(), "bdp_passport_login_cancel"));
                return;
            }

            LoginToken.Builder builder = new LoginToken.Builder(idToken);
            builder.userId = account.getId();
            LoginToken loginToken = builder.build();

            // An account without an ID token is reported as a failure with a localized message
            // rather than as a success.
            if (!TextUtils.isEmpty(idToken)) {
                callback.onLoginSuccess(Provider.GOOGLE, loginToken);
            } else {
                callback.onLoginError(Provider.GOOGLE,
                        BdpUtils.getString(controllerRef.get().getContext(), "bdp_passport_login_failed"));
            }

        } catch (ApiException e) {
            Log.e("GOOGLE_LOGIN", "handleSignInResult#failed code = " + e.getStatusCode());
            // The message joins status code and text; code 7, for example, gives "7: " followed by
            // the exception message.
            callback.onLoginError(Provider.GOOGLE, "" + e.getStatusCode() + ": " + e.getMessage());
        }
    }
}
