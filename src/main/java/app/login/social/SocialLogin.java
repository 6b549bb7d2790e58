package app.login.social;

/** A third-party sign-in; its result reaches the callback given to login. */
public abstract class SocialLogin {

    public enum Provider {
        FACEBOOK, GOOGLE, LINE
    }

    public interface LoginCallback {
        void onLoginSuccess(Provider provider, LoginToken token);

        /** The sign-in was cancelled. */
        void onLoginCancel(Provider provider, String reason);

        void onLoginError(Provider provider, String error);
    }

    public LoginCallback callback;

    public abstract void login(LoginCallback callback);
}
