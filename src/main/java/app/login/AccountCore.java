/*
 * Keeps the signed-in session. onLoginReply checks a login reply, caches the parsed AccessInfo in
 * an AtomicReference, saves the raw reply under PayStorage's "session" key and stores a login
 * record. SessionStore.restore parses the saved reply back into the cache, and clearState empties
 * both. The getters read only the cache. Holder keeps one shared engine.
 */
package app.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import app.crash.PayStorage;
import app.request.Response;
import app.sdk.facade.ActionInfo;
import app.util.CodecUtil;

/**
 * The signed-in session: kept in memory, saved with the login reply, and read back at init.
 */
public class AccountCore {

    public static class Holder {
        public static final AccountCore engine = new AccountCore();
    }

    /**
     * The default only logs timeouts; the field is static, so setListener replaces it for every
     * AccountCore.
     */
    public static EventListener listener = new EventListener() {
        @Override
        public void onRequestTimeout(int actionCode, String url) {
            Log.w("AccountCore", "request " + actionCode + " timed out: " + url);
        }
    };
    public static boolean debugEnabled;

    /**
     * The store's context stays null until onLoginReply or clearState sets it, and save does
     * nothing until then.
     */
    public final SessionStore store = new SessionStore();
    public final AtomicReference<AccessInfo> cache = new AtomicReference<>();
    public String lastLoginType;
    public long onlineTime;
    public ActionInfo extraInfo;

    /** Saves the login reply under PayStorage's "session" key and reads it back. */
    public static class SessionStore {
        public Context context;

        public void save(String reply) {
            if (context != null) {
                PayStorage.getInstance(context).put("session", reply);
            }
        }

        public void restore(AtomicReference<AccessInfo> cache) {
            String reply = context == null ? null : PayStorage.getInstance(context).get("session");
            JSONObject body = CodecUtil.parseJson(reply);
            // When parseJson gives null, the cache is set to null, so a restore can also clear a
            // session held in memory; LoginName is read back from the reply that onLoginReply
            // wrote it into.
            cache.set(body == null ? null : parse(body, body.optString("LoginName")));
        }
    }

    public AccessInfo getAccessInfo() {
        return cache.get();
    }

    public boolean isLoggedIn() {
        AccessInfo info = cache.get();
        // A cached AccessInfo with a null or empty access token does not count as logged in.
        return info != null && !TextUtils.isEmpty(info.accessToken);
    }

    /** The user centre: logs who is signed in. */
    public void start() {
        AccessInfo info = cache.get();
        Log.i("AccountCore", info == null ? "no user signed in" : "user " + info.userId + " signed in");
    }

    public void setListener(EventListener eventListener) {
        listener = eventListener;
    }

    public void setExtraInfo(ActionInfo info) {
        this.extraInfo = info;
    }

    public static void setDebugEnabled(Context context, boolean enabled) {
        debugEnabled = enabled;
    }

    public AccountInfo getAccountInfo(Context context) {
        AccessInfo info = cache.get();
        // Gives null with no session or no detail; otherwise LoginStore looks up the stored record
        // for that detail.
        return info == null || info.detail == null ? null : new LoginStore().findRecord(context, info.detail);
    }

    public void setOnlineTime(long time) {
        this.onlineTime = time;
    }

    /** Drops the sign-in state, in memory and saved. */
    public void clearState(Context context) {
        cache.set(null);
        // Sets the store's context here in case no login has set it yet, using the application
        // context so no activity is kept.
        store.context = context.getApplicationContext();
        store.save("");
    }

    /**
     * The login requests' reply: on code 0 the session is kept, its record saved and the login
     * type remembered; other codes pass on with the reply as data.
     */
    public boolean onLoginReply(Context context, int code, Response response, JSONObject body, String loginName) {
        // On a nonzero code the body becomes response.value and true is returned, leaving the
        // cache and saved session untouched.
        if (code != 0) {
            response.value = body;
            return true;
        }
        try {
            // LoginName is written into the body before it is saved, so a later restore can
            // rebuild detail.loginType from it.
            body.put("LoginName", loginName);
        } catch (Exception e) {
            return false;
        }
        AccessInfo info = parse(body, loginName);
        // A reply without Uid or AccessToken is refused with a reason in response.key, and nothing
        // is cached or saved.
        if (TextUtils.isEmpty(info.userId) || TextUtils.isEmpty(info.accessToken)) {
            response.key = "no user in the login reply";
            return false;
        }
        cache.set(info);
        store.context = context.getApplicationContext();
        store.save(body.toString());
        // The record is stamped with the current time, the time SignTimeComparator sorts records
        // by.
        new LoginStore().saveLogin(context, info, System.currentTimeMillis());
        lastLoginType = loginName;
        response.key = "ok";
        response.value = info;
        return true;
    }

    static AccessInfo parse(JSONObject body, String loginName) {
        AccessInfo info = new AccessInfo();
        // optString with a null fallback makes each absent field null.
        info.userId = body.optString("Uid", null);
        info.accessToken = body.optString("AccessToken", null);
        info.sessionToken = body.optString("SessionToken", null);
        info.appId = body.optString("AppId", null);
        info.nickname = body.optString("Nickname", null);
        info.phone = body.optString("Phone", null);
        info.mobile = body.optString("Mobile", null);
        info.alias = body.optString("Alias", null);
        info.extra = body.optString("Extra", null);
        info.extraDetail = body.optString("ExtraDetail", null);
        info.identity = body.optString("Identity", null);
        info.profile.userId = info.userId;
        // optInt gives 0 when LoginType is absent.
        info.profile.loginType = body.optInt("LoginType");
        info.name = info.nickname;
        info.detail = new AccountDetail();
        // Type is always 4 here, so AccountDetail.matches compares these records by uid alone.
        info.detail.type = 4;
        info.detail.uid = info.userId;
        info.detail.sign = info.accessToken;
        info.detail.loginType = loginName;
        info.detail.accountId = body.optString("AccountId", null);
        return info;
    }
}
