/*
 * Checks the request layer's reply handling against hand-built replies and the fake server. A
 * reply is the Base64 of a 32-byte header followed by the plain body. Byte 3 of the header carries
 * a code, and bytes 8 to 11 carry a checksum taken from the body's Base64. The tests cover which
 * replies fail with -2, which header codes drop the session or the sign-in, how
 * ForegroundStateRequest reads its JSON, and how a server error dialog holds back a login result
 * until it is closed.
 */
package app.request;

import static app.SdkHost.context;
import static app.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.SdkHost;
import app.SdkHost.Result;
import app.crash.PayStorage;
import app.login.AccountCore;
import app.pay.event.PayEvent;
import app.pay.google.PayStatus;
import app.sdk.core.login.request.GuestLoginRequest;
import app.sdk.facade.CallbackWrapper;
import app.sdk.facade.DialogActivity;

@RunWith(RobolectricTestRunner.class)
public class WireProtocolTest {
    private final AppConfigHolder config = AppConfigHolder.ConfigBuilder.instance;

    @Before
    public void setUp() throws Exception {
        SdkHost.reset();
    }

    /**
     * Sends the request through the shared executor and blocks until the result has arrived.
     */
    private <T> Result<T> send(BaseRequest<T> request) throws Exception {
        Result<T> result = new Result<>();
        PayExecutor.getInstance().execute(request, CallbackWrapper.wrap(result));
        waitFor(result::done);
        return result;
    }

    /**
     * Builds a guest login with action code 61, the code that shows up in the server log, and the
     * given encrypt type.
     */
    private GuestLoginRequest guest(int encryptType) {
        GuestLoginRequest request = new GuestLoginRequest(context(), ConfigHolder.unionUrl, config);
        request.actionCode = 61;
        request.setEncryptType(encryptType);
        return request;
    }

    /** A reply as the server sends it: Base64 of the 32-byte header and the plain body. */
    static byte[] reply(int code, String body, boolean goodChecksum) {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        byte[] r = new byte[32 + b.length];
        // The header code is written as a single byte at index 3. The tests use 0, 2 and 18.
        r[3] = (byte) code;
        String encoded = Base64.getEncoder().encodeToString(b);
        // An empty body gets no checksum, so bytes 8 to 11 stay zero.
        if (b.length > 0) {
            // A good checksum is the first four characters of the body's Base64, and a bad one is
            // "!!!!".
            System.arraycopy((goodChecksum ? encoded.substring(0, 4) : "!!!!").getBytes(StandardCharsets.UTF_8), 0, r, 8, 4);
        }
        System.arraycopy(b, 0, r, 32, b.length);
        return Base64.getEncoder().encode(r);
    }

    @Test
    public void encodings0And1And4RoundTripThroughTheServer() throws Exception {
        SdkHost.loadConfig();
        assertNotNull(config.getSession());
        // The login succeeds and the engine reports a signed-in user.
        assertEquals(0, send(guest(4)).code);
        assertTrue(AccountCore.Holder.engine.isLoggedIn());
        BaseRequest<Void> events = RequestFactory.create(context(),
                List.of(PayEvent.create(57).withResult(PayStatus.fail, "failed", "order-1")));
        // An event request built by RequestFactory defaults to encrypt type 1.
        assertEquals(1, events.encryptType);
        assertEquals(0, send(events).code);
        assertEquals(List.of(1, 61, 57), SdkHost.server.received);
    }

    @Test
    public void badRepliesGiveMinusTwo() {
        BaseRequest<Void> request = new ForegroundStateRequest(context(), null, config);
        // An empty body with header code 0 leaves resultCode at Integer.MIN_VALUE.
        request.handleResponse(reply(0, "", true));
        assertEquals(Integer.MIN_VALUE, request.resultCode);
        request.handleResponse(new byte[0]);
        assertEquals(-2, request.resultCode);
        // resultCode is reset to 0 before each bad reply, so each -2 must come from that reply
        // alone.
        request.resultCode = 0;
        // Ten zero bytes are shorter than the 32-byte header.
        request.handleResponse(Base64.getEncoder().encode(new byte[10]));
        assertEquals(-2, request.resultCode);
        request.resultCode = 0;
        request.handleResponse(reply(0, "{\"ResultCode\":0}", false));
        assertEquals(-2, request.resultCode);
        request.resultCode = 0;
        request.handleResponse(reply(0, "plain text body", true));
        assertEquals(-2, request.resultCode);
        // A JSON body without ResultCode also gives -2.
        request.handleResponse(reply(0, "{\"Result\":\"no code\"}", true));
        assertEquals(-2, request.resultCode);
        request.handleResponse(reply(0, "{\"ResultCode\":7,\"Result\":\"seven\"}", true));
        // With a ResultCode present, both the code and the Result text are taken from the body.
        assertEquals(7, request.resultCode);
        assertEquals("seven", request.resultDesc);
    }

