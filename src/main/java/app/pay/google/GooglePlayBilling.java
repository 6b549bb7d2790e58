/*
 * Drives in-app purchases through the Google Play Billing client from one shared instance, in two
 * modes: a callback mode started by startPurchase, which recovers owned purchases after
 * connecting, and a host mode where a BaseController is told each result. connect starts the
 * billing connection. A successful setup either replays owned purchases through handlePurchase or
 * hands off to a GooglePlayConnectCallback, whose launchSkuFlow prices the SKU, creates the order
 * on the server and opens the purchase sheet. handlePurchase caches the order under its purchase
 * token, asks the server to verify it and, once verified, consumes it; consumeListener reports the
 * final outcome and closes the connection.
 */
package app.pay.google;

import app.login.ResultCallback;
import sdk.core.app.login.session.UserSession;
import app.request.AppConfigHolder;
import app.request.ConfigHolder;
import app.sdk.facade.CallbackWrapper;
import app.crash.Analytics;
import app.account.autologin.BaseController;
import app.crash.BdpUtils;
import app.crash.PayStorage;
import sdk.core.app.pay.request.PayRequest;
import sdk.core.app.pay.request.SkuPayRequest;
import app.request.PayExecutor;
import sdk.core.app.request.codec.EncryptionUtils;
import app.util.CodecUtil;
import app.pay.event.PayEvent;
import app.pay.event.PayEventReporter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * All state lives in public fields of the single instance, so a checkout and a recovery run share
 * order, billingClient and the mode flags; starting one overwrites what the other set.
 */
public class GooglePlayBilling {
    // 单例
    public static GooglePlayBilling instance = new GooglePlayBilling();

    /**
     * Starts true and is cleared through setConnecting once a host checkout's connection succeeds,
     * fails or drops.
     */
    public boolean connecting = true;
    /**
     * The order in flight. handlePurchase fills it from the cache in callback mode, and the
     * listeners read it when reporting, so it has to be set before a purchase result arrives.
     */
    public PayOrder order;

    /*通过callback拉起支付的入口*/
    public boolean activityMode = false;// 非框架内拉起支付
    /**
     * Held weakly so the billing singleton does not keep an Activity alive. launchSkuFlow and
     * handlePurchase also take their Activity or Context from here, so it has to be set in host
     * mode too.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Receives the consume outcome in callback mode. Code 0 is passed for both success and
     * failure, and only the data argument, the order or null, tells them apart.
     */
    public ResultCallback<PayOrder> callback;

    /*两者共有*/
    public BillingClient billingClient;
    /**
     * Host of a checkout. startPurchase sets it to null, and the purchase and consume listeners
     * use that null to decide whether to report to a host.
     */
    public WeakReference<BaseController> paymentHostRef;

    // 未连接0 已连接1 连接失败2
    public AtomicInteger connectionState = new AtomicInteger(0);

    /**
     * Google Play购买结果的回调
     */
    public PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
            final String TAG = "GooglePlayBilling";
            Log.d(TAG, "onPurchasesUpdated: start");

            // OK with a null list falls to the generic error branch below, as does every code
            // other than OK and USER_CANCELED.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

