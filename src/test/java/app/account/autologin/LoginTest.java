/*
 * Robolectric tests of the login flow. Each test starts from a reset SDK and a loaded config and
 * opens the login activity from a game activity through SdkCore and the routing activities. It
 * clicks views found by resource name, then checks the callback's code and message, the stored
 * login record, toasts, dialogs and the sequence of request numbers the local server received.
 * Provider sign-in is played by answering the activity result the page started, and server replies
 * can be set for the next request of a given number. Auto-login is driven by advancing the main
 * looper's clock by hand.
 */
package app.account.autologin;

import static app.SdkHost.context;
import static app.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.game.unisdk.AssistActivity;
import com.baidu.game.unisdk.LoginActivity;
import com.baidu.game.unisdk.UniSDK;
import com.solsabex.MainActivity;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.SdkHost;
import app.SdkHost.Result;
import app.login.AccountCore;
import app.login.LoginStore;
import app.login.social.SocialLogin;
import app.sdk.core.facade.SdkSetting;
import app.sdk.core.request.AccountSettings;
import app.sdk.facade.ActivityCallback;
import app.sdk.facade.ActivityTarget;
import app.sdk.facade.SdkBase;
import app.sdk.facade.SdkCore;
import app.util.CodecUtil;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * One callback serves every login opened in a test; tests zero its count before waiting on a
     * later login, because done only checks that count.
     */
    private final Result<Void> result = new Result<>();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        SdkHost.reset();
        SdkHost.loadConfig();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private LoginActivity open() throws Exception {
        // Calls loginPrivate directly rather than the facade, then follow creates the activities
        // started up to the login activity and returns it.
        SdkCore.SdkCoreHolder.instance.loginPrivate(game, result);
        return SdkHost.follow();
    }

    private static View view(Activity activity, String name) {
        return activity.findViewById(CodecUtil.getViewId(activity, name));
    }

    /** Plays the provider's screen: answers the sign-in intent the page started. */
    private static void answer(Activity activity, Intent data) {
        // Takes the intent the page started for a result and replies with RESULT_OK and the given
        // extras, so the outcome depends only on which extras are present.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    private void signInWithGoogle() throws Exception {
        LoginActivity activity = open();
        view(activity, "iv_third_party_two").performClick();
        answer(activity, new Intent().putExtra("user_id", "g-1").putExtra("token", "id-token"));
        waitFor(result::done);
    }

    @Test
    public void guestLoginKeepsTheSessionAndSavesTheRecord() throws Exception {
        // The select page opens because no login record is stored after a reset.
        view(open(), "login_btn_guest").performClick();
        waitFor(result::done);
        assertEquals(0, result.code);
        assertEquals("Logged in", result.msg);
        assertTrue(AccountCore.Holder.engine.isLoggedIn());
        assertEquals("guest", AccountCore.Holder.engine.lastLoginType);
        assertEquals("guest", new LoginStore().selectLoginRecord(context()).detail.loginType);
        // Every test here starts its record with request 1; the guest login adds 61 and nothing
        // else.
        assertEquals(List.of(1, 61), SdkHost.server.received);
    }

    @Test
    public void providerIconsFollowTheConfigOptionsUpToFour() throws Exception {
        LoginActivity activity = open();
        // With the options the server sent, the three icons are filled in order as Facebook,
        // Google and LINE, and the fourth slot stays hidden.
        assertEquals(SocialLogin.Provider.FACEBOOK, view(activity, "iv_third_party_one").getTag());
        assertEquals(SocialLogin.Provider.GOOGLE, view(activity, "iv_third_party_two").getTag());
        assertEquals(SocialLogin.Provider.LINE, view(activity, "iv_third_party_three").getTag());
        assertEquals(View.GONE, view(activity, "iv_third_party_four").getVisibility());
        assertEquals(View.VISIBLE, view(activity, "login_divider").getVisibility());

        // Six options are more than the four slots; the fourth slot is shown, and its option
        // answers a click with the not-available toast instead of signing in.
        AccountSettings.Holder.config.thirdPartyOptions = "1,3,4,5,6,7";
        LoginActivity capped = open();
        assertEquals(View.VISIBLE, view(capped, "iv_third_party_four").getVisibility());
        view(capped, "iv_third_party_four").performClick();
        assertEquals("This login is not available", ShadowToast.getTextOfLatestToast());

        // With no options at all the divider hides, yet the guest button still logs in with code
        // 0.
        AccountSettings.Holder.config.thirdPartyOptions = null;
        LoginActivity none = open();
        assertEquals(View.GONE, view(none, "login_divider").getVisibility());
        view(none, "login_btn_guest").performClick();
        waitFor(result::done);
        assertEquals(0, result.code);
    }

    @Test
    public void googleAnswerSignsInThroughTheServer() throws Exception {
        signInWithGoogle();
        assertEquals(0, result.code);
        assertEquals("google", new LoginStore().selectLoginRecord(context()).detail.loginType);
        assertEquals(List.of(1, 60), SdkHost.server.received);
    }

    @Test
    public void providerCancelErrorAndMissingClient() throws Exception {
        // An answer with no extras reports -1002, and one with an error extra reports -1001. An
        // empty Google client id makes the Google button show the not-available toast. None of the
        // three sends a request beyond 1.
        LoginActivity line = open();
        view(line, "iv_third_party_three").performClick();
        answer(line, new Intent());
        assertEquals(-1002, result.code);

        LoginActivity facebook = open();
        view(facebook, "iv_third_party_one").performClick();
        answer(facebook, new Intent().putExtra("error", "denied"));
        assertEquals(-1001, result.code);

        AccountSettings.Holder.config.googleClientId = "";
        LoginActivity google = open();
        view(google, "iv_third_party_two").performClick();
        assertEquals("This login is not available", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(1), SdkHost.server.received);
    }

    @Test
    public void riskReplyShowsTheRiskDialog() throws Exception {
        // The next reply to request 60 carries code 80031 with risk fields. The login then shows
        // an alert whose message is the risk image URL, and it makes no callback while the alert
        // is open.
        SdkHost.server.answerNext(60, new JSONObject("{\"ResultCode\":80031,\"Result\":\"check\","
                + "\"riskLevel\":\"2\",\"riskVerifyimg\":\"https://risk.example/1.png\"}"));
        LoginActivity activity = open();
        view(activity, "iv_third_party_two").performClick();
        answer(activity, new Intent().putExtra("user_id", "g-1").putExtra("token", "id-token"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("https://risk.example/1.png", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(result.done());
    }

    @Test
    public void storedAccountLogsInAgainAfterThreeSeconds() throws Exception {
        signInWithGoogle();
        result.count = 0;
        LoginActivity activity = open();
        assertEquals("Google account", ((TextView) view(activity, "txt_login_type")).getText().toString());
        // At 2990 ms of looper time no auto-login request has gone out; it is sent only once the
        // full three seconds pass.
        SdkHost.idle(2990);
        assertEquals(List.of(1, 60), SdkHost.server.received);
        waitFor(result::done);
        assertEquals(0, result.code);
        // The stored Google account logs in again with request 46 and code 0.
        assertEquals(List.of(1, 60, 46), SdkHost.server.received);

        result.count = 0;
        LoginActivity changed = open();
        // Changing account and choosing guest replaces the stored record, so the next open shows
        // the guest account and logs it in again after three seconds; 61 is that guest login and
        // 62 the auto-login that follows.
        view(changed, "btn_change_account").performClick();
        view(changed, "login_btn_guest").performClick();
        waitFor(result::done);
        result.count = 0;
        LoginActivity guest = open();
        assertEquals("Guest account", ((TextView) view(guest, "txt_login_type")).getText().toString());
        SdkHost.idle(3000);
        waitFor(result::done);
        assertEquals(0, result.code);
        assertEquals(List.of(1, 60, 46, 61, 62), SdkHost.server.received);
    }

    private LoginActivity autoLoginAnswered(int code, String text, BooleanSupplier shown) throws Exception {
        // Sets the next reply to request 46, opens the login, lets the three-second wait pass and
        // waits until the given check holds.
        SdkHost.server.answerNext(46, new JSONObject().put("ResultCode", code).put("Result", text));
        LoginActivity activity = open();
        SdkHost.idle(3000);
        waitFor(shown);
        return activity;
    }

    @Test
    public void autoLoginFailuresAndChangeAccount() throws Exception {
        signInWithGoogle();
        result.count = 0;
        LoginActivity changed = open();
        // Changing account before the wait ends opens the select page and stops the auto-login, so
        // no 46 is sent even after 3000 ms.
        view(changed, "btn_change_account").performClick();
        assertNotNull(view(changed, "login_btn_guest"));
        SdkHost.idle(3000);
        assertEquals(List.of(1, 60), SdkHost.server.received);

        // Code 95 shows a dialog with a retry view, 80030 shows an alert naming the ban reason,
        // and the other failure here shows a toast of the server's text, opens the select page and
        // makes no callback. Each of the three still sends one 46.
        autoLoginAnswered(95, "busy", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(CodecUtil.getViewId(context(), "tv_retry")) != null);

        autoLoginAnswered(80030, "banned", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("This account is forbidden: banned",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        LoginActivity other = autoLoginAnswered(1, "no luck", () -> "no luck".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(view(other, "login_btn_guest"));
        assertFalse(result.done());
        assertEquals(List.of(1, 60, 46, 46, 46), SdkHost.server.received);
    }

    @Test
    public void autoLoginRefusedInANewRunOpensTheSelectPage() throws Exception {
        signInWithGoogle();
        // The reset clears the cached login and the last login type, but the stored record stays,
        // so the new run sends 46; it ends on the select page with no callback.
        SdkHost.reset();
        SdkHost.loadConfig();
        result.count = 0;
        LoginActivity activity = open();
        SdkHost.idle(3000);
        waitFor(() -> view(activity, "login_btn_guest") != null);
        assertFalse(result.done());
        assertEquals(List.of(1, 46), SdkHost.server.received);
    }

    @Test
    public void serviceAndPrivacyPagesShowTheirAssets() throws Exception {
        LoginActivity activity = open();
        view(activity, "tv_service").performClick();
        // Each link opens a dialog whose WebView loads the matching HTML page from the app's
        // assets.
        WebView page = ShadowDialog.getLatestDialog().findViewById(CodecUtil.getViewId(activity, "webview"));
        assertEquals("file:///android_asset/bd_service.html", shadowOf(page).getLastLoadedUrl());
        view(activity, "tv_privacy").performClick();
        page = ShadowDialog.getLatestDialog().findViewById(CodecUtil.getViewId(activity, "webview"));
        assertEquals("file:///android_asset/bd_privacy.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void weakLineLoginSucceedsWithoutTheServer() throws Exception {
        // In WEAK_LINE mode the guest login calls back after exactly 600 ms of looper time
        // (nothing at 599, code 0 at 600) and sends no request past 1.
        UniSDK.setting = new SdkSetting();
        UniSDK.setting.loginMode = SdkSetting.LoginMode.WEAK_LINE;
        view(open(), "login_btn_guest").performClick();
        SdkHost.idle(599);
        assertFalse(result.done());
        SdkHost.idle(1);
        assertEquals(0, result.code);
        assertEquals(List.of(1), SdkHost.server.received);
    }

    @Test
    public void upgradePageEndsWithItsResultAndBackCancels() throws Exception {
        // With the callback in place, AssistActivity starts ActivityTarget. Pressing back there
        // reports -1002 with Login cancelled and finishes the activity.
        AssistActivity.callback = new ActivityCallback(result, ActivityTarget.class);
        game.startActivity(new Intent(game, AssistActivity.class));
        SdkBase upgrade = SdkHost.follow();
        assertSame(ActivityTarget.class, upgrade.getClass());
        upgrade.onBackPressed();
        assertEquals(-1002, result.code);
        assertEquals("Login cancelled", result.msg);
        assertTrue(upgrade.isFinishing());
    }
}
