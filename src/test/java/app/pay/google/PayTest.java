/*
 * Drives checkout and restore through the SDK facade against the fake billing client and the fake
 * server. Every test starts from a reset host, a loaded config, a launched game activity and a
 * guest sign-in, so the server log always begins with 1 and 61. A checkout ends with -3001 when
 * the billing flow is not set to purchase, with 0 after the server checks succeed, or with -3002
 * on failure. Restore handles purchases left owned in the billing client.
 */
package app.pay.google;

import static app.SdkHost.context;
import static app.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.solsabex.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.SdkHost;
import app.SdkHost.Result;
import app.crash.PayStorage;
import app.pay.event.PayEventReporter;
import app.sdk.facade.SdkFacade;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private final SdkFacade sdk = SdkFacade.SdkFacadeHolder.instance;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        SdkHost.reset();
        SdkHost.loadConfig();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        SdkHost.guestLogin(game);
    }

    private static PayOrder order(String orderId, String sku) {
        PayOrder order = new PayOrder();
        order.orderId = orderId;
        order.productId = "gems";
        order.sku = sku;
        return order;
    }

    private Result<PayOrder> checkout(PayOrder order) throws Exception {
        Result<PayOrder> result = new Result<>();
        // Puts the last pay time far in the past so the pay throttle lets this checkout through.
        // The value is halved so that subtracting it from the current time stays inside long
        // range.
        SdkFacade.lastPayTime = Long.MIN_VALUE / 2;
        assertTrue(sdk.pay(game, order, "", result));
        // Moves into the activity that pay started, so the checkout can go on.
        SdkHost.follow();
        waitFor(result::done);
        return result;
    }

    /**
     * Runs the flow started by startRealNameAuth and waits for its result. These tests use it as
     * the restore step.
     */
    private Result<PayOrder> restore() throws Exception {
        Result<PayOrder> result = new Result<>();
        sdk.startRealNameAuth(game, result);
        waitFor(result::done);
        return result;
    }

    /**
     * Copies the server log without any code-57 entries, so event uploads cannot shift the order
     * of the codes compared below.
     */
    private static List<Integer> receivedBesidesEvents() {
        List<Integer> codes = new ArrayList<>(SdkHost.server.received);
        codes.removeIf(code -> code == 57);
        return codes;
    }

    @Test
    public void checkoutsInARowEachEndUnpaidOrVerifiedAndConsumed() throws Exception {
        PayEventReporter.init();
        Result<PayOrder> unpaid = checkout(order("order-a", "gems_100"));
        assertEquals(-3001, unpaid.code);
        assertEquals("order-a", unpaid.data.orderId);
        // The price is set on the order even though the checkout ended unpaid.
        assertEquals(99, unpaid.data.priceMicros);
        // Waits until the event upload from the failed checkout has reached the server before the
        // next checkout starts.
        waitFor(() -> SdkHost.server.received.contains(57));

        BillingClient.purchaseNextFlow();
        Result<PayOrder> paid = checkout(order("order-b", "coins_500"));
        assertEquals(0, paid.code);
        assertEquals("Payment succeeded", paid.msg);
        assertEquals("order-b", paid.data.orderId);
        // A successful purchase leaves a non-empty entry in PayStorage under its purchase token.
        assertNotEquals("", PayStorage.getInstance(context()).get(paid.data.purchaseToken));
        // Each checkout sends one 395, and only the paid one also sends 397.
        assertEquals(List.of(1, 61, 395, 395, 397), receivedBesidesEvents());
    }

    @Test
    public void connectFailureUnknownSkuAndRefusedOrderEachFail() throws Exception {
        // A billing setup error fails the checkout with -3002 and shows a toast.
        BillingClient.setupResponseCode = BillingClient.BillingResponseCode.ERROR;
        assertEquals(-3002, checkout(order("order-1", "gems_100")).code);
        assertEquals("Google Play is not available: setup failed", ShadowToast.getTextOfLatestToast());
        BillingClient.setupResponseCode = BillingClient.BillingResponseCode.OK;

        // Across these three failures only one 395 is logged, so the setup error and the empty sku
        // both fail before reaching the server.
        assertEquals(-3002, checkout(order("order-1", "")).code);

        // Queues a ResultCode of 1 as the server's next answer to code 395, which refuses the
        // order.
        SdkHost.server.answerNext(395, new JSONObject("{\"ResultCode\":1,\"Result\":\"refused\"}"));
        assertEquals(-3002, checkout(order("order-1", "gems_100")).code);
        assertEquals(List.of(1, 61, 395), SdkHost.server.received);
    }

    @Test
    public void restoreVerifiesAndConsumesOwnedPurchasesAtAFreshStartAndAfterACheckout() throws Exception {
        // A purchase owned before any checkout is still verified (397) and consumed. Restore then
        // reports 0 with no order data.
        Purchase uncached = BillingClient.leaveOwnedPurchase();
        Result<PayOrder> fresh = restore();
        assertEquals(0, fresh.code);
        assertNull(fresh.data);
        assertEquals(List.of(1, 61, 397), SdkHost.server.received);

        PayOrder checkedOut = order("order-1", "gems_100");
        assertEquals(-3001, checkout(checkedOut).code);
        Purchase owned = BillingClient.leaveOwnedPurchase();
        Result<PayOrder> after = restore();
        assertEquals(0, after.code);
        assertNull(after.data);
        // The purchase left owned after the checkout has a different token from the one the
        // checkout stored.
        assertNotEquals(owned.getPurchaseToken(), checkedOut.purchaseToken);
        assertEquals("", PayStorage.getInstance(context()).get(uncached.getPurchaseToken()));
        // The fresh restore sends 397, the unpaid checkout sends 395, and the second restore sends
        // one more 397.
        assertEquals(List.of(1, 61, 397, 395, 397), SdkHost.server.received);
    }
}
