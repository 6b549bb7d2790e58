package app.sdk.core.request;

/** The login options of the config reply. */
public class AccountSettings {
    public static class Holder {
        public static final AccountSettings config = new AccountSettings();
    }

    /** Comma-separated provider codes: "3" Facebook, "4" Google, "5" LINE. */
    public String thirdPartyOptions;
    public String googleClientId;
    public String lineChannelId;
}
