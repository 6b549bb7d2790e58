// Stand-in for Play Billing's BillingClient (the store's billing service is not on this machine).
// It connects, knows every non-empty SKU at one price, and answers unpaid: a billing flow ends
// cancelled. Only a test's own call (purchaseNextFlow, leaveOwnedPurchase) makes a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** What the next startConnection reports; a test may set another code. */
    public static int setupResponseCode = BillingResponseCode.OK;
    private static boolean purchaseNextFlow;
    private static final List<Purchase> owned = new ArrayList<>();
    private static final Set<String> issued = new HashSet<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** A test's call: the next billing flow ends in a purchase. */
    public static void purchaseNextFlow() {
        purchaseNextFlow = true;
    }

    /** A test's call: leaves an owned, unconsumed purchase. */
    public static Purchase leaveOwnedPurchase() {
        Purchase purchase = issue();
        owned.add(purchase);
        return purchase;
    }

    private static Purchase issue() {
        Purchase purchase = new Purchase(UUID.randomUUID().toString());
        issued.add(purchase.getPurchaseToken());
        return purchase;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * No service is bound: the code in setupResponseCode is posted to the main looper, and
     * onBillingServiceDisconnected is never called.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        final int code = setupResponseCode;
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(code, code == 0 ? "" : "setup failed"));
            }
        });
    }

    /**
     * Empty, unlike the library, which closes its service connection.
     */
    public void endConnection() {
    }

    /**
     * Reports each left purchase once and then forgets it, while the library keeps reporting a
     * purchase until it is consumed.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>(owned);
        owned.clear();
        return new Purchase.PurchasesResult(list);
    }

    /**
     * Every non-empty SKU gets the same USD price of 990000 micros, whereas the library returns
     * details only for SKUs the store knows.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (!TextUtils.isEmpty(sku)) {
                details.add(new SkuDetails("USD", 990000));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
            }
        });
    }

    /**
     * Returns OK without showing any purchase screen, and the activity and params are ignored.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final boolean paid = purchaseNextFlow;
        purchaseNextFlow = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                            Collections.singletonList(issue()));
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final boolean known = issued.remove(params.purchaseToken);
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(new BillingResult(known ? BillingResponseCode.OK
                        : BillingResponseCode.ITEM_NOT_OWNED, known ? "" : "not owned"), params.purchaseToken);
            }
        });
    }
}