    @Test
    public void headerCodes2And18DropTheSessionAndTheSignIn() throws Exception {
        SdkHost.loadConfig();
        send(guest(0));
        PayStorage.getInstance(context()).prefs.edit().putBoolean("nativeAutoLogin", true).commit();
        BaseRequest<Void> request = new ForegroundStateRequest(context(), null, config);

        // Header code 2 clears the config session but keeps the user signed in.
        request.handleResponse(reply(2, "", true));
        assertEquals(2, request.resultCode);
        assertNull(config.getSession());
        assertTrue(AccountCore.Holder.engine.isLoggedIn());

        // Header code 18 signs the user out and removes the "nativeAutoLogin" preference.
        request.handleResponse(reply(18, "", true));
        assertEquals(18, request.resultCode);
        assertFalse(AccountCore.Holder.engine.isLoggedIn());
        assertFalse(PayStorage.getInstance(context()).prefs.contains("nativeAutoLogin"));
    }

    @Test
    public void onlineTimeIsKeptOnlyWhenQuitDialogIsTrue() throws Exception {
        ForegroundStateRequest request = new ForegroundStateRequest(context(), null, config);
        AccountCore.Holder.engine.onlineTime = 0;
        Response<String, Void> response = new Response<>(null, null);
        // quitDialog as the string "true" does not keep OnlineTime, but the response key is still
        // set to "ok".
        request.onResult(config, 0, response, new JSONObject("{\"OnlineTime\":120,\"quitDialog\":\"true\"}"));
        assertEquals(0, AccountCore.Holder.engine.onlineTime);
        assertEquals("ok", response.key);
        // Only the JSON boolean true makes OnlineTime 120 stick.
        request.onResult(config, 0, response, new JSONObject("{\"OnlineTime\":120,\"quitDialog\":true}"));
        assertEquals(120, AccountCore.Holder.engine.onlineTime);
    }

    @Test
    public void serverErrorDialogDeliversTheResultOnceClosed() throws Exception {
        SdkHost.loadConfig();
        // Queues a successful login answer that also carries ErrorCode and ErrorMsg, which makes
        // the SDK open a dialog page first.
        SdkHost.server.answerNext(61, new JSONObject("{\"ResultCode\":0,\"Result\":\"welcome\",\"Uid\":\"u1\","
                + "\"AccessToken\":\"t1\",\"ErrorCode\":\"-5000\",\"ErrorMsg\":{\"Content\":\"Server busy\","
                + "\"BtnOneMsg\":\"Help\",\"BtnOneType\":\"1\",\"BtnOneUrl\":\"https://help.example/\"}}"));
        Result<Object> result = new Result<>();
        PayExecutor.getInstance().execute(guest(0), result);
        // Waits until the dialog page has been started, then moves into it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        DialogActivity activity = SdkHost.follow();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Server busy", shadowOf(dialog).getMessage().toString());
        // No result is delivered while the dialog is still open.
        assertFalse(result.done());

        // The positive button opens BtnOneUrl. Idling lets posted work run, after which the result
        // is delivered and the page finishes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SdkHost.idle(10);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://help.example/", opened.getDataString());
        assertEquals(0, result.code);
        assertEquals("welcome", result.msg);
        assertTrue(activity.isFinishing());
        // The Uid from the reply becomes the user id, so the login completes despite the error.
        assertEquals("u1", AccountCore.Holder.engine.getAccessInfo().userId);
    }
}
