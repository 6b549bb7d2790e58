/*
 * Shared support for the Robolectric tests. reset must run first in each test: it stops any
 * previous local server, starts a new one and returns the SDK's static fields to their start
 * values. The other helpers run Android's main looper until a condition holds, create the started
 * activities past the two routing activities, load the config and carry out a guest login. Result
 * records the last callback from either callback interface and counts the calls, and the waits
 * poll that count through done.
 */
package app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.baidu.game.unisdk.AssistActivity;
import com.baidu.game.unisdk.ConcertActivity;
import com.baidu.game.unisdk.IResponse;
import com.baidu.game.unisdk.UniSDK;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.config.ConfigCallback;
import app.config.ConfigLoader;
import app.login.AccountCore;
import app.login.ResultCallback;
import app.pay.event.PayEventReporter;
import app.pay.google.GooglePlayBilling;
import app.request.AppConfigHolder;
import app.request.ConfigHolder;
import app.sdk.core.request.AccountSettings;
import app.sdk.facade.SdkCore;
import app.sdk.facade.SdkFacade;
import app.util.CodecUtil;
import sdkserver.SdkServer;

/** The host's part for tests and the start example: the server stand-in and Android's turns. */
public final class SdkHost {
    /**
     * Replaced on each reset; tests read its received list to check which request numbers reached
     * it, and in what order.
     */
    public static SdkServer server;

    private SdkHost() {
    }

    /** A fresh server stand-in on 127.0.0.1 and the SDK's static state as at a new start. */
    public static SdkServer reset() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new SdkServer(0, "3,4,5", "google-client", "line-channel");
        // Points the SDK's requests at this server's own address instead of a real one.
        ConfigHolder.customUrl = server.url();
        AppConfigHolder.ConfigBuilder.instance.setConfigListener(null);
        AppConfigHolder.ConfigBuilder.instance.appKey = "game-key";
        // Clears the cached login but not the stored login record, so a stored account survives a
        // reset as it would survive a new run of the app.
        AccountCore.Holder.engine.cache.set(null);
        AccountCore.Holder.engine.lastLoginType = null;
        AccountSettings.Holder.config.thirdPartyOptions = null;
        GooglePlayBilling.connectionListener = null;
        GooglePlayBilling.instance = new GooglePlayBilling();
        BillingClient.setupResponseCode = BillingClient.BillingResponseCode.OK;
        UniSDK.setting = null;
        SdkCore.SdkCoreHolder.instance.configReady = false;
        // Half of Long.MIN_VALUE keeps both times far in the past while leaving room, so a current
        // time minus either value stays within long range.
        SdkFacade.lastLoginTime = SdkFacade.lastPayTime = Long.MIN_VALUE / 2;
        PayEventReporter.enabled = false;
        AssistActivity.callback = null;
        // Gives the device a fixed Android ID, so code that reads it sees the same value in every
        // test.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6a7b8");
        return server;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 2000 rounds; each advances the looper's clock by 10 ms and sleeps 10 ms of real
        // time so that background threads can post their results. That is about 20 seconds in all
        // before the timeout.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            idle(10);
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a condition met in the last round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Creates the activities started so far, through AssistActivity and ConcertActivity, and gives the last. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A follow() throws Exception {
        Activity last = null;
        Intent intent;
        // Takes the started intents in order; intents with no component, such as implicit ones,
        // are skipped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            last = Robolectric.buildActivity(type, intent).setup().get();
            // AssistActivity and ConcertActivity start another activity and finish, so the loop
            // goes on to the intent they started; the first other activity is returned at once.
            if (!(last instanceof AssistActivity) && !(last instanceof ConcertActivity)) {
                return (A) last;
            }
        }
        // If only routing activities were created, the last of them is returned; if none were, the
        // assertion fails.
        assertNotNull("no activity was started", last);
        return (A) last;
    }

    /** The game's login, answered with the guest button on the select page. */
    public static void guestLogin(Activity game) throws Exception {
        Result<Void> login = new Result<>();
        // The login page is reached through follow; clicking its guest button completes the login
        // asynchronously, so the wait polls the result.
        SdkFacade.SdkFacadeHolder.instance.login(game, login);
        Activity page = follow();
        page.findViewById(CodecUtil.getViewId(page, "login_btn_guest")).performClick();
        waitFor(login::done);
    }

    public static void loadConfig() throws Exception {
        Result<Void> result = new Result<>();
        // Turns both config outcomes into one Result, so waitFor returns on either; an error code
        // is recorded but not checked here.
        new ConfigLoader(context(), new ConfigCallback(context()) {
            @Override
            public void onConfigError(Context context, int code, String msg) {
                result.onResult(code, msg, null);
            }

            @Override
            public void onConfigSuccess(Context context) {
                result.onResult(0, null, null);
            }
        }).load();
        waitFor(result::done);
    }

    /** Records what a callback got. */
    public static class Result<T> implements ResultCallback<T>, IResponse<T> {
        public int code;
        public String msg;
        public T data;
        public int count;

        @Override
        public void onResult(int code, String msg, T data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
            // count grows on every call, and done only checks that it is above zero; tests set it
            // back to 0 before waiting on a later callback.
            count++;
        }

        @Override
        public void onResponse(int code, String msg, T data) {
            // Both interfaces go through onResult, so one Result serves either kind of callback.
            onResult(code, msg, data);
        }

        public boolean done() {
            return count > 0;
        }
    }
}
