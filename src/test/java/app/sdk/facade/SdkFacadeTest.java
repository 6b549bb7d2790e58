/*
 * Exercises the public SDK facade on a launched game activity against the fake server. It covers
 * init with its loading and retry dialogs, login throttling, change account before and after the
 * config is ready, account queries, request timeouts, the checks pay makes on its input, the
 * upgrade page and the session watch. Each test starts from SdkHost.reset(), and tests that need a
 * user call loadConfig and guestLogin themselves. Several tests point ConfigHolder.customUrl at
 * port 1 on loopback to make the server unreachable, then put the old value back.
 */
package app.sdk.facade;

import static app.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import com.baidu.game.unisdk.AssistActivity;
import com.baidu.game.unisdk.ConcertActivity;
import com.baidu.game.unisdk.LoginActivity;
import com.solsabex.MainActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.SdkHost;
import app.SdkHost.Result;
import app.login.AccountCore;
import app.login.UserInfo;
import app.pay.google.PayOrder;
import app.request.ConfigHolder;
import app.ui.LoadingDialog;
import app.util.CodecUtil;

@RunWith(RobolectricTestRunner.class)
public class SdkFacadeTest {
    private final SdkFacade sdk = SdkFacade.SdkFacadeHolder.instance;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        SdkHost.reset();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Environment env(String appKey) {
        Environment env = new Environment();
        env.appId = 1001;
        env.appKey = appKey;
        return env;
    }

    @Test
    public void initLoadsConfigBehindTheLoadingDialogForAtLeastTwoAndAHalfSeconds() throws Exception {
        // The start time is taken before init, so the measured delay includes the whole loading
        // phase.
        long start = System.currentTimeMillis();
        long[] delivered = new long[1];
        // Records the moment the result is delivered.
        Result<Void> result = new Result<Void>() {
            @Override
            public void onResult(int code, String msg, Void data) {
                super.onResult(code, msg, data);
                delivered[0] = System.currentTimeMillis();
            }
        };
        sdk.init(game, env("game-key"), result);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog is already showing when init returns.
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        waitFor(result::done);
        assertEquals(0, result.code);
        // At least 2500 ms pass between start and delivery.
        assertTrue(delivered[0] - start >= 2500);
        assertFalse(loading.isShowing());
        assertTrue(SdkCore.SdkCoreHolder.instance.configReady);
        // An empty app key throws from init itself rather than being reported through the result.
        assertThrows(IllegalArgumentException.class, () -> sdk.init(game, env(""), result));
    }

    @Test
    public void unreachableServerOffersRetryAndExit() throws Exception {
        String server = ConfigHolder.customUrl;
        // Nothing listens on loopback port 1, so every config request fails.
        ConfigHolder.customUrl = "http://127.0.0.1:1/";
        Result<Void> result = new Result<>();
        sdk.init(game, env("game-key"), result);
        // Waits until the retry dialog, found through its "tv_retry" view, is showing.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(CodecUtil.getViewId(game, "tv_retry")) != null);
        Dialog retry = ShadowDialog.getLatestDialog();
        // The back key does not close the retry dialog.
        retry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(retry.isShowing());
        // Exit delivers -1 at once.
        retry.findViewById(CodecUtil.getViewId(game, "tv_exit")).performClick();
        assertEquals(-1, result.code);

        ConfigHolder.customUrl = server;
        // With the server restored, retry closes the dialog and loads again. This delivers a
        // second result, 0, to the same callback, which is why the count reaches 2.
        retry.findViewById(CodecUtil.getViewId(game, "tv_retry")).performClick();
        assertFalse(retry.isShowing());
        waitFor(() -> result.count == 2);
        assertEquals(0, result.code);
    }

