/*
 * Opens an empty-frame page in the host and marks the intent's PayOrder pending. It then points
 * the shared GooglePlayBilling at this activity, the page and the order, builds a new
 * BillingClient and connects. Every billing field is set before connect is called.
 */
package com.baidu.game.pay;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;

import java.lang.ref.WeakReference;

import app.account.autologin.BaseController;
import app.pay.google.GooglePlayBilling;
import app.pay.google.GooglePlayConnectCallback;
import app.pay.google.PayOrder;
import app.sdk.facade.SdkBase;

/** The checkout: its page is the payment host of a Play Billing purchase of the order extra. */
public class CheckoutActivity extends SdkBase {

    @Override
    protected void showFirstPage() {
        BaseController page = new BaseController(host) {
            @Override
            public View createView(Activity activity) {
                return new FrameLayout(activity);
            }
        };
        host.openPage(page, getIntent().getExtras());
        // The "order" extra must hold a PayOrder, because it is used without a null check.
        PayOrder order = getIntent().getParcelableExtra("order");
        order.pending = true;
        GooglePlayBilling billing = GooglePlayBilling.instance;
        billing.activityMode = false;
        // Weak references stop the shared billing instance from keeping this activity or the page
        // alive after they close.
        billing.activityRef = new WeakReference<Activity>(this);
        billing.paymentHostRef = new WeakReference<>(page);
        billing.order = order;
        // A new client is built for each checkout, and it sends purchase updates to the billing
        // object's own listener.
        billing.billingClient = BillingClient.newBuilder(this).setListener(billing.purchasesListener)
                .enablePendingPurchases().build();
        // Clears any connection listener left by an earlier use before connecting.
        GooglePlayBilling.connectionListener = null;
        billing.connect(new GooglePlayConnectCallback(billing, order, page));
    }
}
