package app.request;

import android.content.Context;
import android.provider.Settings;

import app.crash.Analytics;

public class DeviceInfo {
    public String deviceId;
    public String channelId;

    /** Reads the device's ANDROID_ID and the app's channel; a null context reads nothing. */
    public void init(Context context) {
        if (context == null) {
            return;
        }
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        channelId = Analytics.readChannel(context);
    }

    public String getChannelId() {
        return channelId == null ? "" : channelId;
    }
}
