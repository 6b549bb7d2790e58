/*
 * Tells the server whether the app is currently visible, sending the access token and a Foreground
 * flag of 1 or 0. The flag is 1 only if this package's process runs at foreground importance and
 * the screen is on. fetchUrl lets a non-empty custom URL replace the constructor's URL. On a zero
 * result code, onResult stores the server's OnlineTime in the account engine, but only when
 * quitDialog is a JSON boolean true; a string "true" is ignored.
 */
package app.request;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.crash.BdpUtils;
import app.login.AccountCore;
import app.util.CodecUtil;

public class ForegroundStateRequest extends BaseRequest<Void> {
    /**
     * Set before building: null leaves the AccessToken key out, because JSONObject.put removes a
     * key on null. An empty string makes BaseRequest fill in the current token.
     */
    public String accessToken;

    public ForegroundStateRequest(Context context, String url, AppConfigHolder appConfig) {
        super(context, url, appConfig);
    }

    @Override
    public JSONObject buildParams(AppConfigHolder appConfig) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("AccessToken", this.accessToken);
        boolean foreground = false;
        ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am != null ? am.getRunningAppProcesses() : null;
        if (appProcesses != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> it = appProcesses.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ActivityManager.RunningAppProcessInfo app = it.next();
                if (app.processName.equals(this.context.getPackageName()) && app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    foreground = true;
                    break;
                }
            }
        }
        o.put("Foreground", (foreground && BdpUtils.isScreenOn(this.context)) ? 1 : 0);
        return o;
    }

    @Override
    public String fetchUrl() {
        if (!TextUtils.isEmpty(ConfigHolder.customUrl)) {
            return ConfigHolder.customUrl;
        }
        return null;
    }

    @Override
    public boolean onResult(AppConfigHolder appConfig, int returnCode, Response<String, Void> response, JSONObject body) {
        // Returns true for every code, so this request never reports -2 through the hook. For
        // non-zero codes response.key stays null, and the description comes from the server's
        // Result text.
        if (returnCode == 0) {
            Number onlineTime = CodecUtil.getNumber(body, "OnlineTime");
            Boolean quitDialog = null;
            Object option = body.opt("quitDialog");
            if (!(option == null || JSONObject.NULL.equals(option) || !(option instanceof Boolean))) {
                quitDialog = (Boolean) option;
            }
            if (onlineTime != null && quitDialog != null && quitDialog.booleanValue()) {
                AccountCore.Holder.engine.setOnlineTime(onlineTime.longValue());
            }
            response.key = "ok";
        }
        return true;
    }
}
