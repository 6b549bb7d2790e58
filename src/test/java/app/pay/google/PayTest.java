package app.pay.google;

import static app.SdkHost.context;
import static app.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.solsabex.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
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
import app.sdk.facade.SdkCore;
import app.sdk.facade.SdkFacade;
import sdk.core.app.request.codec.EncryptionUtils;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private Activity game;

    @Before
    public void setUp() throws Exception {
        SdkHost.reset();
        SdkHost.loadConfig();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static PayOrder order(String sku) {
        PayOrder order = new PayOrder();
        order.orderId = "order-1";
        order.productId = "gems";
        order.sku = sku;
        return order;
    }

    private Result<PayOrder> checkout(PayOrder order) throws Exception {
        Result<PayOrder> result = new Result<>();
        GooglePlayBilling.connectionListener = null;
        SdkCore.SdkCoreHolder.instance.payPrivate(game, order, "", result);
        SdkHost.follow();
        waitFor(result::done);
        return result;
    }

    @Test
    public void unpaidFlowEndsCancelledAndIsReported() throws Exception {
        PayEventReporter.init();
        Result<PayOrder> result = checkout(order("gems_100"));
        assertEquals(-3001, result.code);
        assertEquals("order-1", result.data.orderId);
        assertEquals(99, result.data.priceMicros);
        waitFor(() -> SdkHost.server.received.contains(57));
        assertEquals(List.of(1, 395, 57), SdkHost.server.received);
    }

    @Test
    public void purchaseIsVerifiedAndConsumed() throws Exception {
        BillingClient.purchaseNextFlow();
        Result<PayOrder> result = checkout(order("gems_100"));
        assertEquals(0, result.code);
        assertEquals("Payment succeeded", result.msg);
        assertNotNull(result.data.purchaseToken);
        assertNotNull(PayStorage.getInstance(context()).get(result.data.purchaseToken));
        assertEquals(List.of(1, 395, 397), SdkHost.server.received);
    }

    @Test
    public void connectFailureUnknownSkuAndRefusedOrderEachFail() throws Exception {
        BillingClient.setupResponseCode = BillingClient.BillingResponseCode.ERROR;
        assertEquals(-3002, checkout(order("gems_100")).code);
        assertEquals("Google Play is not available: setup failed", ShadowToast.getTextOfLatestToast());
        BillingClient.setupResponseCode = BillingClient.BillingResponseCode.OK;

        assertEquals(-3002, checkout(order("")).code);

        SdkHost.server.answerNext(395, new JSONObject("{\"ResultCode\":1,\"Result\":\"refused\"}"));
        assertEquals(-3002, checkout(order("gems_100")).code);
        assertEquals(List.of(1, 395), SdkHost.server.received);
    }

    @Test
    public void restoreVerifiesAndConsumesOwnedPurchases() throws Exception {
        Purchase owned = BillingClient.leaveOwnedPurchase();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(order("gems_100"));
        PayStorage.getInstance(context()).put(owned.getPurchaseToken(),
                new String(EncryptionUtils.encrypt(bytes.toByteArray())));

        Result<PayOrder> result = new Result<>();
        SdkFacade.SdkFacadeHolder.instance.startRealNameAuth(game, result);
        waitFor(result::done);
        assertEquals(0, result.code);
        assertEquals("order-1", result.data.orderId);
        assertEquals("", PayStorage.getInstance(context()).get(owned.getPurchaseToken()));
        assertTrue(SdkHost.server.received.contains(397));
    }
}
