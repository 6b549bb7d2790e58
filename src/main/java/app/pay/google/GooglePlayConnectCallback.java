/*
 * Relays the outcome of a host checkout's billing connection. It clears the shared connecting flag
 * and, while the order is still pending, either opens the SKU flow or fails the checkout with a
 * toast, a failure event and -3002.
 */
package app.pay.google;

import app.crash.BdpUtils;
import app.account.autologin.BaseController;
import app.util.CodecUtil;
import app.pay.event.PayEvent;
import app.pay.event.PayEventReporter;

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

    public void onConnected() {
        GooglePlayBilling.setConnecting(gpBilling, false);
        // pending false means launchSkuFlow already took this order, so a repeated setup does not
        // launch it twice.
        if (order.pending) {
            gpBilling.launchSkuFlow(paymentHost, order);
        }
    }

    public void onConnectFailed(String msg) {
        GooglePlayBilling.setConnecting(gpBilling, false);
        if (order.pending) {
            // The toast shows the error string, followed by ": msg" only when a message exists.
            BdpUtils.showToast(gpBilling.getContext(), BdpUtils.getString(gpBilling.getContext(), "bdp_google_pay_error") + (TextUtils.isEmpty(msg) ? "" : ": " + msg));
            PayEventReporter.report(gpBilling.paymentHostRef.get().getContext(), PayEvent.create(57)
                    .withResult(PayStatus.fail, "connect google play failed", order.orderId));
            paymentHost.notifyResult(-3002,
                    paymentHost.getContext().getString(CodecUtil.getStringId(paymentHost.getContext(), "bdp_pay_failed")), order);
        }
    }
}
