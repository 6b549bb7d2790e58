/*
 * Starts a Facebook login asking for public_profile and turns the SDK's result into a LoginToken
 * for the LoginCallback stored by login. The constructor creates the CallbackManager that login
 * registers its FacebookCallback on. Success, cancel and error map to onLoginSuccess,
 * onLoginCancel and onLoginError, each tagged with getLoginType().
 */
package app.login.social;

import app.crash.BdpUtils;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class FacebookLogin extends SocialLogin {

    /**
     * Static and shared by all instances: it starts at 1338 and is replaced by the SDK's login
     * request code whenever an instance is constructed.
     */
    public static int requestCode = 1338;

    /**
     * Held weakly so this object does not keep the activity alive.
     */
    public WeakReference<Activity> activityRef;

    public CallbackManager callbackManager;


    public FacebookLogin(Activity activity) {
        this.activityRef = new WeakReference<>(activity);

        callbackManager = CallbackManager.Factory.create();
        requestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
    }

    @Override
    public void login(final LoginCallback callback) {
        this.callback = callback;
        LoginManager.getInstance().logInWithReadPermissions(activityRef.get(), Arrays.asList("public_profile"));
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        // The token carries the access token string and the Facebook user ID.
                        LoginToken.Builder builder = new LoginToken.Builder(accessToken.getToken());
                        builder.userId = accessToken.getUserId();
                        LoginToken loginToken = builder.build();
                        callback.onLoginSuccess(getLoginType(), loginToken);
                    }

                    @Override
                    public void onCancel() {
                        // A cancel is reported through onLoginCancel with a localized message, not
                        // as an error.
                        callback.onLoginCancel(getLoginType(),
                                BdpUtils.getString(activityRef.get(), "bdp_passport_login_cancel"));
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // The SDK's error message is passed on unchanged.
                        callback.onLoginError(getLoginType(), error.getMessage());
                    }
                });
    }

    public Provider getLoginType() {
        return Provider.FACEBOOK;
    }
}
