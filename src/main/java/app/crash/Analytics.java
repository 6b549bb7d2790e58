package app.crash;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.mobstat.StatService;

/**
 * The SDK's statistics: events go to StatService with the app key and channel set at init.
 */
public class Analytics {
    public static String appKey;
    public static String channel;
    public static String deviceChannel;

    private static Analytics instance;

    public final Context appContext;

    private Analytics(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new Analytics(context);
        }
        return instance;
    }

    public void trackEvent(String eventId) {
        StatService.onEvent(appContext, eventId);
    }

    /** The "channel" meta-data of the application, or "" when there is none. */
    public static String readChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get("channel");
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            return "";
        }
    }
}