                for (Purchase purchase : purchases) {
                    // Each purchase goes through server verification and, if verified,
                    // consumption; the final result comes from consumeListener.
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                Log.d(TAG, "onPurchasesUpdated: 取消购买 -> " + billingResult.getResponseCode());

                // 用户取消
                if (paymentHostRef != null) {
                    // Every pay report in these files uses event 57; the cancel status and the
                    // current order id distinguish this one.
                    PayEventReporter.report(paymentHostRef.get().getContext(), PayEvent.create(57)
                            .withResult(PayStatus.cancel, "", order.orderId));

                    Analytics.getInstance(paymentHostRef.get().getContext()).trackEvent("bd_sdk_pay_cancel");
                    // -3001 marks a user cancel to the host, apart from the -3002 used for every
                    // failure and the 0 used for success.
                    paymentHostRef.get().notifyResult(-3001,
                            paymentHostRef.get().getContext().getString(CodecUtil.getStringId(paymentHostRef.get().getContext(), "bdp_pay_canceled")), order);
                }
            } else {
                // 其他错误
                Log.e(TAG, "onPurchasesUpdated: 其他错误 -> " + billingResult.getResponseCode());

                if (paymentHostRef != null) {
                    // Example: response code 3 with debug message "X" is reported as "3: X".
                    String errorMsg = billingResult.getResponseCode() + ": " + billingResult.getDebugMessage();
                    PayEventReporter.report(paymentHostRef.get().getContext(), PayEvent.create(57)
                            .withResult(PayStatus.fail, errorMsg, order.orderId));
                    paymentHostRef.get().notifyResult(-3002,
                            paymentHostRef.get().getContext().getString(CodecUtil.getStringId(paymentHostRef.get().getContext(), "bdp_pay_failed")), order);
                }
            }
        }
    };

    /**
     * 用于通知支付消耗的结果
     */
    public ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            final String TAG = "GooglePlayBilling";

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "onConsumeResponse: 消费成功 -> " + billingResult.getResponseCode());

                // The connection is ended on both branches, so each checkout or recovery run has
                // to call connect again before using billingClient.
                billingClient.endConnection();

                // Callback mode and host mode are checked independently; after startPurchase has
                // nulled paymentHostRef, only the callback is notified.
                if (activityMode) {
                    callback.onResult(0, "消费成功", order);
                    // The cached entry for this token is blanked only after a successful consume,
                    // so a purchase whose consume failed can still be restored by a later recovery
                    // run.
                    clearPurchaseCache(getContext(), purchaseToken);
                }

                /*框架内拉起支付成功处理*/
                if (paymentHostRef != null) {
                    PayEventReporter.report(paymentHostRef.get().getContext(), PayEvent.create(57)
                            .withResult(PayStatus.success, "", order.orderId));
                    Analytics.getInstance(paymentHostRef.get().getContext()).trackEvent("bd_sdk_pay_success");
                    paymentHostRef.get().notifyResult(0,
                            paymentHostRef.get().getContext().getString(CodecUtil.getStringId(paymentHostRef.get().getContext(), "bdp_pay_success")), order);
                }
            } else {
                Log.d(TAG, "onConsumeResponse: 消费失败 -> " + billingResult.getResponseCode() + ": " + billingResult.getDebugMessage());

                billingClient.endConnection();

                if (activityMode) {
                    callback.onResult(0, "消费失败", null);
                }

                if (paymentHostRef != null) {
                    // Only the response code goes into this report; the debug message is dropped.
                    String errorMsg =  billingResult.getResponseCode() + ": 消费失败";
                    PayEventReporter.report(paymentHostRef.get().getContext(), PayEvent.create(57)
                            .withResult(PayStatus.fail, errorMsg, order.orderId));
                    paymentHostRef.get().notifyResult(-3002,
                            paymentHostRef.get().getContext().getString(CodecUtil.getStringId(paymentHostRef.get().getContext(), "bdp_pay_failed")), order);
                }
            }
        }
    };

    /**
     * Returns a raw WeakReference, so callers cast the referent, as launchSkuFlow does with
     * Activity.
     */
    public static WeakReference getActivityRef(GooglePlayBilling billing) {
        return billing.activityRef;
    }

    /**
     * Returns the value just set, so the call can be used inline.
     */
    public static boolean setConnecting(GooglePlayBilling billing, boolean connecting) {
        billing.connecting = connecting;
        return connecting;
    }

    /**框架外拉起支付的入口*/
    public void startPurchase(Activity activity, ResultCallback<PayOrder> callback) {
        // CodecUtil is set up with this Activity before any later string lookups go through it.
        CodecUtil.init(activity);
        // The client is rebuilt when none exists or the Activity has changed, because it is built
        // with that Activity and bound to purchasesListener. A null billingClient short-circuits
        // before activityRef is read.
        if (billingClient == null || activity != activityRef.get()) {
            this.activityRef = new WeakReference<>(activity);
            billingClient = BillingClient.newBuilder(activityRef.get())
                    .setListener(purchasesListener)
                    .enablePendingPurchases()
                    .build();
        }
        this.activityMode = true;
        // A checkout's page is not told of the purchases found here.
        this.paymentHostRef = null;
        this.callback = callback;
        // No ConnectCallback is passed, so in callback mode a successful setup replays owned
        // purchases instead.
        connect(null);
    }

    public final Context getContext() {
        // In host mode this reads the host's context, so it relies on paymentHostRef being set
        // whenever activityMode is false.
        return activityMode ? activityRef.get() : paymentHostRef.get().getContext();
    }

    // 没有监听时创建；每次结账前清空，使其连接带上自己的回调
    public static BillingClientStateListener connectionListener;

    /**
     * The parameter shadows the static field of the same name. Inside the listener,
     * connectionListener means this ConnectCallback, while GooglePlayBilling.connectionListener
     * names the static.
     */
    public final void connect(final ConnectCallback connectionListener) {
        // Built when none is set. The listener keeps the ConnectCallback and the
        // GooglePlayBilling instance from that call; a checkout clears it first so that its
        // connect carries its own ConnectCallback.
        if (GooglePlayBilling.connectionListener == null) {
            GooglePlayBilling.connectionListener = new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    Log.d("GooglePlayBilling", "disconnected to Google play!");
                    // Back to 0 (not connected); 1 means connected and 2 means a failed setup.
                    connectionState.set(0);
                    if (connectionListener != null) {
                        setConnecting(((GooglePlayConnectCallback) connectionListener).gpBilling, false);
                        PayOrder order = ((GooglePlayConnectCallback) connectionListener).order;
                        // pending still true means launchSkuFlow never ran for this order, so the
                        // checkout is failed here; once launchSkuFlow has cleared it, a drop is
                        // only logged.
                        if (order.pending) {
                            PayEventReporter.report(((GooglePlayConnectCallback) connectionListener).gpBilling.paymentHostRef.get().getContext(),
                                    PayEvent.create(57).withResult(
                                            PayStatus.fail, "connect google play failed", order.orderId));
                            ((GooglePlayConnectCallback) connectionListener).paymentHost.notifyResult(-3002,
                                    ((GooglePlayConnectCallback) connectionListener).paymentHost.getContext().getString(
                                            CodecUtil.getStringId(((GooglePlayConnectCallback) connectionListener).paymentHost.getContext(), "bdp_pay_failed")), order);
                        }
                    }
                }

                @Override
                public void onBillingSetupFinished(@NonNull BillingResult result) {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        connectionState.set(1);
                        Log.d("GooglePlayBilling", "connect to Google play success!");

                        // activityMode is read from the instance when setup finishes, not when the
                        // listener was built.
                        if (activityMode) {
                            // The BillingClient is ready. You can query purchases here.(消息通道)
                            List<Purchase> purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                                    .getPurchasesList();
                            // Logs how many owned INAPP purchases the synchronous query returned.
                            Log.d("GooglePlayBilling", "purchases.size = " + purchases.size());
                            for (Purchase purchase : purchases) {
                                // Each owned purchase is looked up by its own token.
                                GooglePlayBilling.this.order = null;
                                // Clearing order forces handlePurchase into its cache-restore
                                // branch. handlePurchase snapshots the restored order into its
                                // request before the next iteration clears it again.
                                GooglePlayBilling.this.handlePurchase(purchase);
                            }
                        } else if (connectionListener != null) {
                            ((GooglePlayConnectCallback) connectionListener).onConnected();
                        }
                    } else if (result.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                        // A developer error is handled like any other failure code: state 2 and
                        // onConnectFailed with the debug message.
                        connectionState.set(2);
                        Log.e("GooglePlayBilling", "responseCode: " + result.getResponseCode() + "-> " + result.getDebugMessage());
                        if (connectionListener != null) {
                            ((GooglePlayConnectCallback) connectionListener).onConnectFailed(result.getDebugMessage());
                        }
                    } else {
                        connectionState.set(2);
                        Log.e("GooglePlayBilling", "responseCode: " + result.getResponseCode() + "-> " + result.getDebugMessage());
                        if (connectionListener != null) {
                            ((GooglePlayConnectCallback) connectionListener).onConnectFailed(result.getDebugMessage());
                        }
                    }
                }
            };
        }
        // Each call starts a connection with the shared listener, whichever callback that listener
        // captured when it was built.
        billingClient.startConnection(GooglePlayBilling.connectionListener);
    }

    /**
     * 从本地缓存恢复订单或缓存当前订单，再通知服务端验证支付
     *
     * @param purchase
     */
    public void handlePurchase(Purchase purchase) {
        // Restore branch: runs only in callback mode with no order, as the recovery loop sets up;
        // otherwise the current order is cached. The other branch reads order.orderId, so host
        // mode needs a non-null order here.
        if (activityMode && order == null) {
            Context context = getContext();
            String str = purchase.getPurchaseToken();
            PayOrder order = null;
            if (!TextUtils.isEmpty(str)) {
                try {
                    // The cache maps a purchase token to the encrypted, Java-serialised PayOrder
                    // written by the branch below. An IO or class failure is printed and leaves
                    // order null.
                    String v = PayStorage.getInstance(context).get(str);
                    ByteArrayInputStream bis = new ByteArrayInputStream(EncryptionUtils.decrypt(v.getBytes()));
                    ObjectInputStream ois = new ObjectInputStream(bis);
                    order = (PayOrder) ois.readObject();
                    bis.close();
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // A null order is carried on: the verify request below then sends an empty PayOrder
            // with only the token.
            this.order = order;
        } else  if (!TextUtils.isEmpty(this.order.orderId)) {
            // The token becomes the order's cache key, so a later recovery run can restore it.
            this.order.purchaseToken = purchase.getPurchaseToken();

            // 将订单信息存至本地
            Context context = getContext();
            String key = this.order.purchaseToken;
            // An empty token skips caching entirely.
            if (!TextUtils.isEmpty(key) && this.order instanceof Serializable) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    ObjectOutputStream oos = new ObjectOutputStream(bos);
                    oos.writeObject(this.order);
                    // The encrypted bytes are stored as a String to fit the key-value store; the
                    // restore branch reverses this with getBytes and decrypt.
                    String v = new String(EncryptionUtils.encrypt(bos.toByteArray()));
                    PayStorage.getInstance(context).put(key, v);
                    bos.close();
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d("GooglePlayBilling", "handlePurchase: 通知服务端进行支付验证");
        // The context comes from activityRef even in host mode.
        Context context = activityRef.get();
        // Snapshot of the order, so the request still carries it after this.order is cleared for
        // the next purchase in the recovery loop.
        PayOrder currentOrder = this.order;
        String purchaseToken = purchase.getPurchaseToken();
        ResultCallback<Void> verifyCallback = new ResultCallback<Void>() {
            @Override
            public void onResult(int resultCode, String resultDesc, Void data) {
                Log.d("GooglePlayBilling", "handlePurchase#onCallback -> resultCode:" + resultCode + "  resultDesc:" + resultDesc);
                // Server codes 0 and 10008 both lead to consumption, but only for a purchase in
                // PURCHASED state; a pending purchase is not consumed even when the server accepts
                // it.
                if ((resultCode == 0 || resultCode == 10008)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    // consumeListener finishes the flow and ends the connection.
                    billingClient.consumeAsync(params, consumeListener);
                } else {
                    /*服务端验证失败或未完成购买*/
                    billingClient.endConnection();
                }
            }
        };
        String sessionId = UserSession.current.getId();
        // Example: in recovery with no cached entry, currentOrder is null and an empty PayOrder is
        // sent, so the server sees only the purchase token.
        PayOrder requestOrder = currentOrder == null ? new PayOrder() : currentOrder;
        PayRequest request = new PayRequest(context, AppConfigHolder.ConfigBuilder.instance, ConfigHolder.cashUrl);
        request.sessionId = sessionId;
        request.setEncryptType(4);
        // Action 397 with encryption type 4 is the verification call; the order creation in
        // launchSkuFlow uses 395 with the same type.
        request.actionCode = 397;
        request.order = requestOrder;
        request.purchaseToken = purchaseToken;
        PayExecutor.getInstance().execute(request, CallbackWrapper.wrap(verifyCallback));
    }

    /**
     * Needs a connected billingClient and a set activityRef, since the purchase sheet is launched
     * on that Activity.
     */
    public final void launchSkuFlow(final BaseController paymentHost, final PayOrder order) {

        /*构造要查询商品SkuDetails的参数*/
        List<String> skuList = new ArrayList<>();
        skuList.add(order.sku);
        // Clearing pending first marks the checkout as handed off, so later connection drops or
        // failures no longer fail it through the connect callbacks.
        order.pending = false;
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        /*从Google Play获取SkuDetails*/
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                     @Nullable List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // 检查发起支付的商品在Google console控制台中是否已经配置
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {

                                // Only the first entry is used, since a single SKU was requested.
                                SkuDetails details = skuDetailsList.get(0);

                                // 获取当地货币对应的金额
                                order.currency = details.getPriceCurrencyCode();
                                long mm = details.getPriceAmountMicros();
                                // Micros are millionths of the currency unit, so dividing by 10000
                                // gives hundredths: 1990000 micros (1.99) becomes 199.
                                order.priceMicros = mm / 10000;

                                // 向服务端创建订单
                                final Context context = activityRef.get();
                                final PayOrder localOrder = order;

                                // The server order is created with the local price before the
                                // sheet opens; only result 0 launches billing.
                                ResultCallback<Void> createCallback = new ResultCallback<Void>() {
                                    @Override
                                    public void onResult(int resultCode, String resultDesc, Void data) {

                                        if (resultCode == 0) {
                                            // 拉起支付，结果由onPurchasesUpdated返回
                                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                    .setSkuDetails(details)
                                                    .build();

                                            // launchBillingFlow returns at once; the purchase
                                            // outcome arrives later at purchasesListener.
                                            int responseCode = billingClient.launchBillingFlow((Activity) getActivityRef(GooglePlayBilling.this).get(),
                                                    billingFlowParams).getResponseCode();
                                            if (responseCode == BillingClient.BillingResponseCode.OK) {
                                                Analytics.getInstance(paymentHost.getContext()).trackEvent("bd_sdk_pay_api_success");
                                            } else {
                                                String errorMsg = "LaunchBillingFlow Failed: " + responseCode;
                                                // 上报拉起支付失败
                                                Analytics.getInstance(paymentHost.getContext()).trackEvent("bd_sdk_pay_api_failed");
                                                // A launch failure is tracked and sent as a failure
                                                // event that carries the response code.
                                                PayEventReporter.report(paymentHostRef.get().getContext(), PayEvent.create(57)
                                                        .withResult(PayStatus.fail, errorMsg, order.orderId));
                                            }
                                        } else {
                                            String error = "Create order failed";
                                            PayEventReporter.report(paymentHostRef.get().getContext(), PayEvent.create(57)
                                                    .withResult(PayStatus.fail, error, order.orderId));
                                            paymentHost.notifyResult(-3002,
                                                    paymentHost.getContext().getString(CodecUtil.getStringId(paymentHost.getContext(), "bdp_pay_failed")), order);
                                        }
                                    }
                                };
                                String sessionId = UserSession.current.getId();
                                PayOrder requestOrder = localOrder == null ? new PayOrder() : localOrder;
                                SkuPayRequest request = new SkuPayRequest(context, AppConfigHolder.ConfigBuilder.instance, ConfigHolder.cashUrl);
                                request.setEncryptType(4);
                                request.actionCode = 395;
                                request.order = requestOrder;
                                request.sessionId = sessionId;
                                PayExecutor.getInstance().execute(request, CallbackWrapper.wrap(createCallback));
                            } else {
                                Log.e("GooglePlayBilling", "Google play内购商品未配置");
                                // An empty result means Google Play returned no product for this
                                // SKU id.
                                String error = "Can not get product(" + order.sku + ") form Google play console";
                                PayEventReporter.report(paymentHostRef.get().getContext(), PayEvent.create(57)
                                        .withResult(PayStatus.fail, error, order.orderId));
                                paymentHost.notifyResult(-3002,
                                        paymentHost.getContext().getString(CodecUtil.getStringId(paymentHost.getContext(), "bdp_pay_failed")), order);
                            }
                        } else {
                            Log.e("GooglePlayBilling", "查询商品失败 -> " + billingResult.getResponseCode());
                            BdpUtils.getStringOrEmpty(paymentHostRef.get().getContext(), "bdp_request_time_out");
                            PayEventReporter.report(paymentHostRef.get().getContext(), PayEvent.create(57)
                                    .withResult(PayStatus.fail, "Query SkuDetail failed", order.orderId));
                            paymentHost.notifyResult(-3002,
                                    paymentHost.getContext().getString(CodecUtil.getStringId(paymentHost.getContext(), "bdp_pay_failed")), order);
                        }
                    }
                });

    }

    /**
     * Blanks the entry by writing an empty string rather than removing it. commit writes
     * synchronously and returns whether it succeeded; an empty token returns false without
     * touching storage.
     */
    public final boolean clearPurchaseCache(Context context, String purchaseToken) {
        if (!TextUtils.isEmpty(purchaseToken)) {
            SharedPreferences prefs = PayStorage.getInstance(context).prefs;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(purchaseToken, "");
            return editor.commit();
        }
        return false;
    }

    /**
     * Marker type only: the connect listener casts any non-null ConnectCallback to
     * GooglePlayConnectCallback to reach its fields and methods.
     */
    public interface ConnectCallback {
    }

}
