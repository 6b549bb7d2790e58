package app.sdk.core.facade;

/** How the SDK logs in. */
public class SdkSetting {
    public LoginMode loginMode = LoginMode.NORMAL;

    public enum LoginMode {
        NORMAL, WEAK_LINE
    }
}
