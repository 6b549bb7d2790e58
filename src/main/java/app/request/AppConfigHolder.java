package app.request;

import android.content.Context;

import app.crash.BdpUtils;
import app.crash.Logger;
import app.login.AccountCore;

/**
 * The SDK's settings for requests and the current server session.
 */
public class AppConfigHolder {
    public static class ConfigBuilder {
        public static final AppConfigHolder instance = new AppConfigHolder();
    }

    public long appId;
    public String appKey;
    public String channelId;
    public String packageName;
    public int uidPreferType;
    public NetworkSettings networkSettings;
    public AccountCore accountCore;
    public final ConfigHolder configHolder = new ConfigHolder();
    public final DeviceInfo deviceInfo = new DeviceInfo();
    /** The sign-in state that a reply with header code 18 clears. */
    public final AccountCore sessionState = AccountCore.Holder.engine;
    private ConfigListener session;

    public void setConfigListener(ConfigListener listener) {
        this.session = listener;
    }

    public ConfigListener getSession() {
        return session;
    }

    public void recordInvalid(Context context, String why) {
        Logger.log(AppConfigHolder.class, "invalid: " + why);
    }

    public void clearSession(Context context) {
        setConfigListener(null);
    }

    /** A header error code keeps its number; 18 reads as an expired login. */
    public Response<Integer, String> getResponse(Context context, int ec) {
        String text = BdpUtils.getString(context, ec == 18 ? "bdp_passport_invalid_passport" : "bdp_request_data_error");
        return new Response<>(ec, text);
    }
}