    @Test
    public void loginIsThrottledAndLocalLoginIsMarked() throws Exception {
        sdk.login(game, new Result<>());
        // The second call comes straight after the first and starts no activity, and the first
        // carries action 0.
        sdk.login(game, new Result<>());
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(0, first.getIntExtra("intent_key_action", -1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // loginLocal marks its LoginActivity intent with bundle_key_login_local.
        SdkCore.SdkCoreHolder.instance.loginLocal(game, new Result<>());
        assertTrue(SdkHost.<LoginActivity>follow().getIntent().getBooleanExtra("bundle_key_login_local", false));
    }

    @Test
    public void changeAccountLoadsTheConfigFirstUntilInitHasIt() throws Exception {
        SdkCore core = SdkCore.SdkCoreHolder.instance;
        String server = ConfigHolder.customUrl;
        ConfigHolder.customUrl = "http://127.0.0.1:1/";
        Result<Void> failed = new Result<>();
        // With no config and no server, changeAccount opens a LoginActivity that fails with -1 and
        // finishes.
        core.changeAccount(game, failed);
        LoginActivity unreachable = SdkHost.follow();
        waitFor(failed::done);
        assertEquals(-1, failed.code);
        assertTrue(unreachable.isFinishing());

        ConfigHolder.customUrl = server;
        // init has started, but the config may not be ready yet. changeAccount in this window sets
        // the changeaccount flag and shows the guest button only after loading.
        sdk.init(game, env("game-key"), new Result<>());
        Result<Void> changed = new Result<>();
        core.changeAccount(game, changed);
        LoginActivity during = SdkHost.follow();
        assertTrue(during.getIntent().getBooleanExtra("bundle_key_changeaccount_flag", false));
        waitFor(() -> during.findViewById(CodecUtil.getViewId(game, "login_btn_guest")) != null);
        during.findViewById(CodecUtil.getViewId(game, "login_btn_guest")).performClick();
        waitFor(changed::done);
        assertEquals(0, changed.code);

        // Once configReady is true, the page has no flag and shows the guest button at once.
        waitFor(() -> core.configReady);
        core.changeAccount(game, new Result<>());
        LoginActivity after = SdkHost.follow();
        assertFalse(after.getIntent().hasExtra("bundle_key_changeaccount_flag"));
        assertTrue(after.findViewById(CodecUtil.getViewId(game, "login_btn_guest")) != null);
    }

    @Test
    public void accountQueriesAnswerFromTheSignedInSession() throws Exception {
        SdkHost.loadConfig();
        // Queues a full profile as the server's next answer to code 61.
        SdkHost.server.answerNext(61, new JSONObject("{\"ResultCode\":0,\"Uid\":\"u7\",\"AccessToken\":\"t7\","
                + "\"SessionToken\":\"s7\",\"AppId\":\"1001\",\"Nickname\":\"Nick\",\"Phone\":\"13812345678\","
                + "\"Alias\":\"Ace\",\"Extra\":\"plain\",\"ExtraDetail\":\"vip\",\"LoginType\":4}"));
        SdkHost.guestLogin(game);
        UserInfo user = sdk.getUserInfo(game);
        // The phone number is masked: "13812345678" becomes "138****5678".
        assertEquals("138****5678", user.getPhone());
        assertEquals("Ace", user.getNickname());
        // getExtra returns ExtraDetail ("vip"), not Extra.
        assertEquals("vip", user.getExtra());
        assertTrue(sdk.isLoggedIn(game));
        // The session token is the AccessToken "t7", not SessionToken. The channel id is AppId,
        // and the game id is Uid.
        assertEquals("t7", sdk.getSessionToken(game));
        assertEquals("1001", sdk.getChannelId(game));
        assertEquals("u7", sdk.getGameId(game));
        assertEquals("5.99", sdk.getSdkVersion());
        // The device id comes from ANDROID_ID. When ANDROID_ID is null, it falls back to "90001".
        assertEquals("a1b2c3d4e5f6a7b8", sdk.getDeviceId(game));
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertEquals("90001", sdk.getDeviceId(game));

        // After the in-memory cache is cleared, init brings back user u7.
        AccountCore.Holder.engine.cache.set(null);
        sdk.init(game, env("game-key"), new Result<>());
        assertEquals("u7", sdk.getGameId(game));
    }

    @Test
    public void requestTimeoutReachesTheGamesListener() throws Exception {
        // A server socket that never accepts or answers leaves the request waiting, so it times
        // out instead of failing to connect.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            ConfigHolder.customUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            List<String> timeouts = new ArrayList<>();
            sdk.setListener((actionCode, url) -> timeouts.add(actionCode + " " + url));
            sdk.init(game, env("game-key"), new Result<>());
            waitFor(() -> !timeouts.isEmpty());
            // The listener receives action code 1 and the configured URL.
            assertEquals("1 " + ConfigHolder.customUrl, timeouts.get(0));
        }
    }

    private PayOrder order(String orderId, String productId, String extra) {
        PayOrder order = new PayOrder();
        order.orderId = orderId;
        order.productId = productId;
        order.extraInfo = extra;
        return order;
    }

    /**
     * Checks that pay returns false and delivers -3002 before returning.
     */
    private Result<PayOrder> payRejected(PayOrder order) {
        Result<PayOrder> result = new Result<>();
        SdkFacade.lastPayTime = Long.MIN_VALUE / 2;
        assertFalse(sdk.pay(game, order, "", result));
        assertEquals(-3002, result.code);
        return result;
    }

    @Test
    public void payChecksItsInputThenOpensTheCheckout() throws Exception {
        // A null order throws instead of delivering a result.
        assertThrows(RuntimeException.class, () -> sdk.pay(game, null, "", new Result<>()));
        // The checks run in this order: order id, product id, sign-in, then whether the extra info
        // is JSON. Each bad order below fails only the check it targets.
        assertEquals("The order id is invalid", payRejected(order("bad id!", "gems", null)).msg);
        assertNull(payRejected(order("order-1", "", null)).data);
        assertEquals("Please log in first", payRejected(order("order-1", "gems", null)).msg);
        SdkHost.loadConfig();
        SdkHost.guestLogin(game);
        assertEquals("The extra info is not JSON", payRejected(order("order-1", "gems", "not json")).msg);

        PayOrder good = order("order-1", "gems", "{\"level\":3}");
        // Resets the throttle. The second pay comes straight after and returns false.
        SdkFacade.lastPayTime = Long.MIN_VALUE / 2;
        assertTrue(sdk.pay(game, good, "", new Result<>()));
        assertFalse(sdk.pay(game, good, "", new Result<>()));
        // pay adds productId to the extra JSON and sets userId to the game id.
        assertEquals(new JSONObject("{\"level\":3,\"productId\":\"gems\"}").toString(), good.extraInfo);
        assertEquals(sdk.getGameId(game), good.userId);
        // The pay activity is started with action 2, and its callback targets ConcertActivity.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getIntExtra("intent_key_action", -1));
        assertEquals(ConcertActivity.class, AssistActivity.callback.target);
    }

    @Test
    public void upgradeNeedsAUserAndReturnsThePageResult() throws Exception {
        Result<Void> result = new Result<>();
        // Without a user, startUpgrade returns false and starts nothing.
        assertFalse(sdk.startUpgrade(game, result, 1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        SdkHost.loadConfig();
        SdkHost.guestLogin(game);
        assertTrue(sdk.startUpgrade(game, result, 1));
        Activity page = SdkHost.follow();
        assertTrue(page instanceof ActivityTarget);
        // Clicking guest login on the upgrade page delivers 0 to the upgrade result.
        page.findViewById(CodecUtil.getViewId(page, "login_btn_guest")).performClick();
        waitFor(result::done);
        assertEquals(0, result.code);
    }

    @Test
    public void sessionWatchReportsAnInvalidTokenOnceAndClosesTheSdkPages() throws Exception {
        SdkHost.loadConfig();
        SdkHost.guestLogin(game);
        Result<Void> invalid = new Result<>();
        // The watch needs its context and invalid callback set before start.
        LoginFlow flow = LoginFlow.LoginFlowHolder.instance;
        flow.setContext(game);
        flow.setInvalidCallback(invalid);
        flow.start();
        // One interval makes a check, logged as 31. With a valid token it does not call the
        // invalid callback.
        SdkHost.idle(LoadingController.LoginRequestTask.INTERVAL);
        waitFor(() -> SdkHost.server.received.contains(31));
        SdkHost.idle(100);
        assertFalse(invalid.done());

        sdk.startUpgrade(game, new Result<>(), 1);
        Activity page = SdkHost.follow();
        // After the server forgets tokens, the next check reports expiry with the message ending
        // in 91 and finishes the open SDK page.
        SdkHost.server.forgetTokens();
        SdkHost.idle(LoadingController.LoginRequestTask.INTERVAL);
        waitFor(invalid::done);
        assertEquals(0, invalid.code);
        assertEquals("Your login has expired:91", invalid.msg);
        assertTrue(page.isFinishing());

        // Dispatching the first task again sends no third 31 request and does not call the
        // callback a second time.
        flow.dispatcher.onEvent(game, flow.dispatcher.tasks.get(0));
        SdkHost.idle(100);
        assertEquals(1, invalid.count);
        assertEquals(List.of(1, 61, 31, 31), SdkHost.server.received);
    }
}
