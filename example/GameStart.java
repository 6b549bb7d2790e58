
/*
 * Drives the SDK end to end in a Robolectric test the way a game would, printing each outcome
 * through print. It starts MainActivity, runs its review and network helpers, then does init,
 * guest login, user queries, pay, purchase restore, upgrade and the session watch in that
 * sequence. Later steps use state that earlier ones leave behind, such as the signed-in user after
 * login. Each asynchronous step hands a Result to the SDK. SdkHost then lets idle time pass,
 * follows the page the SDK opened, or waits until the result is done.
 */
import com.solsabex.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.SdkHost;
import app.SdkHost.Result;
import app.crash.CrashReporter;
import app.login.UserInfo;
import app.pay.google.PayOrder;
import app.sdk.facade.Environment;
import app.sdk.facade.LoadingController;
import app.sdk.facade.LoginFlow;
import app.sdk.facade.SdkBase;
import app.sdk.facade.SdkFacade;
import app.util.CodecUtil;

/**
 * The host's part: Robolectric creates the app from the manifest and starts MainActivity, the
 * server stand-in runs on 127.0.0.1, and this makes the calls the game makes and prints each
 * result. The player's one part: the guest button on the select page.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        SdkHost.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Prints true only if starting the app made CrashReporter.instance the default
        // uncaught-exception handler.
        print("app started", activity.getClass().getName() + ", crash reporter installed: "
                + (Thread.getDefaultUncaughtExceptionHandler() == CrashReporter.instance));

        // Readiness is printed before and after PreloadReview, so the two lines show whether
        // preloading changed it.
        print("review ready before preload", activity.IsReadyReview());
        activity.PreloadReview();
        print("review ready after preload", activity.IsReadyReview());
        activity.ShowReview();
        activity.TestReview();
        print("network status", MainActivity.NetworkStatus(activity));

        SdkFacade sdk = SdkFacade.SdkFacadeHolder.instance;
        Environment env = new Environment();
        env.appId = 1001;
        env.appKey = "game-key";
        env.channelId = "demo";
        Result<Void> init = new Result<>();
        sdk.init(activity, env, init);
        // Gives init 2500 of idle time on the host before waitFor blocks until the result is done.
        SdkHost.idle(2500);
        SdkHost.waitFor(init::done);
        print("init", init.code + " " + init.msg);

        Result<Void> login = new Result<>();
        sdk.login(activity, login);
        // follow hands back the page login opened; the guest button is found by its resource name
        // and clicked, the only input a player gives.
        SdkBase page = SdkHost.follow();
        page.findViewById(CodecUtil.getViewId(page, "login_btn_guest")).performClick();
        SdkHost.waitFor(login::done);
        print("login", login.code + " " + login.msg);

        UserInfo user = sdk.getUserInfo(activity);
        print("user", user.getUserId());
        print("logged in", sdk.isLoggedIn(activity));
        print("session token", sdk.getSessionToken(activity));
        print("channel id", sdk.getChannelId(activity));
        print("game id", sdk.getGameId(activity));
        print("device id", sdk.getDeviceId(activity));
        print("sdk version", sdk.getSdkVersion());
        sdk.showUserCenter(activity);

        PayOrder order = new PayOrder();
        order.orderId = "order-1";
        order.productId = "gems";
        order.sku = "gems_100";
        Result<PayOrder> pay = new Result<>();
        // pay gets an empty third argument, and what it returns is printed as whether the payment
        // started.
        print("pay started", sdk.pay(activity, order, "", pay));
        SdkHost.follow();
        SdkHost.waitFor(pay::done);
        print("pay", pay.code + " " + pay.msg);

        Result<PayOrder> restore = new Result<>();
        sdk.startRealNameAuth(activity, restore);
        SdkHost.idle(100);
        // No waitFor here: if the result is not done after 100 of idle time, the line prints
        // "nothing owned" instead of blocking.
        print("restore purchases", restore.done() ? restore.code + " " + restore.msg : "nothing owned");

        Result<Void> upgrade = new Result<>();
        print("upgrade started", sdk.startUpgrade(activity, upgrade, 1));
        // Backing out of the upgrade page is what produces the upgrade result printed next.
        SdkHost.<SdkBase>follow().onBackPressed();
        print("upgrade", upgrade.code + " " + upgrade.msg);

        Result<Void> watch = new Result<>();
        LoginFlow flow = LoginFlow.LoginFlowHolder.instance;
        flow.setContext(activity);
        flow.setInvalidCallback(watch);
        flow.start();
        // Once the server forgets its tokens, one LoadingController.LoginRequestTask.INTERVAL of
        // idle time lets the started flow check again and report through the watch callback.
        SdkHost.server.forgetTokens();
        SdkHost.idle(LoadingController.LoginRequestTask.INTERVAL);
        SdkHost.waitFor(watch::done);
        print("session watch", watch.code + " " + watch.msg);
        SdkHost.server.stop();
    }

    /**
     * Prefixes each line, for example print("init", "0 ok") writes "[GameStart] init: 0 ok".
     */
    static void print(String job, Object result) {
        System.out.println("[GameStart] " + job + ": " + result);
    }
}
