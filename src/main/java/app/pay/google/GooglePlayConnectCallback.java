package app.pay.google;

import sdk.core.app.crash.UiUtils;
import app.account.autologin.BaseController;
import sdk.core.base.util.res.ResourceUtil;
import sdk.core.app.event.PayEvent;
import sdk.core.app.event.PayEventReporter;

import android.text.TextUtils;

/**
 * Google Play支付库连接结果的监听回调
 */
public class GooglePlayConnectCallback implements GooglePlayBilling.ConnectCallback {

    public final GooglePlayBilling gpBilling;
    public final PayOrder order;
    public final BaseController paymentHost;

    public GooglePlayConnectCallback(GooglePlayBilling gpBilling, PayOrder order, BaseController paymentHost) {
        this.gpBilling = gpBilling;
        this.order = order;
        this.paymentHost = paymentHost;
    }

    /**
     * The flow starts only while the order is pending. launchSkuFlow clears pending, so a repeated
     * onConnected does nothing.
     */
    public void onConnected() {
        GooglePlayBilling.setConnecting(gpBilling, false);
        if (order.pending) {
            gpBilling.launchSkuFlow(paymentHost, order);
        }
    }

    /**
     * The toast and failure are shown only for a pending order. An order that has already launched
     * is left alone.
     */
    public void onConnectFailed(String msg) {
        GooglePlayBilling.setConnecting(gpBilling, false);
        if (order.pending) {
            UiUtils.showToast(gpBilling.getContext(), UiUtils.getString(gpBilling.getContext(), "bdp_google_pay_error") + (TextUtils.isEmpty(msg) ? "" : ": " + msg));
            PayEventReporter.report(gpBilling.paymentHostRef.get().getContext(), PayEvent.create(57)
                    .withResult(PayStatus.fail, "connect google play failed", order.orderId));
            paymentHost.notifyResult(-3002,
                    paymentHost.getContext().getString(ResourceUtil.getResId(paymentHost.getContext(), "bdp_pay_failed")), order);
        }
    }
}
